/*
 * Shows a short toast through the application instance, so callers need no Context and the toast
 * stays visible after an activity finishes.
 */
package com.belrimex.util;

import android.widget.Toast;

import com.belrimex.base.BaseApplication;

/**
 * Short toast on the application context; called on the main thread.
 */
public class CustomToast {

    public static void show(String msg) {
        Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}

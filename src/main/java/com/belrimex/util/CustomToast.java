package com.belrimex.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belrimex.base.BaseApplication;

/**
 * Short toast on the application context; callable from any thread.
 */
public class CustomToast {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}

// Stand-in for the Crasheye SDK (a crash-report service, not rebuilt here): init only lets the
// app's call run; no report is collected or sent.
package com.xsj.crasheye;

import android.content.Context;

public class Crasheye {

    public static void init(Context context, String appKey) {
    }
}

// Stand-in for the com.permissionutil runtime-permission helper: asks the platform for
// permissions from an activity. Granted ones answer at once; the rest are asked through a small
// headless fragment that receives the platform's result.
package com.permissionutil;

import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    private final FragmentActivity activity;

    public PermissionUtil(FragmentActivity activity) {
        this.activity = activity;
    }

    public void requestPermissions(String[] permissions, PermissionListener listener) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onGranted();
            return;
        }
        if (activity.isFinishing()) {
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.setRequest(missing.toArray(new String[missing.size()]), listener);
        activity.getSupportFragmentManager().beginTransaction().add(fragment, null).commitAllowingStateLoss();
    }
}

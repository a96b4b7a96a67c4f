// Stand-in for the com.permissionutil runtime-permission helper: the headless fragment that asks
// the platform once it is attached, answers the listener and removes itself.
package com.permissionutil;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class PermissionFragment extends Fragment {

    private static final int REQUEST_CODE = 42;

    private String[] permissions;
    private PermissionListener listener;

    void setRequest(String[] permissions, PermissionListener listener) {
        this.permissions = permissions;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (listener == null) {
            // Re-created by the system without its request: nothing to ask.
            remove();
            return;
        }
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] asked, int[] grantResults) {
        if (requestCode != REQUEST_CODE || listener == null) {
            return;
        }
        List<String> denied = new ArrayList<String>();
        boolean rationale = false;
        for (int i = 0; i < asked.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(asked[i]);
                rationale |= shouldShowRequestPermissionRationale(asked[i]);
            }
        }
        if (asked.length == 0) {
            // The request was interrupted: nothing was granted.
            for (String permission : permissions) {
                denied.add(permission);
            }
        }
        PermissionListener answer = listener;
        listener = null;
        remove();
        if (denied.isEmpty()) {
            answer.onGranted();
        } else if (rationale) {
            answer.onShouldShowRationale(denied);
        } else {
            answer.onDenied(denied);
        }
    }

    private void remove() {
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}

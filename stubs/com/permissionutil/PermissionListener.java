// Stand-in for the com.permissionutil runtime-permission helper: the answer to one request.
package com.permissionutil;

import java.util.List;

public interface PermissionListener {

    /** Every asked permission is granted. */
    void onGranted();

    /** Some were refused for good (the platform would not explain them again). */
    void onDenied(List<String> deniedPermissions);

    /** Some were refused, and the platform advises showing why they are needed. */
    void onShouldShowRationale(List<String> deniedPermissions);
}

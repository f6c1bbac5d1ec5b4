/*
 * Gates an action in LoginActivity2 behind a fixed set of runtime permissions.
 * needsPermissionWithPermissionCheck runs the action at once when every permission is held,
 * otherwise shows the activity's rationale or asks the system. The activity must forward its
 * permission callback to onRequestPermissionsResult, which maps the outcome to the action, a
 * denial or a never-ask-again handler.
 */
package com.dranonix.capucino.activity.home;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LoginActivity2PermissionsDispatcher {
    private static final int REQUEST_NEEDSPERMISSION = 1;
    /**
     * All seven must be granted together; a single missing one sends the flow down the request
     * path.
     */
    private static final String[] PERMISSION_NEEDSPERMISSION = new String[]
            {"android.permission.CAMERA", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.RECORD_AUDIO", "android.permission.READ_PHONE_STATE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    private LoginActivity2PermissionsDispatcher() {

    }

    static void needsPermissionWithPermissionCheck(LoginActivity2 target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSPERMISSION)) {
            target.needsPermission();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
                target.onShowRationale(new LoginActivity2NeedsPermissionPermissionRequest(target));
            } else {
                // The system's answer comes back through onRequestPermissionsResult with request
                // code 1.
                ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
            }
        }
    }

    static void onRequestPermissionsResult(LoginActivity2 target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_NEEDSPERMISSION:
                // The action runs only when verifyPermissions accepts every entry of grantResults.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.needsPermission();
                } else {
                    // A denial after which Android no longer offers a rationale is treated as
                    // never-ask-again.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
                        target.onNeverAsdAgain();
                    } else {
                        target.onPermissionDenied();
                    }
                }
                break;
            default:
                // Other request codes belong to other callers and are ignored.
                break;
        }
    }

    private static final class LoginActivity2NeedsPermissionPermissionRequest implements PermissionRequest {
        /**
         * Held weakly so a rationale left pending does not keep a closed activity alive; proceed
         * and cancel then do nothing.
         */
        private final WeakReference<LoginActivity2> weakTarget;

        private LoginActivity2NeedsPermissionPermissionRequest(LoginActivity2 target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            LoginActivity2 target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
        }

        @Override
        public void cancel() {
            LoginActivity2 target = this.weakTarget.get();
            if (target == null) {
                return;
            }
            target.onPermissionDenied();
        }
    }
}

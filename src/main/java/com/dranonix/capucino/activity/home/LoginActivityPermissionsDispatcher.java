/*
 * Runs the runtime permission flow for LoginActivity over seven permissions: camera, fine and
 * coarse location, phone state, read and write storage, and audio recording. If all are held it
 * calls needsPermission at once. Otherwise it either passes showRationale a request object or asks
 * the system directly. The system's answer comes back through onRequestPermissionsResult with
 * request code 0.
 */
package com.dranonix.capucino.activity.home;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class LoginActivityPermissionsDispatcher {

  private static final int REQUEST_NEEDSPERMISSION = 0;

  private static final String[] PERMISSION_NEEDSPERMISSION = new String[] {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

  private LoginActivityPermissionsDispatcher() {
  }

  static void needsPermissionWithPermissionCheck(LoginActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSPERMISSION)) {
      target.needsPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
        target.showRationale(new LoginActivityNeedsPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(LoginActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDSPERMISSION:
        // If all are granted, needsPermission runs. On denial, askAgain runs when no rationale
        // should be shown, as after the user chose not to be asked again; otherwise
        // permissionDenied runs.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.needsPermission();
        } else {
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
            target.askAgain();
          } else {
            target.permissionDenied();
          }
        }
        break;
      default:
        break;
    }
  }

  private static final class LoginActivityNeedsPermissionPermissionRequest implements PermissionRequest {
    /**
     * Weak reference, so a pending rationale does not keep a closed activity alive; proceed and
     * cancel do nothing once the activity is gone.
     */
    private final WeakReference<LoginActivity> weakTarget;

    private LoginActivityNeedsPermissionPermissionRequest(LoginActivity target) {
      this.weakTarget = new WeakReference<LoginActivity>(target);
    }

    @Override
    public void proceed() {
      LoginActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
    }

    @Override
    public void cancel() {
      LoginActivity target = weakTarget.get();
      if (target == null) return;
      target.permissionDenied();
    }
  }
}

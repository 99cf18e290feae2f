/*
 * Decides, for UserInfoActivity, whether location work can run now, needs a rationale first, or
 * needs the system permission prompt, and sends the prompt's result back to the activity. The
 * activity starts with needsPermissionWithPermissionCheck and must pass its permission results to
 * onRequestPermissionsResult; a rationale answer returns through the nested request object.
 */
package com.drabenia.etang.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class UserInfoActivityPermissionsDispatcher {
  /**
   * Ties the system prompt to its result: both the direct prompt and proceed() send this code, and
   * onRequestPermissionsResult reacts to no other value.
   */
  private static final int REQUEST_NEEDSPERMISSION = 2;

  private static final String[] PERMISSION_NEEDSPERMISSION = new String[] {  Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

  private UserInfoActivityPermissionsDispatcher() {
  }

  /**
   * Runs needsPermission at once only when both location permissions are held. Otherwise it shows
   * the rationale if the platform says one is due, and prompts directly if not.
   */
  static void needsPermissionWithPermissionCheck(UserInfoActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSPERMISSION)) {
      target.needsPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
        target.onShowRationale(new UserInfoActivityNeedsPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(UserInfoActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDSPERMISSION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.needsPermission();
        } else {
          target.onPermissionDenied();
        }
        break;
      default:
        break;
    }
  }

  /**
   * Holds the activity weakly so a pending rationale does not keep it alive; once the activity is
   * gone, proceed and cancel do nothing.
   */
  private static final class UserInfoActivityNeedsPermissionPermissionRequest implements PermissionRequest {
    private final WeakReference<UserInfoActivity> weakTarget;

    private UserInfoActivityNeedsPermissionPermissionRequest(UserInfoActivity target) {
      this.weakTarget = new WeakReference<UserInfoActivity>(target);
    }

    @Override
    public void proceed() {
      UserInfoActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
    }

    @Override
    public void cancel() {
      UserInfoActivity target = weakTarget.get();
      if (target == null) return;
      target.onPermissionDenied();
    }
  }
}

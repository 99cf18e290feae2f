/*
 * Runs the permission flow for MainTabActivity's phone-state and storage request.
 * needsPermissionWithPermissionCheck calls needsPermission at once if both are held. If not, it
 * passes a PermissionRequest to onShowRationale when the system says a rationale is due, and
 * otherwise asks the system directly. onRequestPermissionsResult then sends the answer for request
 * code 0 to needsPermission or onPermissionDenied.
 */
package com.drabenia.etang.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainTabActivityPermissionsDispatcher {
  /**
   * Results arriving with any other request code are ignored by onRequestPermissionsResult.
   */
  private static final int REQUEST_NEEDSPERMISSION = 0;

  private static final String[] PERMISSION_NEEDSPERMISSION = new String[] {"android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  private MainTabActivityPermissionsDispatcher() {
  }

  static void needsPermissionWithPermissionCheck(MainTabActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSPERMISSION)) {
      target.needsPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
        target.onShowRationale(new MainTabActivityNeedsPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(MainTabActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDSPERMISSION:
      // One refused entry in grantResults is enough to route to onPermissionDenied.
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
   * Holds the activity weakly, so a pending request does not keep a destroyed activity alive.
   * proceed and cancel do nothing once it is gone.
   */
  private static final class MainTabActivityNeedsPermissionPermissionRequest implements PermissionRequest {
    private final WeakReference<MainTabActivity> weakTarget;

    private MainTabActivityNeedsPermissionPermissionRequest(MainTabActivity target) {
      this.weakTarget = new WeakReference<MainTabActivity>(target);
    }

    @Override
    public void proceed() {
      MainTabActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
    }

    @Override
    public void cancel() {
      MainTabActivity target = weakTarget.get();
      if (target == null) return;
      target.onPermissionDenied();
    }
  }
}

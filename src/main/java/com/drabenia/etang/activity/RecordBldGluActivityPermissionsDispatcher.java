/*
 * Runs the same permission flow for RecordBldGluActivity, asking only for RECORD_AUDIO under
 * request code 1. If the permission is held, needsPermission runs at once. If not, onShowRationale
 * receives a request object when a rationale is due, and otherwise the system is asked directly.
 * onRequestPermissionsResult routes the answer to needsPermission or onPermissionDenied.
 */
package com.drabenia.etang.activity;

import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class RecordBldGluActivityPermissionsDispatcher {
  /**
   * Any other request code passed to onRequestPermissionsResult falls through without a call.
   */
  private static final int REQUEST_NEEDSPERMISSION = 1;

  private static final String[] PERMISSION_NEEDSPERMISSION = new String[] {"android.permission.RECORD_AUDIO"};

  private RecordBldGluActivityPermissionsDispatcher() {
  }

  static void needsPermissionWithPermissionCheck(RecordBldGluActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_NEEDSPERMISSION)) {
      target.needsPermission();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_NEEDSPERMISSION)) {
        target.onShowRationale(new RecordBldGluActivityNeedsPermissionPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
      }
    }
  }

  static void onRequestPermissionsResult(RecordBldGluActivity target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_NEEDSPERMISSION:
      // A refused grant, or any refused entry, leads to onPermissionDenied.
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
   * Keeps only a weak reference to the activity, so a rationale request left pending does not keep
   * a destroyed activity in memory. Both proceed and cancel return quietly once it has been
   * collected.
   */
  private static final class RecordBldGluActivityNeedsPermissionPermissionRequest implements PermissionRequest {
    private final WeakReference<RecordBldGluActivity> weakTarget;

    private RecordBldGluActivityNeedsPermissionPermissionRequest(RecordBldGluActivity target) {
      this.weakTarget = new WeakReference<RecordBldGluActivity>(target);
    }

    @Override
    public void proceed() {
      RecordBldGluActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_NEEDSPERMISSION, REQUEST_NEEDSPERMISSION);
    }

    @Override
    public void cancel() {
      RecordBldGluActivity target = weakTarget.get();
      if (target == null) return;
      target.onPermissionDenied();
    }
  }
}

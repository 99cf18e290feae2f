/*
 * Wraps Android runtime-permission calls: it checks whether a permission is granted for an
 * activity or for the context in BaseUtil, and asks the system to request permissions.
 */
package com.drabenia.etang.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermissionUtil {
    public static boolean containPermission(Activity activity,String permission){
        int permission_grant = ActivityCompat.checkSelfPermission(activity, permission);
        if(permission_grant == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        return false;
    }

    // Runtime permissions exist from Android 6.0 on.
    public static boolean needCheckPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Checks against BaseUtil.context rather than an activity, so that field must already hold a
     * context.
     */
    public static boolean containPermission(String permission) {
        return ActivityCompat.checkSelfPermission(BaseUtil.context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The request is asynchronous; the answer comes back through the activity's
     * onRequestPermissionsResult with the same requestCode.
     */
    public static void applyPermission(Activity activity,String[] permission,int requestCode){

        ActivityCompat.requestPermissions(activity,
                permission,
                requestCode);
    }

}

package com.drabenia.etang.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class PermissionUtil {
    public static boolean containPermission(Activity activity,String permission){
        int permission_grant = ActivityCompat.checkSelfPermission(activity, permission);
        // Anything other than granted counts as missing.
        if(permission_grant == PackageManager.PERMISSION_GRANTED)
        {
            return true;
        }
        return false;
    }

    /**
     * Returns at once; the answer arrives later in the activity's onRequestPermissionsResult,
     * tagged with requestCode.
     */
    public static void applyPermission(Activity activity,String[] permission,int requestCode){

        ActivityCompat.requestPermissions(activity,
                permission,
                requestCode);
    }

}

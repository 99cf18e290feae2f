// Stand-in for Umeng share UMShareAPI: the per-app share entry whose result and release hooks the activities call.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

/**
 * Shares go out through an Android chooser that reports nothing back, so there is no platform
 * result to route in onActivityResult and no platform session to release.
 */
public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}

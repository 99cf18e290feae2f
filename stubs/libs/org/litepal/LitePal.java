// Stand-in for LitePal 1.x (org.litepal.LitePal): the init hook that hands the Application context to the stand-in.
package org.litepal;

import android.content.Context;

/** Call LitePal.initialize(context) once, e.g. from Application.onCreate, before any table is used. */
public class LitePal {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        if (sContext == null) {
            throw new IllegalStateException("LitePal.initialize(Context) was not called");
        }
        return sContext;
    }
}

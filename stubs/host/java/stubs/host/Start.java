// Stand-in for the device that runs the app (Robolectric is its host): starts the launcher as a
// user's tap on the icon does, follows every activity the program itself starts, saves a PNG of each
// screen under target/screens and prints which activity it shows. Run: see README, "Start".
package stubs.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /**
     * The launcher activity, as the device's launcher finds it.
     */
    public static Intent launcherIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        ResolveInfo info = found.get(0);
        String target = info.activityInfo.targetActivity != null ? info.activityInfo.targetActivity : info.activityInfo.name;
        return intent.setClassName(info.activityInfo.packageName, target);
    }

    /**
     * Starts the activity the intent names, lets its own timers run, and returns it.
     */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static void screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void start() throws Exception {
        Intent next = launcherIntent();
        for (int step = 1; next != null && step < 10; step++) {
            Activity activity = open(next);
            String name = activity.getClass().getSimpleName();
            screenshot(activity, step + "-" + name);
            System.out.println("screen " + step + ": " + activity.getClass().getName());
            // The splash waits before it moves on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            next = shadowOf(activity).getNextStartedActivity();
            if (next == null) next = userGoesOn(activity);
            if (next != null && next.getComponent() == null) {
                System.out.println("asks the device for: " + next);
                next = null;
            }
        }
    }

    /**
     * Where a screen waits for the user, the user swipes to its last page and taps on.
     */
    private static Intent userGoesOn(Activity activity) {
        View pager = activity.findViewById(com.drabenia.etang.R.id.viewpager);
        View button = activity.findViewById(com.drabenia.etang.R.id.btn_experience);
        if (!(pager instanceof ViewPager) || button == null) return null;
        ViewPager viewPager = (ViewPager) pager;
        viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1);
        button.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }
}

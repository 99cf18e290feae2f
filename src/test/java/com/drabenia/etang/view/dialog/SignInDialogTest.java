/*
 * Builds a SignInDialog on a Robolectric activity with 10 points, a quote and one sign-in date,
 * then shows it. It checks the points message and the colours held by the shared calendar theme
 * singleton.
 */
package com.drabenia.etang.view.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.util.calender.DPTManager;
import com.drabenia.etang.util.calender.DPTheme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SignInDialogTest {

    @Test
    public void theCalendarIsDrawnInTheAppsColoursAndThePointsAreShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SignInDialog dialog = new SignInDialog.Builder(activity).setIntegral(10)
                .setFamousSentence("佚名", "坚持就是胜利").initSignInDates(Collections.singletonList("2024-3-1")).create();
        dialog.show();
        // The integral of 10 passed to the builder appears inside this success message.
        assertEquals("签到成功! 获得10积分", ((TextView) dialog.findViewById(R.id.tv_sign_in_integral)).getText().toString());
        // The theme is read from DPTManager's singleton after show() returns, so it must hold the
        // app's colours by then. Each check compares resolved colour ints, and weekend days are
        // expected in the same dark colour as ordinary days.
        DPTheme theme = DPTManager.getInstance().getTheme();
        assertEquals(activity.getResources().getColor(R.color.color_green_77C117), theme.colorBGCircle());
        assertEquals(activity.getResources().getColor(R.color.color_black_343C43), theme.colorG());
        assertEquals(activity.getResources().getColor(R.color.color_black_343C43), theme.colorWeekend());
    }
}

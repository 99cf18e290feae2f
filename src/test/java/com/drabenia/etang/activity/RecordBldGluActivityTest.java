/*
 * Tests the glucose record screen. A tap on the ring sets 15.0, and saving shows an advice dialog
 * titled by level, whose share option builds a link carrying the reading. A date picked in the
 * future is replaced by the current time, and the highlighted section follows that time. Typed and
 * spoken values are clamped to the allowed range, and unclear speech asks the user to try again.
 * keyboardHidden and say each deliver their event, then idle the main looper so the screen's
 * handling has run before the caller reads et_value.
 */
package com.drabenia.etang.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.bigkoo.pickerview.lib.WheelView;
import com.bigkoo.pickerview.view.WheelTime;
import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.view.CircleSeekBar;
import com.drabenia.etang.view.dialog.AudioRecognizeDialog;
import com.drabenia.etang.view.dialog.BldGluNoticeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordBldGluActivityTest {

    private static String value(Activity record) {
        return ((TextView) record.findViewById(R.id.et_value)).getText().toString();
    }

    private static void keyboardHidden(Activity record) {
        // The typed text is applied when the screen receives this ACTION_KEYBOARD_STATE broadcast
        // with state "hidden"; typing alone does not change the stored value.
        record.sendBroadcast(new Intent("ACTION_KEYBOARD_STATE").putExtra("state", "hidden"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void say(String words) {
        Bundle results = new Bundle();
        // The results bundle holds a one-entry list under the platform's RESULTS_RECOGNITION key
        // and is handed to the latest shadow recognizer's onResults.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void seekBarValueIsSavedWithAdviceByLevelAndSharedAsALink() {
        TestSupport.loggedIn();
        RecordBldGluActivity record = Robolectric.buildActivity(RecordBldGluActivity.class).setup().get();
        // Half way round the ring, at six o'clock, is 15.0.
        CircleSeekBar bar = record.findViewById(R.id.csb);
        float x = bar.getWidth() / 2f;
        // The point is centred horizontally and sits 14 dp above the padded bottom, converted to
        // pixels by density; at density 2 that is 28 px.
        float y = bar.getHeight() - bar.getPaddingBottom() - 14 * bar.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and place make a single tap at that point of the ring.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("15.0", value(record));

        TestSupport.click(record, R.id.tv_save);
        // The advice dialog appears after an asynchronous step, so the test waits until it is the
        // latest dialog.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof BldGluNoticeDialog);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("血糖太高", ((TextView) notice.findViewById(R.id.tv_title)).getText().toString());

        // "Share with friends": the board, then a platform; the link carries the reading.
        notice.findViewById(R.id.btn_cancel).performClick();
        // The share board is the newest dialog, and the first child of its first content row is
        // the first platform.
        ViewGroup board = (ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewById(android.R.id.content);
        ((ViewGroup) board.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(record).getNextStartedActivity();
        // The chooser wraps the share Intent in EXTRA_INTENT; the link carries bloodGlucose=15.0
        // and levelCode=005, and mealsTimes is checked only for its presence.
        String text = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("redirect/shareglu?bloodGlucose=15.0&levelCode=005&mealsTimes="));
        // After sharing, the record screen finishes with RESULT_OK, which is what the table screen
        // reloads on.
        assertTrue(record.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(record).getResultCode());
    }

    @Test
    public void aTimePickedInTheFutureBecomesNowAndTheSectionFollowsTheTime() {
        TestSupport.loggedIn();
        RecordBldGluActivity record = Robolectric.buildActivity(RecordBldGluActivity.class).setup().get();
        TestSupport.click(record, R.id.tv_time);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        ViewGroup wheels = ShadowDialog.getLatestDialog().findViewById(R.id.timepicker);
        ((WheelView) wheels.getChildAt(0)).setCurrentItem(tomorrow.get(Calendar.YEAR) - WheelTime.START_YEAR);
        ((WheelView) wheels.getChildAt(1)).setCurrentItem(tomorrow.get(Calendar.MONTH));
        ((WheelView) wheels.getChildAt(2)).setCurrentItem(tomorrow.get(Calendar.DATE) - 1);
        // The shown time keeps only minutes, so the parsed value can be up to 59 seconds before
        // the moment it was clamped to; starting the window one minute early allows for that.
        long before = System.currentTimeMillis() - 60000;
        TestSupport.confirmDialog();
        String picked = ((TextView) record.findViewById(R.id.tv_time)).getText().toString();
        long time = DateUtil.getLongTimeWithYMDHM(picked);
        assertTrue(picked, time >= before && time <= System.currentTimeMillis());
        GridView sections = record.findViewById(R.id.gridview);
        // The section index is looked up from the name for the time-of-day part of the shown time,
        // and that section's cell is expected in the selected blue.
        TextView selected = (TextView) sections.getAdapter().getView(
                StringUtil.getBloodSugarMealWhichList(record).indexOf(
                        StringUtil.getSectionNameByTime(record, picked.split(" ")[1])), null, sections);
        assertEquals(record.getResources().getColor(R.color.color_blue_50A7F4), selected.getCurrentTextColor());
    }

    @Test
    public void keyboardAndVoiceValuesAreKeptInRangeAndUnclearSpeechAsksAgain() {
        TestSupport.loggedIn();
        RecordBldGluActivity record = Robolectric.buildActivity(RecordBldGluActivity.class).setup().get();
        // A typed 35 is above the maximum and becomes 30.0 once the keyboard hides.
        TestSupport.type(record, R.id.et_value, "35");
        keyboardHidden(record);
        assertEquals("30.0", value(record));
        // Nothing typed, or no number, keeps the value there was.
        TestSupport.type(record, R.id.et_value, "");
        keyboardHidden(record);
        assertEquals("30.0", value(record));
        TestSupport.type(record, R.id.et_value, ".");
        keyboardHidden(record);
        assertEquals("30.0", value(record));

        // RECORD_AUDIO is granted before the microphone tap, so the voice dialog opens instead of
        // a permission request.
        shadowOf(record.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TestSupport.click(record, R.id.iv_microphone);
        assertTrue(ShadowDialog.getLatestDialog() instanceof AudioRecognizeDialog);
        // Said the way dictation writes it; the screen asks for it without punctuation.
        say("6.5。");
        // The trailing 。 is dropped and the value is set, and the voice dialog closes.
        assertEquals("6.5", value(record));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        TestSupport.click(record, R.id.iv_microphone);
        // Speech with no number gives a retry toast and keeps 6.5.
        say("你好");
        assertEquals("我没听清，再试一次吧", TestSupport.lastToast());
        assertEquals("6.5", value(record));
    }
}

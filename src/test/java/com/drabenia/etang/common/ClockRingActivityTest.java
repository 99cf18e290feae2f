/*
 * Starts the alarm ring screen with a title, a message and a flag, then checks that its dialog
 * shows the title and message and that confirming finishes the activity. Media playback is stubbed
 * so the alarm sound can start under Robolectric.
 */
package com.drabenia.etang.common;

import android.content.Intent;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ClockRingActivityTest {

    @Test
    public void showsTheReminderAndClosesWhenConfirmed() {
        // the alarm sound plays as any media file does under the host
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The title and msg extras are the texts expected in the dialog; flag is passed as 2.
        Intent intent = new Intent(TestSupport.app(), ClockRingActivity.class)
                .putExtra("title", "用药提醒").putExtra("msg", "该用药啦").putExtra("flag", 2);
        ClockRingActivity ring = Robolectric.buildActivity(ClockRingActivity.class, intent).setup().get();
        // The screen's content is in a dialog it opens, so the views are read from the latest
        // dialog, not from the activity.
        assertEquals("用药提醒", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("该用药啦", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        // Confirming the dialog ends the whole activity, not only the dialog.
        assertTrue(ring.isFinishing());
    }
}

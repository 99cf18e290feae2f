/*
 * Checks the examination record screen. Saving is refused until a photo is chosen; then a date
 * from last year and two gallery photos are saved, and the record reopened by its pid shows both
 * again. The two static helpers stage the gallery and drive the image picker that the screen opens
 * for a result, so photos must run before pick can find anything to choose.
 */
package com.drabenia.etang.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.view.CommonItemView;
import com.drabenia.etang.view.ImageGroup;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

import stubs.host.Start;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.confirmDialog;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.lastToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordInspectionActivityTest {

    /** Puts photos in the device's DCIM folder, where the image picker finds them. */
    static void photos(String... names) throws Exception {
        // mkdirs makes the public DCIM folder if it is absent. ImageIO then writes each name as a
        // blank 120×90 RGB JPEG.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        for (String name : names) ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, name));
    }

    /** Taps the add button of the screen's ImageGroup, picks the first n images in the picker and returns them. */
    static void pick(Activity screen, int n) throws Exception {
        ImageGroup group = screen.findViewById(R.id.imagegroup);
        // The add button sits after the existing images, so its position equals the current count:
        // 0 on an empty group.
        group.getAt(group.getCount()).performClick();
        ShadowActivity.IntentForResult forImages = shadowOf(screen).getNextStartedActivityForResult();
        // The recorded intent is launched as a live picker activity so that its grid and buttons
        // can be driven.
        Activity picker = Start.open(forImages.intent);
        // The picker's first content child holds a header at index 0 and the image grid at index
        // 1. The header's third child is the button that returns the choice.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < n; i++) shadowOf((GridView) root.getChildAt(1)).performItemClick(i);
        ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick();
        // The picker's own result code and intent are handed back to the screen against the intent
        // it started, which completes the round trip.
        shadowOf(screen).receiveResult(forImages.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void examinationWithItsDateAndPhotosIsSavedAndShownAgainByItsId() throws Exception {
        String userid = TestSupport.loggedIn();
        photos("lab1.jpg", "lab2.jpg");
        RecordInspectionActivity record = Robolectric.buildActivity(RecordInspectionActivity.class).setup().get();
        click(record, R.id.tv_save);
        assertEquals(record.getString(R.string.please_select_pic), lastToast());
        assertFalse(record.isFinishing());

        // Picking last year gives a date that the reopened screen must restore from the record.
        // Only the first four characters, the year, are compared here.
        int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
        click(record, R.id.ll_record_time);
        TestSupport.pickYear(lastYear);
        confirmDialog();
        String date = ((CommonItemView) record.findViewById(R.id.ll_record_time)).getRightText();
        assertEquals(String.valueOf(lastYear), date.substring(0, 4));
        pick(record, 2);
        assertEquals(2, ((ImageGroup) record.findViewById(R.id.imagegroup)).getCount());
        click(record, R.id.tv_save);
        idleUntil(record::isFinishing);
        assertEquals(record.getString(R.string.save_successed), lastToast());

        JsonObject saved = TestSupport.savedRecords("examine", userid).get(0).getAsJsonObject();
        // Both picked photos are stored as entries of imageInfos.
        assertEquals(2, saved.getAsJsonArray("imageInfos").size());
        Bundle bundle = new Bundle();
        bundle.putString("id", saved.get("pid").getAsString());
        RecordInspectionActivity again = Robolectric.buildActivity(RecordInspectionActivity.class,
                new Intent().putExtra("bundle", bundle)).setup().get();
        idleUntil(() -> ((ImageGroup) again.findViewById(R.id.imagegroup)).getCount() == 2);
        // The full date text read before saving must match the text shown after reopening.
        assertEquals(date, ((CommonItemView) again.findViewById(R.id.ll_record_time)).getRightText());
    }
}

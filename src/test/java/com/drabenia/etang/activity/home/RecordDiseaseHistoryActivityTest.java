/*
 * Saves a disease-history record with two photos, then edits it to remove one. Photos come from
 * RecordInspectionActivityTest's helpers, and strict bitmap decoding makes server-hosted images
 * behave as on a device. Reopening by pid, deleting the first photo and saving must update the
 * same record, so the server keeps only the second image's pid.
 */
package com.drabenia.etang.activity.home;

import android.content.Intent;
import android.os.Bundle;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.view.ImageGroup;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecordDiseaseHistoryActivityTest {

    /**
     * Opens the record by pid and waits until its photo group has at least one image loaded.
     */
    private static RecordDiseaseHistoryActivity open(String pid) {
        Bundle bundle = new Bundle();
        bundle.putString("id", pid);
        RecordDiseaseHistoryActivity screen = Robolectric.buildActivity(RecordDiseaseHistoryActivity.class,
                new Intent().putExtra("bundle", bundle)).setup().get();
        idleUntil(() -> ((ImageGroup) screen.findViewById(R.id.imagegroup)).getCount() > 0);
        return screen;
    }

    @Test
    public void historyPhotosAreSavedAndAPhotoDeletedOnEditIsDroppedByTheServer() throws Exception {
        // As on a device, a photo already on the server (an http path) can't be decoded as a local file.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        String userid = TestSupport.loggedIn();
        RecordInspectionActivityTest.photos("his1.jpg", "his2.jpg");
        RecordDiseaseHistoryActivity record = Robolectric.buildActivity(RecordDiseaseHistoryActivity.class).setup().get();
        RecordInspectionActivityTest.pick(record, 2);
        click(record, R.id.tv_save);
        idleUntil(record::isFinishing);
        JsonObject saved = TestSupport.savedRecords("medicalhis", userid).get(0).getAsJsonObject();
        String pid = saved.get("pid").getAsString();
        // The second image's pid is noted to check that the right photo survives the edit.
        String kept = saved.getAsJsonArray("imageInfos").get(1).getAsJsonObject().get("pid").getAsString();

        RecordDiseaseHistoryActivity edit = open(pid);
        ImageGroup group = edit.findViewById(R.id.imagegroup);
        assertEquals(2, group.getCount());
        // The photo's tv_1 control removes it from the group at once, taking the count from 2 to
        // 1.
        group.getAt(0).findViewById(R.id.tv_1).performClick();
        assertEquals(1, group.getCount());
        click(edit, R.id.tv_save);
        idleUntil(edit::isFinishing);

        JsonObject after = TestSupport.savedRecords("medicalhis", userid).get(0).getAsJsonObject();
        // Still one stored record, so the edit updated it rather than adding another.
        assertEquals(1, TestSupport.savedRecords("medicalhis", userid).size());
        assertEquals(1, after.getAsJsonArray("imageInfos").size());
        assertEquals(kept, after.getAsJsonArray("imageInfos").get(0).getAsJsonObject().get("pid").getAsString());
        // A fresh reopen also shows one photo, so the deletion reached storage.
        assertEquals(1, ((ImageGroup) open(pid).findViewById(R.id.imagegroup)).getCount());
    }
}

/*
 * Records a blood glucose reading against a meal section and reopens it by id. The ruler view
 * reports its value only when drawn, so tests draw it onto a bitmap before reading the value text.
 * Saving shows an advice dialog whose confirm finishes the screen; the stored record is then
 * reloaded to check the section label, its highlight and the ruler value. The second test shows
 * that a two-decimal value reopens rounded to the ruler's tenth.
 */
package com.drabenia.etang.activity.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.view.CommonItemView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordBloodSugarActivityTest {

    /**
     * Returns a fresh view for one cell of the section grid, so its text and colour can be read.
     */
    private static TextView section(RecordBloodSugarActivity a, int position) {
        GridView grid = a.findViewById(R.id.time_section_view).findViewById(R.id.gridview);
        return (TextView) grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void readingIsSavedForItsSectionAndOpensAgainOnThatSection() {
        String userid = TestSupport.loggedIn();
        RecordBloodSugarActivity record = Robolectric.buildActivity(RecordBloodSugarActivity.class).setup().get();
        // The ruler reports its value when it is drawn.
        record.findViewById(R.id.ruler_view).draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
        // The default 6.0 mmol/L is also shown as 108 mg/dL, matching 6.0 × 18.
        assertEquals("6.0", ((TextView) record.findViewById(R.id.tv_mmol_l)).getText().toString());
        assertEquals("108mg/dL", ((TextView) record.findViewById(R.id.tv_mg_dl)).getText().toString());
        // Grid cell 4 is 午餐后, stored as mealsTimes 13.
        section(record, 4).performClick();
        assertEquals("午餐后", ((CommonItemView) record.findViewById(R.id.ll_record_time_section)).getRightText());
        click(record, R.id.tv_save);
        // Saving first raises the StyleNoticeDialog with the advice; the screen finishes only
        // after its confirm is pressed.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof com.drabenia.etang.view.dialog.StyleNoticeDialog);
        // 6.0 after lunch is in the normal range: the advice dialog says so with a smiling face.
        assertEquals("血糖正常", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        assertEquals(R.drawable.smile, shadowOf(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.iv_face))
                .getDrawable()).getCreatedFromResId());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        idleUntil(record::isFinishing);

        JsonObject saved = TestSupport.savedRecords("blood/glucose", userid).get(0).getAsJsonObject();
        assertEquals(13, saved.get("mealsTimes").getAsInt());
        assertEquals(6.0f, saved.get("bloodGlucose").getAsFloat(), 0.001f);
        Bundle bundle = new Bundle();
        bundle.putString("id", saved.get("pid").getAsString());
        RecordBloodSugarActivity again = Robolectric.buildActivity(RecordBloodSugarActivity.class,
                new Intent().putExtra("bundle", bundle)).setup().get();
        idleUntil(() -> "午餐后".equals(((CommonItemView) again.findViewById(R.id.ll_record_time_section)).getRightText()));
        // The section grid highlights the loaded section, the one its name is shown for.
        int blue = again.getResources().getColor(R.color.color_blue_50A7F4);
        // The reloaded section's cell is drawn in the blue highlight colour.
        assertEquals(blue, section(again, 4).getCurrentTextColor());
        assertEquals("午餐后", section(again, 4).getText().toString());
    }

    @Test
    public void aReadingTypedWithTwoDecimalsOpensOnTheRulersNextTenth() {
        String userid = TestSupport.loggedIn();
        // The value "5.55" is recorded directly through the TestSupport helper, not through the
        // ruler.
        TestSupport.recordGlucose(new Intent(), null, "5.55");
        Bundle bundle = new Bundle();
        bundle.putString("id", TestSupport.savedRecords("blood/glucose", userid).get(0).getAsJsonObject().get("pid").getAsString());
        RecordBloodSugarActivity again = Robolectric.buildActivity(RecordBloodSugarActivity.class,
                new Intent().putExtra("bundle", bundle)).setup().get();
        // Waits until the loaded record has filled in its section before drawing the ruler.
        idleUntil(() -> !"".equals(((CommonItemView) again.findViewById(R.id.ll_record_time_section)).getRightText().toString()));
        again.findViewById(R.id.ruler_view).draw(new Canvas(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888)));
        // 5.55 lands on the ruler as 5.6, the next tenth up.
        assertEquals("5.6", ((TextView) again.findViewById(R.id.tv_mmol_l)).getText().toString());
    }
}

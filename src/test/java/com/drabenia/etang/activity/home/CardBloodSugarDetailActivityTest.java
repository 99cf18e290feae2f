package com.drabenia.etang.activity.home;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.base.RestServiceBuilder;
import com.drabenia.etang.model.record.BloodSugarRecord;
import com.drabenia.etang.restservice.RecordRestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.drabenia.etang.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardBloodSugarDetailActivityTest {

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Lays the chart out and draws it, as the screen would. */
    static void draw(View chart) {
        chart.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 720, 400);
        chart.draw(new Canvas(Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void latestReadingItsLevelTipAndTrendAndTheLinkToItsHistory() {
        String userid = TestSupport.loggedIn();
        RecordRestService records = RestServiceBuilder.build(RecordRestService.class);
        long now = System.currentTimeMillis();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
        float[] values = {8.1f, 5.6f};
        for (int i = 0; i < values.length; i++) {
            BloodSugarRecord r = new BloodSugarRecord();
            r.setUserid(userid);
            r.setMealsTimes(10);
            r.setBloodGlucose(values[i]);
            r.setMeasureTime(f.format(new Date(now - (2 - i) * 3600000L)));
            records.recordBloodSugar(r).toBlocking().single();
        }

        CardBloodSugarDetailActivity card = Robolectric.setupActivity(CardBloodSugarDetailActivity.class);
        idleUntil(() -> text(card, R.id.tv_value).length() > 0);
        assertEquals("空腹血糖", text(card, R.id.tv_title));
        assertEquals("5.6", text(card, R.id.tv_value));
        assertEquals("正常", text(card, R.id.tv_des));
        assertFalse(text(card, R.id.tv_tip_content).isEmpty());
        draw(card.findViewById(R.id.linechart));

        card.clickRight();
        assertEquals(1, shadowOf(card).getNextStartedActivity().getBundleExtra("bundle").getInt("type"));
    }
}

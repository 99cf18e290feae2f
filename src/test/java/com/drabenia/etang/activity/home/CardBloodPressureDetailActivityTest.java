package com.drabenia.etang.activity.home;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.base.RestServiceBuilder;
import com.drabenia.etang.model.record.BloodPressureRecord;
import com.drabenia.etang.restservice.RecordRestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.activity.home.CardBloodSugarDetailActivityTest.draw;
import static com.drabenia.etang.activity.home.CardBloodSugarDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CardBloodPressureDetailActivityTest {

    @Test
    public void latestPressureItsLevelTipAndHeartRateLine() {
        String userid = TestSupport.loggedIn();
        RecordRestService records = RestServiceBuilder.build(RecordRestService.class);
        long now = System.currentTimeMillis();
        int[][] readings = {{150, 95, 80}, {118, 76, 70}};
        for (int i = 0; i < readings.length; i++) {
            BloodPressureRecord r = new BloodPressureRecord();
            r.setUserid(userid);
            r.setSbp(readings[i][0]);
            r.setDbp(readings[i][1]);
            r.setHeartRate(readings[i][2]);
            r.setMeasureTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(new Date(now - (2 - i) * 3600000L)));
            records.recordBloodPressure(r).toBlocking().single();
        }

        CardBloodPressureDetailActivity card = Robolectric.setupActivity(CardBloodPressureDetailActivity.class);
        idleUntil(() -> text(card, R.id.tv_value).length() > 0);
        assertEquals("118/76", text(card, R.id.tv_value));
        assertFalse(text(card, R.id.tv_des).isEmpty());
        assertFalse(text(card, R.id.tv_tip_content).isEmpty());
        draw(card.findViewById(R.id.linechart));
    }
}

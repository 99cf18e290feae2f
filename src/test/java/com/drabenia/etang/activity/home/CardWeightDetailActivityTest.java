package com.drabenia.etang.activity.home;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.base.RestServiceBuilder;
import com.drabenia.etang.model.record.WeightRecord;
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
public class CardWeightDetailActivityTest {

    @Test
    public void latestWeightTipAndTrend() {
        String userid = TestSupport.loggedIn();
        RecordRestService records = RestServiceBuilder.build(RecordRestService.class);
        long now = System.currentTimeMillis();
        float[] weights = {70.5f, 69.8f};
        for (int i = 0; i < weights.length; i++) {
            WeightRecord r = new WeightRecord();
            r.setUserid(userid);
            r.setWeight(weights[i]);
            r.setMeasureTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(new Date(now - (2 - i) * 86400000L)));
            records.recordWeight(r).toBlocking().single();
        }

        CardWeightDetailActivity card = Robolectric.setupActivity(CardWeightDetailActivity.class);
        idleUntil(() -> text(card, R.id.tv_value).length() > 0);
        assertEquals("69.8", text(card, R.id.tv_value));
        assertFalse(text(card, R.id.tv_des).isEmpty());
        assertFalse(text(card, R.id.tv_tip_content).isEmpty());
        draw(card.findViewById(R.id.linechart));
    }
}

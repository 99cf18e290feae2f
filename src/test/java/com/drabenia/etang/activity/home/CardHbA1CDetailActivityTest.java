package com.drabenia.etang.activity.home;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.base.RestServiceBuilder;
import com.drabenia.etang.model.record.HbA1CRecord;
import com.drabenia.etang.restservice.RecordRestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.activity.home.CardBloodSugarDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class CardHbA1CDetailActivityTest {

    @Test
    public void latestHbA1cItsLevelAndTip() {
        String userid = TestSupport.loggedIn();
        HbA1CRecord r = new HbA1CRecord();
        r.setUserid(userid);
        r.setHba1c(7.8f);
        r.setMeasureDate(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        RestServiceBuilder.build(RecordRestService.class).recordHbA1C(r).toBlocking().single();

        CardHbA1CDetailActivity card = Robolectric.setupActivity(CardHbA1CDetailActivity.class);
        idleUntil(() -> text(card, R.id.tv_value).length() > 0);
        assertEquals("7.8", text(card, R.id.tv_value));
        assertFalse(text(card, R.id.tv_des).isEmpty());
        assertFalse(text(card, R.id.tv_tip_content).isEmpty());
    }
}

package com.drabenia.etang.activity.home;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.base.RestServiceBuilder;
import com.drabenia.etang.model.record.SportRecord;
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
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CardSportDetailActivityTest {

    @Test
    public void latestSportItsDurationAndTip() {
        String userid = TestSupport.loggedIn();
        SportRecord r = new SportRecord();
        r.setUserid(userid);
        r.setSportTypeCode("01");
        r.setSportTypeName("快走");
        r.setSportDuration(40);
        r.setSportStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(new Date()));
        RestServiceBuilder.build(RecordRestService.class).recordSport(r).toBlocking().single();

        CardSportDetailActivity card = Robolectric.setupActivity(CardSportDetailActivity.class);
        idleUntil(() -> text(card, R.id.tv_value).length() > 0);
        assertEquals("快走", text(card, R.id.tv_title));
        assertEquals("40", text(card, R.id.tv_value));
        assertTrue(text(card, R.id.tv_tip_content).contains("40"));
    }
}

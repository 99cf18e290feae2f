package com.drabenia.etang.activity.home;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.base.RestServiceBuilder;
import com.drabenia.etang.model.record.BloodSugarRecord;
import com.drabenia.etang.model.record.HistoryRecord;
import com.drabenia.etang.model.record.WeightRecord;
import com.drabenia.etang.restservice.RecordRestService;
import com.drabenia.etang.util.DateUtil;
import com.handmark.pulltorefresh.library.PullToRefreshPinnedSectionListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.drabenia.etang.TestSupport.confirmDialog;
import static com.drabenia.etang.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTabActivityTest {

    static final long HOUR = 3600000L;

    static String at(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(new Date(time));
    }

    static ListView page(HistoryTabActivity history, int index) {
        return ((PullToRefreshPinnedSectionListView) history.getSupportFragmentManager().getFragments().get(index)
                .getView().findViewById(R.id.ptr_listview)).getRefreshableView();
    }

    @Test
    public void recordsShowByDayOpenForEditingAndOneLongPressedIsDeleted() {
        String userid = TestSupport.loggedIn();
        RecordRestService records = RestServiceBuilder.build(RecordRestService.class);
        long now = System.currentTimeMillis();
        BloodSugarRecord sugar = new BloodSugarRecord();
        sugar.setUserid(userid);
        sugar.setMealsTimes(11);
        sugar.setBloodGlucose(7.2f);
        sugar.setMeasureTime(at(now - HOUR));
        records.recordBloodSugar(sugar).toBlocking().single();
        WeightRecord weight = new WeightRecord();
        weight.setUserid(userid);
        weight.setWeight(66.5f);
        weight.setMeasureTime(at(now - 25 * HOUR));
        records.recordWeight(weight).toBlocking().single();

        HistoryTabActivity history = Robolectric.setupActivity(HistoryTabActivity.class);
        ListView all = page(history, 0);
        // the list's first row is the pull-to-refresh header
        idleUntil(() -> all.getAdapter().getCount() == 5);
        HistoryRecord day = (HistoryRecord) all.getItemAtPosition(1);
        assertEquals(DateUtil.getYMDETime(now - HOUR), day.title);
        assertEquals("10", ((HistoryRecord) all.getItemAtPosition(2)).getRecordTypeCode());
        assertEquals(DateUtil.getYMDETime(now - 25 * HOUR), ((HistoryRecord) all.getItemAtPosition(3)).title);
        assertEquals("15", ((HistoryRecord) all.getItemAtPosition(4)).getRecordTypeCode());

        View row = all.getAdapter().getView(2, null, all);
        assertEquals("早餐后血糖7.2", ((TextView) row.findViewById(R.id.tv_title)).getText().toString()
                + ((TextView) row.findViewById(R.id.tv_value)).getText());
        // the next tab holds the glucose readings alone
        ListView sugars = page(history, 1);
        idleUntil(() -> sugars.getAdapter().getCount() == 3);
        assertEquals("7.2", ((TextView) sugars.getAdapter().getView(2, null, sugars).findViewById(R.id.tv_value)).getText());

        all.performItemClick(null, 2, 0);
        Intent edit = shadowOf(history).getNextStartedActivity();
        assertEquals(RecordBloodSugarActivity.class.getName(), edit.getComponent().getClassName());
        String pid = ((BloodSugarRecord) ((HistoryRecord) all.getItemAtPosition(2)).getRecord()).pid;
        assertEquals(pid, edit.getBundleExtra("bundle").getString("id"));

        all.getOnItemLongClickListener().onItemLongClick(all, null, 2, 0);
        confirmDialog();
        idleUntil(() -> all.getAdapter().getCount() == 3);
        assertEquals(history.getString(R.string.delete_successed), TestSupport.lastToast());
        assertNotEquals(0, records.getBloodSugarRecordById(pid).toBlocking().single().getCode());
    }
}

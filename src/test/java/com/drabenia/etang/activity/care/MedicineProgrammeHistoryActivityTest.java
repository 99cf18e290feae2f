package com.drabenia.etang.activity.care;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.base.RestServiceBuilder;
import com.drabenia.etang.model.ProgrammeCell;
import com.drabenia.etang.restservice.CareRestService;
import com.drabenia.etang.util.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MedicineProgrammeHistoryActivityTest {

    @Test
    public void aPastPlanOpensAsItsTable() {
        String userid = TestSupport.loggedIn();
        ProgrammeCell cell = new ProgrammeCell();
        cell.setUserid(userid);
        cell.setXaxis(16);
        cell.setTime("17:30");
        cell.setRemindText("[{\"drugCode\":\"D1\",\"drugName\":\"阿卡波糖\"},{\"drugCode\":\"D2\",\"drugName\":\"格列美脲\"}]");
        RestServiceBuilder.build(CareRestService.class).saveMedicineProgrammeCell(cell).toBlocking().single();

        MedicineProgrammeHistoryActivity history = Robolectric.setupActivity(MedicineProgrammeHistoryActivity.class);
        ExpandableListView list = history.findViewById(R.id.expand_listview);
        idleUntil(() -> list.getExpandableListAdapter().getGroupCount() == 1);
        View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        String today = DateUtil.getYMDTimeWithDot(System.currentTimeMillis());
        assertEquals(today + " - " + today, ((TextView) group.findViewById(R.id.tv_name)).getText().toString());

        list.performItemClick(group, 0, 0);
        idleUntil(() -> "17:30  阿卡波糖...".equals(((TextView) list.getExpandableListAdapter()
                .getChildView(0, 0, true, null, list).findViewById(R.id.tv_db)).getText().toString()));
    }
}

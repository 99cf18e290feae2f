/*
 * Opens the activity tab screen as type TYPE_YIZHEN and checks the title it picks. The first tab
 * starts selected and its pull-to-refresh list fills from the server. Clicking the second tab
 * moves the pager to page 1 and moves the selected state to that tab.
 */
package com.drabenia.etang.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MovementTabActivityTest {

    @Test
    public void theTypeNamesTheScreenTheFirstTabListsTheServersActivitiesAndTheTabsSwitch() {
        Bundle b = new Bundle();
        // The type extra decides the screen title, here yi_zhen_movement.
        b.putInt("type", MovementTabActivity.TYPE_YIZHEN);
        Intent intent = new Intent(TestSupport.app(), MovementTabActivity.class).putExtra("bundle", b);
        MovementTabActivity movements = Robolectric.buildActivity(MovementTabActivity.class, intent).setup().get();
        assertEquals(movements.getString(R.string.yi_zhen_movement), movements.tvTitle.getText().toString());
        assertTrue(movements.findViewById(R.id.tv_tab1).isSelected());
        // The list is looked up on each check, and the check passes once the adapter has more than
        // two rows.
        TestSupport.idleUntil(() -> {
            PullToRefreshListView list = movements.findViewById(R.id.ptr_listview);
            return list.getRefreshableView().getAdapter().getCount() > 2;
        });

        click(movements, R.id.tv_tab2);
        // The second tab label maps to pager index 1.
        assertEquals(1, ((ViewPager) movements.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(movements.findViewById(R.id.tv_tab2).isSelected());
        assertFalse(movements.findViewById(R.id.tv_tab1).isSelected());
    }
}

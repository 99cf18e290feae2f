/*
 * Checks the points screen, its two task tabs, the points history and the rules page. tasks finds
 * each tab's list through the fragment's "id" argument, and positionOf finds a task by its
 * business type. Both are needed because the row order changes as tasks are finished. Tapping a
 * task either earns points or starts the screen that task belongs to. The history screen lists the
 * points earned and opens the local rules page.
 */
package com.drabenia.etang.activity.mine;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.activity.home.RecordBloodSugarActivity;
import com.drabenia.etang.activity.known.KnownCategoryListActivity;
import com.drabenia.etang.common.LocalWebPageActivity;
import com.drabenia.etang.fragment.IntegralTaskListFragment;
import com.drabenia.etang.model.integral.IntegralTask;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.lastToast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntegralActivityTest {

    /** The task list of the tab with this position (0 daily tasks, 1 growth tasks). */
    private static ListView tasks(IntegralActivity integral, int tab) {
        for (Fragment f : integral.getSupportFragmentManager().getFragments()) {
            // Tabs are matched by the "id" argument rather than by their order in the fragment
            // manager, whose list order is not relied on.
            if (f instanceof IntegralTaskListFragment && f.getArguments().getInt("id") == tab) {
                return f.getView().findViewById(R.id.listview);
            }
        }
        // A missing tab fails the test at once instead of returning null to the caller.
        throw new AssertionError("no tab " + tab);
    }

    private static int positionOf(ListView list, int bizType) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are located by business type, so a change in the server's row order does not
            // break the test.
            if (((IntegralTask) list.getAdapter().getItem(i)).getBizType() == bizType) return i;
        }
        throw new AssertionError("no task " + bizType);
    }

    private static String total(IntegralActivity integral) {
        return ((TextView) integral.findViewById(R.id.tv_rest_integral)).getText().toString();
    }

    @Test
    public void theDailySignInEarnsPointsOnceAndTheHistoryAndRulesShowThem() {
        TestSupport.loggedIn();
        IntegralActivity integral = Robolectric.buildActivity(IntegralActivity.class).setup().get();
        ListView daily = tasks(integral, 0);
        // Seven daily tasks are loaded, and a newly logged-in user starts at 0 points.
        idleUntil(() -> daily.getAdapter().getCount() == 7 && "0".equals(total(integral)));

        daily.performItemClick(null, positionOf(daily, 1000), 0);
        // Business type 1000 is the sign-in task, and it adds 5 points, shown in both the total
        // and the toast.
        idleUntil(() -> "5".equals(total(integral)));
        assertEquals("签到成功! 增加5积分", lastToast());
        // Finished tasks go to the end of the list and say so when tapped again.
        assertEquals(6, positionOf(daily, 1000));
        View row = daily.getAdapter().getView(6, null, daily);
        assertEquals(integral.getString(R.string.integral_task_done), ((TextView) row.findViewById(R.id.tv_status)).getText().toString());
        // Tapping a finished task only shows the already-finished toast.
        daily.performItemClick(null, 6, 6);
        assertEquals(integral.getString(R.string.task_hava_finished), lastToast());

        // The right-hand title action opens the points history.
        integral.clickRight();
        Intent history = shadowOf(integral).getNextStartedActivity();
        IntegralDetailListActivity detail = Robolectric.buildActivity(IntegralDetailListActivity.class, history).setup().get();
        ListView entries = ((PullToRefreshListView) detail.findViewById(R.id.ptr_listview)).getRefreshableView();
        // The count is the history's extra rows before and after, plus the single sign-in entry.
        idleUntil(() -> entries.getAdapter().getCount() == 1 + 1 + 1);
        View entry = entries.getAdapter().getView(1, null, entries);
        assertEquals("每日签到", ((TextView) entry.findViewById(R.id.tv_title)).getText().toString());
        // The entry shows the points with a leading plus sign, as +5.
        assertEquals("+5", ((TextView) entry.findViewById(R.id.tv_integral)).getText().toString());
        detail.clickRight();
        Intent rules = shadowOf(detail).getNextStartedActivity();
        assertEquals(LocalWebPageActivity.class.getName(), rules.getComponent().getClassName());
        // The rules page is LocalWebPageActivity opened with the points-explanation type inside
        // the bundle.
        assertEquals(LocalWebPageActivity.TYPE_INTEGRAL_EXPLANTION, rules.getBundleExtra("bundle").getInt("type"));
    }

    @Test
    public void eachTaskLeadsWhereItsCodeSendsIt() {
        TestSupport.loggedIn();
        IntegralActivity integral = Robolectric.buildActivity(IntegralActivity.class).setup().get();
        ListView daily = tasks(integral, 0);
        ListView growth = tasks(integral, 1);
        // Both tabs must be loaded, with seven daily tasks and four growth tasks, before their
        // rows are tapped.
        idleUntil(() -> daily.getAdapter().getCount() == 7 && growth.getAdapter().getCount() == 4);

        daily.performItemClick(null, positionOf(daily, 1100), 0);
        // Task 1100 starts RecordBloodSugarActivity.
        assertEquals(RecordBloodSugarActivity.class.getName(), shadowOf(integral).getNextStartedActivity().getComponent().getClassName());
        daily.performItemClick(null, positionOf(daily, 1600), 0);
        Intent share = shadowOf(integral).getNextStartedActivity();
        assertEquals(KnownCategoryListActivity.class.getName(), share.getComponent().getClassName());
        // Task 1600 opens an article category whose type is only checked to lie in the range 0 to
        // 6.
        int type = share.getBundleExtra("bundle").getInt("type");
        assertEquals(true, type >= 0 && type < 7);
        growth.performItemClick(null, positionOf(growth, 2000), 0);
        // Growth task 2000 leads to the health document screen.
        assertEquals(HealthDocumentActivity.class.getName(), shadowOf(integral).getNextStartedActivity().getComponent().getClassName());
    }
}

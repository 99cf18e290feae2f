/*
 * Drives the medicine box end to end under Robolectric: an empty box opens SelectMedicineActivity,
 * one drug is ticked on the antidiabetic tab and another is found through CommonSearchActivity,
 * then a fresh box lists both and deleting one persists. Each screen is built from the Intent the
 * previous one started, and results are handed back by hand with receiveResult. openBox, tick and
 * name are shared helpers that read or act on adapter rows directly rather than through laid-out
 * views.
 */
package com.drabenia.etang.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.common.CommonSearchActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.lastToast;
import static com.drabenia.etang.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MedicineBoxActivityTest {

    /** Opens the medicine box as the medication record does, with nothing chosen yet. */
    static MedicineBoxActivity openBox() {
        // The box expects a "bundle" extra holding "data" and "id" lists; empty lists mean no drug
        // is preselected.
        Bundle bundle = new Bundle();
        bundle.putSerializable("data", new ArrayList<>());
        bundle.putSerializable("id", new ArrayList<>());
        MedicineBoxActivity box = Robolectric.buildActivity(MedicineBoxActivity.class,
                new Intent().putExtra("bundle", bundle)).setup().get();
        // Waits until loading has ended one way or the other, with the empty notice shown or at
        // least one row listed, so callers never read a half-loaded list.
        TestSupport.idleUntil(() -> box.findViewById(R.id.tv_empty_notice).getVisibility() == View.VISIBLE
                || ((ListView) box.findViewById(R.id.listview)).getAdapter().getCount() > 0);
        return box;
    }

    /** Ticks the drug at this row of the first (antidiabetic) tab of SelectMedicineActivity. */
    static void tick(SelectMedicineActivity select, int row) {
        // Tab 0 of the pager holds a pull-to-refresh wrapper; its refreshable view is the real
        // ListView.
        ViewPager pager = select.findViewById(R.id.viewpager);
        ListView list = (ListView) ((PullToRefreshBase<?>) pager.getChildAt(0)).getRefreshableView();
        // Adapter rows include the letter headers, so row 3 is the second drug (header A, 阿卡波糖片,
        // header E, 二甲双胍片). Adding getHeaderViewsCount skips the ListView's own header views to
        // reach the matching click position.
        int position = row + list.getHeaderViewsCount();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Reads the drug name shown in a box row by asking the adapter for a fresh row view.
     */
    static String name(MedicineBoxActivity box, int row) {
        ListView list = box.findViewById(R.id.listview);
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void drugsPickedByTypeAndBySearchGoIntoTheBoxAndOneIsDeleted() {
        TestSupport.localTables();
        TestSupport.loggedIn();
        MedicineBoxActivity box = openBox();
        assertEquals(View.VISIBLE, box.findViewById(R.id.tv_empty_notice).getVisibility());
        click(box, R.id.iv_add);
        SelectMedicineActivity select = Robolectric.buildActivity(SelectMedicineActivity.class,
                shadowOf(box).getNextStartedActivity()).setup().get();
        // Antidiabetic drugs by pinyin initial: A 阿卡波糖片, E 二甲双胍片, G 格列美脲片, each under its header.
        tick(select, 3);

        click(select, R.id.ll_search);
        Intent searchIntent = shadowOf(select).getNextStartedActivity();
        CommonSearchActivity search = Robolectric.buildActivity(CommonSearchActivity.class, searchIntent).setup().get();
        // A term with no match must only toast not_found_data; "瑞舒" then yields exactly one hit.
        type(search, R.id.et_search, "不存在的药");
        ((TextView) search.findViewById(R.id.et_search)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertEquals(search.getString(R.string.not_found_data), lastToast());
        type(search, R.id.et_search, "瑞舒");
        ((TextView) search.findViewById(R.id.et_search)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.listview);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        assertTrue(search.isFinishing());
        // Feeds the search screen's result back into the select screen as onActivityResult would,
        // which makes the select screen save and finish.
        shadowOf(select).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        idleUntil(select::isFinishing);
        assertEquals(select.getString(R.string.add_successed), lastToast());

        // A new box reloads from storage, proving both picks were saved, in the order 二甲双胍片 then
        // 瑞舒伐他汀钙片.
        MedicineBoxActivity again = openBox();
        ListView list = again.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("二甲双胍片 0.5g/片", name(again, 0));
        assertEquals("瑞舒伐他汀钙片 10mg/片", name(again, 1));
        // A long click on row 0 raises a confirm dialog; after confirming, the list drops to one
        // row, and a fresh box shows only the rosuvastatin, so the delete persisted.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("瑞舒伐他汀钙片 10mg/片", name(openBox(), 0));
    }
}

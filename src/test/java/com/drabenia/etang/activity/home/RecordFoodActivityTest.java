/*
 * Records a meal from three food sources and reopens it by id. RecordFoodActivity launches
 * SelectFoodActivity, which gathers a listed food with its amount set on a wheel, a searched food
 * and a hand-entered food. Each sub-screen's result is returned with passBack before the next
 * step. The saved diet record must list all three foods with their amounts, and the reopened
 * screen must show the lunch section and let the hand-added food be removed.
 */
package com.drabenia.etang.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.common.CommonSearchActivity;
import com.drabenia.etang.view.CommonItemView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.confirmDialog;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.lastToast;
import static com.drabenia.etang.TestSupport.parcelled;
import static com.drabenia.etang.TestSupport.passBack;
import static com.drabenia.etang.TestSupport.type;
import static com.drabenia.etang.TestSupport.wheel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecordFoodActivityTest {

    @Test
    public void mealOfListedSearchedAndHandAddedFoodsIsSavedAndShownAgainByItsId() {
        TestSupport.localTables();
        String userid = TestSupport.loggedIn();
        RecordFoodActivity record = Robolectric.buildActivity(RecordFoodActivity.class).setup().get();
        // Saving an empty meal is refused with tell_us_what_you_have_ate.
        click(record, R.id.tv_save);
        assertEquals(record.getString(R.string.tell_us_what_you_have_ate), lastToast());
        GridView sections = record.findViewById(R.id.time_section_view).findViewById(R.id.gridview);
        // Section cell 1 is lunch, saved as mealsTimes 11 and shown as R.string.lunch on
        // reopening.
        sections.getAdapter().getView(1, null, sections).performClick();

        click(record, R.id.ll_add_food);
        Intent selectIntent = shadowOf(record).getNextStartedActivity();
        SelectFoodActivity select = Robolectric.buildActivity(SelectFoodActivity.class, parcelled(selectIntent)).setup().get();
        // 谷薯类: 米饭 (150 g to start), turned to 200 g.
        ExpandableListView groups = select.findViewById(R.id.expand_listview);
        groups.expandGroup(0);
        // Flat position 1 follows the expanded group's header at 0, so it is the group's first
        // child.
        groups.performItemClick(groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups), 1, 0);
        wheel(R.id.center_whell, 6);
        confirmDialog();

        click(select, R.id.ll_search);
        Intent searchIntent = shadowOf(select).getNextStartedActivity();
        CommonSearchActivity search = Robolectric.buildActivity(CommonSearchActivity.class, searchIntent).setup().get();
        // The first hit for "牛" is 牛奶; confirming its dialog keeps 200, and passBack returns it to
        // the selector.
        type(search, R.id.et_search, "牛");
        ((TextView) search.findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = search.findViewById(R.id.listview);
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        confirmDialog();
        passBack(select, searchIntent, search);

        select.tvRight.performClick();
        Intent handIntent = shadowOf(select).getNextStartedActivity();
        SelectFoodByHandActivity hand = Robolectric.buildActivity(SelectFoodByHandActivity.class, handIntent).setup().get();
        type(hand, R.id.et_what, "杂粮饼");
        // Hand entry validates in order: the amount is checked first, then the type; the screen
        // stays open until a type from the list is picked.
        click(hand, R.id.tv_add);
        assertEquals(hand.getString(R.string.tell_us_how_much_you_have_ate), lastToast());
        type(hand, R.id.et_count, "80");
        click(hand, R.id.tv_add);
        assertEquals(hand.getString(R.string.please_select_type), lastToast());
        assertFalse(hand.isFinishing());
        ListView types = hand.findViewById(R.id.listview);
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        click(hand, R.id.tv_add);
        passBack(select, handIntent, hand);
        // The selector counts all three picks, one from each source.
        assertEquals("已选择3种", ((TextView) select.findViewById(R.id.tv_count)).getText().toString());

        click(select, R.id.tv_complete);
        // Completing returns the choices to the record screen, whose list then shows three rows.
        passBack(record, selectIntent, select);
        assertEquals(3, ((ListView) record.findViewById(R.id.listview)).getAdapter().getCount());
        click(record, R.id.tv_save);
        idleUntil(record::isFinishing);
        assertEquals(record.getString(R.string.save_successed), lastToast());

        JsonObject saved = TestSupport.savedRecords("diet", userid).get(0).getAsJsonObject();
        assertEquals(11, saved.get("mealsTimes").getAsInt());
        JsonArray foods = saved.getAsJsonArray("dietFoods");
        assertEquals(3, foods.size());
        // The foods' order isn't asserted, so name and amount pairs are joined and checked with
        // contains.
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < foods.size(); i++) {
            JsonObject f = foods.get(i).getAsJsonObject();
            names.append(f.get("foodName").getAsString()).append(f.get("foodCount").getAsString()).append(' ');
        }
        assertEquals(true, names.toString().contains("米饭200 "));
        assertEquals(true, names.toString().contains("牛奶200 "));
        assertEquals(true, names.toString().contains("杂粮饼80 "));

        Bundle bundle = new Bundle();
        bundle.putString("id", saved.get("pid").getAsString());
        RecordFoodActivity again = Robolectric.buildActivity(RecordFoodActivity.class,
                new Intent().putExtra("bundle", bundle)).setup().get();
        idleUntil(() -> ((ListView) again.findViewById(R.id.listview)).getAdapter().getCount() == 3);
        assertEquals(again.getString(R.string.lunch), ((CommonItemView) again.findViewById(R.id.ll_record_time_section)).getRightText());
        // The food added by hand can be taken out again.
        ListView list = again.findViewById(R.id.listview);
        // The row is found by its name text because row order isn't relied on; its delete icon
        // takes the list from 3 to 2.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("杂粮饼".equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                row.findViewById(R.id.iv_delete).performClick();
                break;
            }
        }
        assertEquals(2, list.getAdapter().getCount());
    }
}

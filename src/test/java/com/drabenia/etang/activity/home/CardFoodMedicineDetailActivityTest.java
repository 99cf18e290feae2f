/*
 * Records a medication after breakfast and a breakfast meal through their record screens, then
 * opens the combined food and medicine card in its two modes. It checks each mode's latest entry
 * and, for the medication mode, where its right-hand action leads. Each picker screen is built
 * from the intent the record screen started, and its result is handed back with passBack. The
 * medicine box is built twice from the same intent so that it reloads after a drug is added.
 */
package com.drabenia.etang.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.drabenia.etang.TestSupport.click;
import static com.drabenia.etang.TestSupport.confirmDialog;
import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.TestSupport.parcelled;
import static com.drabenia.etang.TestSupport.passBack;
import static com.drabenia.etang.TestSupport.wheel;
import static com.drabenia.etang.activity.home.CardBloodSugarDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardFoodMedicineDetailActivityTest {

    /**
     * The card reads its mode from the int "type" inside a Bundle extra named "bundle". The helper
     * waits until the list has at least one row before returning.
     */
    static CardFoodMedicineDetailActivity open(int cardType) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", cardType);
        Intent intent = new Intent(TestSupport.app(), CardFoodMedicineDetailActivity.class).putExtra("bundle", bundle);
        CardFoodMedicineDetailActivity card = Robolectric.buildActivity(CardFoodMedicineDetailActivity.class, intent).setup().get();
        idleUntil(() -> ((ListView) card.findViewById(R.id.listview)).getAdapter().getCount() > 0);
        return card;
    }

    /**
     * Builds the row at that position and returns its name and its amount with unit, joined by one
     * space, as in "米饭 150克".
     */
    static String row(CardFoodMedicineDetailActivity card, int position) {
        ListView list = card.findViewById(R.id.listview);
        android.view.View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_unit)).getText();
    }

    /** Taps this section of the record screen's section grid. */
    private static void section(android.app.Activity record, int position) {
        // The section grid is nested inside the time section view, as on the reminder screen.
        GridView sections = record.findViewById(R.id.time_section_view).findViewById(R.id.gridview);
        sections.getAdapter().getView(position, null, sections).performClick();
    }

    @Test
    public void latestMedicationAndMealWithTheirItems() {
        TestSupport.localTables();
        TestSupport.loggedIn();
        // 二甲双胍 from the medicine box, 2 tablets, after breakfast.
        RecordMedicineActivity medicine = Robolectric.buildActivity(RecordMedicineActivity.class).setup().get();
        click(medicine, R.id.ll_add_medicine);
        // This intent starts the medicine box. It is kept because the box is built from it twice
        // and its result is passed back to the record screen against it.
        Intent boxIntent = shadowOf(medicine).getNextStartedActivity();
        // The first box starts out empty, and its add button opens the catalogue.
        MedicineBoxActivity empty = Robolectric.buildActivity(MedicineBoxActivity.class, parcelled(boxIntent)).setup().get();
        click(empty, R.id.iv_add);
        SelectMedicineActivity select = Robolectric.buildActivity(SelectMedicineActivity.class,
                shadowOf(empty).getNextStartedActivity()).setup().get();
        // Ticks catalogue row 3, which the card later shows as 二甲双胍片0.5g/片.
        MedicineBoxActivityTest.tick(select, 3);
        click(select, R.id.tv_add);
        // Adding finishes the catalogue screen once the drug is stored in the box.
        idleUntil(select::isFinishing);
        // A second box built from the same intent loads the added drug, which the first instance
        // would not show.
        MedicineBoxActivity box = Robolectric.buildActivity(MedicineBoxActivity.class, parcelled(boxIntent)).setup().get();
        ListView drugs = box.findViewById(R.id.listview);
        idleUntil(() -> drugs.getAdapter().getCount() == 1);
        drugs.performItemClick(drugs.getAdapter().getView(0, null, drugs), 0, 0);
        // Tapping the drug opens a dose wheel, and index 3 is the dose that the card later shows
        // as 2片.
        wheel(R.id.center_whell, 3);
        confirmDialog();
        // The box's right-hand button returns the chosen drugs and dose.
        box.tvRight.performClick();
        // passBack hands the box's result to the record screen as the reply to boxIntent.
        passBack(medicine, boxIntent, box);
        // Section index 2 is the after-breakfast section that card type 12 reports in its title.
        section(medicine, 2);
        click(medicine, R.id.tv_save);
        idleUntil(medicine::isFinishing);
        // 米饭 at the 150 g it starts at, for breakfast.
        RecordFoodActivity meal = Robolectric.buildActivity(RecordFoodActivity.class).setup().get();
        click(meal, R.id.ll_add_food);
        Intent selectIntent = shadowOf(meal).getNextStartedActivity();
        SelectFoodActivity foods = Robolectric.buildActivity(SelectFoodActivity.class, parcelled(selectIntent)).setup().get();
        ExpandableListView groups = foods.findViewById(R.id.expand_listview);
        // Group 0 is expanded first, because a child view of a collapsed group could not be
        // clicked.
        groups.expandGroup(0);
        // In the flat list, position 0 is the expanded group header, so position 1 is its first
        // child.
        groups.performItemClick(groups.getExpandableListAdapter().getChildView(0, 0, false, null, groups), 1, 0);
        // The amount dialog is confirmed unchanged, which keeps the starting 150 g.
        confirmDialog();
        click(foods, R.id.tv_complete);
        passBack(meal, selectIntent, foods);
        // Section index 0 is breakfast, which card type 13 reports.
        section(meal, 0);
        click(meal, R.id.tv_save);
        idleUntil(meal::isFinishing);

        CardFoodMedicineDetailActivity card = open(12);
        assertEquals("早餐后" + card.getString(R.string.use_medicine), text(card, R.id.tv_title));
        assertEquals("二甲双胍片0.5g/片 2片", row(card, 0)); // as the drug catalogue names it
        card.clickRight();
        // From the medication card, the right-hand action opens the history with type 2.
        assertEquals(2, shadowOf(card).getNextStartedActivity().getBundleExtra("bundle").getInt("type"));

        card = open(13);
        assertEquals("米饭 150克", row(card, 0)); // the food table weighs in 克
    }
}

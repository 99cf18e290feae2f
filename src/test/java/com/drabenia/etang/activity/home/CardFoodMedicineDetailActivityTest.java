package com.drabenia.etang.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.base.RestServiceBuilder;
import com.drabenia.etang.model.DrugExtend;
import com.drabenia.etang.model.FoodExtend;
import com.drabenia.etang.model.record.FoodRecord;
import com.drabenia.etang.model.record.MedicineRecord;
import com.drabenia.etang.restservice.RecordRestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import static com.drabenia.etang.TestSupport.idleUntil;
import static com.drabenia.etang.activity.home.CardBloodSugarDetailActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CardFoodMedicineDetailActivityTest {

    static CardFoodMedicineDetailActivity open(int cardType) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", cardType);
        Intent intent = new Intent(TestSupport.app(), CardFoodMedicineDetailActivity.class).putExtra("bundle", bundle);
        CardFoodMedicineDetailActivity card = Robolectric.buildActivity(CardFoodMedicineDetailActivity.class, intent).setup().get();
        idleUntil(() -> ((ListView) card.findViewById(R.id.listview)).getAdapter().getCount() > 0);
        return card;
    }

    static String row(CardFoodMedicineDetailActivity card, int position) {
        ListView list = card.findViewById(R.id.listview);
        android.view.View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_name)).getText() + " " + ((TextView) row.findViewById(R.id.tv_unit)).getText();
    }

    @Test
    public void latestMedicationAndMealWithTheirItems() {
        String userid = TestSupport.loggedIn();
        RecordRestService records = RestServiceBuilder.build(RecordRestService.class);
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:00").format(new Date());
        MedicineRecord medicine = new MedicineRecord();
        medicine.setUserid(userid);
        medicine.setMealsTimes(12);
        medicine.setDrugUsageTime(now);
        DrugExtend drug = new DrugExtend();
        drug.setDrugName("二甲双胍");
        drug.setDrugMeasure("0.5g");
        drug.setDrugUnit("片");
        drug.setDrugCount("2.0");
        ArrayList<DrugExtend> drugs = new ArrayList<>();
        drugs.add(drug);
        medicine.setDrugs(drugs);
        records.recordMedicine(medicine).toBlocking().single();
        FoodRecord meal = new FoodRecord();
        meal.setUserid(userid);
        meal.setMealsTimes(10);
        meal.setMealsTime(now);
        FoodExtend food = new FoodExtend();
        food.setFoodName("米饭");
        food.setFoodUnit("g");
        food.setFoodCount("150.0");
        ArrayList<FoodExtend> foods = new ArrayList<>();
        foods.add(food);
        meal.setDietFoods(foods);
        records.recordFood(meal).toBlocking().single();

        CardFoodMedicineDetailActivity card = open(12);
        assertEquals("早餐后" + card.getString(R.string.use_medicine), text(card, R.id.tv_title));
        assertEquals("二甲双胍0.5g/片 2片", row(card, 0));
        card.clickRight();
        assertEquals(2, shadowOf(card).getNextStartedActivity().getBundleExtra("bundle").getInt("type"));

        card = open(13);
        assertEquals("米饭 150g", row(card, 0));
    }
}

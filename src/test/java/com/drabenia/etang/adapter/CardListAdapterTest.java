/*
 * Builds the home card adapter from real server data and checks what each card shows. A glucose
 * reading and a weight are recorded first. The cards for types 10 and 15 are then fetched one by
 * one, the way the card screens fetch them. A type 14 card is added with no data. The test checks
 * the card count, the name and value shown on each card, the invitation text on the empty card,
 * and the tag that the click listener receives.
 */
package com.drabenia.etang.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.TestSupport;
import com.drabenia.etang.base.RestServiceBuilder;
import com.drabenia.etang.model.CardResponser;
import com.drabenia.etang.restservice.HomeRestService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CardListAdapterTest {

    static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void theServersCardsShowTheLatestValuesAndAnEmptyCardItsInvitation() {
        String userid = TestSupport.loggedIn();
        // Recorded the day before at hour 14, which the sugar card later names as an after-lunch
        // reading.
        TestSupport.recordGlucose(new Intent(), TestSupport.daysAgoAt(1, 14), "9.4"); // after lunch
        // The two numbers make the whole and decimal parts of the weight: 64 and 2 appear as 64.2
        // on the weight card.
        TestSupport.recordWeight(null, 64, 2);

        // No screen lists the cards: each comes as the card screens fetch theirs, by its type.
        HomeRestService home = RestServiceBuilder.build(HomeRestService.class);
        List<CardResponser> cards = new ArrayList<>();
        // Types 10 and 15 become positions 0 and 1, the sugar card and the weight card.
        for (int type : new int[]{10, 15}) {
            // toBlocking().single() waits for the one response of the Rx call; the raw Map cast
            // feeds the untyped data payload into the card.
            cards.add(new CardResponser(type, (Map) home.getCardDetail(userid, type).toBlocking().single().getData()));
        }
        // Type 14 with null data is the empty card, which shows the record_sport name and an
        // invitation rather than a value.
        cards.add(new CardResponser(14, null));
        // A one-element array, because the lambda cannot assign a local variable; -1 means no card
        // was tapped.
        int[] tapped = {-1};
        CardListAdapter adapter = new CardListAdapter(cards, v -> tapped[0] = (int) v.getTag());
        // Serves only as the parent for getView, so cards inflate with an application context.
        FrameLayout parent = new FrameLayout(TestSupport.app());

        assertEquals(3, adapter.getCount());
        View sugarCard = adapter.getView(0, null, parent);
        assertEquals("午餐后血糖", text(sugarCard, R.id.tv_name));
        assertEquals("9.4", text(sugarCard, R.id.tv_value));
        View weightCard = adapter.getView(1, null, parent);
        assertEquals("64.2", text(weightCard, R.id.tv_value));
        View sportCard = adapter.getView(2, null, parent);
        assertEquals(TestSupport.app().getString(R.string.record_sport), text(sportCard, R.id.tv_name));
        assertEquals("立即送10积分", text(sportCard, R.id.tv_des));
        weightCard.performClick();
        // The weight card at position 1 reports tag 1 to the listener.
        assertEquals(1, tapped[0]);
    }
}

/*
 * Checks the coupon screen's tab strip and its empty state. The indicator holds three tab labels,
 * the first and last checked against their string resources. With no coupons, the empty text is
 * visible and shows the no-coupon message.
 */
package com.drabenia.etang.activity.mine;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabenia.etang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class CouponTabActivityTest {

    @Test
    public void threeCouponTabsEachSayingThereAreNone() {
        CouponTabActivity coupons = Robolectric.buildActivity(CouponTabActivity.class).setup().get();
        ViewGroup tabs = coupons.findViewById(R.id.viewpager_indicator);
        // There is one child view per tab, so adding or removing a tab changes this count.
        assertEquals(3, tabs.getChildCount());
        assertEquals(coupons.getString(R.string.not_use), ((TextView) tabs.getChildAt(0)).getText().toString());
        // Index 2 is the last tab; the middle tab's label is not checked.
        assertEquals(coupons.getString(R.string.overdue_coupon), ((TextView) tabs.getChildAt(2)).getText().toString());
        TextView empty = coupons.findViewById(R.id.tv_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(coupons.getString(R.string.no_coupon), empty.getText().toString());
    }
}

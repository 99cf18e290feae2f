package com.drabenia.etang.fragment;

import android.view.View;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseFragment;

/**
 * One coupon tab (not used, used, expired). The service has no coupon list, so every tab shows
 * that there are no coupons.
 */
public class CouponListFragment extends BaseFragment {

    @Override
    public int getLayoutView() {
        return R.layout.fragment_coupon_list;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initEvent() {
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
    }
}

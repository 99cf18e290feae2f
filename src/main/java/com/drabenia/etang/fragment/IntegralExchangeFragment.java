package com.drabenia.etang.fragment;

import android.view.View;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseFragment;

/**
 * The points "exchange" tab. The service lists nothing to exchange points for, so the tab shows
 * that there is nothing to exchange yet.
 */
public class IntegralExchangeFragment extends BaseFragment {

    @Override
    public int getLayoutView() {
        return R.layout.fragment_integral_exchange;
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

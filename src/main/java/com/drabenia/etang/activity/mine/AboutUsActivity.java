/*
 * About screen that shows the app's version name and a service-phone line with part of its text
 * colored blue. The views are looked up in initView and filled in initData, so initData needs
 * initView to have run first.
 */
package com.drabenia.etang.activity.mine;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.activity.BaseActivity;
import com.drabenia.etang.util.Quicker;

public class AboutUsActivity extends BaseActivity{

    private TextView tvVersion;
    private TextView tvServicePhone;

    @Override
    public int getLayoutView() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void initView() {
        tvVersion = (TextView) findView(R.id.tv_version);
        tvServicePhone = (TextView) findView(R.id.tv_service_phone);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        // Builds text like "<version label>:<version name>", taking the version name from Quicker.
        tvVersion.setText(String.format("%s:%s", getString(R.string.version), Quicker.getAppVersionName(getActivity())));
        SpannableString ssb = new SpannableString(getString(R.string.service_phone));
        ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.color_blue_50A7F4));
        // Colors the characters at indices 5 through 17 of the service-phone string.
        // SpannableString.setSpan throws if that string is shorter than 18 characters.
        ssb.setSpan(fcs,5,18, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvServicePhone.setText(ssb);
    }

    @Override
    public void onClick(View v) {

    }
}

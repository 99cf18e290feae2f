/*
 * Fills the about screen with the app version and a service phone line, part of which is colored,
 * and reports page views to Umeng analytics while the screen is visible.
 */
package com.drabenia.etang.activity;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.util.Quicker;
import com.umeng.analytics.MobclickAgent;

public class AboutUsActivity extends BaseActivity {

    private TextView tvVersion;
    private TextView tvServicePhone;

    @Override
    protected void initView() {
        tvVersion = findView(R.id.tv_version);
        tvServicePhone = findView(R.id.tv_service_phone);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        // Joins the version label and the version name as "label:name", with no space.
        tvVersion.setText(String.format("%s:%s", getString(R.string.version), Quicker.getAppVersionName(getApplicationContext())));

        SpannableString spannableString = new SpannableString(getString(R.string.service_phone));
        // Colors the characters at indexes 5 through 17, since the end index is exclusive; the
        // service_phone string must be at least 18 characters long or setSpan throws.
        spannableString.setSpan(
                new ForegroundColorSpan(getResources().getColor(R.color.color_blue_50A7F4)),5,18,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
        tvServicePhone.setText(spannableString);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The page-start call here and the page-end call in onPause use the same page name, so the
        // visit is paired.
        MobclickAgent.onPageStart("关于我们");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("关于我们");
        MobclickAgent.onPause(this);
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_about_us;
    }
}

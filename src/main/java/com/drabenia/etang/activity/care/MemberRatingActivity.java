/*
 * Rating screen with three star bars and a suggestion box. Its title names the care member type
 * passed in the "bundle" extra, and the right-hand button checks that at least one bar has been
 * rated.
 */
package com.drabenia.etang.activity.care;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;

public class MemberRatingActivity extends BaseActivity {
    private SimpleRatingBar ratingBar1;
    private SimpleRatingBar ratingBar2;
    private SimpleRatingBar ratingBar3;
    private EditText etSuggestion;

    @Override
    public int getLayoutView() {
        return R.layout.activity_member_rating;
    }

    @Override
    protected void initView() {
        ratingBar1 = findView(R.id.rating_bar_1);
        ratingBar2 = findView(R.id.rating_bar_2);
        ratingBar3 = findView(R.id.rating_bar_3);
        etSuggestion = findView(R.id.et_suggestion);

    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void clickRight() {
        // The toast asking the user to rate first appears only when all three bars read 0; any
        // nonzero rating passes this check.
        float rating1 = ratingBar1.getRating();
        float rating2 = ratingBar2.getRating();
        float rating3 = ratingBar3.getRating();
        if(rating1 == 0 && rating2 == 0 && rating3 == 0) {
            ShowUtil.showToast(getString(R.string.please_submit_after_rating));
        }
    }

    @Override
    protected void initData() {
        // Without a bundle the title is left unchanged. With a bundle but no "type" key, getInt
        // returns 0.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if(bundle != null) {
            int type = bundle.getInt("type");
            tvTitle.setText(String.format("%s评价", StringUtil.getCareMemberByType(type)));
        }
    }

    @Override
    public void onClick(View v) {

    }
}

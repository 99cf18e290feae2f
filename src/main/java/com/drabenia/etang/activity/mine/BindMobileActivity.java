/*
 * Shows the stored mobile number in masked form, and on a tap of the bind-new control hands off to
 * CommonInputActivity.
 */
package com.drabenia.etang.activity.mine;

import android.view.View;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.common.CommonInputActivity;
import com.drabenia.etang.util.StringUtil;

public class BindMobileActivity extends BaseActivity {
    private TextView tvMobile;
    private TextView tvBindNew;

    @Override
    public int getLayoutView() {
        return R.layout.activity_mobile_bind;
    }

    @Override
    protected void initView() {
        tvMobile = (TextView) findView(R.id.tv_mobile);
        tvBindNew = (TextView) findView(R.id.tv_bind_new_mobile);
    }

    @Override
    protected void initEvent() {
        tvBindNew.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Reads the number saved under "mobile". BindNewMobileActivity writes that key after a
        // successful bind, so the next visit shows the new number.
        tvMobile.setText(StringUtil.getVagueMobile(spm.get("mobile")));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bind_new_mobile:
                gotoActivity(this, CommonInputActivity.class);
                // Finishing here means that backing out of the next screen does not return to this
                // one.
                finish();
                break;
        }
    }
}

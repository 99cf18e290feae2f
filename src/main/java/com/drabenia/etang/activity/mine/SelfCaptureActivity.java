package com.drabenia.etang.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;

/**
 * Stand-in for the camera QR scan screen (scanning needs a device camera): the user enters the
 * code's text instead, and it goes back the way a scan result does, in the result bundle with
 * "result_type" 1 and the text as "result_string", or "result_type" 2 when nothing was entered.
 */
public class SelfCaptureActivity extends BaseActivity {

    private EditText etResult;
    private TextView tvConfirm;

    @Override
    public int getLayoutView() {
        return R.layout.activity_self_capture;
    }

    @Override
    protected void initView() {
        etResult = (EditText) findView(R.id.et_result);
        tvConfirm = (TextView) findView(R.id.tv_confirm);
    }

    @Override
    protected void initEvent() {
        tvConfirm.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                String result = etResult.getText().toString().trim();
                Bundle bundle = new Bundle();
                if (TextUtils.isEmpty(result)) {
                    bundle.putInt("result_type", 2);
                } else {
                    bundle.putInt("result_type", 1);
                    bundle.putString("result_string", result);
                }
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }
}

/*
 * Lets the user type up to 200 characters of feedback with emoji filtered out, and submits the
 * trimmed text with the stored user ID. On success a toast appears and the screen closes; on
 * failure a toast appears and the text stays for another try.
 */
package com.drabenia.etang.activity;

import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.common.BaseResponse;
import com.drabenia.etang.common.BaseSubscriber;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {

    private EditText etFeedback;
    private TextView tvSubmit;

    @Override
    protected void initView() {
        etFeedback = (EditText) findView(R.id.et_suggestion);
        // Both filters apply to every edit: emoji input is filtered, and text is capped at 200
        // characters.
        etFeedback.setFilters(new InputFilter[]{StringUtil.getEmojiFilter(), new InputFilter.LengthFilter(200)});
        tvSubmit = (TextView) findView(R.id.tv_submit);
    }

    @Override
    protected void initEvent() {
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doFeedback();
            }
        });
    }

    @Override
    protected void initData() {

    }

    private void doFeedback() {
        // Empty or whitespace-only input only shows a prompt and sends no request.
        if (TextUtils.isEmpty(etFeedback.getText().toString().trim())) {
            ShowUtil.showToast(this, getString(R.string.please_input_feed_back_content));
            return;
        }

        Map<String, Object> map = new HashMap<>();
        // The user ID comes from stored preferences, and the same trimmed text that passed the
        // check is sent.
        map.put("userid", spm.get("userid"));
        map.put("content", etFeedback.getText().toString().trim());
        apiService.feedback(map).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse>(this) {
                    @Override
                    protected void handleResponse(BaseResponse response) {
                        // A failed submission keeps the activity open so the typed text is not
                        // lost.
                        if (Quicker.somethingHappened(response, FeedbackActivity.this)) {
                            ShowUtil.showToast(getApplicationContext(), getString(R.string.submit_failed));
                        } else {
                            ShowUtil.showToast(getApplicationContext(), getString(R.string.submit_successed));
                            finish();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("意见反馈");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("意见反馈");
        MobclickAgent.onPause(this);
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_feedback;
    }

    @Override
    public void onClick(View v) {

    }

}

/*
 * Shows one system message handed over by the previous screen and, if it is not yet read, asks the
 * server to mark it read. initData takes the SystemMessage stored under "data" in the intent's
 * "bundle" extra and fills the title, date and content views, which initView must already have
 * looked up. It then calls markSmsHaveRead. That method sends a request only when the status is
 * not 1, and it sets the local copy to 1 only after the response reports no problem.
 */
package com.drabenia.etang.activity.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.model.SystemMessage;
import com.drabenia.etang.util.DateUtil;
import com.drabenia.etang.util.Quicker;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 短信息详情界面
 *
 */
public class SmsMessageDetailActivity extends BaseActivity {

    private TextView tvTitle;

    private TextView tvDate;

    private TextView tvContent;

    /**
     * The message on screen; assigned in initData and switched to status 1 once the server accepts
     * the read mark.
     */
    private SystemMessage mMsg;

    @Override
    public int getLayoutView() {
        return R.layout.activity_sms_message_detail;
    }

    @Override
    protected void initView() {
        tvTitle = (TextView) findView(R.id.tv_sms_title);
        tvDate = (TextView) findView(R.id.tv_sms_date);
        tvContent = (TextView) findView(R.id.tv_sms_content);
    }

    @Override
    protected void initEvent() {

    }

    @Override
    protected void initData() {
        Bundle bundle = this.getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            mMsg = (SystemMessage) bundle.getSerializable("data");
        }
        tvTitle.setText(mMsg.getSmsTitle());
        // The raw time from getSmsTime is shown as a year-month-day string built by
        // DateUtil.getYMDTimeWithLine.
        tvDate.setText(DateUtil.getYMDTimeWithLine(mMsg.getSmsTime()));
        tvContent.setText(mMsg.getSmsContent());

        /*
         * 当消息状态为未读时，将其变为已读状态
         */
        markSmsHaveRead();
    }

    /**
     * 将消息的状态变为已读状态
     */
    private void markSmsHaveRead() {
        // Status 1 is the read state, the same value the list screen checks to hide its unread
        // dot, so an already read message causes no request.
        if (mMsg.getSmsStatus() != 1) {
            Observable<BaseResponser> obs = mineRestService.markSmsHaveRead(new SystemMessage(spm.get("userid"), mMsg.getPid()));
            // The request runs on a new background thread and the callback comes back on the main
            // thread, where touching mMsg and the UI is allowed.
            obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {

                @Override
                protected void handleResponser(BaseResponser responser) {
                    if (!Quicker.somethingHappened(responser, getActivity())) {
                        // Only the local object changes here; the list screen reloads from the
                        // server in its onStart, so its dot follows the server's status.
                        mMsg.setSmsStatus(1);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

    }
}

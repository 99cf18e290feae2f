/*
 * Shows the "mine" tab: a header with avatar, name and hint line, and four entries for messages,
 * the blood-glucose chart, feedback and settings. In onStart, a logged-out user gets a sign-in
 * prompt and the default avatar. A logged-in user gets a message posted to MyHandler, which fills
 * the header from the stored User. That message is posted at once, or 800 ms later when the
 * header's login or profile screen has just returned RESULT_OK. onClick routes each entry and
 * sends the user to login first where an entry needs it. The handler holds the fragment weakly,
 * and onDestroy empties its queue.
 */
package com.drabenia.etang.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.activity.BldTableChartActivity;
import com.drabenia.etang.activity.FeedbackActivity;
import com.drabenia.etang.activity.RemoteWebPageActivity;
import com.drabenia.etang.activity.SettingsActivity;
import com.drabenia.etang.activity.UserInfoActivity;
import com.drabenia.etang.common.Urls;
import com.drabenia.etang.model.User;
import com.drabenia.etang.util.StringUtil;
import com.drabenia.etang.util.glid.GlideImgManager;
import com.drabenia.etang.view.CommonItemView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class MineTabFragment extends BaseFragment {

    /**
     * Used for both the login and the user-info launch from the header, so either returning with
     * RESULT_OK sets delayUpdate.
     */
    private static final int RQ_UPDATE_INFO = 0X2C;

    private RelativeLayout rlHeadContainer;

    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvDes;

    private CommonItemView civCommentMessage;
    private CommonItemView civBldTableChart;
    private CommonItemView civMyAdvice;
    private CommonItemView civSetting;

    /**
     * Set in onActivityResult, then read and reset by the next onStart.
     */
    private boolean delayUpdate;
    private final static int WHAT_UPDATE_INFO = 0X16;
    private final MyHandler mHandler = new MyHandler(this);

    @Override
    protected void initView() {
        rlHeadContainer = (RelativeLayout) findView(R.id.rl_head_container);
        ivAvatar = (ImageView) findView(R.id.iv_avatar);
        tvName = (TextView) findView(R.id.tv_name);
        tvDes = (TextView) findView(R.id.tv_notice);

        civCommentMessage = (CommonItemView) findView(R.id.civ_message);
        civBldTableChart = (CommonItemView) findView(R.id.civ_bld_chart);
        civMyAdvice = (CommonItemView) findView(R.id.civ_my_advice);
        civSetting = (CommonItemView) findView(R.id.civ_setting);
    }

    @Override
    protected void initEvent() {
        rlHeadContainer.setOnClickListener(this);

        civCommentMessage.setOnClickListener(this);
        civBldTableChart.setOnClickListener(this);
        civMyAdvice.setOnClickListener(this);
        civSetting.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled return, or a result for any other request code, leaves the next header
        // refresh undelayed.
        if (Activity.RESULT_OK == resultCode && requestCode == RQ_UPDATE_INFO) {
            delayUpdate = true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (isLogin()) {
            int delay = 0;
            // Example: the profile screen returns RESULT_OK, so the next onStart posts with an 800
            // ms delay and clears the flag. Later starts post with a delay of 0.
            if (delayUpdate) {
                delay = 800;
                delayUpdate = false;
            }
            // One update message is posted per start. The header is filled in handleMessage on the
            // handler's looper, not here.
            mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_INFO, delay);
        } else {
            tvName.setText(getString(R.string.login_regist));
            tvDes.setText(getString(R.string.ksdlgajk));
            GlideImgManager.setAvatar(getActivity(), R.drawable.avatar_default, ivAvatar);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("我的");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("我的");
    }

    @Override
    public void onDestroy() {
        // Drops any pending update so no header work runs after the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Set only for entries that need a login check at the end. The header and message cases
        // return before that check.
        Class<?> targetCls = null;
        switch (v.getId()) {
            case R.id.rl_head_container:
                if (!isLogin()) {
                    goLogin(RQ_UPDATE_INFO);
                } else {
                    gotoActivity(getActivity(), UserInfoActivity.class, null, RQ_UPDATE_INFO);
                }
                return;

            case R.id.civ_message:
                if (!isLogin()) {
                    goLogin();
                } else {
                    // The web page receives the stored user id and token as query parameters and
                    // is opened in RemoteWebPageActivity.
                    String url = Urls.getServerAddress() + "redirect/commentlist";
                    url += "?userid=" + spm.get("userid") + "&token=" + spm.get("token");
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    gotoActivity(getActivity(), RemoteWebPageActivity.class, bundle);
                }
                return;

            case R.id.civ_bld_chart:
                //血糖表
                targetCls = BldTableChartActivity.class;
                break;

            case R.id.civ_my_advice:
                //我的建议
                targetCls = FeedbackActivity.class;
                break;

            case R.id.civ_setting:
                //设置
                gotoActivity(getActivity(), SettingsActivity.class);
                break;

        }

        if (targetCls != null) {
            // For the chart and feedback entries this goLogin uses no request code, so coming back
            // from it never sets delayUpdate.
            if (isLogin()) {
                gotoActivity(getActivity(), targetCls);
            } else {
                goLogin();
            }
        }

    }

    /**
     * Static, holding only a WeakReference, so messages queued with a delay do not keep the
     * fragment from being collected.
     */
    private static class MyHandler extends Handler {

        WeakReference<MineTabFragment> mFragment;

        MyHandler(MineTabFragment fragment) {
            mFragment = new WeakReference<MineTabFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MineTabFragment target = mFragment.get();
            // The fragment has already been collected, so the message is dropped.
            if (null == target) {
                return;
            }

            if (msg.what == WHAT_UPDATE_INFO) {
                User user = target.spm.get("user", User.class);
                // With no stored User the header keeps whatever it showed before.
                if (user == null)
                    return;

                // An empty nickname falls back to the stored mobile number as formatted by
                // getVagueMobile.
                target.tvName.setText(TextUtils.isEmpty(user.getNickName()) ? StringUtil.getVagueMobile(target.spm.get("mobile")) : user.getNickName());
                target.tvDes.setText(target.getResources().getString(R.string.update_user_info));
                // The avatar is replaced only when a head path is set, otherwise the current image
                // stays.
                if (!TextUtils.isEmpty(user.getHeadPath())) {
                    GlideImgManager.setAvatar(target.getActivity(), user.getHeadPath(), target.ivAvatar);
                }
            }
        }
    }

    @Override
    public int getLayoutView() {
        return R.layout.fragment_mine;
    }

}

/*
 * Signs a user in with a mobile number and a verification code fetched from the server.
 * getVerifyCode requests a code, keeps the returned code and starts a countdown driven by
 * MyHandler messages; the countdown value lives in the tag of the get-code button, where 60 means
 * idle. login checks the input against the kept code, calls the login API, and stores token,
 * userid and user in `spm`. It then either opens InfoGuideActivity or sets KEY_MARK_LOGIN,
 * registers for push and finishes with RESULT_OK.
 */
package com.drabenia.etang.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotificationBuilder;
import com.drabenia.etang.R;
import com.drabenia.etang.common.BaseResponse;
import com.drabenia.etang.common.BaseSubscriber;
import com.drabenia.etang.common.LocalWebPageActivity;
import com.drabenia.etang.interfaces.MyFocusChangeListener;
import com.drabenia.etang.interfaces.MyTextWatcher;
import com.drabenia.etang.model.User;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.Map;

import timber.log.Timber;

public class LoginActivity extends BaseActivity {

    /**
     * Message id for one countdown tick handled by MyHandler.
     */
    private static final int WHAT_UPDATE_REST_SECONDS = 1;

    private TextView btnLogin;
    private EditText etMobile, etVerifyCode;
    private TextView tvGetVerifyCode, tvProtocol;

    /**
     * Copied from the login response's linkPageOpen value; 1 opens the info guide.
     */
    private int isLinkPageShow;

    private String mobile, verifyCode;
    private String responseVerifyCode; // 发送给用户的验证码

    /**
     * Time of the last accepted login click, used for a 2-second debounce.
     */
    private long lastClickTime = 0L;

    private ImageView ivMobileCancel, ivCodeCancel;

    private final MyHandler mHandler = new MyHandler(this);

    /**
     * The static class with a weak reference keeps delayed ticks from holding the activity; once
     * the activity is gone, ticks are dropped.
     */
    private static class MyHandler extends Handler {

        private final WeakReference<LoginActivity> mActivity;

        MyHandler(LoginActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final LoginActivity activity = mActivity.get();
            if (activity != null) {
                if (msg.what == WHAT_UPDATE_REST_SECONDS) {
                    activity.updateRestSecond();
                }
            }
        }
    }

    @Override
    protected void initView() {
        etMobile = (EditText) findView(R.id.et_input);
        etVerifyCode = (EditText) findView(R.id.et_verify_code);

        btnLogin = (TextView) findView(R.id.btn_login);
        tvGetVerifyCode = (TextView) findView(R.id.tv_get_verify_code);
        // Tag 60 marks the idle state; updateRestSecond decrements this tag during the countdown
        // and resets it to 60.
        tvGetVerifyCode.setTag(60);
        tvProtocol = (TextView) findView(R.id.tv_protocol);

        ivMobileCancel = (ImageView) findView(R.id.iv_mobile_cancel);
        ivCodeCancel = (ImageView) findView(R.id.iv_code_cancel);
    }

    @Override
    protected void initEvent() {
        btnLogin.setOnClickListener(this);
        tvGetVerifyCode.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);

        etMobile.addTextChangedListener(new MyTextWatcher(ivMobileCancel) {
            @Override
            public void afterTextChanged(Editable s) {
                // While a countdown runs (tag not 60), typing cannot re-enable the button;
                // otherwise it is enabled only for exactly 11 characters.
                if ((int) tvGetVerifyCode.getTag() != 60) return;
                tvGetVerifyCode.setSelected(s.length() == 11);
                tvGetVerifyCode.setEnabled(s.length() == 11);
            }
        });

        etVerifyCode.addTextChangedListener(new MyTextWatcher(ivCodeCancel) {
            @Override
            public void afterTextChanged(Editable s) {
                // Login is enabled only when the code field holds exactly 4 characters.
                btnLogin.setEnabled(s.length() == 4);
            }
        });

        etMobile.setOnFocusChangeListener(new MyFocusChangeListener(ivMobileCancel));
        etVerifyCode.setOnFocusChangeListener(new MyFocusChangeListener(ivCodeCancel));

        ivMobileCancel.setOnClickListener(this);
        ivCodeCancel.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_login;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("登录");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("登录");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Removing queued ticks stops the countdown from running after destroy.
        mHandler.removeCallbacksAndMessages(null);
        Quicker.fixInputMethodManagerLeak(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // A click within 2000 ms of the last accepted one is ignored: accepted at 0 ms, a
                // click at 1500 ms is dropped, one at 2100 ms passes; only accepted clicks update
                // lastClickTime.
                if (System.currentTimeMillis() - lastClickTime < 2000) return;
                lastClickTime = System.currentTimeMillis();
                login();
                break;
            case R.id.iv_code_cancel:
                etVerifyCode.setText("");
                break;
            case R.id.iv_mobile_cancel:
                etMobile.setText("");
                break;
            case R.id.tv_get_verify_code:
                getVerifyCode();
                break;
            case R.id.tv_protocol:
                Quicker.hideInputKeyboard(this);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                gotoActivity(this, LocalWebPageActivity.class, bundle);
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        String phone = etMobile.getText().toString().trim();
        if (!mobileAvailable(phone)) {
            return;
        }
        apiService.getVerifyCode(phone).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponse<Map<String, String>>>(this) {
            @Override
            protected void handleResponse(BaseResponse<Map<String, String>> response) {
                if (Quicker.somethingHappened(response, LoginActivity.this)) return;

                tvGetVerifyCode.setEnabled(false);
                // The check stops a second tick chain from starting if a code request returns
                // while a countdown is running.
                if (!mHandler.hasMessages(WHAT_UPDATE_REST_SECONDS)) {
                    mHandler.sendEmptyMessage(WHAT_UPDATE_REST_SECONDS);
                }
                // The code is kept for the local comparison in valueAvailable.
                responseVerifyCode = response.getData().get("verifyCode");
            }
        });
    }

    /**
     * 输入是否可用
     */
    private boolean valueAvailable() {
        if (!mobileAvailable(etMobile.getText().toString().trim())) {
            return false;
        }
        // Before any code is fetched responseVerifyCode is null, equals returns false, and the
        // wrong-code toast is shown.
        if (!etVerifyCode.getText().toString().trim().equals(responseVerifyCode)) {
            ShowUtil.showToast(this, getString(R.string.wrong_verify_code));
            return false;
        }
        return true;
    }

    /**
     * 倒计时
     */
    private void updateRestSecond() {
        // Trace from tag 60: shows 60 and stores 59, then ticks each second down to showing 1 and
        // storing 0; the next tick sees 0 and resets, so the button unlocks about 60 seconds after
        // the first tick.
        int time = (int) tvGetVerifyCode.getTag();
        if (time > 0) {
            tvGetVerifyCode.setText(String.format("%s秒后重发", time));
            tvGetVerifyCode.setTag(--time);
            tvGetVerifyCode.setEnabled(false);
            tvGetVerifyCode.setSelected(false);
            mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_REST_SECONDS, 1000);
        } else {
            tvGetVerifyCode.setText(getString(R.string.get_verify_code));
            tvGetVerifyCode.setTag(60);
            tvGetVerifyCode.setEnabled(true);
            // The reset highlights and enables the button whatever the current mobile length is.
            tvGetVerifyCode.setSelected(true);
        }
    }

    /**
     * 检查手机号是否可用
     */
    private boolean mobileAvailable(String mobile) {
        if (!Quicker.isPhoneLegal(mobile)) {
            ShowUtil.showToast(this, getString(R.string.please_enter_right_mobile));
            return false;
        }
        return true;
    }

    /**
     * 登录
     */
    private void login() {
        Quicker.hideInputKeyboard(this);

        if (!valueAvailable()) return;

        mobile = etMobile.getText().toString().trim();
        verifyCode = etVerifyCode.getText().toString().trim();
        // The mobile is stored before the request; InfoGuideActivity reads it to build a fallback
        // nickname.
        spm.set("mobile", mobile);

        apiService.login(mobile, verifyCode, 0, Quicker.getDeviceId(getApplicationContext()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<BaseResponse<Map>>(this) {
                    @Override
                    protected void handleResponse(BaseResponse<Map> response) {
                        if (Quicker.somethingHappened(response, LoginActivity.this)) return;
                        Map data = response.getData();
                        String token = response.getToken();//获取登陆token保存
                        spm.set("token", token);
                        // The value goes through String and parseFloat, so 1 and 1.0 both yield 1.
                        isLinkPageShow = (int) Float.parseFloat(String.valueOf(data.get("linkPageOpen")));
                        Map user = (Map) data.get("user");

                        String userid = (String) user.get("userid");
                        spm.set("userid", userid);
                        Timber.i("userid = %s", userid);

                        // Serializing the map and parsing it again turns the raw user map into a
                        // User.
                        User u = JSON.parseObject(JSON.toJSONString(user), User.class);
                        spm.set("user", u);
                        // Must run after isLinkPageShow is set above, since it branches on that
                        // field.
                        initOtherConfig();
                        MobclickAgent.onProfileSignIn(userid);
                        // RESULT_OK tells the caller that the login succeeded.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
    }

    private void initOtherConfig() {
        // When the guide opens, KEY_MARK_LOGIN is left for InfoGuideActivity to set after saving;
        // otherwise it is set here.
        if (isLinkPageShow == 1) {
            gotoActivity(this, InfoGuideActivity.class);
        } else {
            spm.set("KEY_MARK_LOGIN", true);
        }
        initXGPush();
    }

    private void initXGPush() {
        // 注册信鸽推送
        XGPushManager.registerPush(getApplicationContext(), spm.get("userid"), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Timber.tag("XGPush").i("XGPush - 登录后，信鸽注册成功，XG-token = %s", data.toString());
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Timber.tag("XGPush").i("XGPush - 登录后，信鸽注册失败, code = %s", errCode);
            }
        });

        XGPushNotificationBuilder builder = XGPushManager.getDefaultNotificationBuilder(getApplicationContext());
        // The small icon is changed only when a default builder exists, and that builder is then
        // set back as the default.
        if (null != builder) {
            builder.setSmallIcon(R.drawable.etang_icon_white);
            XGPushManager.setDefaultNotificationBuilder(getApplicationContext(), builder);
        }
    }
}

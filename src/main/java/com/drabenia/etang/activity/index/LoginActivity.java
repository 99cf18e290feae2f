/*
 * Logs in with a mobile number and a four-digit SMS code. Requesting a code sends the number to
 * the server and keeps the code it returns. It also starts a 60-second countdown on the request
 * button, driven by repeated Handler messages, with the button's tag holding the seconds left.
 * Login first compares the typed code with the stored one, then calls the login API. On success it
 * stores the token, user id and user in preferences, opens the profile guide or marks the login
 * done depending on a server flag, registers for push messages, and finishes with RESULT_OK.
 */
package com.drabenia.etang.activity.index;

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
import com.drabenia.etang.activity.BaseActivity;
import com.drabenia.etang.activity.common.LocalWebPageActivity;
import com.drabenia.etang.common.BaseResponse;
import com.drabenia.etang.common.BaseSubscriber;
import com.drabenia.etang.interfaces.MyFocusChangeListener;
import com.drabenia.etang.interfaces.MyTextWatcher;
import com.drabenia.etang.model.User;
import com.drabenia.etang.util.LogUtil;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;

import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginActivity extends BaseActivity {

    private static final int WHAT_UPDATE_REST_SECONDS = 1;
    /**
     * Time of the last accepted login tap, used to ignore taps less than 2 seconds apart.
     */
    private long lastClickTime = 0;
    private ImageView ivMobileCancel;
    private ImageView ivCodeCancel;
    private EditText etMobile;
    private EditText etVerifyCode;
    private TextView tvGetVerifyCode;
    private TextView tvProtocol;
    private TextView btnLogin;
    /**
     * Code returned by the last successful request; it is null until then, so valueAvailable
     * rejects any input before a code has been requested.
     */
    private String responseVerifyCode;
    /**
     * Every countdown step runs through this handler, so the tag and button changes happen on the
     * thread that created the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_UPDATE_REST_SECONDS:
                    updateRestSecond();
                    break;
            }
        }
    };
    private String mobile;
    private String verifyCode;
    /**
     * The linkPageOpen flag from the login response; a value of 1 sends the user on to
     * InfoGuideActivity.
     */
    private int isLinkPageShow;

    @Override
    public int getLayoutView() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        etMobile = (EditText) findView(R.id.et_input);
        etVerifyCode = (EditText) findView(R.id.et_verify_code);
        btnLogin = (TextView) findView(R.id.btn_login);
        tvGetVerifyCode = (TextView) findView(R.id.tv_get_verify_code);
        // The tag holds the countdown's seconds left; 60 is the start value, restored after each
        // run.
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
                // While a tick is pending, updateRestSecond controls the button state, so typing
                // must not re-enable it; otherwise the button is active exactly when 11 characters
                // are entered.
                if (!mHandler.hasMessages(WHAT_UPDATE_REST_SECONDS)) {
                    tvGetVerifyCode.setSelected(s.length() == 11);
                    tvGetVerifyCode.setEnabled(s.length() == 11);
                }
            }
        });
        etVerifyCode.addTextChangedListener(new MyTextWatcher(ivCodeCancel) {
            @Override
            public void afterTextChanged(Editable s) {
                // Login is enabled only when exactly four characters have been entered.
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
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick stops the countdown from touching views after the activity is
        // gone.
        mHandler.removeMessages(WHAT_UPDATE_REST_SECONDS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_mobile_cancel:
                etMobile.setText("");
                break;
            case R.id.iv_code_cancel:
                etVerifyCode.setText("");
                break;
            case R.id.tv_get_verify_code:
                getVerifyCode();
                break;
            case R.id.btn_login:
                // Taps within 2000 ms of the previous accepted tap are ignored, so a double tap
                // sends only one login request.
                if (System.currentTimeMillis() - lastClickTime >= 2000) {
                    lastClickTime = System.currentTimeMillis();
                    login();
                }
                break;
            case R.id.tv_protocol:
                // The keyboard is hidden before leaving, so it does not stay open over the
                // protocol page.
                Quicker.hideInputKeyboard(this);
                Bundle bundle = new Bundle();
                bundle.putInt("type", 1);
                gotoActivity(this, LocalWebPageActivity.class, bundle);
                break;
        }
    }

    private void getVerifyCode() {
        String mobile = etMobile.getText().toString().trim();
        if (mobileAvailable(mobile)) {
            Observable<BaseResponse<Map<String, String>>> obs = apiService.getVerifyCode(mobile);
            obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponse<Map<String, String>>>(getActivity()) {
                @Override
                protected void handleResponse(BaseResponse<Map<String, String>> response) {
                    if (!Quicker.somethingHappened(response, getActivity())) {
                        // The button is disabled at once; the countdown then keeps it disabled
                        // until the tag reaches 0.
                        tvGetVerifyCode.setEnabled(false);
                        // The hasMessages check stops a second tick chain from starting, which
                        // would make the countdown run twice as fast.
                        if (!mHandler.hasMessages(WHAT_UPDATE_REST_SECONDS)) {
                            mHandler.sendEmptyMessage(WHAT_UPDATE_REST_SECONDS);
                        }
                        // Stored for the local comparison in valueAvailable; the login call itself
                        // sends the typed code.
                        responseVerifyCode = response.getData().get("verifyCode");
                    }
                }
            });
        }
    }

    private boolean valueAvailable() {
        boolean result = false;
        String mobile = etMobile.getText().toString().trim();
        if (mobileAvailable(mobile)) {
            String verifyCode = etVerifyCode.getText().toString().trim();
            // The typed code is checked here on the device; a mismatch shows a toast and blocks
            // the request, and an invalid number has already shown its own toast in
            // mobileAvailable.
            if (!verifyCode.equals(responseVerifyCode))
                ShowUtil.showToast(getString(R.string.wrong_verify_code));
            else
                result = true;
        }
        return result;
    }

    /**
     * 倒计时
     */
    private void updateRestSecond() {
        int curValue = (int) tvGetVerifyCode.getTag();
        // The first tick shows 60 and stores 59, and each following second shows the next lower
        // value. The tick that finds 0 restores the label, the tag value 60 and the enabled,
        // selected state, about 60 seconds after the request.
        if (curValue > 0) {
            tvGetVerifyCode.setText(String.format("%s秒后重发", curValue));
            tvGetVerifyCode.setTag(--curValue);
            tvGetVerifyCode.setEnabled(false);
            tvGetVerifyCode.setSelected(false);
            // Each tick schedules the next one, so removing this message stops the chain.
            mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_REST_SECONDS, 1000);
        } else {
            tvGetVerifyCode.setText(getString(R.string.get_verify_code));
            tvGetVerifyCode.setTag(60);
            tvGetVerifyCode.setEnabled(true);
            tvGetVerifyCode.setSelected(true);
        }
    }


    private boolean mobileAvailable(String mobile) {
        boolean available = true;
        // Quicker.isPhoneLegal decides whether the number is valid; a false result shows the
        // toast, so callers need no message of their own.
        if (!Quicker.isPhoneLegal(mobile)) {
            ShowUtil.showToast(getString(R.string.please_enter_right_mobile));
            available = false;
        }
        return available;
    }

    private void login() {
        Quicker.hideInputKeyboard(this);
        if (valueAvailable()) {
            mobile = etMobile.getText().toString().trim();
            verifyCode = etVerifyCode.getText().toString().trim();
            // The mobile number is stored before the request, which lets InfoGuideActivity build a
            // default nickname from it.
            spm.set("mobile", mobile);
            Observable<BaseResponse<Map>> obs = apiService.login(mobile, verifyCode, 0, Quicker.getDeviceId(getActivity()));
            obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseSubscriber<BaseResponse<Map>>(getActivity()) {
                @Override
                protected void handleResponse(BaseResponse<Map> response) {
                    if (!Quicker.somethingHappened(response, getActivity())) {
                        Map map = response.getData();
                        String token = response.getToken();
                        spm.set("token", token);
                        // The flag may arrive as an integer, a decimal or a string; passing it
                        // through String and Float accepts all three, so 1, 1.0 and "1" all give
                        // 1.
                        isLinkPageShow = (int) Float.parseFloat(String.valueOf(map.get("linkPageOpen")));
                        Map userMap = (Map) map.get("user");
                        String userId = (String) userMap.get("userid");
                        spm.set("userid", userId);
                        LogUtil.i("userid-----> " + userId);
                        // The user map is serialized back to JSON and parsed into User, turning
                        // the loosely typed map into the model.
                        User user = JSON.parseObject(JSON.toJSONString(userMap), User.class);
                        spm.set("user", user);
                        initOtherConfig();
                        // RESULT_OK tells the caller that the login went through.
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            });
        }
    }

    private void initOtherConfig() {
        // When the guide opens, KEY_MARK_LOGIN is left for InfoGuideActivity to set after its
        // save; otherwise the login counts as complete now.
        if (isLinkPageShow == 1)
            gotoActivity(getActivity(), InfoGuideActivity.class);
        else spm.set("KEY_MARK_LOGIN", true);
        // Push registration uses the userid saved above, so this call has to stay after
        // spm.set("userid").
        initXGPush();
    }

    private void initXGPush() {
        //注册信鸽
        XGPushManager.registerPush(getApplicationContext(), spm.get("userid"), new XGIOperateCallback() {
            @Override
            public void onSuccess(Object o, int i) {
                LogUtil.i("XGPush", "登录后，信鸽注册成功，XG-token = " + o.toString());
            }

            @Override
            public void onFail(Object o, int i, String s) {
                LogUtil.i("XGPush", "登录后，信鸽注册失败---" + o.toString());
            }
        });
        //设置通知的图标
        XGPushNotificationBuilder xgPushNotificationBuilder = XGPushManager.getDefaultNotificationBuilder(getApplicationContext());
        // If no default builder is returned, the notification icon is left unchanged.
        if (xgPushNotificationBuilder != null) {
            xgPushNotificationBuilder.setSmallIcon(R.drawable.etang_icon_white);
            XGPushManager.setDefaultNotificationBuilder(getApplicationContext(), xgPushNotificationBuilder);
        }
    }
}

/*
 * Drives the password-reset screen, reusing the registration layout with the agreement row hidden
 * and the labels changed. The user first requests an SMS code through getVerifyCode, which keeps
 * the code the server returns in responseVerifyCode and starts a 60-tick countdown. mHandler and
 * updateRestSecond run that countdown, using the code button's tag as the counter. confirmModify
 * then calls valueAvailable, which checks the mobile number, compares the typed code with
 * responseVerifyCode and checks the password length before sending the reset request. Network
 * calls run on a new thread and deliver their results on the main thread, where the views and
 * fields are updated.
 */
package com.drabenia.etang.activity;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.interfaces.MyFocusChangeListener;
import com.drabenia.etang.interfaces.MyTextWatcher;
import com.drabenia.etang.model.RegisterRequest;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;

import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Function:忘记密码
 */

public class ForgetPasswordActivity extends BaseActivity {
    /**
     * Message code for one countdown tick; posting, checking and removing ticks all use this
     * value, so it must stay the same in every call.
     */
    private static final int WHAT_UPDATE_REST_SECONDS = 1;
    private ImageView ivEye;
    private ImageView ivAgree;
    private TextView btnConfirm;

    private EditText etMobile;
    private EditText etPassword;
    private ImageView ivMobileCancel;
    private ImageView ivPassworldCancel;
    private TextView tvGetVerifyCode;
    private ImageView ivCodeCancel;
    private EditText etVerifyCode;
    /**
     * Holds the code from the last successful getVerifyCode call and stays null until then, so
     * valueAvailable rejects any typed code before a request succeeds.
     */
    private String responseVerifyCode;


    /**
     * Created with the activity on the main thread, so each tick runs there and updateRestSecond
     * may touch views; each tick posts the next one until the counter reaches zero.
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

    @Override
    public int getLayoutView() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {

        etMobile = (EditText) findView(R.id.et_input);
        etVerifyCode = (EditText) findView(R.id.et_verify_code);
        etPassword = (EditText) findView(R.id.et_password);

        btnConfirm = (TextView) findView(R.id.btn_register);

        tvGetVerifyCode = (TextView) findView(R.id.tv_get_verify_code);
        // The tag is the countdown counter: updateRestSecond reads and decrements it, and sets it
        // back to 60 when it runs out.
        tvGetVerifyCode.setTag(60);

        ivEye = (ImageView) findView(R.id.iv_eye);
        // The tag records whether the password is shown; changeEyeState casts it to boolean, so it
        // must be set before the first click.
        ivEye.setTag(false);

        ivAgree = (ImageView) findView(R.id.iv_agree);
        // No click listener is attached to this view on this screen, so the tag only keeps the
        // view in a defined state.
        ivAgree.setTag(false);

        ivMobileCancel = (ImageView) findView(R.id.iv_mobile_cancel);
        ivPassworldCancel = (ImageView) findView(R.id.iv_passworld_cancel);
        ivCodeCancel = (ImageView) findView(R.id.iv_code_cancel);

        ((View) ivAgree.getParent()).setVisibility(View.GONE);
    }

    @Override
    protected void initEvent() {
        btnConfirm.setOnClickListener(this);
        tvGetVerifyCode.setOnClickListener(this);
        ivEye.setOnClickListener(this);



        etMobile.addTextChangedListener(new MyTextWatcher(ivMobileCancel));
        // The password field uses the local textWatcher, which filters characters as well as
        // showing or hiding the clear icon, instead of MyTextWatcher.
        etPassword.addTextChangedListener(textWatcher);
        etVerifyCode.addTextChangedListener(new MyTextWatcher(ivCodeCancel));


        etMobile.setOnFocusChangeListener(new MyFocusChangeListener(ivMobileCancel));
        etPassword.setOnFocusChangeListener(new MyFocusChangeListener(ivPassworldCancel));
        etVerifyCode.setOnFocusChangeListener(new MyFocusChangeListener(ivCodeCancel));



        ivMobileCancel.setOnClickListener(this);
        ivPassworldCancel.setOnClickListener(this);
        ivCodeCancel.setOnClickListener(this);

        // Two toggles leave the tag false and the icon unselected, but the second call sets the
        // hidden-password input type itself and moves the cursor to the end.
        ivEye.performClick();
        ivEye.performClick();

    }

    @Override
    protected void initData() {
        // Changes the hint, button text and title of the shared registration layout to fit a
        // password change.
        etPassword.setHint(getString(R.string.new_password));
        btnConfirm.setText(getString(R.string.confirm_modify));
        tvTitle.setText(getString(R.string.modify_password));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending delayed tick, so updateRestSecond does not run after the activity is
        // gone.
        mHandler.removeMessages(WHAT_UPDATE_REST_SECONDS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_verify_code:
                getVerifyCode();
                break;
            case R.id.iv_mobile_cancel:
                etMobile.setText("");
                break;
            case R.id.iv_passworld_cancel:
                etPassword.setText("");
                break;

            case R.id.iv_eye:
                changeEyeState();
                break;
            case R.id.iv_code_cancel:
                etVerifyCode.setText("");
                break;
            case R.id.btn_register:
                confirmModify();
                break;
        }
    }

    /**
     * 确认修改按钮
     */
    private void confirmModify() {
        if (valueAvailable()) {
            final String mobileNumber = etMobile.getText().toString().trim();
            final String verifyCode = etVerifyCode.getText().toString().trim();
            final String pwd = etPassword.getText().toString().trim();
            // The password goes into the third constructor argument and the second is left null,
            // while registration fills the second and leaves the third null.
            RegisterRequest registerRequest = new RegisterRequest(mobileNumber, null, pwd, verifyCode);
            Observable<BaseResponser> obs = commonRestService.resetPassworld(registerRequest);


            obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {
                        @Override
                        protected void handleResponser(BaseResponser responser) {
                            // On failure a toast is shown and the screen stays open; on success
                            // the stored "password" value is set to an empty string and the
                            // activity closes.
                            if (Quicker.somethingHappened(responser, getActivity())) {
                                ShowUtil.showToast(getString(R.string.modify_pwd_failed));
                            } else {
                                spm.set("password", "");
                                ShowUtil.showToast(getString(R.string.modify_pwd_successed));
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * 获取验证码
     */
    private void getVerifyCode() {
        String mobileNumber = etMobile.getText().toString().trim();

        if (mobileAvailable(mobileNumber)) {
            Observable<BaseResponser<Map<String, String>>> obs = commonRestService.getVerifyCode(mobileNumber, 2);
            obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponser<Map<String, String>>>(getActivity()) {
                        @Override
                        protected void handleResponser(BaseResponser<Map<String, String>> responser) {
                            if (!Quicker.somethingHappened(responser, getActivity())) {
                                // Keeps the server's code for the local comparison in
                                // valueAvailable; a later successful request overwrites it.
                                responseVerifyCode = responser.getData().get("verifyCode");
                                tvGetVerifyCode.setEnabled(false);
                                // Prevents a second tick chain from starting, which would make the
                                // counter drop two steps each second.
                                if (!mHandler.hasMessages(WHAT_UPDATE_REST_SECONDS)) {
                                    mHandler.sendEmptyMessage(WHAT_UPDATE_REST_SECONDS);
                                }
                            }
                        }
                    });
        }
    }


    /**
     * 切换密码是否可见的状态
     */
    private void changeEyeState() {
        // Example: with tag false, a click switches to visible-password input and sets the tag to
        // true; the next click masks the password again.
        boolean isSelected = (boolean) ivEye.getTag();
        if (isSelected) {
            ivEye.setSelected(false);
            ivEye.setTag(false);
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            ivEye.setSelected(true);
            ivEye.setTag(true);
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        // Puts the cursor back after the last character once the input type has changed.
        etPassword.setSelection(etPassword.getText().length());
    }

    /**
     * 判断各个值的有效性
     */
    private boolean valueAvailable() {
        // Checks run in a fixed order and stop at the first failure, showing only one toast:
        // mobile, empty code, code mismatch, empty password, then length.
        boolean available = false;
        String mobile = etMobile.getText().toString().trim();
        if (mobileAvailable(mobile)) {
            //验证码
            String verifyCode = etVerifyCode.getText().toString().trim();
            if (TextUtils.isEmpty(verifyCode)) {
                ShowUtil.showToast(getString(R.string.please_input_verify_code));
            } else if (!verifyCode.equals(responseVerifyCode)) {
                ShowUtil.showToast(getString(R.string.wrong_verify_code));
            } else {
                //密码
                String pwd = etPassword.getText().toString().trim();
                if (TextUtils.isEmpty(pwd)) {
                    ShowUtil.showToast(getString(R.string.please_input_new_pwd));
                } else {
                    // Both bounds are inclusive after trimming: "abc12" (5 characters) is
                    // rejected, "abcdef" (6) passes, and 17 characters are rejected.
                    if (pwd.length() < 6 || pwd.length() > 16) {
                        ShowUtil.showToast(getString(R.string.wrong_password_length));
                    } else {
                        available = true;
                    }
                }
            }
        }
        return available;

    }


    private void updateRestSecond() {
        // Trace: tag 60 shows "60秒" and becomes 59, and so on down to tag 1, which shows "1秒" and
        // becomes 0. The next tick finds 0, restores the label, sets the tag to 60 and enables the
        // button again, about 60 seconds after the first tick.
        int curValue = (int) tvGetVerifyCode.getTag();
        if (curValue > 0) {
            tvGetVerifyCode.setText(curValue + "秒");
            tvGetVerifyCode.setTag(curValue - 1);
            tvGetVerifyCode.setEnabled(false);
            mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_REST_SECONDS, 1000);
        } else {
            tvGetVerifyCode.setText(getString(R.string.get_verify_code));
            tvGetVerifyCode.setTag(60);
            tvGetVerifyCode.setEnabled(true);
        }
    }

    /**
     * On every edit, filters the password through StringUtil.stringFilterPwd and shows the clear
     * icon only while some text remains.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String pwdText = etPassword.getText().toString();
            String newStr = StringUtil.stringFilterPwd(pwdText.toString());
            // Writing the filtered text back fires this watcher again; on that second pass the
            // text already matches, so the recursion stops after one level.
            if (!pwdText.equals(newStr)) {
                etPassword.setText(newStr);
                // setText moves the cursor, so it is placed at the end again and typing can go on.
                etPassword.setSelection(newStr.length());
            }

            int visibility = newStr.length() == 0 ? View.GONE : View.VISIBLE;
            ivPassworldCancel.setVisibility(visibility);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * Returns true only for a non-empty number that Quicker.isPhoneLegal accepts; otherwise it
     * shows the matching toast and returns false.
     */
    private boolean mobileAvailable(String mobileNumber) {
        boolean available = false;
        if (TextUtils.isEmpty(mobileNumber)) {
            ShowUtil.showToast(getString(R.string.please_input_mobile));
        } else if (!Quicker.isPhoneLegal(mobileNumber)) {
            ShowUtil.showToast(getString(R.string.mobile_format_wrong));
        } else {
            available = true;
        }
        return available;
    }
}

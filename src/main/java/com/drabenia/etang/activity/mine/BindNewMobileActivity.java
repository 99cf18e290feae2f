/*
 * Lets the user bind a new mobile number in two steps: request a verification code for the typed
 * number, then submit that number with the code. Both steps first go through isMobileAvailable,
 * which refreshes newMobile from the input field and rejects empty or malformed numbers. A
 * successful code request stores the server's code in responseVerifyCode and starts a countdown.
 * The countdown is driven by mHandler messages, and the seconds left are kept in the button's tag.
 * Confirming compares the typed code with that stored value before calling the bind service; on
 * success it saves the number under "mobile" and closes.
 */
package com.drabenia.etang.activity.mine;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BindNewMobileActivity extends BaseActivity {
    private static final int WHAT_UPDATE_REST_SECONDS = 1;

    private EditText etNewMobile;
    private EditText etVerifyCode;
    private TextView tvGetVerifyCode;
    private TextView tvConfirmBind;

    private String newMobile;
    /**
     * Holds the code the server returned on the last successful request. It stays null until then,
     * so confirming before any request always fails the comparison and shows the wrong-code toast.
     */
    private String responseVerifyCode;

    /**
     * The handler is created with the activity on the main thread, so each countdown tick runs
     * there and can touch views directly.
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
        return R.layout.activity_bind_new_mobile;
    }

    @Override
    protected void initView() {
        etNewMobile = (EditText) findView(R.id.et_new_mobile);
        etVerifyCode = (EditText) findView(R.id.et_verify_code);
        tvGetVerifyCode = (TextView) findView(R.id.tv_get_verify_code);
        // The tag holds the seconds left in the countdown; 60 is the value that updateRestSecond
        // counts down from and later restores.
        tvGetVerifyCode.setTag(60);
        tvConfirmBind = (TextView) findView(R.id.tv_confirm_bind);
    }

    @Override
    protected void initEvent() {
        tvGetVerifyCode.setOnClickListener(this);
        tvConfirmBind.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_verify_code:
                getVerifyCode();
                break;
            case R.id.tv_confirm_bind:
                confirmBind();
                break;
        }
    }

    private void confirmBind() {
        if (isMobileAvailable()) {
            String input = etVerifyCode.getText().toString().trim();
            if (TextUtils.isEmpty(input)) {
                ShowUtil.showToast(getString(R.string.please_input_verify_code));
            } else if (!input.equals(responseVerifyCode)) {
                ShowUtil.showToast(getString(R.string.wrong_varify_code));
            } else {
                Map<String, String> map = new HashMap<>();
                map.put("userid", spm.get("userid"));
                map.put("mobile", newMobile);
                map.put("verifyCode", input);
                Observable<BaseResponser> obs = mineRestService.bindNewMobile(map);
                obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {
                            @Override
                            protected void handleResponser(BaseResponser baseResponser) {
                                // Only when Quicker.somethingHappened reports false is the new
                                // number stored and the screen closed.
                                if (!Quicker.somethingHappened(baseResponser, BindNewMobileActivity.this.getActivity())) {
                                    spm.set("mobile", newMobile);
                                    ShowUtil.showToast(getString(R.string.bind_successed));
                                    BindNewMobileActivity.this.finish();
                                }
                            }
                        });
            }
        }
    }

    private void getVerifyCode() {
        if (isMobileAvailable()) {
            Observable<BaseResponser<Map<String, String>>> obs =
                    commonRestService.getVerifyCode(newMobile, 3);
            obs.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponser<Map<String, String>>>(getActivity(), false) {
                        @Override
                        protected void handleResponser(BaseResponser<Map<String, String>> mapBaseResponser) {
                            if (!Quicker.somethingHappened(mapBaseResponser, BindNewMobileActivity.this)) {
                                // The button stays disabled until updateRestSecond reaches zero,
                                // so no second request can start mid-countdown.
                                tvGetVerifyCode.setEnabled(false);
                                // Dropping any pending tick first keeps a single countdown chain.
                                // Two chains would each decrement the tag, so it would fall twice
                                // per second.
                                mHandler.removeMessages(WHAT_UPDATE_REST_SECONDS);
                                mHandler.sendEmptyMessage(WHAT_UPDATE_REST_SECONDS);
                                responseVerifyCode = mapBaseResponser.getData().get("verifyCode");
                            }
                        }
                    });
        }
    }

    private boolean isMobileAvailable() {
        boolean available = false;
        // newMobile is overwritten on every call, so each request sends whatever number is in the
        // field at that moment.
        newMobile = etNewMobile.getText().toString().trim();
        if (TextUtils.isEmpty(newMobile)) {
            ShowUtil.showToast(getString(R.string.please_input_mobile));
        } else if (Quicker.isPhoneLegal(newMobile)) {
            available = true;
        } else {
            ShowUtil.showToast(getString(R.string.please_input_right_mobile));
        }
        return available;
    }

    private void updateRestSecond() {
        // Example: with tag 60 the first tick shows "60秒" and stores 59. After the tick that shows
        // "1秒" the tag is 0, and the next tick, one second later, restores the label, the color,
        // tag 60 and the enabled state.
        int curValue = (int) tvGetVerifyCode.getTag();
        if (curValue > 0) {
            tvGetVerifyCode.setText(curValue + "秒");
            tvGetVerifyCode.setTextColor(getApplicationContext().getResources().getColor(R.color.color_gray_B5BEC9));
            tvGetVerifyCode.setTag(curValue - 1);
            mHandler.sendEmptyMessageDelayed(WHAT_UPDATE_REST_SECONDS, 1000);
        } else {
            tvGetVerifyCode.setText(getString(R.string.get_verify_code));
            tvGetVerifyCode.setTextColor(getApplicationContext().getResources().getColor(R.color.color_blue_50A7F4));
            tvGetVerifyCode.setTag(60);
            tvGetVerifyCode.setEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears pending ticks so that none fire after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}

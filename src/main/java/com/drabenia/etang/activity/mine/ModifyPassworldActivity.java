/*
 * Lets the user change their password. Three fields are filtered as they are typed, and the
 * confirm button runs a local check before sending the change to the server. dataIsAvailable
 * checks the fields in a fixed order and shows a toast for the first problem. It leaves the
 * trimmed values in fields that modifyPwd then sends. A successful reply stores the new password
 * locally and closes the screen.
 */
package com.drabenia.etang.activity.mine;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.base.BaseResponser;
import com.drabenia.etang.base.BaseSubscriber;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ModifyPassworldActivity extends BaseActivity{

    private EditText etOld;
    private EditText etNew;
    private EditText etAgain;
    private TextView tvConfirm;

    /**
     * Trimmed field values captured by dataIsAvailable; modifyPwd reads them, so they are current
     * only right after that check.
     */
    private String oldPwd;
    private String newPwd;
    private String againPwd;

    @Override
    public int getLayoutView() {
        return R.layout.activity_modify_passworld;
    }

    @Override
    protected void initView() {
        etOld = (EditText) findView(R.id.et_old);
        etNew = (EditText) findView(R.id.et_new);
        etAgain = (EditText) findView(R.id.et_again);
        tvConfirm = (TextView) findView(R.id.tv_confirm);
    }

    @Override
    protected void initEvent() {
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyPwd();
            }
        });

        etNew.addTextChangedListener(new MyTextWatcher(etNew));
        etOld.addTextChangedListener(new MyTextWatcher(etOld));
        etAgain.addTextChangedListener(new MyTextWatcher(etAgain));

    }

    private void modifyPwd(){
        // Nothing is sent unless every check passes.
        if(dataIsAvailable()) {
            Map<String,String> map = new HashMap<>();
            map.put("userid",spm.get("userid"));
            map.put("mobile", spm.get("mobile"));
            map.put("newPassword", newPwd);
            // The request carries the user id and mobile from spm plus the new password under two
            // keys; againPwd equals newPwd here because validation required it.
            map.put("password", againPwd);

            Observable<BaseResponser> obs = mineRestService.modifyPwd(map);
            obs.subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseSubscriber<BaseResponser>(getActivity()) {

                        @Override
                        protected void handleResponser(BaseResponser baseResponser) {
                            if (!Quicker.somethingHappened(baseResponser, ModifyPassworldActivity.this)) {
                                // Keeps the locally stored password in step with the server, so
                                // the next old-password check compares against the new value.
                                spm.set("password", newPwd);
                                ShowUtil.showToast(getString(R.string.modify_pwd_successed));
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * Checks stop at the first failure, in this order: empty old password, old password not
     * matching the stored one, empty new password, new length outside 6 to 16, empty confirmation,
     * confirmation differing. For example a 5-character new password is rejected, while 6 and 16
     * characters pass.
     */
    private boolean dataIsAvailable(){
        boolean isAvailable = false;
        oldPwd = etOld.getText().toString().trim();
        newPwd = etNew.getText().toString().trim();
        againPwd = etAgain.getText().toString().trim();
        if(TextUtils.isEmpty(oldPwd)){
            ShowUtil.showToast(getString(R.string.please_input_old_pwd));
        }else if(!spm.get("password").equals(oldPwd)){
            ShowUtil.showToast(getString(R.string.wrong_old_pwd));
        }else{
            if(TextUtils.isEmpty(newPwd)){
                ShowUtil.showToast(getString(R.string.please_input_new_pwd));
            }else if(newPwd.length()<6 || newPwd.length()>16){
                ShowUtil.showToast(getString(R.string.wrong_new_password_length));
            }else if(TextUtils.isEmpty(againPwd)){
                ShowUtil.showToast(getString(R.string.please_input_new_pwd_again));
            }else if(!newPwd.equals(againPwd)){
                ShowUtil.showToast(getString(R.string.again_pwd_not_same));
            }else{
                isAvailable = true;
            }
        }
        return isAvailable;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Runs StringUtil.stringFilterPwd on its own field after each edit and writes back the
     * filtered text when it differs.
     */
    class MyTextWatcher implements TextWatcher{
        private EditText editText;

        public MyTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String editable = editText.getText().toString();
            String str = StringUtil.stringFilterPwd(editable.toString());//过滤
            // setText re-enters onTextChanged, and this comparison ends that repetition once
            // filtering no longer changes the text; the cursor is then placed at the end of the
            // filtered text.
            if(!editable.equals(str)){
                editText.setText(str);
                editText.setSelection(str.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}

/*
 * Shows one text box that serves either to edit a relative's mobile number or to change the
 * nickname, chosen by the "type" int in the "bundle" extra. initData reads that type, and
 * refreshDataByType then fills in the titles, hints, filters and starting text. A click on the
 * right title button reaches clickConfirm, which checks the trimmed input for the same type. The
 * mobile case returns the text at once, while the nickname case first asks the server whether the
 * name is taken and returns it only when the reply does not say it exists. Both cases hand the
 * text back through setResult with a "data" extra and then finish.
 */
package com.drabenia.etang.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.activity.BaseActivity;
import com.drabenia.etang.common.BaseResponse;
import com.drabenia.etang.common.BaseSubscriber;
import com.drabenia.etang.interfaces.MyFocusChangeListener;
import com.drabenia.etang.interfaces.MyTextWatcher;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CommonInputActivity extends BaseActivity {
    public static final int TYPE_ADD_RELATIVE_MOBILE = 3;//绑定亲友号码
    public static final int TYPE_UPDATE_NICKNAME = 4;//修改昵称
    private Bundle bundle;
    private EditText etInput;
    private TextView tvTop, tvBottom;
    private ImageView ivDelete;
    /**
     * Stays TYPE_UPDATE_NICKNAME when the launching intent has no "bundle" or the bundle has no
     * "type"; with any other value, both switches in this class do nothing.
     */
    private int type = TYPE_UPDATE_NICKNAME;

    @Override
    public int getLayoutView() {
        return R.layout.activity_safe_check;
    }

    @Override
    protected void initView() {
        etInput = findView(R.id.et_input);
        tvTop = findView(R.id.tv_1);
        tvBottom = findView(R.id.tv_result);
        ivDelete = findView(R.id.iv_delete);

    }


    @Override
    protected void initEvent() {
        // Both clickable views go to this activity's onClick, which picks the action by view id.
        ivDelete.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        etInput.setOnFocusChangeListener(new MyFocusChangeListener(ivDelete));
        etInput.addTextChangedListener(new MyTextWatcher(ivDelete) {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
            }
        });
    }

    @Override
    protected void initData() {
        bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            type = bundle.getInt("type", TYPE_UPDATE_NICKNAME);
        }
        refreshDataByType();
    }

    private void refreshDataByType() {
        switch (type) {
            case TYPE_ADD_RELATIVE_MOBILE:
                // bundle is non-null here, because type can only become TYPE_ADD_RELATIVE_MOBILE
                // by being read from it.
                String mobile = bundle.getString("data");
                if (!TextUtils.isEmpty(mobile)) {
                    etInput.setText(mobile);
                    etInput.setSelection(mobile.length());
                }
                tvTitle.setText(getString(R.string.relative_mobile));
                tvTop.setText(getString(R.string.input_you_relative_mobile));
                etInput.setHint(getString(R.string.relative_mobile));
                tvRight.setText(getString(R.string.confirm));
                break;
            case TYPE_UPDATE_NICKNAME:
                // Falls back to "" without a bundle or "data".
                String nickName = bundle != null ? bundle.getString("data", "") : "";
                // A nickname equal to the masked form of the stored "mobile" value counts as no
                // nickname, so the field starts empty instead of showing the masked number.
                if (StringUtil.getVagueMobile(spm.get("mobile")).equals(nickName)) {
                    nickName = "";
                }
                tvTitle.setText(getString(R.string.modify_nickname));
                tvTop.setVisibility(View.GONE);
                tvBottom.setVisibility(View.GONE);
                // The emoji filter rejects any insertion that contains an emoji, and
                // LengthFilter(8) caps the text at 8 characters; installing them before setText
                // makes the prefilled nickname pass through them too.
                etInput.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(8)});
                etInput.setInputType(InputType.TYPE_CLASS_TEXT);
                etInput.setText(nickName);
                // The selection is taken from the filtered text so setSelection stays within it.
                etInput.setSelection(etInput.getText().length());
                etInput.setHint(getString(R.string.input_your_nickname));
                tvRight.setText(getString(R.string.confirm));
                break;
        }
    }

    /**
     * Emoji表情过滤器
     */
    InputFilter emojiFilter = new InputFilter() {
       private Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
               Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The pattern is searched across all of source, not only the start to end range.
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            if (containsEmoji(source.toString())) {
                return "";
            }
            return null;
        }

        private boolean containsEmoji(String source) {
            int len = source.length();

            for (int i = 0; i < len; i++) {
                char codePoint = source.charAt(i);

                if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                    return true;
                }
            }
            return false;
        }

        private boolean isEmojiCharacter(char codePoint) {
            return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                // Clearing goes through setText, so the registered text watcher also sees the
                // change.
                etInput.setText("");
                break;
            case R.id.tv_right:
                clickConfirm();
                break;
        }

    }


    private void clickConfirm() {
        // Leading and trailing spaces are trimmed before both the checks and the returned value.
        final String result = etInput.getText().toString().trim();
        switch (type) {
            case TYPE_ADD_RELATIVE_MOBILE:
                // An empty result passes and is returned as ""; only non-empty text must pass
                // Quicker.isPhoneLegal.
                if (!TextUtils.isEmpty(result) && !Quicker.isPhoneLegal(result)) {
                    ShowUtil.showToast(getString(R.string.please_input_right_mobile));
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("data", result);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case TYPE_UPDATE_NICKNAME:
                if (TextUtils.isEmpty(result)) {
                    ShowUtil.showToast(getString(R.string.nickename_not_input_notice));
                    return;
                }
                // After trimming, a name must be 2 to 8 characters, with 8 set by the
                // LengthFilter; for example "a" stops here while "ab" goes on to the server check.
                if (result.length() < 2) {
                    ShowUtil.showToast(getString(R.string.edit_nick_hint));
                    return;
                }
                Observable<BaseResponse<Map>> obs = apiService.checkNicknameExist(result);
                // The request runs on a new thread and the reply is handled on the main thread,
                // where the toast and finish calls happen.
                obs.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<BaseResponse<Map>>(getActivity(), true) {
                            @Override
                            protected void handleResponse(BaseResponse<Map> mapBaseResponse) {
                                // When Quicker.somethingHappened returns true for the reply,
                                // nothing else is done and the screen stays open.
                                if (Quicker.somethingHappened(mapBaseResponse, CommonInputActivity.this.getActivity()))
                                    return;
                                Map data = mapBaseResponse.getData();
                                // String.valueOf accepts "exists" as either a Boolean or the
                                // string "true"; a missing data map or key counts as not taken.
                                if (data != null && "true".equals(String.valueOf(data.get("exists")))) {
                                    ShowUtil.showToast(getString(R.string.nickname_already_exit));
                                } else {
                                    Intent intent = new Intent();
                                    // Unlike the mobile case, this result also carries the type
                                    // back in the "type" extra.
                                    intent.putExtra("type", type);
                                    intent.putExtra("data", result);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }
                            }
                        });
                break;
        }
    }
}

/*
 * Provides one text-entry screen reused for two purposes, chosen by "type" in the intent's
 * "bundle" extra: entering a relative's mobile number or editing the nickname. initData reads the
 * bundle, and refreshDataByType sets the title, hints, input filters and prefilled text. The
 * confirm button calls clickConfirm, which validates the trimmed text and returns it through
 * setResult(RESULT_OK) before finishing. The nickname path first asks the server whether the name
 * is taken, and it finishes only if the name is free.
 */
package com.drabenia.etang.activity;

import android.app.Activity;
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
import com.drabenia.etang.common.BaseResponse;
import com.drabenia.etang.common.BaseSubscriber;
import com.drabenia.etang.interfaces.MyFocusChangeListener;
import com.drabenia.etang.interfaces.MyTextWatcher;
import com.drabenia.etang.util.Quicker;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonInputActivity extends BaseActivity {
    /**
     * Type codes read from the bundle's "type" key.
     */
    public static final int TYPE_ADD_RELATIVE_MOBILE = 3;
    public static final int TYPE_UPDATE_NICKNAME = 4;
    private TextView tvTop;
    private EditText etInput;
    private ImageView ivDelete;
    private TextView tvBottom;
    /**
     * May be null when the intent has no "bundle" extra. In that case type stays at the nickname
     * default, so the mobile branch only ever runs with a bundle present.
     */
    private Bundle bundle;
    private int type = TYPE_UPDATE_NICKNAME; // 默认跳过来修改昵称

    @Override
    protected void initView() {
        etInput = (EditText) findView(R.id.et_input);
        tvTop = (TextView) findView(R.id.tv_1);
        tvBottom = (TextView) findView(R.id.tv_result);
        ivDelete = (ImageView) findView(R.id.iv_delete);
    }

    @Override
    protected void initEvent() {
        ivDelete.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        etInput.setOnFocusChangeListener(new MyFocusChangeListener(ivDelete));
        etInput.addTextChangedListener(new MyTextWatcher(ivDelete) {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
            }
        });
    }

    @Override
    protected void initData() {
        // The bundle is read from the extra named "bundle", and "type" inside it defaults to the
        // nickname screen.
        bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            type = bundle.getInt("type", TYPE_UPDATE_NICKNAME);
        }
        refreshDataByType();
    }

    private void refreshDataByType() {
        switch (type) {
            case TYPE_ADD_RELATIVE_MOBILE: // 添加亲友手机号
                String data = bundle.getString("data");
                // The existing number is prefilled only when it is non-empty, with the cursor
                // placed at its end.
                if (!TextUtils.isEmpty(data)) {
                    etInput.setText(data);
                    etInput.setSelection(data.length());
                }
                tvTitle.setText(getString(R.string.relative_mobile));
                tvTop.setText(getString(R.string.input_you_relative_mobile));
                etInput.setHint(getString(R.string.relative_mobile));
                tvRight.setText(getString(R.string.confirm));
                break;
            case TYPE_UPDATE_NICKNAME: // 昵称编辑
                //默认跳过来修改昵称
                String nickName = bundle != null ? bundle.getString("data") : null;
                // When the current nickname equals the getVagueMobile form of the stored mobile,
                // the field starts empty instead.
                if (StringUtil.getVagueMobile(spm.get("mobile")).equals(nickName))
                    nickName = "";
                tvTitle.setText(getString(R.string.modify_nickname));
                tvTop.setVisibility(View.GONE);
                tvBottom.setVisibility(View.GONE);
                // The filters are installed before setText, so the prefilled nickname also passes
                // the emoji filter and the 8-character limit.
                etInput.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(8)});
                etInput.setInputType(InputType.TYPE_CLASS_TEXT);
                etInput.setText(nickName);
                // The selection is taken from the filtered text so setSelection stays within it.
                // For example, a 10-character nickname gives selection 8.
                etInput.setSelection(etInput.getText().length());
                etInput.setHint(getString(R.string.input_your_nickname));
                tvRight.setText(getString(R.string.confirm));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_delete:
                etInput.setText("");
                break;
            case R.id.tv_right:
                clickConfirm();
                break;
        }
    }

    @Override
    public int getLayoutView() {
        return R.layout.activity_safe_check;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("通用输入页");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("通用输入页");
        MobclickAgent.onPause(this);
    }

    /**
     * Rejects the whole inserted text (returns "") if the regex finds a character in its ranges,
     * or if any character falls outside the ranges in isEmojiCharacter. Returning null keeps the
     * input unchanged. For example, typing "ab" passes, while pasting text with a surrogate pair
     * is dropped entirely.
     */
    InputFilter emojiFilter = new InputFilter() {
        Pattern emoji = Pattern.compile(
                "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Matches over the whole source, not just start to end.
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            if (containsEmoji(source.toString())) {
                return "";
            }
            return null;
        }

        // Returns true at the first character outside the accepted ranges, despite its name.
        private boolean containsEmoji(String src) {
            int len = src.length();
            for (int i = 0; i < len; i++) {
                if (!isEmojiCharacter(src.charAt(i))) {
                    return true;
                }
            }
            return false;
        }

        private boolean isEmojiCharacter(char codePoint) {
            // A char is 16 bits, so the last range never matches, and the surrogates 0xD800 to
            // 0xDFFF fall outside every range.
            return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) || (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF))
                    || ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
        }
    };


    private void clickConfirm() {
        // The input is trimmed before validation, and the trimmed value is what gets returned.
        final String data = etInput.getText().toString().trim();
        switch (type) {
            case TYPE_ADD_RELATIVE_MOBILE: // 添加亲友手机号
                // 强校验
                if (!TextUtils.isEmpty(data) && !Quicker.isPhoneLegal(data)) {
                    ShowUtil.showToast(getApplicationContext(),
                            getString(R.string.please_input_right_mobile));
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("data", data);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case TYPE_UPDATE_NICKNAME: // 昵称编辑
                //默认跳过来修改昵称
                if (TextUtils.isEmpty(data)) {
                    ShowUtil.showToast(this, getString(R.string.nickename_not_input_notice));
                    return;
                }
                // A nickname needs at least 2 characters after trimming; the upper bound of 8
                // comes from the LengthFilter.
                if (data.length() < 2) {
                    ShowUtil.showToast(this, getString(R.string.edit_nick_hint));
                    return;
                }
                apiService.checkNicknameExist(data)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseSubscriber<BaseResponse<Map>>(this, true) {
                            @Override
                            protected void handleResponse(BaseResponse<Map> baseResponse) {
                                // On a failed response the screen stays open so the user can
                                // retry.
                                if (Quicker.somethingHappened(baseResponse, CommonInputActivity.this)) {
                                    return;
                                }
                                Map resultMap = baseResponse.getData();
                                // 昵称是否存在的标志
                                if (resultMap != null && "true".equals(String.valueOf(resultMap.get("exists")))) {
                                    ShowUtil.showToast(getApplicationContext(), getString(R.string.nickname_already_exit));
                                } else {
                                    Intent intent = new Intent();
                                    // Unlike the mobile path, this result also carries the type.
                                    intent.putExtra("type", type);
                                    intent.putExtra("data", data);
                                    setResult(Activity.RESULT_OK, intent);
                                    finish();
                                }
                            }
                        });
                break;
        }
    }
}

/*
 * Runs one text-input screen for two uses, chosen by the bundle "type": a safe check and a name
 * edit. The safe check compares the entered text with the stored mobile number and goes on to bind
 * a new one. The name edit returns the new name to the caller. initData resolves the type and
 * refreshDataByType reshapes the layout only for name editing. clickConfirm then checks the
 * trimmed input according to the type. The emoji filter is attached only in name mode, and it
 * drops any inserted chunk it flags.
 */
package com.drabenia.etang.common;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.activity.mine.BindNewMobileActivity;
import com.drabenia.etang.base.BaseActivity;
import com.drabenia.etang.util.ShowUtil;
import com.drabenia.etang.interfaces.MyFocusChangeListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonInputActivity extends BaseActivity {

    public static final int TYPE_SAFE_CHECK = 1;
    public static final int TYPE_UPDATE_NAME = 2;

    private EditText etInput;
    private TextView tvTop;
    private TextView tvBottom;
    private ImageView ivDelete;
    private TextView tvConfirm;

    private int type;
    /**
     * The bundle is kept because refreshDataByType reads the prefilled name from it; the name type
     * can only be reached when the bundle is non-null.
     */
    private Bundle bundle;

    @Override
    public int getLayoutView() {
        return R.layout.activity_safe_check;
    }

    @Override
    protected void initView() {
        etInput = (EditText) findView(R.id.et_input);
        tvTop = (TextView) findView(R.id.tv_1);
        tvBottom = (TextView) findView(R.id.tv_2);
        ivDelete = (ImageView) findView(R.id.iv_delete);
        tvConfirm = (TextView) findView(R.id.tv_check);
    }

    @Override
    protected void initEvent() {
        tvConfirm.setOnClickListener(this);
        etInput.setOnFocusChangeListener(new MyFocusChangeListener(ivDelete));
    }

    @Override
    protected void initData() {
        bundle = getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            type = bundle.getInt("type", TYPE_SAFE_CHECK);
        } else {
            // With no bundle, or no "type" key in it, the screen falls back to the safe check and
            // keeps the layout's default texts.
            type = TYPE_SAFE_CHECK;
        }
        refreshDataByType();
    }

    private void refreshDataByType(){
        switch (type) {
            case TYPE_UPDATE_NAME:
                String name = bundle.getString("data");
                tvTitle.setText(getString(R.string.modify_name));
                tvTop.setVisibility(View.GONE);
                tvBottom.setVisibility(View.VISIBLE);
                // Filters run in order, so emoji are screened before the 20-character cap is
                // applied.
                etInput.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(20)});
                etInput.setInputType(InputType.TYPE_CLASS_TEXT);
                etInput.setText(name);
                // Puts the cursor after the prefilled name as the filters left it.
                etInput.setSelection(etInput.getText().length());
                etInput.setHint(getString(R.string.input_your_name));
                tvConfirm.setText(getString(R.string.confirm));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check:
                clickConfirm();
                break;
        }
    }

    private void clickConfirm() {
        String result = etInput.getText().toString().trim();
        switch (type) {
            case TYPE_SAFE_CHECK:
                if (TextUtils.isEmpty(result)) {
                    ShowUtil.showToast(getString(R.string.please_input_mobile));
                } else {
                    String mobile = spm.get("mobile");
                    // The trimmed input must equal the stored number exactly; for example, " 138 "
                    // entered against "138" passes.
                    if (mobile.equals(result)) {
                        gotoActivity(this, BindNewMobileActivity.class);//验证通过
                        finish();
                        // The break leaves the switch at once, so the failure toast below is shown
                        // only when the numbers differ.
                        break;
                    }
                    ShowUtil.showToast(getString(R.string.check_failed_please_retry));
                }
                break;
            case TYPE_UPDATE_NAME:
                if (TextUtils.isEmpty(result)) {
                    ShowUtil.showToast(getString(R.string.please_enter_name));
                } else {
                    Intent intent = new Intent();
                    // The type travels with the result so the caller can tell which use returned;
                    // "data" holds the trimmed name.
                    intent.putExtra("type", type);
                    intent.putExtra("data", result);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * By the InputFilter contract, returning "" discards the whole inserted chunk, and returning
     * null keeps it unchanged.
     */
    InputFilter emojiFilter = new InputFilter() {

        // The first two alternatives match surrogate pairs whose high half is D83C or D83D, and
        // the third matches the BMP range U+2600 to U+27FF; the case flags have no effect on these
        // characters.
        Pattern emoji =
                Pattern.compile(
                        "[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                        Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {

            Matcher emojiMatcher = emoji.matcher(source);

            if (emojiMatcher.find()) {
                return "";
            }

            // A second pass rejects any chunk holding a char outside the ranges that
            // isEmojiCharacter accepts, even if the pattern above found nothing.
            if (containsEmoji(source.toString())) {
                return "";
            }

            return null;
        }

        // Returns true on the first char that isEmojiCharacter rejects; an empty string returns
        // false.
        public boolean containsEmoji(String source) {
            int len = source.length();
            for (int i = 0; i < len; i++) {
                char codePoint = source.charAt(i);
                if (!isEmojiCharacter(codePoint)) {
                    return true;
                }
            }
            return false;
        }

        // Accepts NUL, tab, LF, CR, 0x20 to 0xD7FF and 0xE000 to 0xFFFD. A char never exceeds
        // 0xFFFF, so surrogate halves (0xD800 to 0xDFFF) fall outside, and any character written
        // as a surrogate pair is rejected.
        private boolean isEmojiCharacter(char codePoint) {
            return (codePoint == 0x0) || (codePoint == 0x9) || (codePoint == 0xA) ||
                    (codePoint == 0xD) || ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                    ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) || ((codePoint >= 0x10000)
                    && (codePoint <= 0x10FFFF));
        }

    };
}

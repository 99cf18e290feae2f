/*
 * Toggles the given icon's visibility on every text change; only onTextChanged does anything.
 */
package com.drabenia.etang.interfaces;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;

/**
 * 功能：输入框有内容时显示删除按钮，无内容时隐藏
 */
public class MyTextWatcher implements TextWatcher {
    private ImageView ivCancel;

    public MyTextWatcher(ImageView ivCancel) {
        this.ivCancel = ivCancel;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Uses GONE rather than INVISIBLE, so the hidden icon takes no layout space;
        // TextUtils.isEmpty also treats null as empty.
        ivCancel.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}

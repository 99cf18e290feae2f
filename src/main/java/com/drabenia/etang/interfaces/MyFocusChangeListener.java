/*
 * Toggles a clear icon for an EditText: it is shown only while the field is focused and non-empty,
 * hidden otherwise, and the focus flag is stored as the view's tag.
 */
package com.drabenia.etang.interfaces;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * 功能：控制输入框 点击时删除按钮显示/隐藏状态
 */
public class MyFocusChangeListener implements View.OnFocusChangeListener {
    private ImageView ivCancel;

    public MyFocusChangeListener(ImageView ivCancel) {
        this.ivCancel = ivCancel;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Requires the listener to be attached to an EditText; the cast fails for any other view.
        Editable editable = ((EditText)v).getText();
        int visibility = View.GONE;
        if (hasFocus) {
            visibility = TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE;
            ivCancel.setVisibility(visibility);
        } else {
            ivCancel.setVisibility(View.GONE);
        }
        v.setTag(hasFocus);
    }
}

/*
 * Shows the ivCancel image for a focused EditText only while the field holds text, hides it when
 * focus is lost, and stores the new focus state in the view's tag as a Boolean.
 */
package com.drabenia.etang.common;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

public class MyFocusChangeListener implements View.OnFocusChangeListener {

    private ImageView ivCancel;

    public MyFocusChangeListener(ImageView ivCancel) {
        this.ivCancel = ivCancel;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The cast means this listener may only be attached to EditText views; any other view
        // throws ClassCastException.
        EditText etContent = (EditText) v;
        Editable inputTextString = etContent.getText();
        if (hasFocus) {
            ivCancel.setVisibility(TextUtils.isEmpty(inputTextString) ? View.GONE : View.VISIBLE);
        } else {
            ivCancel.setVisibility(View.GONE);
        }

        v.setTag(hasFocus);
    }

}

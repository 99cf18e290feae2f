/*
 * Composite list row with an optional left icon, a left label, a right label and a right icon,
 * styled from XML attributes. The constructor inflates the layout, reads the attributes into
 * fields and calls update(), which pushes every field onto the child views. Each setter changes
 * one field and calls update() again, so the fields hold the display state. Clicks on the row are
 * forwarded to the listener given to setClickListener.
 */
package com.drabenia.etang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.util.Quicker;

/**
 * 公用条目view
 */
public class CommonItemView extends LinearLayout {
    private View rootView;

    public ImageView ivLeft;
    public TextView tvLeft;
    public TextView tvRight;
    public ImageView ivRight;
    private int leftImageResourceId;
    private int rightImageResourceId;
    private int leftTextColor;
    /**
     * The '-' defaults only survive in the layout editor; initAttrs replaces them with null when
     * the attributes are missing.
     */
    private String leftText = "-";
    private String rightText = "-";
    private int rightTextColor;
    private float leftTextSize;
    private float rightTextSize;
    private int rightImageMarginLeft;
    private int leftImageMarginRight;
    private boolean leftImageVisiable;
    private LinearLayout llContainer;
    private OnClickListener onClickListener;

    public CommonItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = inflate(context, R.layout.view_common_item_view, this);
        ivLeft = (ImageView) rootView.findViewById(R.id.left_image);
        tvLeft = (TextView) rootView.findViewById(R.id.left_text);
        ivRight = (ImageView) rootView.findViewById(R.id.right_image);
        tvRight = (TextView) rootView.findViewById(R.id.right_text);

        // Forwards through the field rather than registering the caller's listener, so
        // setClickListener can swap it at any time; calling setOnClickListener on this view
        // directly would replace this forwarder.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
        // The layout preview skips both attribute reading and update(), so it shows the inflated
        // XML as is.
        if (!isInEditMode()) {
            initAttrs(attrs);
            update();
        }
    }

    private void initAttrs(AttributeSet attrs) {

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CommonItemView);
        leftImageResourceId = a.getResourceId(R.styleable.CommonItemView_leftImageResource, R.drawable.arrow_left);
        leftImageVisiable = a.getBoolean(R.styleable.CommonItemView_leftImageVisiable, false);
        // Margins are plain integers, not dimensions; update() passes them through Quicker.dp2px
        // before use.
        leftImageMarginRight = a.getInteger(R.styleable.CommonItemView_leftImageMarginRight, 0);
        rightImageResourceId = a.getResourceId(R.styleable.CommonItemView_rightImageResource, R.drawable.arrow_right_gray_v2);
        rightImageMarginLeft = a.getInteger(R.styleable.CommonItemView_rightImageMarginLeft, 0);
        leftText = a.getString(R.styleable.CommonItemView_leftText);
        // Colors are read as raw ints, so the attribute must hold a color literal; the defaults
        // are a dark gray on the left and a lighter gray on the right.
        leftTextColor = a.getInt(R.styleable.CommonItemView_leftTextColor, Color.parseColor("#333333"));
        // getDimension returns pixels, e.g. 16dp on a density-2 screen gives 32; update() passes
        // the stored value through Quicker.px2dp before TextView.setTextSize, so setLeftTextSize
        // and setRightTextSize take the same pixel unit.
        leftTextSize = a.getDimension(R.styleable.CommonItemView_leftTextSize, Quicker.dp2px(getContext(), 18));
        rightText = a.getString(R.styleable.CommonItemView_rightText);
        rightTextColor = a.getInt(R.styleable.CommonItemView_rightTextColor, Color.parseColor("#999999"));
        rightTextSize = a.getDimension(R.styleable.CommonItemView_rightTextSize, Quicker.dp2px(getContext(), 16));
        a.recycle();
    }

    /**
     * Rebuilds both images' LayoutParams on every call, discarding any set in the layout XML, then
     * reapplies the texts, colors and sizes and the left icon's visibility.
     */
    private void update() {
        ivLeft.setImageResource(leftImageResourceId);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, Quicker.dp2px(getContext(), leftImageMarginRight), 0);
        ivLeft.setLayoutParams(layoutParams);
        tvLeft.setText(leftText);
        tvLeft.setTextColor(leftTextColor);
        tvLeft.setTextSize(Quicker.px2dp(getContext(), leftTextSize));
        tvRight.setText(rightText);
        tvRight.setTextColor(rightTextColor);
        tvRight.setTextSize(Quicker.px2dp(getContext(), rightTextSize));
        ivRight.setImageResource(rightImageResourceId);

        LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rightParams.setMargins(Quicker.dp2px(getContext(), rightImageMarginLeft), 0, 0, 0);
        ivRight.setLayoutParams(rightParams);
        // The left icon defaults to GONE, so it appears only when leftImageVisiable is set.
        ivLeft.setVisibility(leftImageVisiable ? View.VISIBLE : View.GONE);
    }

    public void setLeftImageResourceId(int leftImageResourceId) {
        this.leftImageResourceId = leftImageResourceId;
        update();
    }

    public void setLeftImageMarginRight(int marginRight) {
        this.leftImageMarginRight = marginRight;
        update();
    }

    public void setRightImageMarginLeft(int marginLeft) {
        this.rightImageMarginLeft = marginLeft;

        update();
    }

    public void setRightImageResourceId(int rightImageResourceId) {
        this.rightImageResourceId = rightImageResourceId;
        update();
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
        update();
    }

    /**
     * Returns the stored field, which may be null if the attribute was absent and no setter ran.
     */
    public String getLeftText() {
        return leftText;
    }

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
        update();
    }

    public void setLeftTextColor(int leftTextColor) {
        this.leftTextColor = leftTextColor;
        update();
    }

    public void setRightTextColor(int rightTextColor) {
        this.rightTextColor = rightTextColor;
        update();
    }

    public void setLeftTextSize(float leftTextSize) {
        this.leftTextSize = (leftTextSize);
        update();
    }

    public void setRightTextSize(float rightTextSize) {
        this.rightTextSize = (rightTextSize);
        update();
    }

    /**
     * Unlike the other setters, this triggers no update(); the forwarder reads the field on the
     * next click.
     */
    public void setClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public void setLeftImageVisiable(boolean leftImageVisiable) {
        this.leftImageVisiable = leftImageVisiable;
        update();
    }

    /**
     * Exposes the right icon for direct changes; its image and layout params are reset by the next
     * update().
     */
    public View getRightImageView() {
        return ivRight;
    }
}

/*
 * Provides a title bar with a left text, a center title and a right text, each optionally
 * decorated with a drawable, over a background drawable. Text, image resource ids and the
 * background are read from styled attributes at construction, applied by initValue, and then wired
 * to clicks by initEvent. Clicks on the left or right text are routed through onClick to the
 * separately registered left or right listener. Public setters update both the stored field and
 * the matching view, so later changes keep the same rendering paths.
 */
package com.drabenia.etang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabenia.etang.R;

/**
 * An image id of -1 marks "no drawable" throughout; every drawable helper returns early on it.
 */
public class SelfTitleBar extends RelativeLayout implements View.OnClickListener {
    private TextView tvLeft;
    private TextView tvRight;
    private TextView tvTitle;
    private OnLeftClickListener onLeftClickListener;
    private OnRightClickListener onRightClickListener;
    private Integer background;
    private int leftImage;
    private int centerImage;
    private int rightImage;
    private String leftText = "";
    private String titleText = "";
    private String rightText = "";
    private View rootView;

    public SelfTitleBar(Context context) {
        this(context, null);
    }

    public SelfTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        rootView = View.inflate(context, R.layout.view_title_bar, this);
        tvLeft = (TextView) rootView.findViewById(R.id.tv_left);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvRight = (TextView) rootView.findViewById(R.id.tv_right);


        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SelfTitleBar);
        // Attributes are read by styleable index; getString yields null when an attribute is
        // absent.
        leftText = array.getString(2);
        rightText = array.getString(4);
        titleText = array.getString(6);

        leftImage = array.getResourceId(1, -1);
        centerImage = array.getResourceId(0, -1);
        rightImage = array.getResourceId(3, -1);
        // Without a background attribute the bar falls back to the gradient drawable resource.
        background = array.getResourceId(5, R.drawable.shape_titlebar_blue_gradient);
        array.recycle();
        initValue();
        initEvent();
    }

    private void initEvent() {
        tvLeft.setOnClickListener(this);
        // Whether the right text gets a click listener is decided once, here; it counts null or
        // empty text as empty, and text or images set later do not change this.
        if (TextUtils.isEmpty(rightText) && rightImage ==-1) {
           tvRight.setClickable(false);
        }else{
            tvRight.setOnClickListener(this);
        }

    }

    private void initValue() {
        tvLeft.setText(leftText);
        tvRight.setText(rightText);
        tvTitle.setText(titleText);
        setTvLeftDrawableLeft();
        setTitleTextDrawableLeft();
        setTvRightDrawableRight();
        rootView.setBackgroundResource(background);

    }

    private void setTvRightDrawableRight() {
        if(rightImage ==-1){
            return;
        }
        // getMinimumWidth and getMinimumHeight give the drawable's natural size, e.g. a 24x24 icon
        // is shown at 24x24 pixels.
        Drawable leftDrawable = getResources().getDrawable(rightImage);
        //setBounds(前两个参数设置左和上,后两个参数设置右和下)
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable
                .getMinimumHeight());
        //最后给tvRight的右边设置图片
        tvRight.setCompoundDrawables(null, null,leftDrawable, null);
    }
    private void setTvLeftDrawableLeft() {
        if(leftImage ==-1){
            return;
        }
        Drawable leftDrawable = getResources().getDrawable(leftImage);
        //setBounds(前两个参数设置左和上,后两个参数设置右和下)
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable
                .getMinimumHeight());
        //最后给tvLeft的左边设置图片
        tvLeft.setCompoundDrawables(leftDrawable, null, null, null);
    }
    /**
     * Each text setter stores the value and pushes it straight to its TextView, so no redraw step
     * is needed.
     */
    public void setLeftText(String text){
        this.leftText = text;
        tvLeft.setText(text);
    }
    public void setTitleText(String text){
        this.titleText = text;
        tvTitle.setText(text);
    }
    public void setRightText(String text){
        this.rightText = text;
        tvRight.setText(text);
    }
    public void setLeftImage(int srcId){
        // Passing -1 leaves any drawable already on the left text in place, because the helper
        // returns before touching the view.
        this.leftImage = srcId;
        setTvLeftDrawableLeft();
    }
    public void setCenterImage(int srcId){
        this.centerImage = srcId;
        setTitleTextDrawableLeft();
    }

    private void setTitleTextDrawableLeft() {
        if(centerImage ==-1){
            return;
        }
        Drawable leftDrawable = getResources().getDrawable(centerImage);
        //setBounds(前两个参数设置左和上,后两个参数设置右和下)
        leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable
                .getMinimumHeight());
        //最后给tvTitle的左边设置图片
        tvTitle.setCompoundDrawables(leftDrawable, null, null, null);
    }

    public void setRightImage(int srcId){
        this.rightImage = srcId;
        setTvRightDrawableRight() ;
    }
    public void setBGDrawable(int colorId){
        background = colorId;
        setBackgroundResource(colorId);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id, so only the two registered TextViews reach a listener, and each
        // listener receives its own TextView rather than the clicked argument.
        switch (v.getId()){
            case R.id.tv_left:
                if(onLeftClickListener != null){
                    onLeftClickListener.onClick(tvLeft);
                }
                break;
            case R.id.tv_right:
                if(onRightClickListener != null){
                    onRightClickListener.onClick(tvRight);
                }
                break;
        }
    }

    /**
     * Marker subtypes of View.OnClickListener that keep left and right handlers distinct at
     * compile time.
     */
    public interface OnLeftClickListener extends OnClickListener{

    }

    public interface OnRightClickListener extends OnClickListener {

    }

    public void setOnLeftClickListener(OnLeftClickListener onLeftClickListener) {
        this.onLeftClickListener = onLeftClickListener;
    }

    public void setOnRightClickListener(OnRightClickListener onRightClickListener) {
        this.onRightClickListener = onRightClickListener;
    }


    /**
     * INVISIBLE keeps the right slot's layout space, so the title does not shift, and disabling
     * also blocks clicks while hidden.
     */
    public void setRightVisiable(boolean visiable) {
        if (visiable) {
            tvRight.setVisibility(VISIBLE);
            tvRight.setEnabled(true);
        } else {
            tvRight.setVisibility(INVISIBLE);
            tvRight.setEnabled(false);
        }
    }
}

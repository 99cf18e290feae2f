/*
 * Builds a discrete value slider from an inflated layout that holds a SeekBar, a row of tick dots
 * and an optional row of text labels. Each whole step between the start and end values maps to 10
 * units of SeekBar progress. When the user releases the thumb, the progress is snapped to the
 * nearest half or whole step. The snapped value is then reported to the registered listener.
 * getCurrentValue and setCurrentValue convert between progress and value using the same
 * 10-units-per-step scale, so the start value and the half-step flag must be settled before either
 * is called.
 */
package com.drabenia.etang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drabenia.etang.R;
import com.drabenia.etang.interfaces.OnValueSelectedListener;

import java.util.List;

/**
 * Value range and the half-step flag come from styled attributes. The SeekBar progress is the
 * single source of the current value; the currentValue field only carries the initial attribute.
 */
public class SeekBarView extends FrameLayout {
    private Context context;
    private int startValue;
    private int endValue;
    private int currentValue;

    private View seekBarView;
    private SeekBar seekBar;
    private LinearLayout dotContainer;
    private LinearLayout valueContainer;
    private OnValueSelectedListener onValueSelectedListener;
    private List<String> values;
    private boolean halfSelectable = true;

    public SeekBarView(Context context) {
        this(context,null);
    }

    public SeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        seekBarView = View.inflate(context, R.layout.view_seekbarview,this);
        seekBar = (SeekBar) seekBarView.findViewById(R.id.pb);
        dotContainer = (LinearLayout) seekBarView.findViewById(R.id.dot_contanier);
        valueContainer = (LinearLayout) seekBarView.findViewById(R.id.value_container);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SeekBarView);
        // Attributes are read by styleable index, with defaults of start 0, end 4, initial 0 and
        // half steps on; halfSelectable must be read before setCurrentValue runs below.
        startValue = array.getInt(3, 0);
        endValue = array.getInt(1, 4);
        currentValue = array.getInt(0, 0);
        halfSelectable = array.getBoolean(2,true);
        array.recycle();

        // Ten progress units per whole step give room to snap to halves, e.g. start 0 and end 4
        // give max 40.
        seekBar.setMax((endValue - startValue) * 10);
        setCurrentValue(currentValue);
        //添加刻度
        for (int i = startValue; i < endValue;i++){
            dotContainer.addView(createDotView());
            dotContainer.addView(createDivider());
        }
        dotContainer.addView(createDotView());

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is snapped and reported only when the drag ends, so intermediate
                // progress and programmatic setCurrentValue calls never reach the listener.
                updateProgress();
                if(onValueSelectedListener != null){
                    onValueSelectedListener.onValueSelested(getCurrentValue());
                }
            }
        });




    }

    /**
     * A zero-width view with weight 1 stretches to share the leftover row width equally with the
     * other dividers, spacing dots and labels evenly.
     */
    private View createDivider() {
        View divider = new View(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 2);
        params.weight = 1;
        divider.setLayoutParams(params);
        return divider;
    }

    private View createDotView() {
        ImageView dot = new ImageView(context);
        dot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        dot.setImageDrawable(getResources().getDrawable(R.drawable.shape_seekbar_dot));
        return dot;
    }

    /**
     * Rounds progress to the nearest multiple of 5 (half step) or 10 (whole step), with ties going
     * up. For example, half-step progress 13 has remainder 3 and becomes 15, while 12 becomes 10.
     * Whole-step progress 27 becomes 30.
     */
    private void updateProgress() {
        int progress = seekBar.getProgress();
        if(halfSelectable){
            int remainder = progress % 5;
            if (remainder == 0){
                return;
            }
            if(remainder < 2.5f){
                seekBar.setProgress(progress - remainder);
            }else {
                seekBar.setProgress(progress + 5 - remainder);
            }
        }else{
            int remainder = progress % 10;
            if (remainder == 0){
                return;
            }
            if(remainder < 5){
                seekBar.setProgress(progress - remainder);
            }else {
                seekBar.setProgress(progress + 10 - remainder);
            }
        }

    }

    /**
     * Integer division drops any remainder, e.g. half-step progress 17 gives 3 halves, so start 0
     * yields 1.5; whole-step progress 17 yields 1.
     */
    public float getCurrentValue(){
        int progress = seekBar.getProgress();
        if(halfSelectable){
            int times = progress/5;
            float currentValue = startValue + times * 0.5f;
            return currentValue;
        } else{
            int step = progress/10;
            float currentValue = startValue + step;
            return currentValue;
        }

    }

    public void setCurrentValue(float value){
        if(halfSelectable){
            // Counts half steps and scales each to 5 units, e.g. value 2.5 with start 0 gives 5
            // halves and progress 25; the cast truncates fractions.
            float multiple = (value - startValue)/0.5f;
            int progress = (int) (multiple * 5);
            seekBar.setProgress(progress);
        }else{
            seekBar.setProgress((int) ((value - startValue) * 10));
        }

    }

    public void setStartValue(int startValue){
        this.startValue = startValue;

    }

    public void setEndValue(int endValue){
        this.endValue = endValue;

    }

    public void setOnValueSelectedListener(OnValueSelectedListener onValueSelectedListener){
        this.onValueSelectedListener = onValueSelectedListener;
    }

    public void setValues(List<String> values) {
        this.values = values;
        //进行界面向显示
        initValuesShow();

    }

    /**
     * Each label after the first is preceded by a divider, so n labels get n-1 gaps; null or empty
     * lists add nothing.
     */
    private void initValuesShow() {
        if (values == null || values.isEmpty()) {
            return;
        }
        for (int i = 0; i < values.size();i++){
            if (i == 0) {
                valueContainer.addView(createValueView(i));
            }else{
                valueContainer.addView(createDivider());
                valueContainer.addView(createValueView(i));
            }

        }

    }

    private View createValueView(int position) {
        TextView valueView = new TextView(context);
        // Fixed width of 30dp converted to pixels, e.g. 60px at density 2.
        valueView.setLayoutParams(new LinearLayout.LayoutParams((int)(30 * context.getResources().getDisplayMetrics().density),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        valueView.setGravity(Gravity.CENTER_HORIZONTAL);
        valueView.setText(values.get(position));
        valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        valueView.setTextColor(Color.parseColor("#B5BEC9"));
        return valueView;
    }

    public void setHalfSelectable(boolean isHalfSelectable){
        this.halfSelectable = isHalfSelectable;
    }

}

// Stand-in for NumberPickerView (carbswang): a scrolling number/text picker, here the platform NumberPicker.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * setDisplayedValues, setMinValue, setMaxValue, setValue and getValue behave as NumberPicker's;
 * the library's own npv_* layout attributes are not read.
 */
public class NumberPickerView extends NumberPicker {
    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }
}

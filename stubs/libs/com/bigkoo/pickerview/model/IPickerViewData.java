// Stand-in for Android-PickerView IPickerViewData: an item that gives the text a WheelView shows for it.
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}

/*
 * Single-method callback that hands one float value to its implementer.
 */
package com.drabenia.etang.interfaces;

public interface OnValueSelectedListener {
    void onValueSelested(float value);
}

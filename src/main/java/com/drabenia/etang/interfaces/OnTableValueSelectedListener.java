/*
 * Callback that receives one ProgrammeCell when a table value is selected.
 */
package com.drabenia.etang.interfaces;

import com.drabenia.etang.model.ProgrammeCell;


public interface OnTableValueSelectedListener {
    void onValueSelested(ProgrammeCell cell);
}

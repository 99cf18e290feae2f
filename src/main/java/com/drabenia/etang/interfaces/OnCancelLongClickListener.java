package com.drabenia.etang.interfaces;

import android.view.View;

/**
 * Consumes long clicks so no further handling takes place.
 */
public final class OnCancelLongClickListener implements View.OnLongClickListener {
    @Override
    public boolean onLongClick(View v) {
        // Returning true reports every long click as consumed.
        return true;
    }
}

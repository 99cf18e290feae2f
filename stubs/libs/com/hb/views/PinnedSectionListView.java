// Stand-in for com.hb.views.PinnedSectionListView: the served de.halfbit pinned-section-listview under its old name.
package com.hb.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Maven Central serves the same widget as de.halfbit:pinned-section-listview under another package.
 * This subclass gives it the old name; the nested PinnedSectionListAdapter interface is inherited.
 */
public class PinnedSectionListView extends de.halfbit.pinnedsection.PinnedSectionListView {
    public PinnedSectionListView(Context context, AttributeSet attrs) { super(context, attrs); }
    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}

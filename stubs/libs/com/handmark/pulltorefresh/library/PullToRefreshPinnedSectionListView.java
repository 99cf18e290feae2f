// Stand-in for the PullToRefresh add-on PullToRefreshPinnedSectionListView (not in 2.1.1): a PullToRefreshListView whose list is pinned.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.hb.views.PinnedSectionListView;

public class PullToRefreshPinnedSectionListView extends PullToRefreshListView {
    public PullToRefreshPinnedSectionListView(Context context) { super(context); }
    public PullToRefreshPinnedSectionListView(Context context, AttributeSet attrs) { super(context, attrs); }

    @Override
    protected ListView createListView(Context context, AttributeSet attrs) {
        return new PinnedSectionListView(context, attrs);
    }
}

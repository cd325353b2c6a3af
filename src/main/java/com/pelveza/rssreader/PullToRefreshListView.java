/*
 * A ListView that adds only pass-through constructors and ignores every setVisibility call, so the
 * view keeps the visibility it had when created.
 */
package com.pelveza.rssreader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public final class PullToRefreshListView extends ListView {



    /**
     * Each constructor forwards unchanged to the matching ListView constructor.
     */
    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullToRefreshListView(Context context) {
        super(context);
    }

    // Visibility changes are ignored.
    @Override
    public void setVisibility(int visibility) {
    }
}

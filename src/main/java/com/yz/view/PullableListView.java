/*
 * Tells PullToRefreshLayout whether the list sits at its top or bottom edge; an empty or not yet
 * laid out list allows both directions.
 */
package com.yz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可上拉/下拉的ListView
 */
public class PullableListView extends ListView {

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean canPullDown() {
		if (getCount() == 0 || getChildCount() == 0) {
			return true;
		}
		return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0;
	}

	public boolean canPullUp() {
		if (getCount() == 0 || getChildCount() == 0) {
			return true;
		}
		View last = getChildAt(getChildCount() - 1);
		// The last item must be showing with its bottom not below the list's height.
		return getLastVisiblePosition() == getCount() - 1 && last.getBottom() <= getHeight();
	}
}

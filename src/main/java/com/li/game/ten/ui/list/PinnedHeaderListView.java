/*
 * Keeps one header view outside the adapter. It is measured with the list, laid out at the list's
 * top-left corner and drawn after the rows, so it sits over them. Top padding equal to its height
 * pushes the first row below it. Its visibility is worked out again on each layout and, through
 * CustomPinnedHeaderAdapter, on each scroll.
 */
package com.li.game.ten.ui.list;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that draws its pinned header over the top of the list while the rows scroll under
 * it. The rows start below the header, so none is hidden before it is scrolled.
 */
public class PinnedHeaderListView extends ListView {
	private View headerView;
	private boolean headerVisible;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPinnedHeader(View view) {
		headerView = view;
		requestLayout();
	}

	/**
	 * Shows the header while the list has a row at the given first visible position.
	 */
	public void configureHeaderView(int firstVisibleItem) {
		ListAdapter adapter = getAdapter();
		// For example, with an empty adapter getCount is 0, so position 0 hides the header.
		headerVisible = headerView != null && adapter != null && firstVisibleItem < adapter.getCount();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (headerView != null) {
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			// Padding changes only when the height differs, so a repeated measure pass leaves it
			// as it is.
			if (getPaddingTop() != headerView.getMeasuredHeight()) {
				setPadding(getPaddingLeft(), headerView.getMeasuredHeight(), getPaddingRight(), getPaddingBottom());
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (headerView != null) {
			headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerVisible) {
			// Drawn after super has drawn the rows, so it covers them, at the place onLayout gave
			// it.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}
}

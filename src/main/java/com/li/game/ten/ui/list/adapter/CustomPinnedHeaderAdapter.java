/*
 * Adapter over a list of AppConfig that is also an OnScrollListener. It moves the pinned header
 * only when it is registered as the scroll listener of a PinnedHeaderListView. The list is held as
 * given, not copied.
 */
package com.li.game.ten.ui.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.li.game.ten.domain.AppConfig;
import com.li.game.ten.ui.list.PinnedHeaderListView;

import java.util.List;

/**
 * One row per app, showing its name, in the list's order. As the list's scroll listener it keeps
 * the pinned header in step with the rows.
 */
public class CustomPinnedHeaderAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
	private Context context;
	private List<AppConfig> list;

	public CustomPinnedHeaderAdapter(Context context, List<AppConfig> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so the same app gets a new id when the list shifts.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as a TextView; the root of simple_list_item_1 is a TextView, so
		// the cast holds for rows this adapter made.
		TextView view = (TextView) convertView;
		if (view == null) {
			view = (TextView) LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		view.setText(list.get(position).getAppName());
		return view;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Other list types are ignored, so the adapter also works on a plain ListView.
		if (view instanceof PinnedHeaderListView) {
			((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
		}
	}
}

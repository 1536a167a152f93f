package com.elvator.common.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter base of CommonListView. Binding a row tells the list's OnItemShowingListener first
 * (showing is true while the list flings, when rows pass by unread), and the selected row keeps
 * its selected look whenever it is bound again.
 */
public abstract class CommonListAdapter extends BaseAdapter {

	@Override
	public abstract CommonListItem getItem(int position);

	public abstract View getView(int position, boolean isSelected, View convertView, ViewGroup parent, boolean isFling);

	public abstract void setToSelectedRow(Context context, int position, View row);

	public abstract void setToUnselectedRow(Context context, int position, View row);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CommonListView listView = (CommonListView) parent;
		CommonListView.OnItemShowingListener listener = listView.getOnItemShowingListener();
		if (listener != null) {
			listener.onItemShowing(position, listView.isFling());
		}
		boolean isSelected = position == listView.getSelectedPosition();
		View row = getView(position, isSelected, convertView, parent, listView.isFling());
		if (isSelected) {
			listView.setToSelectedView(row);
		}
		return row;
	}
}

/*
 * Routes the platform's three-argument getView to the subclass's five-argument form. The row is
 * flagged selected when its position equals the parent list's selected item position.
 */
package com.elvator.common.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * Adapter base of CommonNormalListView.
 */
public abstract class CommonNormalListAdapter extends BaseAdapter {

	@Override
	public abstract CommonListItem getItem(int position);

	public abstract View getView(int position, boolean isSelected, View convertView, ViewGroup parent, boolean useCommonView);

	public abstract void setToSelectedRow(Context context, int position, View row);

	public abstract void setToUnselectedRow(Context context, int position, View row);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The parent must be an AbsListView or the cast throws, and useCommonView is always true
		// on this path.
		return getView(position, position == ((AbsListView) parent).getSelectedItemPosition(), convertView, parent, true);
	}
}

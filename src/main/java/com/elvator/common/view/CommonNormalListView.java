/*
 * ListView whose setItemsData methods build a new CommonNormalListDfAdapter on each call, from an
 * item list or from string resource ids, and install it.
 */
package com.elvator.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.elvator.common.ListItem;

import java.util.List;

public class CommonNormalListView extends ListView {

	public CommonNormalListView(Context context) {
		super(context);
	}
	
	public CommonNormalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CommonNormalListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Each call replaces the adapter rather than updating the current one.
	 */
	public void setItemsData(List<? extends ListItem> items) {
		setAdapter(new CommonNormalListDfAdapter(getContext(), items));
	}
	
	public void setItemsData(int[] itemResources) {
		setAdapter(new CommonNormalListDfAdapter(getContext(), itemResources));
	}
}

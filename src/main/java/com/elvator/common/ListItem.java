/*
 * Base list row that maps the CommonListDfItem accessors onto overridable hooks for the title,
 * descriptions, icon and spoken text, which by default return null or the default icon id.
 */
package com.elvator.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.elvator.common.view.CommonListDfItem;

public class ListItem extends CommonListDfItem implements Comparable{
	public boolean isDummy = false;
	protected boolean actionDirectly = false; 
	
	@Override
	protected int getIconResourceId() {
		return ICON_ID_DEFAULT;
	}
	protected Drawable getIcon() {
		return null;
	}

	/** 
	 * 朗读内容，默认实现为空
	 */
	protected String getSpeakString() {
		return null;
	}
	/**
	 * 获取主标题（大标题或文件名等），默认实现为空
	 */
	protected String getItem() {
		return null;
	}
	/**
	 * 获取描述（小标题），默认实现为空
	 */
	protected String getDescription() {
		return null;
	}
	protected String getDescription2() {
		return null;
	}

	@Override
	public String getDfCommonSpeakString(Context context) {
		return getSpeakString();
	}

	@Override
	public Object getCommonTitle() {
		return getItem();
	}

	@Override
	public Object getCommonDescription() {
		return getDescription();
	}

	@Override
	public Object getCommonDescription2() {
		return getDescription2();
	}

	@Override
	public int getCommonIconId() {
		return getIconResourceId();
	}

	@Override
	public Drawable getCommonIcon(Context context) {
		return getIcon();
	}

	@Override
	public int compareTo(Object another) {
		return 0;
	}

}

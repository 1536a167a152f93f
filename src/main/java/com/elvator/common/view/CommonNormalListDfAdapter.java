/*
 * Adapter that renders CommonListDfItem rows, choosing one of five layouts by whether an item has
 * an icon, a description or a second description. Recycled rows are reused only when their stored
 * type matches. Each row gets a background, fonts and an icon size, using the CommonListDfItem
 * defaults when the item gives none. setToSelectedRow and setToUnselectedRow work as a pair: the
 * first swaps in the selected fonts and saves the old ones, and the second restores them.
 */
package com.elvator.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.common.R;
import com.elvator.common.view.CommonListDfItem.Font;

import java.util.ArrayList;
import java.util.List;

public class CommonNormalListDfAdapter extends CommonNormalListAdapter {

	/**
	 * Type codes are indexes into DEFAULT_NORMAL_ITEM_LAYOUTS. Icon (1) and description (2) add
	 * up, so both give 3; 4 is the separate two-description layout.
	 */
	public static final int DEFAULT_ITEM_VIEW_BASE = 0;
	public static final int DEFAULT_ITEM_VIEW_ICON = 1;
	public static final int DEFAULT_ITEM_VIEW_DES = 2;
	public static final int DEFAULT_ITEM_VIEW_ICON_DES = 3;
	public static final int DEFAULT_ITEM_VIEW_DES_2 = 4;

	protected static final int[] DEFAULT_NORMAL_ITEM_LAYOUTS = {
			R.layout.normal_list_item_base,
			R.layout.normal_list_item_icon,
			R.layout.normal_list_item_description,
			R.layout.normal_list_item_icon_description,
			R.layout.common_list_item_icon_description2
	};

	/**
	 * May stay null; getCount then reports 0.
	 */
	protected List<? extends CommonListDfItem> items = null;
	protected LayoutInflater inflater = null;
	private Context mContext = null;
	private Font unselectedItemTitleFont;
	private Font unselectedItemDesFont;

	/**
	 * Each string resource id serves as both the item id and, through getString, the title. No
	 * description or icon is set.
	 */
	private static List<CommonListDfItem> generateItemsFromResource(Context context, int[] arr) {
		List<CommonListDfItem> items = new ArrayList<CommonListDfItem>();
		for (int i = 0; i < arr.length; i++) {
			items.add(new CommonListDfItem(arr[i], context.getResources().getString(arr[i]), null, CommonListDfItem.ICON_ID_NOT_SET, null));
		}
		return items;
	}

	/**
	 * Returns the view's previous size and colour so they can be restored later. The size is
	 * applied in pixels because getTextSize reports pixels. Returns null and leaves the view as it
	 * is when either argument is null.
	 */
	private Font setFont(TextView view, Font oring) {
		if (view != null && oring != null) {
			Font temp = new Font(view.getTextSize(), view.getTextColors()
					.getDefaultColor());
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, oring.size);
			view.setTextColor(oring.color);
			return temp;
		}
		return null;
	}

	public CommonNormalListDfAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	public CommonNormalListDfAdapter(Context context, List<? extends CommonListDfItem> items_) {
		mContext = context;
		items = items_;
		inflater = LayoutInflater.from(mContext);
	}

	public CommonNormalListDfAdapter(Context context, int[] arr) {
		this(context, generateItemsFromResource(context, arr));
	}

	@Override
	public int getCount() {
		if (items != null) {
			return items.size();
		}
		return 0;
	}

	@Override
	public long getItemId(int position) {
		// Returns -1 for a position at or past the count, or for a null item.
		if (getCount() > position && items.get(position) != null) {
			return items.get(position).itemId;
		}
		return -1L;
	}

	@Override
	public int getViewTypeCount() {
		return DEFAULT_NORMAL_ITEM_LAYOUTS.length;
	}

	@Override
	public int getItemViewType(int position) {
		// A non-empty second description wins outright. Otherwise, for example, an icon alone
		// gives 1 and an icon with a description gives 3.
		CommonListDfItem item = items.get(position);
		int type = 0;
		if (item.getCommonDescription2() != null && item.getCommonDescription2().toString().length() != 0) {
			return DEFAULT_ITEM_VIEW_DES_2;
		}
		if (item.getCommonIcon(mContext) != null || item.getCommonIconId() != CommonListDfItem.ICON_ID_NOT_SET) {
			type += DEFAULT_ITEM_VIEW_ICON;
		}
		if (item.getCommonDescription() != null && item.getCommonDescription().toString().length() != 0) {
			type += DEFAULT_ITEM_VIEW_DES;
		}
		return type;
	}

	@Override
	public View getView(int position, boolean isSelected, View convertView, ViewGroup parent, boolean useCommonView) {
		// Positions at or past the count return convertView unchanged.
		if (getCount() <= position) {
			return convertView;
		}

		CommonListDfItemWrapper itemView = null;
		CommonListDfItem item = items.get(position);
		boolean needInflate = true;
		int type = getItemViewType(position);
		// A recycled row's tag holds its wrapper, and it is reused only when its type matches.
		// Otherwise a fresh row is inflated.
		if (convertView != null) {
			itemView = (CommonListDfItemWrapper) convertView.getTag();
			if (itemView.getViewType() == type) {
				needInflate = false;
			}
		}
		if (needInflate) {
			convertView = inflater.inflate(DEFAULT_NORMAL_ITEM_LAYOUTS[type], parent, false);
			itemView = new CommonListDfItemWrapper(convertView);
			itemView.setViewType(type);
			convertView.setTag(itemView);
		}
		Drawable background = item.getBackground(mContext);
		if (background == null) {
			background = CommonListDfItem.getDefBackground(mContext);
		}
		convertView.setBackgroundDrawable(background);
		Object title = item.getTransFormedCommonTitle();
		itemView.getTitleView().setText(title.toString());
		Font font = item.getTitleFont(mContext);
		if (font == null) {
			font = CommonListDfItem.getDefTitleFont(mContext);
		}
		setFont(itemView.getTitleView(), font);
		// After filling the second description, type is rewritten to 3 so the checks below also
		// fill the description and icon. Traces: 4 becomes 3, then 1, then 0; 2 becomes 0, so no
		// icon is set; for 1 the description check is skipped and only the icon is set.
		if (type == DEFAULT_ITEM_VIEW_DES_2) {
			type = DEFAULT_ITEM_VIEW_ICON_DES;
			convertView.getLayoutParams().height = item.getItemHeight2(mContext);
			itemView.getDesView2().setText(item.getCommonDescription2().toString());
			font = item.getDesFont(mContext);
			if (font == null) {
				font = CommonListDfItem.getDefDesFont(mContext);
			}
			setFont(itemView.getDesView2(), font);
		}

		// shared description & description2 font
		if (type - DEFAULT_ITEM_VIEW_DES >= 0) {
			type -= DEFAULT_ITEM_VIEW_DES;
			itemView.getDesView().setText(item.getCommonDescription() == null ? "" : item.getCommonDescription().toString());
			font = item.getDesFont(mContext);
			if (font == null) {
				font = CommonListDfItem.getDefDesFont(mContext);
			}
			setFont(itemView.getDesView(), font);
		}

		if (type - DEFAULT_ITEM_VIEW_ICON >= 0) {
			type -= DEFAULT_ITEM_VIEW_ICON;
			ImageView icon = itemView.getIcon();
			Drawable mIcon = null;
			if (item.isMultiSelected()) {
				mIcon = mContext.getResources().getDrawable(R.drawable.multi_selected);
			} else {
				mIcon = item.getCommonIcon(mContext);
			}
			// Falls back to the icon id. A missing or unset id raises NotFoundException, and the
			// icon is then cleared.
			if (mIcon == null) {
				try {
					mIcon = mContext.getResources().getDrawable(
							item.getCommonIconId());
				} catch (Resources.NotFoundException e) {
					mIcon = null;
				}
			}
			if (mIcon != null) {
				icon.setImageDrawable(mIcon);
			} else {
				// A recycled row must not keep the previous item's icon.
				icon.setImageDrawable(null);
			}
			Rect r = item.getIconSize(mContext);
			if (r == null) {
				r = CommonListDfItem.getDefIconSize(mContext);
			}
			ViewGroup.LayoutParams lp = icon.getLayoutParams();
			lp.width = r.width();
			lp.height = r.height();
		}

		return convertView;
	}

	/**
	 * A null list is ignored and the current items stay.
	 */
	public void setItemsData(List<CommonListDfItem> items_) {
		if (null != items_) {
			items = items_;
		}
	}

	public void setItemsData(Context context, int[] arr) {
		if (null != arr) {
			setItemsData(generateItemsFromResource(context, arr));
		}
	}

	@Override
	public CommonListItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public void setToSelectedRow(Context context, int position, View view) {
		if (view != null) {
			CommonListDfItemWrapper wrapper = (CommonListDfItemWrapper) view.getTag();
			CommonListDfItem item = items.get(position);

			Font selectedTitleFont = item.getSelectedTitleFont(context);
			unselectedItemTitleFont = setFont(wrapper.getTitleView(), selectedTitleFont);

			Font selectedDesFont = item.getSelectedDesFont(context);
			unselectedItemDesFont = setFont(wrapper.getDesView(), selectedDesFont);
		}
	}

	@Override
	public void setToUnselectedRow(Context context, int position, View view) {
		if (view != null) {
			CommonListDfItemWrapper wrapper = (CommonListDfItemWrapper) view
					.getTag();
			setFont(wrapper.getTitleView(), unselectedItemTitleFont);
			setFont(wrapper.getDesView(), unselectedItemDesFont);
		}
		// Cleared so the saved fonts are never applied to a different row later.
		unselectedItemTitleFont = null;
		unselectedItemDesFont = null;
	}
}

/*
 * Binds a list of CommonListDfItem rows to one of five row layouts and restyles rows when they are
 * selected. getItemViewType picks a layout index from the parts an item has. getView inflates or
 * reuses a row for that index, keeping a CommonListDfItemWrapper in the view's tag, then fills in
 * height, background, title, descriptions and icon. Each of these uses the item's own styling, or
 * the CommonListDfItem defaults when the item returns null. setToSelectedRow and
 * setToUnselectedRow work as a pair: the first saves the row's prior fonts in fields, and the
 * second restores and clears them.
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

public class CommonListDfAdapter extends CommonListAdapter {

	/**
	 * Type values double as indexes into DEFAULT_ITEM_LAYOUTS. ICON (1) and DES (2) add up like
	 * flags, so ICON_DES is 1 + 2 = 3, while DES_2 (4) stands on its own.
	 */
	public static final int DEFAULT_ITEM_VIEW_BASE = 0;
	public static final int DEFAULT_ITEM_VIEW_ICON = 1;
	public static final int DEFAULT_ITEM_VIEW_DES = 2;
	public static final int DEFAULT_ITEM_VIEW_ICON_DES = 3;
	public static final int DEFAULT_ITEM_VIEW_DES_2 = 4;
	
	protected static final int[] DEFAULT_ITEM_LAYOUTS = {R.layout.common_list_item_base, 
		R.layout.common_list_item_icon,
		R.layout.common_list_item_description,
		R.layout.common_list_item_icon_description,
		R.layout.common_list_item_icon_description2};
	
	/**
	 * Null until set, and getCount then reports 0. The list passed in is kept by reference, not
	 * copied.
	 */
	protected List<? extends CommonListDfItem> items = null;
	protected LayoutInflater inflater = null;
	
	private Context mContext = null;
	
	/**
	 * Fonts the selected row had before setToSelectedRow changed them. They are null when nothing
	 * was changed, or after setToUnselectedRow.
	 */
	private Font unselectedItemTitleFont;
	private Font unselectedItemDesFont;
	private Font unselectedItemDesFont2;
	
	/**
	 * Each string resource id becomes both the item's id and, once looked up in the context's
	 * resources, its title.
	 */
	private static List<CommonListDfItem> generateItemsFromResource(Context context, int[] strResIds){
		List<CommonListDfItem> items = new ArrayList<CommonListDfItem>();
		
		for(int i = 0; i < strResIds.length; ++i){
			items.add(new CommonListDfItem(strResIds[i], context.getResources().getString(strResIds[i])));
		}
		
		return items;
	}
	
	/**
	 * Leaves items null, so the list stays empty until setItemsData is called.
	 */
	public CommonListDfAdapter(Context context){
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}
	
	public CommonListDfAdapter(Context context, List<? extends CommonListDfItem> items) {
		this.mContext = context;
		this.items = items;
		this.inflater = LayoutInflater.from(mContext);
	}
	
	public CommonListDfAdapter(Context context, int[] strResIds){
		this(context, generateItemsFromResource(context, strResIds));
	}

	@Override
	public int getCount() {
		if(null != items){
			return items.size();
		}
		else {
			return 0;
		}
	}

	@Override
	public long getItemId(int position) {
		// Returns -1, the same value as ID_NOT_SET, for a position past the end or for a null
		// item.
		long ret = -1;
		
		if(getCount()>position && null != items.get(position)){
			ret = items.get(position).itemId;
		}
		
		return ret;
	}

	@Override
	public int getItemViewType(int position) {
		
		CommonListDfItem item = items.get(position);
		
		// A non-empty second description overrides everything else and selects the two-description
		// layout. For example, an item with description2 "x" and no icon gets type 4, not 0, and
		// getView still fills its icon and first description.
		if(null != item.getCommonDescription2() && 0 != item.getCommonDescription2().toString().length()){
			return DEFAULT_ITEM_VIEW_DES_2;
		}
		
		int type = DEFAULT_ITEM_VIEW_BASE;
		
		// An item counts as having an icon when it has a drawable or an icon id that is set.
		if(null != item.getCommonIcon(mContext) || CommonListDfItem.ICON_ID_NOT_SET != item.getCommonIconId()){
			type += DEFAULT_ITEM_VIEW_ICON;
		}
		
		if(null != item.getCommonDescription() && 0 != item.getCommonDescription().toString().length()){
			type += DEFAULT_ITEM_VIEW_DES;
		}
		
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Must exceed the largest type returned above.
		return DEFAULT_ITEM_LAYOUTS.length;
	}

	@Override
	public View getView(int position, boolean isSelected, View convertView, ViewGroup parent, boolean isFling) {
		
		// A position past the end returns the given view untouched, which may be null.
		if(getCount() <= position){
			return convertView; 
		}
		
		CommonListDfItem item = items.get(position);
		CommonListDfItemWrapper wrapper = null;
		boolean needInflate = true;
		int type = getItemViewType(position);
		
		if(null != convertView){
			// Obtain view holder from recycled view
			wrapper = (CommonListDfItemWrapper) convertView.getTag();
			
			// A recycled row is reused only when it was built for the same type, because each
			// layout has different child views; otherwise a new row is inflated.
			if(wrapper.getViewType() == type){
				needInflate = false;
			}
		}
		
		if(needInflate){
			// The parent is passed so the row gets layout params, but the row is not attached; the
			// height and icon steps below depend on those params.
			convertView = inflater.inflate(DEFAULT_ITEM_LAYOUTS[type], parent, false);
			
			// Instantiate new view holder and bind to new view
			wrapper = new CommonListDfItemWrapper(convertView);
			wrapper.setViewType(type);
			
			convertView.setTag(wrapper);
		}
		
		// Height is set on every bind, because a reused row may still carry another item's height.
		convertView.getLayoutParams().height = item.getItemHeight(mContext);

		Drawable background = item.getBackground(mContext);
		if(null == background){
			background = CommonListDfItem.getDefBackground(mContext);
		}
		
		convertView.setBackgroundDrawable(background);
		
		Object title = item.getTransFormedCommonTitle();
		
		TextView tvTitle = wrapper.getTitleView();
		tvTitle.setText(title.toString());
		
		Font titleFont = item.getTitleFont(mContext);
		
		if(null == titleFont){
			titleFont = CommonListDfItem.getDefTitleFont(mContext);
		}
		
		setFont(tvTitle, titleFont);
		
		if(type == DEFAULT_ITEM_VIEW_DES_2){
			// Two-description rows use the second item height, replacing the one set above. The
			// type is then rewritten to ICON_DES (3), so the steps below also fill the first
			// description and the icon.
			convertView.getLayoutParams().height = item.getItemHeight2(mContext);
			
			//display icon
			type = DEFAULT_ITEM_VIEW_ICON_DES;
			
			TextView tvDes2 = wrapper.getDesView2();
			tvDes2.setText(item.getCommonDescription2().toString());
			
			Font desFont = item.getDesFont(mContext);
			
			if(null == desFont){
				desFont = CommonListDfItem.getDefDesFont(mContext);
			}
			
			setFont(tvDes2, desFont);
		}
		
		// Flags are peeled off from the top. Type 3 fills the description and leaves 1, which then
		// fills the icon. Type 2 leaves 0, so no icon is shown. Type 1 skips this block and goes
		// straight to the icon.
		if((type - DEFAULT_ITEM_VIEW_DES) >= 0){
			type = type - DEFAULT_ITEM_VIEW_DES;
			
			TextView tvDes = wrapper.getDesView();
			// A null description is shown as empty text.
			tvDes.setText(item.getCommonDescription() == null ? "" : item.getCommonDescription().toString());
			
			Font desFont = item.getDesFont(mContext);
			
			if(null == desFont){
				desFont = CommonListDfItem.getDefDesFont(mContext);
			}
			
			setFont(tvDes, desFont);
		}
		
		if((type - DEFAULT_ITEM_VIEW_ICON) >= 0){
			
			ImageView ivIcon = wrapper.getIcon();
			Drawable icon = null;
			
			// Multi-selected items show the shared multi_selected drawable in place of their own
			// icon.
			if(item.isMultiSelected()){
				// Default drawable resource of multi-selected
				icon = mContext.getResources().getDrawable(R.drawable.multi_selected);
			}
			else {
				// Custom item must override the method to return right icon
				icon = item.getCommonIcon(mContext);
			}
			
			if(null == icon){
				// A missing resource, such as id -1, is ignored and the icon is cleared below.
				try{
				icon = mContext.getResources().getDrawable(item.getCommonIconId());
				}catch(Resources.NotFoundException ignored){}
			}
			
			if(null != icon){
				ivIcon.setImageDrawable(icon);
			}else{
				// A recycled row must not keep the previous item's icon.
				ivIcon.setImageDrawable(null);
			}
			
			// The icon view's layout params are resized on every bind, from the item's size or
			// from the cached default.
			Rect iconSize = item.getIconSize(mContext);
			
			if(null == iconSize){
				iconSize = CommonListDfItem.getDefIconSize(mContext);
			}
			
			ViewGroup.LayoutParams params = ivIcon.getLayoutParams();
			params.width = iconSize.width();
			params.height = iconSize.height();
		}
		
		return convertView;
	}
	
	/**
	 * Applies font to tv and returns the size and default color tv had before, so the caller can
	 * put them back. If tv or font is null, nothing changes and null is returned. This is how rows
	 * without a description view, and items without a selected font, are skipped.
	 */
	public Font setFont(TextView tv, Font font){

		Font originalFont = null;
		
		if(null != tv && null != font){
			float originalFontSize = tv.getTextSize();
			int originalColor = tv.getTextColors().getDefaultColor();
			
			originalFont =  new Font(originalFontSize, originalColor);
			
			// COMPLEX_UNIT_PX matches getTextSize and getDimensionPixelSize, which are both in
			// pixels, so a saved font restores to exactly the same size.
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, font.size);
			tv.setTextColor(font.color);
		}
		
		return originalFont;
	}
	
	/**
	 * A null array is ignored and the current items stay.
	 */
	public void setItemsData(Context context, int[] strResIds){
		if(null != strResIds){
			List<CommonListDfItem> items = generateItemsFromResource(context, strResIds);
			setItemsData(items);
		}
	}
	
	/**
	 * Replaces the list reference; a null list is ignored.
	 */
	public void setItemsData(List<CommonListDfItem> items){
		if(null != items){
			this.items = items;
		}
	}

	@Override
	public void setToSelectedRow(Context context, int position, View view) {
		if(null != view){
			// The view must be a row built by getView, whose tag holds the wrapper.
			CommonListDfItemWrapper wrapper = (CommonListDfItemWrapper) view.getTag();
			
			CommonListDfItem item = items.get(position);
			Font selectedTitleFont = item.getSelectedTitleFont(context);
			// Only one row's prior fonts are kept, so selecting a second row before unselecting
			// the first overwrites them. With the default items' null selected fonts, nothing
			// changes and the saved fonts are null.
			unselectedItemTitleFont = setFont(wrapper.getTitleView(), selectedTitleFont);
			unselectedItemDesFont = setFont(wrapper.getDesView(), item.getSelectedDesFont(context));
			unselectedItemDesFont2 = setFont(wrapper.getDesView2(), item.getSelectedDesFont(context));
		}
	}

	@Override
	public void setToUnselectedRow(Context context, int position, View view) {
		
		if(null != view){
			CommonListDfItemWrapper wrapper = (CommonListDfItemWrapper) view.getTag();
			// Null saved fonts leave the views as they are.
			setFont(wrapper.getTitleView(), unselectedItemTitleFont);
			setFont(wrapper.getDesView(), unselectedItemDesFont);
			setFont(wrapper.getDesView2(), unselectedItemDesFont2);
		}
		
		// Cleared even when view is null, so a later unselect does not reapply fonts saved for an
		// earlier row.
		unselectedItemTitleFont = null;
		unselectedItemDesFont = null;
		unselectedItemDesFont2 = null;
	}

	@Override
	public CommonListItem getItem(int position) {
		return items.get(position);
	}
}

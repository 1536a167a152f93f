/*
 * Holds the data of one list row (a title, up to two descriptions, an icon drawable or resource
 * id, and a multi-selected flag) and supplies its styling to CommonListDfAdapter. Styling getters
 * return process-wide defaults, built lazily from resources for the theme set in
 * ListTouchFormActivity and cached in static fields. resetDefBackground drops the theme-dependent
 * ones so the next call rebuilds them. Subclasses can override the getters to give their own
 * background, fonts, icon, size or height, and the adapter falls back to the defaults when a
 * getter returns null.
 */
package com.elvator.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.R;
import com.elvator.common.speaker.Readable;

/**
 * Common list item contains media content such as icon and description
 * */
public class CommonListDfItem extends CommonListItem {
	/**
	 * Text style as a pixel size and an Android color int. The size comes from
	 * getDimensionPixelSize and is applied with COMPLEX_UNIT_PX.
	 */
	public static class Font {
		protected float size;
		protected int color;
		public Font(float size, int color){
			this.size = size;
			this.color = color;
		}
	}
	
	/**
	 * Marks an item with no icon resource; the adapter then counts an icon only if a drawable is
	 * set.
	 */
	public static final int ICON_ID_NOT_SET = -1;
	public static final int ICON_ID_DEFAULT = R.drawable.ind_unread;
	
	public static final int ID_NOT_SET = -1;
	
	/**
	 * Public, and returned as-is by the adapter's getItemId.
	 */
	public int itemId = ID_NOT_SET;
	
	private Object title = null;
	
	private Object description = null;
	
	/**
	 * A non-empty value switches the adapter to its two-description layout and the height from
	 * getItemHeight2.
	 */
	private Object description2 = null;
	
	private int iconId = ICON_ID_NOT_SET;
	
	private Drawable icon = null;
	
	private boolean isMultiSelected = false;
	
	/**
	 * Shared by every item and built on first use, so the Context passed on that first call
	 * decides which resources are read.
	 */
	private static Drawable def_bg;
	private static Font def_title_font;
	private static Font def_des_font;
	private static Rect def_icon_size;
	
	public static Drawable getDefBackground(Context context){
		
		// If the theme matches neither value, the default stays null, is tried again on each call,
		// and null is returned.
		if(null == def_bg){
			if(ListTouchFormActivity.LISTTOUCHFORMTHEME == ListTouchFormActivity.LISTTOUCHFORMTHEME_1) {
				def_bg = new ColorDrawable(context.getResources().getColor(R.color.common_list_item_bg_normal));
			}
			else if(ListTouchFormActivity.LISTTOUCHFORMTHEME == ListTouchFormActivity.LISTTOUCHFORMTHEME_2){
				def_bg = new ColorDrawable(context.getResources().getColor(R.color.common_list_item_bg_normal_2));
			}
		}
		
		return def_bg;
	}
	
	public static Font getDefDesFont(Context context){

		if(null == def_des_font){
			if(ListTouchFormActivity.LISTTOUCHFORMTHEME == ListTouchFormActivity.LISTTOUCHFORMTHEME_1) {
				float desSize = context.getResources().getDimensionPixelSize(R.dimen.common_list_item_des_size_normal);
				int desColor = context.getResources().getColor(R.color.common_list_item_des_color_normal);
				def_des_font = new Font(desSize, desColor);
			}
			else if(ListTouchFormActivity.LISTTOUCHFORMTHEME == ListTouchFormActivity.LISTTOUCHFORMTHEME_2){
				float desSize = context.getResources().getDimensionPixelSize(R.dimen.common_list_item_des_size_normal);
				int desColor = context.getResources().getColor(R.color.common_list_item_des_color_normal_2);
				def_des_font = new Font(desSize, desColor);
			}
		}
		
		return def_des_font;
	}

	/**
	 * Square: width and height both take the common_list_icon_size dimension, and
	 * resetDefBackground does not clear it.
	 */
	public static Rect getDefIconSize(Context context){
		if(null == def_icon_size){
			int iconSize = context.getResources().getDimensionPixelSize(R.dimen.common_list_icon_size);
			def_icon_size = new Rect(0, 0, iconSize, iconSize);
		}
		
		return def_icon_size;
	}
	
	/**
	 * Read from resources on every call rather than cached.
	 */
	public static int getDefItemHeight(Context context){
		return context.getResources().getDimensionPixelSize(R.dimen.common_list_item_height);
	}
	
	public static Font getDefTitleFont(Context context){
		
		if(null == def_title_font){
			if(ListTouchFormActivity.LISTTOUCHFORMTHEME == ListTouchFormActivity.LISTTOUCHFORMTHEME_1) {
				float titleSize = context.getResources().getDimensionPixelSize(R.dimen.common_list_item_title_size_normal);
				int titleColor = context.getResources().getColor(R.color.common_list_item_title_color_normal);
				def_title_font = new Font(titleSize, titleColor);
			}
			else if(ListTouchFormActivity.LISTTOUCHFORMTHEME == ListTouchFormActivity.LISTTOUCHFORMTHEME_2){
				float titleSize = context.getResources().getDimensionPixelSize(R.dimen.common_list_item_title_size_normal);
				int titleColor = context.getResources().getColor(R.color.common_list_item_title_color_normal_2);
				def_title_font = new Font(titleSize, titleColor);
			}
		}
		
		return def_title_font;
	}
	
	/**
	 * Clears the three theme-dependent defaults so the next getter call rebuilds them for the
	 * current theme; the cached icon size is kept.
	 */
	public static void resetDefBackground(){
		def_bg = null;
		def_title_font = null;
		def_des_font = null;
	}
	/**
	 * Leaves title null; getTransFormedCommonTitle turns that into an empty string.
	 */
	public CommonListDfItem(){}
	
	/**
	 * Title-only item: no description, icon id ICON_ID_NOT_SET, no drawable and null phonetics.
	 */
	public CommonListDfItem(int itemId, Object title){
		this(itemId, title, null, ICON_ID_NOT_SET, null);
	}
	
	public CommonListDfItem(int itemId, Object title, Object description, int iconId, Drawable icon){
		this(itemId, title, description, iconId, icon, null);
	}
	
	public CommonListDfItem(int itemId, Object title, Object description, int iconId, Drawable icon, Readable phonetics){
		super(phonetics);
		
		this.itemId = itemId;
		
		// Goes through the setter so a null title is stored as an empty string.
		setCommonTitle(title);
		
		this.description = description;
		
		this.iconId = iconId;
		this.icon = icon;
	}
	
	//Group Description
	public CommonListDfItem(int itemId, Object title, Object description, Object description2, int iconId, Drawable icon, Readable phonetics){
		super(phonetics);
		
		this.itemId = itemId;
		
		setCommonTitle(title);
		
		this.description = description;
		
		// Setting description2 here is what puts the item in the adapter's two-description layout.
		this.description2 = description2;
		
		this.iconId = iconId;
		this.icon = icon;
	}
	
	/**
	 * Returns the shared default; the adapter also substitutes the default when an override
	 * returns null.
	 */
	public Drawable getBackground(Context context){
		return getDefBackground(context);
	}
	
	public Object getCommonDescription() {
		return description;
	}
	
	//Group Description
	public Object getCommonDescription2() {
		return description2;
	}
	
	/**
	 * Obtain icon of the item
	 *  */
	public Drawable getCommonIcon(Context context){
		// Returns the stored drawable. The adapter tries the getCommonIconId resource only when
		// this is null.
		return icon;
	}
	
	public int getCommonIconId() {
		return iconId;
	}
	
	protected int getIconResourceId() {
		return iconId;
	}
	
	/**
	 * @return the title
	 */
	public Object getCommonTitle() {
		return title;
	}
	
	public Font getDesFont(Context context){
		return getDefDesFont(context);
	}
	
	@Override
	protected String getDfCommonSpeakString(Context context) {
		
		Resources resources = context.getResources();
		
		Object description = getCommonDescription();
		
		StringBuilder speakerString = new StringBuilder(getTransFormedCommonTitle().toString());
		speakerString.append(resources.getString(R.string.speaker_separator_short));
		speakerString.append(description == null ? "" : description);
		
		return speakerString.toString();
	}
	
	public Rect getIconSize(Context context){
		return getDefIconSize(context);
	}
	
	public int getItemHeight(Context context){
		return getDefItemHeight(context);
	}
	
	//Group Description
	public int getItemHeight2(Context context){
		return context.getResources().getDimensionPixelSize(R.dimen.common_list_item_height2);
	}
	
	/**
	 * Both selected-font getters return null, which the adapter's setFont treats as leaving the
	 * font unchanged when a row is selected.
	 */
	public Font getSelectedDesFont(Context context){
		return null;
	}
	
	public Font getSelectedTitleFont(Context context){
		return null;
	}
	
	public Font getTitleFont(Context context){
		return getDefTitleFont(context);
	}
	
	/**
	 * Only the no-argument constructor can leave title null, since setCommonTitle replaces null;
	 * this getter covers that case.
	 */
	public Object getTransFormedCommonTitle() {
		
		Object title = getCommonTitle();
		
		if(null == title){
			title = "";
		}
		
		return title;
	}
	
	/**
	 * Whether the item is in multi-selected mode
	 * @return  whether item will be listed with a multiple selector
	 * */
	public boolean isMultiSelected() {
		return isMultiSelected;
	}

	/**
	 * @param description the description to set
	 */
	public void setCommonDescription(Object description) {
		this.description = description;
	}
	
	//Group Description
	public void setCommonDescription2(Object description2) {
		this.description2 = description2;
	}
	
	/**
	 * SET icon drawable 
	 *  */
	public void setCommonIcon(Drawable icon) {
		// A drawable set here takes priority over the icon id when the adapter picks the icon.
		this.icon = icon;
	}
	
	/**
	 * @param iconId the iconId to set
	 */
	public void setCommonIconId(int iconId) {
		this.iconId = iconId;
	}

	/**
	 * Set title of common list item.
	 * Null title will be set to empty string
	 * @param title the title to set
	 */
	public void setCommonTitle(Object title) {
		if(null == title){
			title = "";
		}
		
		this.title = title;
	}

	/**
	 * While set, the adapter shows the multi_selected drawable instead of this item's icon.
	 */
	public void setMultiSelected(boolean isMultiSelected) {
		this.isMultiSelected = isMultiSelected;
	}
}

/*
 * View holder for one inflated row, stored in the row's tag by CommonListDfAdapter together with
 * the layout type it was built for. Each getter looks its child view up by id on first use and
 * caches it. A layout without that child yields null, which is looked up again on each call.
 */
package com.elvator.common.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.common.R;

public class CommonListDfItemWrapper {
	
	/**
	 * Stays 0 until setViewType is called.
	 */
	private int viewType;

	private View base;
	
	private TextView tvTitle = null;
	private TextView tvDescription = null;
	private TextView tvDescription2 = null;
	private ImageView ivIcon = null;
	
	public CommonListDfItemWrapper(View baseView){
		if(null == baseView){
			throw new IllegalArgumentException("Base view of view wrapper must not be null!");
		}
		
		this.base = baseView;
	}
	
	public TextView getDesView(){
		if(null == tvDescription){
			tvDescription = base.findViewById(R.id.tv_list_item_description);
		}
		
		return tvDescription;
	}
	//Group Description
	public TextView getDesView2(){
		if(null == tvDescription2){
			tvDescription2 = base.findViewById(R.id.tv_list_item_description2);
		}
		
		return tvDescription2;
	}
	
	public ImageView getIcon(){
		if(null == ivIcon){
			ivIcon = base.findViewById(R.id.iv_list_item_icon);
		}
		
		return ivIcon;
	}
	
	public TextView getTitleView(){
		if(null == tvTitle){
			tvTitle = base.findViewById(R.id.tv_list_item_title);
		}
		
		return tvTitle;
	}
	
	public int getViewType() {
		return viewType;
	}
	
	public void setViewType(int viewType) {
		this.viewType = viewType;
	}
}

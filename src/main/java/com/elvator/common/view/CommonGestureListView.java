package com.elvator.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.elvator.common.gesture.TouchActionObserver;

/**
 * List view that routes touch gestures through a TouchActionObserver, with default actions
 * registered by CommonListGestureDefiner.
 */
public class CommonGestureListView extends CommonListView {
	/**
	 * Java runs this initializer after the superclass constructor returns, so anything set on this
	 * field during super() would be reset to null here.
	 */
	private TouchActionObserver mTouchActionObserver = null;
	private CommonListGestureDefiner mGesDefiner = null;
	
	/**
	 * The observer must exist before the definer can register actions on it. All defined actions
	 * go in first, then the cursor movement actions.
	 */
	private void init(Context context){
		mTouchActionObserver = new TouchActionObserver(context, this);
		
		mGesDefiner = new CommonListGestureDefiner(this);
		mGesDefiner.registerAllDefinedTouchActions(mTouchActionObserver);
		mGesDefiner.registerCursorMovementActions(mTouchActionObserver);
	}

	public CommonGestureListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CommonGestureListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public CommonGestureListView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Register a customized OnTouchActionListener for the specific touch action
	 * @param touchAction The intended touch action to be listened
	 * @param newListener The listener aims at acting upon the touch action
	 *  */ 
	public void registerOnTouchActionListener(int touchAction, TouchActionObserver.OnTouchActionListener newListener){
		mTouchActionObserver.registerOnTouchActionListener(touchAction, newListener);
	}
	
	/**
	 * Register all defined touch actions of touch screen
	 * */
	public void restoreAllDefaultOnTouchActionListeners(){
		mGesDefiner.registerAllDefinedTouchActions(mTouchActionObserver);
	}
	
	/**
	 * Register a specific touch action of touch screen to default action code
	 * @param touchAction The intended touch action to be listened
	 * **/ 
	public void restoreDefaultOnTouchActionListener(int touchAction){
		mGesDefiner.registerDefinedTouchAction(mTouchActionObserver, touchAction);
	}
	
	@Override
	public void setLongClickable(boolean longClickable) {
		super.setLongClickable(longClickable);
		
		// The observer is null until init runs, so calls made earlier, including any during the
		// superclass constructor, only update the view flag.
		if(null != mTouchActionObserver){
			mTouchActionObserver.setIsLongPressEnabled(longClickable);
		}
	}
	
	public void setLongClickable(boolean longClickable, int longPressUnit) {
		super.setLongClickable(longClickable);
		
		if(null != mTouchActionObserver){
			mTouchActionObserver.setIsLongPressEnabled(longClickable, longPressUnit);
		}
	}
}

/*
 * A list view that keeps its own selected row, moved by hardware keys or by touch gestures handed
 * in through the public OnScreen methods, and that speaks the selected item and plays sounds
 * through SessionManager. Key events pass to the key manager first; up and down move the selection
 * with wraparound, left and right turn pages, and enter or center press the row on key down and
 * click it on key up. Touch flings run a ScrollTask that sends scroll steps to the UI thread until
 * it reaches a border, its time runs out, or another call replaces the fling token. The page size
 * is measured from the child count on the first draw after each setAdapter call.
 */
package com.elvator.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.R;
import com.elvator.common.ScreenTools;
import com.elvator.common.SessionManager;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.Util;
import com.elvator.common.Util2;
import com.elvator.common2.KeyEventObserver;

import java.util.List;

public class CommonListView extends ListView implements KeyEventObserver.OnKeyEventPressedListener{

	private static final int FLING_WITH_KEY_THRESHOLD = 1;
	private static final int HAS_TO_BOTTOM = 2;
	private static final int HAS_TO_TOP = 1;
	/**
	 * Computed once when the class loads, from a fixed set of build keys or
	 * Util.isElvatorKeyboardDevice(). When true, onKeyTap maps digit keys to rows and
	 * readSelectedItem adds a digit prompt.
	 */
	private static final boolean isSpecialKeyBoardDevice=Util.getBuildKey().equals("NOAIN_NOAIN X7-C_NOAIN_X7-C")||Util.getBuildKey().equals("N11_N11_N11")||Util.getBuildKey().equals("alps_HT-F8_HT-F8")||Util
			.getBuildKey().equals("alps_HT-F8_full_nx35asm")||Util.getBuildKey().equals("alps_MY-2016_MY-2016")||Util
			.getBuildKey().equals("alps_DM-2016_DM-2016")||Util.getBuildKey().equals("SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc")||Util.isElvatorKeyboardDevice();
	/**
	 * Gap in pixels kept between the padded edge of the list and an exposed or page-aligned row;
	 * it is passed to setSelectionFromTop.
	 */
	public static final int LIST_CONTENT_VER_PADIING = 3;
	private static final int NOT_TO_END = 0;
	public static final int NO_ITEM_SELECTED = -1;

	/**
	 * Saved as the earlier background when a row had none, so that a non-null mReleasedItemBg or
	 * mUnselectedItemBg still marks a change waiting to be undone.
	 */
	private static final Drawable TRANSPARENT_DRAWABLE = new ColorDrawable(Color.TRANSPARENT);

	private Drawable mPressedItemBg;
	/**
	 * Non-null only while a row shows the pressed look; pressItem checks this so a second press
	 * does not overwrite the saved background.
	 */
	private Drawable mReleasedItemBg;
	/**
	 * Set by setSelectedItemBgbyTheme and left unchanged when the theme matches neither known
	 * value.
	 */
	private Drawable mSelectedItemBg;
	private Drawable mUnselectedItemBg;

	private OnItemShowingListener mItemShowingListener;
	private OnListFlingStoppedListener mStopListener;
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
	private CommonViewKeyManager.OnKeyLongPressedListener mKeyLongPressedListener;
	private OnScrollToBorderListener mScrollToBorderListener;
	private OnSelectionStateListener mSelectionListener;

	/**
	 * The list's own selection index; the built-in ListView selection is not used for this, and
	 * getSelectedView is overridden to return the row at this index.
	 */
	private int mSelectedPosition = NO_ITEM_SELECTED;
	/**
	 * The most recently started fling task; a task stopped by a token change uses this to decide
	 * whether it should still settle the selection.
	 */
	private ScrollTask mScroller;
	/**
	 * A fresh identity object is stored on every updateScrollToken call. A running ScrollTask
	 * stops once its own token no longer matches this one.
	 */
	private Object mFlingToken;
	/**
	 * Guards mFlingToken, which the background fling thread reads and the UI thread replaces.
	 */
	private final Object mFlingTokenLock = new byte[0];

	/**
	 * True from a key down until its key up. isNavigateWithKey also treats it as stale 2000 ms
	 * after the last key down, so touch input is not blocked forever if a key up never arrives.
	 */
	private boolean navigateWithKey = false;

	private boolean enterPromtEnabled=true;

	/**
	 * Cleared after the first spoken border report during a fling, so a fling that keeps hitting
	 * the border speaks only once; set again when the fling ends.
	 */
	private boolean shouldSpeakToBorder=true;

	/**
	 * False while border text is being spoken. The speech callback sets it true again, so border
	 * reports do not overlap.
	 */
	private boolean hasToBorderReportFinished=true;

	private long lastKeyDownTime=0;

	/**
	 * True during a touch fling or a held-key fling. Most OnScreen entry points ignore input and
	 * setSelectedPosition skips reading while it is set.
	 */
	private boolean mScrollWithFling = false;
	/**
	 * Counts key downs since the last redressKeyFling; a held key repeats onKeyDown, so this grows
	 * until key up.
	 */
	private int mKeyDownCount = 0;
	/**
	 * Holds the long-click listener's result so that the enter key up after a handled long press
	 * only restores the row's look and does not also click.
	 */
	private boolean mKeyLongPressedConsumed = false;
	private Context mContext;

	/**
	 * Sees every key before this view does; when it consumes a key, the list logic is skipped.
	 */
	private CommonViewKeyManager mKeyManager = new CommonViewKeyManager();

	/**
	 * Reports taps back to this view through onKeyTap.
	 */
	private KeyEventObserver keyEventObserver=new KeyEventObserver();

	/**
	 * Reset to -1 by setAdapter and then measured in onDraw. For example, 7 visible children and
	 * 30 items give last page index (30-1)/7 = 4 and first position of the last page 4*7 = 28.
	 */
	private int mItemCountPerPage = 10;
	private int mLastPageIndex = 10;

	private int mFirPositionOfLastPage = 10;

	/**
	 * When true (the default), onKeyDown and onKeyUp pass nothing to the list logic except for one
	 * center-key case, so keys reach it only through onKeyDownEvent and onKeyUpEvent.
	 */
	private boolean isExtendsTouchFormActivity =true;

	/**
	 * Bound to the looper of the thread that builds the view. Posted work runs after the current
	 * event, once child views reflect the latest scroll.
	 */
	private final Handler mHandler = new Handler();
	
	/**
	 * Gives the external long-press listener first chance. If it declines, a long press of enter
	 * or center on a selected row triggers the item long click. It returns false even after doing
	 * that.
	 */
	private class CommonListOnKeyLongPressedlistener implements CommonViewKeyManager.OnKeyLongPressedListener{

		@Override
		public boolean onKeyLongPress(int keyCode, KeyEvent event) {
			
			if(mKeyLongPressedListener != null){
				if(mKeyLongPressedListener.onKeyLongPress(keyCode, event)){
					return true;
				}
			}

			if((keyCode == KeyEvent.KEYCODE_ENTER ||
					keyCode == KeyEvent.KEYCODE_DPAD_CENTER)
					&& mSelectedPosition != NO_ITEM_SELECTED){
				longPressItem();
			}
			
			return false;
		}
	}
	
	/**
	 * With no selection it speaks a notice and returns. Otherwise it plays the click effect and
	 * calls the click listener with the row view, which is null if the row is off screen. It then
	 * posts exposeItem so the row is scrolled back into view after the listener's work.
	 */
	private void clickItem() {
		if(mSelectedPosition == NO_ITEM_SELECTED){
			SessionManager.getInstance().speakNow("没有选中项");
			return;
		}
		Util2.speakEffect(Util2.EffectType.EFFECT_TYPE_TB_VIEW_CLICKED);

		OnItemClickListener listener = getOnItemClickListener();
		if(listener != null){
			listener.onItemClick(CommonListView.this, getMySelectedView(), mSelectedPosition, getAdapter().getItemId(mSelectedPosition));
			exposeItemLater(mSelectedPosition);
		}
	}
	/**
	 * Scrolls only when the target is at or beyond an edge of the visible range, and it ignores
	 * positions outside withinRange.
	 */
	private void exposeItem(int toPosition){
		int firstVisiblePostion=getFirstVisiblePosition();
		int lastVisiblePosition=getLastVisiblePosition();
		if(!withinRange(toPosition))
			return;
		if(toPosition<=firstVisiblePostion||toPosition>=lastVisiblePosition){
			View firstVisibilItem=getItemView(toPosition);
			int topLimit=getPaddingTop()+LIST_CONTENT_VER_PADIING;
			int bottomLimit=getHeight()-LIST_CONTENT_VER_PADIING-getPaddingBottom();
			// Aligns the row's top to topLimit when the target is above the first visible row,
			// when its top is cut above topLimit, or when it is taller than the space.
			if(toPosition<firstVisiblePostion||(firstVisibilItem!=null&&(topLimit>firstVisibilItem.getTop()||bottomLimit<firstVisibilItem
					.getHeight()+getPaddingTop()))){
				setSelectionFromTop(toPosition, topLimit);
			}else if(toPosition>lastVisiblePosition){
				setSelectionFromTop(toPosition, bottomLimit);
				exposeItemLater(toPosition);
			}else if(firstVisibilItem.getBottom()>bottomLimit){
				setSelectionFromTop(toPosition, bottomLimit-firstVisibilItem
						.getHeight());
			}
		}
		

	}

	private void exposeItemLater(final int pos) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				exposeItem(pos);
			}
		});
	}

	/**
	 * Returns NO_ITEM_SELECTED whenever nothing is selected. Otherwise it returns the first
	 * visible position, moved one on when that row's top is cut above 0; for example, first
	 * visible 5 with top -12 gives 6.
	 */
	private int getFirstFullyVisiblePosition() {
		if(mSelectedPosition == NO_ITEM_SELECTED)
			return NO_ITEM_SELECTED;

		int startPostion = getFirstVisiblePosition();
		
		View firstChild = getItemView(startPostion);
		if (firstChild == null || firstChild.getTop() < 0)
			startPostion++;
		return startPostion;
	}

	/**
	 * Maps an adapter position to a child index; getChildAt returns null for a position that is
	 * not laid out.
	 */
	private View getItemView(int position) {
		return getChildAt(position - getFirstVisiblePosition());
	}
	/**
	 *<p>描述:	判断列表是否滚动到了开头或未尾
	 *@param direction 滚动时手指移动的方向 （手指向上移动时为负值，向下移动时为正值）
	 *@return 是否列表已滚动到开头或末尾
	 */
	private int hasScrollToBorder(int direction) {
		// Bottom border: the last item is visible, its bottom fits inside the view, and the
		// movement is negative.
		if(getLastVisiblePosition() == getAdapter().getCount() - 1){
			View lastChild = getChildAt(getChildCount() - 1);
			if(lastChild != null && lastChild.getBottom() <= getHeight() && direction < 0)
				return HAS_TO_BOTTOM;
		}
		
		// Top border: item 0 is visible, its top is at or below 0, and the movement is positive.
		if(getFirstVisiblePosition() == 0){
			View firstChild = getChildAt(0);
			if(firstChild != null && firstChild.getTop() >= 0 && direction > 0)
				return HAS_TO_TOP;
		}
		return NOT_TO_END;
	}

	private void init(Context context, AttributeSet attrs){
		mContext = context;
		// The wrapper listener is installed before any key can arrive; it forwards long presses to
		// mKeyLongPressedListener and then to longPressItem.
		mKeyManager.setOnKeyLongPressedListener(new CommonListOnKeyLongPressedlistener());
		
		keyEventObserver.setOnKeyLongPressedListener(CommonListView.this);

		// A list made in code has no attrs; it gets the theme's selected and pressed looks too.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonListView);
		
		Resources r = getResources();

		// Sets the selected look from the theme before the pressed look is read from attributes.
		setSelectedItemBgbyTheme();
		
		Drawable pressedBg = a.getDrawable(R.styleable.CommonListView_pressed_item_bg);
		mPressedItemBg = pressedBg == null ?
				new ColorDrawable(r.getColor(R.color.common_list_item_bg_pressed))
				: pressedBg;

		a.recycle();
		
		setSelector(new ColorDrawable(getResources().getColor(R.color.transparent)));//去除item获取焦点时的闪烁效果
	}

	private boolean isKeyFlingPossible(){
		return mKeyDownCount > FLING_WITH_KEY_THRESHOLD;
	}

	/**
	 * A key navigation counts only while its last key down is under 2000 ms old.
	 */
	private boolean isNavigateWithKey() {
		return navigateWithKey && Math.abs(System.currentTimeMillis()-lastKeyDownTime)<2000;
	}

	/**
	 * Calls the long-click listener with the selected row's view and id, and keeps its return
	 * value in mKeyLongPressedConsumed.
	 */
	private void longPressItem() {
		if(mOnItemLongClickListener != null) {
			mKeyLongPressedConsumed = mOnItemLongClickListener.onItemLongClick(CommonListView.this, getMySelectedView(), mSelectedPosition, getAdapter()
					.getItemId(mSelectedPosition));
		}
	}

	/**
	 * The listener may give text to speak, or null for sound only.
	 */
	private void onScrollToBorder(boolean isToTop, boolean byFling){
		String speakString = null;
		if(mScrollToBorderListener != null){
			speakString = mScrollToBorderListener.onScrollToEnd(CommonListView.this, isToTop, getAdapter().getCount());
		}
		reportScrollToBorder(isToTop, byFling, speakString);

	}

	/**
	 * Posted so that it runs after the scroll's layout. The selection then follows the first fully
	 * visible row and plays the pitch sound; the row is read only when no fling is active.
	 */
	private void onScrollingOnScreen(final boolean flingFromCurrentPosition){
		mHandler.post( new Runnable() {
			@Override
			public void run() {
				int pos = getFirstFullyVisiblePosition();
				if (pos != mSelectedPosition) {
					playScrollSound();

					setSelectedPosition(pos, pos != mSelectedPosition, false);
				}
			}
		});
	}

	/**
	 * With 7 per page and last page 4, selection 30 gives page 5. That reports the bottom border
	 * and falls back to page 4, which selects 28. When selection is already 28, the page stays 5
	 * and no page is turned.
	 */
	private void pageDown(){
		int pageIndex = mSelectedPosition / mItemCountPerPage + 1;
		if (pageIndex > mLastPageIndex) {
			onScrollToBorder(false, false);
			pageIndex = mSelectedPosition == mFirPositionOfLastPage ? pageIndex : mLastPageIndex;
		}
		if (pageIndex <= mLastPageIndex)
			turnToPage(pageIndex);
	}
	
	/**
	 * Selection 3 with 7 per page gives page -1, which reports the top border and goes to page 0.
	 * Selection 0 keeps -1 and stays put.
	 */
	private void pageUp(){
		int pageIndex = mSelectedPosition / mItemCountPerPage - 1;
		if (pageIndex < 0) {
			onScrollToBorder(true, false);
			pageIndex = mSelectedPosition == 0 ? pageIndex : 0;
		}
		if (pageIndex >= 0)
			turnToPage(pageIndex);
	}

	private void playScrollSound() {
		// Pitch rises with position from 0.5 toward 1.5; position 5 of 10 gives 1.0.
		float pitch = (float) mSelectedPosition / getAdapter().getCount() + 0.5f;
		SessionManager.getInstance().soundNow(Util2.EffectType.EFFECT_TYPE_TB_VIEW_SCROLLED_TONE, 1.0f, pitch, true);
	}

	/**
	 * Swaps in the pressed background only when no press is already shown, saving the old
	 * background for releaseItem.
	 */
	private void pressItem(){
		View currentSelectedView = getMySelectedView();
		if (currentSelectedView != null && mReleasedItemBg == null) {
			mReleasedItemBg = currentSelectedView.getBackground();
			mReleasedItemBg = mReleasedItemBg == null ?
					TRANSPARENT_DRAWABLE : mReleasedItemBg;
			currentSelectedView.setBackgroundDrawable(mPressedItemBg);
		}
	}

	/**
	 * Runs when a touch fling ends and selects the first fully visible row. If that row is already
	 * selected, the selection is cleared first so that setSelectedPosition sees a change and
	 * applies the highlight and reading that were skipped during the fling.
	 */
	private void redressFingerFling() {
		if(mScrollWithFling) {
			mScrollWithFling = false;
			int position = getFirstFullyVisiblePosition();
			if(position == mSelectedPosition) {
				setToUnselectedView(getMySelectedView());
				mSelectedPosition = NO_ITEM_SELECTED;
			}
			setSelectedPosition(position);

			if(mStopListener != null) {
				mStopListener.onListFlingStopped(getFirstVisiblePosition(), getLastVisiblePosition());
			}
		}
	}

	/**
	 * Runs on key up and on enter down. Paging snaps to the first row of the current page.
	 * Otherwise the same position is set again, which plays the sound and reads the row now that
	 * the fling flag is clear. The key count is always reset.
	 */
	private void redressKeyFling(boolean changePage) {
		if(mScrollWithFling) {
			mScrollWithFling = false;
			shouldSpeakToBorder = true;
			if(changePage)
				turnToPage(mSelectedPosition / mItemCountPerPage);
			else
				setSelectedPosition(mSelectedPosition);
			if(mStopListener != null) {
				mStopListener.onListFlingStopped(getFirstVisiblePosition(), getLastVisiblePosition());
			}
		}
		mKeyDownCount = 0;
	}

	/**
	 * The background is restored at once, and the click runs on the next message.
	 */
	private void releaseAndClickItem(){
		releaseItem();
		mHandler.post( new Runnable() {
			@Override
			public void run() {
				clickItem();
			}
		});
	}

	private void releaseItem(){
		View currentSelectedView = getMySelectedView();
		if (currentSelectedView != null && mReleasedItemBg != null) {
			currentSelectedView.setBackgroundDrawable(mReleasedItemBg);
		}
		mReleasedItemBg = null;
	}

	/**
	 * Returns true when the adapter has items. With none, it clears the selection and returns
	 * false. It assumes an adapter is set.
	 */
	private boolean reportIfListIsEmpty() {
		if(getAdapter().getCount() > 0)
			return true;

		setSelectedPosition(NO_ITEM_SELECTED);

		return false;
	}

	/**
	 * The first flag is true for the top border and picks the up chime. The chime plays on every
	 * call, but speech is gated by shouldSpeakToBorder and by the previous report having finished.
	 */
	private void reportScrollToBorder(boolean atBorder, boolean byFling, String text){
		if(atBorder){
			SessionManager.getInstance().soundNow(Util2.EffectType.EFFECT_TYPE_TB_CHIME_UP, true);
		}else{
			SessionManager.getInstance().soundNow(Util2.EffectType.EFFECT_TYPE_TB_CHIME_DOWN, true);
		}
		if(shouldSpeakToBorder&&hasToBorderReportFinished){
			hasToBorderReportFinished=false;
			if(text != null) {
				SessionManager.getInstance().speakNowToEndWithRunnable(text, new Runnable() {
					
					@Override
					public void run() {
						hasToBorderReportFinished=true;
					}
				});
			}else{
				hasToBorderReportFinished=true;
			}

			if(mScrollWithFling) {
				shouldSpeakToBorder = false;
			}
		}
	}

	/**
	 * The second key down without a key up in between turns on fling mode and clears queued
	 * speech.
	 */
	private void scrollWithKey(){
		if(mSelectedPosition == NO_ITEM_SELECTED)
			return;

		++mKeyDownCount;

		if(!mScrollWithFling) {
			if(isKeyFlingPossible()) {
				mScrollWithFling = true;
				SessionManager.getInstance().clearRemainSpeakItems();
			}
		}
	}

	private void selectItem(int pos){
		setSelectedPosition(pos);
		exposeItemLater(mSelectedPosition);
	}
	/**
	 * Wraps around: with 5 items, selection 0 goes to 4, 3 goes to 2, and no selection goes to 0.
	 */
	private boolean selectLastItem(){
		if(!reportIfListIsEmpty())
			return false;
		int count = getAdapter().getCount();

		int newPos = mSelectedPosition > 0 ? mSelectedPosition - 1 : 0;

		selectItem(mSelectedPosition == 0 ? count - 1 : newPos);
		return true;
	}

	/**
	 * No selection (-1) goes to 0. With 5 items, selection 4 reports the bottom border and wraps
	 * to 0.
	 */
	private boolean selectNextItem(){
		if(!reportIfListIsEmpty())
			return false;

		int count = getAdapter().getCount();
		int newPos = (mSelectedPosition + 1) % count;

		if (mSelectedPosition == count - 1)
			onScrollToBorder(false, false);

		selectItem(newPos);
		return true;
	}

	/**
	 * Page 2 with 7 per page selects position 14 and places it 3 pixels below the top.
	 */
	private void turnToPage(int pageIndex){
		setSelectedPosition(pageIndex * mItemCountPerPage, true, true);
		setSelectionFromTop(mSelectedPosition, LIST_CONTENT_VER_PADIING);
	}

	/**
	 * Shows the pressed look for 100 ms, then restores it and clicks.
	 */
	public void clickItemOnScreen() {
		if(isNavigateWithKey() || mScrollWithFling) {
			return;
		}
		if(!reportIfListIsEmpty())
			return;

		pressItem();

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				releaseAndClickItem();
			}
		}, 100);
	}

	/**
	 * @see android.os.AsyncTask#execute(Object...)
	 */
	public void flingOnScreen(float velocity) {
		// Selects the first item when nothing is selected, even if key navigation then makes the
		// fling be ignored.
		if(mSelectedPosition == NO_ITEM_SELECTED && getAdapter().getCount() > 0) {
			selectItem(0);
		}
		if(isNavigateWithKey())
			return;

		mScrollWithFling = true;
		SessionManager.getInstance().clearRemainSpeakItems();

		int pixsecond= ScreenTools.pixToDp(getContext(), (int) velocity);
		// Constructing the task replaces the fling token, which stops any earlier task.
		mScroller = new ScrollTask();
		mScroller.execute(pixsecond);

	}

	public View getMySelectedView() {
		return getItemView(mSelectedPosition);
	}
	
	public OnItemShowingListener getOnItemShowingListener() {
		return mItemShowingListener;
	}
	
	/**
	 * Returns the cmdStrId of a selected CmdListItem, or 0 for no selection or any other item
	 * type. The cast holds because setAdapter accepts only CommonListAdapter.
	 */
	public int getSelectedHelperId(){
		CommonListAdapter adapter = (CommonListAdapter)getAdapter();
		if(mSelectedPosition < 0 || mSelectedPosition >= adapter.getCount()) {
			return 0;
		}
		CommonListItem li = adapter.getItem(mSelectedPosition);
		if(!(li instanceof CmdListItem))
			return 0;
		return ((CmdListItem)li).cmdStrId;
	}

	/**
	 * Returns an empty string with no selection and null when the item gives no text. The serial
	 * part is formatted with the 1-based position and the count, so position 2 of 10 gives the
	 * values 3 and 10. It is put before or after the item text according to the prompt-first
	 * setting, unless the item opts out.
	 */
	public String getSelectedItemSpeakString() {
		int count;
		String info="";
		String serialnum="";
		String serialPromtInfo="";
		boolean serialPromtEnabled=false;
		boolean serialPromtFirst=false;
		if(mSelectedPosition != NO_ITEM_SELECTED){
			serialPromtEnabled=SessionManager.getInstance().getConfigSerialPromptEnabled();
			serialPromtFirst=SessionManager.getInstance().getConfigPromptAtFirst();
			
			int pos = mSelectedPosition ;
			CommonListAdapter adapter = (CommonListAdapter)getAdapter();
			count = adapter.getCount();
			CommonListItem currentItem = adapter.getItem(mSelectedPosition);
			Resources resource=getContext().getResources();
			String modeString=resource.getString(R.string.clv_serial_num_report);
			serialnum=String.format(modeString, pos + 1, count);
			String mode= resource.getString(R.string.num_report_mode_value);
			serialPromtInfo = mode + serialnum;
			if(currentItem.notToReportSerialNum()){
				serialPromtEnabled=false;
			}
			info = currentItem.getCommonSpeakString(getContext());
			if(info == null)
				return info;
			String modeAutoString=resource.getString(R.string.num_report_mode_auto);
			if(serialPromtEnabled){
				if(serialPromtFirst){
					info = serialPromtInfo + modeAutoString + info;
				}else{
					info = modeAutoString + info + serialPromtInfo;
				}
			}
			
		}

		return info;
	}

	public ListItem getSelectedListItem() {
		CommonListAdapter adapter = (CommonListAdapter)getAdapter();
		if(mSelectedPosition < 0 || mSelectedPosition >= adapter.getCount()) {
			return null;
		}
		CommonListItem li = adapter.getItem(mSelectedPosition);
		return li instanceof ListItem ? (ListItem)li : null;
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}

	@Override
	public View getSelectedView() {
		return getItemView(mSelectedPosition);
	}

	public boolean isEnterPromtEnabled() {
		return enterPromtEnabled;
	}

	public boolean isFling() {
		return mScrollWithFling;
	}

	/**
	 * Clears any pressed look first, then runs the long click on the next message.
	 */
	public void longPressItemOnScreen(){
		if(isNavigateWithKey() || mScrollWithFling) {
			return;
		}
		if(!reportIfListIsEmpty())
			return;

		releaseItem();
		mHandler.post( new Runnable() {
			@Override
			public void run() {
				longPressItem();
			}
		});
	}


	/**
	 * Measures the page size once, on the first draw with children after setAdapter set it to -1.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);	
		
		if (mItemCountPerPage < 0 && getChildCount() > 0) {
			mItemCountPerPage = getChildCount();
			
			int count = getAdapter().getCount();
			mLastPageIndex = (count - 1) / mItemCountPerPage;
			mFirPositionOfLastPage = mLastPageIndex * mItemCountPerPage;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		if(!isExtendsTouchFormActivity)
			return onKeyDownEvent(keyCode, event);
		else{
			return false;
		}
	}
	/**
	 * Replacing the token stops a running touch fling. The observer sees every key even when the
	 * key manager consumes it. Enter or center ends any key fling and only presses the row; the
	 * click waits for key up.
	 */
	public  final boolean onKeyDownEvent(int keyCode, KeyEvent event){
		updateScrollToken();
		keyEventObserver.onKeyDown(keyCode, event);
		if(mKeyManager.onKeyDown(this, keyCode, event)){
			return true;
		}
		
		navigateWithKey = true;
		lastKeyDownTime = System.currentTimeMillis();
		if(keyCode == TouchFormActivity.getUpKeyCodeStatic()){
			scrollWithKey();
			selectLastItem();
		}else if(keyCode == TouchFormActivity.getDownKeyCodeStatic()){
			scrollWithKey();
			selectNextItem();
		}else if(keyCode == TouchFormActivity.getLeftKeyCodeStatic()){
			scrollWithKey();
			pageUp();
		}else if(keyCode == TouchFormActivity.getRightKeyCodeStatic()){
			scrollWithKey();
			pageDown();
		}else if(keyCode == TouchFormActivity.getEnterKeyCodeStatic() ||
				keyCode == TouchFormActivity.getCenterKeyCodeStatic()){
			if(!reportIfListIsEmpty())
				return true;

			redressKeyFling(false);
			pressItem();
		}else{
			return false;
		}
		return true;		
	}
	/**
	 * One build key has its center key up passed to the hosting ListTouchFormActivity when the
	 * context is one; otherwise it runs the list's key-up logic.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event){
		if(!isExtendsTouchFormActivity)
			return onKeyUpEvent(keyCode, event);
		else {
			// 此设备的中心键抬起单独处理
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && "SPRD_NOAIN F2016_sp9830aef_5m_volte_cmcc".equals(Util.getBuildKey())) {
				if (mContext instanceof ListTouchFormActivity) {
					ListTouchFormActivity listTouchFormActivity = (ListTouchFormActivity) mContext;
					listTouchFormActivity.onKeyUp(keyCode, event);
					return false;
				} else {
					return onKeyUpEvent(keyCode, event);
				}
			} else {
				return false;
			}
		}
	}
	/**
	 * Up and down settle a key fling in place, while left and right settle it at the start of the
	 * page.
	 */
	public final boolean onKeyUpEvent(int keyCode, KeyEvent event){
		updateScrollToken();
		keyEventObserver.onKeyUp(keyCode, event);
		if(mKeyManager.onKeyUp(this, keyCode, event)){
			return true;
		}
		
		navigateWithKey = false;
		
		if(keyCode == TouchFormActivity.getUpKeyCodeStatic() || keyCode == TouchFormActivity.getDownKeyCodeStatic()) {
			redressKeyFling(false);
		} else if(keyCode == TouchFormActivity.getLeftKeyCodeStatic() || keyCode == TouchFormActivity.getRightKeyCodeStatic()) {
			redressKeyFling(true);
		} else if(keyCode == TouchFormActivity.getEnterKeyCodeStatic() ||
				keyCode == TouchFormActivity.getCenterKeyCodeStatic()){
			if(mSelectedPosition != NO_ITEM_SELECTED){
				if(mKeyLongPressedConsumed) {
					releaseItem();
				} else {
					releaseAndClickItem();
				}
			}
			mKeyLongPressedConsumed = false;
		}else{
			return false;
		}
		return true;
	}
	@Override
	public boolean onKeyTap(int keyCode) {
		int selectpos=NO_ITEM_SELECTED;
		// 数字键1~9对应第0~8项，数字键0对应第9项
		if(isSpecialKeyBoardDevice && keyCode>=KeyEvent.KEYCODE_0 && keyCode<=KeyEvent.KEYCODE_9){
			selectpos=keyCode==KeyEvent.KEYCODE_0?9:keyCode-KeyEvent.KEYCODE_1;
			clickItem(selectpos);
		}
		return selectpos!=NO_ITEM_SELECTED;
	}
	private void clickItem(int selectPosition) {
		selectItem(selectPosition);
		if(mSelectedPosition==selectPosition){
			clickItem();
		}

	}
	public void pageDownOnScreen() {
		if(isNavigateWithKey() || mScrollWithFling) {
			return;
		}
		if(mSelectedPosition == NO_ITEM_SELECTED)
			return;
		pageDown();
	}

	public void pageUpOnScreen(){
		if(isNavigateWithKey() || mScrollWithFling) {
			return;
		}
		if(mSelectedPosition == NO_ITEM_SELECTED)
			return;
		pageUp();
	}
	public void pressItemOnScreen() {
		if(isNavigateWithKey() || mScrollWithFling) {
			return;
		}
		if(mSelectedPosition != NO_ITEM_SELECTED) {
			pressItem();
		}
	}

	/**
	 * A CmdListItem with a touch action runs that action instead of being spoken. Otherwise, on
	 * special keyboard devices rows 0 to 9 get a prompt naming their digit, so row 9 names 0 and
	 * row 4 names 5.
	 */
	public void readSelectedItem(){
		boolean isSpecialItemRead=false;
		ListItem seletedItem=getSelectedListItem();
		if(null!=seletedItem&&seletedItem instanceof CmdListItem){
			CmdListItem cmdItem=(CmdListItem)seletedItem;
			if(cmdItem.iTouchAction!=null){
				isSpecialItemRead=true;
				cmdItem.iTouchAction.doSomething(cmdItem);
			}
		}
		
		if(isSpecialItemRead)
			return;
		String readString = getSelectedItemSpeakString();
		if(readString==null){
			return;
		}
		if(SessionManager.getInstance().GBool("AllowReportOperateTipInfo", true)&&isEnterPromtEnabled()){
			int mSelectedPosition=getSelectedPosition();
			if(isSpecialKeyBoardDevice&&mSelectedPosition<10){
				int promptPosition=mSelectedPosition==9 ? 0:(mSelectedPosition+1);
				SessionManager.getInstance().speakNow(readString+"[p2000]按数字"+promptPosition+"键打开");
			}else{
				SessionManager.getInstance().speakNow(readString);
			}
		}else{
			SessionManager.getInstance().speakNow(readString);
		}
	}

	public void releaseItemOnScreen() {
		if(isNavigateWithKey() || mScrollWithFling) {
			return;
		}
		if(mSelectedPosition != NO_ITEM_SELECTED) {
			releaseItem();
		}
	}

	/**
	 * Uses the first visible row as anchor for positive amounts and the last for others, and moves
	 * its top by the amount. A top of -5 with amount 16 becomes 11.
	 */
	protected void scroll(int amount) {
		int firstVisiblePostion=amount>0?getFirstVisiblePosition():getLastVisiblePosition();

		if(getItemView(firstVisiblePostion)!=null)
			setSelectionFromTop(
					firstVisiblePostion, getItemView(
							firstVisiblePostion).getTop() + amount
				);			
	}


	/**
	 * Returns true only when the list actually moved. After each move the selection follows the
	 * first fully visible row.
	 */
	public boolean scrollOnScreen(int prevX, int amount) {
		if(mSelectedPosition == NO_ITEM_SELECTED && getAdapter().getCount() > 0) {
			selectItem(0);
		}

		if(isNavigateWithKey() || amount == 0)
			return false;

		boolean ret = false;
		updateScrollToken();
		ret = scrollWithBorderChecking(prevX, amount);
		onScrollingOnScreen(true);
		return ret;
	}

	/**
	 * At a border, the border is reported only when direction is larger in magnitude than prevX;
	 * otherwise the list scrolls by direction.
	 */
	protected boolean scrollWithBorderChecking(int prevX, int direction) {
		boolean ret = false;
		int atEnd = hasScrollToBorder(direction);
		if (atEnd != NOT_TO_END){
			if(Math.abs(direction) > Math.abs(prevX))
				onScrollToBorder(atEnd == HAS_TO_TOP, true);
		}else{
			scroll(direction);
			ret = true;
		}
		return ret;
	}

	public void selectItemOnScreen(int pos){
		if(isNavigateWithKey() || mScrollWithFling) {
			return;
		}
		selectItem(pos);
	}

	public boolean selectLastItemOnScreen(){
		if(isNavigateWithKey() || mScrollWithFling) {
			return false;
		}
		return selectLastItem();
	}

	public boolean selectNextItemOnScreen(){
		if(isNavigateWithKey() || mScrollWithFling) {
			return false;
		}
		return selectNextItem();
	}

	public void setEnterPromtEnabled(boolean enablePromt) {
		this.enterPromtEnabled = enablePromt;
	}

	public void setExtendsTouchFormActivity(boolean isExtendsTouchFormActivity) {
		this.isExtendsTouchFormActivity = isExtendsTouchFormActivity;
	}

	public void setItemsData(List<? extends ListItem> list) {
		setAdapter(new CommonListDfAdapter(getContext(), list));
	}

	@Override
	public void setOnItemLongClickListener(
			AdapterView.OnItemLongClickListener l) {
		// Kept here rather than given to ListView, and called only through longPressItem.
		mOnItemLongClickListener = l;
	}
	
	public void setOnItemShowingListener(OnItemShowingListener listener) {
		mItemShowingListener = listener;
	}
	
	@Override
	public void setOnKeyListener(View.OnKeyListener l) {
		// Routed to the key manager, which sees keys before the list logic.
		mKeyManager.setOnKeyListener(l);
	}

	public void setOnKeyLongPressedListener(CommonViewKeyManager.OnKeyLongPressedListener l) {
		mKeyLongPressedListener = l;
	}
	public void setOnListFlingStopedListener(OnListFlingStoppedListener l) {
		mStopListener = l;
	}

	public void setOnScrollToEndListener(OnScrollToBorderListener l){
		mScrollToBorderListener = l;
	}
	
	public void setOnSelectionStateListener(OnSelectionStateListener l){
		mSelectionListener = l;
	}
	public void setSelectedItemBgbyTheme(){
		if(ListTouchFormActivity.LISTTOUCHFORMTHEME == ListTouchFormActivity.LISTTOUCHFORMTHEME_1){
			mSelectedItemBg= new ColorDrawable(getResources().getColor(R.color.common_list_item_bg_selected));
		}else if(ListTouchFormActivity.LISTTOUCHFORMTHEME == ListTouchFormActivity.LISTTOUCHFORMTHEME_2){
			mSelectedItemBg= new ColorDrawable(getResources().getColor(R.color.common_list_item_bg_selected_2));
		}
	}
	public void setSelectedPosition(int pos) {
		setSelectedPosition(pos, true, true);
	}

	/**
	 * The adapter is told even when the row view is null. The row's own background is saved so
	 * that setToUnselectedView can restore it.
	 */
	void setToSelectedView(View v) {
		((CommonListAdapter)getAdapter()).setToSelectedRow(getContext(), mSelectedPosition, v);
		if(v != null) {
			mUnselectedItemBg = v.getBackground();
			mUnselectedItemBg = mUnselectedItemBg == null ?
					TRANSPARENT_DRAWABLE : mUnselectedItemBg;
			v.setBackgroundDrawable(mSelectedItemBg);
		}
	}

	/**
	 * Must run while mSelectedPosition still holds the old position, because that index is passed
	 * to the adapter.
	 */
	void setToUnselectedView(View v) {
		if(v != null && mUnselectedItemBg != null) {
			v.setBackgroundDrawable(mUnselectedItemBg);
		}
		mUnselectedItemBg = null;
		((CommonListAdapter)getAdapter()).setToUnselectedRow(getContext(), mSelectedPosition, v);
	}

	@Override
	public final void setAdapter(ListAdapter adapter) {
		// Accepts only a CommonListAdapter or null; the casts in this class rely on that.
		if(adapter != null && !(adapter instanceof CommonListAdapter))
			throw new IllegalArgumentException();
		updateScrollToken();
		super.setAdapter(adapter);
		mItemCountPerPage = -1;
		// Cleared before setSelectedPosition so no row of the old adapter is unselected.
		mSelectedPosition = NO_ITEM_SELECTED;
		if(adapter != null) {
			setSelectedPosition(NO_ITEM_SELECTED);
			((BaseAdapter)adapter).registerDataSetObserver(new DataSetObserver() {
				
				@Override
				public void onChanged() {
					int itemCount = adapter.getCount();
					// Recomputes the page metrics. A shrinking list clears the index first, so the
					// removed row is not unselected, then moves to item 0 without reading or
					// sound.
					mLastPageIndex = (itemCount - 1) / mItemCountPerPage;
					mFirPositionOfLastPage = mLastPageIndex * mItemCountPerPage;
					if(itemCount == 0) {
						mSelectedPosition = NO_ITEM_SELECTED;
						setSelectedPosition(NO_ITEM_SELECTED);
					} else if(mSelectedPosition > itemCount - 1) {
						mSelectedPosition = NO_ITEM_SELECTED;
						setSelectedPosition(0, false, false);
					}
				}
			});
		} else {
			setSelectedPosition(NO_ITEM_SELECTED);
		}
	}
	
	public void setSelectedPosition(int pos, boolean readItem, boolean playSound){

		int oldPos = mSelectedPosition;
		boolean fling = mScrollWithFling;

		OnSelectionStateListener listener=mSelectionListener;
		// Vibrates on every call, even when the position is rejected.
		Util.notifyVibrate(mContext);
		
		// An unchanged position still plays the sound and reads the row; this is how
		// redressKeyFling re-announces it.
		if (withinRange(pos)) {
			if(oldPos != pos){
				if(oldPos != NO_ITEM_SELECTED){
					View oldSelectedView = getMySelectedView();
					setToUnselectedView(oldSelectedView);
					if(listener != null){
						listener.onSelectionLosted(CommonListView.this, oldPos, oldSelectedView, fling);
					}
				}

				mSelectedPosition = pos;
				
				if(pos != NO_ITEM_SELECTED){
					View newSelectedView = getMySelectedView();
					// During a touch fling the highlight is skipped, and redressFingerFling
					// applies it later; during a held-key fling it is applied.
					if(!fling || isKeyFlingPossible())
						setToSelectedView(newSelectedView);
					if(listener != null)
						listener.onSelectionGot(CommonListView.this, pos, newSelectedView, fling);
				}
			}
			
			if(playSound) {
				Util2.speakEffect(Util2.EffectType.EFFECT_TYPE_LINE_SWITCH);
			}
			
			if(readItem && !mScrollWithFling)
				readSelectedItem();
			
		}
	}

	/**
	 *@param numArray 直达数字文本数组
	 */
	public void setItemsData(int[] numArray) {
		setAdapter(new CommonListDfAdapter(getContext(), numArray));

	}

	public interface OnItemShowingListener {

		/**
		 *<p>描述: Item显示状态改变
		 *@param position item的index
		 *@param isShowing 是否显示
		 */
		public void onItemShowing(int position, boolean isShowing);
	}

	public interface OnSelectionStateListener {
		/**
		 * byFling is the fling flag at the time setSelectedPosition was called.
		 */
		void onSelectionLosted(CommonListView l, int pos, View oldSelectedView, boolean byFling);
		void onSelectionGot(CommonListView l, int pos, View newSelectedView, boolean byFling);
	}

	public interface OnListFlingStoppedListener {
		/**
		 *<p>描述: 列表快速滚动结束
		 */
		void onListFlingStopped(int firstVisibleItem, int lastVisibleItem);
	}

	public interface OnScrollToBorderListener {

		/**
		 * 到达列表起始或结束位置时回调
		 * @param l
		 * @param isToTop true： 到达顶部，false: 到达底部
		 * @param totalItemCount 列表总项数
		 * @return  等待朗读的文字
		 */
		String onScrollToEnd(CommonListView l, boolean isToTop, int totalItemCount);

	}

	/**
	 * Steps are computed off the UI thread, while every view change happens in onProgressUpdate on
	 * the UI thread.
	 */
	private class ScrollTask extends AsyncTask<Integer, Integer, Boolean> {
		Object token = null;
		// Set on the UI thread, where the border is checked, once the fling reaches it.
		volatile boolean reachedBorder = false;

		public ScrollTask() {
			token = updateScrollToken();
		}

		@Override
		protected Boolean doInBackground(Integer... velocities) {
			int duration = 0;
			int timeGap = 10;
			int velocity=velocities[0];
			// Velocity 4200 gives 2200, so it runs for min(2000, 1050) = 1050 ms, which is 105
			// steps of min(8, 7)^2 = 49 pixels. Velocity 0 gives 0 ms, so no steps run.
			int moveStartDistance=Math.abs(velocity)-2000;
			int moveTimes=Math.min(2000, moveStartDistance/4+500);
			int eachTimeMove=(int)Math.pow(Math.min(8, moveStartDistance/1100+5),2);
			eachTimeMove=velocity>0?eachTimeMove:-eachTimeMove;
			while(duration < moveTimes){
				synchronized(mFlingTokenLock) {
					if(this.token != mFlingToken) {
						// A replaced token stops the loop. It returns true, so the selection is
						// settled, only if no newer ScrollTask took over.
						return mScroller == this;
					}
				}

				if (reachedBorder){
					return true;
				}

				publishProgress(eachTimeMove);
				
				try {
					Thread.sleep(timeGap);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				duration += timeGap;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Border speech is always allowed again, even when the selection is not settled.
			if(result)
				redressFingerFling();
			shouldSpeakToBorder = true;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			synchronized(mFlingTokenLock) {
				if(token != mFlingToken || reachedBorder)
					return;
				// The views are queried and the border reported here, on the UI thread. The step
				// has the fling's sign.
				int atBorder = hasScrollToBorder(values[0]);
				if (atBorder != NOT_TO_END){
					reachedBorder = true;
					onScrollToBorder((atBorder == HAS_TO_TOP), true);
					return;
				}
				scroll(values[0]);
				onScrollingOnScreen(false);
			}
		}
	}

	public CommonListView(Context context) {
		super(context);

		init(context, null);
	}

	public CommonListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context, attrs);
	}

	public CommonListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context, attrs);
	}

	/**
	 * Each call creates a new identity object. ScrollTask compares its token by reference, so
	 * every call cancels any fling still running.
	 */
	private Object updateScrollToken() {
		synchronized(mFlingTokenLock) {
			mFlingToken = new byte[0];
			return mFlingToken;
		}
	}

	private boolean withinRange(int pos) {
		Adapter a = getAdapter();
		// NO_ITEM_SELECTED passes only with no adapter or an empty one. With items, only positions
		// 0 to count-1 pass, so clearing the selection is ignored.
		return (a == null && pos == NO_ITEM_SELECTED) ||
				(a != null && pos >= 0 && pos <  a.getCount()) ||
				(a != null && a.getCount() == 0 && pos == NO_ITEM_SELECTED);
	}
	
}

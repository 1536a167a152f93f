/*
 * An abstract list screen that turns string resource ids into list rows and moves through a stack
 * of menu levels. It uses a plain list view for normal users (SingtonSettings.isForNormalUser())
 * and a gesture list view with spoken prompts otherwise. onCreate picks the layout and view.
 * Subclasses then fill mItemList through setData or notifyNewLevelEnter, and
 * notifyBackToPreviousLevel pops levels. mCurrentLevel counts pushed Levels, so the top level is
 * mLevelList.get(mCurrentLevel - 1), and the two must change together. Rows flagged isDummy are
 * filled lazily through updateItems as they scroll.
 */
package com.elvator.common;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.elvator.common.view.CommonGestureListView;
import com.elvator.common.view.CommonListDfItem;
import com.elvator.common.view.CommonListView;
import com.elvator.common.view.CommonNormalListView;
import com.elvator.push.PushTask;

import java.util.ArrayList;
import java.util.List;

@TargetApi(15)
public abstract class ListTouchFormActivity extends TouchFormActivity {
	/**
	 * Theme currently applied to mListView; notifyThemeChange compares against it to skip
	 * restyling, and onCreate resets it to theme 1.
	 */
	private int mCurrentListTouchFormTheme=LISTTOUCHFORMTHEME_1;
	/**
	 * Shared row list: setData clears and refills it, the list views receive this same object, and
	 * the scroll callbacks index it by position.
	 */
	public List<ListItem> mItemList = new ArrayList<ListItem>();
	public Util.OnGestureListener gestureListener = null;
	public BaseAdapter mListAdapter;
	protected String mPrefixStr = null;
	protected String mSuffixStr = null;
	
	public CommonGestureListView mListView;
	/**
	 * When true, onResume speaks the entry prompt through postOnCreate every time the screen
	 * resumes.
	 */
	public boolean ifPlayEnterStringOnResume = true;
	CommonListView.OnItemShowingListener onItemShowingListener = new CommonListView.OnItemShowingListener() {
		// 在显示出来的条目改变的时候回调
		// 伪条目需要更新数据
		@Override
		public void onItemShowing(int position, boolean showing) {
			// Acts only when a row reports it is not showing; position indexes mItemList directly,
			// so it must be within its bounds.
			if (showing == false) {
				ListItem item = mItemList.get(position);
				if (item.isDummy) {
					updateItems(position, position + 1);
				}
			}
		}
	};

	CommonListView.OnListFlingStoppedListener onListFlingStopedListener = new CommonListView.OnListFlingStoppedListener() {

		@Override
		public void onListFlingStopped(int firstVisibleItemIndex,
				int lastVisibleItemIndex) {
			// Skips indexes outside mItemList and fills dummy rows one at a time, then redraws
			// once only if any changed; e.g. visible 3..6 with row 5 a dummy calls updateItems(5,
			// 6) and then a single notifyDataSetChanged.
			boolean isChanged = false;
			for (int i = firstVisibleItemIndex; i <= lastVisibleItemIndex; i++) {

				if (i >= 0 && i < mItemList.size()) {
					ListItem item = mItemList.get(i);
					if (item.isDummy) {
						isChanged = true;
						updateItems(i, i + 1);
					}
				}
			}
			if (isChanged) {
				mListAdapter.notifyDataSetChanged();
			}

		}
	};
	
	
	/**
	 * 主题1 黑底白字
	 */
	public static int LISTTOUCHFORMTHEME_1 = 1;
	
	/**
	 * 主题2 白底黑字
	 */
	public static int LISTTOUCHFORMTHEME_2 = 2;
					
	/**
	 * 默认为黑底白字
	 */
	public static int LISTTOUCHFORMTHEME = 1;
	
	/**
	 * Set only in normal-user mode, while mListView is set only otherwise; the other field stays
	 * null, so every access is guarded by the same mode check.
	 */
	public CommonNormalListView mNormalListView;

	/**
	 * 伪条目需要更新时回调，子类重载此方法更新指定范围内的条目
	 */
	protected void updateItems(int indexFrom, int indexTo) {

	}

	/**
	 * One entry of the navigation stack: row ids, optional description ids, the click listener,
	 * hooks run before entering or returning, and the selection saved when a deeper level is
	 * pushed.
	 */
	public static class Level {
		int[] ids;
		int[] descriptionStrIds;
		public String enterString;
		String contextHelpString;
		AdapterView.OnItemClickListener listener;
		IdsPrepareInterface idsPrepareEnter; //进入此级之前对idlist进行预处理的接口
		IdsPrepareInterface idsPrepareBack; //后退到此级之前对idlist进行预处理的接口
		/**
		 * -1 means nothing saved; notifyBackToPreviousLevel restores the position only when both
		 * saved values are at least 0.
		 */
		int savedItemIndex; //二级以上层次时保存当前选中项目
		int savedDistanceFromTop; //二级以上层次时保存当前选中项目距离top的距离;

		public Level(int[] ids,
				AdapterView.OnItemClickListener listener,
				IdsPrepareInterface idsPrepareEnter,
				IdsPrepareInterface idsPrepareBack) {
			this.ids = ids;
			this.listener = listener;
			this.idsPrepareEnter = idsPrepareEnter;
			this.idsPrepareBack = idsPrepareBack;
			savedItemIndex = -1;
			savedDistanceFromTop = -1;
		}

		public void setStrings(String enterString, String contextHelpString) {
			this.enterString = enterString;
			this.contextHelpString = contextHelpString;
		}

		public Level(int[] ids, int[] descriptionIds,
				AdapterView.OnItemClickListener listener,
				IdsPrepareInterface idsPrepareEnter,
				IdsPrepareInterface idsPrepareBack) {
			this.ids = ids;
			this.descriptionStrIds = descriptionIds;
			this.listener = listener;
			this.idsPrepareEnter = idsPrepareEnter;
			this.idsPrepareBack = idsPrepareBack;
			savedItemIndex = -1;
			savedDistanceFromTop = -1;
		}
	}

	protected ArrayList<String> mEnterStrList = new ArrayList<String>();
	protected ArrayList<String> mContextHelpStrList = new ArrayList<String>();

	public int mCurrentLevel = 0;
	protected ArrayList<Level> mLevelList = new ArrayList<Level>();
	public interface IdsPrepareInterface {
		void doSomethingWithItemList();
	}

	@Override
	protected String getContextHelpString() {
		// Normal users get an empty string. Otherwise it tries the top level's help, then the
		// first level's, then mContextHelpString, and finally a fixed fallback; at level 0 the
		// level lookup is skipped.
		if(SingtonSettings.isForNormalUser()){
			return "";
		}
		String contextHelpStr = null;
		// 判断当前层次是否已经存在，否则返回通用的上下文帮助信息
		if (mCurrentLevel > 0) {
			if (mLevelList.size() > (mCurrentLevel - 1)
					&& mLevelList.get(mCurrentLevel - 1).contextHelpString != null) {
				contextHelpStr = mLevelList.get(mCurrentLevel - 1).contextHelpString;
			} else if (mLevelList.size() > 0 && mLevelList.get(0).contextHelpString != null) {
				contextHelpStr = mLevelList.get(0).contextHelpString;
			}
		}
		if (contextHelpStr == null) {
			if (mContextHelpString != null) {
				contextHelpStr = mContextHelpString;
			} else {
				contextHelpStr = "此界面尚未提供帮助信息";
			}
		}
		return contextHelpStr;
	}

	/**
	 * Requires mCurrentLevel >= 1, since it reads the top of mLevelList.
	 */
	public AdapterView.OnItemClickListener getCurrentLevelListener() {
		return mLevelList.get(mCurrentLevel - 1).listener;
	}

	public void listReportTemplate(int itemSequnceInIds, int parentIdCntInIds,
			int prefixStrId, String prefixStr, String suffixStr) {
		// Speaks the prefix, ",共", the row count and the suffix; e.g. prefix "A", 5 rows, suffix
		// "B" gives "A,共5B".
		SessionManager.getInstance().speakNowNoBindService(this, prefixStr + ",共" + mItemList.size() + suffixStr);
		return;
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Fullscreen is reapplied each time the window regains focus, but only outside normal-user
		// mode.
		if(!SingtonSettings.isForNormalUser()){
			if (hasFocus) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				
			}
		}
	}
	
	public void notifyThemeChange() {
		if (SingtonSettings.isForNormalUser()) {
			return;
		}
		// Reads the integer setting "ListTouchFormSet", defaulting to theme 1, and restyles only
		// when it differs from the applied theme; since onCreate resets to 1, a stored 2 restyles
		// on the first resume.
		int theme = Settings.System.getInt(getContentResolver(), "ListTouchFormSet", LISTTOUCHFORMTHEME_1);
		if (theme == mCurrentListTouchFormTheme){
			return;
		}
		// LISTTOUCHFORMTHEME is static, so the chosen theme is shared by every instance of this
		// class.
		LISTTOUCHFORMTHEME = theme;
		mCurrentListTouchFormTheme=LISTTOUCHFORMTHEME;
		if (LISTTOUCHFORMTHEME == LISTTOUCHFORMTHEME_1) {
			mListView.setBackgroundResource(R.color.common_list_bg);
			mListView.setDivider(getResources().getDrawable(R.color.common_list_divider));
			mListView.setDividerHeight(1);  
			
		}else if(LISTTOUCHFORMTHEME == LISTTOUCHFORMTHEME_2){
			mListView.setBackgroundResource(R.color.common_list_bg_2);
			mListView.setDivider(getResources().getDrawable(R.color.common_list_divider_2));
			mListView.setDividerHeight(1);  
			
		}
		// Item backgrounds are reset after the colours change so rows redraw in the new theme; the
		// adapter is null until setData has run.
		CommonListDfItem.resetDefBackground();
		mListView.setSelectedItemBgbyTheme();
		if(mListAdapter != null)
			mListAdapter.notifyDataSetChanged();
		
	}
	private int mListLayout=R.layout.list;
	/**
	 * Takes effect only if called before this class's onCreate runs setContentView, and only
	 * outside normal-user mode.
	 */
	protected final void setmListLayout(int listLayout){
		mListLayout=listLayout;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(SingtonSettings.isForNormalUser())
			setContentView(R.layout.normal_list);
		else
			setContentView(mListLayout);
		mCurrentListTouchFormTheme=LISTTOUCHFORMTHEME_1;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		mCurrentLevel = 0;
		mEnterStrList.clear();
		mContextHelpStrList.clear();
		if (SingtonSettings.isForNormalUser()) {
			mNormalListView = findViewById(R.id.list);
			mNormalListView.setFadingEdgeLength(0);
			mNormalListView.setVerticalFadingEdgeEnabled(true);
			PushTask.start(this); 
		} else {
			mListView = findViewById(R.id.list);
			mListView.setFadingEdgeLength(0);
			mListView.setVerticalFadingEdgeEnabled(true);
			mListView.setOnListFlingStopedListener(onListFlingStopedListener);
			PushTask.start(this); 
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				// With touch exploration on, hover events become touch events dispatched through
				// the whole activity, and the converted copy is recycled afterwards; with it off,
				// hover is consumed and goes no further.
				mListView.setOnHoverListener(new View.OnHoverListener() {
				
					@Override
					public boolean onHover(View v, MotionEvent event) {
						if(SessionManager.getInstance().isTouchExplorationEnabled()) {
							MotionEvent converted = MotionEventCompatUtils.convertHoverToTouch(event);
							boolean handled = ListTouchFormActivity.this.dispatchTouchEvent(converted);
							converted.recycle();
							return handled;
						} else {
							return true;
						}
					}
				});
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!SingtonSettings.isForNormalUser()) {
			// Keys reach the gesture list before default handling; the list's own result is
			// ignored.
			mListView.onKeyDownEvent(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!SingtonSettings.isForNormalUser()) {
			mListView.onKeyUpEvent(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}

	protected void postOnCreate() {
		// Speaks the entry prompt; onResume calls this, and so does backing out to level 1 without
		// an enterString.
		promptAtSituation(0, 0, 0);
	}

	// 可以被重写

	protected void promptAtSituation(int itemSequenceInIds, int parentIdCntInIds,
			int situation) {
		if (!SingtonSettings.isForNormalUser()) {
			boolean hasEnterStr = false;
			// Uses the top level's enterString plus the selected row's speech, else mEnterString,
			// a comma and that speech; this relies on mCurrentLevel matching a non-empty
			// mLevelList.
			if (mLevelList.size() > 0) {
				Level level = mLevelList.get(mCurrentLevel - 1);
				if (level.enterString != null && level.enterString.length() > 0) {
					String temp = mListView.getSelectedItemSpeakString();
					SessionManager.getInstance().speakNowNoBindService(this, level.enterString + temp);
					hasEnterStr = true;
				}
			}
			if (hasEnterStr == false) {
				if (mEnterString != null && mEnterString.length() > 0) {
					SessionManager.getInstance().speakNowNoBindService(this, mEnterString + ","
							+ mListView.getSelectedItemSpeakString());
				}
			}

		}
		return;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (ifPlayEnterStringOnResume) {
			postOnCreate();
		}
		notifyThemeChange();
	}

	public void notifyBackToPreviousLevel(ListTouchFormActivity itemContext) {
		// Pops exactly one level.
		notifyBackToPreviousLevel(itemContext, 1);
	}

	public void notifyBackToPreviousLevel(ListTouchFormActivity itemContext,
			int backLevelNum) {
		if (SingtonSettings.isForNormalUser()) {
			// At least one level must remain: at level 3 with backLevelNum 2, indexes 2 then 1 are
			// removed, leaving level 1; at level 2 with backLevelNum 2, nothing happens.
			if (mCurrentLevel < backLevelNum + 1) {
				return;
			} else {
				for (int i = 0; i < backLevelNum; i++) {
					mCurrentLevel--;
					mLevelList.remove(mCurrentLevel);
				}
			}
			// The new top's back hook runs before its rows are rebuilt on itemContext, which may
			// be a different activity than this one.
			Level level = mLevelList.get(mCurrentLevel - 1);
			if (level.idsPrepareBack != null) {
				level.idsPrepareBack.doSomethingWithItemList();
			}
			if (level.ids != null) {
				itemContext.setData(itemContext.mContext, level.ids,
						level.descriptionStrIds, level.listener);
			} else {
				// With null ids, setData keeps the current rows and only rebinds the listener.
				itemContext.setData(itemContext.mContext, null, null,
						level.listener);
			}

		} else {
			if (mCurrentLevel < backLevelNum + 1) {
				return;
			} else {
				// The back sound plays before any level is popped, and only when popping will
				// happen.
				Util2.speakEffect(Util2.EffectType.EFFECT_TYPE_BACK_TO_PREVIOUS_LEVEL);
				for (int i = 0; i < backLevelNum; i++) {
					mCurrentLevel--;
					mLevelList.remove(mCurrentLevel);
				}
			}
			Level level = mLevelList.get(mCurrentLevel - 1);
			if (level.idsPrepareBack != null) {
				level.idsPrepareBack.doSomethingWithItemList();
			}
			if (level.ids != null) {
				itemContext.setData(itemContext.mContext, level.ids,
						level.descriptionStrIds, level.listener);
			} else {
				itemContext.setData(itemContext.mContext, null, null,
						level.listener);
			}
			// Restores the selection and scroll offset saved when the deeper level was entered.
			if (level.savedItemIndex >= 0 && level.savedDistanceFromTop >= 0) {
				mListView.setSelectedPosition(level.savedItemIndex, false, false);
				mListView.setSelectionFromTop(level.savedItemIndex, level.savedDistanceFromTop);
			}
			// If the level has no enterString, nothing is spoken here unless it is back at level
			// 1, where the full entry prompt is replayed.
			if (level.enterString != null) {
				SessionManager.getInstance().speakNow(level.enterString
						+ mListView.getSelectedItemSpeakString());
			}
			else if (mCurrentLevel == 1) { // 如果retreat回到绝对的第一层 还要播放Entrance字符串
				postOnCreate();
			}
		}

	}

	public void notifyNewLevelEnter(ListTouchFormActivity itemContext,
			Level level) {
		notifyNewLevelEnter(itemContext, level, null);
	}

	public void notifyNewLevelEnter(ListTouchFormActivity itemContext, Level level, CmdListItem.TouchActionInterface itemListTouchAction) {
		if (SingtonSettings.isForNormalUser()) {
			mCurrentLevel++;
			mLevelList.add(level);
			if (level.idsPrepareEnter != null) {
				level.idsPrepareEnter.doSomethingWithItemList();
			}
			if (level.ids != null) {
				itemContext.setData(itemContext.mContext, level.ids,
						level.descriptionStrIds, level.listener, itemListTouchAction);
			} else {
				itemContext.setData(itemContext.mContext, null, null,
						level.listener, itemListTouchAction);
			}
		} else {
			if (mCurrentLevel > 0) {
				// Before pushing, the current top level records the selected position and, if a
				// selected view exists, its top offset; otherwise the previous offset is kept.
				Level saveLevel = mLevelList.get(mCurrentLevel - 1);
				saveLevel.savedItemIndex = mListView.getSelectedPosition();
				View selectedView = mListView.getMySelectedView();
				if (selectedView != null) {
					saveLevel.savedDistanceFromTop = selectedView.getTop();
				}
			}
			mCurrentLevel++;
			mLevelList.add(level);
			if (level.idsPrepareEnter != null) {
				level.idsPrepareEnter.doSomethingWithItemList();
			}
			if (level.ids != null) {
				itemContext.setData(itemContext.mContext, level.ids,
						level.descriptionStrIds, level.listener, itemListTouchAction);
			} else {
				itemContext.setData(itemContext.mContext, null, null,
						level.listener, itemListTouchAction);
			}
			// The first pushed level is silent here; its prompt comes from postOnCreate on resume.
			// Deeper levels play the effect sound and then speak enterString.
			if (mCurrentLevel != 1) {
				if (level.enterString != null) {
					Util2.speakEffect(Util2.EffectType.EFFECT_TYPE_BACK_TO_PREVIOUS_LEVEL);
					SessionManager.getInstance().speakNow(level.enterString);
				}
			}

		}
	}
	protected void setData(Context context, int[] sringIds,AdapterView.OnItemClickListener l) {
		setData(context, sringIds,null, l);
	}

	protected void setData(Context context, int[] stringIds, int[] descriptionStringIds, AdapterView.OnItemClickListener l) {
		setData(context, stringIds, descriptionStringIds, l, null);
	}
	
	protected void setData(Context context, int[] stringIds, int[] descriptionStringIds, AdapterView.OnItemClickListener l, CmdListItem.TouchActionInterface iTouchAction) {
		// With null stringIds the rows are left as they are and only the view binding is redone.
		// Each id becomes a CmdListItem with its resolved text, and a description is attached only
		// where descriptionStringIds has an entry; e.g. 3 ids and 2 descriptions leave the third
		// row without one. A non-null touch action is shared by every row.
		if (stringIds != null) {
			mItemList.clear();
			if (descriptionStringIds != null) {
				for (int i = 0; i < stringIds.length; i++) {
					if(iTouchAction == null){
						if (i < descriptionStringIds.length) {
							mItemList.add(new CmdListItem(stringIds[i],
									context.getString(stringIds[i]), context
											.getString(descriptionStringIds[i])));
						} else {
							mItemList.add(new CmdListItem(stringIds[i], context
									.getString(stringIds[i])));
						}
					} else {
						CmdListItem li = null;
						if (i < descriptionStringIds.length) {
							li = new CmdListItem(stringIds[i],
									context.getString(stringIds[i]), context
											.getString(descriptionStringIds[i]));
						} else {
							li = new CmdListItem(stringIds[i], context
									.getString(stringIds[i]));
						}
						li.iTouchAction = iTouchAction;
						mItemList.add(li);
					}
				}
			} else {
				if(iTouchAction == null){
					for (int i = 0; i < stringIds.length; i++) {
						mItemList.add(new CmdListItem(stringIds[i], context.getString(stringIds[i])));
					}
				} else {
					for (int i = 0; i < stringIds.length; i++) {
						CmdListItem li = new CmdListItem(stringIds[i], context
								.getString(stringIds[i]));
						li.iTouchAction = iTouchAction;
						mItemList.add(li);
					}
				}
			}
		}

		// Hands the same mItemList to the active view and keeps its adapter for later redraws;
		// only the gesture view also gets the item-showing listener.
		if (SingtonSettings.isForNormalUser()) {
			mNormalListView.setItemsData(mItemList);
			mListAdapter = (BaseAdapter) mNormalListView.getAdapter();
			mNormalListView.setOnItemClickListener(l);
		} else {
			mListView.setItemsData(mItemList);
			mListView.setOnItemShowingListener(onItemShowingListener);
			mListAdapter = (BaseAdapter) mListView.getAdapter();
			mListView.setOnItemClickListener(l);
		}

		return;
	}

}

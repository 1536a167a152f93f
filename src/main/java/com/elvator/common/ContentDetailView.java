/*
 * Implements a character-by-character text reader with speech output. The text arrives in an
 * intent extra. Pinyin markers are stripped from it, but each annotated character is remembered so
 * spoken ranges can carry its annotation again. Touch swipes, hover events (when touch exploration
 * is on) and arrow keys all move the shared cursor `currentPos`/`currentLine`. After each move,
 * `toNextPosAction` or `toNextLineAction` speaks the new position and finds the phone, email or
 * URL token around it (`minPos`..`maxPos`). A long press, or ten repeated center-key downs, calls
 * `setClipContent`. That either records `clipStart` or opens a popup whose item ids dispatch to
 * the copy, call, mail and open methods. `onCreate` must fill `contentDetail` before
 * `initTextView` and `initContentDisplay` run.
 */
package com.elvator.common;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.elvator.common.view.CommonGestureListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 实现文字阅读器
 */
public class ContentDetailView extends TouchFormActivity {

	/**
	 * Intent extra key for the text to show; it may contain pinyin markers of the form "[=" + 1–6
	 * letters + a tone digit 1–4 + "]".
	 */
	public static final String SET_INTENT_CONTENTDETAIL = "ContentDetail";

	/**
	 * Intent extra key for an int text size; the default -1 leaves the layout's size in place.
	 */
	public static final String SET_INTENT_TEXTSIZE = "TextSize";

	/**
	 * Intent extra key for a phrase spoken on entry and used as the prefix of the help string;
	 * when absent, a resource string is used instead.
	 */
	public static final String SET_INTENT_ENTERSTRING = "EnterString";
	/**
	 * Intent extra key; when true, `onUserLeaveHint` finishes the activity.
	 */
	public static final String SET_INTENT_QUITONUSERHINTLEAVE = "QuitOnUserHintLeave";
	/**
	 * A single instance of each span is reused: `changeColor` removes both before attaching one,
	 * so at most one highlighted range is ever on the text.
	 */
	private final BackgroundColorSpan selectionSpan = new BackgroundColorSpan(
			SELECTION_COLOR); // 长按选中的span颜色
	private final BackgroundColorSpan highlightSpan = new BackgroundColorSpan(
			HIGHLIGHT_COLOR); // 单击选中span的颜色

	/**
	 * Opaque ARGB colours; the value passed to `changeColor` only chooses which of the two spans
	 * is attached.
	 */
	private static final int HIGHLIGHT_COLOR = 0xFF00CC00;
	private static final int SELECTION_COLOR = 0xFFFF0000;
	/**
	 * `pressedX`/`pressedY` are the reference point of a drag and are moved to the current point
	 * after each step, so each further 80 px moves again. `mClickCount` counts taps inside the
	 * single-tap window.
	 */
	private int pressedX, pressedY, currentX, currentY, currentLine, mClickCount;
	/**
	 * `currentPos` is the cursor's char index. `minPos`..`maxPos` is the inclusive span of a
	 * detected token, and the value 0,0 means no token, so callers test `maxPos - minPos > 0`.
	 * `clipStart` of -1 means no copy start is set.
	 */
	private int currentPos, maxPos, minPos, clipStart = -1, clipEnd = -1;
	/**
	 * `onNextPos`/`onNextLine` lock a drag to the first axis it moved along until the finger
	 * lifts. The two report flags let a boundary announcement be spoken once before they are
	 * reset.
	 */
	private boolean onNextLine, onNextPos, reportLineStartEnd = true,
	reportLastStartLine = true;
	/**
	 * `isLongPress` is set by either the handler timeout or the move gesture, so `setClipContent`
	 * runs once per press and the following tap is not treated as a single tap.
	 */
	private boolean mQuitOnUserHintLeave = false, isLongPress = false;

	/**
	 * The line-start and line-end flags are set when the cursor is clamped at an end; the next
	 * step in the other direction is shortened by one, so the end character is spoken instead of
	 * skipped. `centerKeyWorked` records that held center keys already opened the selection.
	 */
	private boolean isFromLineStart = true, isFromLineEnd = false,
	centerKeyWorked;
	/**
	 * Set in `initContentDisplay`; the token scanning loops use it as their upper bound.
	 */
	int contentLength = 0;
	String contentDetail = null;
	/**
	 * The text still containing pinyin markers; it is spoken once on entry and parsed into
	 * `pinyinAnnotationMap`.
	 */
	String originalContentDetail = null;
	/**
	 * Maps a Han character to its annotated form, character plus marker. Spoken ranges replace the
	 * character with that form again.
	 */
	private Map<Character, String> pinyinAnnotationMap = new HashMap<Character, String>();

	/**
	 * Counts ACTION_DOWN events for a held center or enter key, since auto-repeat delivers
	 * repeated downs. It is reset by any other key down and by the key up.
	 */
	private int centerKeyPressCount;

	/**
	 * Registered in `onCreate` and unregistered in `onDestroy`.
	 */
	private PhoneCallReceiver mCustomBroadcastReceiver = null;
	/**
	 * 初始化内容分析，设置高亮部分
	 */
	protected void initContentDisplay() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// get the length of the content
		contentLength = contentDetail.length();
		// Empty text: nothing to highlight, and `currentPos` 0 would be out of range for `charAt`.
		if (contentLength < 1) {
			return;
		}
		// set the focus to the current word
		changeColor(HIGHLIGHT_COLOR, currentPos, currentPos + 1);
		// analyze the information of the current word
		char postionContent = contentDetail.charAt(currentPos);
		// if the word is special punctuation or others
		if (postionContent <= ' ' || postionContent >= 127) {
			// Whitespace, control and non-ASCII characters such as Han get only the one-character
			// highlight, and `minPos`/`maxPos` keep their value of 0.
			return;
		}

		// adjust the highlighted area
		// if the word is letter,then get the location of the first letter and
		// the last letter,highlight them
		// if the word is number,then get the location of the first number and
		// the last number,highlight them
		minPos = currentPos;
		// Scans forward over the run of printable ASCII, steps back to its last character, then
		// trims trailing punctuation. Example: at index 0 of "abc.def, x" the scan stops at the
		// space (index 8), `maxPos` becomes 7, the ',' is trimmed, and the token is "abc.def".
		maxPos = currentPos + 1;
		while (maxPos < contentLength
				&& (contentDetail.charAt(maxPos) > ' ')
				&& (contentDetail.charAt(maxPos) < 127))
		{
			maxPos++;
		}
		maxPos--;
		while (maxPos != currentPos
				&& isSpecialCharacter(contentDetail.charAt(maxPos))) {
			maxPos--;
		}

		// A token matching any of the three patterns is highlighted in full; otherwise digits get
		// a second, narrower scan below.
		String markedString = getSelectedText();
		if(isPhoneNumber(markedString)||isEmailAddress(markedString)||isURL(markedString)) {
			changeColor(HIGHLIGHT_COLOR, minPos, maxPos + 1);
			return;
		}
		// For a digit, the token is rescanned over digits with single spaces allowed between them,
		// and two spaces in a row end it. Example: "138 1234 5678" is taken whole and matches the
		// bracket/area-code phone pattern.
		if ((postionContent >= 48) && (postionContent <= 57)) {
			minPos = currentPos;
			maxPos = currentPos + 1;
			boolean hasSpace = false;
			while (maxPos < contentLength
					&& (((contentDetail.charAt(maxPos) >= 48) && (contentDetail.charAt(maxPos) <= 57)) || (contentDetail.charAt(maxPos) == ' ')))
			{
				if (contentDetail.charAt(maxPos) == ' ') {
					if (hasSpace) {
						// 连续两个空格
						break;
					}
					hasSpace = true;
				} else {
					hasSpace = false;
				}
				maxPos++;
			}
			maxPos--;
			// judge whether it is phone number if it is phone number highlight
			// it
			if (isPhoneNumber(getSelectedText())) {
				changeColor(HIGHLIGHT_COLOR, minPos, maxPos + 1);
			} else {
				// Not a phone number, so the token is cleared back to 0,0.
				minPos = 0;
				maxPos = 0;
			}
		} else {
			minPos = 0;
			maxPos = 0;
		}
	}

	@SuppressLint("NewApi")
	protected void initTextView() {
		// `Linkify.ALL` makes the view create URL spans, which the two-finger-tap link menu later
		// reads through `getUrls()`.
		textView.setCursorVisible(true);
		textView.setAutoLinkMask(Linkify.ALL);
		textView.setClickable(false);
		textView.setText(contentDetail);
		// -1 keeps the size from the layout; any other value is applied through `setTextSize`.
		textSize = this.getIntent().getIntExtra(SET_INTENT_TEXTSIZE, -1);
		if (textSize != -1) {
			textView.setTextSize(textSize);
		}
		// The view is made unfocusable so key events go to `linearLayout` and its `onKeyListener`.
		textView.setOnTouchListener(onTouchListener);
		textView.setFocusable(false);
		textView.setFocusableInTouchMode(false);
		// Hover listeners exist only from API 14 on, so older devices get touch handling only.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// OnHoverListener方法在Android 4.0以上的版本才可以使用
			textView.setOnHoverListener(new View.OnHoverListener() {
				@Override
				public boolean onHover(View v, MotionEvent event) {
					// With touch exploration on, hover events are converted to touch events and
					// fed through the same `onTouchListener`; the converted event is recycled
					// afterwards. Otherwise hover is consumed and ignored.
					if (SessionManager.getInstance().isTouchExplorationEnabled()) {
						MotionEvent e2=MotionEventCompatUtils.convertHoverToTouch(event);
						boolean result = onTouchListener.onTouch(v, e2);
						e2.recycle();
						return result;
					}
					return true;
				}
			});
		}
	}

	/**
	 * True for ASCII punctuation; token scans use it to trim leading and trailing punctuation off
	 * a word.
	 */
	public boolean isSpecialCharacter(char chara) {

		return "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~".indexOf(chara) >= 0;
	}

	/**
	 * Command ids matched in the `showPopupMenu` switch. SPECIAL_* commands act on the detected
	 * token `minPos`..`maxPos`, while REPLACE_COPY and APPEND_COPY copy `clipStart`..`currentPos`.
	 */
	static final int REPLACE_COPY = 0;
	static final int APPEND_COPY = 1;
	static final int CANCEL_SELECTION = 2;
	static final int CANCEL = 3;

	static final int SPECIAL_REPLACE_COPY = 4;
	static final int SPECIAL_APPEND_COPY = 5;
	static final int SELECTION_START = 6;
	static final int SPECIAL_CANCEL = 10;

	static final int PHONE_CALL = 7;
	static final int EMAIL_SEND = 8;
	static final int URL_OPEN = 9;

	static final int SEND_SMS = 11;

	static final int URL_OPTS = 12;

	static final int REPLACE_COPY_ALL = 13;

	/**
	 * Static menus shared by all instances; each list grows past its constructor capacity as
	 * needed.
	 */
	public static final List<CmdListItem> normalMenuItems1 = new ArrayList<CmdListItem>(
			4);

	public static final List<CmdListItem> phoneMenuItems1 = new ArrayList<CmdListItem>(
			6);

	public static final List<CmdListItem> emailMenuItems1 = new ArrayList<CmdListItem>(
			5);

	public static final List<CmdListItem> urlMenuItems1 = new ArrayList<CmdListItem>(
			5);

	static {
		// Shown when a copy start already exists: copy the range by replacing or appending, cancel
		// the selection, copy all the text, or cancel.
		normalMenuItems1.add(new CmdListItem(REPLACE_COPY, "替换复制所选内容"));
		normalMenuItems1.add(new CmdListItem(APPEND_COPY, "追加复制所选内容"));
		normalMenuItems1.add(new CmdListItem(CANCEL_SELECTION, "取消选择"));
		normalMenuItems1.add(new CmdListItem(REPLACE_COPY_ALL, "全部复制"));
		normalMenuItems1.add(new CmdListItem(CANCEL, "取消"));

		// Token menus offer the token's own action, copying the token, making the cursor the copy
		// start, or cancelling.
		phoneMenuItems1.add(new CmdListItem(PHONE_CALL, "拨打电话"));
		phoneMenuItems1.add(new CmdListItem(SEND_SMS, "发送短信"));
		phoneMenuItems1.add(new CmdListItem(SPECIAL_REPLACE_COPY,
		"替换复制电话号码"));
		phoneMenuItems1
		.add(new CmdListItem(SPECIAL_APPEND_COPY, "追加复制电话号码"));
		phoneMenuItems1.add(new CmdListItem(SELECTION_START, "设为起始点"));
		phoneMenuItems1.add(new CmdListItem(SPECIAL_CANCEL, "取消"));

		emailMenuItems1.add(new CmdListItem(EMAIL_SEND, "发送邮件"));
		emailMenuItems1.add(new CmdListItem(SPECIAL_REPLACE_COPY,
		"替换复制邮件地址"));
		emailMenuItems1.add(new CmdListItem(SPECIAL_APPEND_COPY,
		"追加复制邮件地址"));
		emailMenuItems1.add(new CmdListItem(SELECTION_START, "设为起始点"));
		emailMenuItems1.add(new CmdListItem(SPECIAL_CANCEL, "取消"));

		urlMenuItems1.add(new CmdListItem(URL_OPEN, "浏览网页"));
		urlMenuItems1.add(new CmdListItem(SPECIAL_REPLACE_COPY, "替换复制网页地址"));
		urlMenuItems1.add(new CmdListItem(SPECIAL_APPEND_COPY, "追加复制网页地址"));
		urlMenuItems1.add(new CmdListItem(SELECTION_START, "设为起始点"));
		urlMenuItems1.add(new CmdListItem(SPECIAL_CANCEL, "取消"));
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_detail_view);
		// 注册广播接收 。 电话相关事件
		IntentFilter filter = new IntentFilter();

		// The receiver clears pending speech when a call is dialled or the phone rings.
		mCustomBroadcastReceiver = new PhoneCallReceiver();

		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		// 启动广播接收器
		registerReceiver(mCustomBroadcastReceiver, filter);
		Intent intent = getIntent();
		this.mEnterString = intent.getStringExtra(SET_INTENT_ENTERSTRING);
		// The help text is the entry phrase, or the resource fallback, followed by the fixed help
		// resource.
		mContextHelpString = (this.mEnterString == null ? this
				.getString(R.string.contentdetailview_w) : this.mEnterString)
				+ getString(R.string.content_detail_view_help);
		if (this.mEnterString != null) {
			SessionManager.getInstance().speakNowToEnd(this.mEnterString);
		}
		mQuitOnUserHintLeave = intent.getBooleanExtra(
				SET_INTENT_QUITONUSERHINTLEAVE, false);
		// `contentDetail` is this value with every pinyin marker removed; all cursor positions
		// index that stripped text.
		originalContentDetail = intent.getStringExtra(SET_INTENT_CONTENTDETAIL);
		// 删除原始内容中的拼音标记
		contentDetail = originalContentDetail == null ? null
				: originalContentDetail.replaceAll("\\[=[A-Za-z]{1,6}[1-4]\\]", "");
		// The original text is spoken with its markers, followed by the stripped length. Example:
		// "中[=zhong1]国" becomes "中国", and a count of 2 is spoken.
		if (contentDetail != null && contentDetail.length() > 0) {
			String s = ",共" + contentDetail.length() + "个字符";
			SessionManager.getInstance().speakNow(
					originalContentDetail + s);
			// 预生成拼音字典
			markAllPinyinAnnotation(originalContentDetail);
		} else {
			// Missing or empty text: the activity announces it and finishes before any view is set
			// up. The receiver registered above is still unregistered in `onDestroy`.
			SessionManager.getInstance().speakNow(
					getString(R.string.empty_content));
			this.finish();
			return;
		}
		// The layout takes focus so arrow and center keys reach `onKeyListener`.
		linearLayout = findViewById(R.id.linearlayout);
		linearLayout.setOnKeyListener(onKeyListener);
		linearLayout.setFocusable(true);
		linearLayout.setFocusableInTouchMode(true);
		textView = findViewById(R.id.text);
		// `initTextView` runs first because `initContentDisplay` sets spans on the view's text.
		initTextView();
		initContentDisplay();
	}

	/**
	 * Collects each Han character in U+4E00–U+9FA5 that is followed directly by a pinyin marker. A
	 * character annotated twice keeps the last form found.
	 */
	private void markAllPinyinAnnotation(String s) {
		String regex = "[\u4E00-\u9fa5]\\[=[A-Za-z]{1,6}[1-4]\\]";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(s);
		String temp;
		while (m.find()) {
			temp = m.group();
			pinyinAnnotationMap.put(temp.charAt(0), temp);
		}
	}

	/**
	 * -1 means no size was supplied.
	 */
	float textSize = -1;
	protected ContentTextView textView = null;
	protected LinearLayout linearLayout = null;

	// 触屏事件监听
	final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Events consumed by the inherited `commonMotionEventHandled` go no further.
			if (commonMotionEventHandled(event)) {
				return true;
			}
			switch (event.getAction()) {
			// Records the first point for gesture classification and starts the 1 s long-press
			// timer.
			case MotionEvent.ACTION_DOWN:// 接触点
				prepareForGesture(event);
				pressedX = (int) event.getX();
				pressedY = (int) event.getY();
				mSinglePressCheckHandler.startLongClickCheck();
				break;
			// Lifting cancels the pending long-press timeout; the recorded points are then
			// classified as a single gesture.
			case MotionEvent.ACTION_UP:
				mSinglePressCheckHandler.cancelLongClickCheck();
				addForGesture(event, true);
				int gesture = Util.getGesture(TouchFormActivity.points, TouchFormActivity.point2s);
				if (gesture == Util.GESTURE_SWIPE_LEFT) {// 识别单指向左滑
					onFlingLeft();
				} else if (gesture == Util.GESTURE_SWIPE_RIGHT) {// 识别单指向右滑
					onFlingRight();
				} else if (gesture == Util.GESTURE_TAP) {// 识别单指点取
					// The first tap starts the 500 ms single-tap timer, whose expiry explains the
					// character. A tap right after a long press is ignored.
					if (mClickCount == 0 && !isLongPress) {
						mSinglePressCheckHandler.startSingleClickCheck();
						mClickCount++;
					} else if (mClickCount >= 1) {
						// 双击时取消单个击键
						mSinglePressCheckHandler.cancelSingleClickCheck();
						mClickCount = 0;

						// Second tap within the window, which counts as a double tap. With no copy
						// start, it speaks the detected token if there is one.
						if (clipStart == -1) {
							if (maxPos - minPos > 0) {
								String s = getSelectedText();
								SessionManager.getInstance().speakNow(s);
							} else {
								SessionManager.getInstance().speakNow(
										"您没有选择任何内容");
							}
						} else {
							// With a copy start, it speaks the inclusive range between start and
							// cursor in either order. Example: `clipStart` 5 and `currentPos` 2
							// give `substring(2, 6)`.
							int tmp_min = Math.min(clipStart, currentPos);
							int tmp_max = Math.max(clipStart, currentPos);
							String retStr = getSubString(contentDetail, tmp_min,
									tmp_max + 1);
							if (!pinyinAnnotationMap.isEmpty()) {
								String temp = retStr;
								for (int i = 0; i < retStr.length(); i++) {
									// Only the first occurrence replaces, as replaceAll
									// covers the others.
									if (pinyinAnnotationMap
											.containsKey(retStr.charAt(i))
											&& retStr.indexOf(retStr.charAt(i)) == i) {
										temp = temp.replaceAll(
												retStr.charAt(i) + "",
												pinyinAnnotationMap
												.get(retStr.charAt(i)));
									}
								}
								retStr = temp;
							}
							SessionManager.getInstance().speakNow(
									"您已选中:" + retStr);
						}
					}

				} else if (gesture == Util.GESTURE_TWO_FINGER_TAP) {// 1秒内第二次出现时弹出链接列表
					// A two-finger tap posts a 1 s delayed message whose what-code is the gesture
					// value. A second tap while that message is still pending opens the link menu.
					if (mSinglePressCheckHandler.hasMessages(gesture)) {
						showPopupMenu();
					} else {
						mSinglePressCheckHandler.sendEmptyMessageDelayed(
								gesture, 1000);
					}
				}

				// Per-gesture state is cleared so the next touch starts unlocked and can announce
				// boundaries again.
				onNextPos = false;
				onNextLine = false;
				reportLineStartEnd = true;
				reportLastStartLine = true;
				isLongPress = false;
				break;
			case MotionEvent.ACTION_MOVE:
				addForGesture(event, false);
				currentX = (int) event.getX();
				currentY = (int) event.getY();
				int moveGesture = Util.getGesture(TouchFormActivity.points, TouchFormActivity.point2s);
				// Moving 2 px or more from the first recorded point cancels the pending long-press
				// timeout.
				if (Math.abs(TouchFormActivity.points.get(0).getX() - currentX) >= 2 || Math.abs(TouchFormActivity.points.get(0).getY() - currentY) >= 2) {
					mSinglePressCheckHandler.cancelLongClickCheck();
				}
				if (isLongPress && moveGesture == Util.GESTURE_LONG_PRESS) {
					// 如果已经长按,不再处理
					return true;
				}
				// A long press recognised from the moving points marks it handled, so the handler
				// timeout will not repeat `setClipContent`.
				if (moveGesture == Util.GESTURE_LONG_PRESS) {
					// 识别长按动作
					isLongPress = true;
					setClipContent();
				}
				// 否则为手指滑动
				// 识别出移动方向,根据Y方向的移动来确定是否移动到了下一行
				if ((Math.abs(currentY - pressedY) < Math.abs(currentX
						- pressedX))
						&& Math.abs(currentX - pressedX) > 50) {
					if (onNextLine) {
						break;
					}
					onNextPos = true;
					// `pressedX` is moved only when the cursor actually changed, so a slow drag
					// keeps accumulating distance from the last step.
					int newLine = getNextPos((currentX - pressedX) / 80);
					if (newLine != -1 && newLine != currentPos) {
						currentPos = newLine;
						toNextPosAction();
						pressedX = currentX;
					}
				} else if (Math.abs(currentY - pressedY) > Math.abs(currentX
						- pressedX)
						&& Math.abs(currentY - pressedY) > 50) {
					if (onNextPos) {
						break;
					}
					onNextLine = true;
					// Vertical drags move (dy / 80) lines in the same way; `getNextLinePosition`
					// keeps the horizontal column.
					int newLine = getNextLine((currentY - pressedY) / 80);
					if (newLine != -1 && newLine != currentLine) {
						currentPos = getNextLinePosition(newLine);
						currentLine = newLine;
						toNextLineAction();
						pressedY = currentY;
					}
				}
				// While a copy start exists, the selection colour covers start to cursor. When the
				// cursor is still on the start and a token exists, it covers the token instead.
				if (clipStart != -1) {
					if (clipStart == currentPos && maxPos - minPos > 0) {
						changeColor(SELECTION_COLOR, minPos, maxPos + 1);
					} else {
						changeColor(SELECTION_COLOR, Math.min(clipStart,
								currentPos), Math.max(clipStart, currentPos) + 1);
					}
				}
				break;
			}
			return true;
		}

	};

	/**
	 * The first call records the copy start. With no token it marks that character; otherwise it
	 * opens the token menu, where a token that is neither phone nor email must be a URL, because
	 * only matching tokens survive. A second call opens the normal menu.
	 */
	private void setClipContent() {
		Util.notifyVibrate(mContext);
		Util2.speakEffect(Util2.EffectType.EFFECT_TYPE_LINE_SWITCH);
		if (clipStart == -1) {
			clipStart = currentPos;
			if (maxPos - minPos <= 0) {
				changeColor(SELECTION_COLOR, currentPos, currentPos + 1);
				SessionManager.getInstance().speakNow("设为复制起始点");
			} else {
				String markedString = getSelectedText();
				if (isPhoneNumber(markedString)) {
					showPopupMenu(phoneMenuItems1);
				} else if (isEmailAddress(markedString)) {
					showPopupMenu(emailMenuItems1);
				} else {
					showPopupMenu(urlMenuItems1);
				}
			}
		} else {
			showPopupMenu(normalMenuItems1);
		}
	}

	/**
	 * Builds a menu from the view's link spans, skipping mailto links. Each item keeps the full
	 * link in `cmdStr` for dispatch but shows and speaks it without a tel:/mailto: prefix.
	 */
	private void showPopupMenu() {
		URLSpan[] spans = textView.getUrls();
		List<CmdListItem> itemList = new ArrayList<CmdListItem>();
		if (spans != null) {
			for (URLSpan urlSpan : spans) {
				String link = urlSpan.getURL();
				if(link.startsWith("mailto:")) {
					continue;
				}
				itemList.add(new CmdListItem(URL_OPTS, link) {

					@Override
					protected String getItem() {
						return cmdStr.replaceFirst("((tel)|(mailto)):", "");
					}

					@Override
					protected String getSpeakString() {
						return getItem();
					}

				});
			}
		}
		// Having no usable link is announced instead of opening an empty dialog.
		if(itemList.isEmpty()) {
			SessionManager.getInstance().speakNow("没有找到链接或电话号码");
			return;
		}
		showPopupMenu(itemList);
	}

	/**
	 * `end` is exclusive, so callers pass `maxPos + 1`. Both spans are removed first, so only one
	 * range is ever coloured.
	 */
	private void changeColor(int color, int start, int end) {
		textView.setSelection(start, end);
		textView.getText().removeSpan(selectionSpan);
		textView.getText().removeSpan(highlightSpan);
		if (color == HIGHLIGHT_COLOR) {
			textView.getText().setSpan(highlightSpan, start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			textView.getText().setSpan(selectionSpan, start, end,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * 说出指定字符的解释
	 */
	private void explainCharacter(char onePosContent) {

		// A named symbol is spoken directly. Any other character is sent to the speech service
		// with the explanation extra, followed by a vibration.
		String spchWord = Util.getSymbolSpeakName(onePosContent, true, true, true);
		if (spchWord != null) {
			SessionManager.getInstance().speakNow(spchWord);
			return;
		}
		Intent intent = SessionManager.getIntentOfSpeakService();
		intent.putExtra("speakNowWithExplanation",
				String.valueOf(onePosContent));
		startService(intent);
		Util.notifyVibrate(mContext);
	}

	protected final View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// Held center or enter key: the tenth repeated down opens the selection once, and
				// every center down is consumed.
				if ((keyCode == getCenterKeyCode() || keyCode == getEnterKeyCode())) {
					if (!centerKeyWorked) {
						centerKeyPressCount++;
						// 中央键连续按下达到10次时触发
						if (centerKeyPressCount >= 10) {
							centerKeyWorked = true;
							setClipContent();
						}
					}
					return true;
				}
				if (keyCode == getLeftKeyCode()) {
					// The flag is captured before `getNextPos` clears it, so a step that stays on
					// the end character still re-announces it. Example: at `len-1` after hitting
					// the end, left gives `len-2+1 = len-1`.
					boolean hasLineSwitch = isFromLineEnd;
					int newLine = getNextPos(-1);
					if (newLine != currentPos || hasLineSwitch) {
						currentPos = newLine;
						toNextPosAction();
					}
					// Reset after every horizontal key, so each press at an end announces the
					// boundary again.
					reportLastStartLine = true;
					reportLineStartEnd = true;
				} else if (keyCode == getRightKeyCode()) {
					boolean hasLineSwitch = isFromLineStart;
					int newLine = getNextPos(1);
					if (newLine != currentPos || hasLineSwitch) {
						currentPos = newLine;
						toNextPosAction();
					}
					reportLastStartLine = true;
					reportLineStartEnd = true;
				} else if (keyCode == getUpKeyCode()) {
					// At the first line `getNextLine` returns the same line, so `toNextLineAction`
					// is skipped. The boundary speech inside it repeats only after a horizontal
					// key or a touch resets `reportLastStartLine`.
					int newLine = getNextLine(-1);
					if (newLine != currentLine) {
						currentPos = getNextLinePosition(newLine);
						currentLine = newLine;
						toNextLineAction();
					}
				} else if (keyCode == getDownKeyCode()) {
					int newLine = getNextLine(1);
					if (newLine != currentLine) {
						currentPos = getNextLinePosition(newLine);
						currentLine = newLine;
						toNextLineAction();
					}
				}
				// Recolours the selection after the cursor moved, with the same rule as the touch
				// path.
				if (clipStart != -1) {
					if (clipStart == currentPos && maxPos - minPos > 0) {
						changeColor(SELECTION_COLOR, minPos, maxPos + 1);
					} else {
						changeColor(SELECTION_COLOR, Math.min(clipStart,
								currentPos), Math.max(clipStart, currentPos) + 1);
					}
				}
				// Any other key down cancels an in-progress center-key hold count.
				centerKeyWorked = false;
				centerKeyPressCount = 0;
				// Key downs are not consumed here, so other handlers still see them.
				return false;
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				// A short center press explains the character at the cursor. A press that already
				// opened the selection skips that explanation and only clears the flag.
				if ((keyCode == getCenterKeyCode() || keyCode == getEnterKeyCode())) {
					if (centerKeyWorked) {
						centerKeyWorked = false;
					} else {
						explainCharacter(contentDetail.charAt(currentPos));
					}
					centerKeyPressCount = 0;
					return true;
				}
				boolean isArrowKey = keyCode == getLeftKeyCode() || keyCode == getRightKeyCode()
						|| keyCode == getUpKeyCode()
						|| keyCode == getDownKeyCode();
				centerKeyWorked = false;
				if (clipStart != -1) {
					if (clipStart == currentPos && maxPos - minPos > 0) {
						changeColor(SELECTION_COLOR, minPos, maxPos + 1);
					} else {
						changeColor(SELECTION_COLOR, Math.min(clipStart,
								currentPos), Math.max(clipStart, currentPos) + 1);
					}
				}
				// Arrow key ups are consumed; others, such as back, propagate.
				return isArrowKey;
			}
			return false;
		}
	};

	/**
	 * Steps the cursor by `newLine` characters, clamped to `[0, len-1]`, and returns -1 for a step
	 * of 0. Example: with length 10 at 8, +3 gives 11, which announces the end, returns 9 and sets
	 * `isFromLineEnd`; a following -1 gives 9-1+1 = 9.
	 */
	private int getNextPos(int newLine) {
		if (newLine == 0) {
			return -1;
		}
		int returnNewLine = 0;
		if (newLine > 0) {
			returnNewLine = currentPos + newLine;
			if (isFromLineStart) {
				returnNewLine--;
				isFromLineStart = false;
			}
			if (returnNewLine > contentDetail.length() - 1) {
				if (reportLineStartEnd) {
					reportLineStartEnd = false;
					SessionManager.getInstance().speakNow(
							"已到航尾,共" + contentDetail.length() + "个字符");
					isFromLineEnd = true;
				}
				return contentDetail.length() - 1;
			}
		} else {
			returnNewLine = currentPos + newLine;
			if (isFromLineEnd) {
				returnNewLine++;
				isFromLineEnd = false;
			}
			if (returnNewLine < 0) {
				if (reportLineStartEnd) {
					reportLineStartEnd = false;
					SessionManager.getInstance().speakNow("已到航首");
					isFromLineStart = true;
				}
				return 0;
			}
		}
		return returnNewLine;
	}

	// 得到下一行的位置
	private int getNextLine(int newLine) {
		// Returns `currentLine + newLine`, clamped to the layout's line range. When clamping with
		// `reportLastStartLine` set, it also moves `currentPos` onto the edge line and speaks that
		// character.
		if (newLine == 0) {
			return -1;
		}
		int lineCount = textView.getLayout().getLineCount();
		int returnNewLine = 0;
		if (newLine > 0) {
			returnNewLine = currentLine + newLine;
			if (returnNewLine > lineCount - 1) {
				if (reportLastStartLine) {
					reportLastStartLine = false;
					currentPos = getNextLinePosition(lineCount - 1);
					if (pinyinAnnotationMap.containsKey(contentDetail.charAt(currentPos))) {
						SessionManager.getInstance().speakNow(
								pinyinAnnotationMap.get(contentDetail.charAt(currentPos)));
					} else {
						SessionManager.getInstance()
								.speakNow(
										Util.getCharacterSpeakStrInContentDetailView(
												contentDetail.charAt(currentPos)));
					}
				}
				return lineCount - 1;
			}
		} else {
			returnNewLine = currentLine + newLine;
			if (returnNewLine < 0) {
				if (reportLastStartLine) {
					reportLastStartLine = false;
					currentPos = getNextLinePosition(0);
					if (pinyinAnnotationMap.containsKey(contentDetail.charAt(currentPos))) {
						SessionManager.getInstance().speakNow(
								pinyinAnnotationMap.get(contentDetail.charAt(currentPos)));
					} else {
						SessionManager.getInstance()
								.speakNow(
										Util.getCharacterSpeakStrInContentDetailView(
												contentDetail.charAt(currentPos)));
					}
				}
				return 0;
			}
		}
		return returnNewLine;
	}

	// 得到下一行的位置
	private int getNextLinePosition(int newLine) {
		// Keeps the column when changing lines: it takes the x of the current character and
		// returns the offset on `newLine` nearest that x, clamped to the last character.
		float x = textView.getLayout().getPrimaryHorizontal(currentPos);
		return Math.min(textView.getLayout().getOffsetForHorizontal(newLine, x),
				contentDetail.length() - 1);
	}

	/**
	 * 到下一行后的操作，朗读该行内容
	 */
	private void toNextLineAction() {
		// move to the next line
		// then regard the first word of this line as new position
		// deal with the new position

		String tmp = getSubString(contentDetail, getLineStart(currentLine),
				getLineEnd(currentLine) + 1);
		// Speaks the whole line from its first to its last character, with annotated characters
		// restored.
		if (!pinyinAnnotationMap.isEmpty()) {
			String temp = tmp;
			for (int i = 0; i < tmp.length(); i++) {
				// Only the first occurrence replaces, as replaceAll covers the others.
				if (pinyinAnnotationMap.containsKey(tmp.charAt(i)) && tmp.indexOf(tmp.charAt(i)) == i) {
					temp = temp.replaceAll(tmp.charAt(i) + "",
							pinyinAnnotationMap.get(tmp.charAt(i)));
				}
			}
			tmp = temp;
		}
		SessionManager.getInstance().speakNow(tmp);

		Util.notifyVibrate(mContext);
		Util2.speakEffect(Util2.EffectType.EFFECT_TYPE_LINE_SWITCH);
		changeColor(HIGHLIGHT_COLOR, currentPos, currentPos + 1);
		char postionContent = contentDetail.charAt(currentPos);
		if (postionContent <= ' ' || postionContent >= 127) {
			minPos = 0;
			maxPos = 0;
			return;
		}
		// Unlike `initContentDisplay`, the scan also runs backward to the start of the ASCII run.
		// Leading punctuation is then skipped, stopping at '(' so a bracketed area code stays,
		// e.g. "(010)12345678" matches the phone pattern.
		minPos = currentPos;
		maxPos = currentPos + 1;
		minPos--;
		while (minPos != -1
				&& (contentDetail.charAt(minPos) > ' ')
				&& (contentDetail.charAt(minPos) < 127))
		{
			minPos--;
		}
		minPos++;
		while (minPos < contentLength
				&& minPos != currentPos
				&& isSpecialCharacter(contentDetail.charAt(minPos))) {
			if (contentDetail.charAt(minPos) == '(') {
				break;
			}
			minPos++;
		}
		maxPos = currentPos + 1;
		while (maxPos < contentLength
				&& (contentDetail.charAt(maxPos) > ' ')
				&& (contentDetail.charAt(maxPos) < 127))
		{
			maxPos++;
		}
		maxPos--;
		while (maxPos != currentPos
				&& isSpecialCharacter(contentDetail.charAt(maxPos))) {
			maxPos--;
		}
		String markedString = getSelectedText();
		if (isPhoneNumber(markedString) || isEmailAddress(markedString)
				|| isURL(markedString)) {
			changeColor(HIGHLIGHT_COLOR, minPos, maxPos + 1);
			return;
		}
		// A digit gets the spaced-number scan in both directions, so a phone number with single
		// spaces is found from any of its digits.
		if ((postionContent >= 48) && (postionContent <= 57)) {
			minPos = currentPos;
			maxPos = currentPos + 1;
			minPos--;
			boolean hasSpace = false;
			while (minPos != -1
					&& (((contentDetail.charAt(minPos) >= 48) && (contentDetail
							.charAt(minPos) <= 57)) || (contentDetail
							.charAt(minPos) == ' ')))
			{
				if (contentDetail.charAt(minPos) == ' ') {
					if (hasSpace) {
						// 连续两个空格
						break;
					}
					hasSpace = true;
				} else {
					hasSpace = false;
				}
				minPos--;
			}
			minPos++;
			hasSpace = false;
			while (maxPos < contentLength
					&& (((contentDetail.charAt(maxPos) >= 48) && (contentDetail
							.charAt(maxPos) <= 57)) || (contentDetail
							.charAt(maxPos) == ' ')))
			{
				if (contentDetail.charAt(maxPos) == ' ') {
					if (hasSpace) {
						// 连续两个空格
						break;
					}
					hasSpace = true;
				} else {
					hasSpace = false;
				}
				maxPos++;
			}
			maxPos--;
			// 判断是否为电话号码，如果为，则标记文本。
			if (isPhoneNumber(getSelectedText())) {
				changeColor(HIGHLIGHT_COLOR, minPos, maxPos + 1);
			} else {
				minPos = 0;
				maxPos = 0;
			}
		} else {
			minPos = 0;
			maxPos = 0;
		}
	}

	/**
	 * 跳转到下一个关注项
	 */
	private void toNextPosAction() {
		// Empty text: there is no character to move to.
		if (contentLength < 1) {
			return;
		}
		changeColor(HIGHLIGHT_COLOR, currentPos, currentPos + 1);
		char postionContent = contentDetail.charAt(currentPos);
		if (postionContent <= ' ' || postionContent >= 127) {
			minPos = 0;
			maxPos = 0;
		} else {
			minPos = currentPos;
			maxPos = currentPos + 1;
			minPos--;
			while (minPos != -1
					&& (contentDetail.charAt(minPos) > ' ')
					&& (contentDetail.charAt(minPos) < 127))
			{
				minPos--;
			}
			minPos++;
			while (minPos < contentLength
					&& minPos != currentPos
					&& isSpecialCharacter(contentDetail.charAt(minPos))) {
				if (contentDetail.charAt(minPos) == '(') {
					break;
				}
				minPos++;
			}
			maxPos = currentPos + 1;
			while (maxPos < contentLength
					&& (contentDetail.charAt(maxPos) > ' ')
					&& (contentDetail.charAt(maxPos) < 127))
			{
				maxPos++;
			}
			maxPos--;
			while (maxPos != currentPos
					&& isSpecialCharacter(contentDetail.charAt(maxPos))) {
				maxPos--;
			}
			String markedString = getSelectedText();
			if (isPhoneNumber(markedString) || isEmailAddress(markedString)
					|| isURL(markedString)) {
				changeColor(HIGHLIGHT_COLOR, minPos, maxPos + 1);
			} else if ((postionContent >= 48) && (postionContent <= 57)) {
				minPos = currentPos;
				maxPos = currentPos + 1;
				minPos--;
				boolean hasSpace = false;
				while (minPos != -1
						&& (((contentDetail.charAt(minPos) >= 48) && (contentDetail
								.charAt(minPos) <= 57)) || (contentDetail
								.charAt(minPos) == ' ')))
				{
					if (contentDetail.charAt(minPos) == ' ') {
						if (hasSpace) {
							// 连续两个空格
							break;
						}
						hasSpace = true;
					} else {
						hasSpace = false;
					}
					minPos--;
				}
				minPos++;
				hasSpace = false;
				while (maxPos < contentLength
						&& (((contentDetail.charAt(maxPos) >= 48) && (contentDetail
								.charAt(maxPos) <= 57)) || (contentDetail
								.charAt(maxPos) == ' ')))
				{
					if (contentDetail.charAt(maxPos) == ' ') {
						if (hasSpace) {
							// 连续两个空格
							break;
						}
						hasSpace = true;
					} else {
						hasSpace = false;
					}
					maxPos++;
				}
				maxPos--;
				if (isPhoneNumber(getSelectedText())) {
					changeColor(HIGHLIGHT_COLOR, minPos, maxPos + 1);
				} else {
					minPos = 0;
					maxPos = 0;
				}
			} else {
				minPos = 0;
				maxPos = 0;
			}
		}
		// The whole token is spoken only when the cursor sits on its first or last character;
		// inner positions speak single characters. Example: stepping right onto "13812345678"
		// speaks the number, while later digits are spoken one by one.
		if (minPos != maxPos
				&& (currentPos == minPos || currentPos == maxPos)) {
			String s = getSelectedText();
			if (s.length() > 0) {
				SessionManager.getInstance().speakNow(s);
			}
		} else {
			if (pinyinAnnotationMap.containsKey(contentDetail.charAt(currentPos))) {
				SessionManager.getInstance().speakNow(
						pinyinAnnotationMap.get(contentDetail.charAt(currentPos)));
			} else {
				SessionManager.getInstance()
						.speakNow(
								Util.getCharacterSpeakStrInContentDetailView(
										contentDetail.charAt(currentPos)));
			}
		}
		Util.notifyVibrate(mContext);
		Util2.speakEffect(Util2.EffectType.EFFECT_TYPE_LINE_SWITCH);
	}

	/**
	 * The inclusive range between `clipStart` and `clipEnd`, in either order.
	 */
	private String getMarkedText() {
		int tmp_min = Math.min(clipStart, clipEnd);
		int tmp_max = Math.max(clipStart, clipEnd);
		return getSubString(contentDetail, tmp_min, tmp_max + 1);
	}

	/**
	 * Inclusive token span. With the 0,0 value meaning no token, it returns the first character,
	 * so callers test `maxPos - minPos` first.
	 */
	private String getSelectedText() {
		return getSubString(contentDetail, minPos, maxPos + 1);
	}

	// 判断是否为电话号码
	private boolean isPhoneNumber(String str) {
		// Accepts an 11-digit mobile number starting 1 then 3–9; an optional 3–4 digit area code,
		// optionally bracketed, followed by 3–4 then 4–5 digits with optional '-' or space; or a
		// bare 5–6 digit number.
		Pattern p = Pattern.compile("^(1[3-9][0-9])\\d{8}$");
		Matcher m = p.matcher(str);
		Pattern p2 = Pattern.compile("^(\\(?(\\d{3,4})\\)?[- ]?)?(\\d{3,4})[- ]?(\\d{4,5})$");
		Matcher m2 = p2.matcher(str);
		Pattern p3 = Pattern.compile("^\\d{5,6}$");
		Matcher m3 = p3.matcher(str);
		return m.matches() || m2.matches() || m3.matches();
	}

	private boolean isEmailAddress(String str) {
		String addressRegex = "^([\\w-])+@([\\w-])+((\\.[\\w-]{2,3}){1,3})$";
		Pattern p = Pattern.compile(addressRegex);
		Matcher m = p.matcher(str);
		if (m.matches()) {
			return true;
		}
		return false;
	}

	private boolean isURL(String str) {
		String addressRegex = "^(http://|https://|www\\.)([\\w-]+\\.)+[\\w-]+(/[\\w-./?%#&=+_]*)?$";
		Pattern p = Pattern.compile(addressRegex);
		Matcher m = p.matcher(str);
		if (m.matches()) {
			return true;
		}
		return false;
	}

	/**
	 * 函数功能:获取第start位置以及以后的字符串
	 * 函数参数:start为字符串的起始位置
	 * 函数返回值:第start位置以及以后的字符串
	 */
	private String getSubString(String contentDetail, int start) {
		// Out-of-range starts give "" instead of an exception.
		if (start < 0 || start > contentDetail.length()) {
			return "";
		}
		return contentDetail.substring(start);
	}

	private String getSubString(String contentDetail, int start, int end) {
		// Each bound is checked against the length on its own; in-range indices go straight to
		// `substring`.
		if (start < 0 || start > contentDetail.length() || end < 0
				|| end > contentDetail.length()) {
			return "";
		}
		return contentDetail.substring(start, end);
	}

	// 获得行结束位置
	private int getLineEnd(int line) {
		// The layout's line end is exclusive, so -1 gives the line's last character, clamped to
		// the text.
		int index = textView.getLayout().getLineEnd(line) - 1;
		return Math.min(index, contentDetail.length() - 1);
	}

	// 获得行开始位置
	private int getLineStart(int line) {
		// Clamped into `[0, len-1]`, so an empty line past the end still yields a valid index.
		int index = textView.getLayout().getLineStart(line);
		int minnum = Math.min(contentDetail.length() - 1, index);
		return Math.max(minnum, 0);
	}

	public void Cancel(Context context) {
		SessionManager.getInstance().speakNow("已取消");
	}

	/**
	 * Drops the copy start and returns to the single-character highlight.
	 */
	public void CancelSelection(Context context) {
		clipStart = -1;
		clipEnd = -1;
		changeColor(HIGHLIGHT_COLOR, currentPos, currentPos + 1);
		SessionManager.getInstance().speakNow("已取消选择");
	}

	public void AppendCopy(Context context) {
		// The cursor becomes the end of the range. The range is appended to the clipboard, and the
		// copy state is cleared afterwards.
		clipEnd = currentPos;
		String markedString = getMarkedText();
		Util2.appendClipboardContent(markedString, context);
		SessionManager.getInstance().speakNow(
				"已追加复制:" + Util.getSimpleSentenceSpeakString(markedString)
				+ " 共" + markedString.length() + "个字符");
		clipStart = -1;
		clipEnd = -1;
		changeColor(HIGHLIGHT_COLOR, currentPos, currentPos + 1);
	}

	public void ReplaceCopy(Context context) {
		clipEnd = currentPos;
		String markedString = getMarkedText();
		Util2.setClipboardContent(markedString, context);
		SessionManager.getInstance().speakNow(
				"已复制:" + Util.getSimpleSentenceSpeakString(markedString)
				+ " 共" + markedString.length() + "个字符");
		clipStart = -1;
		clipEnd = -1;
		changeColor(HIGHLIGHT_COLOR, currentPos, currentPos + 1);
	}

	/**
	 * Clears the start recorded by `setClipContent` when the token menu opened.
	 */
	public void SpecialCancel(Context context) {
		SessionManager.getInstance().speakNow("已取消");
		clipStart = -1;
	}

	/**
	 * Makes the cursor the copy start, so later range copies begin here instead of at the token.
	 */
	public void SetStartPoint(Context context) {
		clipStart = currentPos;
		changeColor(SELECTION_COLOR, currentPos, currentPos + 1);
	}

	/**
	 * Copies only the detected token, not the `clipStart` range.
	 */
	public void SpecialAppendCopy(Context context) {
		String markedString = getSelectedText();
		Util2.appendClipboardContent(markedString, context);
		SessionManager.getInstance().speakNow(
				"已追加复制:" + Util.getSimpleSentenceSpeakString(markedString)
				+ " 共" + markedString.length() + "个字符");
		clipStart = -1;
		clipEnd = -1;
		changeColor(HIGHLIGHT_COLOR, currentPos, currentPos + 1);
	}

	public void SpecialReplaceCopy(Context context) {
		String markedString = getSelectedText();
		Util2.setClipboardContent(markedString, context);
		SessionManager.getInstance().speakNow(
				"已复制:" + Util.getSimpleSentenceSpeakString(markedString)
				+ " 共" + markedString.length() + "个字符");
		clipStart = -1;
		clipEnd = -1;
		changeColor(HIGHLIGHT_COLOR, currentPos, currentPos + 1);
	}

	public void PhoneCall(Context context) {
		String phoneNo = getSelectedText();
		Util.makePhoneCall(context, phoneNo);
	}

	public void SendSms(Context context) {
		String phoneNo = getSelectedText();
		Util.sendSms(context, phoneNo);
	}

	public void EmailSend(Context context) {
		String emailAddress = getSelectedText();
		// `message/rfc822` limits the chooser to mail apps, with the token as recipient.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { emailAddress });
		startActivity(Intent.createChooser(intent, "请选择邮件应用"));// 选择邮件应用，收件人为所选地址
	}

	public void URLOpen(Context context) {
		String urlAddress = getSelectedText();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlAddress));
		startActivity(Intent.createChooser(intent, "请选择浏览应用"));
	}

	/**
	 * Popup list
	 */
	private void showPopupMenu(final List<CmdListItem> mItemList) {
		SessionManager.getInstance().speakNow("快捷操作列表");

		// A fullscreen dialog whose list colours follow the list theme stored in system settings,
		// with THEME_1 as the default.
		final Dialog dialog = new Dialog(this,android.R.style.Theme_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.list);
		CommonGestureListView listView = dialog.findViewById(R.id.list);
		int theme = Settings.System.getInt(this.getContentResolver(),
				"ListTouchFormSet",
				ListTouchFormActivity.LISTTOUCHFORMTHEME_1);
		if (theme == ListTouchFormActivity.LISTTOUCHFORMTHEME_1) {
			listView.setBackgroundResource(R.color.common_list_bg);
			listView.setDivider(getResources().getDrawable(
					R.color.common_list_divider));
			listView.setDividerHeight(1);

		} else if (theme == ListTouchFormActivity.LISTTOUCHFORMTHEME_2) {
			listView.setBackgroundResource(R.color.common_list_bg_2);
			listView.setDivider(getResources().getDrawable(
					R.color.common_list_divider_2));
			listView.setDividerHeight(1);
		}
		listView.setExtendsTouchFormActivity(false);
		listView.setItemsData(mItemList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CmdListItem item = mItemList.get(position);
				// Dispatches on the item's command id; the dialog is dismissed after any item.
				switch (item.cmdStrId) {
				case CANCEL:
					Cancel(mContext);
					break;
				case REPLACE_COPY:
					ReplaceCopy(mContext);
					break;
				case APPEND_COPY:
					AppendCopy(mContext);
					break;
				case CANCEL_SELECTION:
					CancelSelection(mContext);
					break;
				case SPECIAL_REPLACE_COPY:
					SpecialReplaceCopy(mContext);
					break;
				case SPECIAL_APPEND_COPY:
					SpecialAppendCopy(mContext);
					break;
				case SELECTION_START:
					SetStartPoint(mContext);
					break;
				case SPECIAL_CANCEL:
					SpecialCancel(mContext);
					break;
				case PHONE_CALL:
					PhoneCall(mContext);
					break;
				case SEND_SMS:
					SendSms(mContext);
					break;
				case EMAIL_SEND:
					EmailSend(mContext);
					break;
				case URL_OPEN:
					URLOpen(mContext);
					break;
				case URL_OPTS: {
					String uriStr = item.cmdStr;
					// tel links call through `Util.makePhoneCall` when the checked package is
					// installed, and otherwise open the dialer with the number.
					if (uriStr.startsWith("tel:")) {
						String phoneNo = item.getItem();
						if (Util.isAppInstalled(mContext, "com.elvator.phonepackage")) {
							Util.makePhoneCall(mContext, phoneNo);
						} else {
							Intent intent = new Intent(Intent.ACTION_DIAL);
							intent.setData(Uri.parse(uriStr));
							startActivity(intent);
						}
					} else {
						// Other links open in the named browser package when installed, and
						// otherwise through a chooser.
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(uriStr));
						if (Util.isAppInstalled(mContext, "com.elvator.browser")) {
							intent.setPackage("com.elvator.browser");
							startActivity(intent);
						} else {
							startActivity(Intent.createChooser(intent,
									"请选择" + "浏览应用"));
						}
					}
					break;
				}
				case REPLACE_COPY_ALL:
					// Copies the stripped text, without pinyin markers.
					Util2.setClipboardContent(contentDetail, ContentDetailView.this);
					SessionManager.getInstance().speakNow("已复制");
					break;
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	protected void onFlingLeft() {
		SessionManager.getInstance().speakNowToEnd("返回");
		this.finish();

	}

	/**
	 * Speaks from the cursor to the end of the text, with annotated characters restored.
	 */
	protected void onFlingRight() {
		if(contentDetail != null) {
			String s = getSubString(contentDetail, currentPos);
			if (s.length() > 0) {
				if (!pinyinAnnotationMap.isEmpty()) {
					String temp = s;
					for (int i = 0; i < s.length(); i++) {
						// Only the first occurrence replaces, as replaceAll covers the others.
						if (pinyinAnnotationMap.containsKey(s.charAt(i)) && s.indexOf(s.charAt(i)) == i) {
							temp = temp.replaceAll(s.charAt(i) + "",
									pinyinAnnotationMap.get(s.charAt(i)));
						}
					}
					s = temp;
				}
				SessionManager.getInstance().speakNow(s);
			}
		}
	}

	@Override
	protected void onPause() {
		// Pending tap and long-press timeouts are dropped so they cannot fire after the activity
		// leaves the foreground.
		mSinglePressCheckHandler.cancelLongClickCheck();
		mSinglePressCheckHandler.cancelSingleClickCheck();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		SessionManager.getInstance().speakNowToEnd("返回");
		super.onBackPressed();
	}

	/**
	 * Turns timing into tap semantics. Delayed messages fire a single tap after 500 ms without a
	 * second tap, and a long press after 1 s without lifting or moving; the touch handler cancels
	 * them.
	 */
	@SuppressLint("HandlerLeak")
	class SinglePressCheckHandler extends Handler {

		// 长按检查时间
		private static final long LONG_PRESS_TIMEOUT = 1000;
		private static final long SINGLE_PRESS_TIMEOUT = 500;
		private static final int SINGLE_PRESS_TIMEOUT_MSG = 1;
		// 长按消息标识
		private static final int LONG_PRESS_TIMEOUT_MSG = 2;

		/**
		 * 启动长按事件检查
		 */
		public void startLongClickCheck() {
			Message msg = obtainMessage(LONG_PRESS_TIMEOUT_MSG);
			this.sendMessageDelayed(msg, LONG_PRESS_TIMEOUT);
		}

		/**
		 * 启动单击事件检查
		 */
		public void startSingleClickCheck() {
			Message msg = obtainMessage(SINGLE_PRESS_TIMEOUT_MSG);
			this.sendMessageDelayed(msg, SINGLE_PRESS_TIMEOUT);
		}

		/**
		 * cancel callback
		 */
		public void cancelLongClickCheck() {
			this.removeMessages(LONG_PRESS_TIMEOUT_MSG);
		}

		/**
		 * cancel callback
		 */
		public void cancelSingleClickCheck() {
			removeMessages(SINGLE_PRESS_TIMEOUT_MSG);
		}

		/**
		 * handler message
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 单击事件
			case SINGLE_PRESS_TIMEOUT_MSG:
				// The window passed without a second tap, so the count resets and the character is
				// explained.
				mClickCount = 0;
				explainCharacter(contentDetail.charAt(currentPos));
				break;
			case LONG_PRESS_TIMEOUT_MSG:
				// A long press already recognised from the move gesture is not handled twice.
				if (isLongPress) {
					return;
				}
				// 识别长按动作
				isLongPress = true;
				setClipContent();
				break;
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so its messages run there alongside the touch
	 * and key handlers.
	 */
	private SinglePressCheckHandler mSinglePressCheckHandler = new SinglePressCheckHandler();

	@Override
	protected void onDestroy() {
		unregisterReceiver(mCustomBroadcastReceiver);
		super.onDestroy();
	}

	// 拨打电话广播接收
	private class PhoneCallReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// An outgoing call or a ringing phone clears queued speech so reading stops.
			Bundle bundle = intent.getExtras();
			String action = intent.getAction();
			if (action == null) {
				return;
			}
			if (action.equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
				// 拨打电话时
				SessionManager.getInstance().clearRemainSpeakItems();
			} else if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
				String phoneState = bundle
						.getString(TelephonyManager.EXTRA_STATE);
				if (phoneState == null) {
					return;
				}
				if (phoneState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
					// 来电时
					SessionManager.getInstance().clearRemainSpeakItems();
				}
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Leaves the reader when the user switches away, if the caller asked for that.
		if (mQuitOnUserHintLeave) {
			finish();
		}
	}

}

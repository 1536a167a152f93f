/*
 * Runs a full-screen picker where the user sets one to three integer values in turn by vertical
 * swipes or up/down keys, with each change shown in a text view and spoken through SessionManager.
 * Slot 0 of the value, range and prompt arrays is the working copy of the active selector, and
 * slots 1 to 3 hold each selector's own state. A right swipe or the center/enter key saves slot 0
 * back, loads the next selector, and after the last one returns SelectResult1..3 with RESULT_OK. A
 * left swipe or back steps to the previous selector or cancels. Intent flags switch on extra
 * effects when a value settles: a speech-speed, volume or pitch sample, a stream volume change
 * with a ringtone preview, or a day limit for dates.
 */
package com.elvator.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@TargetApi(15)
public class SelectorWidget extends TouchFormActivity {

	/**
	 * Touch samples from one press to its release, handed to Util.getGesture on ACTION_UP to
	 * classify the swipe; ACTION_DOWN clears them.
	 */
	protected List<TouchPoint> points = new ArrayList<TouchPoint>();
	private int selectors;
	public static final String GET_INTENT_SELECTERS = "Selectors";
	/**
	 * Index 0 is the range and value being edited now, and indexes 1 to 3 belong to each selector,
	 * so the Selectors extra must stay between 1 and 3 to stay inside these four-slot arrays.
	 */
	private int startValue[] = new int[4];
	private int endValue[] = new int[4];
	private int currentValue[] = new int[4];
	/**
	 * 1-based index of the active selector; it only moves through handleGoGesture, onBackPressed
	 * and a left swipe.
	 */
	private int currentSelector;
	private TextView displayedTextView;
	/**
	 * Optional spoken lead-in and spoken/displayed suffix per selector; null means nothing is
	 * added.
	 */
	private String counterPrompt[] = new String[4];
	private String promptSuffix[] = new String[4];
	private boolean specialForVoiceSpeed = false;
	private boolean specialForVoiceSpeed_b = false;
	private boolean specialForVoiceSize = false;
	/**
	 * When true, moves stop at the range ends; otherwise they wrap around through getNextValue.
	 */
	private boolean nextValueWithLimit = false;
	private int mStreamType;
	private Ringtone mRingtone;
	private boolean specialForVoiceVolume = false;
	private boolean specialForVoicePitch = false;
	private boolean specialForDate = false;
	private boolean specialForVoiceVolumeInCall = false;

	private static final int LEAST_VOLUME = 1;

	/**
	 * Finger position of the latest move and the anchor a step is measured from; pressedY is moved
	 * up to the finger each time the value changes.
	 */
	private int currentX;
	private int currentY;
	private int pressedX;
	private int pressedY;
	/**
	 * Value at touch-down, compared on release to decide whether valueChanged should play a
	 * sample.
	 */
	private int lastValue;
	private AudioManager mAudioManager;
	/**
	 * Stream type passed in the intent, used to pick the preview sound; mStreamType is the stream
	 * whose volume is actually set.
	 */
	private int specialForStreamType;
	
	// 一次振动，滑动多大。
	private int step;

	/**
	 * Advances to the next selector or, on the last one, finishes with the results. The slot 0
	 * value is always saved into the current selector first, so a value changed on the final
	 * selector is also reported.
	 */
	private void handleGoGesture() {
		if (currentSelector < selectors) {
			String pText;
			currentValue[currentSelector] = currentValue[0];
			currentSelector++;

			// 如果是SpecialForDate，且是设置日期
			if (specialForDate && currentSelector == 3) {
				// Day 1 of year currentValue[1] and month currentValue[2] (Calendar months are
				// 0-based, hence the minus one). For example, February of a non-leap year gives a
				// maximum of 28, so a stored day of 31 is shown as 28. Only slot 0 is limited;
				// endValue[3] keeps its own value.
				Calendar ca = Calendar.getInstance();
				ca.set(currentValue[1], currentValue[2] - 1, 1);
				// 日的上限为所选年月的天数
				endValue[0] = ca.getActualMaximum(Calendar.DAY_OF_MONTH);
				currentValue[0] = Math.min(currentValue[currentSelector], endValue[0]);
				startValue[0] = Math.min(startValue[currentSelector], endValue[0]);
			} else {
				currentValue[0] = currentValue[currentSelector];
				startValue[0] = startValue[currentSelector];
				endValue[0] = endValue[currentSelector];
			}
			displayedTextView.setText(currentValue[0] + (promptSuffix[currentSelector] != null ? promptSuffix[currentSelector] : ""));
			pText = "[n2]" + currentValue[0];
			if (counterPrompt[currentSelector] != null) {
				pText = counterPrompt[currentSelector] + pText;
			}
			if (promptSuffix[currentSelector] != null) {
				pText += promptSuffix[currentSelector];
			}
			SessionManager.getInstance().speakNow(pText);
		} else {
			// Here currentSelector equals selectors, so the saved value lands in that selector's
			// slot before the extras are filled. SelectResult2 and SelectResult3 are only added
			// when those selectors exist.
			Intent intent = new Intent();
			Util.Log("UtilBug", "currentSelector:" + currentSelector + ", 0:" + currentValue[0] + ", 1:" + currentValue[1]);
			currentValue[currentSelector] = currentValue[0];
			intent.putExtra("SelectResult1", currentValue[1]);
			if (selectors > 1) {
				intent.putExtra("SelectResult2", currentValue[2]);
			}
			if (selectors > 2) {
				intent.putExtra("SelectResult3", currentValue[3]);
			}
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * Stops and drops any ringtone preview so the next valueChanged call creates a new one.
	 */
	private void stopSample() {
		if (mRingtone != null) {
			mRingtone.stop();
			mRingtone = null;
		}
	}

	/**
	 * Plays feedback for the settled slot 0 value, choosing it by the first flag that is set. It
	 * is called on touch release when the value moved, and after every key step.
	 */
	private void valueChanged() {
		int value = currentValue[0];
		if (specialForVoiceSpeed) {
			SessionManager.getInstance().speakSample(0, "[s" + value + "]");
		} else if (specialForVoiceSpeed_b) {
			SessionManager.getInstance().speakSample(0, "[s" + value + "]");
		} else if (specialForVoiceVolume) {
			SessionManager.getInstance().speakNow("[v" + value + "]这是一段语音的测试");
		} else if (specialForVoicePitch) {
			SessionManager.getInstance().speakNow("[t" + value + "]这是一段语音的测试");
		} else if (specialForVoiceSize) {
			Uri soundFileName = null;
			switch (specialForStreamType) {
			case AudioManager.STREAM_RING:
				soundFileName = Settings.System.DEFAULT_RINGTONE_URI;
				break;
			case AudioManager.STREAM_MUSIC:
				soundFileName = Settings.System.DEFAULT_ALARM_ALERT_URI;
				// The music stream is never set below LEAST_VOLUME. The floor is written into
				// currentValue[0] itself, so it is also the value that gets saved and returned.
				if (currentValue[0] < LEAST_VOLUME) {
					currentValue[0] = LEAST_VOLUME;
				}
				break;
			case AudioManager.STREAM_ALARM:
				soundFileName = Settings.System.DEFAULT_ALARM_ALERT_URI;
				break;
			case AudioManager.STREAM_NOTIFICATION:
				soundFileName = Settings.System.DEFAULT_NOTIFICATION_URI;
				break;
			}

			Util.Log("Util_", "valuechange:: " + mStreamType);
			mAudioManager.setStreamVolume(mStreamType, currentValue[0], 0);
			if (soundFileName != null) {

				// A preview that is still playing is left running; because its stream volume was
				// just changed, the new level is heard without restarting it.
				if (mRingtone == null || !mRingtone.isPlaying()) {
					mRingtone = RingtoneManager.getRingtone(mContext, soundFileName);
					if (mRingtone != null) {
						mRingtone.setStreamType(mStreamType);
						mRingtone.play();
					}
				}
			}
		} else if (specialForVoiceVolumeInCall) {
			// The in-call mode always sets the music stream and then speaks a fixed test phrase
			// for the user to judge the level.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentValue[0], 0);
			SessionManager.getInstance().speakNow("[v10]这是一段语音的测试");
		}
	}

	// 每滑动80像素算做一格
	// up < 0, back > 0
	int getNextValue() {
		// Positive means the finger moved down since pressedY. Integer division drops partial
		// steps, so moves of -79 to 79 pixels give step 0 and a result of -1, which callers treat
		// as no change.
		int changedYValue = currentY - pressedY;
		int textValue = -1;
		step = changedYValue / 80;
		if (step != 0) {
			if (step > 0) {
				textValue = currentValue[0] + step;
				if (textValue > endValue[0]) {
					// Wraps past the top. With range 0..9, value 8 and step 3: 11 becomes 0 + 2 -
					// 1 = 1, which is the count 9, 0, 1. An overshoot larger than the whole range
					// is clamped rather than wrapped again, so step 15 from 8 gives 13 and is
					// clamped to 9.
					textValue = (startValue[0] + (textValue - endValue[0])) - 1;
					if (textValue < startValue[0]) {
						textValue = startValue[0];
					}
					if (textValue > endValue[0]) {
						textValue = endValue[0];
					}
				}
			} else {
				textValue = currentValue[0] + step;
				if (textValue < startValue[0]) {
					// Wraps below the start. With range 0..9, value 1 and step -3: -2 becomes 9 -
					// 2 + 1 = 8, which is the count 0, 9, 8.
					textValue = endValue[0] + (textValue - startValue[0]) + 1;
					if (textValue < startValue[0]) {
						textValue = startValue[0];
					}
					if (textValue > endValue[0]) {
						textValue = endValue[0];
					}
				}
			}
		}
		return textValue;
	}

	// 每滑动80像素算做一格
	// up < 0, back > 0
	int getNextValueWithLimit() {
		// Same 80-pixel stepping as getNextValue, but the value stops at startValue[0] or
		// endValue[0] instead of wrapping.
		int changedYValue = currentY - pressedY;
		int textValue = -1;
		step = changedYValue / 80;
		if (step != 0) {
			if (step > 0) {
				textValue = currentValue[0] + step;
				if (textValue > endValue[0]) {
					textValue = endValue[0];
				}
			} else {
				textValue = currentValue[0] + step;
				if (textValue < startValue[0]) {
					textValue = startValue[0];
				}
			}
		}
		return textValue;
	}

	@Override
	public void onBackPressed() {
		String pText;
		// On a later selector, back saves slot 0 and reloads the previous selector, with the same
		// effect as a left swipe.
		if (currentSelector > 1) {
			currentValue[currentSelector] = currentValue[0];
			currentSelector--;
			currentValue[0] = currentValue[currentSelector];
			startValue[0] = startValue[currentSelector];
			endValue[0] = endValue[currentSelector];
			displayedTextView.setText(currentValue[0] + (promptSuffix[currentSelector] != null ? promptSuffix[currentSelector] : ""));
			pText = "[n2]" + currentValue[0];
			if (counterPrompt[currentSelector] != null) {
				pText = counterPrompt[currentSelector] + pText;
			}
			if (promptSuffix[currentSelector] != null) {
				pText += promptSuffix[currentSelector];
			}
			SessionManager.getInstance().speakNow(pText);
		} else {
			if (specialForVoiceSize) {
				// Only slot 0 changes while swiping, so currentValue[1] still holds the
				// CurrentValue1 extra unless the user advanced past selector 1. Writing it back
				// undoes the live volume changes before cancelling.
				mAudioManager.setStreamVolume(mStreamType, currentValue[1], 0);
				stopSample();
			}
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private TextToSpeech tts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		String pText;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectwidget);

		Intent intent = getIntent();
		specialForVoiceSpeed = intent.getBooleanExtra("SpecialForVoiceSpeed", false);
		specialForVoiceSpeed_b = intent.getBooleanExtra("SpecialForVoiceSpeed_b", false);
		specialForVoiceSize = intent.getBooleanExtra("SpecialForVoiceSize", false);
		specialForStreamType = intent.getIntExtra("SpecialForStreamType", -1);
		nextValueWithLimit = intent.getBooleanExtra("NextValueWithLimit", false);
		specialForVoiceVolume = intent.getBooleanExtra("SpecialForVoiceVolume", false);
		specialForVoicePitch = intent.getBooleanExtra("SpecialForVoicePitch", false);
		specialForDate = intent.getBooleanExtra("SpecialForDate", false);
		specialForVoiceVolumeInCall = intent.getBooleanExtra("specialForVoiceVolumeInCall", false);
		if (specialForVoiceSize) {
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mStreamType = specialForStreamType;
		} else if (specialForVoiceVolumeInCall) {
			mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			mStreamType = AudioManager.STREAM_MUSIC;
		}

		// Defaults are one selector, range 0..9 and a start value equal to the range start;
		// selector 1 is copied into both slot 0 and slot 1.
		selectors = intent.getIntExtra(GET_INTENT_SELECTERS, 1);
		currentSelector = 1;
		startValue[0] = startValue[1] = intent.getIntExtra("StartValue1", 0);
		endValue[0] = endValue[1] = intent.getIntExtra("EndValue1", 9);
		currentValue[0] = currentValue[1] = intent.getIntExtra("CurrentValue1", startValue[0]);
		counterPrompt[0] = counterPrompt[1] = intent.getStringExtra("CounterPrompt1");
		promptSuffix[0] = promptSuffix[1] = intent.getStringExtra("PromptSuffix1");
		// The opening prompt is spoken only when selector 1 has a CounterPrompt1.
		if (counterPrompt[1] != null) {
			pText = counterPrompt[0] + "[n2]" + currentValue[0];
			if (promptSuffix[0] != null) {
				pText += promptSuffix[0];
			}
			SessionManager.getInstance().speakNowNoBindService(this, pText);
		}

		if (selectors > 1) {
			startValue[2] = intent.getIntExtra("StartValue2", 0);
			endValue[2] = intent.getIntExtra("EndValue2", 9);
			currentValue[2] = intent.getIntExtra("CurrentValue2", startValue[2]);
			counterPrompt[2] = intent.getStringExtra("CounterPrompt2");
			promptSuffix[2] = intent.getStringExtra("PromptSuffix2");
		}
		if (selectors > 2) {
			startValue[3] = intent.getIntExtra("StartValue3", 0);
			endValue[3] = intent.getIntExtra("EndValue3", 9);
			currentValue[3] = intent.getIntExtra("CurrentValue3", startValue[3]);
			counterPrompt[3] = intent.getStringExtra("CounterPrompt3");
			promptSuffix[3] = intent.getStringExtra("PromptSuffix3");
		}

		displayedTextView = findViewById(R.id.displayedtext);
		// For normal users, every text change in the display is also read by the platform
		// TextToSpeech. QUEUE_FLUSH cuts off the previous reading, so fast swipes only voice the
		// latest value.
		if (SingtonSettings.isForNormalUser()) {
			tts = new TextToSpeech(this, null);
			displayedTextView.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence sequence, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
					String text = editable.toString();
					tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
				}
			});

		}

		// Must come after the TextWatcher is added, so the first value is also read aloud in
		// normal-user mode.
		displayedTextView.setText(currentValue[0] + (promptSuffix[currentSelector] != null ? promptSuffix[currentSelector] : ""));
		View contentView = findViewById(R.id.linearlayout);
		final View.OnTouchListener listener = new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					points.clear();
					points.add(new TouchPoint((int) event.getX(), (int) event.getY(), event.getEventTime()));
					pressedX = (int) event.getX();
					pressedY = (int) event.getY();
					lastValue = currentValue[0];
					// 开始滑动时停止正在试听的铃声
					if (specialForVoiceSize) {
						stopSample();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					points.add(new TouchPoint((int) event.getX(), (int) event.getY(), event.getEventTime()));
					currentX = (int) event.getX();
					currentY = (int) event.getY();
					// Only mostly vertical movement changes the value; horizontal drags are left
					// for swipe classification on release.
					if (Math.abs(currentY - pressedY) > Math.abs(currentX - pressedX)) {
						int nextValue;
						if (nextValueWithLimit) {
							nextValue = getNextValueWithLimit();
						} else {
							nextValue = getNextValue();
						}
						// A negative result means either less than one step or a negative value,
						// and both are ignored; ranges therefore need to be non-negative.
						if (nextValue >= 0 && nextValue != currentValue[0]) {
							currentValue[0] = nextValue;
							displayedTextView.setText(nextValue + (promptSuffix[currentSelector] != null ? promptSuffix[currentSelector] : ""));
							SessionManager.getInstance().speakNow("[n2]" + nextValue + (promptSuffix[currentSelector] != null ? promptSuffix[currentSelector] : ""));
							Util.notifyVibrate(mContext);
							Util2.speakEffect(Util2.EffectType.EFFECT_TYPE_LINE_SWITCH);
							// Resets the anchor so the next step is counted from this point;
							// without it each move event would add the whole distance again.
							pressedY = currentY;
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					points.add(new TouchPoint((int) event.getX(), (int) event.getY(), event.getEventTime()));
					// A left swipe goes back a selector or cancels, a right swipe advances, and
					// anything else counts as the end of a value drag.
					int gt = Util.getGesture(points, null);
					if (gt == Util.GESTURE_SWIPE_LEFT) {
						if (currentSelector > 1) {
							currentValue[currentSelector] = currentValue[0];
							currentSelector--;
							currentValue[0] = currentValue[currentSelector];
							startValue[0] = startValue[currentSelector];
							endValue[0] = endValue[currentSelector];
							displayedTextView.setText(currentValue[0] + (promptSuffix[currentSelector] != null ? promptSuffix[currentSelector] : ""));
							String pText = "[n2]" + currentValue[0];
							if (counterPrompt[currentSelector] != null) {
								pText = counterPrompt[currentSelector] + pText;
							}
							if (promptSuffix[currentSelector] != null) {
								pText += promptSuffix[currentSelector];
							}
							SessionManager.getInstance().speakNow(pText);
						} else {
							if (specialForVoiceSize) {
								// As onBackPressed: the volume from before the widget opened.
								mAudioManager.setStreamVolume(mStreamType, currentValue[1], 0);
								stopSample();
							}
							setResult(RESULT_CANCELED);
							SessionManager.getInstance().speakNowToEnd("返回");
							finish();
						}
					} else if (gt == Util.GESTURE_SWIPE_RIGHT) {
						handleGoGesture();
					} else {
						// 手指抬起，数值有变化则播放新的值
						if (lastValue != currentValue[0]) {
							// Sample playback waits for the finger to lift, so one drag across
							// many values plays a single sample.
							valueChanged();
						}
					}
					break;
				}
				return true;
			}
		};
		contentView.setOnTouchListener(listener);
		// With touch exploration on, hover events are turned into touch events and sent to the
		// same listener, and the converted event is recycled afterwards. Otherwise hover is
		// consumed and ignored.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			contentView.setOnHoverListener(new View.OnHoverListener() {
				@Override
				public boolean onHover(View v, MotionEvent event) {
					if (SessionManager.getInstance().isTouchExplorationEnabled()) {
						MotionEvent convertedEvent = MotionEventCompatUtils.convertHoverToTouch(event);
						boolean ret = listener.onTouch(v, convertedEvent);
						convertedEvent.recycle();
						return ret;
					} else {
						return true;
					}
				}
			});
		}
	}

	/**
	 * Key-driven version of getNextValueWithLimit: it takes the step directly instead of a finger
	 * distance, and stores it in the step field.
	 */
	int getNextValueWithLimit(int step) {
		int textValue = -1;
		this.step = step;
		if (step != 0) {
			if (step > 0) {
				textValue = currentValue[0] + step;
				if (textValue > endValue[0]) {
					textValue = endValue[0];
				}
			} else {
				textValue = currentValue[0] + step;
				if (textValue < startValue[0]) {
					textValue = startValue[0];
				}
			}
		}
		return textValue;
	}

	/**
	 * Key-driven version of getNextValue with the same wrap and clamp rules; a step of 0 returns
	 * -1.
	 */
	int getNextValue(int step) {
		int textValue = -1;
		this.step = step;
		if (step != 0) {
			if (step > 0) {
				textValue = currentValue[0] + step;
				if (textValue > endValue[0]) {
					textValue = (startValue[0] + (textValue - endValue[0])) - 1;
					if (textValue < startValue[0]) {
						textValue = startValue[0];
					}
					if (textValue > endValue[0]) {
						textValue = endValue[0];
					}
				}
			} else {
				textValue = currentValue[0] + step;
				if (textValue < startValue[0]) {
					textValue = endValue[0] + (textValue - startValue[0]) + 1;
					if (textValue < startValue[0]) {
						textValue = startValue[0];
					}
					if (textValue > endValue[0]) {
						textValue = endValue[0];
					}
				}
			}
		}
		return textValue;
	}

	@Override
	public boolean onKeyUp(int keycode,KeyEvent e){
		int newValue ;
		// Center or enter advances like a right swipe. Up lowers the value by one and down raises
		// it by one, matching the touch direction where moving up gives a negative step.
		if(keycode == getCenterKeyCode() || keycode == getEnterKeyCode() ){
			handleGoGesture();
		}else if(keycode == getUpKeyCode()){
			// Unlike a drag, each key step triggers valueChanged at once, so a sample plays on
			// every press.
			if (this.nextValueWithLimit) {
				newValue = this.getNextValueWithLimit(-1);
			} else {
				newValue = this.getNextValue(-1);
			}
			if (newValue >= 0 && newValue != currentValue[0]) {
				currentValue[0] = newValue;
				displayedTextView.setText(newValue + (promptSuffix[currentSelector] != null ? promptSuffix[currentSelector] : ""));
				SessionManager.getInstance().speakNow("[n2]" + newValue + (promptSuffix[currentSelector] != null ? promptSuffix[currentSelector] : ""));
				Util.notifyVibrate(mContext);
				Util2.speakEffect(Util2.EffectType.EFFECT_TYPE_LINE_SWITCH);
				valueChanged();
			}

		}else if(keycode == getDownKeyCode()){
			if (this.nextValueWithLimit) {
				newValue = this.getNextValueWithLimit(1);
			} else {
				newValue = this.getNextValue(1);
			}
			if (newValue >= 0 && newValue != currentValue[0]) {
				currentValue[0] = newValue;
				displayedTextView.setText(newValue + (promptSuffix[currentSelector] != null ? promptSuffix[currentSelector] : ""));
				SessionManager.getInstance().speakNow("[n2]" + newValue + (promptSuffix[currentSelector] != null ? promptSuffix[currentSelector] : ""));
				Util.notifyVibrate(mContext);
				Util2.speakEffect(Util2.EffectType.EFFECT_TYPE_LINE_SWITCH);
				valueChanged();
			}
		}	
		// Every key, handled or not, is still passed to the superclass.
		return super.onKeyUp(keycode, e);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops any preview when the activity is no longer visible, so a ringtone does not keep
		// playing after leaving.
		if (mRingtone != null) {
			mRingtone.stop();
			mRingtone = null;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// tts is only created for normal users, so it may be null here.
		if (tts != null) {
			tts.shutdown();
		}
	}

}

package com.elvator.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.common.CmdListItem;
import com.elvator.common.R;
import com.elvator.common.Util2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.ScreenReader;

/** CommonListView driven by keys, as a list screen forwards them. */
@RunWith(RobolectricTestRunner.class)
public class CommonListViewTest {
	/**
	 * Records everything the list speaks and plays; assertions compare its last text or effect, so
	 * the order of presses matters.
	 */
	private ScreenReader reader;
	private Activity activity;
	private CommonGestureListView list;
	/**
	 * Positions handed to the item-click listener, in click order; the string-id test swaps the
	 * listener, so this stays empty there.
	 */
	private final List<Integer> clicked = new ArrayList<Integer>();

	@Before
	public void setUp() {
		reader = ScreenReader.bind();
		// With tips off, expected texts carry no tip suffix; digitKeysOpenItems turns tips back on
		// and then expects "[p2000]按数字3键打开" after the title.
		reader.PBool("AllowReportOperateTipInfo", false);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new CommonGestureListView(activity);
		list.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
		// The texts this returns are what the tests expect spoken, after "[dm5]", when a move or
		// page turn runs past the first or last item.
		list.setOnScrollToEndListener((l, isToTop, count) -> isToTop ? "顶部" : "底部");
		activity.setContentView(list);
	}

	/** Shows the items and draws a frame, as the screen would. */
	private void show(List<CmdListItem> items) {
		list.setItemsData(items);
		// Idling lets layout give the list its size; Bitmap.createBitmap throws on a zero width or
		// height, so drawing before layout would fail.
		idle();
		list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Ids equal positions here, 0 to count - 1, each titled "项" plus its index, so a clicked
	 * position also names the item.
	 */
	private static List<CmdListItem> items(int count) {
		List<CmdListItem> items = new ArrayList<CmdListItem>();
		for (int i = 0; i < count; i++) {
			items.add(new CmdListItem(i, "项" + i));
		}
		return items;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends down then up, as a tap of a key arrives, then idles so work posted by either has run
	 * before the caller asserts.
	 */
	private void press(int keyCode) {
		list.onKeyDownEvent(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		list.onKeyUpEvent(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle();
	}

	/**
	 * Throws IndexOutOfBoundsException if no effect has been played yet.
	 */
	private int lastEffect() {
		return reader.effects.get(reader.effects.size() - 1);
	}

	@Test
	public void upAndDownWrapAndReportTheBottom() {
		// With nothing selected, the first DOWN selects position 0; UP from 0 wraps to 2, and DOWN
		// from 2 wraps back to 0, which should speak the bottom text and play the chime-down
		// effect.
		show(items(3));
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("[dm5][n0]项0", reader.lastText());
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(2, list.getSelectedPosition());
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(0, list.getSelectedPosition());
		// contains is used rather than lastText, so other speech may come after the end text.
		assertTrue(reader.texts().contains("[dm5]底部"));
		assertTrue(reader.effects.contains(Util2.EffectType.EFFECT_TYPE_TB_CHIME_DOWN.mIndexValue));
	}

	@Test
	public void pageKeysTurnPagesUpToTheLastOne() {
		// A first pass with 8 items shows how many rows fit on the drawn list, and 2 * perPage
		// items then make exactly two pages. With 5 rows a page and 10 items, DOWN selects 0 and
		// RIGHT jumps to 5. A second RIGHT stays on 5 and plays chime down, LEFT returns to 0, and
		// a second LEFT stays there and plays chime up with the top text.
		show(items(8));
		int perPage = list.getChildCount();
		show(items(2 * perPage));
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(perPage, list.getSelectedPosition());
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(perPage, list.getSelectedPosition());
		assertEquals(Util2.EffectType.EFFECT_TYPE_TB_CHIME_DOWN.mIndexValue, lastEffect());
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(0, list.getSelectedPosition());
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(Util2.EffectType.EFFECT_TYPE_TB_CHIME_UP.mIndexValue, lastEffect());
		assertEquals("[dm5]顶部", reader.lastText());
	}

	@Test
	public void enterClicksUnlessHeldForALongPress() {
		show(items(3));
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		// A tap of Enter clicks the selected position 0.
		press(KeyEvent.KEYCODE_ENTER);
		assertEquals(List.of(0), clicked);

		final List<Integer> longClicked = new ArrayList<Integer>();
		list.setOnItemLongClickListener((parent, view, position, id) -> longClicked.add(position));
		// Holding Enter for 1200 ms of looper time gives the long-click listener position 0, and
		// the later up adds no click, so clicked stays [0].
		list.onKeyDownEvent(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		list.onKeyUpEvent(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		idle();
		assertEquals(List.of(0), longClicked);
		assertEquals(List.of(0), clicked);
	}

	@Test
	public void digitKeysOpenItems() {
		// With tips on, the spoken text of an opened item gains the pause mark and the digit tip.
		reader.PBool("AllowReportOperateTipInfo", true);
		show(items(12));
		// Digit n opens position n - 1: 3 opens 2, and 0 opens 9, the tenth item, which is why 12
		// items are shown.
		press(KeyEvent.KEYCODE_3);
		assertEquals(List.of(2), clicked);
		assertEquals("[dm5][n0]项2[p2000]按数字3键打开", reader.texts().get(reader.texts().size() - 1));
		press(KeyEvent.KEYCODE_0);
		assertEquals(List.of(2, 9), clicked);
	}

	@Test
	public void serialNumberIsSpokenUnlessTheItemOptsOut() {
		// With serial numbers on, the first item is expected as item 1 of 3, so the item that opts
		// out still counts in the total.
		reader.PBool("SerialNumberPromptEnabled", true);
		reader.speak(0, "", 0, null);
		idle();
		List<CmdListItem> items = items(2);
		// Built with false and true, this item is expected without the serial part when UP wraps
		// to it.
		items.add(new CmdListItem(2, "项2", false, true));
		show(items);
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("[dm5][n2],第1项,共3项,[n0][n0]项0", reader.lastText());
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals("[dm5][n0]项2", reader.lastText());
	}

	@Test
	public void aListMadeInCodeShowsSelectionAndPress() {
		// The list is built in code, and its selected row must still show the selected colour.
		// Enter down alone, with no up, must switch that row to the pressed colour.
		show(items(3));
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		int selected = activity.getResources().getColor(R.color.common_list_item_bg_selected);
		assertEquals(selected, ((ColorDrawable) list.getMySelectedView().getBackground()).getColor());
		list.onKeyDownEvent(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		int pressed = activity.getResources().getColor(R.color.common_list_item_bg_pressed);
		assertEquals(pressed, ((ColorDrawable) list.getMySelectedView().getBackground()).getColor());
	}

	@Test
	public void unselectingRestoresTheDescriptionFont() {
		List<CmdListItem> items = new ArrayList<CmdListItem>();
		for (int i = 0; i < 2; i++) {
			// Each item sets its selected description font to size 40 in red, so the test can see
			// it applied on select and undone on unselect.
			items.add(new CmdListItem(i, "标题" + i, "描述" + i) {
				@Override
				public Font getSelectedDesFont(Context context) {
					return new Font(40f, Color.RED);
				}
			});
		}
		show(items);
		list.setSelectedPosition(0);
		// Row 0's view is kept while the selection moves to 1, so its description must return to
		// the normal colour and lose the size 40.
		TextView description = list.getChildAt(0).findViewById(R.id.tv_list_item_description);
		assertEquals(Color.RED, description.getCurrentTextColor());
		list.setSelectedPosition(1);
		assertEquals(activity.getResources().getColor(R.color.common_list_item_des_color_normal), description.getCurrentTextColor());
		assertFalse(description.getTextSize() == 40f);
	}

	@Test
	public void aListOfStringIdsIsReadAndClickedByItsIds() {
		// For a list of string resource ids, the test expects each id read with a full-width comma
		// after it. It also expects no CmdListItem behind the selection, a helper id of 0, and the
		// resource id as the click listener's id argument.
		int[] ids = {android.R.string.cut, android.R.string.selectAll, android.R.string.paste};
		final List<Long> clickedIds = new ArrayList<Long>();
		list.setOnItemClickListener((parent, view, position, id) -> clickedIds.add(id));
		list.setItemsData(ids);
		idle();
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals("[dm5]" + activity.getString(android.R.string.cut) + "，", reader.lastText());
		assertNull(list.getSelectedListItem());
		assertEquals(0, list.getSelectedHelperId());
		press(KeyEvent.KEYCODE_ENTER);
		assertEquals(List.of((long) android.R.string.cut), clickedIds);
	}

	@Test
	public void aFlingToTheTopIsReportedOnTheMainThread() throws InterruptedException {
		final List<Thread> reportedOn = new ArrayList<Thread>();
		list.setOnScrollToEndListener((l, isToTop, count) -> {
			reportedOn.add(Thread.currentThread());
			return isToTop ? "顶部" : "底部";
		});
		show(items(3));
		// Sleeping between idles lets work done off the main looper post back; the loop ends at
		// the first report or after 100 rounds, about 2 s of sleep.
		list.flingOnScreen(8000);
		for (int i = 0; i < 100 && reportedOn.isEmpty(); i++) {
			idle();
			Thread.sleep(20);
		}
		// Exactly one report is expected, made on the main looper's thread.
		assertEquals(List.of(Looper.getMainLooper().getThread()), reportedOn);
	}

	@Test
	public void aRecycledRowDropsTheOldIcon() {
		List<CommonListDfItem> items = new ArrayList<CommonListDfItem>();
		// Item 0 has a red ColorDrawable icon and item 1 has none. When row 0's view is recycled
		// for item 1, each adapter must clear the icon and refill description2.
		items.add(new CommonListDfItem(0, "收款", null, "三笔", CommonListDfItem.ICON_ID_NOT_SET, new ColorDrawable(Color.RED), null));
		items.add(new CommonListDfItem(1, "退款", null, "两笔", CommonListDfItem.ICON_ID_NOT_SET, null, null));
		for (BaseAdapter adapter : new BaseAdapter[] {new CommonNormalListDfAdapter(activity, items), new CommonListDfAdapter(activity, items)}) {
			View row = adapter.getView(0, null, list);
			assertTrue(((ImageView) row.findViewById(R.id.iv_list_item_icon)).getDrawable() instanceof ColorDrawable);
			// assertSame proves the convertView is reused rather than inflated anew, so anything
			// left over from item 0 would still show.
			assertSame(row, adapter.getView(1, row, list));
			assertEquals("两笔", ((TextView) row.findViewById(R.id.tv_list_item_description2)).getText().toString());
			assertNull(((ImageView) row.findViewById(R.id.iv_list_item_icon)).getDrawable());
		}
	}

	@Test
	public void aRowWithOnlyASecondDescriptionShowsIt() {
		List<CmdListItem> items = items(2);
		// This item has a null description and "两笔" as description2; all three rows fit, so child
		// 2 is position 2.
		items.add(new CmdListItem(2, "退款", null, "两笔"));
		show(items);
		View row = list.getChildAt(2);
		assertEquals("退款", ((TextView) row.findViewById(R.id.tv_list_item_title)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.tv_list_item_description)).getText().toString());
		assertEquals("两笔", ((TextView) row.findViewById(R.id.tv_list_item_description2)).getText().toString());
	}
}

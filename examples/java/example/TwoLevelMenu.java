package example;

import android.os.Bundle;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SessionManager;

/**
 * Example of the library's list screen: a two-level menu built from string ids. Clicking an item
 * of the first level enters the second, whose items say what was chosen; Back returns to the
 * first level with its selection.
 */
public class TwoLevelMenu extends ListTouchFormActivity {
	public static final int[] MAIN_ITEMS = { android.R.string.copy, android.R.string.paste, android.R.string.cut };
	public static final int[] SUB_ITEMS = { android.R.string.ok, android.R.string.cancel };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContextHelpString = "示例菜单，上下键选择，确认键进入";
		Level main = new Level(MAIN_ITEMS, (parent, view, position, id) -> {
			Level sub = new Level(SUB_ITEMS, (p, v, subPosition, subId) ->
					SessionManager.getInstance().speakNow("已选择" + getString(SUB_ITEMS[subPosition])), null, null);
			sub.setStrings("子菜单", "子菜单，选择确定或取消");
			notifyNewLevelEnter(this, sub);
		}, null, null);
		main.setStrings("主菜单", null);
		notifyNewLevelEnter(this, main);
	}

	@Override
	public void onBackPressed() {
		if (mCurrentLevel > 1) {
			notifyBackToPreviousLevel(this);
		} else {
			super.onBackPressed();
		}
	}
}

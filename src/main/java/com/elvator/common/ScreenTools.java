package com.elvator.common;

import android.content.Context;

public class ScreenTools {

	public static int pixToDp(Context context, int px) {
		return Math.round(px / context.getResources().getDisplayMetrics().density);
	}
}

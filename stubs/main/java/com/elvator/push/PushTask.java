package com.elvator.push;

import android.content.Context;

/**
 * Stand-in for the maker's push service, which every list screen starts. Its server and what it
 * does are not shown by the code here, so it does nothing.
 */
public class PushTask {

	public static void start(Context context) {
	}
}

package com.elvator.common;

import android.content.Context;

/**
 * Told when the framework the library stands on becomes ready or goes away.
 */
public interface InfrastructureStateListener {
	void onInfrastructureStateChange(Context context, boolean frameworkReady);
}

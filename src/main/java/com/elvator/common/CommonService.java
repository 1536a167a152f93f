/*
 * Abstract service base whose onCreate runs the platform setup, then passes the service to b_2.a.
 */
package com.elvator.common;

import android.annotation.SuppressLint;
import android.app.Service;

import b.b.a.b_2;

@SuppressLint("NewApi")
public abstract class CommonService extends Service {
	@Override
	public void onCreate() {
		super.onCreate();
		b_2.a(this);
	}
}

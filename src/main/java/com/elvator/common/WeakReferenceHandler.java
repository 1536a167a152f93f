/*
 * Passes messages to the subclass only while the parent object is still reachable. The parent is
 * held through a weak reference, so a queued message does not keep it alive, and messages that
 * arrive after it is collected are dropped.
 */
package com.elvator.common;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakReferenceHandler<T> extends Handler {
	private final WeakReference<T> mParentRef;
	
	public WeakReferenceHandler(T parent) {
		super();
		mParentRef = new WeakReference<T>(parent);
	}
	
	public WeakReferenceHandler(T parent, Looper looper) {
		super(looper);
		mParentRef = new WeakReference<T>(parent);
	}
	
	protected T getParent() {
		return mParentRef.get();
	}
	
	@Override
	final public void handleMessage(Message msg) {
		T parent = getParent();
		if (parent == null) {
			return;
		}
		
		handleMessage(msg, parent);
	}
	
	abstract protected void handleMessage(Message msg, T parent);
}

package com.elvator.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

/**
 * A specialized {@link BroadcastReceiver} capable of registering and unregistering for package changes
 */
public abstract class BasePackageMonitor extends BroadcastReceiver {
    private Context mRegisteredContext;
    private final IntentFilter mPackageFilter = new IntentFilter();

    public BasePackageMonitor() {
        mPackageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        mPackageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        mPackageFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        mPackageFilter.addDataScheme("package");
    }

    /**
     * Extract the package name from the broadcast intent
     */
    private static String getPackageName(Intent intent) {
        Uri uri = intent.getData();
        return uri == null ? null : uri.getSchemeSpecificPart();
    }

    /**
     * Receive the broadcast intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String packageName = getPackageName(intent);
        String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            onPackageAdded(packageName);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            onPackageRemoved(packageName);
        } else if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            onPackageChanged(packageName);
        }
    }

    /**
     * Register the broadcast receiver with the given context.
     *
     * @param context the context used to register the receiver
     */
    public void register(Context context) {
        if (mRegisteredContext != null) {
            throw new IllegalStateException("Already registered");
        }
        mRegisteredContext = context;
        context.registerReceiver(this, mPackageFilter);
    }

    /**
     * Unregister the broadcast receiver, which must have been previously registered.
     */
    public void unregister() {
        if (mRegisteredContext == null) {
            throw new IllegalStateException("Not registered");
        }
        mRegisteredContext.unregisterReceiver(this);
        mRegisteredContext = null;
    }

    /**
     * Notification for a package being added.
     *
     * @param packageName The name of the package that was added
     */
    protected abstract void onPackageAdded(String packageName);

    /**
     * Notification for a package being removed.
     *
     * @param packageName The name of the package that was removed
     */
    protected abstract void onPackageRemoved(String packageName);

    /**
     * Notification for a package being changed.
     *
     * @param packageName The name of the package that was changed
     */
    protected abstract void onPackageChanged(String packageName);
}

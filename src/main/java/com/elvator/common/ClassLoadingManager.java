/*
 * Loads classes by name, first from this app's own class loader and then from the code of other
 * installed packages, caching both successes and failures. loadOrGetCachedClass is the entry
 * point: it consults the per-package missing-class sets, then loadOutsideClass, which uses the
 * installed-package set and the loaded-class map. onInfrastructureStateChange fills that set and
 * registers the package monitor, whose callbacks keep the caches current. Ready and not-ready
 * calls must alternate, since the monitor throws on a second register or on an unregister without
 * one.
 */
package com.elvator.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ClassLoadingManager implements InfrastructureStateListener {

    private static ClassLoadingManager sInstance;

    private final HashMap<String, Class<?>> mClassNameToOutsidePackageClassMap =
        new HashMap<String, Class<?>>();
    /**
     * Per package, the class names that failed to load. A package's entry is dropped when it is
     * installed again, so its classes are retried.
     */
    private final HashMap<String, HashSet<String>> mNotFoundClassesMap = 
        new HashMap<String, HashSet<String>>();
    private final HashSet<String> mInstalledPackagesSet = new HashSet<String>();

    private final BasePackageMonitor mPackageMonitor = new BasePackageMonitor() {
        @Override
        protected void onPackageAdded(String packageName) {
            addInstalledPackageToCache(packageName);
        }

        @Override
        protected void onPackageRemoved(String packageName) {
            removeInstalledPackageFromCache(packageName);
        }

        @Override
        protected void onPackageChanged(String packageName) {
            // Do nothing
        }
    };

    /**
     * Adding, removing and clearing change the caches under this instance's lock.
     */
    private void addInstalledPackageToCache(String packageName) {
        synchronized (this) {
            mInstalledPackagesSet.add(packageName);
            mNotFoundClassesMap.remove(packageName);
        }
    }

    private void addMissingClass(String className, String packageName) {
        HashSet<String> missingClasses = mNotFoundClassesMap.get(packageName);
        if (missingClasses == null) {
            missingClasses = new HashSet<String>();
            mNotFoundClassesMap.put(packageName, missingClasses);
        }
        missingClasses.add(className);
    }

    private void buildInstalledPackagesCache(Context context) {
        List<PackageInfo> packages;
        final PackageManager pm = context.getPackageManager();
        packages = pm.getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            addInstalledPackageToCache(packageInfo.packageName);
        }
    }

    private void clearInstalledPackagesCache() {
        synchronized (this) {
            mInstalledPackagesSet.clear();
        }
    }

    /**
     * Everything before the last dot, e.g. android.widget.Button gives android.widget; a name
     * without a dot gives null.
     */
    private String getPackageNameFromClass(String className) {
        int lastDelim = className.lastIndexOf(".");
        if(lastDelim < 0) {
            return null;
        } else {
            return className.substring(0, lastDelim);
        }
    }

    /**
     * A null package never counts as missing, so dot-less names without a package are retried on
     * every call.
     */
    private boolean isClassMissing(String className, String packageName) {
        if (className != null && packageName != null) {
            HashSet<String> missingClasses = mNotFoundClassesMap.get(packageName);
            if (missingClasses != null && missingClasses.contains(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A class already in the map is returned at once. Otherwise it loads only if the package is in
     * the installed set, through a package context created with CONTEXT_INCLUDE_CODE and
     * CONTEXT_IGNORE_SECURITY, and caches the result; any failure logs and returns null.
     */
    private Class<?> loadOutsideClass(Context context, String className, String packageName) {
        Class<?> clazz = mClassNameToOutsidePackageClassMap.get(className);
        if (clazz != null) {
            return clazz;
        } else {
            if (mInstalledPackagesSet.contains(packageName)) {
                try {
                    Context appContext = context.getApplicationContext();
                    int mode = Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE;
                    Context outsideContext = appContext.createPackageContext(packageName, mode);
                    ClassLoader classLoader = outsideContext.getClassLoader();
                    clazz = classLoader.loadClass(className);
                    mClassNameToOutsidePackageClassMap.put(className, clazz);
                    return clazz;
                } catch (Exception e) {
                    // Should be rather concise and short.
                    Util.Log("UtilAccessibility", String.format(
                            "Error encountered. Failed to load outside class: %s", className));
                }
            } else {
                Util.Log("UtilAccessibility", String.format(
                        "Package not installed. Failed to load class: %s", className));
            }
        }
        return null;
    }

    /**
     * Removing one package empties the whole loaded-class map, so classes from other packages are
     * loaded again on their next use.
     */
    private void removeInstalledPackageFromCache(String packageName) {
        synchronized (this) {
            mInstalledPackagesSet.remove(packageName);
            // Classes loaded from the removed package are stale.
            mClassNameToOutsidePackageClassMap.clear();
        }
    }

    static public ClassLoadingManager getInstance() {
        if (sInstance == null) {
            sInstance = new ClassLoadingManager();
        }
        return sInstance;
    }

    /**
     * A null name returns null, and a null package is derived from the class name. A recorded miss
     * returns null at once. Otherwise the app's own loader is tried, then the outside package; if
     * both fail, the pair is recorded so the next call for it returns immediately.
     */
    public Class<?> loadOrGetCachedClass(Context context, CharSequence className,
            CharSequence packageName) {
        if (className == null) {
            return null;
        }
        String realClassName = className.toString();
        String realPackageName = null;
        if (packageName == null) {
            realPackageName = getPackageNameFromClass(realClassName);
        } else {
            realPackageName = packageName.toString();
        }
        if (isClassMissing(realClassName, realPackageName)) {
            return null;
        }

        ClassLoader classLoader = context.getClassLoader();
        try {
            return classLoader.loadClass(realClassName);
        } catch (ClassNotFoundException e) {
            Class<?> clazz = loadOutsideClass(context, realClassName, realPackageName);
            if (clazz != null) {
                return clazz;
            }
            Util.Log("UtilAccessibility", String.format("Failed to load class '%s' from package '%s'",
                    className, packageName));
            addMissingClass(realClassName, realPackageName);
        }
        return null;
    }

    /**
     * When not ready, only the installed set is emptied; the missing-class and loaded-class maps
     * are kept.
     */
    @Override
    public void onInfrastructureStateChange(Context context, boolean frameworkReady) {
        if (frameworkReady) {
            buildInstalledPackagesCache(context);
            mPackageMonitor.register(context);
        } else {
            clearInstalledPackagesCache();
            mPackageMonitor.unregister();
        }

    }

}

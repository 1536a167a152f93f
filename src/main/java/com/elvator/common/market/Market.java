/*
 * Probes the package manager for two fixed activities of an external market package and launches
 * them for the calling app. Each is...Supportted method resolves an explicit component. Each enter
 * method starts its component in a new task, passing the caller's package name and, from
 * getApplicationName, its label as extras. Failures are swallowed, so the matching probe is the
 * only way to learn the target exists before entering.
 */
package com.elvator.common.market;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 市场应用管理器
 *
 */
public class Market
{
	/**
	 * 检查是否支持APK历史列表
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isHistorySupportted(Context context)
	{
		ComponentName componentName = new ComponentName(
				"com.elvator.market", "com.elvator.market.ApkHistoryActivity");
		boolean flag = false;
		try
		{
			Intent intent = new Intent();
			intent.setComponent(componentName);
			// An explicit component resolves to at most that one activity, so an empty list means
			// it is not installed; an exception also leaves flag false.
			if (context.getPackageManager().queryIntentActivities(intent,
					PackageManager.GET_ACTIVITIES).size() > 0)
			{
				flag = true;
			}
		}
		catch (Exception e)
		{

		}
		return flag;
	}

	/**
	 * 检查是否支持APK问答系统
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isQASupportted(Context context)
	{
		ComponentName componentName = new ComponentName("com.elvator.market",
				"com.elvator.market.ApkQAActivity");
		boolean flag = false;
		try
		{
			Intent intent = new Intent();
			intent.setComponent(componentName);
			if (context.getPackageManager().queryIntentActivities(intent,
					PackageManager.GET_ACTIVITIES).size() > 0)
			{
				flag = true;
			}
		}
		catch (Exception e)
		{

		}
		return flag;
	}

	/**
	 * 进入APK历史列表
	 * 
	 * @param context
	 */
	public static void enterHistory(Context context)
	{
		ComponentName componentName = new ComponentName(
				"com.elvator.market", "com.elvator.market.ApkHistoryActivity");
		try
		{
			Intent intent = new Intent();
			intent.setComponent(componentName);
			// Required because the context may be an application or service context, which cannot
			// start an activity outside a new task.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String packageName = context.getPackageName();
			intent.putExtra("packageName", packageName);
			// Any exception from the label lookup or startActivity, such as a missing target
			// activity, is caught below and the call silently does nothing.
			intent.putExtra("appName",
					getApplicationName(context, packageName));
			context.startActivity(intent);
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * 进入QA系统
	 * @param context
	 */
	public static void enterQA(Context context)
	{
		ComponentName componentName = new ComponentName("com.elvator.market",
				"com.elvator.market.ApkQAActivity");
		try
		{
			Intent intent = new Intent();
			intent.setComponent(componentName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String packageName = context.getPackageName();
			intent.putExtra("packageName", packageName);
			intent.putExtra("appName",
					getApplicationName(context, packageName));
			context.startActivity(intent);
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * 获取应用名
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static String getApplicationName(Context context, String packageName)
	{
		PackageManager pManager = null;
		try
		{
			pManager = context.getPackageManager();
			ApplicationInfo applicationInfo = pManager
					.getApplicationInfo(packageName, 0);
			return (String) pManager.getApplicationLabel(applicationInfo);
		}
		catch (PackageManager.NameNotFoundException e)
		{

		}
		// Reached only on NameNotFoundException: an unknown package is named by itself. Other
		// exceptions from the lookup propagate to the caller.
		return packageName;
	}
}

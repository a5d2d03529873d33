/*
 * Static helpers that check for a connected network and read this app's versionCode and
 * versionName from the package manager.
 */
package com.calvilia.qiji.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpUtils
{
	private HttpUtils()
	{
	}

	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service counts as having no network.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// The network must be connected, not just connecting, to count as available.
		return info != null && info.isConnected();
	}

	/**
	 * The manifest's versionCode; 0 if the package can't be read.
	 */
	public static int getVersionCode(Context context)
	{
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * The manifest's versionName; "" if the package can't be read.
	 */
	public static String getVersionName(Context context)
	{
		PackageInfo info = getPackageInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * Looks up this app's own package with flags 0; on NameNotFoundException it prints the trace
	 * and returns null, which the version getters turn into 0 or "".
	 */
	private static PackageInfo getPackageInfo(Context context)
	{
		try
		{
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return null;
		}
	}
}

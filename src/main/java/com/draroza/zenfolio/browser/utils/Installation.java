/*
 * Returns the app's label and version name joined by a space, computed through PackageManager on
 * the first call and kept in a static field for later calls.
 */
package com.draroza.zenfolio.browser.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Installation
{
	private static String versionName;

	public static String getAppNameWithVersion(Context context)
	{
		if (versionName == null)
		{
			try
			{
				PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);

				versionName = context.getPackageManager().getApplicationLabel(packageInfo.applicationInfo) +
							   " " + packageInfo.versionName;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				// The empty result is cached too, so a failed lookup is not retried.
				versionName = "";
			}
		}

		return versionName;
	}
}

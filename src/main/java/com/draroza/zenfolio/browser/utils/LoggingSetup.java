/*
 * Logging setup entry point whose method body is empty, so calling it has no effect.
 */
package com.draroza.zenfolio.browser.utils;

import android.content.Context;

public class LoggingSetup
{
	public static void setupLogging(Context context)
	{
	}
}

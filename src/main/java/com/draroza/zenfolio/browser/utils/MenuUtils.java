/*
 * Tints every menu icon with one color and recurses into submenus, so nested items get the same
 * tint.
 */
package com.draroza.zenfolio.browser.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

public class MenuUtils
{
	public static void applyTint(Menu menu, int color)
	{
		for (int i = 0; i < menu.size(); i++)
		{
			MenuItem item = menu.getItem(i);
			applyTint(item, color);
			SubMenu submenu = item.getSubMenu();
			if (submenu != null)
			{
				applyTint(submenu, color);
			}
		}
	}

	static void applyTint(MenuItem item, int color)
	{
		// Items without an icon are left unchanged.
		Drawable drawable = item.getIcon();
		if (drawable != null)
		{
			// wrap the drawable so we can apply tinting for all API levels
			Drawable wrapped = DrawableCompat.wrap(drawable);
			DrawableCompat.setTint(wrapped, color);
			// setIcon is needed because wrap may return a new Drawable rather than the original
			// one.
			item.setIcon(wrapped);
		}
	}
}

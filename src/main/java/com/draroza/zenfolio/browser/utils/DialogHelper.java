/*
 * Builds AlertDialogs in the app dialog theme and shows an OK-only info dialog through
 * AlertDialogFragment, taking title and message either as text or as string resource ids resolved
 * with the given Context.
 */
package com.draroza.zenfolio.browser.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.fragment.dialog.AlertDialogFragment;

public class DialogHelper
{
	public static Dialog createProgressDialog(Context context, CharSequence title, boolean cancelable)
	{
		// The progress dialog has no message; its body is the dialog_progress layout, and
		// cancelable decides whether the user can dismiss it.
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.AppTheme_Dialog);
		dialogBuilder.setTitle(title)
				.setCancelable(cancelable)
				.setView(R.layout.dialog_progress);
		// Only builds the dialog, so the caller must show it and later dismiss it.
		return dialogBuilder.create();
	}

	public static Dialog createDialog(Context context, CharSequence title, CharSequence message)
	{
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.AppTheme_Dialog);
		dialogBuilder.setTitle(title).setMessage(message);
		return dialogBuilder.create();
	}

	public static void showInfoDialog(Context context, FragmentManager fragmentManager, CharSequence title, CharSequence message)
	{
		// Only the button label is given, as the localized OK string; the remaining arguments are
		// passed as 0, null or false.
		AlertDialogFragment.show(fragmentManager, 0, title, message, context.getString(R.string.ok_label), null, null, null, false, null);
	}

	public static void showInfoDialog(Context context, FragmentManager fragmentManager, int title, int message)
	{
		// Resolves both resource ids and then behaves like the text overload; an unknown id makes
		// getString throw Resources.NotFoundException.
		AlertDialogFragment.show(fragmentManager, 0, context.getString(title), context.getString(message), context.getString(R.string.ok_label), null, null, null, false, null);
	}
}

package com.draroza.zenfolio.browser.event;

import android.os.Bundle;

import com.draroza.zenfolio.browser.fragment.dialog.AlertDialogFragment;

import java.util.List;

/**
 * The answer of a dialog shown for requestId: the button pressed (NONE when a list entry was
 * tapped), the items (the tapped entry, or every entry with its checked state) and the args Bundle
 * the dialog was shown with. Items and args may be null.
 */
public class AlertDialogEvent
{
	public enum Button
	{
		POSITIVE,
		NEGATIVE,
		NEUTRAL,
		NONE
	}

	/**
	 * One dialog entry as it stood when the dialog answered.
	 */
	public static class Item extends AlertDialogFragment.Item
	{
		public Item(int id, CharSequence value, boolean isChecked)
		{
			super(id, value, isChecked);
		}
	}

	public final int requestId;
	public final Button button;
	public final List<Item> items;
	public final Bundle args;

	public AlertDialogEvent(int requestId, Button button, List<Item> items, Bundle args)
	{
		this.requestId = requestId;
		this.button = button;
		this.items = items;
		this.args = args;
	}
}

/*
 * Carries an entered PIN string, fixed at construction, in a public field.
 */
package com.draroza.zenfolio.browser.event;

public class EnterPinDialogEvent
{
	public final String pin;
	public EnterPinDialogEvent(String pin)
	{
		this.pin = pin;
	}
}

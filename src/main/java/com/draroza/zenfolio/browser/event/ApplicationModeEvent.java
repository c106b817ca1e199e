/*
 * Immutable event carrying one ApplicationMode value, fixed when the event is constructed.
 */
package com.draroza.zenfolio.browser.event;

import com.draroza.zenfolio.browser.core.ApplicationMode;

public class ApplicationModeEvent
{
	private final ApplicationMode applicationMode;

	public ApplicationModeEvent(ApplicationMode applicationMode)
	{
		this.applicationMode = applicationMode;
	}
}

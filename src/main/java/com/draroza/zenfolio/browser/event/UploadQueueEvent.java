/*
 * Immutable event tagging an upload queue change as either ADDED or REMOVED.
 */
package com.draroza.zenfolio.browser.event;

public class UploadQueueEvent
{
	public enum Event{
		ADDED, REMOVED
	}

	private final Event event;

	public UploadQueueEvent(Event event)
	{
		this.event = event;
	}
}

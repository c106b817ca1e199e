/*
 * Immutable event holding one connected or disconnected flag set at construction.
 */
package com.draroza.zenfolio.browser.event;

public class NetworkStatusEvent
{
	private final boolean isConnected;

	public NetworkStatusEvent(boolean isConnected)
	{
		this.isConnected = isConnected;
	}
}

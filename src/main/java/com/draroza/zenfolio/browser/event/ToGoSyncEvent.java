/*
 * Immutable snapshot of a sync state for one group id, with a date; all three public final fields
 * may be null.
 */
package com.draroza.zenfolio.browser.event;

import java.util.Date;

public class ToGoSyncEvent
{
	public enum State
	{
		NONE,
		STARTED,
		COMPLETED,
		PENDING,
		ERROR
	}

	public final Long groupId;
	public final State state;
	public final Date syncDate;

	public ToGoSyncEvent(Long groupId, State state, Date syncDate)
	{
		this.groupId = groupId;
		this.state = state;
		this.syncDate = syncDate;
	}
}

/*
 * Immutable pairing of an upload queue element with a photo id, read back through two getters. The
 * constructor takes the element first, then the id; either may be null.
 */
package com.draroza.zenfolio.browser.event;

import com.draroza.zenfolio.browser.core.UploadManager;

public class UploadElementEvent
{
	private final Long photoId;
	private final UploadManager.UploadQueueElement uploadQueueElement;

	public UploadElementEvent(UploadManager.UploadQueueElement uploadQueueElement, Long photoId)
	{
		this.photoId = photoId;
		this.uploadQueueElement = uploadQueueElement;
	}

	public Long getPhotoId()
	{
		return photoId;
	}
	public UploadManager.UploadQueueElement getUploadQueueElement()
	{
		return uploadQueueElement;
	}
}

/*
 * Counts what a gallery element holds, meaning sub-elements for a Group and photos for a PhotoSet,
 * preferring the count stored on the element and falling back to the size of its loaded list when
 * that count is zero.
 */
package com.draroza.zenfolio.browser.utils;

import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.utils.CollectionUtils;

public class GroupElementUtils
{
	public static int getItemCount(GroupElement element)
	{
		int itemCount = 0;

		if (element instanceof Group)
		{
			Group group = (Group)element;
			if (group.getImmediateChildrenCount() == 0)
			{
				itemCount = CollectionUtils.getCount(group.getElements());
			}
			else
			{
				itemCount = group.getImmediateChildrenCount();
			}
		}
		else if (element instanceof PhotoSet)
		{
			PhotoSet photoSet = (PhotoSet)element;
			if (photoSet.getPhotoCount() == 0)
			{
				itemCount = CollectionUtils.getCount(photoSet.getPhotos());
			}
			else
			{
				itemCount = photoSet.getPhotoCount();
			}
		}

		// Any other element type, including null, yields 0.
		return itemCount;
	}
}

/*
 * Answers buying and commenting questions for photo sets and photos and sorts group elements.
 * Buying depends only on a non-zero pricing key, and commenting on the flags of an access mask.
 */
package com.draroza.zenfolio.browser.utils;

import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.model.dto.AccessMask;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

public class GroupUtils
{
	public static boolean canBuyPhotoSet(PhotoSet photoSet)
	{
		// A set can be bought when its own pricing key is non-null and non-zero, or otherwise when
		// any of its photos has such a key; a null photo list counts as having none.
		boolean canBuy = photoSet.getPricingKey() != null && photoSet.getPricingKey() != 0;
		if (!canBuy)
		{
			if (photoSet.getPhotos() != null)
			{
				for (Photo photo : photoSet.getPhotos())
				{
					if (photo.getPricingKey() != null && photo.getPricingKey() != 0)
					{
						canBuy = true;
						break;
					}
				}
			}
		}
		return canBuy;
	}

	public static boolean canBuyPhoto(Photo photo, String loginName)
	{
		// An owner cannot buy their own photo; getOwner() must return non-null or equals throws.
		return photo.getPricingKey() != null && photo.getPricingKey() != 0 && !photo.getOwner().equals(loginName);
	}

	public static boolean canComment(String loginName, AccessDescriptor descriptor, String owner)
	{
		EnumSet<AccessMask> accessMask = descriptor.getAccessMask();

		// ProtectComments blocks everyone, the owner included, before any other flag is looked at.
		if (accessMask.contains(AccessMask.ProtectComments))
		{
			return false;
		}

		if (loginName.equals(owner))
		{
			// The owner can comment unless both private and public comments are disabled, while
			// anyone else needs only public comments allowed.
			return !accessMask.contains(AccessMask.NoPrivateComments) || !accessMask.contains(AccessMask.NoPublicComments);
		}
		else
		{
			return !accessMask.contains(AccessMask.NoPublicComments);
		}
	}

	public static void orderChildElements(List<GroupElement> groupElements)
	{
		// Sorts in place by ascending group index; Collections.sort is stable, so elements with
		// equal indexes keep their order.
		Collections.sort(groupElements, (groupElement, other) -> Integer.valueOf(groupElement.getGroupIndex()).compareTo(other.getGroupIndex()));
	}
}

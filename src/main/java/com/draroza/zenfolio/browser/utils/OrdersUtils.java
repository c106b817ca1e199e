/*
 * Walks an order's groups, packages and items. It flattens all items into one list, looks one up
 * by its position in that list, and tests whether any photo in the order has a background id.
 */
package com.draroza.zenfolio.browser.utils;

import com.draroza.zenfolio.model.dto.OrderDetails;
import com.draroza.zenfolio.model.dto.Photo;

import java.util.ArrayList;
import java.util.List;

public class OrdersUtils
{
	public static List<OrderDetails.OrderGroupItem> extractAllItems(OrderDetails orderDetails)
	{
		// Within each group, package items come first, package by package, and then the group's
		// own items; a group with one two-item package and one loose item gives positions 0 and 1
		// for the package and 2 for the loose item.
		List<OrderDetails.OrderGroupItem> orderItems = new ArrayList<>();

		for (OrderDetails.OrderGroup orderGroup : orderDetails.getGroups())
		{
			for (OrderDetails.OrderGroupPackage orderPackage : orderGroup.getGroupPackages())
			{
				orderItems.addAll(orderPackage.getPackageItems());
			}

			orderItems.addAll(orderGroup.getGroupItems());
		}

		return orderItems;
	}

	public static OrderDetails.OrderGroupItem findOrderItem(OrderDetails orderDetails, int pos)
	{
		List<OrderDetails.OrderGroupItem> allItems = extractAllItems(orderDetails);
		// Rebuilds the whole list on each call; a pos outside 0 to size-1 throws
		// IndexOutOfBoundsException.
		return allItems.get(pos);
	}

	public static boolean isGreenScreenOrder(OrderDetails orderDetails)
	{
		boolean isGreenScreen = false;

		// The label lets a match in any inner loop end the whole search at once.
		forloop:
		for (OrderDetails.OrderGroup orderGroup : orderDetails.getGroups())
		{
			for (OrderDetails.OrderGroupPackage orderGroupPackage : orderGroup.getGroupPackages())
			{
				for (OrderDetails.OrderGroupItem item : orderGroupPackage.getPackageItems())
				{
					for (OrderDetails.ItemPhoto itemPhoto : item.getItemPhotos())
					{
						// Item photos without a Photo are skipped.
						if (itemPhoto.getPhoto() != null && isGreenScreenPhoto(itemPhoto.getPhoto()))
						{
							isGreenScreen = true;
							break forloop;
						}
					}
				}
			}

			for (OrderDetails.OrderGroupItem item : orderGroup.getGroupItems())
			{
				for (OrderDetails.ItemPhoto itemPhoto : item.getItemPhotos())
				{
					if (itemPhoto.getPhoto() != null && isGreenScreenPhoto(itemPhoto.getPhoto()))
					{
						isGreenScreen = true;
						break forloop;
					}
				}
			}
		}

		return isGreenScreen;
	}

	private static boolean isGreenScreenPhoto(Photo photo)
	{
		// A photo counts as green screen when it has any background id.
		return photo.getBackgroundId() != null;
	}
}

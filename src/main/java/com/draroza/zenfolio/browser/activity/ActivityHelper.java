/*
 * Opens the screen that matches a group element: a PhotoSet goes to PhotoSetActivity, and a Group
 * goes to GroupActivity with its id and owner. Any other kind of element is ignored and nothing is
 * opened.
 */
package com.draroza.zenfolio.browser.activity;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.PhotoSetType;

public class ActivityHelper
{
	public static void showGroupElement(Activity activity, GroupElement groupElement)
	{
		if (groupElement instanceof PhotoSet) {
			showPhotoSet(activity, groupElement);
		}
		else if (groupElement instanceof Group) {
			showGroup(activity, groupElement);
		}
	}

	private static void showPhotoSet(Activity activity, GroupElement groupElement)
	{
		PhotoSetType type = null;
		if (groupElement instanceof PhotoSet) {
			PhotoSet photoSet = (PhotoSet)groupElement;
			type = photoSet.getType();
		}

		// The photo set screen is always opened in USER mode, with the set's own type and id; the
		// null options bundle means no transition animation is passed.
		ActivityCompat.startActivity(activity,
				PhotoSetActivity.createIntent(
						activity,
						com.draroza.zenfolio.browser.fragment.PhotoSetType.USER,
						type,
						groupElement.getId()
				),
				null);
	}

	private static void showGroup(Activity activity, GroupElement groupElement)
	{
		ActivityCompat.startActivity(activity,
				GroupActivity.createIntent(
						activity,
						groupElement.getId(),
						groupElement.getOwner()
				),
				null);
	}
}

/*
 * Sorts group elements in place by ascending group index and leaves a null list untouched.
 * Collections.sort is stable, so elements with equal indexes keep their relative order.
 */
package com.draroza.zenfolio.utils;

import com.draroza.zenfolio.model.dto.GroupElement;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupHelper {
	public static void sortGroupElements(List<GroupElement> groupElements) {
		if (groupElements != null) {
			Collections.sort(groupElements, new Comparator<GroupElement>() {
				@Override
				public int compare(GroupElement lge, GroupElement rge) {
					return (lge.getGroupIndex() < rge.getGroupIndex()) ? -1 : ((lge.getGroupIndex() == rge.getGroupIndex()) ? 0 : 1);
				}
			});
		}
	}
}

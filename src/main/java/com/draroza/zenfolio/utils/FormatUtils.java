/*
 * Turns model objects, counts, sizes, dates and durations into display strings, and converts int,
 * long and string lists, EXIF tags and access-mask sets to and from comma-separated text. Each
 * serialize method has a matching deserialize method that splits on the same COMMA_SEPARATOR, so
 * stored text round-trips only while both sides use that separator. Methods that need localised
 * labels take a Context and read string resources, while the rest build English text directly. The
 * only state shared between calls is the static date format used by formatDateExact.
 */
package com.draroza.zenfolio.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.R;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.AccessMask;
import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.Address;
import com.draroza.zenfolio.model.dto.Category;
import com.draroza.zenfolio.model.dto.ExifTag;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.GroupShiftOrder;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.PhotoSetType;
import com.draroza.zenfolio.model.dto.ShiftOrder;
import com.draroza.zenfolio.model.dto.ZenfolioObject;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class FormatUtils {
	private static final int GMT_OFFSET = TimeZone.getDefault()
			.getRawOffset();

	private static final String TAG = FormatUtils.class.getName();

	/**
	 * Uses the default pattern and locale of the device, and this single instance is shared by
	 * every call to formatDateExact.
	 */
	private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat();

	public static Object formatDateExact(Date created) {
		return DATE_FORMAT.format(created);
	}

	/**
	 * Delegates to DateUtils, which phrases the timestamp as a span relative to the current time.
	 */
	public static CharSequence formatDate(Date created) {
		return DateUtils.getRelativeTimeSpanString(created.getTime());
	}

	private static final String COMMA_SEPARATOR = ",";

	/**
	 * A count of exactly 1 gets the singular word, so 1 gives "1 item", while 0 or 5 give "0
	 * items" or "5 items".
	 */
	public static String formatItemsString(int photoCount) {
		String itemPural = " items";
		String itemSingular = " item";
		return Integer.toString(photoCount)
				+ (photoCount != 1 ? itemPural : itemSingular);
	}

	/**
	 * Each tag whose id ExifHelper recognises adds "name=value " with a trailing space, and
	 * unknown ids are skipped. A null array, an empty array or one with no recognised tag gives
	 * null rather than an empty string.
	 */
	public static String formatExifTags(ExifTag[] exifTags) {
		String tagStr = null;
		if (exifTags != null) {
			ExifHelper.ExifTagInfo tag;
			for (ExifTag exifTag : exifTags) {
				tag = ExifHelper.getExifTag(exifTag.getId());
				if (tag != null) {
					tagStr = (tagStr == null ? "" : tagStr)
							+ tag.getDisplayName() + "="
							+ exifTag.getDisplayValue() + " ";
				}
			}
		}

		return tagStr;
	}

	/**
	 * Builds a multi-line block in this order: the name, the street lines, then city, state, zip
	 * and country, then the email. Each part is added together with its separator only when the
	 * part is non-empty. A null address gives null, and an address whose fields are all empty
	 * gives "".
	 */
	public static String formatAddress(Address address) {
		String addressString = null;
		if (address != null) {
			addressString = "";
			// This assigns rather than appends, which has the same effect because the string is
			// still empty at this point.
			if (!TextUtils.isEmpty(address.getFirstName()))
				addressString = address.getFirstName() + " ";
			if (!TextUtils.isEmpty(address.getLastName()))
				addressString += address.getLastName();
			if (!TextUtils.isEmpty(address.getStreet()))
				addressString += "\n" + address.getStreet() + "\n";
			if (!TextUtils.isEmpty(address.getStreet2()))
				addressString += address.getStreet2() + "\n";
			if (!TextUtils.isEmpty(address.getCity()))
				addressString += address.getCity();

			// State and country are normalised before the emptiness check, so an '@' marker is
			// removed before the value is tested and appended.
			String state = formatState(address.getState());
			if (!TextUtils.isEmpty(state))
				addressString += ", " + state;
			if (!TextUtils.isEmpty(address.getZip()))
				addressString += " " + address.getZip();

			String country = formatCountry(address.getCountry());
			if (!TextUtils.isEmpty(country))
				addressString += ", " + country;
			if (!TextUtils.isEmpty(address.getEmail()))
				addressString += "\n" + address.getEmail();
		}
		return addressString;
	}

	private static String formatCountry(String country) {
		if (!TextUtils.isEmpty(country)
				&& country.startsWith("@")) {
			country = country.substring(1);
		}
		return country;
	}

	private static String formatState(String state) {
		if (!TextUtils.isEmpty(state) && state.length() > 4) {
			// An '@'-encoded state keeps only the text after the first '-'
			int index1 = state.indexOf("@");
			if (-1 != index1) {
				int index2 = state.indexOf("-");
				if (-1 != index2 && index2 > index1 + 1) {
					state = state.substring(index2 + 1);
				}
			}
		}
		return state;
	}

	/**
	 * Formats the bytes in a human readable format
	 *
	 * @param bytes
	 *            the bytes
	 * @return String - formatted file size
	 */
	public static String formatBytes(long bytes) {
		// Sizes of zero or below return early because log10 of such values is not finite.
		if (bytes <= 0) {
			return "0";
		}

		final String[] units = new String[] { "B", "KB", "MB", "GB", "TB" };
		// Counts the whole 1024 steps. For 1536 bytes, log10(1536)/log10(1024) is about 1.06 and
		// truncates to 1, so the output is 1536/1024 = "1.5KB". For 1000 bytes the ratio is about
		// 0.997 and truncates to 0, so the output is "1,000B".
		int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));

		// The pattern keeps at most one decimal and groups thousands using the default locale's
		// symbols, and no space separates the number from the unit.
		return new DecimalFormat("#,##0.#").format(bytes / Math.pow(1024, digitGroups))
				+ units[digitGroups];
	}

	public final static String KEYWORDS_SEPARATOR = ",";

	/**
	 * Formats a list of keywords into comma-separated list
	 *
	 * @param list
	 *            the keywords
	 * @return the comma-separated keywords, or "None" if there are none
	 */
	public static String formatKeywords(final List<String> list) {
		// Joins the keywords with KEYWORDS_SEPARATOR and no spaces, so ["sea","sky"] gives
		// "sea,sky". A null or empty list gives the literal "None".
		if (list != null && list.size() > 0) {
			String keywords = new String();
			for (int i = 0; i < list.size(); i++) {
				if (i == 0)
					keywords += list.get(i);
				else
					keywords += KEYWORDS_SEPARATOR + list.get(i);
			}
			return keywords;
		} else {
			return "None";
		}
	}

	/**
	 * Maps each access type to a fixed English label, and any constant that is not listed falls
	 * through to "None".
	 */
	public static String getAccessTypeName(AccessType at) {
		String name = null;
		switch (at) {
		case Private:
			name = "Private";
			break;
		case Public:
			name = "Public";
			break;
		case UserList:
			name = "Allowed Zenfolio users only";
			break;
		case Password:
			name = "Locked with password";
			break;
		default:
			name = "None";
			break;
		}
		return name;
	}

	/**
	 * Joins, in list order, the display names of the ids found in the map, separated by " >> ",
	 * and skips ids that are missing from the map. If nothing matches, or either input is null or
	 * empty, the result is "None".
	 */
	public static String formatCategories(List<Integer> catIds,
										  Map<Integer, Category> categories) {
		if (catIds != null && catIds.size() > 0 && categories != null) {
			String catList = new String();
			Category cat;
			for (int i = 0; i < catIds.size(); i++) {
				cat = categories.get(catIds.get(i));
				if (cat != null) {
					if (catList.length() == 0)
						catList += cat.getDisplayName();
					else
						catList += " >> " + cat.getDisplayName();
				}
			}
			return catList.length() > 0 ? catList : "None";
		} else {
			return "None";
		}
	}

	/**
	 * Picks the subclass by the object-type string rather than by instanceof, then casts, so an
	 * element reporting Group or PhotoSet must really be that class or the cast throws
	 * ClassCastException. Any other type gives null.
	 */
	public static String formatLinks(GroupElement groupElement) {
		if (groupElement.getObjectType().equals(Group.NAME)) {
			Group group = (Group) groupElement;
			if (group != null) {
				return group.getPageUrl();
			}
		} else if (groupElement.getObjectType().equals(PhotoSet.NAME)) {
			PhotoSet ps = (PhotoSet) groupElement;
			if (ps != null) {
				return ps.getPageUrl();
			}
		}

		return null;
	}

	/**
	 * A null thumbnail type gives the photo's page URL. Otherwise ImageHelper builds the image URI
	 * for that thumbnail type. A null photo gives null.
	 */
	public static String formatLinks(Photo photo, ThumbnailType type) {
		if (photo != null) {
			if (type == null)
				return photo.getPageUrl();
			else
				return ImageHelper.getThumbnailPhotoUri(photo, type);
		} else {
			return null;
		}
	}

	/**
	 * Writes the values comma-separated with no trailing comma, so [3,14,15] gives "3,14,15". A
	 * null or empty list gives null.
	 */
	public static String serializeIntList(List<Integer> intList) {
		String serializedIntList = null;
		if (intList != null && intList.size() > 0) {
			serializedIntList = new String();
			for (int i = 0; i < intList.size(); i++) {
				serializedIntList += Integer.toString(intList.get(i));
				if (i < intList.size() - 1)
					serializedIntList += COMMA_SEPARATOR;
			}
		}
		return serializedIntList;
	}

	/**
	 * Uses the same layout as serializeIntList but for longs, and the result parses back with
	 * deserializeLongList.
	 */
	public static String serializeLongList(List<Long> longList) {
		String serializedLongList = null;
		if (longList != null && longList.size() > 0) {
			serializedLongList = new String();
			for (int i = 0; i < longList.size(); i++) {
				serializedLongList += Long.toString(longList.get(i));
				if (i < longList.size() - 1)
					serializedLongList += COMMA_SEPARATOR;
			}
		}
		return serializedLongList;
	}

	/**
	 * Reverses serializeIntList into a primitive array, and null or empty input gives null. Any
	 * piece that is not a valid int, such as the blank in "1,,2", makes Integer.parseInt throw
	 * NumberFormatException to the caller.
	 */
	public static int[] deserializeIntArray(final String serializedIntArray) {
		if (serializedIntArray != null && serializedIntArray.length() > 0) {
			String[] intStrings = serializedIntArray.split(COMMA_SEPARATOR);
			if (intStrings == null) {
				return null;
			}
			int[] intArray = new int[intStrings.length];
			for (int i = 0; i < intStrings.length; i++) {
				intArray[i] = Integer.parseInt(intStrings[i]);
			}
			return intArray;
		}
		return null;
	}

	/**
	 * Unlike the int variants, this never returns null: null or empty input gives an empty list. A
	 * malformed number still throws NumberFormatException.
	 */
	public static List<Long> deserializeLongList(final String serializedLongList) {
		List<Long> longList = new ArrayList<Long>();
		if (serializedLongList != null && serializedLongList.length() > 0) {
			String[] longStrings = serializedLongList.split(COMMA_SEPARATOR);
			if (longStrings == null) {
				return longList;
			}
			for (int i = 0; i < longStrings.length; i++) {
				longList.add(Long.parseLong(longStrings[i]));
			}
		}
		return longList;
	}

	/**
	 * Returns a boxed list instead of an array, and null or empty input gives null rather than an
	 * empty list.
	 */
	public static List<Integer> deserializeIntList(final String serializedIntList) {
		if (serializedIntList != null && serializedIntList.length() > 0) {
			String[] intStrings = serializedIntList.split(COMMA_SEPARATOR);
			if (intStrings == null) {
				return null;
			}
			List<Integer> intArray = new ArrayList<Integer>();
			for (int i = 0; i < intStrings.length; i++) {
				intArray.add(Integer.parseInt(intStrings[i]));
			}
			return intArray;
		}
		return null;
	}

	/**
	 * An empty list gives "", while a null list gives null. Elements are not escaped, so they must
	 * not contain the separator if deserializeStringList is to restore them unchanged.
	 */
	public static String serializeStringList(List<String> list) {
		String result = null;
		if (list != null) {
			result = new String();
			for (int i = 0; i < list.size(); i++) {
				result += list.get(i);
				if (i < list.size() - 1) {
					result += COMMA_SEPARATOR;
				}
			}
		}
		return result;
	}

	public static List<String> deserializeStringList(final String serializedList) {
		return deserializeStringList(serializedList, COMMA_SEPARATOR);
	}

	/**
	 * String.split treats the separator as a regular expression, so characters such as '|' or '.'
	 * need escaping. Split also drops trailing empty pieces, so "a,b,," gives [a, b]. Null or
	 * empty input gives an empty list.
	 */
	public static List<String> deserializeStringList(final String serializedList,
													 String separator) {
		List<String> list = new ArrayList<String>();
		if (serializedList != null && serializedList.length() > 0) {
			String[] strings = serializedList.split(separator);
			if (strings == null) {
				return list;
			}
			for (int i = 0; i < strings.length; i++) {
				list.add(strings[i]);
			}
		}
		return list;
	}

	/**
	 * Writes each tag as id,value,displayValue and also joins the tags with commas, so two tags
	 * produce six fields, as in "5,v1,d1,7,v2,d2". deserializeExifTagArray reads this flat layout
	 * of triples.
	 */
	public static String serializeExifTagArray(ExifTag[] exifTags) {
		String serializedExifTags = null;
		if (exifTags != null) {
			serializedExifTags = new String();
			for (int i = 0; i < exifTags.length; i++) {
				serializedExifTags += exifTags[i].getId() + COMMA_SEPARATOR
						+ exifTags[i].getValue() + COMMA_SEPARATOR;
				serializedExifTags += exifTags[i].getDisplayValue();

				if (i < exifTags.length - 1)
					serializedExifTags += COMMA_SEPARATOR;
			}
		}
		return serializedExifTags;
	}

	public static ExifTag[] deserializeExifTagArray(
			final String serializedExifTags) {
		ExifTag[] exifTags = null;
		try {
			if (serializedExifTags != null && serializedExifTags.length() > 0) {
				String[] exifTagComponents = serializedExifTags
						.split("(\\d+,(.+?),(.+?))+");
				// The loop below works on this flat comma split, where each tag occupies three
				// consecutive entries.
				exifTagComponents = serializedExifTags.split(COMMA_SEPARATOR);
				if (exifTagComponents == null) {
					return null;
				}
				// Integer division drops an incomplete trailing group, so seven fields give two
				// tags.
				exifTags = new ExifTag[exifTagComponents.length / 3];
				ExifTag tag;
				for (int i = 0; i < exifTags.length; i++) {
					tag = new ExifTag();
					tag.setId(Integer.parseInt(exifTagComponents[i * 3]));
					tag.setValue(exifTagComponents[i * 3 + 1]);
					tag.setDisplayValue(exifTagComponents[i * 3 + 2]);
					exifTags[i] = tag;
				}
			}
			return exifTags;
		} catch (Exception e) {
			// A parse failure is logged and whatever was already built is returned. That is null
			// if the array was not yet allocated, otherwise an array whose unfilled slots are
			// null.
			Log.e(TAG, e.getMessage());
		}
		return exifTags;
	}

	/**
	 * Writes the constant names comma-joined in the set's enum order, and a null or empty set
	 * gives null.
	 */
	public static String serializeAccessMask(EnumSet<AccessMask> am) {
		String serializedAccessMask = null;
		if (am != null && am.iterator().hasNext()) {
			serializedAccessMask = new String();
			Iterator<AccessMask> iter = am.iterator();
			while (iter.hasNext()) {
				serializedAccessMask += iter.next().name();
				if (iter.hasNext())
					serializedAccessMask += COMMA_SEPARATOR;
			}
		}
		return serializedAccessMask;
	}

	/**
	 * Each piece must exactly match an AccessMask constant name, or valueOf throws
	 * IllegalArgumentException, and a blank piece from "" throws as well. Null input gives null.
	 */
	public static EnumSet<AccessMask> deserializeAccessMask(
			final String serializedAccessMask) {
		EnumSet<AccessMask> am = null;
		if (serializedAccessMask != null) {
			String[] masks = serializedAccessMask.split(COMMA_SEPARATOR);
			// This check is needed because input made only of commas splits to an empty array, and
			// EnumSet.copyOf rejects an empty collection.
			if (masks.length > 0) {
				List<AccessMask> mas = new ArrayList<AccessMask>();
				for (String m : masks) {
					mas.add(AccessMask.valueOf(m));
				}
				am = EnumSet.copyOf(mas);
			}
		}
		return am;
	}

	/**
	 * Maps each constant to a fixed slot in the caller's label array. That array needs at least
	 * eight labels in the order CreatedAsc, CreatedDesc, ModifiedAsc, ModifiedDesc, TitleAsc,
	 * TitleDesc, GroupsTop, GroupsBottom, because a shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static public String formatGroupShiftOrderString(GroupShiftOrder shiftOrder, String[] shiftOrders) {
		switch (shiftOrder) {
			case CreatedAsc:
				return shiftOrders[0];
			case CreatedDesc:
				return shiftOrders[1];
			case GroupsBottom:
				return shiftOrders[7];
			case GroupsTop:
				return shiftOrders[6];
			case ModifiedAsc:
				return shiftOrders[2];
			case ModifiedDesc:
				return shiftOrders[3];
			case TitleAsc:
				return shiftOrders[4];
			case TitleDesc:
				return shiftOrders[5];
		}
		return null;
	}

	/**
	 * Works the same way with ten slots in the order CreatedAsc, CreatedDesc, TakenAsc, TakenDesc,
	 * TitleAsc, TitleDesc, SizeAsc, SizeDesc, FileNameAsc, FileNameDesc.
	 */
	static public String formatShiftOrderString(ShiftOrder shiftOrder, String[] shiftOrders) {
		switch (shiftOrder) {
			case CreatedAsc:
				return shiftOrders[0];
			case CreatedDesc:
				return shiftOrders[1];
			case FileNameAsc:
				return shiftOrders[8];
			case FileNameDesc:
				return shiftOrders[9];
			case SizeAsc:
				return shiftOrders[6];
			case SizeDesc:
				return shiftOrders[7];
			case TakenAsc:
				return shiftOrders[2];
			case TakenDesc:
				return shiftOrders[3];
			case TitleAsc:
				return shiftOrders[4];
			case TitleDesc:
				return shiftOrders[5];
		}
		return null;
	}

	/**
	 * Uses the largest unit that is reached and truncates the rest, so 5,400,000 ms gives "1h
	 * 30min", 90,000 ms gives "1min" and 59,999 ms gives "59s".
	 */
	public static String formatTimeDuration(long duration) {
		if (duration >= DateUtils.HOUR_IN_MILLIS) {
			return String.format("%dh %dmin", duration / DateUtils.HOUR_IN_MILLIS, (duration % DateUtils.HOUR_IN_MILLIS) / DateUtils.MINUTE_IN_MILLIS);
		}
		if (duration >= DateUtils.MINUTE_IN_MILLIS) {
			return String.format("%dmin", duration / DateUtils.MINUTE_IN_MILLIS);
		}
		return String.format("%ds", duration / DateUtils.SECOND_IN_MILLIS);
	}

	/**
	 * Returns true for anything Integer.parseInt accepts, such as "-42". Null, blanks, decimals
	 * and values beyond int range all return false.
	 */
	public static boolean isInteger(String s) {
		try {
			Integer.parseInt(s);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Compares against the current time with a minimum resolution of 0, so recent times can be
	 * phrased in seconds. A null date gives null.
	 */
	public static CharSequence formatRelativeDate(Date date) {
		if (date != null)
			return DateUtils.getRelativeTimeSpanString(date.getTime(), (new Date()).getTime(), 0L);
		return null;
	}

	/**
	 * Works like formatItemsString but capitalised: 1 gives "1 Item" and any other count gives "N
	 * Items".
	 */
	public static CharSequence formatItems(int itemCount) {
		return itemCount != 1
				? itemCount + " Items"
				: itemCount + " Item";
	}

	public static CharSequence formatPhotographers(int count) {
		return count != 1
				? count + " Photographers"
				: count + " Photographer";
	}

	/**
	 * Delegates to Android's Formatter, which localises the number and the unit through the
	 * context.
	 */
	public static String formatFileSize(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}

	/**
	 * Returns a localised noun for the object's kind, chosen by its type string. A real PhotoSet
	 * reports gallery or collection according to its set type, while another class typed as a
	 * photo set falls back to the generic photo-set label. Unknown types and null give null.
	 */
	public static String getZenfolioObjectName(Context context, ZenfolioObject zenfolioObject) {
		if (zenfolioObject == null) {
			return null;
		}
		if (Group.NAME.equals(zenfolioObject.getObjectType())) {
			return context.getString(R.string.group);
		}
		if (PhotoSet.NAME.equals(zenfolioObject.getObjectType())) {
			if (zenfolioObject instanceof PhotoSet) {
				PhotoSet photoSet = (PhotoSet) zenfolioObject;
				return photoSet.getType() == PhotoSetType.Gallery
						? context.getString(R.string.gallery)
						: context.getString(R.string.collection);
			}
			return context.getString(R.string.photoset);
		}
		if ("FavoritesSet".equals(zenfolioObject.getObjectType())) {
			return context.getString(R.string.favorites_set);
		}
		return null;
	}

	/**
	 * Prefixes the order number with the localised word for order and " #".
	 */
	public static String formatOrderName(Context context, String orderName) {
		return context.getString(R.string.order) + " #" + orderName;
	}

	/**
	 * Puts the currency text before the amount with two decimals, so ("$", 3.5f) gives "$3.50".
	 */
	public static String formatMoney(Float money, String currency) {
		return String.format("%s%.2f", currency, money);
	}

	/**
	 * When the item inherits and has no type of its own, the "same as containing group" template
	 * is filled with an empty type. When it inherits and has a type, that type's label is wrapped
	 * in the same template. Otherwise only the type label is returned.
	 */
	public static CharSequence formatAccessControlLabel(Context context, AccessType accessType, Boolean inheritsFromParent) {
		String labelString = null;

		String typeLabel = null;
		boolean sameAsGroup = false;
		if (inheritsFromParent != null && inheritsFromParent && accessType == null) {
			typeLabel = "";
			sameAsGroup = true;
		} else {
			// Any constant that is not listed leaves typeLabel null.
			switch (accessType) {
				case Password:
					typeLabel = context.getString(R.string.access_control_password);
					break;
				case Private:
					typeLabel = context.getString(R.string.access_control_private);
					break;
				case Public:
					typeLabel = context.getString(R.string.access_control_public);
					break;
				case UserList:
					typeLabel = context.getString(R.string.access_control_users);
					break;
			}
			if (inheritsFromParent != null && inheritsFromParent) {
				sameAsGroup = true;
			}
		}

		if (sameAsGroup) {
			labelString = context.getString(R.string.same_as_containing_group_formatted, typeLabel);
		} else {
			labelString = typeLabel;
		}

		return labelString;
	}
}

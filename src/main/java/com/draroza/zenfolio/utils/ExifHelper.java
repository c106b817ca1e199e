/*
 * Builds a fixed table of EXIF tag numbers and names once, while the class initializes, and
 * answers lookups from it. The static block calls add for each tag; add wraps the pair in an
 * ExifTagInfo and stores it by number, and getExifTag reads it back. Only the static block calls
 * the private add, so the map is written only during class initialization.
 */
package com.draroza.zenfolio.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Display names of the EXIF tags that the photo service reports in a photo's ExifTags, keyed by
 * the standard EXIF tag number.
 */
public class ExifHelper {
	private static final Map<Integer, ExifTagInfo> TAGS = new HashMap<Integer, ExifTagInfo>();

	static {
		add(0x010F, "Camera make");
		add(0x0110, "Camera model");
		add(0x0112, "Orientation");
		add(0x011A, "X resolution");
		add(0x011B, "Y resolution");
		add(0x0128, "Resolution unit");
		add(0x0131, "Software");
		add(0x0132, "Date modified");
		add(0x013B, "Artist");
		add(0x8298, "Copyright");
		add(0x829A, "Exposure time");
		add(0x829D, "F-number");
		add(0x8822, "Exposure program");
		add(0x8827, "ISO speed");
		add(0x9000, "EXIF version");
		add(0x9003, "Date taken");
		add(0x9004, "Date digitized");
		add(0x9201, "Shutter speed");
		add(0x9202, "Aperture");
		add(0x9203, "Brightness");
		add(0x9204, "Exposure bias");
		add(0x9205, "Max aperture");
		add(0x9206, "Subject distance");
		add(0x9207, "Metering mode");
		add(0x9208, "Light source");
		add(0x9209, "Flash");
		add(0x920A, "Focal length");
		add(0xA001, "Color space");
		add(0xA002, "Image width");
		add(0xA003, "Image height");
		add(0xA402, "Exposure mode");
		add(0xA403, "White balance");
		add(0xA404, "Digital zoom ratio");
		add(0xA405, "Focal length (35mm)");
		add(0xA406, "Scene capture type");
		add(0xA408, "Contrast");
		add(0xA409, "Saturation");
		add(0xA40A, "Sharpness");
		add(0xA432, "Lens specification");
		add(0xA433, "Lens make");
		add(0xA434, "Lens model");
	}

	/**
	 * A repeated number would replace the earlier entry, since HashMap.put keeps the last value.
	 */
	private static void add(int id, String displayName) {
		TAGS.put(id, new ExifTagInfo(id, displayName));
	}

	/**
	 * Returns null for a tag number that is not listed here.
	 */
	public static ExifTagInfo getExifTag(int id) {
		// The int is boxed to an Integer key, so any int, negatives included, is a valid query.
		return TAGS.get(id);
	}

	public static final class ExifTagInfo {
		private final int id;
		private final String displayName;

		/**
		 * Package-private, so only code in this package can make entries; both fields are final.
		 */
		ExifTagInfo(int id, String displayName) {
			this.id = id;
			this.displayName = displayName;
		}

		public int getId() {
			return id;
		}

		public String getDisplayName() {
			return displayName;
		}
	}
}

/*
 * Resolves Android content URIs to file paths and to MediaInfo records. getMediaInfoFromUri picks
 * the route. URIs under the external image or video MediaStore tables, and document URIs, are
 * looked up by id in MediaStore through getMediaInfoFromUriInternal, which adds path, dimensions,
 * dates and location. Any other URI gets only size, display name and type from
 * getMediaInfoFromUriSimple. The path and internal lookups log exceptions with Timber and return
 * null.
 */
package com.draroza.zenfolio.browser.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.provider.DocumentFile;

import com.draroza.zenfolio.core.MediaType;

import java.io.File;
import java.util.Date;

import timber.log.Timber;

public class MediaUtils
{
	/**
	 * Plain holder filled by the lookups below, where unset fields stay 0 or null; the simple
	 * route sets only uri, size, filename and type.
	 */
	public static class MediaInfo
	{
		public String path;
		public Uri uri;
		public int width;
		public int height;
		public long size;
		public String filename;
		public String mimeType;
		/**
		 * The only private field, so outside code changes it through setType; it stays null when
		 * the MIME type is neither image nor video.
		 */
		private MediaType type;
		public Date dateModified;
		/**
		 * Set only when the queried row has a DURATION column, otherwise 0.
		 */
		public long duration;
		public String title;
		/**
		 * Boxed so that a missing coordinate stays null rather than 0.0.
		 */
		public Double latitude, longitude;

		public String getPath()
		{
			return path;
		}

		public int getWidth()
		{
			return width;
		}

		public int getHeight()
		{
			return height;
		}

		public long getSize()
		{
			return size;
		}

		public String getMimeType()
		{
			return mimeType;
		}

		public String getTitle()
		{
			return title;
		}

		public Double getLatitude()
		{
			return latitude;
		}

		public Double getLongitude()
		{
			return longitude;
		}

		public Date getDateModified()
		{
			return dateModified;
		}

		public Uri getUri()
		{
			return uri;
		}

		public MediaType getType()
		{
			return type;
		}

		public void setType(MediaType type)
		{
			this.type = type;
		}

		public long getDuration()
		{
			return duration;
		}
	}

	/**
	 * Convert a uri to a media path
	 */
	public static String getPathFromUri(Context context, Uri contentUri)
	{
		Cursor cursor = null;
		try
		{
			// Expects a last segment of the form "type:id", so "image:42" looks up _ID 42; a
			// segment without a colon throws, and the catch logs it and returns null.
			String wholeID = contentUri.getLastPathSegment();
			String id = wholeID.split(":")[1];

			// Only the DATA column of the external images table is asked for, so the id is looked
			// up among images only.
			String[] column = {MediaStore.Images.Media.DATA};
			String sel = MediaStore.Images.Media._ID + "=?";

			cursor = context.getContentResolver().
					query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							column, sel, new String[]{id}, null);
			// A row is read only if one matches the id; otherwise the method falls through to
			// return null, with the cursor closed in finally.
			if (cursor.moveToFirst())
			{
				int columnIndex = cursor.getColumnIndexOrThrow(column[0]);
				return cursor.getString(columnIndex);
			}
		}
		catch (Exception e)
		{
			Timber.e(e.getMessage());
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return null;
	}

	public static MediaInfo getMediaInfoFromUri(Context context, Uri uri)
	{
		// if a fast method is supported
		String uriStr = uri.toString();

		// MediaStore table URIs and document URIs carry an id that getMediaInfoFromUriInternal can
		// look up; other providers are asked only for OpenableColumns.
		if (uriStr.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()) ||
				uriStr.startsWith(MediaStore.Video.Media.EXTERNAL_CONTENT_URI.toString()) ||
				DocumentFile.isDocumentUri(context, uri))
		{
			return getMediaInfoFromUriInternal(context, uri);
		}
		else
		{
			return getMediaInfoFromUriSimple(context, uri);
		}
	}

	public static MediaInfo getMediaInfoFromUriSimple(Context context, Uri uri)
	{
		// Queries every column of the URI's own provider but reads only SIZE and DISPLAY_NAME of
		// the first row, closing the cursor before the MIME lookup.
		Cursor c = context.getContentResolver().query(uri, null, null, null, null);
		if (c != null && c.moveToNext())
		{
			MediaInfo mediaInfo = new MediaInfo();
			mediaInfo.uri = uri;
			mediaInfo.size = c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE));
			mediaInfo.filename = c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
			c.close();

			String type = context.getContentResolver().getType(uri);
			// type stays null unless the MIME type starts with image or video.
			if (type.startsWith("image"))
			{
				mediaInfo.type = MediaType.IMAGE;
			}
			else if (type.startsWith("video"))
			{
				mediaInfo.type = MediaType.VIDEO;
			}
			return mediaInfo;
		}
		else
		{
			if (c != null)
			{
				c.close();
			}
			// A null cursor or a query with no rows gives null.
			return null;
		}
	}

	public static MediaInfo getMediaInfoFromUriInternal(Context context, Uri uri)
	{
		Cursor cursor = null;

		try
		{
			String mediaId;

			Uri contentUri;

			try
			{
				// Tries the last segment as a number, as in a MediaStore URI ending in /42; if it
				// parses, the segment is the id, otherwise it is split.
				Long.valueOf(uri.getLastPathSegment());
				mediaId = uri.getLastPathSegment();
			}
			catch (NumberFormatException e)
			{
				// document ids have the form "type:id"
				String wholeID = uri.getLastPathSegment();
				mediaId = wholeID.split(":")[1];
			}

			// The MIME type chooses which MediaStore table to query and the MediaType; anything
			// other than image or video leaves both contentUri and type null.
			String mime = context.getContentResolver().getType(uri);
			String sel;
			String[] column = {
					MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.WIDTH,
					MediaStore.Images.Media.HEIGHT,
					MediaStore.Images.Media.SIZE,
					MediaStore.Images.Media.MIME_TYPE,
					MediaStore.Images.Media.TITLE,
					MediaStore.Images.Media.DATE_MODIFIED,
					MediaStore.Images.Media.LATITUDE,
					MediaStore.Images.Media.LONGITUDE
			};

			MediaType type = null;
			if (mime.startsWith("image"))
			{
				sel = MediaStore.Images.Media._ID + "=?";
				contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				type = MediaType.IMAGE;
			}
			else if (mime.startsWith("video"))
			{
				contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				sel = MediaStore.Video.Media._ID + "=?";
				type = MediaType.VIDEO;
			}
			else
			{
				sel = MediaStore.Images.Media._ID + "=?";
				contentUri = null;
			}

			// A null projection returns every column, which is what lets the DURATION check below
			// find that column on video rows.
			cursor = context.getContentResolver().query(
					contentUri, null, sel, new String[]{mediaId}, null);

			// No row for the id gives null, and the finally block still closes the cursor.
			if (!cursor.moveToFirst())
			{
				return null;
			}

			MediaInfo mediaInfo = new MediaInfo();
			// The uri is rebuilt as the table URI plus the id, so a document URI comes back in
			// MediaStore form.
			mediaInfo.uri = Uri.withAppendedPath(contentUri, mediaId);
			mediaInfo.path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			mediaInfo.width = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
			mediaInfo.height = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
			mediaInfo.mimeType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
			mediaInfo.title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE));
			mediaInfo.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
			// A zero SIZE falls back to the length of the file at the DATA path.
			if (mediaInfo.size == 0L)
			{
				mediaInfo.size = new File(mediaInfo.path).length();
			}
			// DATE_MODIFIED is stored in seconds
			long value = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)) * 1000L;
			// Zero means the column has no value, so the file's own last-modified time, already in
			// milliseconds, is used; a stored 1_500_000_000 becomes 1_500_000_000_000 ms.
			if (value == 0L)
			{
				value = new File(mediaInfo.path).lastModified();
			}
			mediaInfo.dateModified = new Date(value);

			// isNull keeps a missing coordinate as null instead of reading it as 0.0.
			mediaInfo.latitude = cursor.isNull(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE)) ? null : cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LATITUDE));
			mediaInfo.longitude = cursor.isNull(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LONGITUDE)) ? null : cursor.getDouble(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.LONGITUDE));
			// The file name is the last segment of the DATA path, so dir/a.jpg gives a.jpg.
			mediaInfo.filename = Uri.parse(mediaInfo.path).getLastPathSegment();

			value = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED));
			value = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
			value = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN));

			// getColumnIndex returns -1 when the column is absent, as on image rows, so duration
			// stays 0 there.
			if (cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION) >= 0)
			{
				mediaInfo.duration = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION));
			}

			mediaInfo.setType(type);

			return mediaInfo;

		}
		catch (Exception e)
		{
			// Any exception, such as a malformed id, is logged, and the method then returns null.
			Timber.e(e.getMessage());
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
			}
		}

		return null;
	}

	public static String getFileExtension(String filename)
	{
		String ext = null;
		int i = filename.lastIndexOf('.');

		// Returns the text after the last dot, or null when there is no dot or the dot is the
		// final character; "a.tar.gz" gives "gz", "README" and "a." give null, and ".bashrc" gives
		// "bashrc".
		if (i >= 0 && i < filename.length() - 1)
		{
			ext = filename.substring(i + 1, filename.length());
		}
		return ext;
	}
}

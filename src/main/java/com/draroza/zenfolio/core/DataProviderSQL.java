/*
 * Stores and reads the app's photos, group hierarchies, per-user settings, users, moments and
 * uploads in SQLite through the given SQLiteOpenHelper. Writes turn DTOs into ContentValues; reads
 * rebuild DTOs from cursors. Nested writes share helpers: a group hierarchy goes
 * storeGroupHierarchyInternal, then storeGroupElement, then fillGroupElementValues, which calls
 * storePhoto for title photos and storePhotos for a photo set's list, so one transaction covers
 * the whole tree. Group hierarchies are also kept in an in-memory map keyed by id; writes refresh
 * it and getGroupHierarchy checks it before the database. Most public methods catch and log their
 * own exceptions and report failure as false, null, 0 or an empty list.
 */
package com.draroza.zenfolio.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.AccessUpdater;
import com.draroza.zenfolio.model.dto.DateTime;
import com.draroza.zenfolio.model.dto.ExifTag;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoRotation;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.PhotoSetType;
import com.draroza.zenfolio.model.dto.SignIn;
import com.draroza.zenfolio.model.dto.UserWithOptions;
import com.draroza.zenfolio.utils.CollectionUtils;
import com.draroza.zenfolio.utils.FormatUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataProviderSQL implements DataProvider
{
	/**
	 * Built from getClass().getName(), so the tag is the full runtime class name and a subclass
	 * logs under its own name.
	 */
	private final String TAG = getClass().getName();

	private static final String DEFAULT_UPLOAD_GALLERY_ID_NAME = "defaultUploadGalleryId";
	private static final String DEFAULT_UPLOAD_GALLERY_TITLE_NAME = "defaultUploadGalleryTitle";
	private static final String DEFAULT_UPLOAD_GALLERY_PHOTO_UPLOAD_URL_NAME = "defaultUploadGalleryPhotoUploadUrl";
	private static final String DEFAULT_UPLOAD_GALLERY_VIDEO_UPLOAD_URL_NAME = "defaultUploadGalleryVideoUploadUrl";

	/**
	 * In-memory copy of group hierarchies keyed by group id. Entries are added or refreshed only
	 * by updateGroupInCache, on writes. getGroupHierarchy reads them but never adds what it loads
	 * from the database. deleteGroupHierarchy removes entries. It is a plain HashMap with no
	 * locking.
	 */
	private Map<Long, GroupHierarchy> mGroupCache = new HashMap<Long, GroupHierarchy>();
	
	/**
	 * Source of every database handle used here. Each method fetches its own handle through the
	 * two wrappers below, and no database object is held in a field.
	 */
	protected final SQLiteOpenHelper helper;
	
	public DataProviderSQL(SQLiteOpenHelper helper)
	{
		this.helper = helper;
	}
	
	/**
	 * Returns whatever the helper hands out on each call; nothing here keeps the handle, so
	 * callers fetch it again for each operation.
	 */
	private SQLiteDatabase getWritableDatabase()
	{
		return helper.getWritableDatabase();
	}
	
	private SQLiteDatabase getReadableDatabase()
	{
		return helper.getReadableDatabase();
	}
	
	/**
	 * Writes one photo row and passes a null photo set id, so no photo_to_photoset mapping is
	 * inserted or removed. The given information level is stored with the row. Returns true only
	 * after the transaction is marked successful; any exception from storePhoto rolls the write
	 * back and returns false.
	 */
	@Override
	public boolean updatePhoto(Photo photo, InformationLevel informationLevel)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		try
		{
			db.beginTransaction();
			
			storePhoto(db, photo, null, 0, informationLevel);
			
			db.setTransactionSuccessful();
			
			return true;
		}
		catch (Exception e)
		{
			Log.e(TAG, "updatePhoto FAILED: " + e.getMessage());
			
			return false;
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	/**
	 * Removes each id's photo row and all of its photo_to_photoset mappings inside one
	 * transaction. An exception on any id rolls back every delete made so far and returns false.
	 * An id with no rows deletes nothing and does not count as failure, and an empty collection
	 * commits an empty transaction and returns true.
	 */
	@Override
	public boolean deletePhotos(Collection<Long> photoIds)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		try
		{
			db.beginTransaction();
			
			for(Long photoId : photoIds)
			{
				db.delete("photo", "id=?", new String[] { Long.toString(photoId) });
				// Mapping rows are removed as well, so set listings that join photo to
				// photo_to_photoset do not keep entries that point at a deleted photo.
				db.delete("photo_to_photoset", "photo_id=?", new String[] { Long.toString(photoId) });
			}
			
			db.setTransactionSuccessful();

			return true;

		}
		catch(Exception e)
		{			
			Log.e(TAG, "updatePhotoVideoUrl FAILED: " + e.getMessage());
			
			return false;
		}
		finally
		{
			db.endTransaction();
		}
		
	}
	
	/**
	 * Sets only the video_url column of one photo row and leaves every other column as it was. An
	 * id with no row changes nothing, yet still returns true.
	 */
	@Override
	public boolean updatePhotoVideoUrl(long photoId, String videoUrl)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		boolean success = true;
		boolean hasRow = false;
		
		try
		{
			db.beginTransaction();
			
			ContentValues values = new ContentValues();
			values.put("video_url", videoUrl);
			
			hasRow = db.update("photo", values, "id=?", new String[] { Long.toString(photoId) }) > 0;

			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			// success becomes hasRow, which is true only if update had already reported a changed
			// row before the exception. An exception that came before or during the update
			// therefore returns false.
			success = hasRow;
			
			Log.e(TAG, "updatePhotoVideoUrl FAILED: " + e.getMessage());
		}
		finally
		{
			db.endTransaction();
		}
		
		return success;
	}

	
	/**
	 * Upserts one photo row from every Photo field plus the access descriptor columns. When
	 * photoSetId is not null it also inserts a photo_to_photoset row at position photoOrderIndex.
	 * It throws SQLException when an insert returns -1 and IOException when the EXIF list cannot
	 * be serialized. Callers own the transaction, so a throw here makes the caller roll back.
	 */
	private void storePhoto(SQLiteDatabase db, Photo photo, Long photoSetId, int photoOrderIndex, InformationLevel informationLevel) throws IOException
	{
		ContentValues values = new ContentValues();
		values.put("id", photo.getId());
		
		// A null background id is written as an explicit NULL, so updating an existing row clears
		// any previous value instead of keeping it.
		if(photo.getBackgroundId() != null)
		{
			values.put("background_id", photo.getBackgroundId());
		}
		else
		{
			values.putNull("background_id");
		}
		
		values.put("width", photo.getWidth());
		values.put("height", photo.getHeight());
		values.put("sequence", photo.getSequence());
		values.put("owner", photo.getOwner());
		values.put("title", photo.getTitle());
		values.put("mime_type", photo.getMimeType());
		values.put("views", photo.getViews());
		values.put("size", photo.getSize());
		values.put("gallery", photo.getGallery());
		values.put("original_url", photo.getOriginalUrl());
		values.put("url_core", photo.getUrlCore());
		values.put("url_host", photo.getUrlHost());
		values.put("url_token", photo.getUrlToken());
		values.put("page_url", photo.getPageUrl());
		values.put("mailbox_id", photo.getMailboxId());
		values.put("text_cn", photo.getTextCn());
		values.put("is_video", photo.isVideo());
		values.put("duration", photo.getDuration());
		values.put("caption", photo.getCaption());
		
		values.put("fileName", photo.getFileName());
		
		// Dates are stored as epoch milliseconds. Either a missing DateTime or a DateTime with no
		// inner Date becomes NULL.
		if(photo.getUploadedOn() != null && photo.getUploadedOn().getValue() != null)
		{
			values.put("uploaded_on", photo.getUploadedOn().getValue().getTime());
		}
		else
		{
			values.putNull("uploaded_on");
		}
		
		if(photo.getTakenOn() != null && photo.getTakenOn().getValue() != null)
		{
			values.put("taken_on", photo.getTakenOn().getValue().getTime());
		}
		else
		{
			values.putNull("taken_on");
		}
		// Keywords and categories are flattened to strings by FormatUtils, and getPhotoFromCursor
		// reverses them with the matching deserialize methods, so the two sides must stay paired.
		values.put("keywords", FormatUtils.serializeStringList(photo.getKeywords()));
		values.put("categories", FormatUtils.serializeIntList(photo.getCategories()));
		values.put("copyright", photo.getCopyright());
		// The rotation is stored by constant name and read back with valueOf. Renaming a
		// PhotoRotation constant makes existing rows fail to load.
		values.put("rotation", photo.getRotation().name());
		values.put("exif_tags", serializeExifTagList(photo.getExifTags()));
		values.put("short_exif", photo.getShortExif());
		// The information level is stored by ordinal and read back by array index. Reordering or
		// inserting InformationLevel constants would change the meaning of rows that are already
		// stored.
		values.put("information_level", informationLevel.ordinal());
		values.put("pricing_key", photo.getPricingKey());
		
		// video_url is put only when it is non-empty. On the update path the column is then left
		// as it was, so a URL written earlier by updatePhotoVideoUrl survives a later full photo
		// store.
		if(photo.getVideoUrl() != null && photo.getVideoUrl().length() > 0)
		{
			values.put("video_url", photo.getVideoUrl());
		}
		
		fillAccessDescriptorValues(values, photo.getAccessDescriptor());
		
		// Upsert: update first, and insert only when no row matched. For example, a photo already
		// stored gets update count 1 and no insert; a new id gets 0, then an insert, and an insert
		// result of -1 is turned into an exception.
		if(db.update("photo", values, "id=?", new String[] { Long.toString(photo.getId()) }) <= 0)
		{
			if (-1 == db.insert("photo", null, values))
			{
				throw new SQLException("ERROR storing Photo object with id=" + photo.getId());
			}
		}
		
		// The mapping row is always inserted and never updated. storePhotos deletes the set's old
		// mappings first so a re-store does not pile up duplicates.
		if(photoSetId != null)
		{
			ContentValues photoToPhotoSetValues = new ContentValues();
			photoToPhotoSetValues.put("photo_id", photo.getId());
			photoToPhotoSetValues.put("photoset_id", photoSetId);
			photoToPhotoSetValues.put("order_index", photoOrderIndex);
			
			if (-1 == db.insert("photo_to_photoset", null, photoToPhotoSetValues))
			{
				throw new SQLException("ERROR storing PhotoToPhotoSet object with id=" + photo.getId());
			}
		}
	}
	
	/**
	 * EXIF tags are kept as a serialized object blob written by DBUtils, and
	 * deserializeExifTagList reads them back in the same form.
	 */
	private byte[] serializeExifTagList(List<ExifTag> exifTags) throws IOException
	{
		return DBUtils.serializeObject(exifTags);
	}
	
	/**
	 * Replaces the whole membership of one photo set: first every mapping for the set is deleted,
	 * then each photo is upserted with its list position. For example, photos [A, B, C] get
	 * order_index 0, 1 and 2. Photo rows that are no longer in the list are kept; only their
	 * mapping is gone.
	 */
	private boolean storePhotos(SQLiteDatabase db, List<Photo> photos, long photoSetId, InformationLevel informationLevel) throws IOException
	{
		// Clearing first matters because storePhoto only inserts mapping rows. Without the delete,
		// storing a set twice would list each photo twice.
		db.delete("photo_to_photoset", "photoset_id= ?", new String[] { Long.toString(photoSetId) });
		
		for(int i = 0; i < photos.size(); i++)
		{			
			storePhoto(db, photos.get(i), photoSetId, i, informationLevel);
		}
		
		return true;
	}
	
	/**
	 * Builds a Photo from the cursor's current row. Every column is looked up by name with
	 * getColumnIndexOrThrow, so a missing column throws IllegalArgumentException. The blob and
	 * enum columns can also throw, which is why the method declares ClassNotFoundException and
	 * IOException.
	 */
	private Photo getPhotoFromCursor(Cursor cursor) throws ClassNotFoundException, IllegalArgumentException, IOException
	{
		Photo photo = new Photo();
		
		photo.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
		
		int backgroundIndex = cursor.getColumnIndexOrThrow("background_id");
		// background_id is the one column here checked for NULL, so a stored NULL comes back as a
		// null Long instead of 0.
		photo.setBackgroundId(!cursor.isNull(backgroundIndex) ? cursor.getLong(backgroundIndex) : null);
		
		photo.setWidth(cursor.getInt(cursor.getColumnIndexOrThrow("width")));
		photo.setHeight(cursor.getInt(cursor.getColumnIndexOrThrow("height")));
		photo.setSequence(cursor.getString(cursor.getColumnIndexOrThrow("sequence")));
		photo.setOwner(cursor.getString(cursor.getColumnIndexOrThrow("owner")));
		photo.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
		photo.setMimeType(cursor.getString(cursor.getColumnIndexOrThrow("mime_type")));
		photo.setViews(cursor.getInt(cursor.getColumnIndexOrThrow("views")));
		photo.setSize(cursor.getInt(cursor.getColumnIndexOrThrow("size")));
		photo.setGallery(cursor.getLong(cursor.getColumnIndexOrThrow("gallery")));
		photo.setOriginalUrl(cursor.getString(cursor.getColumnIndexOrThrow("original_url")));
		photo.setUrlCore(cursor.getString(cursor.getColumnIndexOrThrow("url_core")));
		photo.setUrlHost(cursor.getString(cursor.getColumnIndexOrThrow("url_host")));
		photo.setUrlToken(cursor.getString(cursor.getColumnIndexOrThrow("url_token")));
		photo.setPageUrl(cursor.getString(cursor.getColumnIndexOrThrow("page_url")));
		photo.setMailboxId(cursor.getString(cursor.getColumnIndexOrThrow("mailbox_id")));
		photo.setTextCn(cursor.getInt(cursor.getColumnIndexOrThrow("text_cn")));
		
		// Only the stored value 1 means video; any other integer reads as false.
		photo.setVideo((cursor.getInt(cursor.getColumnIndexOrThrow("is_video")) == 1));

		photo.setDuration(cursor.getInt(cursor.getColumnIndexOrThrow("duration")));
		photo.setCaption(cursor.getString(cursor.getColumnIndexOrThrow("caption")));
		
		photo.setFileName(cursor.getString(cursor.getColumnIndexOrThrow("fileName")));
		
		// Unlike storePhoto, there is no NULL check here: the stored millisecond value is wrapped
		// in a Date as it is, and both DateTime objects are always created.
		DateTime takenOn = new DateTime();
		DateTime uploadedOn = new DateTime();
		
		takenOn.setValue(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("taken_on"))));
		uploadedOn.setValue(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("uploaded_on"))));

		photo.setTakenOn(takenOn);
		photo.setUploadedOn(uploadedOn);
		photo.setKeywords(FormatUtils.deserializeStringList(cursor.getString(cursor.getColumnIndexOrThrow("keywords"))));
		photo.setCategories(FormatUtils.deserializeIntList(cursor.getString(cursor.getColumnIndexOrThrow("categories"))));
		photo.setCopyright(cursor.getString(cursor.getColumnIndexOrThrow("copyright")));
		// valueOf throws IllegalArgumentException if the stored name is not a current
		// PhotoRotation constant.
		photo.setRotation(PhotoRotation.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("rotation"))));
		photo.setExifTags(deserializeExifTagList(cursor.getBlob(cursor.getColumnIndexOrThrow("exif_tags"))));
		photo.setShortExif(cursor.getString(cursor.getColumnIndexOrThrow("short_exif")));
		// The stored ordinal indexes InformationLevel.values() directly; a value beyond the array
		// throws ArrayIndexOutOfBoundsException.
		photo.setInformationLevel(InformationLevel.values()[cursor.getInt(cursor.getColumnIndexOrThrow("information_level"))]);
		photo.setPricingKey(cursor.getLong(cursor.getColumnIndexOrThrow("pricing_key")));

		photo.setVideoUrl(cursor.getString(cursor.getColumnIndexOrThrow("video_url")));

		// The photo table carries the same ac_* access columns as group_element, so the shared
		// reader works for both tables.
		photo.setAccessDescriptor(getAccessDescriptorFromCursor(cursor));
		
		return photo;
	}

	/**
	 * The cast is unchecked: the blob is trusted to hold the List of ExifTag that
	 * serializeExifTagList wrote.
	 */
	@SuppressWarnings("unchecked")
	private List<ExifTag> deserializeExifTagList(byte[] exif) throws ClassNotFoundException, IOException
	{
		return (List<ExifTag>)DBUtils.deserializeObject(exif);
	}
	
	/**
	 * Plain pass-through to getPhotoListInner, kept so callers go through one entry point.
	 */
	private List<Photo> getPhotoList(SQLiteDatabase db, long photoSetId) throws ClassNotFoundException, IllegalArgumentException, IOException
	{
		return getPhotoListInner(db, photoSetId);
	}
	
	/**
	 * Returns the photos of one set in order_index order through an inner join of photo and
	 * photo_to_photoset. The numeric set id is formatted straight into the SQL as a decimal
	 * literal. The caller owns the returned cursor and must close it.
	 */
	private Cursor getPhotoListCursor(SQLiteDatabase db, long photoSetId)
	{
		String query = String.format(
				"SELECT photo.* FROM %s, %s WHERE %s.%s == %s.%s AND %s.%s = %d ORDER BY %s.%s", 
				"photo", "photo_to_photoset",
				"photo", "id", "photo_to_photoset", "photo_id",
				"photo_to_photoset", "photoset_id", photoSetId,
				"photo_to_photoset", "order_index");
		 return db.rawQuery(query, null);
	}

	/**
	 * Selects photos whose id is in the comma-joined list, for example "id IN (4,8,15)". It has no
	 * ORDER BY, so rows come back in whatever order SQLite chooses. The caller must close the
	 * cursor.
	 */
	private Cursor getPhotoListCursor(SQLiteDatabase db, List<Long> photoIds)
	{
		String query = String.format(
				"SELECT %s.* FROM %s WHERE %s IN (%s)",
				"photo", "photo",
				"id", TextUtils.join(",", photoIds));
		return db.rawQuery(query, null);
	}
	
	/**
	 * Drains the ordered set cursor into a list and closes the cursor in finally, even if a row
	 * fails to convert. A set with no mappings gives an empty list, not null.
	 */
	private List<Photo> getPhotoListInner(SQLiteDatabase db, long photoSetId) throws ClassNotFoundException, IllegalArgumentException, IOException
	{
		List<Photo> photos = new ArrayList<Photo>();
		
		Cursor cursor = null;
		
		try
		{
			cursor = getPhotoListCursor(db, photoSetId);
			if (cursor != null && cursor.getCount() > 0)
			{
				while (cursor.moveToNext())
				{
					Photo photo = getPhotoFromCursor(cursor);
					
					photos.add(photo);
				}
			}
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return photos;
	}
	
	/**
	 * Returns the photo only when exactly one row has that id, and null when there is none or when
	 * any exception occurs. Exceptions are logged here, so the group readers that call it never
	 * see them.
	 */
	private Photo getPhotoById(SQLiteDatabase db, long id)
	{
		Cursor cursor = null;
		
		try
		{
			cursor = db.query("photo", null, "id=?", new String[] { Long.toString(id) }, null, null, null);
			if(cursor != null && cursor.getCount() == 1)
			{
				if(cursor.moveToNext())
				{
					return getPhotoFromCursor(cursor);
				}
			}
		}
		catch(SQLException e)
		{
			Log.e(TAG, "[DataProvider.getPhotoById] SQL exception: " + e.getMessage());
		}
		catch(Exception e)
		{
			Log.e(TAG, "[DataProvider.getPhotoById] Generic exception: " + e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return null;
	}
	
	/**
	 * Another pass-through used by getGroupHierarchyFromCursor when it loads a photo set's photos.
	 */
	private List<Photo> listPhotos(SQLiteDatabase db, long photoSetId) throws ClassNotFoundException, IllegalArgumentException, IOException
	{
		return getPhotoList(db, photoSetId);
	}
	
	/**
	 * Returns the set's photos in stored order, an empty list for an empty set, or null if loading
	 * throws.
	 */
	@Override
	public List<Photo> getPhotos(long photoSetId)
	{
		SQLiteDatabase db = getReadableDatabase();

		List<Photo> result = null;
		
		try
		{
			// The read runs inside a transaction on the readable handle, so every row comes from
			// one consistent snapshot.
			db.beginTransaction();
			
			result = getPhotoList(db, photoSetId);

			db.setTransactionSuccessful();
		}
		catch(Exception e)
		{			
			Log.e(TAG, "getPhotos FAILED: " + e.getMessage());
		}
		finally
		{
			db.endTransaction();
		}
		
		return result;
	}
	
	
	/**
	 * Returns the photos for the given ids in the order the ids were given. Returns null if
	 * loading throws, because result is still unassigned at that point.
	 */
	@Override
	public List<Photo> getPhotos(List<Long> photoIds)
	{
		SQLiteDatabase db = getReadableDatabase();

		List<Photo> result = null;

		try
		{
			db.beginTransaction();

			result = getPhotoList(db, photoIds);

			db.setTransactionSuccessful();

			return result;
		}
		catch(Exception e)
		{			
			Log.e(TAG, "getPhotos FAILED: " + e.getMessage());

			return result;
		}
		finally
		{
			db.endTransaction();
		}

	}
	
	
	/**
	 * Loads photos by id with a bound "?" placeholder for each id, then sorts them into the
	 * caller's id order. Ids with no row are simply left out of the result.
	 */
	private List<Photo> getPhotoList(SQLiteDatabase db, final List<Long> photoIds) throws ClassNotFoundException, IllegalArgumentException, IOException
	{
		List<Photo> photos = new ArrayList<Photo>();

		String placeHolders = null;
		String[] ids = null;
		
		// For a null or empty id list the placeholders stay null and ids stays null. The query
		// below then has no WHERE clause and returns every photo.
		if(photoIds != null && photoIds.size() > 0)
		{
			placeHolders = "";
			ids = new String[photoIds.size()];
			
			for(int i = 0; i < photoIds.size(); i++)
			{
				ids[i] = Long.toString(photoIds.get(i));
				// Builds one "?" per id, separated by commas: three ids give "?,?,?" and ids
				// becomes {"7","3","9"}.
				placeHolders += "?";
				
				if(i < photoIds.size() - 1)
				{
					placeHolders += ",";
				}
			}
		}
		
		Cursor cursor = null;
		
		try
		{
			// ids doubles as the flag: a null ids array means no selection, which is the match-all
			// case described above.
			cursor = db.query("photo", null, (ids != null ? "id IN (" + placeHolders + ")" : null), ids, null, null, null);

			if (cursor != null && cursor.getCount() > 0)
			{
				while (cursor.moveToNext())
				{
					Photo photo = getPhotoFromCursor(cursor);

					photos.add(photo);
				}

				// keep the order of the requested ids
				Collections.sort(photos, new Comparator<Photo>() {
					@Override
					public int compare(Photo lhs, Photo rhs) {
						// Each photo's position is its first index in photoIds. For ids [7, 3, 9]
						// the rows sort as 7, 3, 9 whatever order SQLite returned. Ids not in the
						// list give -1 and sort first; in the match-all case every id gives -1,
						// and because Collections.sort is stable the query order is kept.
						return Integer.valueOf(photoIds.indexOf(lhs.getId())).compareTo(
								Integer.valueOf(photoIds.indexOf(rhs.getId())));
					}
				});
			}
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		return photos;
	}
	
	/**
	 * Rewrites the columns of one existing group_element row, stamps last_synced and last_updated
	 * with the current time, and then refreshes the cache entry. It only updates and never
	 * inserts, so a missing id changes no rows and still returns true. Nested writes from
	 * fillGroupElementValues, such as title photos and a photo set's photos, share this
	 * transaction.
	 */
	@Override
	public boolean updateGroupElement(GroupElement groupElement)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		try
		{
			db.beginTransaction();

			ContentValues groupElementValues = new ContentValues();
			
			fillGroupElementValues(db, groupElementValues, groupElement);
			
			Date dateNow = new Date();
			
			groupElementValues.put("last_synced", dateNow.getTime());
			groupElementValues.put("last_updated", dateNow.getTime());

			if (-1 == db.update("group_element", groupElementValues, "id=?", new String[] { Long.toString(groupElement.getId()) }))
			{
				throw new SQLException("ERROR storing Photo object with id=" + groupElement.getId());
			}
						
			db.setTransactionSuccessful();
			
			// The cache is touched only after the transaction is marked successful, so an
			// exception above leaves the cached entry unchanged.
			updateGroupInCache(groupElement);

			return true;
		}
		catch(Exception e)
		{			
			Log.e(TAG, "updateGroupHierarchy FAILED: " + e.getMessage());
			
			return false;
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	/**
	 * Adds a new cache entry or swaps the element into the existing one. Either way lastSynced and
	 * lastUpdated become the current time, whatever values the caller gave or the database holds.
	 */
	private void updateGroupInCache(GroupElement groupElement)
	{
		GroupHierarchy cachedGroupHierarchy = getGroupFromCache(groupElement.getId());
		
		if(cachedGroupHierarchy == null)
		{
			cachedGroupHierarchy = new GroupHierarchy(groupElement);
			mGroupCache.put(groupElement.getId(), cachedGroupHierarchy);
		}
		else
		{
			cachedGroupHierarchy.setGroupElement(groupElement);
		}
		
		Date dateNow = new Date();
		
		cachedGroupHierarchy.setLastSynced(dateNow);
		cachedGroupHierarchy.setLastUpdated(dateNow);
	}

	private GroupHierarchy getGroupFromCache(long id)
	{
		return mGroupCache.get(id);
	}
	
	private void deleteGroupFromCache(long id)
	{
		mGroupCache.remove(id);
	}
	
	/**
	 * Changes only the cached toGo flag, and only if the group is already cached; an id that is
	 * not cached is ignored.
	 */
	private void updateGroupToGoInCache(long photoSetId, boolean isToGo)
	{
		GroupHierarchy cachedGroupHierarchy = mGroupCache.get(photoSetId);
		if(cachedGroupHierarchy != null)
		{
			cachedGroupHierarchy.setToGo(isToGo);
		}
	}
	
	/**
	 * Same work as storeGroupHierarchy: one transaction around storeGroupHierarchyInternal,
	 * returning false and rolling back on any exception.
	 */
	@Override
	public boolean updateGroupHierarchy(GroupHierarchy groupHierarchy)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		try
		{
			db.beginTransaction();
			
			storeGroupHierarchyInternal(db, groupHierarchy);
			
			db.setTransactionSuccessful();
			
			return true;
		}
		catch(Exception e)
		{			
			Log.e(TAG, "updateGroupHierarchy FAILED: " + e.getMessage());
			
			return false;
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	/**
	 * Writes a hierarchy's root element, its sync columns and its whole element tree in one
	 * transaction. Because storeGroupElement uses replace, an existing row with the same key is
	 * overwritten, not merged.
	 */
	@Override
	public boolean storeGroupHierarchy(GroupHierarchy groupHierarchy)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		try
		{
			db.beginTransaction();

			storeGroupHierarchyInternal(db, groupHierarchy);
						
			db.setTransactionSuccessful();

			return true;
		}
		catch(Exception e)
		{			
			Log.e(TAG, "storeGroupHierarchy FAILED: " + e.getMessage());
			
			return false;
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	/**
	 * A group's child elements are also saved as one serialized blob in its own row; the reader
	 * rebuilds them from that blob, not from the child rows.
	 */
	private byte[] serializeGroupElements(List<GroupElement> groupElements) throws IOException
	{
		return DBUtils.serializeObject(groupElements);
	}
	
	@SuppressWarnings("unchecked")
	private List<GroupElement> deserializeGroupElements(byte[] groupElementsBytes) throws IOException, ClassNotFoundException
	{
		return (List<GroupElement>)DBUtils.deserializeObject(groupElementsBytes);
	}
	
	/**
	 * Copies the access descriptor into the ac_* columns that photo and group_element share. The
	 * mask and viewer list are stored as FormatUtils strings, and the access type by enum name.
	 */
	private void fillAccessDescriptorValues(ContentValues values, AccessDescriptor accessDescriptor)
	{	
		values.put("ac_realm_id", accessDescriptor.getRealmId());
		values.put("ac_type", accessDescriptor.getAccessType().name()); 
		values.put("ac_mask", FormatUtils.serializeAccessMask(accessDescriptor.getAccessMask()));
		values.put("ac_viewers", FormatUtils.serializeStringList(accessDescriptor.getViewers()));
		values.put("ac_is_derived", accessDescriptor.isDerived());	
		values.put("ac_password_hint", accessDescriptor.getPasswordHint());
		values.put("ac_src_password_hint", accessDescriptor.getSrcPasswordHint());
		
		// expires_on is written only when an expiry exists. On an update the old value then stays
		// in place; on a fresh row the column keeps its default. getAccessDescriptorFromCursor
		// treats any value of 0 or less as no expiry.
		if(accessDescriptor.getExpiresOn() != null)
		{
			values.put("expires_on", accessDescriptor.getExpiresOn().getValue().getTime());
		}	
	}
	
	/**
	 * Fills group_element values shared by every element, then adds the columns for a Group or a
	 * PhotoSet. It can also write the title photo and the set's photos into their own tables, so
	 * it needs the database and must run inside the caller's transaction.
	 */
	private void fillGroupElementValues(SQLiteDatabase db, ContentValues values, GroupElement groupElement) throws IOException
	{
		values.put("id", groupElement.getId());
		values.put("owner", groupElement.getOwner());
		values.put("title", groupElement.getTitle());
		values.put("group_index", groupElement.getGroupIndex());
		values.put("object_type", groupElement.getObjectType());
		
		// The sign-in settings are stored as a serialized object blob, and
		// extractGroupElementValues deserializes them back into SignIn.
		values.put("sign_in", DBUtils.serializeObject(groupElement.getSignIn()));
		
		fillAccessDescriptorValues(values, groupElement.getAccessDescriptor());
		
		// Both the type string and the Java class must agree before the group columns are written.
		// An element whose object type names a group but which is not a Group instance gets only
		// the shared columns.
		if(groupElement.getObjectType().equals(Group.NAME) && groupElement instanceof Group)
		{
			Group group = (Group)groupElement;

			if(group != null)
			{
				if(group.getCreatedOn() != null && group.getCreatedOn().getValue() != null)
				{
					values.put("created_on", group.getCreatedOn().getValue().getTime());
				}
				else
				{
					values.putNull("created_on");
				}

				if(group.getModifiedOn() != null && group.getModifiedOn().getValue() != null)
				{
					values.put("modified_on", group.getModifiedOn().getValue().getTime());
				}
				else
				{
					values.putNull("modified_on");
				}

				values.put("page_url", group.getPageUrl());
				// A group's parent_group_id is the first entry of its parent list, or -1 when
				// there are none. For example, parents [1, 5, 9] store 1.
				values.put("parent_group_id", group.getParentGroups() != null && group.getParentGroups().size() > 0 ? group.getParentGroups().get(0) : -1);

				if(group.getTitlePhoto() != null)
				{
					values.put("title_photo", group.getTitlePhoto().getId());		
					// The title photo is upserted at Level1 so that getGroupHierarchyFromCursor
					// can find it again by the title_photo id.
					storePhoto(db, group.getTitlePhoto(), null, 0, InformationLevel.Level1);
				}

				values.put("mailbox_id", group.getMailboxId());
				values.put("text_cn", group.getTextCn());
				values.put("caption", group.getCaption());

				values.put("photo_count", group.getPhotoCount());
				values.put("parent_groups", FormatUtils.serializeLongList(group.getParentGroups()));
				values.put("immediate_children_count", group.getImmediateChildrenCount());
				values.put("collection_count", group.getCollectionCount());
				values.put("sub_group_count", group.getSubGroupCount());
				values.put("gallery_count", group.getGalleryCount());

				// The full child list goes into the elements blob; storeGroupElement separately
				// writes each child as its own row.
				values.put("elements", serializeGroupElements(group.getElements()));
			}
		}
		else if(groupElement.getObjectType().equals(PhotoSet.NAME) && groupElement instanceof PhotoSet)
		{
			PhotoSet photoSet = (PhotoSet)groupElement;

			if(photoSet != null)
			{	
				if(photoSet.getCreatedOn() != null && photoSet.getCreatedOn().getValue() != null)
				{
					values.put("created_on", photoSet.getCreatedOn().getValue().getTime());
				}
				else
				{
					values.putNull("created_on");
				}

				if(photoSet.getModifiedOn() != null && photoSet.getModifiedOn().getValue() != null)
				{
					values.put("modified_on", photoSet.getModifiedOn().getValue().getTime());
				}
				else
				{
					values.putNull("modified_on");
				}

				values.put("page_url", photoSet.getPageUrl());
				// A photo set's parent_group_id is the last entry of its parent list, or -1 when
				// there are none. For parents [1, 5, 9] this stores 9, unlike the Group branch,
				// which takes the first.
				values.put("parent_group_id", photoSet.getParentGroups() != null && photoSet.getParentGroups().size() > 0 ? photoSet.getParentGroups().get(photoSet.getParentGroups().size() - 1) : -1);

				if(photoSet.getTitlePhoto() != null)
				{
					values.put("title_photo", photoSet.getTitlePhoto().getId());		
					storePhoto(db, photoSet.getTitlePhoto(), null, 0, InformationLevel.Level1);
				}

				values.put("mailbox_id", photoSet.getMailboxId());
				values.put("text_cn", photoSet.getTextCn());
				values.put("photo_list_cn", photoSet.getPhotoListCn());
				values.put("caption", photoSet.getCaption());

				values.put("photo_count", photoSet.getPhotoCount());
				values.put("parent_groups", FormatUtils.serializeLongList(photoSet.getParentGroups()));
				values.put("photoset_type", photoSet.getType().name());
				values.put("featured_index", photoSet.getFeaturedIndex());
				values.put("views", photoSet.getViews());
				values.put("upload_url", photoSet.getUploadUrl());
				values.put("video_upload_url", photoSet.getVideoUploadUrl());
				values.put("keywords", FormatUtils.serializeStringList(photoSet.getKeywords()));
				values.put("categories", FormatUtils.serializeIntList(photoSet.getCategories()));
				values.put("is_random_title_photo", photoSet.getRandomTitlePhoto());
				values.put("photo_bytes", photoSet.getPhotoBytes());
				values.put("pricing_key", photoSet.getPricingKey());

				// Photo membership is rewritten only when the count is positive and a non-empty
				// list is present. A set sent without its photos therefore keeps the mappings it
				// already has.
				if(photoSet.getPhotoCount() > 0 && photoSet.getPhotos() != null && photoSet.getPhotos().size() > 0)
				{
					storePhotos(db, photoSet.getPhotos(), photoSet.getId(), InformationLevel.Level1);
				}
			}
		}
	}
	
	/**
	 * Turns the hierarchy's sync fields into columns, with NULL for missing dates and 1 or 0 for
	 * the to-go flag. It passes them to storeGroupElement so they go into the same replace as the
	 * element columns, then refreshes the cache.
	 */
	private void storeGroupHierarchyInternal(SQLiteDatabase db, GroupHierarchy groupHierarchy) throws IOException
	{
		ContentValues values = new ContentValues();
		
		if(groupHierarchy.getLastSynced() != null)
		{
			values.put("last_synced", groupHierarchy.getLastSynced().getTime());
		}
		else
		{
			values.putNull("last_synced");
		}
		
		if(groupHierarchy.getToGoLastSynced() != null)
		{
			values.put("to_go_last_synced", groupHierarchy.getToGoLastSynced().getTime());
		}
		else
		{
			values.putNull("to_go_last_synced");
		}
		
		values.put("is_to_go", groupHierarchy.isToGo() ? 1 : 0);
		
		if(groupHierarchy.getLastUpdated() != null)
		{
			values.put("last_updated", groupHierarchy.getLastUpdated().getTime());
		}
		else
		{
			values.putNull("last_updated");
		}
		
		GroupElement groupElement = groupHierarchy.getGroupElement();
		
		storeGroupElement(db, groupElement, values);
		
		// This runs before the caller commits, so if the caller's transaction fails afterwards the
		// cache can already hold the new element.
		updateGroupInCache(groupElement);
	}
	
	/**
	 * Convenience overload for storing an element with no sync columns.
	 */
	private void storeGroupElement(SQLiteDatabase db, GroupElement groupElement) throws IOException
	{
		ContentValues values = new ContentValues();
		storeGroupElement(db, groupElement, values);
	}
	
	/**
	 * Fills the element columns into the given values, adds username, replaces the row, and then
	 * recurses into a Group's children. Replace swaps the whole row, so any column not put into
	 * values, such as a child's is_to_go or last_synced, is not carried over from the previous
	 * row.
	 */
	private void storeGroupElement(SQLiteDatabase db, GroupElement groupElement, ContentValues values) throws IOException
	{
		fillGroupElementValues(db, values, groupElement);
		
		// username is copied from the element owner. The to-go queries and the title suggestions
		// filter group_element rows on this column.
		values.put("username", groupElement.getOwner());

		if (-1 == db.replace("group_element", null, values))
		{
			throw new SQLException("ERROR storing Photo object with id=" + groupElement.getId());
		}
		
		// The recursion goes as deep as the tree does. For a Group holding a Group that holds a
		// PhotoSet, three rows are replaced, and the PhotoSet's photos are written along the way.
		if(groupElement instanceof Group)
		{
			Group group = (Group)groupElement;
			List<GroupElement> groupElements = group.getElements();
			if(!CollectionUtils.isEmpty(groupElements))
			{
				for(GroupElement element : groupElements)
				{
					// child elements are stored without the hierarchy sync values
					storeGroupElement(db, element, new ContentValues());
				}
			}
		}
	}
	
	/**
	 * Stores each hierarchy in turn inside one outer transaction and stops at the first one that
	 * fails. That return skips setTransactionSuccessful, so everything written so far in the call
	 * is rolled back.
	 */
	@Override
	public boolean storeGroupHierarchyList(Collection<GroupHierarchy> groupHierarchyList)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		try
		{
			db.beginTransaction();
			
			for(GroupHierarchy groupHierarchy : groupHierarchyList)
			{
				// storeGroupHierarchy opens its own transaction on the same database. Android
				// nests it inside the outer one, so the inner commits only take effect when the
				// outer transaction commits.
				if(!storeGroupHierarchy(groupHierarchy))
				{
					return false;
				}
			}
			
			db.setTransactionSuccessful();
			
			return true;
		}
		catch(Exception e)
		{
			Log.e(TAG, "storeGroupHierarchyList FAILED: " + e.getMessage());
			
			return false;
		}
		finally
		{
			db.endTransaction();
		}
	}
	
	/**
	 * Rebuilds a GroupHierarchy from one group_element row. It picks Group or PhotoSet by
	 * object_type, then adds the access descriptor and the sync columns. Any other object_type
	 * leaves groupElement null, so setAccessDescriptor below throws NullPointerException, which
	 * the public callers catch and log.
	 */
	private GroupHierarchy getGroupHierarchyFromCursor(SQLiteDatabase db, Cursor cursor, boolean getPhotos) throws IllegalArgumentException, IOException, ClassNotFoundException
	{
		String objectType = cursor.getString(cursor.getColumnIndexOrThrow("object_type"));
		
		GroupElement groupElement = null;
		
		boolean isGroup = objectType.equals(Group.NAME);
		
		if(isGroup)
		{
			Group group = new Group();
			groupElement = group;
			
			extractGroupElementValues(groupElement, cursor);
			
			DateTime createdOn = new DateTime();
			DateTime modifiedOn = new DateTime();
			
			createdOn.setValue(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("created_on"))));
			modifiedOn.setValue(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("modified_on"))));
			
			group.setCreatedOn(createdOn);
			group.setModifiedOn(modifiedOn);

			group.setPageUrl(cursor.getString(cursor.getColumnIndexOrThrow("page_url")));
			
			long titlePhotoId = cursor.getLong(cursor.getColumnIndexOrThrow("title_photo"));
			// A stored id of 0 or less means there is no title photo. Otherwise the photo is
			// loaded by id, and getPhotoById gives null if it is missing.
			if(titlePhotoId > 0)
			{
				group.setTitlePhoto(getPhotoById(db, titlePhotoId));
			}
			
			group.setMailboxId(cursor.getString(cursor.getColumnIndexOrThrow("mailbox_id")));
			group.setTextCn(cursor.getInt(cursor.getColumnIndexOrThrow("text_cn")));
			group.setCaption(cursor.getString(cursor.getColumnIndexOrThrow("caption")));
			
			group.setPhotoCount(cursor.getInt(cursor.getColumnIndexOrThrow("photo_count")));
			group.setParentGroups(FormatUtils.deserializeLongList(cursor.getString(cursor.getColumnIndexOrThrow("parent_groups"))));
			group.setImmediateChildrenCount(cursor.getInt(cursor.getColumnIndexOrThrow("immediate_children_count")));
			group.setCollectionCount(cursor.getInt(cursor.getColumnIndexOrThrow("collection_count")));
			group.setSubGroupCount(cursor.getInt(cursor.getColumnIndexOrThrow("sub_group_count")));
			group.setGalleryCount(cursor.getInt(cursor.getColumnIndexOrThrow("gallery_count")));
			
			// The children come from the elements blob written by fillGroupElementValues, not from
			// a query on the child rows.
			group.setElements(deserializeGroupElements(cursor.getBlob(cursor.getColumnIndexOrThrow("elements"))));
		}
		else if(objectType.equals(PhotoSet.NAME))
		{
			PhotoSet photoSet = new PhotoSet();
			groupElement = photoSet;
			
			extractGroupElementValues(groupElement, cursor);
			
			DateTime createdOn = new DateTime();
			DateTime modifiedOn = new DateTime();
			
			createdOn.setValue(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("created_on"))));
			modifiedOn.setValue(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("modified_on"))));
			
			photoSet.setCreatedOn(createdOn);
			photoSet.setModifiedOn(modifiedOn);

			photoSet.setPageUrl(cursor.getString(cursor.getColumnIndexOrThrow("page_url")));
			
			long titlePhotoId = cursor.getLong(cursor.getColumnIndexOrThrow("title_photo"));
			if(titlePhotoId > 0)
			{
				photoSet.setTitlePhoto(getPhotoById(db, titlePhotoId));
			}
			
			photoSet.setMailboxId(cursor.getString(cursor.getColumnIndexOrThrow("mailbox_id")));
			photoSet.setTextCn(cursor.getInt(cursor.getColumnIndexOrThrow("text_cn")));
			photoSet.setPhotoListCn(cursor.getInt(cursor.getColumnIndexOrThrow("photo_list_cn")));
			photoSet.setCaption(cursor.getString(cursor.getColumnIndexOrThrow("caption")));
			
			photoSet.setPhotoCount(cursor.getInt(cursor.getColumnIndexOrThrow("photo_count")));
			photoSet.setParentGroups(FormatUtils.deserializeLongList(cursor.getString(cursor.getColumnIndexOrThrow("parent_groups"))));
			
			photoSet.setType(PhotoSetType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("photoset_type"))));
			photoSet.setFeaturedIndex(cursor.getInt(cursor.getColumnIndexOrThrow("featured_index")));
			photoSet.setViews(cursor.getInt(cursor.getColumnIndexOrThrow("views")));
			photoSet.setUploadUrl(cursor.getString(cursor.getColumnIndexOrThrow("upload_url")));
			photoSet.setVideoUploadUrl(cursor.getString(cursor.getColumnIndexOrThrow("video_upload_url")));
			
			photoSet.setKeywords(FormatUtils.deserializeStringList(cursor.getString(cursor.getColumnIndexOrThrow("keywords"))));
			photoSet.setCategories(FormatUtils.deserializeIntList(cursor.getString(cursor.getColumnIndexOrThrow("categories"))));
			
			photoSet.setRandomTitlePhoto((cursor.getInt(cursor.getColumnIndexOrThrow("is_random_title_photo")) == 1));			
			photoSet.setPhotoBytes(cursor.getLong(cursor.getColumnIndexOrThrow("photo_bytes")));
			photoSet.setPricingKey(cursor.getLong(cursor.getColumnIndexOrThrow("pricing_key")));
			
			// Loading a set's photos is optional because it means an extra join query and a full
			// Photo per row; the to-go listing and root lookups skip it.
			if(getPhotos)
			{
				photoSet.setPhotos(listPhotos(db, photoSet.getId()));
			}
		}

		groupElement.setAccessDescriptor(getAccessDescriptorFromCursor(cursor));

		groupElement.setObjectType(objectType);
		
		Date lastSynced = null;
		Date toGoLastSynced = null;
		boolean isToGo = false;
		Date lastUpdated = null;
		
		// Unlike created_on and modified_on, the sync dates are checked for NULL first, so a
		// missing value becomes a null Date and not a Date built from 0.
		if(!cursor.isNull(cursor.getColumnIndexOrThrow("last_synced")))
		{
			lastSynced = new Date(cursor.getLong(cursor.getColumnIndexOrThrow("last_synced")));
		}
		
		if(!cursor.isNull(cursor.getColumnIndexOrThrow("to_go_last_synced")))
		{
			toGoLastSynced = new Date(cursor.getLong(cursor.getColumnIndexOrThrow("to_go_last_synced")));
		}
		
		if(cursor.getInt(cursor.getColumnIndexOrThrow("is_to_go")) != 0)
		{
			isToGo = true;
		}
		
		if(!cursor.isNull(cursor.getColumnIndexOrThrow("last_updated")))
		{
			lastUpdated = new Date(cursor.getLong(cursor.getColumnIndexOrThrow("last_updated")));
		}
		
		cursor.getString(cursor.getColumnIndexOrThrow("username"));
		
		GroupHierarchy groupHierarchy = new GroupHierarchy(groupElement);
		groupHierarchy.setLastSynced(lastSynced);
		groupHierarchy.setToGoLastSynced(toGoLastSynced);
		groupHierarchy.setToGo(isToGo);
		groupHierarchy.setLastUpdated(lastUpdated);
		
		return groupHierarchy;
	}
	
	/**
	 * Reads the columns common to every group element. It is called before the type-specific
	 * columns so both branches share one code path. The sign_in blob is deserialized and cast to
	 * SignIn.
	 */
	private void extractGroupElementValues(GroupElement groupElement, Cursor cursor) throws ClassNotFoundException, IllegalArgumentException, IOException
	{
		groupElement.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
		groupElement.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("title")));
		groupElement.setGroupIndex(cursor.getInt(cursor.getColumnIndexOrThrow("group_index")));
		groupElement.setOwner(cursor.getString(cursor.getColumnIndexOrThrow("owner")));
		groupElement.setObjectType(cursor.getString(cursor.getColumnIndexOrThrow("object_type")));
		
		groupElement.setSignIn((SignIn)DBUtils.deserializeObject(cursor.getBlob(cursor.getColumnIndexOrThrow("sign_in"))));
	}
	
	/**
	 * Deletes one group_element row and returns true only when exactly one row went. Child element
	 * rows, photos and mappings are left in place. It runs without an explicit transaction.
	 */
	@Override
	public boolean deleteGroupHierarchy(long id)
	{
		boolean success = false;
		
		try 
		{			
			SQLiteDatabase db = getWritableDatabase();
			// The cache entry is dropped before the delete, so it is gone even if the delete then
			// fails or matches no row.
			deleteGroupFromCache(id);
			int rows = db.delete("group_element", "id = ?", new String[] { Long.toString(id) });
			
			if (1 == rows)
			{
				success = true;
			}
		} 
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.deleteGroupHierarchy] SQL exception: " + e.getMessage());
		}
		
		return success;
	}
	
	/**
	 * Shared reader for the ac_* columns of photo and group_element rows. The access type is read
	 * with valueOf, so an unknown stored name throws. An expires_on value of 0 or less leaves the
	 * expiry unset; for example, a row written without an expiry reads back with no expiry once
	 * its column holds 0.
	 */
	final AccessDescriptor getAccessDescriptorFromCursor(Cursor cursor)
	{
		AccessDescriptor accessDescriptor = new AccessDescriptor();
		
		
		accessDescriptor.setAccessMask(FormatUtils.deserializeAccessMask(cursor.getString(cursor.getColumnIndexOrThrow("ac_mask"))));
		accessDescriptor.setRealmId(cursor.getLong(cursor.getColumnIndexOrThrow("ac_realm_id")));
		accessDescriptor.setAccessType(AccessType.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("ac_type"))));
		accessDescriptor.setViewers(FormatUtils.deserializeStringList(cursor.getString(cursor.getColumnIndexOrThrow("ac_viewers"))));
		accessDescriptor.setDerived((cursor.getInt(cursor.getColumnIndexOrThrow("ac_is_derived")) == 1));
		accessDescriptor.setPasswordHint(cursor.getString(cursor.getColumnIndexOrThrow("ac_password_hint")));
		accessDescriptor.setSrcPasswordHint(cursor.getString(cursor.getColumnIndexOrThrow("ac_src_password_hint")));
		
		long expiresOnMillis = cursor.getLong(cursor.getColumnIndexOrThrow("expires_on"));
		
		if(expiresOnMillis > 0)
		{
			DateTime expiresOn = new DateTime();
			expiresOn.setValue(new Date(expiresOnMillis));
			
			accessDescriptor.setExpiresOn(expiresOn);
		}
		
		return accessDescriptor;
	}
	
	/**
	 * Partially updates the access columns of one group_element row: only the fields the updater
	 * sets are written. The cached hierarchy is not touched, so a cached entry keeps its old
	 * access descriptor. A missing id changes nothing and still returns true.
	 */
	@Override
	public boolean updateGroupAccessControl(long id, AccessUpdater accessUpdater)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		boolean success = true;
		
		try 
		{
			db.beginTransaction();
			
			ContentValues accessDescriptorValues = new ContentValues();
			
			if(accessUpdater.getIsDerived() != null)
			{
				accessDescriptorValues.put("ac_is_derived", accessUpdater.getIsDerived());	
			}
			
			if(accessUpdater.getAccessMask() != null)
			{
				accessDescriptorValues.put("ac_mask", FormatUtils.serializeAccessMask(accessUpdater.getAccessMask()));
			}
			
			if(accessUpdater.getAccessType() != null)
			{
				accessDescriptorValues.put("ac_type", accessUpdater.getAccessType().name());
			}
			
			// The updater's password value is written into the ac_password_hint column, the same
			// column fillAccessDescriptorValues fills from the descriptor's password hint.
			if(accessUpdater.getPassword() != null)
			{
				accessDescriptorValues.put("ac_password_hint", accessUpdater.getPassword());
			}
			
			if(accessUpdater.getViewers() != null)
			{
				accessDescriptorValues.put("ac_viewers", FormatUtils.serializeStringList(accessUpdater.getViewers()));
			}
			
			// If the updater set no fields, the values are empty and Android's update throws
			// IllegalArgumentException. That is caught below and the method returns false.
			db.update("group_element", accessDescriptorValues, "id = ?", new String[] { Long.toString(id) });
			db.setTransactionSuccessful();
		} 
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.updateGroupAccessControl] SQL exception: " + e.getMessage());
			
			success = false;
		} 
		finally
		{
			db.endTransaction();
		}
		
		return success;
	}
	
	/**
	 * Same partial update as updateGroupAccessControl, but on the photo table. With every updater
	 * field null it returns false through the same empty-values exception.
	 */
	@Override
	public boolean updatePhotoAccessControl(long id, AccessUpdater accessUpdater)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		boolean success = true;

		try 
		{
			db.beginTransaction();

			ContentValues accessDescriptorValues = new ContentValues();

			if(accessUpdater.getIsDerived() != null)
			{
				accessDescriptorValues.put("ac_is_derived", accessUpdater.getIsDerived());	
			}

			if(accessUpdater.getAccessMask() != null)
			{
				accessDescriptorValues.put("ac_mask", FormatUtils.serializeAccessMask(accessUpdater.getAccessMask()));
			}

			if(accessUpdater.getAccessType() != null)
			{
				accessDescriptorValues.put("ac_type", accessUpdater.getAccessType().name());
			}

			if(accessUpdater.getPassword() != null)
			{
				accessDescriptorValues.put("ac_password_hint", accessUpdater.getPassword());
			}

			if(accessUpdater.getViewers() != null)
			{
				accessDescriptorValues.put("ac_viewers", FormatUtils.serializeStringList(accessUpdater.getViewers()));
			}

			db.update("photo", accessDescriptorValues, "id = ?", new String[] { Long.toString(id) });

			db.setTransactionSuccessful();
		} 
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.updatePhotoAccessControl] SQL exception: " + e.getMessage());
			
			success = false;
		} 
		finally
		{
			db.endTransaction();
		}
		
		
		return success;
	}
	
	/**
	 * Saves the draft title, caption and keywords for one photo with replace, so a second save for
	 * the same photo replaces the first when photo_id is the conflicting key. Keywords are written
	 * with FormatUtils.serializeStringList.
	 */
	@Override
	public boolean storeQuickBlogPostDraft(long photoId, QuickBlogPostData quickBlogPostDraft)
	{
		boolean success = false;
		SQLiteDatabase db = getWritableDatabase();
		
		try
		{
			db.beginTransaction();
			
			ContentValues values = new ContentValues();
			values.put("photo_id", photoId);
			values.put("quick_blog_post_caption", quickBlogPostDraft.caption);
			values.put("quick_blog_post_title", quickBlogPostDraft.title);
			values.put("quick_blog_post_keywords", FormatUtils.serializeStringList(quickBlogPostDraft.keywords));
			
			long rows = db.replace("quick_blog_post", null, values);
			// The transaction is committed only when the row id returned by replace equals
			// photoId. Any other id, including -1 for a failed write, leaves it uncommitted, so
			// the write is rolled back and false is returned.
			if(rows == photoId)
			{
				db.setTransactionSuccessful();
				success = true;
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "[DataProvider.storeQuickBlogPostDraft] SQL exception: " + e.getMessage());
		}
		finally
		{
			db.endTransaction();
		}
		
		return success;
	}
	
	/**
	 * Returns the draft only when exactly one row matches the photo id; otherwise, or on any
	 * exception, it returns null.
	 */
	@Override
	public QuickBlogPostData getQuickBlogPostDraft(long photoId)
	{
		SQLiteDatabase db = getReadableDatabase();
		
		QuickBlogPostData quickBlogPostData = null;
		Cursor cursor = null;
		
		try
		{
			cursor = db.query("quick_blog_post", null, "photo_id=?", new String[] { Long.toString(photoId) }, null, null, null);
			
			if(cursor != null && cursor.getCount() == 1 && cursor.moveToNext())
			{
				quickBlogPostData = new QuickBlogPostData();
				quickBlogPostData.caption = cursor.getString(cursor.getColumnIndexOrThrow("quick_blog_post_caption"));
				quickBlogPostData.title = cursor.getString(cursor.getColumnIndexOrThrow("quick_blog_post_title"));
				// Keywords are split on commas here. This must stay in step with how
				// FormatUtils.serializeStringList writes them in storeQuickBlogPostDraft.
				quickBlogPostData.keywords = FormatUtils.deserializeStringList(cursor.getString(cursor.getColumnIndexOrThrow("quick_blog_post_keywords")), ",");
			}
		}
		catch(SQLException e)
		{
			Log.e(TAG, "[DataProvider.getQuickBlogPostDraft] SQL exception: " + e.getMessage());
		}
		catch(Exception e)
		{
			Log.e(TAG, "[DataProvider.getQuickBlogPostDraft] Generic exception: " + e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return quickBlogPostData;
	}
	
	@Override
	public boolean hasRootGroupHierarchy(String username)
	{
		return false;
	}

	/**
	 * Returns the cached hierarchy if there is one, ignoring includePhotos, so a cached set may
	 * come back without photos. Otherwise it loads the row that must be unique for the id and
	 * builds the hierarchy without adding it to the cache. It returns null when there is no row or
	 * an error occurs.
	 */
	@Override
	public GroupHierarchy getGroupHierarchy(long id, boolean includePhotos)
	{
		SQLiteDatabase db = getReadableDatabase();
		
		// The cache check comes first, so a hierarchy written through this class comes back as the
		// same object that was stored and cached.
		GroupHierarchy groupHierarchy = getGroupFromCache(id);
		if(groupHierarchy != null)
		{
			return groupHierarchy;
		}

		Cursor groupElementCursor = null;
		
		try 
		{
			groupElementCursor = db.query("group_element", null, "id=?", new String[] { Long.toString(id) }, null, null, null);
			if(groupElementCursor != null)
			{
				if(groupElementCursor.getCount() == 1)
				{
					// getCount() == 1 has been checked, so moveToFirst lands on the only row.
					groupElementCursor.moveToFirst();
					groupHierarchy = getGroupHierarchyFromCursor(db, groupElementCursor, includePhotos);
				}
			}
		} 
		catch (SQLException e)
		{
			Log.e(TAG, "[DataProvider.getGroupHierarchy] SQL exception: " + e.getMessage());
		}
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.getGroupHierarchy] Generic exception: " + e.getMessage());
		}
		finally
		{
			if(groupElementCursor != null)
			{
				groupElementCursor.close();
				groupElementCursor = null;
			}
		}
		
		return groupHierarchy;
	}
	
	/**
	 * Looks up the user's root group id in config and loads that hierarchy without photos through
	 * getGroupHierarchy, so the cache applies. No config row, or more than one, gives null.
	 */
	@Override
	public GroupHierarchy getRootGroupHierarchy(String username)
	{
		SQLiteDatabase db = getReadableDatabase();

		GroupHierarchy groupHierarchy = null;
		Cursor configCursor = null;

		try 
		{
			configCursor = db.query("config", new String[] { "root_group_id" }, "username=?", new String[] { username }, null, null, null);
			if(configCursor != null)
			{
				if(configCursor.getCount() == 1)
				{
					configCursor.moveToFirst();
					long rootGroupId = configCursor.getLong(configCursor.getColumnIndexOrThrow("root_group_id"));
					// The config cursor is closed before the nested lookup opens its own, and the
					// variable is set to null so the finally block does not close it a second
					// time.
					configCursor.close();
					configCursor = null;
					groupHierarchy = getGroupHierarchy(rootGroupId, false);
				}
			}
		} 
		catch (SQLException e)
		{
			Log.e(TAG, "[DataProvider.getRootGroupHierarchy] SQL exception: " + e.getMessage());
		}
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.getRootGroupHierarchy] Generic exception: " + e.getMessage());
		}
		finally
		{
			if(configCursor != null)
			{
				configCursor.close();
				configCursor = null;
			}
		}

		return groupHierarchy;
	}
	
	/**
	 * Returns the root group id stored in config for the user, or null when there is no single
	 * config row or the stored id is 0.
	 */
	@Override
	public Long getRootGroupHierarchyId(String username)
	{
		SQLiteDatabase db = getReadableDatabase();

		Long rootGroupHierarchyId = null;
		Cursor configCursor = null;

		try 
		{
			configCursor = db.query("config", new String[] { "root_group_id" }, "username=?", new String[] { username }, null, null, null);

			if(configCursor != null)
			{
				if(configCursor.getCount() == 1)
				{
					configCursor.moveToFirst();
					long rootGroupId = configCursor.getLong(configCursor.getColumnIndexOrThrow("root_group_id"));
					
					configCursor.close();
					configCursor = null;
					
					// A stored id of 0 stands for no root. For example, a config row created by
					// storeDefaultUploadGalleryId that never had a root id set returns null here,
					// provided its root_group_id reads back as 0.
					if(rootGroupId != 0)
					{
						rootGroupHierarchyId = rootGroupId;
					}
				}
			}
		} 
		catch (SQLException e)
		{
			Log.e(TAG, "[DataProvider.getRootGroupHierarchyId] SQL exception: " + e.getMessage());
		}
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.getRootGroupHierarchyId] Generic exception: " + e.getMessage());
		}
		finally
		{
			if(configCursor != null)
			{
				configCursor.close();
				configCursor = null;
			}
		}

		return rootGroupHierarchyId;
	}

	/**
	 * Writes the root group id for a user with replace and no transaction. Only root_group_id and
	 * username are supplied, so if replace removes an existing row for the user, the other config
	 * columns are not carried into the new row. Returns true unless replace reports -1 or throws.
	 */
	@Override
	public boolean storeRootGroupHierarchy(String username, long rootGroupId)
	{
		boolean success = false;
		try 
		{
			SQLiteDatabase db = getWritableDatabase();
			ContentValues contentValues = new ContentValues();
			contentValues.put("root_group_id", rootGroupId);
			contentValues.put("username", username);
			
			long rowId = db.replace("config", null, contentValues);
			
			if (-1 != rowId)
			{
				success = true;
			}
		} 
		catch (SQLException e)
		{
			Log.e(TAG, "[DataProvider.getRootGroupHierarchy] SQL exception: " + e.getMessage());
		}
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.getRootGroupHierarchy] Generic exception: " + e.getMessage());
		}
		return success;
	}
	
	/**
	 * Lists every group_element row of the user whose is_to_go is non-zero, built straight from
	 * the database without photos and without the cache. Child rows written by storeGroupElement
	 * carry the username of their owner, so they are included whenever their flag is set.
	 */
	@Override
	public List<GroupHierarchy> listToGoGroupHierarchy(String username)
	{
		SQLiteDatabase db = getReadableDatabase();
		
		List<GroupHierarchy> toGoGroupHierarchy = new ArrayList<GroupHierarchy>();
		
		Cursor cursor = null;
		
		try
		{
			cursor = db.query("group_element", null, "username=? AND is_to_go != 0", new String[] { username }, null, null, null);
			
			while(cursor != null && cursor.moveToNext())
			{
				GroupHierarchy groupHierarchy = getGroupHierarchyFromCursor(db, cursor, false);
				toGoGroupHierarchy.add(groupHierarchy);
			}
		}
		catch(SQLException e)
		{
			Log.e(TAG, "[DataProvider.listToGoGroupHierarchy] SQL exception: " + e.getMessage());
		}
		catch(Exception e)
		{
			Log.e(TAG, "[DataProvider.listToGoGroupHierarchy] Generic exception: " + e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return toGoGroupHierarchy;
	}
	
	/**
	 * Same filter as listToGoGroupHierarchy, but reads only the id column, so it is cheaper when
	 * the caller needs just the ids.
	 */
	@Override
	public List<Long> listToGoGroupIds(String username)
	{
		List<Long> toGoGroupIds = new ArrayList<Long>();
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor cursor = null;
		
		try
		{
			cursor = db.query("group_element", new String[] { "id" }, "username=? AND is_to_go != 0", new String[] { username }, null, null, null);
			
			while(cursor != null && cursor.moveToNext())
			{
				Long id = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
				toGoGroupIds.add(id);
			}
		}
		catch(SQLException e)
		{
			Log.e(TAG, "[DataProvider.listToGoGroupHierarchy] SQL exception: " + e.getMessage());
		}
		catch(Exception e)
		{
			Log.e(TAG, "[DataProvider.listToGoGroupHierarchy] Generic exception: " + e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return toGoGroupIds;
	}

	/**
	 * Counts the same rows that listToGoGroupIds returns. COUNT(*) always yields one row; 0 is
	 * also returned when the query throws.
	 */
	@Override
	public int getToGoListSize(String username)
	{
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor cursor = null;
		
		try
		{
			cursor = db.rawQuery("SELECT COUNT(*) FROM group_element WHERE username=? AND is_to_go != 0", new String[] { username });
			
			if(cursor != null && cursor.moveToNext())
			{
				return cursor.getInt(0);
			}
		}
		catch(SQLException e)
		{
			Log.e(TAG, "[DataProvider.getToGoListSize] SQL exception: " + e.getMessage());
		}
		catch(Exception e)
		{
			Log.e(TAG, "[DataProvider.getToGoListSize] Generic exception: " + e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		 
		return 0;
	}

	/**
	 * Reads the flag from the database, not from the cache. A missing id or any error gives false.
	 */
	@Override
	public boolean isGroupToGo(long id)
	{
		SQLiteDatabase db = getReadableDatabase();
		
		boolean toGo = false;
		Cursor cursor = null;
		
		try
		{
			cursor = db.query("group_element", new String[] { "is_to_go" }, "id=?", new String[] { Long.toString(id) }, null, null, null);
			if(cursor != null)
			{
				if(cursor.moveToNext())
				{
					toGo = cursor.getInt(cursor.getColumnIndexOrThrow("is_to_go")) != 0;
				}
			}
		}
		catch(SQLException e)
		{
			Log.e(TAG, "[DataProvider.isGroupToGo] SQL exception: " + e.getMessage());
		}
		catch(Exception e)
		{
			Log.e(TAG, "[DataProvider.isGroupToGo] Generic exception: " + e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return toGo;
	}
	
	/**
	 * Stamps to_go_last_synced for one group with no transaction. update returns a row count, so a
	 * missing id gives 0, which is not -1 and still counts as success. A null date throws
	 * NullPointerException, which the generic catch turns into false.
	 */
	@Override
	public boolean updateToGoGroupSyncStatus(long id, Date date)
	{
		try
		{
			SQLiteDatabase db = getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("to_go_last_synced", date.getTime());
			
			return db.update("group_element", values, "id=?", new String[] { Long.toString(id) }) != -1;
		}
		catch(SQLException e)
		{
			Log.e(TAG, "[DataProvider.updateToGoGroupSyncStatus] SQL exception: " + e.getMessage());
		}
		catch(Exception e)
		{
			Log.e(TAG, "[DataProvider.updateToGoGroupSyncStatus] Generic exception: " + e.getMessage());
		}
		
		return false;
	}

	@Override
	public boolean hasGroupHierarchy(long photoSetId)
	{
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor cursor = null;
		
		boolean result = false;
		try
		{
			cursor = db.query("group_element", new String[] { "id" }, "id=?", new String[] { Long.toString(photoSetId) }, null, null, null);
			
			if(cursor != null && cursor.getCount() == 1)
			{
				result = true;
			}
		}
		catch(SQLException e)
		{
			Log.e(TAG, "[DataProvider.hasGroupHierarchy] SQL exception: " + e.getMessage());
		}
		catch(Exception e)
		{
			Log.e(TAG, "[DataProvider.hasGroupHierarchy] Generic exception: " + e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return result;
	}
	
	/**
	 * Saves the hierarchy change number together with the sync result and time in the user's
	 * config row. It only updates, so a user with no config row gets nothing written, yet the
	 * method returns true.
	 */
	@Override
	public boolean storeGroupHierarchyCn(long cn, boolean groupSynchronizationResult, Date groupSynchronizationTimestamp, String username)
	{
		SQLiteDatabase db = getWritableDatabase();
		try
		{
			ContentValues values = new ContentValues();
			
			values.put("hierarchy_cn", cn);
			// The Boolean is bound as 1 or 0, and getGroupHierarchySynchronizationResult reads it
			// back by testing for non-zero.
			values.put("group_synchronization_result", groupSynchronizationResult);
			values.put("group_synchronization_timestamp", groupSynchronizationTimestamp.getTime());
			
			return db.update("config", values, "username=?", new String[] { username }) != -1;
		}
		catch(SQLException e)
		{
			Log.e(TAG, "[DataProvider.storeGroupHierarchyCn] SQL exception: " + e.getMessage());
		}
		catch(Exception e)
		{
			Log.e(TAG, "[DataProvider.storeGroupHierarchyCn] Generic exception: " + e.getMessage());
		}
		
		return false;
	}
	
	@Override
	public Long getGroupHierarchyCn(String username)
	{
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		
		Long hierarchyCn = null;
		
		try
		{
			cursor = db.query("config", new String[] { "hierarchy_cn" }, "username=?", new String[] { username }, null, null, null);
			if(cursor != null && cursor.moveToNext())
			{
				hierarchyCn = cursor.getLong(cursor.getColumnIndexOrThrow("hierarchy_cn"));
			}
		}
		catch(SQLException e)
		{
			Log.e(TAG, "[DataProvider.getHierarchyCn] SQL exception: " + e.getMessage());
		}
		catch(Exception e)
		{
			Log.e(TAG, "[DataProvider.getHierarchyCn] Generic exception: " + e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return hierarchyCn;
	}
	
	/**
	 * Same as storeGroupHierarchyCn without the change number. username is also put into the
	 * values, but the WHERE clause limits the update to the row that already has that name, so the
	 * value is unchanged. A user with no config row gets nothing written.
	 */
	@Override
	public boolean storeGroupHierarchySynchronizationResult(boolean groupSynchronizationResult, Date groupSynchronizationTimestamp, String username) 
	{
		try
		{
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put("username", username);
			values.put("group_synchronization_result", groupSynchronizationResult);
			values.put("group_synchronization_timestamp", groupSynchronizationTimestamp.getTime());
			
			return db.update("config", values, "username=?", new String[] { username }) != -1;
		}
		catch(SQLException e)
		{
			Log.e(TAG, "[DataProvider.storeGroupHierarchyCn] SQL exception: " + e.getMessage());
		}
		catch(Exception e)
		{
			Log.e(TAG, "[DataProvider.storeGroupHierarchyCn] Generic exception: " + e.getMessage());
		}
		
		return false;
	}
	
	/**
	 * Returns the last sync outcome and time from the user's config row, or null when the user has
	 * no row. A row whose timestamp is NULL or 0 gives a Date at the epoch.
	 */
	@Override
	public Pair<Boolean, Date> getGroupHierarchySynchronizationResult(String username)
	{
		SQLiteDatabase db = getReadableDatabase();
		
		Cursor cursor = null;
		
		Pair<Boolean, Date> result = null;
		
		try
		{
			String[] columns = new String[] { "group_synchronization_result", "group_synchronization_timestamp" };
			cursor = db.query("config", columns, "username=?", new String[] { username }, null, null, null);
			
			if(cursor != null && cursor.moveToNext())
			{
				Boolean success = cursor.getInt(cursor.getColumnIndexOrThrow("group_synchronization_result")) != 0 ? true : false;
				Date date = new Date(cursor.getLong(cursor.getColumnIndexOrThrow("group_synchronization_timestamp")));
				
				result = new Pair<Boolean, Date>(success, date);
			}
		}
		catch(SQLException e)
		{
			Log.e(TAG, "[DataProvider.getHierarchyCn] SQL exception: " + e.getMessage());
		}
		catch(Exception e)
		{
			Log.e(TAG, "[DataProvider.getHierarchyCn] Generic exception: " + e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return result;
	}
	
	/**
	 * Sets or clears one group's to-go flag, then updates the cached entry if one exists. The id
	 * is put back unchanged so the row keeps its key.
	 */
	@Override
	public boolean setGroupHierarchyToGo(long groupId, boolean toGo)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		boolean success = true;
		try
		{
			db.beginTransaction();
			
			ContentValues values = new ContentValues();

			values.put("is_to_go", toGo ? 1 : 0);
			values.put("id", groupId);
			
			// Turning to-go off also clears last_synced, so the row no longer shows a sync time.
			// The cached entry's lastSynced is left as it is.
			if(!toGo)
			{
				values.putNull("last_synced");
			}
					
			db.update("group_element", values, "id=?", new String[] { Long.toString(groupId) });
			db.setTransactionSuccessful();
			
			// Called after the transaction is marked successful, so a failed update leaves the
			// cached flag alone.
			updateGroupToGoInCache(groupId, toGo);
		}
		catch(Exception e)
		{			
			Log.e(TAG, "storeGroupHierarchy FAILED: " + e.getMessage());
			
			success = false;
		}
		finally
		{
			db.endTransaction();
		}
		
		return success;
	}
	
	/**
	 * Reads one column from the first matching row; a missing id or an error gives null.
	 */
	@Override
	public String getGroupTitle(long id)
	{
		String title = null;
		Cursor cursor = null;
		
		try
		{
			SQLiteDatabase db = getReadableDatabase();
			
			cursor = db.query("group_element", new String[] { "title" }, "id=?", new String[] { Long.toString(id) }, null, null, null);
			
			if(cursor != null && cursor.moveToNext())
			{
				title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
			}
		}
		catch(SQLException e)
		{
			Log.e(TAG, "[DataProvider.getGroupTitle] SQL exception: " + e.getMessage());
		}
		catch(Exception e)
		{
			Log.e(TAG, "[DataProvider.getGroupTitle] Generic exception: " + e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return title;
		
	}
	
	/**
	 * Returns the raw object_type string, which the rest of the class compares with Group.NAME and
	 * PhotoSet.NAME.
	 */
	@Override
	public String getGroupType(long id)
	{
		String result = null;
		Cursor cursor = null;
		
		try
		{
			SQLiteDatabase db = getReadableDatabase();
			
			cursor = db.query("group_element", new String[] { "object_type" }, "id=?", new String[] { Long.toString(id) }, null, null, null);
			
			if(cursor != null && cursor.moveToNext())
			{
				result = cursor.getString(cursor.getColumnIndexOrThrow("object_type"));
			}
		}
		catch(SQLException e)
		{
			Log.e(TAG, "[DataProvider.getGroupType] SQL exception: " + e.getMessage());
		}
		catch(Exception e)
		{
			Log.e(TAG, "[DataProvider.getGroupType] Generic exception: " + e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return result;
	}
	
	/**
	 * Builds an in-memory cursor of the user's groups whose title contains the prefix. The SQLite
	 * cursor is copied row by row into a MatrixCursor so it can be closed before returning.
	 * Returns null on any error.
	 */
	public Cursor groupTitleSuggestionCursor(String username, CharSequence prefix)
	{
		Cursor cursor = null;
		MatrixCursor mxc = null;

		try
		{
			SQLiteDatabase db = getReadableDatabase();

			// The format "%%%s%%" turns prefix "sun" into "%sun%", so titles containing the prefix
			// anywhere match, not only titles that start with it. SQLite's LIKE ignores case for
			// ASCII letters, and a % or _ in the prefix acts as a wildcard.
			cursor = db.query("group_element", new String[] {"title", "id"}, "title LIKE ? AND username = ?", new String[] {String.format("%%%s%%", prefix), username }, null, null, null);

			// The id column is named _id because Android's CursorAdapter expects that name.
			String[] columns = new String[] {"_id", "title"};
			mxc = new MatrixCursor(columns);

			// Columns are read by position in the projection: index 1 is id and index 0 is title,
			// matching the _id-first order of the MatrixCursor.
			while(cursor.moveToNext())
			{
				Object[] values = new Object[] {
						cursor.getLong(1),
						cursor.getString(0)
				};

				mxc.addRow(values);
			}
		}
		catch(SQLException e)
		{
			Log.e(TAG, "[DataProvider.getGroupType] SQL exception: " + e.getMessage());
			return null;
		}
		catch(Exception e)
		{
			Log.e(TAG, "[DataProvider.getGroupType] Generic exception: " + e.getMessage());
			return null;
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		return mxc;
	}
	
	/**
	 * Returns a lazy iterator over the set's photos in order_index order. It returns null only
	 * when building the cursor throws SQLException, and the caller must close the iterator.
	 */
	@Override
	public Iterator<Photo> getPhotoIterator(long photoSetId)
	{
		SQLiteDatabase db = getReadableDatabase();
		
		try
		{		
			return new PhotoIterator(getPhotoListCursor(db, photoSetId));
		}
		catch (SQLException e)
		{
			Log.e(TAG, "[DataProvider.getPhotoIterator] SQL exception: " + e.getMessage());
		}

		
		return null;
	}
	
	/**
	 * Iterator over the given photo ids in database order, without the reordering done by
	 * getPhotoList. An empty list yields "id IN ()", which SQLite accepts as matching nothing.
	 */
	@Override
	public Iterator<Photo> getPhotoIterator(List<Long> photoIds)
	{
		
		try 
		{
			SQLiteDatabase db = getReadableDatabase();
			
			return new PhotoIterator(getPhotoListCursor(db, photoIds));
		}
		catch (SQLException e)
		{
			Log.e(TAG, "[DataProvider.getPhotoIterator] SQL exception: " + e.getMessage());
		}
        
		return null;
	}
	
	// The wrapped cursor stays open until close() is called
	private class PhotoIterator implements Iterator<Photo>
	{
		/**
		 * The cursor is owned by the iterator from construction until close(); every method below
		 * uses its current position.
		 */
		private final Cursor mCursor;
		
		public PhotoIterator(Cursor cursor)
		{
			mCursor = cursor;
		}

		/**
		 * Advances the cursor; value() then reads the new current row.
		 */
		@Override
		public boolean moveToNext() 
		{			
			return mCursor.moveToNext();
		}

		@Override
		public boolean moveToPosition(int position) 
		{			
			return mCursor.moveToPosition(position);
		}

		/**
		 * Converts the current row, so moveToNext or moveToPosition must have placed the cursor on
		 * a row first. A conversion error is logged and gives null instead of throwing.
		 */
		@Override
		public Photo value() 
		{
			try
			{
				return getPhotoFromCursor(mCursor);
			} 
			catch (Exception e)
			{
				Log.e(TAG, e.getMessage());
			}
			
			return null;
		}

		/**
		 * Releases the cursor; after this, none of the other methods can read rows.
		 */
		@Override
		public void close() 
		{	
			mCursor.close();			
		}

		@Override
		public int getCount() 
		{			
			return mCursor.getCount();
		}

		/**
		 * Moves to the position and converts that row. The result of the move is not checked, so
		 * an out-of-range position makes the read fail, and the failure is logged and returned as
		 * null.
		 */
		@Override
		public Photo getAt(int position)
		{
			mCursor.moveToPosition(position);
			
			try
			{
				return getPhotoFromCursor(mCursor);
			} 
			catch (Exception e)
			{
				Log.e(TAG, e.getMessage());
			}
			
			return null;
		}
		
	}
	
	/**
	 * Chooses the count that fits the element type: immediate_children_count for a group,
	 * photo_count for a photo set. An unknown type, a missing row or an error gives null.
	 */
	@Override
	public Integer getGroupChildItemCount(long groupId)
	{
		Cursor cursor = null;
		
		Integer childItemCount = null;
		
		try
		{
			SQLiteDatabase db = getReadableDatabase();
			
			cursor = db.query("group_element", new String[] { "photo_count", "immediate_children_count", "object_type" }, "id=?", new String[] { Long.toString(groupId) }, null, null, null);
			if(cursor != null)
			{
				if(cursor.moveToNext())
				{
					String groupType = cursor.getString(cursor.getColumnIndexOrThrow("object_type"));
					
					if(groupType != null)
					{
						if(groupType.equals(Group.NAME))
						{
							childItemCount = cursor.getInt(cursor.getColumnIndexOrThrow("immediate_children_count"));
						}
						else if(groupType.equals(PhotoSet.NAME))
						{
							childItemCount = cursor.getInt(cursor.getColumnIndexOrThrow("photo_count"));
						}
					}
				}
			}
		}
		catch(SQLException e)
		{
			Log.e(TAG, "[DataProvider.getGroupChildItemCount] SQL exception: " + e.getMessage());
		}
		catch(Exception e)
		{
			Log.e(TAG, "[DataProvider.getGroupChildItemCount] Generic exception: " + e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return childItemCount;
	}
	
	/**
	 * Joins photo, photo_to_photoset and group_element to return the photos of every set whose
	 * stored parent_group_id is groupId. For groupId 5, this means the photos of sets whose
	 * parent_group_id is 5, which for a photo set is the last entry of its parent list. Photos in
	 * deeper sets are not included, and there is no ORDER BY.
	 */
	@Override
	public Iterator<Photo> getGroupInternalPhotoList(long groupId)
	{
		SQLiteDatabase db = getReadableDatabase();

		String query = String.format(
				"SELECT %s.* FROM %s, %s, %s WHERE %s.%s == %s.%s AND %s.%s == %s.%s AND  %s.%s = %d", 
				"photo", "photo", "photo_to_photoset", "group_element", 
				"photo", "id", "photo_to_photoset", "photo_id", 
				"photo_to_photoset", "photoset_id", "group_element", "id", "group_element", "parent_group_id", groupId);

		// Unlike getPhotoIterator, this is not wrapped in a try block, so a query failure reaches
		// the caller as an exception.
		return new PhotoIterator(db.rawQuery(query, null));
	}
	
	/**
	 * Returns the stored parent_group_id, which is -1 when the element had no parents, or 0 when
	 * there is no row or an error occurs.
	 */
	@Override
	public long getParentGroupId(long groupId)
	{
		Cursor cursor = null;
		
		long parentGroupId = 0;
		
		try
		{
			SQLiteDatabase db = getReadableDatabase();
			
			cursor = db.query("group_element", new String[] { "parent_group_id" }, "id=?", new String[] { Long.toString(groupId) }, null, null, null);
			if(cursor != null)
			{
				if(cursor.moveToNext())
				{
					parentGroupId = cursor.getLong(cursor.getColumnIndexOrThrow("parent_group_id"));
				}
			}
		}
		catch(SQLException e)
		{
			Log.e(TAG, "[DataProvider.getGroupChildItemCount] SQL exception: " + e.getMessage());
		}
		catch(Exception e)
		{
			Log.e(TAG, "[DataProvider.getGroupChildItemCount] Generic exception: " + e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return parentGroupId;
	}
	
	/**
	 * Returns the user's default upload gallery, treating a stored value of 0 or less as none. It
	 * needs exactly one config row for the user.
	 */
	@Override
	public Long getDefaultUploadGalleryId(String username)
	{
		Cursor cursor = null;
		
		Long galleryId = null;
		
		try
		{
			SQLiteDatabase db = getReadableDatabase();
			
			cursor = db.query("config", new String[] { "upload_gallery_id" }, "username=?", new String[] { username }, null, null, null);
			if(cursor != null && cursor.getCount() == 1)
			{
				cursor.moveToFirst();
				
				long result = cursor.getLong(cursor.getColumnIndexOrThrow("upload_gallery_id"));
				
				if(result > 0)
				{
					galleryId = result;
				}
			}
		}
		catch(SQLException e)
		{
			Log.e(TAG, "[DataProvider.getDefaultUploadGalleryId] SQL exception: " + e.getMessage());
		}
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.getDefaultUploadGalleryId] Generic exception: " + e.getMessage());
		}
		finally 
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return galleryId;
	}
	
	/**
	 * Upserts the upload gallery id into the user's config row without a transaction, so other
	 * config columns stay as they were on the update path.
	 */
	@Override
	public boolean storeDefaultUploadGalleryId(String username, long galleryId)
	{
		boolean success = false;
		
		try
		{
			SQLiteDatabase db = getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("upload_gallery_id", galleryId);
			values.put("username", username);
			
			// rows first holds the update count and, if that was 0, the row id from insert. For
			// example, an existing row gives 1, and a failed insert gives -1, which is the only
			// value treated as failure.
			long rows = db.update("config", values, "username=?", new String[] { username });
			// A user with no config row yet gets one.
			if(rows == 0)
			{
				rows = db.insert("config", null, values);
			}
			if(rows != -1)
			{
				success = true;
			}
		}
		catch (SQLException e)
		{
			Log.e(TAG, "[DataProvider.storeDefaultUploadGalleryId] SQL exception: " + e.getMessage());
		}
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.storeDefaultUploadGalleryId] Generic exception: " + e.getMessage());
		}
		
		return success;
	}
	
	
	/**
	 * Builds a UserConfig from the first config row for the user. An upload gallery id of 0 or
	 * less becomes null, as in getDefaultUploadGalleryId. Returns null when there is no row or an
	 * error occurs.
	 */
	@Override
	public UserConfig getUserConfig(String username)
	{
		Cursor cursor = null;
		
		UserConfig userConfig = null;
		
		try
		{
			SQLiteDatabase db = getReadableDatabase();
			
			cursor = db.query("config", null, "username=?", new String[] { username }, null, null, null);
			if(cursor != null)
			{
				if(cursor.moveToFirst())
				{
					userConfig = new UserConfig();
					userConfig.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
					userConfig.setApplicationMode(cursor.getString(cursor.getColumnIndexOrThrow("application_mode")));
					userConfig.setRootGroupId(cursor.getLong(cursor.getColumnIndexOrThrow("root_group_id")));
					long uploadGalleryId = cursor.getLong(cursor.getColumnIndexOrThrow("upload_gallery_id"));
					userConfig.setUploadGalleryId(uploadGalleryId > 0 ? uploadGalleryId : null);
				}
			}
		}
		catch(SQLException e)
		{
			Log.e(TAG, "[DataProvider.getUserConfig] SQL exception: " + e.getMessage());
		}
		catch(Exception e)
		{
			Log.e(TAG, "[DataProvider.getUserConfig] Generic exception: " + e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return userConfig;
	}
	
	/**
	 * Upserts a user's config with the same update-then-insert pattern. The row is found by the
	 * username argument, but the username column is written from userConfig. For example,
	 * storeUserConfig("a", config named "b") renames row "a" to "b"; with no row "a" it inserts a
	 * row named "b".
	 */
	@Override
	public boolean storeUserConfig(String username, UserConfig userConfig)
	{
		boolean success = false;
		
		try
		{
			SQLiteDatabase db = getWritableDatabase();
			
			ContentValues values = new ContentValues();
			values.put("username", userConfig.getUsername());
			values.put("application_mode", userConfig.getApplicationMode());
			values.put("root_group_id", userConfig.getRootGroupId());
			// A null upload gallery id is written as SQL NULL.
			values.put("upload_gallery_id", userConfig.getUploadGalleryId());
			
			long rows = db.update("config", values, "username=?", new String[] { username });
			// A user with no config row yet gets one.
			if(rows == 0)
			{
				rows = db.insert("config", null, values);
			}
			if(rows != -1)
			{
				success = true;
			}
		}
		catch (SQLException e)
		{
			Log.e(TAG, "[DataProvider.storeUserConfig] SQL exception: " + e.getMessage());
		}
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.storeUserConfig] Generic exception: " + e.getMessage());
		}
		
		return success;
	}
	
	/**
	 * Saves the whole user object as one serialized blob, keyed by its login name. It updates when
	 * a row already exists, otherwise inserts, and a new row counts as stored only if its row id
	 * is above 0.
	 */
	@Override
	public boolean storeUser(UserWithOptions user)
	{
		boolean success = false;
		
		try
		{
			SQLiteDatabase db = getWritableDatabase();
			
			ContentValues values = new ContentValues();
			
			String username = user.getLoginName();
			
			values.put("username", username);
			values.put("user", DBUtils.serializeObject(user));
			
			if(db.update("user", values, "username=?", new String[] { username }) == 0)
			{
				if(0 < db.insert("user", null, values))
				{
					success = true;
				}
			}
			else
			{
				success = true;
			}
		}
		catch (SQLException e)
		{
			Log.e(TAG, "[DataProvider.storeUser] SQL exception: " + e.getMessage());
		}
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.storeUser] Generic exception: " + e.getMessage());
		}
		
		return success;
	}
	
	/**
	 * Matches the username ignoring case, so "Alice" finds a row stored as "alice". It needs
	 * exactly one match; two names that differ only by case give null.
	 */
	@Override
	public UserWithOptions getUser(String username)
	{
		UserWithOptions user = null;
		Cursor cursor = null;
		
		try
		{
			SQLiteDatabase db = getReadableDatabase();
			
			cursor = db.query("user", new String[] { "user" }, "username=? COLLATE NOCASE", new String[] { username }, null, null, null);
			
			if(cursor != null && cursor.getCount() == 1)
			{
				cursor.moveToFirst();
				
				user = (UserWithOptions)DBUtils.deserializeObject(cursor.getBlob(cursor.getColumnIndexOrThrow("user")));
			}
		}
		catch (SQLException e)
		{
			Log.e(TAG, "[DataProvider.getUser] SQL exception: " + e.getMessage());
		} 
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.getUser] Generic exception: " + e.getMessage());
		} 
		finally 
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return user;
	}
	
	/**
	 * Deserializes every stored user in table order; one bad blob stops the loop and returns the
	 * users read before it.
	 */
	@Override
	public List<UserWithOptions> getUserList()
	{
		List<UserWithOptions> userList = new ArrayList<UserWithOptions>();
		Cursor cursor = null;
		
		try
		{
			SQLiteDatabase db = getReadableDatabase();
			
			cursor = db.query("user", new String[] { "user" }, null, null, null, null, null);
			
			while(cursor != null && cursor.moveToNext())
			{
				userList.add((UserWithOptions)DBUtils.deserializeObject(cursor.getBlob(cursor.getColumnIndexOrThrow("user"))));
			}
		}
		catch (SQLException e)
		{
			Log.e(TAG, "[DataProvider.getUserList] SQL exception: " + e.getMessage());
		} 
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.getUserList] Generic exception: " + e.getMessage());
		} 
		finally 
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return userList;
	}
	
	/**
	 * COUNT(*) yields exactly one row, so the 0 returns in the branches only cover a missing
	 * cursor or an exception.
	 */
	@Override
	public int getUsersCount()
	{
		Cursor cursor = null;
		
		try
		{
			SQLiteDatabase db = getReadableDatabase();
			
			cursor = db.rawQuery("SELECT COUNT(*) FROM user", null);
			
			if(cursor != null)
			{
				if(cursor.moveToNext())
				{
					return cursor.getInt(0);
				}
				else
				{
					return 0;
				}
			}
			else
			{
				return 0;
			}
		}
		catch (SQLException e)
		{
			Log.e(TAG, "[DataProvider.getUsersCount] SQL exception: " + e.getMessage());
		} 
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.getUsersCount] Generic exception: " + e.getMessage());
		} 
		finally 
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return 0;
	}
	
	/**
	 * This match is case-sensitive, unlike getUser, so hasUser("Alice") is false for a row stored
	 * as "alice" even though getUser finds it.
	 */
	@Override
	public boolean hasUser(String username)
	{
		Cursor cursor = null;
		
		boolean hasUser = false;
		
		try
		{
			SQLiteDatabase db = getReadableDatabase();
			
			cursor = db.query("user", new String[] { "username" }, "username=?", new String[] { username }, null, null, null);
			
			if(cursor != null && cursor.getCount() == 1)
			{
				hasUser = true;
			}
		}
		catch (SQLException e)
		{
			Log.e(TAG, "[DataProvider.hasUser] SQL exception: " + e.getMessage());
		} 
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.hasUser] Generic exception: " + e.getMessage());
		} 
		finally 
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return hasUser;
	}

	/**
	 * Removes only the user row; that user's config, groups, moments and uploads stay in their
	 * tables.
	 */
	@Override
	public boolean deleteUser(String username)
	{
		boolean success = false;
		
		try
		{
			SQLiteDatabase db = getWritableDatabase();
			int rows = db.delete("user", "username=?", new String[] { username });
			
			if(rows > 0)
			{
				success = true;
			}
		} 
		catch (SQLException e)
		{
			Log.e(TAG, "[DataProvider.deleteUser] SQL exception: " + e.getMessage());
		} 
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.deleteUser] Generic exception: " + e.getMessage());
		} 

		return success;
	}
	
	/**
	 * Returns stored usernames in table order, or the names read before an error.
	 */
	@Override
	public List<String> getUsernameList()
	{
		List<String> usernameList = new ArrayList<String>();
		Cursor cursor = null;
		
		try
		{
			SQLiteDatabase db = getReadableDatabase();
			
			cursor = db.query("user", new String[] { "username" }, null, null, null, null, null);
			
			while(cursor != null && cursor.moveToNext())
			{
				String username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
				usernameList.add(username);
			}
		}
		catch (SQLException e)
		{
			Log.e(TAG, "[DataProvider.getUsernameList] SQL exception: " + e.getMessage());
		} 
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.getUsernameList] Generic exception: " + e.getMessage());
		} 
		finally 
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return usernameList;
	}
	
	/**
	 * Returns the existing moment id when the user already has one for the group; otherwise
	 * inserts a moment stamped with the current time and returns its new row id. The result is -1
	 * when the insert fails and 0 when an exception occurs.
	 */
	@Override
	public long storeToMoments(String username, long groupId)
	{
		long result = 0;
		
		Cursor cursor = null;
		
		try 
		{
			SQLiteDatabase db = getWritableDatabase();
			
			cursor = db.query("moments", new String[] { "id" }, "username=? AND group_id=?", new String[] { username, Long.toString(groupId) }, null, null, null);
			if(cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				result = cursor.getLong(cursor.getColumnIndex("id"));
			}
			else
			{
				ContentValues values = new ContentValues();
				
				values.put("username", username);
				values.put("date_added", new Date().getTime());
				values.put("group_id", groupId);
				
				result = db.insert("moments", null, values);
			}
		} 
		catch (SQLException e)
		{
			Log.e(TAG, "[DataProvider.storeToMoments] SQL exception: " + e.getMessage());
		} 
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.storeToMoments] Generic exception: " + e.getMessage());
		
		} 
		finally 
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return result;
	}
	
	@Override
	public boolean deleteMoment(long momentId)
	{
		boolean success = false;

		try
		{
			SQLiteDatabase db = getWritableDatabase();
			
			int rows = db.delete("moments", "id=?", new String[] { Long.toString(momentId) });
			
			if(rows > 0)
			{
				success = true;
			}
		}
		catch(SQLException e)
		{
			Log.e(TAG, "[DataProvider.deleteMoment] SQL exception: " + e.getMessage());
		}
		catch(Exception e)
		{
			Log.e(TAG, "[DataProvider.deleteMoment] Generic exception: " + e.getMessage());
		}
		
		return success;
	}
	
	/**
	 * Lists moments for one user, matched ignoring case, or for every user when username is null.
	 * Rows are sorted by username, then by date_added as order requests. Any other order value
	 * leaves the suffix empty, which SQLite sorts ascending.
	 */
	@Override
	public List<Moment> getMoments(MomentsSortOrder order, String username)
	{
		SQLiteDatabase db = getReadableDatabase();
		
		List<Moment> momentList = new ArrayList<Moment>();
		Cursor cursor = null;
		
		try
		{
			String sortOrderSuffix = "";
			switch(order)
			{
				case NEWEST_FIRST:
				{
					sortOrderSuffix = " DESC";
					break;
				}
					
				case OLDEST_FIRST:
				{
					sortOrderSuffix = " ASC";
					break;
				}
					
				default:
					break;
			}	

			// The ORDER BY string becomes, for example, "username ASC, date_added DESC" for
			// NEWEST_FIRST. Username sorts first so moments from different users stay grouped.
			cursor = db.query("moments", null, username != null ? "username=? COLLATE NOCASE" : null, username != null ? new String[] { username } : null, null, null, "username ASC, date_added" + sortOrderSuffix);

			while(cursor != null && cursor.moveToNext())
			{
				Moment moment = new Moment();
				moment.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
				moment.setDateAdded(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("date_added"))));
				moment.setGroupId(cursor.getLong(cursor.getColumnIndexOrThrow("group_id")));
				moment.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
				momentList.add(moment);
			}
		}
		catch(SQLException e)
		{
			Log.e(TAG, "[DataProvider.getMoments] SQL exception: " + e.getMessage());
		}
		catch(Exception e)
		{
			Log.e(TAG, "[DataProvider.getMoments] Generic exception: " + e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return momentList;
	}
	
	/**
	 * Returns the user's moment ids, matching the username exactly, unlike getMoments, which
	 * ignores case.
	 */
	@Override
	public List<Long> getUserMoments(String username)
	{
		List<Long> userMoments = new ArrayList<Long>();

		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = getReadableDatabase();
			
			cursor = db.query("moments", new String[] { "id" }, "username=?", new String[] { username }, null, null, null);
			while(cursor != null && cursor.moveToNext())
			{
				long momentId = cursor.getLong(cursor.getColumnIndexOrThrow("id"));
				userMoments.add(momentId);
			}
		}
		catch(SQLException e)
		{
			Log.e(TAG, "[DataProvider.getUserMoments] SQL exception: " + e.getMessage());
		}
		catch(Exception e)
		{
			Log.e(TAG, "[DataProvider.getUserMoments] Generic exception: " + e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		return userMoments;
	}
	
	/**
	 * Returns the id of the first moment for the group, or -1 when there is none or an error
	 * occurs.
	 */
	@Override
	public long getMomentForGroup(long groupId)
	{
		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = getReadableDatabase();
			
			cursor = db.query("moments", new String[] { "id" }, "group_id=?", new String[] { Long.toString(groupId) }, null, null, null);
			if(cursor != null && cursor.moveToNext())
			{
				return cursor.getLong(cursor.getColumnIndexOrThrow("id"));
			}
		}
		catch(SQLException e)
		{
			Log.e(TAG, "[DataProvider.getMomentForGroup] SQL exception: " + e.getMessage());
		}
		catch(Exception e)
		{
			Log.e(TAG, "[DataProvider.getMomentForGroup] Generic exception: " + e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		return -1;
	}

	/**
	 * Counts moments with an exact username match, the same rows getUserMoments returns.
	 */
	@Override
	public int getUserMomentsCount(String username)
	{
		Cursor cursor = null;
		
		try
		{
			SQLiteDatabase db = getReadableDatabase();
			
			cursor = db.rawQuery(
					String.format("SELECT COUNT(*) FROM %s WHERE %s=?", "moments", "username"),
					new String[] { username });
			
			if(cursor != null)
			{
				if(cursor.moveToNext())
				{
					return cursor.getInt(0);
				}
				else
				{
					return 0;
				}
			}
			else
			{
				return 0;
			}
		}
		catch (SQLException e)
		{
			Log.e(TAG, "[DataProvider.getUserMomentsCount] SQL exception: " + e.getMessage());
		} 
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.getUserMomentsCount] Generic exception: " + e.getMessage());
		} 
		finally 
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return 0;
	}
	
	/**
	 * Returns the owner of one moment, or null when the id is unknown.
	 */
	@Override
	public String getUsernameForMoment(long momentId)
	{
		String username = null;

		Cursor cursor = null;
		try
		{
			SQLiteDatabase db = getReadableDatabase();
			
			cursor = db.query("moments", new String[] { "username" }, "id=?", new String[] { Long.toString(momentId) }, null, null, null);
			if(cursor != null && cursor.moveToNext())
			{
				username = cursor.getString(cursor.getColumnIndexOrThrow("username"));
			}
		}
		catch(SQLException e)
		{
			Log.e(TAG, "[DataProvider.getUsernameForMoment] SQL exception: " + e.getMessage());
		}
		catch(Exception e)
		{
			Log.e(TAG, "[DataProvider.getUsernameForMoment] Generic exception: " + e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		return username;
	}
	
	/**
	 * True only when a sign-in row matches both the id and the change number, so a stored sign-in
	 * with an older change number reads as absent.
	 */
	@Override
	public boolean hasSignIn(long id, int changeNumber)
	{
		boolean hasSignIn = false;
		
		Cursor cursor = null;
		
		try
		{
			SQLiteDatabase db = getReadableDatabase();
			
			cursor = db.query("sign_in", new String[] { "id" }, "id=? AND change_number=?", new String[] { Long.toString(id), Integer.toString(changeNumber) }, null, null, null);
			if(cursor != null && cursor.getCount() == 1)
			{
				hasSignIn = true;
			}
		}
		catch (SQLException e)
		{
			Log.e(TAG, "[DataProvider.hasSignIn] SQL exception: " + e.getMessage());
		} 
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.hasSignIn] Generic exception: " + e.getMessage());
		} 
		finally 
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return hasSignIn;
	}
	
	/**
	 * Upserts a sign-in record by id, storing its change number and the group it belongs to. A new
	 * row counts only if its row id is above 0.
	 */
	@Override
	public boolean storeSignIn(long photoSetId, SignIn signIn)
	{
		try
		{
			SQLiteDatabase db = getWritableDatabase();
			
			ContentValues values = new ContentValues();
			
			values.put("group_id", photoSetId);
			values.put("change_number", signIn.getChangeNumber());
			values.put("id", signIn.getId());
			
			if(db.update("sign_in", values, "id=?", new String[] { Long.toString(signIn.getId()) }) <= 0)
			{
				if(db.insert("sign_in", null, values) > 0)
				{
					return true;
				}
			}
			else
			{
				return true;
			}
		}
		catch (SQLException e)
		{
			Log.e(TAG, "[DataProvider.storeSignIn] SQL exception: " + e.getMessage());
		} 
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.storeSignIn] Generic exception: " + e.getMessage());
		} 
		
		return false;
	}
	
	/**
	 * Loads one photo by id outside any transaction; it needs exactly one row and returns null
	 * otherwise or on error.
	 */
	@Override
	public Photo getPhoto(long photoId)
	{
		Cursor cursor = null;
		
		try 
		{
			SQLiteDatabase db = getReadableDatabase();
			
			cursor = db.query("photo", null, "id=?", new String[] { Long.toString(photoId) }, null, null, null);
			if(cursor != null && cursor.getCount() == 1)
			{
				cursor.moveToFirst();
				return getPhotoFromCursor(cursor);
			}
		} 
		catch (SQLException e)
		{
			Log.e(TAG, "[DataProvider.getPhoto] SQL exception: " + e.getMessage());
		}
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.getPhoto] Generic exception: " + e.getMessage());
		} 
		finally 
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
			
		return null;
	}
	
	
	/**
	 * Returns the group's created_on as a Date, or null when there is not exactly one row or an
	 * error occurs.
	 */
	@Override
	public Date getGroupDateAdded(long groupId)
	{
		Cursor cursor = null;
		
		try 
		{
			SQLiteDatabase db = getReadableDatabase();
			
			cursor = db.query("group_element", new String[] { "created_on" }, "id=?", new String[] { Long.toString(groupId) }, null, null, null);
			if(cursor != null && cursor.getCount() == 1)
			{
				cursor.moveToFirst();
				return new Date(cursor.getLong(cursor.getColumnIndexOrThrow("created_on")));
			}
		} 
		catch (SQLException e)
		{
			Log.e(TAG, "[DataProvider.getGroupDateAdded] SQL exception: " + e.getMessage());
		}
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.getGroupDateAdded] Generic exception: " + e.getMessage());
		} 
		finally 
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
			
		return null;
	}
	
	/**
	 * Inserts a new upload row and writes the generated row id back into the element, so later
	 * storeUploadElement calls can find it. The uri is stored as its string form.
	 */
	@Override
	public boolean addUploadElement(UploadElement uploadElement, String username)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		try 
		{
			db.beginTransaction();
			
			ContentValues values = new ContentValues();
			
			values.put("upload_id", uploadElement.getUploadId());
			values.put("photoset_id", uploadElement.getPhotoSetId());
			values.put("status", uploadElement.getStatus().name());
			values.put("uri", uploadElement.getUri().toString());
			values.put("username", username);
			
			long id = db.insert("upload", null, values);
			
			// Returning here skips setTransactionSuccessful, so the finally block rolls the
			// transaction back.
			if(-1 == id)
			{
				return false;
			}
			else
			{
				uploadElement.setId(id);
			}
			
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.addUploadElement] SQL exception: " + e.getMessage());
			
			return false;
		} 
		finally 
		{
			db.endTransaction();
		}
				
		return true;
	}
	
	/**
	 * Rewrites an upload row by id. A completed upload is first copied into upload_completed with
	 * the current time. getId() must not be null, because it forms the WHERE argument; a null id
	 * throws NullPointerException, which is caught and gives false.
	 */
	@Override
	public boolean storeUploadElement(UploadElement uploadElement)
	{
		SQLiteDatabase db = getWritableDatabase();
		
		try 
		{
			db.beginTransaction();
			
			ContentValues values = new ContentValues();
			
			if(uploadElement.getId() != null)
			{
				values.put("id", uploadElement.getId());
			}
			
			values.put("upload_id", uploadElement.getUploadId());
			values.put("photoset_id", uploadElement.getPhotoSetId());
			values.put("status", uploadElement.getStatus().name());
			values.put("uri", uploadElement.getUri().toString());
			values.put("username", uploadElement.getUsername());
			// The completed copy takes the same id as the upload row plus a dateTime column
			// holding the current time in milliseconds as a string. The insert result is only
			// logged and never fails the method.
			if (uploadElement.getStatus()== UploadElement.Status.COMPLETED){
				values.put("dateTime", String.valueOf(System.currentTimeMillis()));
				long id = db.insert("upload_completed", null, values);
				if(-1 != id)
				{
					Log.d(TAG, "storeUploadElement: ");
				}
				// dateTime is removed before the update so the upload table, which
				// getUploadElementList reads without that column, never receives it.
				values.remove("dateTime");
			}
			
			// update returns a row count, so a missing id gives 0 and still commits and returns
			// true.
			if(-1 == db.update("upload", values, "id=?", new String[] { uploadElement.getId().toString() }))
			{
				return false;
			}
			
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.addUploadElement] SQL exception: " + e.getMessage());
			
			return false;
		} 
		finally 
		{
			db.endTransaction();
		}
				
		return true;
	}
	
	/**
	 * Lists upload rows for one user, or for all users when username is null. The status is read
	 * with valueOf and the uri with Uri.parse, so an unknown stored status stops the loop and
	 * returns the rows read so far.
	 */
	@Override
	public List<UploadElement> getUploadElementList(String username)
	{
		SQLiteDatabase db = getReadableDatabase();

		List<UploadElement> uploadElementList = new ArrayList<UploadElement>();
		
		Cursor cursor = null;
		
		try 
		{
			cursor = db.query("upload", null, username != null ? "username=?" : null, username != null ? new String[] { username } : null, null, null, null);
			if(cursor != null && cursor.getCount() > 0)
			{
				while(cursor.moveToNext())
				{
					UploadElement uploadElement = new UploadElement();
					uploadElement.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
					uploadElement.setUploadId(cursor.getString(cursor.getColumnIndexOrThrow("upload_id")));
					uploadElement.setPhotoSetId(cursor.getLong(cursor.getColumnIndexOrThrow("photoset_id")));
					uploadElement.setStatus(UploadElement.Status.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("status"))));
					uploadElement.setUri(Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow("uri"))));
					uploadElement.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
					
					uploadElementList.add(uploadElement);
				}
			}
		}
		catch (SQLException e)
		{
			Log.e(TAG, "[DataProvider.getUploadElementList] SQL exception: " + e.getMessage());
		} 
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.getUploadElementList] Generic exception: " + e.getMessage());
		} 
		finally 
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}
		
		return uploadElementList;
	}

	/**
	 * Reads upload_completed and keeps only rows whose status is COMPLETED. Since
	 * storeUploadElement writes there only for that status, the filter matches every row it wrote.
	 */
	@Override
	public List<UploadElement> getUploadCompletedElementList(String username)
	{
		SQLiteDatabase db = getReadableDatabase();

		List<UploadElement> uploadElementList = new ArrayList<UploadElement>();

		Cursor cursor = null;

		try
		{
			cursor = db.query("upload_completed", null, username != null ? "username=?" : null, username != null ? new String[] { username } : null, null, null, null);
			if(cursor != null && cursor.getCount() > 0)
			{
				while(cursor.moveToNext())
				{
					UploadElement uploadElement = new UploadElement();
					uploadElement.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
					uploadElement.setUploadId(cursor.getString(cursor.getColumnIndexOrThrow("upload_id")));
					uploadElement.setPhotoSetId(cursor.getLong(cursor.getColumnIndexOrThrow("photoset_id")));
					uploadElement.setStatus(UploadElement.Status.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("status"))));
					uploadElement.setUri(Uri.parse(cursor.getString(cursor.getColumnIndexOrThrow("uri"))));
					uploadElement.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("username")));
					// dateTime was stored as a string of milliseconds; SQLite converts that text
					// to a number when it is read as a long.
					uploadElement.setDateInMiliseconds(cursor.getLong(cursor.getColumnIndexOrThrow("dateTime")));
					if(uploadElement.getStatus() == UploadElement.Status.COMPLETED){
						uploadElementList.add(uploadElement);
					}


				}
			}
		}
		catch (SQLException e)
		{
			Log.e(TAG, "[DataProvider.getUploadElementList] SQL exception: " + e.getMessage());
		}
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.getUploadElementList] Generic exception: " + e.getMessage());
		}
		finally
		{
			if(cursor != null)
			{
				cursor.close();
				cursor = null;
			}
		}

		return uploadElementList;
	}
	
	/**
	 * Deletes the given upload rows in one transaction. Completed copies in upload_completed are
	 * left in place. Ids with no row delete nothing and still count as success, and a null id
	 * throws and rolls back every delete.
	 */
	@Override
	public boolean deleteUploadElements(Long... ids) 
	{
		SQLiteDatabase db = getWritableDatabase();
		
		try 
		{
			db.beginTransaction();
			
			for(Long id : ids)
			{
				if(-1 == db.delete("upload", "id=?", new String[] { Long.toString(id) }))
				{
					return false;
				}
			}
			
			
			db.setTransactionSuccessful();
			
			return true;
		}
		catch (Exception e)
		{
			Log.e(TAG, "[DataProvider.deleteUploadElements] SQL exception: " + e.getMessage());
			
		} 
		finally 
		{
			db.endTransaction();
		}
				
		return false;
	}
}

/*
 * Defines the app's local SQLite schema as string constants for ten tables and builds it through
 * Android's SQLiteOpenHelper lifecycle. onCreate runs onCreateInternal inside a transaction, while
 * onUpgrade drops every table with onDropInternal and then recreates them, so an upgrade discards
 * all stored rows whatever the old and new version numbers are. A second path, recreateUsers,
 * rewrites only the user table: it reads the serialized User blobs, recreates the table, and
 * stores UserWithOptions copies through storeUsers, which updates or inserts one row per login
 * name.
 */
package com.draroza.zenfolio.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.draroza.zenfolio.model.dto.User;
import com.draroza.zenfolio.model.dto.UserWithOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Instance field built from getClass(), so a subclass logs under its own class name rather
     * than DatabaseHelper.
     */
    private final String TAG = getClass().getName();

    /**
     * Mirrors SQLite's default cap on "?" parameters in a single statement; for example, binding
     * 2500 ids would have to be split into batches of 999, 999 and 502 to stay under it.
     */
    public static final int SQLITE_MAX_VARIABLE_NUMBER = 999;

    //AccessDescriptor columns
    public static final String TABLE_COLUMN_ACCESS_DESCRIPTOR_REALM_ID = "ac_realm_id";
    public static final String TABLE_COLUMN_ACCESS_DESCRIPTOR_TYPE = "ac_type";
    public static final String TABLE_COLUMN_ACCESS_DESCRIPTOR_MASK = "ac_mask";
    public static final String TABLE_COLUMN_ACCESS_DESCRIPTOR_VIEWERS = "ac_viewers";
    public static final String TABLE_COLUMN_ACCESS_DESCRIPTOR_IS_DERIVED = "ac_is_derived";
    public static final String TABLE_COLUMN_ACCESS_DESCRIPTOR_PASSWORD_HINT = "ac_password_hint";
    public static final String TABLE_COLUMN_ACCESS_DESCRIPTOR_SRC_PASSWORD_HINT = "ac_src_password_hint";
    /**
     * These access-descriptor names are appended unchanged to both the group_element and photo
     * tables, so one mapping can read them from either table; only this one lacks the ac_ prefix.
     */
    public static final String TABLE_COLUMN_ACCESS_DESCRIPTOR_EXPIRES_ON = "expires_on";
    //end of access control

    public static final String GROUP_ELEMENT_TABLE_NAME = "group_element";
    /**
     * Sole primary-key column of group_element, so a second row with the same id is rejected
     * unless it is written by update.
     */
    public static final String GROUP_ELEMENT_TABLE_COLUMN_ID = "id";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_TITLE = "title";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_GROUP_INDEX = "group_index";
    /**
     * Declared BLOB in the create statement, so whatever is stored here is held as raw bytes
     * rather than as a queryable column.
     */
    public static final String GROUP_ELEMENT_TABLE_COLUMN_ELEMENTS = "elements";

    /**
     * Stored as plain TEXT in group_element, unlike owner, which compares case-insensitively.
     */
    public static final String GROUP_ELEMENT_TABLE_COLUMN_USERNAME = "username";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_SIGNIN = "sign_in";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_PARENT_GROUPS = "parent_groups";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_IMMEDIATE_CHILDREN_COUNT = "immediate_children_count";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_PHOTO_COUNT = "photo_count";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_COLLECTION_COUNT = "collection_count";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_SUB_GROUP_COUNT = "sub_group_count";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_GALLERY_COUNT = "gallery_count";

    public static final String GROUP_ELEMENT_TABLE_COLUMN_IS_RANDOM_TITLE_PHOTO = "is_random_title_photo";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_PHOTO_BYTES = "photo_bytes";

    public static final String GROUP_ELEMENT_TABLE_COLUMN_MAILBOX_ID = "mailbox_id";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_TEXT_CN = "text_cn";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_PHOTO_LIST_CN = "photo_list_cn";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_CAPTION = "caption";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_PAGE_URL = "page_url";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_TITLE_PHOTO = "title_photo";

    public static final String GROUP_ELEMENT_TABLE_COLUMN_PHOTOSET_TYPE = "photoset_type";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_FEATURED_INDEX = "featured_index";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_UPLOAD_URL = "upload_url";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_VIDEO_UPLOAD_URL = "video_upload_url";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_KEYWORDS = "keywords";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_VIEWS = "views";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_PARENT_GROUP_ID = "parent_group_id";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_CATEGORIES = "categories";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_PRICING_KEY = "pricing_key";

    //Base columns
    public static final String GROUP_ELEMENT_TABLE_COLUMN_OBJECT_TYPE = "object_type";
    /**
     * Declared with COLLATE NOCASE in both group_element and photo, so comparisons against owner
     * ignore letter case; for example, "Smith" and "smith" match.
     */
    public static final String GROUP_ELEMENT_TABLE_COLUMN_OWNER = "owner";
    /**
     * The five timestamp columns from here down are declared TIMESTAMP, which SQLite treats by
     * type affinity rather than as a strict date type, so the stored format depends on whoever
     * writes them.
     */
    public static final String GROUP_ELEMENT_TABLE_COLUMN_LAST_SYNCED = "last_synced";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_TO_GO_LAST_SYNCED = "to_go_last_synced";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_IS_TO_GO = "is_to_go";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_LAST_UPDATED = "last_updated";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_CREATED_ON = "created_on";
    public static final String GROUP_ELEMENT_TABLE_COLUMN_MODIFIED_ON = "modified_on";
    //end of base

    protected static final String GROUP_TABLE_CREATE =
        "create table " + GROUP_ELEMENT_TABLE_NAME +
        " ("+
        //Group
        GROUP_ELEMENT_TABLE_COLUMN_ID + " INTEGER, "+
        GROUP_ELEMENT_TABLE_COLUMN_TITLE + " TEXT, "+
        GROUP_ELEMENT_TABLE_COLUMN_GROUP_INDEX + " INTEGER,"+
        //Base
        GROUP_ELEMENT_TABLE_COLUMN_OBJECT_TYPE + " TEXT,"+
        GROUP_ELEMENT_TABLE_COLUMN_SIGNIN + " BLOB,"+
        GROUP_ELEMENT_TABLE_COLUMN_OWNER + " TEXT COLLATE NOCASE," +
        GROUP_ELEMENT_TABLE_COLUMN_PARENT_GROUP_ID + " INTEGER,"+
        GROUP_ELEMENT_TABLE_COLUMN_LAST_SYNCED + " TIMESTAMP,"+
        GROUP_ELEMENT_TABLE_COLUMN_TO_GO_LAST_SYNCED + " TIMESTAMP,"+
        GROUP_ELEMENT_TABLE_COLUMN_IS_TO_GO + " BOOLEAN,"+
        GROUP_ELEMENT_TABLE_COLUMN_LAST_UPDATED + " TIMESTAMP,"+
        GROUP_ELEMENT_TABLE_COLUMN_CREATED_ON + " TIMESTAMP,"+
        GROUP_ELEMENT_TABLE_COLUMN_MODIFIED_ON + " TIMESTAMP,"+
        GROUP_ELEMENT_TABLE_COLUMN_PAGE_URL + " TEXT,"+
        GROUP_ELEMENT_TABLE_COLUMN_TITLE_PHOTO + " INTEGER,"+
        GROUP_ELEMENT_TABLE_COLUMN_MAILBOX_ID + " INTEGER,"+
        GROUP_ELEMENT_TABLE_COLUMN_TEXT_CN + " INTEGER,"+
        GROUP_ELEMENT_TABLE_COLUMN_PHOTO_LIST_CN + " INTEGER,"+
        //PhotoSet
        GROUP_ELEMENT_TABLE_COLUMN_CAPTION + " TEXT,"+
        GROUP_ELEMENT_TABLE_COLUMN_PHOTO_COUNT + " INTEGER,"+
        //Hacks
        GROUP_ELEMENT_TABLE_COLUMN_PARENT_GROUPS + " TEXT,"+
        GROUP_ELEMENT_TABLE_COLUMN_ELEMENTS + " BLOB,"+
        //Group
        GROUP_ELEMENT_TABLE_COLUMN_IMMEDIATE_CHILDREN_COUNT + " INTEGER,"+
        //PhotoSet
        GROUP_ELEMENT_TABLE_COLUMN_COLLECTION_COUNT + " INTEGER,"+
        //Group
        GROUP_ELEMENT_TABLE_COLUMN_SUB_GROUP_COUNT + " INTEGER,"+
        GROUP_ELEMENT_TABLE_COLUMN_GALLERY_COUNT + " INTEGER,"+
        //PhotoSet
        GROUP_ELEMENT_TABLE_COLUMN_PHOTOSET_TYPE + " INTEGER,"+
        GROUP_ELEMENT_TABLE_COLUMN_FEATURED_INDEX + " INTEGER,"+
        GROUP_ELEMENT_TABLE_COLUMN_VIEWS + " INTEGER,"+
        GROUP_ELEMENT_TABLE_COLUMN_UPLOAD_URL + " TEXT,"+
        GROUP_ELEMENT_TABLE_COLUMN_VIDEO_UPLOAD_URL + " TEXT,"+
        GROUP_ELEMENT_TABLE_COLUMN_KEYWORDS + " TEXT,"+
        GROUP_ELEMENT_TABLE_COLUMN_CATEGORIES + " INTEGER,"+
        GROUP_ELEMENT_TABLE_COLUMN_IS_RANDOM_TITLE_PHOTO + " BOOLEAN,"+
        GROUP_ELEMENT_TABLE_COLUMN_PHOTO_BYTES + " INTEGER,"+
        //LocalData
        GROUP_ELEMENT_TABLE_COLUMN_USERNAME + " TEXT, "+
        //AccessControl
        GROUP_ELEMENT_TABLE_COLUMN_PRICING_KEY + " INTEGER,"+
        TABLE_COLUMN_ACCESS_DESCRIPTOR_REALM_ID + " INTEGER,"+
        TABLE_COLUMN_ACCESS_DESCRIPTOR_TYPE + " TEXT,"+
        TABLE_COLUMN_ACCESS_DESCRIPTOR_MASK + " TEXT,"+
        TABLE_COLUMN_ACCESS_DESCRIPTOR_VIEWERS + " TEXT,"+
        TABLE_COLUMN_ACCESS_DESCRIPTOR_IS_DERIVED + " BOOLEAN,"+
        TABLE_COLUMN_ACCESS_DESCRIPTOR_PASSWORD_HINT + " TEXT,"+
        TABLE_COLUMN_ACCESS_DESCRIPTOR_SRC_PASSWORD_HINT + " TEXT,"+
        TABLE_COLUMN_ACCESS_DESCRIPTOR_EXPIRES_ON + " TIMESTAMP"+
        ", PRIMARY KEY (" + GROUP_ELEMENT_TABLE_COLUMN_ID + ")"+
        ");";

    /**
     * Table for individual photo and video items, keyed by id, carrying the same pricing and
     * access-descriptor columns as group_element.
     */
    public static final String PHOTO_TABLE_NAME = "photo";
    public static final String PHOTO_TABLE_COLUMN_ID = "id";
    public static final String PHOTO_TABLE_COLUMN_BACKGROUND_ID = "background_id";
    public static final String PHOTO_TABLE_COLUMN_WIDTH = "width";
    public static final String PHOTO_TABLE_COLUMN_HEIGHT = "height";
    /**
     * Kept as TEXT even though the name suggests ordering, so sorting on it compares strings, for
     * example "10" before "9".
     */
    public static final String PHOTO_TABLE_COLUMN_SEQUENCE = "sequence";
    public static final String PHOTO_TABLE_COLUMN_OWNER = "owner";
    public static final String PHOTO_TABLE_COLUMN_TITLE = "title";
    public static final String PHOTO_TABLE_COLUMN_MIME_TYPE = "mime_type";
    public static final String PHOTO_TABLE_COLUMN_VIEWS = "views";
    public static final String PHOTO_TABLE_COLUMN_SIZE = "size";
    public static final String PHOTO_TABLE_COLUMN_GALLERY = "gallery";
    public static final String PHOTO_TABLE_COLUMN_ORIGINAL_URL = "original_url";
    /**
     * url_core, url_host and url_token are stored separately and are not combined into a single
     * URL anywhere in this class.
     */
    public static final String PHOTO_TABLE_COLUMN_URL_CORE = "url_core";
    public static final String PHOTO_TABLE_COLUMN_URL_HOST = "url_host";
    public static final String PHOTO_TABLE_COLUMN_URL_TOKEN = "url_token";
    public static final String PHOTO_TABLE_COLUMN_PAGE_URL = "page_url";
    public static final String PHOTO_TABLE_COLUMN_MAILBOX_ID = "mailbox_id";
    public static final String PHOTO_TABLE_COLUMN_TEXT_CN = "text_cn";
    public static final String PHOTO_TABLE_COLUMN_FLAGS = "flags";
    public static final String PHOTO_TABLE_COLUMN_IS_VIDEO = "is_video";
    public static final String PHOTO_TABLE_COLUMN_DURATION = "duration";
    public static final String PHOTO_TABLE_COLUMN_CAPTION = "caption";
    public static final String PHOTO_TABLE_COLUMN_FILENAME = "fileName";
    public static final String PHOTO_TABLE_COLUMN_UPLOADED_ON = "uploaded_on";
    public static final String PHOTO_TABLE_COLUMN_TAKEN_ON = "taken_on";
    public static final String PHOTO_TABLE_COLUMN_KEYWORDS = "keywords";
    public static final String PHOTO_TABLE_COLUMN_CATEGORIES = "categories";
    public static final String PHOTO_TABLE_COLUMN_COPYRIGHT = "copyright";
    public static final String PHOTO_TABLE_COLUMN_ROTATION = "rotation";
    /**
     * EXIF data is kept as a BLOB, while short_exif beside it is an INTEGER column.
     */
    public static final String PHOTO_TABLE_COLUMN_EXIF_TAGS = "exif_tags";
    public static final String PHOTO_TABLE_COLUMN_SHORT_EXIF = "short_exif";
    public static final String PHOTO_TABLE_COLUMN_VIDEO_URL = "video_url";
    public static final String PHOTO_TABLE_COLUMN_INFORMATION_LEVEL = "information_level";

    public static final String PHOTO_TABLE_COLUMN_PRICING_KEY = "pricing_key";

    /**
     * Column order here decides the physical layout only; reads go by column name, so adding a
     * column means adding both a constant and an entry in this string.
     */
    protected static final String PHOTO_TABLE_CREATE =
        "create table "+ PHOTO_TABLE_NAME +
        " ("+
        PHOTO_TABLE_COLUMN_ID + " INTEGER, "+
        PHOTO_TABLE_COLUMN_BACKGROUND_ID + " INTEGER, "+
        PHOTO_TABLE_COLUMN_WIDTH + " INTEGER, "+
        PHOTO_TABLE_COLUMN_HEIGHT + " INTEGER, "+
        PHOTO_TABLE_COLUMN_SEQUENCE + " TEXT, "+
        PHOTO_TABLE_COLUMN_OWNER + " TEXT COLLATE NOCASE, "+
        PHOTO_TABLE_COLUMN_TITLE + " TEXT, "+
        PHOTO_TABLE_COLUMN_MIME_TYPE + " TEXT, "+
        PHOTO_TABLE_COLUMN_VIEWS + " INTEGER, "+
        PHOTO_TABLE_COLUMN_SIZE + " INTEGER, "+
        PHOTO_TABLE_COLUMN_GALLERY + " INTEGER, "+
        PHOTO_TABLE_COLUMN_ORIGINAL_URL + " TEXT, "+
        PHOTO_TABLE_COLUMN_URL_CORE + " TEXT, "+
        PHOTO_TABLE_COLUMN_URL_HOST + " TEXT, "+
        PHOTO_TABLE_COLUMN_URL_TOKEN + " TEXT, "+
        PHOTO_TABLE_COLUMN_PAGE_URL + " TEXT, "+
        PHOTO_TABLE_COLUMN_MAILBOX_ID + " TEXT, "+
        PHOTO_TABLE_COLUMN_TEXT_CN + " INTEGER, "+
        PHOTO_TABLE_COLUMN_FLAGS + " TEXT, "+
        PHOTO_TABLE_COLUMN_IS_VIDEO + " INTEGER, "+
        PHOTO_TABLE_COLUMN_DURATION + " INTEGER, "+
        PHOTO_TABLE_COLUMN_CAPTION + " TEXT, "+
        PHOTO_TABLE_COLUMN_FILENAME + " TEXT, "+
        PHOTO_TABLE_COLUMN_UPLOADED_ON + " TIMESTAMP, "+
        PHOTO_TABLE_COLUMN_TAKEN_ON + " TIMESTAMP, "+
        PHOTO_TABLE_COLUMN_KEYWORDS + " TEXT, "+
        PHOTO_TABLE_COLUMN_CATEGORIES + " TEXT, "+
        PHOTO_TABLE_COLUMN_COPYRIGHT + " TEXT, "+
        PHOTO_TABLE_COLUMN_ROTATION + " INTEGER, "+
        PHOTO_TABLE_COLUMN_EXIF_TAGS + " BLOB, "+
        PHOTO_TABLE_COLUMN_SHORT_EXIF + " INTEGER, "+
        PHOTO_TABLE_COLUMN_VIDEO_URL + " TEXT, "+
        PHOTO_TABLE_COLUMN_INFORMATION_LEVEL + " INTEGER, "+
        //AccessControl
        PHOTO_TABLE_COLUMN_PRICING_KEY + " INTEGER,"+
        TABLE_COLUMN_ACCESS_DESCRIPTOR_REALM_ID + " INTEGER,"+
        TABLE_COLUMN_ACCESS_DESCRIPTOR_TYPE + " TEXT,"+
        TABLE_COLUMN_ACCESS_DESCRIPTOR_MASK + " TEXT,"+
        TABLE_COLUMN_ACCESS_DESCRIPTOR_VIEWERS + " TEXT,"+
        TABLE_COLUMN_ACCESS_DESCRIPTOR_IS_DERIVED + " BOOLEAN,"+
        TABLE_COLUMN_ACCESS_DESCRIPTOR_PASSWORD_HINT + " TEXT,"+
        TABLE_COLUMN_ACCESS_DESCRIPTOR_SRC_PASSWORD_HINT + " TEXT,"+
        TABLE_COLUMN_ACCESS_DESCRIPTOR_EXPIRES_ON + " TIMESTAMP"+
        ", PRIMARY KEY (" + PHOTO_TABLE_COLUMN_ID + ")"+
        ");";

    /**
     * Link table between photos and photo sets, with order_index giving a photo's position inside
     * a set.
     */
    public static final String PHOTO_TO_PHOTOSET_TABLE_NAME = "photo_to_photoset";
    public static final String PHOTO_TO_PHOTOSET_TABLE_COLUMN_ID = "id";
    public static final String PHOTO_TO_PHOTOSET_TABLE_COLUMN_PHOTOSET_ID = "photoset_id";
    public static final String PHOTO_TO_PHOTOSET_TABLE_COLUMN_PHOTO_ID = "photo_id";
    public static final String PHOTO_TO_PHOTOSET_TABLE_COLUMN_INDEX = "order_index";

    /**
     * UNIQUE(photo_id, photoset_id) lets a photo belong to many sets but only once per set;
     * inserting the same pair twice fails with a constraint error.
     */
    protected static final String PHOTO_TO_PHOTOSET_TABLE_CREATE =
        "create table "+ PHOTO_TO_PHOTOSET_TABLE_NAME +
        " ("+
        PHOTO_TO_PHOTOSET_TABLE_COLUMN_ID + " INTEGER, "+
        PHOTO_TO_PHOTOSET_TABLE_COLUMN_PHOTO_ID + " INTEGER, "+
        PHOTO_TO_PHOTOSET_TABLE_COLUMN_PHOTOSET_ID + " INTEGER,"+
        PHOTO_TO_PHOTOSET_TABLE_COLUMN_INDEX + " INTEGER"+
        ", PRIMARY KEY (" + PHOTO_TO_PHOTOSET_TABLE_COLUMN_ID + "), UNIQUE("+PHOTO_TO_PHOTOSET_TABLE_COLUMN_PHOTO_ID+","+PHOTO_TO_PHOTOSET_TABLE_COLUMN_PHOTOSET_ID+") "+
        ");";

    /**
     * Table for pending uploads; upload_completed below reuses these same column names.
     */
    public static final String UPLOAD_TABLE_NAME = "upload";
    public static final String UPLOAD_TABLE_COLUMN_ID = "id";
    public static final String UPLOAD_TABLE_COLUMN_USERNAME = "username";
    public static final String UPLOAD_TABLE_COLUMN_UPLOAD_ID = "upload_id";
    public static final String UPLOAD_TABLE_COLUMN_PHOTOSET_ID = "photoset_id";
    public static final String UPLOAD_TABLE_COLUMN_URI = "uri";
    public static final String UPLOAD_TABLE_COLUMN_STATUS = "status";
    public static final String UPLOAD_TABLE_COLUMN_NAME = "name";
    public static final String UPLOAD_TABLE_COLUMN_DATE_TIME = "dateTime";

    /**
     * id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it on insert and does not reuse
     * ids of deleted rows; username here has no NOCASE collation, unlike config and user.
     */
    protected static final String UPLOAD_TABLE_CREATE =
        "create table "+ UPLOAD_TABLE_NAME +
                " ("+
        UPLOAD_TABLE_COLUMN_USERNAME + " TEXT, "+
        UPLOAD_TABLE_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
        UPLOAD_TABLE_COLUMN_UPLOAD_ID + " TEXT, "+
        UPLOAD_TABLE_COLUMN_PHOTOSET_ID + " INTEGER, "+
        UPLOAD_TABLE_COLUMN_URI + " TEXT, "+
        UPLOAD_TABLE_COLUMN_STATUS + " TEXT, " +
        UPLOAD_TABLE_COLUMN_NAME + " TEXT"+
        ");";

    /**
     * Table keyed by photo_id, holding at most one title/caption/keywords row per photo.
     */
    public static final String QUICK_BLOG_POST_TABLE_NAME = "quick_blog_post";
    public static final String QUICK_BLOG_POST_TABLE_COLUMN_PHOTO_ID = "photo_id";
    public static final String QUICK_BLOG_POST_TABLE_COLUMN_TITLE = "quick_blog_post_title";
    public static final String QUICK_BLOG_POST_TABLE_COLUMN_CAPTION = "quick_blog_post_caption";
    public static final String QUICK_BLOG_POST_TABLE_COLUMN_KEYWORDS = "quick_blog_post_keywords";

    /**
     * The primary key on photo_id means a second insert for the same photo fails, so a change has
     * to be written as an update.
     */
    protected static final String QUICK_BLOG_POST_TABLE_CREATE =
        "create table "+ QUICK_BLOG_POST_TABLE_NAME +
                " ("+
                QUICK_BLOG_POST_TABLE_COLUMN_PHOTO_ID + " INTEGER, "+
                QUICK_BLOG_POST_TABLE_COLUMN_TITLE + " TEXT, "+
                QUICK_BLOG_POST_TABLE_COLUMN_CAPTION + " TEXT, "+
                QUICK_BLOG_POST_TABLE_COLUMN_KEYWORDS + " TEXT"+
                ",  PRIMARY KEY (" + QUICK_BLOG_POST_TABLE_COLUMN_PHOTO_ID + ")"+
                ");";

    /**
     * Per-account settings table, with one row per username.
     */
    public static final String CONFIG_TABLE_NAME = "config";
    public static final String CONFIG_TABLE_COLUMN_USERNAME = "username";
    public static final String CONFIG_TABLE_COLUMN_GROUP_HIERARCHY_CN = "hierarchy_cn";
    public static final String CONFIG_TABLE_COLUMN_ROOT_GROUP_ID = "root_group_id";
    public static final String CONFIG_TABLE_COLUMN_GROUP_SYNCHRONIZATION_RESULT = "group_synchronization_result";
    public static final String CONFIG_TABLE_COLUMN_GROUP_SYNCHRONIZATION_TIMESTAMP = "group_synchronization_timestamp";
    public static final String CONFIG_TABLE_COLUMN_APPLICATION_MODE = "application_mode";
    public static final String CONFIG_TABLE_COLUMN_UPLOAD_GALLERY_ID = "upload_gallery_id";
    public static final String CONFIG_TABLE_COLUMN_UPLOAD_GALLERY_TITLE = "upload_gallery_title";
    public static final String CONFIG_TABLE_COLUMN_UPLOAD_PHOTO_URL = "upload_photo_url";
    public static final String CONFIG_TABLE_COLUMN_UPLOAD_VIDEO_URL = "upload_video_url";

    /**
     * username is both the primary key and COLLATE NOCASE, so "Alice" and "alice" address the same
     * single config row.
     */
    protected static final String CONFIG_TABLE_CREATE =
            "create table "+ CONFIG_TABLE_NAME +
                    " ("+
                    CONFIG_TABLE_COLUMN_USERNAME + " TEXT COLLATE NOCASE, "+
                    CONFIG_TABLE_COLUMN_GROUP_HIERARCHY_CN + " INTEGER, "+
                    CONFIG_TABLE_COLUMN_ROOT_GROUP_ID + " INTEGER, "+
                    CONFIG_TABLE_COLUMN_GROUP_SYNCHRONIZATION_RESULT + " BOOLEAN, "+
                    CONFIG_TABLE_COLUMN_GROUP_SYNCHRONIZATION_TIMESTAMP + " INTEGER, "+
                    CONFIG_TABLE_COLUMN_APPLICATION_MODE + " TEXT, "+
                    CONFIG_TABLE_COLUMN_UPLOAD_GALLERY_ID + " INTEGER, "+
                    CONFIG_TABLE_COLUMN_UPLOAD_GALLERY_TITLE + " TEXT, "+
                    CONFIG_TABLE_COLUMN_UPLOAD_PHOTO_URL + " TEXT, "+
                    CONFIG_TABLE_COLUMN_UPLOAD_VIDEO_URL + " TEXT"+
                    ",  PRIMARY KEY (" + CONFIG_TABLE_COLUMN_USERNAME + ")"+
                    ");";

    /**
     * Table of entries, each tied to a username and a group_id, with the time each was added.
     */
    public static final String MOMENT_TABLE_NAME = "moments";
    public static final String MOMENT_TABLE_COLUMN_ID = "id";
    public static final String MOMENT_TABLE_COLUMN_USERNAME = "username";
    public static final String MOMENT_TABLE_COLUMN_GROUP_ID = "group_id";
    public static final String MOMENT_TABLE_COLUMN_DATE_ADDED = "date_added";

    /**
     * Declared private, unlike most other create strings, so only this class can read it directly.
     */
    private static final String MOMENT_TABLE_CREATE =
            "create table " + MOMENT_TABLE_NAME +
                    " (" +
                    MOMENT_TABLE_COLUMN_ID + " INTEGER, " +
                    MOMENT_TABLE_COLUMN_USERNAME + " TEXT COLLATE NOCASE, "+
                    MOMENT_TABLE_COLUMN_GROUP_ID + " INTEGER," +
                    MOMENT_TABLE_COLUMN_DATE_ADDED + " TIMESTAMP " +
                    ", PRIMARY KEY (" + MOMENT_TABLE_COLUMN_ID + ")" +
                    ");";

    /**
     * Table holding one serialized user object per login name; recreateUsers and storeUsers are
     * the paths in this class that write it.
     */
    public static final String USER_TABLE_NAME = "user";
    public static final String USER_TABLE_COLUMN_USERNAME = "username";
    public static final String USER_TABLE_COLUMN_USER = "user";

    /**
     * username is the primary key with NOCASE collation, so the update-then-insert in storeUsers
     * matches existing rows regardless of letter case.
     */
    protected static final String USER_TABLE_CREATE =
            "create table " + USER_TABLE_NAME +
                    " (" +
                    USER_TABLE_COLUMN_USERNAME + " TEXT COLLATE NOCASE, " +
                    USER_TABLE_COLUMN_USER + " BLOB  " +
                    ", PRIMARY KEY (" + USER_TABLE_COLUMN_USERNAME + ")" +
                    ");";

    /**
     * Table keyed by id that relates a group_id to a change_number.
     */
    public static final String SIGNIN_TABLE_NAME = "sign_in";
    public static final String SIGNIN_TABLE_COLUMN_ID = "id";
    public static final String SIGNIN_TABLE_COLUMN_GROUP_ID = "group_id";
    public static final String SIGNIN_TABLE_COLUMN_CHANGE_NUMBER = "change_number";

    private static final String SIGNIN_TABLE_CREATE =
            "create table " + SIGNIN_TABLE_NAME +
                    " (" +
                    SIGNIN_TABLE_COLUMN_ID + " INTEGER, " +
                    SIGNIN_TABLE_COLUMN_GROUP_ID + " INTEGER, " +
                    SIGNIN_TABLE_COLUMN_CHANGE_NUMBER + " INTEGER " +
                    ", PRIMARY KEY (" + SIGNIN_TABLE_COLUMN_ID + ")" +
                    ");";

    /**
     * Table with the upload columns plus dateTime, which only this table has.
     */
    public static final String UPLOAD_COMPLETED_TABLE_NAME = "upload_completed";

    /**
     * Has its own AUTOINCREMENT id, so a row copied here from upload does not keep its original id
     * unless that id is inserted explicitly.
     */
    protected static final String UPLOAD_COMPLETED_TABLE_CREATE =
            "create table " + UPLOAD_COMPLETED_TABLE_NAME +
                    " (" +
                    UPLOAD_TABLE_COLUMN_USERNAME + " TEXT, " +
                    UPLOAD_TABLE_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    UPLOAD_TABLE_COLUMN_UPLOAD_ID + " TEXT, " +
                    UPLOAD_TABLE_COLUMN_PHOTOSET_ID + " INTEGER, " +
                    UPLOAD_TABLE_COLUMN_URI + " TEXT, " +
                    UPLOAD_TABLE_COLUMN_STATUS + " TEXT, " +
                    UPLOAD_TABLE_COLUMN_NAME + " TEXT, " +
                    UPLOAD_TABLE_COLUMN_DATE_TIME + " TEXT" +
                    ");";

    /**
     * Passing a null CursorFactory makes SQLite return its default cursor type; name and version
     * go straight to SQLiteOpenHelper, which compares version with the stored one to choose
     * between onCreate and onUpgrade.
     */
    public DatabaseHelper(final Context context, final String name, final int version)
    {
        super(context, name, null, version);
    }

    /**
     * Same as the other constructor but lets the caller supply a custom cursor factory.
     */
    public DatabaseHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory,  final int version)
    {
        super(context, name, factory, version);
    }

    /**
     * Called by SQLiteOpenHelper only when the database file has no schema yet.
     */
    @Override
    public void onCreate(final SQLiteDatabase database)
    {
        try
        {
            // The explicit transaction makes the ten CREATE statements apply together, so a
            // failure partway leaves none of them in place.
            database.beginTransaction();
            onCreateInternal(database);
            database.setTransactionSuccessful();
        }
        catch (final Exception exception)
        {
            // The exception is logged and not rethrown, so the caller still gets a database object
            // even if creation failed; because setTransactionSuccessful was skipped,
            // endTransaction rolls back what ran.
            Log.e(TAG, "onCreate SQL transaction FAILED: "+exception.getMessage());
        }
        finally
        {
            // Runs on both paths and must always match the beginTransaction above, since SQLite
            // transactions opened this way have to be closed.
            database.endTransaction();
        }
    }

    /**
     * Called when the stored version is lower than the one passed to the constructor; oldVersion
     * and newVersion are not consulted, so every version step takes the same drop-and-recreate
     * path.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase database, final int oldVersion, final int newVersion)
    {
        try
        {
            database.beginTransaction();

            // Upgrades recreate all tables from scratch
            onDropInternal(database);

            // Must come after the drops, because CREATE TABLE without IF NOT EXISTS fails when the
            // table is still present.
            onCreateInternal(database);

            database.setTransactionSuccessful();
        }
        catch (final Exception exception)
        {
            // As in onCreate, a failure is only logged; the rollback restores the old tables and
            // their data, because the drops ran inside the same transaction.
            Log.e(TAG, "onUpgrade SQL transaction FAILED: " + exception.getMessage());
        }
        finally
        {
            database.endTransaction();
        }
    }

    /**
     * Runs the ten create statements; none of them references another table, so their order
     * carries no dependency, and calling it while any table exists throws.
     */
    protected void onCreateInternal(final SQLiteDatabase database)
    {
        database.execSQL(GROUP_TABLE_CREATE);
        database.execSQL(PHOTO_TABLE_CREATE);
        database.execSQL(PHOTO_TO_PHOTOSET_TABLE_CREATE);
        database.execSQL(UPLOAD_TABLE_CREATE);
        database.execSQL(QUICK_BLOG_POST_TABLE_CREATE);
        database.execSQL(CONFIG_TABLE_CREATE);
        database.execSQL(MOMENT_TABLE_CREATE);
        database.execSQL(USER_TABLE_CREATE);
        database.execSQL(SIGNIN_TABLE_CREATE);
        database.execSQL(UPLOAD_COMPLETED_TABLE_CREATE);
    }

    /**
     * IF EXISTS keeps each drop from failing when a table was never created, so this can run on a
     * partial or empty schema before onCreateInternal.
     */
    protected void onDropInternal(final SQLiteDatabase database)
    {
        database.execSQL("DROP TABLE IF EXISTS " + GROUP_ELEMENT_TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + PHOTO_TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + PHOTO_TO_PHOTOSET_TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + UPLOAD_TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + QUICK_BLOG_POST_TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + CONFIG_TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + MOMENT_TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + USER_TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + SIGNIN_TABLE_NAME);
        database.execSQL("DROP TABLE IF EXISTS " + UPLOAD_COMPLETED_TABLE_NAME);
    }

    // Converts stored User objects into UserWithOptions and rewrites the user table
    void recreateUsers(final SQLiteDatabase database) throws ClassNotFoundException, IllegalArgumentException, IOException
    {
        // The old rows have to be read into memory before the drop on the next line, since
        // dropping the table discards them.
        final Collection<User> users = getOldUsers(database);
        // The literal "user" is the same name as USER_TABLE_NAME, so this drops the table that
        // USER_TABLE_CREATE then rebuilds empty.
        database.execSQL("DROP TABLE IF EXISTS user");
        database.execSQL(USER_TABLE_CREATE);
        // The converted list is written into the fresh table; storeUsers catches its own
        // exceptions, so a failure while storing shows up only in the log.
        storeUsers(database, convertUsers(users));
    }

    /**
     * Builds a new list in the same order the cursor returned the users; an empty input gives an
     * empty list.
     */
    private Collection<UserWithOptions> convertUsers(final Collection<User> users)
    {
        final List<UserWithOptions> list = new ArrayList<UserWithOptions>();

        for (final User user : users)
        {
            list.add(convertUser(user));
        }

        return list;
    }

    /**
     * Copies each User property listed here into a new UserWithOptions through its setters, one
     * field at a time; a property not listed here is not carried over.
     */
    private UserWithOptions convertUser(final User user)
    {
        final UserWithOptions userWithOptions = new UserWithOptions();
        // Values are copied as returned by the getters, so an object-valued field such as a photo
        // set list ends up shared by both objects unless a getter itself returns a copy.
        userWithOptions.setBalance(user.getBalance());
        userWithOptions.setBio(user.getBio());
        userWithOptions.setBioPhoto(user.getBioPhoto());
        userWithOptions.setCollectionCount(user.getCollectionCount());
        userWithOptions.setDisplayName(user.getDisplayName());
        userWithOptions.setDomainName(user.getDomainName());
        userWithOptions.setExpiresOn(user.getExpiresOn());
        userWithOptions.setFeaturedPhotoSets(user.getFeaturedPhotoSets());
        userWithOptions.setFirstName(user.getFirstName());
        userWithOptions.setGalleryCount(user.getGalleryCount());
        userWithOptions.setHierarchyCn(user.getHierarchyCn());
        userWithOptions.setHomepageUrl(user.getHomepageUrl());
        userWithOptions.setLastName(user.getLastName());
        userWithOptions.setLastUpdated(user.getLastUpdated());
        userWithOptions.setLoginName(user.getLoginName());
        userWithOptions.setMobileLogoPhoto(user.getMobileLogoPhoto());
        userWithOptions.setPersonalAddress(user.getPersonalAddress());
        userWithOptions.setPhotoBytes(user.getPhotoBytes());
        userWithOptions.setPhotoBytesQuota(user.getPhotoBytesQuota());
        userWithOptions.setPhotoCount(user.getPhotoCount());
        userWithOptions.setPrimaryEmail(user.getPrimaryEmail());
        userWithOptions.setPublicAddress(user.getPublicAddress());
        userWithOptions.setRawFileBytes(user.getRawFileBytes());
        userWithOptions.setRawFileCount(user.getRawFileCount());
        userWithOptions.setRawStorageOptedIn(user.isRawStorageOptedIn());
        userWithOptions.setRawStorageOptInUrl(user.getRawStorageOptInUrl());
        userWithOptions.setRecentPhotoSets(user.getRecentPhotoSets());
        userWithOptions.setReferralCode(user.getReferralCode());
        userWithOptions.setRootGroup(user.getRootGroup());
        userWithOptions.setStorageQuota(user.getStorageQuota());
        userWithOptions.setUserSince(user.getUserSince());
        userWithOptions.setVideoBytesQuota(user.getVideoBytesQuota());
        userWithOptions.setVideoDurationQuota(user.getVideoDurationQuota());
        userWithOptions.setViews(user.getViews());

        return userWithOptions;
    }

    /**
     * Returns every stored user as a User object; an empty table gives an empty list, and any
     * failure to deserialize a row propagates to recreateUsers.
     */
    private Collection<User> getOldUsers(final SQLiteDatabase database) throws ClassNotFoundException, IllegalArgumentException, IOException
    {
        final List<User> list = new ArrayList<User>();

        Cursor cursor = null;

        try
        {
            // Only the blob column is selected, with no filter or order, so every row is returned
            // in whatever order SQLite yields.
            cursor = database.query(USER_TABLE_NAME, new String[]{USER_TABLE_COLUMN_USER}, null, null, null, null, null);

            // The null check lets the loop end at once if no cursor came back, and moveToNext
            // advances past the last row to end the loop.
            while ((cursor != null) && (cursor.moveToNext()))
            {
                // getColumnIndexOrThrow throws IllegalArgumentException if the column is missing,
                // and the cast requires each blob to deserialize into a User.
                list.add((User) DBUtils.deserializeObject(cursor.getBlob(cursor.getColumnIndexOrThrow(USER_TABLE_COLUMN_USER))));
            }
        }
        finally
        {
            // Closing in finally releases the cursor even when deserialization throws partway
            // through the rows.
            if (cursor != null)
                cursor.close();
        }

        return list;
    }

    /**
     * Stores users
     *
     * @param database the database
     * @param users the users
     *
     * @return always false
     */
    public boolean storeUsers(final SQLiteDatabase database, final Collection<UserWithOptions> users)
    {
        // Each user is written by its login name with an update first and an insert only when the
        // update touched no rows, which keeps one row per name without a conflict on the primary
        // key.
        try
        {
            // No transaction is opened here, so if one user fails, the users written before it
            // stay in the table and the rest are skipped, since the catch sits outside the loop.
            for (final UserWithOptions user : users)
            {
                // A fresh ContentValues per user keeps values from one row from leaking into the
                // next.
                final ContentValues initialValues = new ContentValues();
                final String username = user.getLoginName();
                initialValues.put(USER_TABLE_COLUMN_USERNAME, username);
                initialValues.put(USER_TABLE_COLUMN_USER,DBUtils.serializeObject(user));

                // update returns the number of rows changed; with the NOCASE primary key at most
                // one row can match, so a result of 0 means the name is new and is inserted with
                // the same values.
                if (database.update(USER_TABLE_NAME, initialValues, USER_TABLE_COLUMN_USERNAME + "=?", new String[]{username}) == 0)
                    database.insert(USER_TABLE_NAME, null, initialValues);
            }
        }
        catch (final SQLException exception)
        {
            // android.database.SQLException is caught before the generic case so database errors
            // get their own log text; neither path rethrows.
            Log.e(TAG, "[DataProvider.storeUsers] SQL exception: " + exception.getMessage());
        }
        catch (final Exception exception)
        {
            // Catches everything else, including errors from DBUtils.serializeObject, and only
            // logs them.
            Log.e(TAG, "[DataProvider.storeUsers] Generic exception: " + exception.getMessage());
        }

        // The result is false on success and on failure alike, so callers cannot learn from it
        // whether any user was stored.
        return false;
    }
}

/*
 * Reads and writes the app's settings through Android SharedPreferences, with each getter
 * supplying a fallback when its key is absent. User-facing options such as access defaults, upload
 * choices, slideshow speed, PIN, photo display and application mode live in the default preference
 * store. App bookkeeping such as the rating prompt, remember-me, the proofing photo set id and the
 * upload-gallery prompt lives in a separate private store. Every write goes through apply(), so it
 * reaches memory at once and disk asynchronously. The intro flag is static and goes through the
 * Prefs library instead of either instance store.
 */
package com.draroza.zenfolio.browser.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.AccessUpdater;
import com.draroza.zenfolio.utils.FormatUtils;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.Date;

public class Config {
    public static final String ABOUT_URL = "http://www.zenfolio.com/zf/product.aspx";
    public static final String NEW_ACCOUNT_URL = "https://zenfolio.com/?utm_source=mobile_app&utm_medium=login&utm_campaign=signup_for_free&utm_content=android  ";
    public static final String RESET_PASSWORD_URL = "https://secure.zenfolio.com/zf/reset-Password.aspx";

    private static final String AUTO_QUEUE_PHONE_PHOTOS_NAME = "autoQueuePhonePhotos";
    private static final String COPY_NEW_PHOTOS_TO_PHONE_NAME = "copyNewPhotosToPhone";
    private static final String AUTO_UPLOAD_PHOTOS_NAME = "autoUploadPhotos";
    private static final String AUTO_UPLOAD_PHOTOS_WHEN_WIFI_ONLY_NAME = "autoUploadPhotosWhenWIFIOnly";
    private static final String DEFAULT_PHOTO_UPLOAD_SIZE_NAME = "defaultPhotoUploadSize";
    private static final String LAST_ASK_RATING_DATE = "lastAskRatingDate";
    private static final String IS_APP_RATED = "isAppRated";
    private static final String APPLICATION_MODE = "applicationMode";
    private static final String REMEMBER_ME = "rememberMe";
    private static final String APPLICATION_MODE_PROOFING_PHOTOSET_ID = "applicationModeProofingPhotoSetId";
    private static final String SLIDESHOW_SPEED = "slideShowSpeedKey";
    private static final String SHOW_PHOTO_TITLES_NAME = "showPhotoTitles";
    private final static String SHOW_PHOTO_NUMERIC_INDEXES_NAME = "showPhotoNumericIndexes";
    private final static String REQUIRE_PIN_NAME = "requirePin";
    private final static String PIN_NAME = "pin";
    private final static String INTRO_SHOWN = "introShown";
    private final static String CAN_ASK_FOR_UPLOAD_GALLERY_ID = "canAskForUploadGalleryId";
    public static final long PHOTOSET_PAGER_ACTION_BAR_HIDE_TIMEOUT = 5000;
    private static final boolean REQUIRE_PIN_DEFAULT_VALUE = true;
    private static final boolean SHOW_PHOTO_TITLES_DEFAULT_VALUE = true;
    private static final boolean SHOW_PHOTO_NUMERIC_INDEXES_DEFAULT_VALUE = true;
    private final static String PRIVATE_PREF_NAME = "appPreferences";
    private static final int SLIDESHOW_TIMEOUT = 5;
    /**
     * Default preference store for the context; it holds the user-facing settings and the
     * access-control keys.
     */
    private final SharedPreferences sharedPreferences;
    /**
     * Private store named by PRIVATE_PREF_NAME; its keys never collide with those read from
     * sharedPreferences.
     */
    private final SharedPreferences privatePreferences;

    /**
     * Both stores are bound once here, and the context is not kept afterwards.
     */
    public Config(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        privatePreferences = context.getSharedPreferences(PRIVATE_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Rebuilds an AccessUpdater from the five keys that setDefaultAccessControl writes. With
     * nothing stored, it yields derived access, the Private type and a null password, plus
     * whatever FormatUtils returns for null viewers and mask.
     */
    public AccessUpdater getDefaultAccessControl() {
        AccessUpdater accessUpdater = new AccessUpdater();
        accessUpdater.setIsDerived(sharedPreferences.getBoolean("accessIsDerived", true));
        // valueOf throws IllegalArgumentException if the stored name matches no AccessType
        // constant.
        accessUpdater.setAccessType(AccessType.valueOf(sharedPreferences.getString("accessType", AccessType.Private.name())));
        accessUpdater.setPassword(sharedPreferences.getString("accessPassword", null));
        accessUpdater.setViewers(FormatUtils.deserializeStringList(sharedPreferences.getString("accessViewers", null)));
        accessUpdater.setAccessMask(FormatUtils.deserializeAccessMask(sharedPreferences.getString("accessMask", null)));
        return accessUpdater;
    }

    public void setDefaultAccessControl(AccessUpdater accessUpdater) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null derived flag or a null access type leaves the earlier stored value untouched, so
        // an updater that leaves these unset changes only the other fields.
        if (accessUpdater.getIsDerived() != null) {
            editor.putBoolean("accessIsDerived", accessUpdater.getIsDerived());
        }
        if (accessUpdater.getAccessType() != null) {
            editor.putString("accessType", accessUpdater.getAccessType().name());
        }
        // The password is always written, and putString with null removes the key, so a null
        // password clears any stored one and the getter then returns null.
        editor.putString("accessPassword", accessUpdater.getPassword());
        editor.putString("accessViewers", FormatUtils.serializeStringList(accessUpdater.getViewers()));
        editor.putString("accessMask", FormatUtils.serializeAccessMask(accessUpdater.getAccessMask()));
        editor.apply();
    }

    /**
     * The stored value is in seconds. With nothing stored, the default 5 becomes 5000 ms, and a
     * stored 3 gives 3000.
     */
    public int getSlidehowSpeed() {
        int timeoutSeconds = sharedPreferences.getInt(SLIDESHOW_SPEED, SLIDESHOW_TIMEOUT);
        return timeoutSeconds * 1000; //return milliseconds
    }

    public boolean getAutoQueuePhonePhotos() {
        return sharedPreferences.getBoolean(AUTO_QUEUE_PHONE_PHOTOS_NAME, false);
    }

    public boolean getCopyNewPhotosToPhone() {
        return sharedPreferences.getBoolean(COPY_NEW_PHOTOS_TO_PHONE_NAME, false);
    }

    public boolean getAutoUploadPhotos() {
        return sharedPreferences.getBoolean(AUTO_UPLOAD_PHOTOS_NAME, true);
    }

    public boolean getAutoUploadPhotosWhenWIFIOnly() {
        return sharedPreferences.getBoolean(AUTO_UPLOAD_PHOTOS_WHEN_WIFI_ONLY_NAME, true);
    }

    /**
     * Returns a constant and reads no preference key.
     */
    public boolean getDownloadOverWIFIOnly() {
        return false;
    }


    public boolean getRequirePin() {
        return sharedPreferences.getBoolean(REQUIRE_PIN_NAME, REQUIRE_PIN_DEFAULT_VALUE);
    }

    public void setRequirePin(boolean value) {
        sharedPreferences.edit().putBoolean(REQUIRE_PIN_NAME, value).apply();
    }

    public String getPinValue() {
        return sharedPreferences.getString(PIN_NAME, "1234");
    }

    public void setPinValue(String value) {
        sharedPreferences.edit().putString(PIN_NAME, value).apply();
    }

    public boolean getShowPhotoNumericIndexes() {
        return sharedPreferences.getBoolean(SHOW_PHOTO_NUMERIC_INDEXES_NAME, SHOW_PHOTO_NUMERIC_INDEXES_DEFAULT_VALUE);
    }

    public void setShowPhotoNumericIndexes(boolean value) {
        sharedPreferences.edit().putBoolean(SHOW_PHOTO_NUMERIC_INDEXES_NAME, value).apply();
    }

    public boolean getShowPhotoTitles() {
        return sharedPreferences.getBoolean(SHOW_PHOTO_TITLES_NAME, SHOW_PHOTO_TITLES_DEFAULT_VALUE);
    }

    public void setShowPhotoTitles(boolean value) {
        sharedPreferences.edit().putBoolean(SHOW_PHOTO_TITLES_NAME, value).apply();
    }

    /**
     * Zero, the fallback when the key is absent, and any negative value both give null, meaning no
     * date has been recorded.
     */
    public Date getLastAskRatingDate() {
        long value = privatePreferences.getLong(LAST_ASK_RATING_DATE, 0);
        return value > 0 ? new Date(value) : null;
    }

    /**
     * value must be non-null, because getTime on null throws NullPointerException.
     */
    public void setLastAskRatingDate(Date value) {
        privatePreferences.edit().putLong(LAST_ASK_RATING_DATE, value.getTime()).apply();
    }

    public boolean isAppRated() {
        return privatePreferences.getBoolean(IS_APP_RATED, false);
    }

    public void setAppRated(boolean value) {
        privatePreferences.edit().putBoolean(IS_APP_RATED, value).apply();
    }

    /**
     * Defaults to true, so the prompt stays allowed until false is stored.
     */
    public boolean getCanAskForSelectingDefaultUploadGallery() {
        return privatePreferences.getBoolean(CAN_ASK_FOR_UPLOAD_GALLERY_ID, true);
    }

    public void setCanAskForSelectingDefaultUploadGallery(boolean value) {
        privatePreferences.edit().putBoolean(CAN_ASK_FOR_UPLOAD_GALLERY_ID, value).apply();
    }

    /**
     * Expects the form WIDTHxHEIGHT, so a stored "1024x768" splits into "1024" and "768" and gives
     * Size(1024, 768).
     */
    public Size getDefaultPhotoUploadSize() {
        String size = sharedPreferences.getString(DEFAULT_PHOTO_UPLOAD_SIZE_NAME, "Original");
        String[] parts = size.split("x");
        // The default "Original" contains no 'x', so splitting yields one part and the result is
        // Size(0, 0). The same holds for any value that does not split into exactly two parts. Two
        // parts that are not integers throw NumberFormatException.
        if (parts != null && parts.length == 2) {
            int width = Integer.parseInt(parts[0]);
            int height = Integer.parseInt(parts[1]);
            return new Size(width, height);
        }
        return new Size(0, 0);
    }

    public ApplicationMode getApplicationMode() {
        // Falls back to NORMAL when unset; a stored name that matches no constant makes valueOf
        // throw IllegalArgumentException.
        return ApplicationMode.valueOf(sharedPreferences.getString(APPLICATION_MODE, ApplicationMode.NORMAL.name()));
    }

    public void setApplicationMode(ApplicationMode value) {
        sharedPreferences.edit().putString(APPLICATION_MODE, value.name()).apply();
    }

    /**
     * Zero marks an unset id and is returned as null, so an id of 0 cannot be told apart from no
     * id.
     */
    public Long getApplicationModeProofingPhotoSetId() {
        long value = privatePreferences.getLong(APPLICATION_MODE_PROOFING_PHOTOSET_ID, 0);
        if (value != 0) {
            return value;
        }
        return null;
    }

    public void setApplicationModeProofingPhotoSetId(Long value) {
        // Null is stored as zero, the mark of an unset id.
        privatePreferences.edit().putLong(APPLICATION_MODE_PROOFING_PHOTOSET_ID, value != null ? value : 0).apply();
    }

    /**
     * Defaults to false until setRememberMe stores a value.
     */
    public boolean getRememberMe() {
        return privatePreferences.getBoolean(REMEMBER_ME, false);
    }

    public void setRememberMe(boolean value) {
        privatePreferences.edit().putBoolean(REMEMBER_ME, value).apply();
    }

    /**
     * Static, so no Config instance is needed; the flag lives in the Prefs library's store and not
     * in either SharedPreferences field.
     */
    public static void setWasIntroShown(boolean value) {
        Prefs.putBoolean(INTRO_SHOWN, value);
    }

    public static boolean wasIntroShown() {
        return Prefs.getBoolean(INTRO_SHOWN, false);
    }

    /**
     * Non-static inner class, so creating one needs an enclosing Config; its fields are public and
     * mutable. Size(0, 0) is what getDefaultPhotoUploadSize returns for values it cannot split
     * into two parts.
     */
    public class Size {
        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
        public int width;
        public int height;
    }
}

/*
 * Moves a PhotoSetUpdater through an Android Parcel. writeToParcel writes caption, title,
 * categories, keywords and custom reference, and the Parcel constructor reads them back in the
 * same order into a new PhotoSetUpdater. Categories go as an int array and keywords as a string
 * array, converted to and from lists on each side.
 */
package com.draroza.zenfolio.model.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroza.zenfolio.model.dto.PhotoSetUpdater;
import com.draroza.zenfolio.utils.CollectionUtils;

import java.util.Arrays;

@SuppressWarnings("WeakerAccess,unused")
public class ParcelablePhotoSetUpdater implements Parcelable {
    private final PhotoSetUpdater updater;

    public ParcelablePhotoSetUpdater(PhotoSetUpdater updater) {
        this.updater = updater;
    }

    public ParcelablePhotoSetUpdater(Parcel in) {
        updater = new PhotoSetUpdater();

        updater.setCaption(in.readString());
        updater.setTitle(in.readString());
        updater.setCategories(CollectionUtils.toIntList(in.createIntArray()));
        String[] keywordsTmp = in.createStringArray();
        // Arrays.asList returns a fixed-size list backed by the array, so the rebuilt keywords
        // cannot be added to or removed from. A null array stays null.
        updater.setKeywords(keywordsTmp != null ? Arrays.asList(keywordsTmp) : null);
        updater.setCustomReference(in.readString());
    }

    public PhotoSetUpdater getPhotoSetUpdater() {
        return updater;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(updater.getCaption());
        dest.writeString(updater.getTitle());
        dest.writeIntArray(CollectionUtils.toIntArray(updater.getCategories()));
        // A null keyword list is written as a null array, so the reader's createStringArray also
        // sees null.
        dest.writeStringArray(updater.getKeywords() != null ? updater.getKeywords().toArray(new String[0]) : null);
        dest.writeString(updater.getCustomReference());
    }

    public static final Creator<ParcelablePhotoSetUpdater> CREATOR = new Creator<ParcelablePhotoSetUpdater>() {
        @Override
        public ParcelablePhotoSetUpdater createFromParcel(Parcel in) {
            return new ParcelablePhotoSetUpdater(in);
        }

        @Override
        public ParcelablePhotoSetUpdater[] newArray(int size) {
            return new ParcelablePhotoSetUpdater[size];
        }
    };
}

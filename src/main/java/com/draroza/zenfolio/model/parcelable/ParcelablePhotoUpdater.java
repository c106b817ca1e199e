package com.draroza.zenfolio.model.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroza.zenfolio.model.dto.PhotoUpdater;
import com.draroza.zenfolio.utils.CollectionUtils;

import java.util.Arrays;

@SuppressWarnings("WeakerAccess")
public class ParcelablePhotoUpdater implements Parcelable {
    private final PhotoUpdater updater;

    public ParcelablePhotoUpdater(PhotoUpdater updater) {
        this.updater = updater;
    }

    public ParcelablePhotoUpdater(Parcel in) {
        updater = new PhotoUpdater();

        updater.setCaption(in.readString());
        updater.setTitle(in.readString());
        updater.setCategories(CollectionUtils.toIntList(in.createIntArray()));

        String[] keywordsTmp = in.createStringArray();
        // The rebuilt keywords are a fixed-size list over the parcel's array, and a null array is
        // kept as null.
        updater.setKeywords(keywordsTmp != null ? Arrays.asList(keywordsTmp) : null);

        updater.setCopyright(in.readString());
        updater.setFileName(in.readString());
    }

    public PhotoUpdater getPhotoUpdater() {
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
        // Keywords are written as an array so that they pair with createStringArray in the
        // constructor.
        dest.writeStringArray(CollectionUtils.toStringArray(updater.getKeywords()));
        dest.writeString(updater.getCopyright());
        dest.writeString(updater.getFileName());
    }

    public static final Creator<ParcelablePhotoUpdater> CREATOR = new Creator<ParcelablePhotoUpdater>() {
        @Override
        public ParcelablePhotoUpdater createFromParcel(Parcel in) {
            return new ParcelablePhotoUpdater(in);
        }

        @Override
        public ParcelablePhotoUpdater[] newArray(int size) {
            return new ParcelablePhotoUpdater[size];
        }
    };
}

/*
 * Passes a PhotoKey through an Android Parcel as its photo id followed by its optional background
 * id. The constructor reads them back in that order into a new PhotoKey.
 */
package com.draroza.zenfolio.model.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroza.zenfolio.model.dto.PhotoKey;

@SuppressWarnings("WeakerAccess,unused")
public class ParcelablePhotoKey implements Parcelable {
    final PhotoKey photoKey;

    public ParcelablePhotoKey(PhotoKey photoKey) {
        this.photoKey = photoKey;
    }

    public ParcelablePhotoKey(Parcel in) {
        long keyTmp = in.readLong();
        // readValue pairs with writeValue, which tags the value's type. This lets a null
        // background id survive the trip instead of becoming 0.
        Long backgroundIdTmp = (Long) in.readValue(Long.class.getClassLoader());

        photoKey = new PhotoKey(keyTmp, backgroundIdTmp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The photo id is a primitive long, so it is written before the tagged value and must be
        // read first.
        dest.writeLong(photoKey.getPhotoId());
        dest.writeValue(photoKey.getBackgroundId());
    }

    public static final Creator<ParcelablePhotoKey> CREATOR = new Creator<ParcelablePhotoKey>() {
        @Override
        public ParcelablePhotoKey createFromParcel(Parcel in) {
            return new ParcelablePhotoKey(in);
        }

        @Override
        public ParcelablePhotoKey[] newArray(int size) {
            return new ParcelablePhotoKey[size];
        }
    };

    public PhotoKey getPhotoKey() {
        return photoKey;
    }
}

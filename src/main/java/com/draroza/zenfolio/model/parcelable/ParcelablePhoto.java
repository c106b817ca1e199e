/*
 * Flattens a Photo into an Android Parcel field by field and rebuilds it in the Parcel
 * constructor. That constructor reads the same fields in exactly the order writeToParcel writes
 * them, so adding or moving a field means changing both methods together. Scalars go as ints and
 * longs, the video flag as 1 or 0, keywords as a string list, and the two dates as epoch
 * milliseconds. The platform uses CREATOR to hand the Parcel to that constructor when it
 * unmarshals the object.
 */
package com.draroza.zenfolio.model.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroza.zenfolio.model.dto.DateTime;
import com.draroza.zenfolio.model.dto.Photo;

import java.util.Date;
import java.util.List;

@SuppressWarnings("WeakerAccess,unused")
public class ParcelablePhoto implements Parcelable {
    /**
     * The Parcel constructor builds a new Photo here, while the other constructor keeps the
     * caller's instance.
     */
    final Photo photo;

    public ParcelablePhoto(Photo photo) {
        this.photo = photo;
    }

    public ParcelablePhoto(Parcel in) {
        photo = new Photo();

        photo.setCaption(in.readString());
        photo.setCopyright(in.readString());
        photo.setDuration(in.readInt());
        photo.setFileName(in.readString());
        photo.setGallery(in.readLong());
        photo.setHeight(in.readInt());
        photo.setWidth(in.readInt());
        photo.setId(in.readLong());
        photo.setMailboxId(in.readString());
        photo.setMimeType(in.readString());
        photo.setOriginalUrl(in.readString());
        photo.setOwner(in.readString());
        photo.setPageUrl(in.readString());
        photo.setSequence(in.readString());
        photo.setShortExif(in.readString());
        photo.setSize(in.readInt());
        photo.setTextCn(in.readInt());
        photo.setTitle(in.readString());
        photo.setUrlCore(in.readString());
        photo.setUrlHost(in.readString());
        photo.setUrlToken(in.readString());
        // Only 1 counts as true, matching the 1 or 0 that writeToParcel writes for isVideo.
        photo.setVideo(in.readInt() == 1);
        photo.setViews(in.readInt());

        List<String> keywordsTmp = in.createStringArrayList();
        photo.setKeywords(keywordsTmp);

        // Dates travel as milliseconds since the epoch. A written 0 stands for no date, and any
        // value of 0 or less is left unset, so a timestamp at or before the epoch comes back as a
        // null takenOn.
        long takenOnTmp = in.readLong();
        if (takenOnTmp > 0) {
            photo.setTakenOn(new DateTime(new Date(takenOnTmp)));
        }

        // The same rule applies as for takenOn: for example, 1500000000000 is restored as a
        // DateTime, while 0 leaves uploadedOn unset.
        long uploadedOnTmp = in.readLong();
        if (uploadedOnTmp > 0) {
            photo.setUploadedOn(new DateTime(new Date(uploadedOnTmp)));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(photo.getCaption());
        dest.writeString(photo.getCopyright());
        dest.writeInt(photo.getDuration());
        dest.writeString(photo.getFileName());
        dest.writeLong(photo.getGallery());
        dest.writeInt(photo.getHeight());
        dest.writeInt(photo.getWidth());
        dest.writeLong(photo.getId());
        dest.writeString(photo.getMailboxId());
        dest.writeString(photo.getMimeType());
        dest.writeString(photo.getOriginalUrl());
        dest.writeString(photo.getOwner());
        dest.writeString(photo.getPageUrl());
        dest.writeString(photo.getSequence());
        dest.writeString(photo.getShortExif());
        dest.writeInt(photo.getSize());
        dest.writeInt(photo.getTextCn());
        dest.writeString(photo.getTitle());
        dest.writeString(photo.getUrlCore());
        dest.writeString(photo.getUrlHost());
        dest.writeString(photo.getUrlToken());
        dest.writeInt(photo.isVideo() ? 1 : 0);
        dest.writeInt(photo.getViews());
        dest.writeStringList(photo.getKeywords());

        // A missing date is written as 0 so the reader's readLong stays aligned
        if (photo.getTakenOn() != null && photo.getTakenOn().getValue() != null) {
            dest.writeLong(photo.getTakenOn().getValue().getTime());
        } else {
            dest.writeLong(0L);
        }

        if (photo.getUploadedOn() != null && photo.getUploadedOn().getValue() != null) {
            dest.writeLong(photo.getUploadedOn().getValue().getTime());
        } else {
            dest.writeLong(0L);
        }
    }

    public static final Creator<ParcelablePhoto> CREATOR = new Creator<ParcelablePhoto>() {
        @Override
        public ParcelablePhoto createFromParcel(Parcel in) {
            return new ParcelablePhoto(in);
        }

        @Override
        public ParcelablePhoto[] newArray(int size) {
            return new ParcelablePhoto[size];
        }
    };

    /**
     * Returns the wrapped Photo itself, so changes made through it are seen by later writeToParcel
     * calls.
     */
    public Photo getPhoto() {
        return photo;
    }
}

package com.draroza.zenfolio.model.parcelable;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroza.zenfolio.model.dto.AccessMask;
import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.AccessUpdater;
import com.draroza.zenfolio.model.dto.DateTime;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoKey;
import com.draroza.zenfolio.model.dto.PhotoSetUpdater;
import com.draroza.zenfolio.model.dto.PhotoUpdater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;

/**
 * Every field gets a value of its own, so two fields read in each other's place show up.
 */
@RunWith(RobolectricTestRunner.class)
public class ParcelablesTest {

    @Test
    public void accessUpdaterSurvivesAParcel() {
        AccessUpdater updater = new AccessUpdater();
        updater.setIsDerived(true);
        updater.setAccessType(AccessType.UserList);
        updater.setPassword("secret");
        updater.setViewers(Arrays.asList("bob", "carol"));
        updater.setAccessMask(EnumSet.of(AccessMask.ProtectOriginals, AccessMask.HideVisits));

        AccessUpdater read = roundTrip(new ParcelableAccessUpdater(updater), ParcelableAccessUpdater.CREATOR).getAccessUpdater();

        assertEquals(Boolean.TRUE, read.getIsDerived());
        assertEquals(AccessType.UserList, read.getAccessType());
        assertEquals("secret", read.getPassword());
        assertEquals(Arrays.asList("bob", "carol"), read.getViewers());
        assertEquals(EnumSet.of(AccessMask.ProtectOriginals, AccessMask.HideVisits), read.getAccessMask());
    }

    @Test
    public void photoSurvivesAParcel() {
        Photo photo = new Photo();
        photo.setCaption("caption");
        photo.setCopyright("copyright");
        photo.setDuration(11);
        photo.setFileName("file.jpg");
        photo.setGallery(12L);
        photo.setHeight(13);
        photo.setWidth(14);
        photo.setId(15L);
        photo.setMailboxId("mailbox");
        photo.setMimeType("image/jpeg");
        photo.setOriginalUrl("https://photos.example/original");
        photo.setOwner("alice");
        photo.setPageUrl("https://photos.example/page");
        photo.setSequence("sequence");
        photo.setShortExif("exif");
        photo.setSize(16);
        photo.setTextCn(17);
        photo.setTitle("title");
        photo.setUrlCore("/core");
        photo.setUrlHost("host");
        photo.setUrlToken("token");
        photo.setVideo(true);
        photo.setViews(18);
        photo.setKeywords(Arrays.asList("sea", "sky"));
        photo.setTakenOn(new DateTime(new Date(1000000L)));
        photo.setUploadedOn(new DateTime(new Date(2000000L)));

        Photo read = roundTrip(new ParcelablePhoto(photo), ParcelablePhoto.CREATOR).getPhoto();

        assertEquals("caption", read.getCaption());
        assertEquals("copyright", read.getCopyright());
        assertEquals(11, read.getDuration());
        assertEquals("file.jpg", read.getFileName());
        assertEquals(12L, read.getGallery());
        assertEquals(13, read.getHeight());
        assertEquals(14, read.getWidth());
        assertEquals(15L, read.getId());
        assertEquals("mailbox", read.getMailboxId());
        assertEquals("image/jpeg", read.getMimeType());
        assertEquals("https://photos.example/original", read.getOriginalUrl());
        assertEquals("alice", read.getOwner());
        assertEquals("https://photos.example/page", read.getPageUrl());
        assertEquals("sequence", read.getSequence());
        assertEquals("exif", read.getShortExif());
        assertEquals(16, read.getSize());
        assertEquals(17, read.getTextCn());
        assertEquals("title", read.getTitle());
        assertEquals("/core", read.getUrlCore());
        assertEquals("host", read.getUrlHost());
        assertEquals("token", read.getUrlToken());
        assertEquals(true, read.isVideo());
        assertEquals(18, read.getViews());
        assertEquals(Arrays.asList("sea", "sky"), read.getKeywords());
        assertEquals(new Date(1000000L), read.getTakenOn().getValue());
        assertEquals(new Date(2000000L), read.getUploadedOn().getValue());
    }

    @Test
    public void photoKeySurvivesAParcel() {
        PhotoKey read = roundTrip(new ParcelablePhotoKey(new PhotoKey(21L, 22L)), ParcelablePhotoKey.CREATOR).getPhotoKey();

        assertEquals(21L, read.getPhotoId());
        assertEquals(Long.valueOf(22L), read.getBackgroundId());
    }

    @Test
    public void photoSetUpdaterSurvivesAParcel() {
        PhotoSetUpdater updater = new PhotoSetUpdater();
        updater.setCaption("caption");
        updater.setTitle("title");
        updater.setCategories(Arrays.asList(1001, 1002));
        updater.setKeywords(Arrays.asList("sea", "sky"));
        updater.setCustomReference("reference");

        PhotoSetUpdater read = roundTrip(new ParcelablePhotoSetUpdater(updater), ParcelablePhotoSetUpdater.CREATOR).getPhotoSetUpdater();

        assertEquals("caption", read.getCaption());
        assertEquals("title", read.getTitle());
        assertEquals(Arrays.asList(1001, 1002), read.getCategories());
        assertEquals(Arrays.asList("sea", "sky"), read.getKeywords());
        assertEquals("reference", read.getCustomReference());
    }

    @Test
    public void photoUpdaterSurvivesAParcel() {
        PhotoUpdater updater = new PhotoUpdater();
        updater.setCaption("caption");
        updater.setTitle("title");
        updater.setCategories(Arrays.asList(1001, 1002));
        updater.setKeywords(Arrays.asList("sea", "sky"));
        updater.setCopyright("copyright");
        updater.setFileName("file.jpg");

        PhotoUpdater read = roundTrip(new ParcelablePhotoUpdater(updater), ParcelablePhotoUpdater.CREATOR).getPhotoUpdater();

        assertEquals("caption", read.getCaption());
        assertEquals("title", read.getTitle());
        assertEquals(Arrays.asList(1001, 1002), read.getCategories());
        assertEquals(Arrays.asList("sea", "sky"), read.getKeywords());
        assertEquals("copyright", read.getCopyright());
        assertEquals("file.jpg", read.getFileName());
    }

    private static <T extends Parcelable> T roundTrip(T parcelable, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}

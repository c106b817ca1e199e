/*
 * Checks ImageHelper's URL building and size choice: image URLs are joined from a DTO's host and
 * core path, an optional size suffix, and an extension taken from the MIME type, while the chosen
 * size follows the width and steps down past sizes that the access mask protects.
 */
package com.draroza.zenfolio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.draroza.zenfolio.model.dto.AccessMask;
import com.draroza.zenfolio.model.dto.File;
import com.draroza.zenfolio.model.dto.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.EnumSet;

@RunWith(RobolectricTestRunner.class)
public class ImageHelperTest {

    @Test
    public void photoThumbnailUriIsUrlCoreWithTheSizeSuffixAndFullSizeIsTheOriginal() {
        Photo photo = new Photo();
        photo.setMimeType("image/jpeg");
        photo.setUrlHost("photos.example");
        photo.setUrlCore("/img/s2/v5/p123");
        photo.setOriginalUrl("https://photos.example/img/s2/v5/p123.jpg?o");

        // The photo URL uses https, adds the "-11" suffix for LARGE_THUMBNAIL, and takes ".jpg"
        // from image/jpeg.
        assertEquals("https://photos.example/img/s2/v5/p123-11.jpg",
                ImageHelper.getThumbnailPhotoUri(photo, ThumbnailType.LARGE_THUMBNAIL));
        assertEquals(photo.getOriginalUrl(), ImageHelper.getThumbnailPhotoUri(photo, ThumbnailType.FULL_SIZE));
        // A null photo yields null instead of throwing.
        assertNull(ImageHelper.getThumbnailPhotoUri(null, ThumbnailType.SMALL));
    }

    @Test
    public void fileUriHasASizeSuffixOnlyWhenATypeIsGiven() {
        File file = new File();
        file.setMimeType("image/png");
        file.setUrlHost("photos.example");
        file.setUrlCore("/img/s2/v5/f9");

        // File URLs use http, and a null type adds no suffix.
        assertEquals("http://photos.example/img/s2/v5/f9.png", ImageHelper.getFileUri(file, null));
        assertEquals("http://photos.example/img/s2/v5/f9-3.png", ImageHelper.getFileUri(file, ThumbnailType.MEDIUM));
    }

    @Test
    public void imageSizeFollowsTheWidthAndStepsDownPastEveryProtectedSize() {
        assertEquals(ThumbnailType.SMALL_THUMBNAIL, ImageHelper.getImageThumbnailType(80, 80, null));
        // ProtectLarge makes the helper step down to MEDIUM for this width.
        assertEquals(ThumbnailType.MEDIUM, ImageHelper.getImageThumbnailType(500, 400, EnumSet.of(AccessMask.ProtectLarge)));
        assertEquals(ThumbnailType.XX_LARGE, ImageHelper.getImageThumbnailType(1920, 1080, null));
        assertEquals(ThumbnailType.LARGE, ImageHelper.getImageThumbnailType(1920, 1080,
                EnumSet.of(AccessMask.ProtectXXLarge, AccessMask.ProtectExtraLarge)));
        // With two sizes protected, the step down goes on to SMALL.
        assertEquals(ThumbnailType.SMALL, ImageHelper.getImageThumbnailType(700, 400,
                EnumSet.of(AccessMask.ProtectLarge, AccessMask.ProtectMedium)));
    }
}

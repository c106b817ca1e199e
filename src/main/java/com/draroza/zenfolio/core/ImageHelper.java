/*
 * Builds photo and file URLs from a host, a core path, an optional size suffix and an extension
 * taken from the MIME type. It picks thumbnail sizes from a view's height, from the screen size or
 * from a viewer's access masks. It also creates, rotates and writes thumbnail bitmaps as JPEG.
 * Size choices rest on the static thumbnailTypes table, which is filled once at class load and
 * read by index, so its order matters. The three ThumbnailInfo lookups based on screen size cache
 * their first answer in static fields for the life of the process. The two full-screen lookups
 * share one cache. Photo thumbnails go through decode, centre crop, scale and EXIF rotation in
 * that order.
 */
package com.draroza.zenfolio.core;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.model.dto.AccessMask;
import com.draroza.zenfolio.model.dto.File;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.utils.DeviceInfo;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;

/**
 * Helper methods for building photo URIs, choosing thumbnail sizes and creating and storing thumbnail bitmaps.
 */
public final class ImageHelper {

    private static final String TAG = ImageHelper.class.getName();

    /**
     * Sizes run smallest first, and other methods read entries 3 to 8 by position, so inserting or
     * reordering entries changes their results. Entries are shared mutable objects:
     * getFullScreenThumbnailInfo hands them out directly, so a setter call on its result alters
     * the table itself.
     */
    private static ThumbnailInfo[] thumbnailTypes;

    /**
     * Cache for getThumbnailInfo(Context), computed once from the screen size; later calls return
     * it unchanged whatever context they pass.
     */
    @SuppressWarnings({"FieldCanBeLocal"})
    private static ThumbnailInfo thumbnailInfo;

    /**
     * Shared by getFullScreenThumbnailInfo and getFullScreenThumbnailInfo2, so whichever runs
     * first fixes the value both return afterwards, even though they choose by different rules.
     */
    private static ThumbnailInfo fullScreenThumbnailInfo;

    static {
        // Runs when the class loads, so the table exists before any static method can read it.
        thumbnailTypes = initializeThumbnailTypes();
    }

    /**
     * Returns the URI of a photo thumbnail by appending the thumbnailType value to the
     * photo UrlCore: https://"UrlHost" + "UrlCore" + "-thumbnailType" + "file extension"
     * @param photo The Photo for which the thumbnail URI is desired
     * @param thumbnailType The ThumbnailType of the desired thumbnail
     * @return The thumbnail URI.
     */
    public static String getThumbnailPhotoUri(Photo photo, ThumbnailType thumbnailType) {
        String uri = null;
        if(photo != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            // A null photo gives a null URI. An unmapped or null MIME type gives a null extension,
            // which String.format writes as the text null.
            String fileExtension = mime.getExtensionFromMimeType(photo.getMimeType());

                uri = thumbnailType == ThumbnailType.FULL_SIZE
                        ? photo.getOriginalUrl()
                        : String.format("https://%s" + "%s%s.%s",
                        photo.getUrlHost(),
                        photo.getUrlCore(),
                        thumbnailType != ThumbnailType.FULL_SIZE
                                ? "-" + thumbnailType.value()
                                : "",
                        fileExtension);
            }

        return uri;
    }

    /**
     * Returns the URI of a photo thumbnail by appending the thumbnailType value to the
     * photo UrlCore: http://"UrlHost" + "UrlCore" + "-thumbnailType" + "file extension",
     * followed by the SN and TK query parameters.
     * @param photo The Photo for which the thumbnail URI is desired
     * @param thumbnailType The ThumbnailType of the desired thumbnail
     * @return The thumbnail URI.
     */
    public static String getThumbnailPhotoUriWithSn(Photo photo, ThumbnailType thumbnailType) {
        String uri = null;
        if(photo != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String fileExtension = mime.getExtensionFromMimeType(photo.getMimeType());

                // Same layout as getThumbnailPhotoUri, but over plain http and with the photo's
                // sequence and URL token appended as the sn and tk query values. FULL_SIZE again
                // returns the original URL with no query added.
                uri = thumbnailType == ThumbnailType.FULL_SIZE
                        ? photo.getOriginalUrl()
                        : String.format("http://%s" + "%s%s.%s?sn=%s&tk=%s",
                        photo.getUrlHost(),
                        photo.getUrlCore(),
                        thumbnailType != ThumbnailType.FULL_SIZE
                                ? "-" + thumbnailType.value()
                                : "",
                        fileExtension,
                        photo.getSequence(),
                        photo.getUrlToken());
            }

        return uri;
    }

    /**
     * Returns the URI of a file thumbnail by appending the thumbnailType value to the
     * file UrlCore: http://"UrlHost" + "UrlCore" + "-thumbnailType" + "file extension"
     * @param file The File for which the thumbnail URI is desired
     * @param thumbnailType The ThumbnailType of the desired thumbnail
     * @return The thumbnail URI.
     */
    public static String getFileUri(File file, ThumbnailType thumbnailType) {
        // Returns null for a null file.
        String uri = null;
        if(file != null) {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String fileExtension = mime.getExtensionFromMimeType(file.getMimeType());

            // Unlike the photo builders, FULL_SIZE here still uses the host and core pattern, just
            // without a size suffix. A null type is treated the same way instead of failing.
            uri = String.format("http://%s" + "%s%s.%s",
                    file.getUrlHost(),
                    file.getUrlCore(),
                    thumbnailType != null && thumbnailType != ThumbnailType.FULL_SIZE
                            ? "-" + thumbnailType.value()
                            : "",
                    fileExtension);
        }

        return uri;
    }

    /**
     * Returns the URI of the original photo.
     * @param photo The Photo for which the original URI is desired
     * @return The original photo URI.
     */
    public static String getPhotoUri(Photo photo) {
        String uri = null;
        if(photo != null) {
            uri = photo.getOriginalUrl();
        }

        return uri;
    }

    /**
     * Get the medium thumbnail type.
     * @return ThumbnailType - medium thumbnails type.
     */
    public static ThumbnailType getMediumThumbnailType(Context context) {
        return ThumbnailType.MEDIUM;
    }

    /**
     * Get the thumbnail type used for full images.
     * @return ThumbnailType - X-Large thumbnails type.
     */
    public static ThumbnailType getFullThumbnailType(Context context) {
        return ThumbnailType.X_LARGE;
    }

    /**
     * Each entry holds a label, a nominal width and height compared against screen pixels
     * elsewhere, and its type. getFullScreenThumbnailInfo2 relies on this ascending order to find
     * the smallest entry that fits.
     */
    private static ThumbnailInfo[] initializeThumbnailTypes() {
        ThumbnailInfo[] types = new ThumbnailInfo[9];
        types[0] = new ThumbnailInfo("Square thumbnail", 60, 60, ThumbnailType.SQUARE_THUMBNAIL);
        types[1] = new ThumbnailInfo("Small thumbnail", 80, 80, ThumbnailType.SMALL_THUMBNAIL);
        types[2] = new ThumbnailInfo("Medium thumbnail", 80, 80, ThumbnailType.MEDIUM_THUMBNAIL);
        types[3] = new ThumbnailInfo("Large thumbnail", 120, 120, ThumbnailType.LARGE_THUMBNAIL);
        types[4] = new ThumbnailInfo("Small", 400, 400, ThumbnailType.SMALL);
        types[5] = new ThumbnailInfo("Medium", 580, 450, ThumbnailType.MEDIUM);
        types[6] = new ThumbnailInfo("Large", 800, 630, ThumbnailType.LARGE);
        types[7] = new ThumbnailInfo("X-Large", 1100, 850, ThumbnailType.X_LARGE);
        types[8] = new ThumbnailInfo("XX-Large", 1550, 960, ThumbnailType.XX_LARGE);

        return types;
    }

    /**
     * Chooses by the view's current height only. Before layout getHeight() is 0, which falls into
     * the first branch and gives LARGE_THUMBNAIL. Example: a 450-pixel-high view gets SMALL and a
     * 700-pixel one gets X_LARGE.
     */
    public static ThumbnailType getThumbnailInfo(View view) {
        int width = view.getWidth();
        int height = view.getHeight();

        if(height <= 320){
            return ThumbnailType.LARGE_THUMBNAIL;
        } else if (height < 480) {
            return ThumbnailType.SMALL;
        } else if (height < 500) {
            return ThumbnailType.MEDIUM;
        } else if (height < 600) {
            return ThumbnailType.LARGE;
        } else if (height < 800) {
            return ThumbnailType.X_LARGE;
        } else {
            return ThumbnailType.XX_LARGE;
        }
    }

    public static ThumbnailType getImageThumbnailType(Context context, EnumSet<AccessMask> selectedAccessMasks) {
        Point screenSize = DeviceInfo.getScreenSize(context);
        // Passes the longer screen side as width and the shorter as height, so the answer does not
        // change with orientation; only that longer side drives the choice.
        return getImageThumbnailType(screenSize.x > screenSize.y ? screenSize.x : screenSize.y,
                screenSize.x > screenSize.y ? screenSize.y : screenSize.x,
                selectedAccessMasks);
    }

    /**
     * First picks a size from width bands; for example, 900 falls in 800 to 1099 and gives
     * X_LARGE. The protection checks run from largest to smallest, so one call can drop several
     * levels: 900 with ProtectExtraLarge and ProtectLarge goes X_LARGE, then LARGE, then MEDIUM. A
     * null mask set leaves the first pick unchanged, and SMALL_THUMBNAIL and SMALL are never
     * lowered.
     */
    public static ThumbnailType getImageThumbnailType(int width, int height, EnumSet<AccessMask> selectedAccessMasks) {
        ThumbnailType type;
        if (width <= 80) {
            type = ThumbnailType.SMALL_THUMBNAIL;
        } else if (width <= 400) {
            type = ThumbnailType.SMALL;
        } else if (width < 580) {
            type = ThumbnailType.MEDIUM;
        } else if (width < 800) {
            type = ThumbnailType.LARGE;
        } else if (width < 1100) {
            type = ThumbnailType.X_LARGE;
        } else if (width < 1550) {
            type = ThumbnailType.XX_LARGE;
        } else {
            type = ThumbnailType.XX_LARGE;
        }

        // Step down past every protected size
        if (type == ThumbnailType.XX_LARGE
                && (selectedAccessMasks != null) && selectedAccessMasks.contains(AccessMask.ProtectXXLarge)) {
            type = ThumbnailType.X_LARGE;
        }

        if (type == ThumbnailType.X_LARGE
                && (selectedAccessMasks != null) && selectedAccessMasks.contains(AccessMask.ProtectExtraLarge)) {
            type = ThumbnailType.LARGE;
        }

         if (type == ThumbnailType.LARGE
                 && (selectedAccessMasks != null) && selectedAccessMasks.contains(AccessMask.ProtectLarge)) {
            type = ThumbnailType.MEDIUM;
        }

        if (type == ThumbnailType.MEDIUM
                && (selectedAccessMasks != null) && selectedAccessMasks.contains(AccessMask.ProtectMedium)) {
            type = ThumbnailType.SMALL;
        }

        return type;
    }

    /**
     * Recurses one size down while the viewer's masks protect the current size, stopping at the
     * first unprotected size or at SMALL. FULL_SIZE steps down only when both ProtectOriginals and
     * PasswordProtectOriginals are set. Example: X_LARGE with ProtectExtraLarge and ProtectLarge
     * returns MEDIUM. Types outside FULL_SIZE to MEDIUM come back unchanged; for those five, the
     * mask set must not be null.
     */
    public static ThumbnailType determineThumbnailType(AccessDescriptor viewer, ThumbnailType desiredThumbnailType) {
        EnumSet<AccessMask> accessMasks = viewer.getAccessMask();

        if (desiredThumbnailType == ThumbnailType.FULL_SIZE) {
            if (accessMasks.contains(AccessMask.ProtectOriginals)
                    && accessMasks.contains(AccessMask.PasswordProtectOriginals)) {
                return determineThumbnailType(viewer, ThumbnailType.XX_LARGE);
            }
        } else if (desiredThumbnailType == ThumbnailType.XX_LARGE) {
            if (accessMasks.contains(AccessMask.ProtectXXLarge)) {
                return determineThumbnailType(viewer, ThumbnailType.X_LARGE);
            }
        } else if (desiredThumbnailType == ThumbnailType.X_LARGE) {
            if (accessMasks.contains(AccessMask.ProtectExtraLarge)) {
                return determineThumbnailType(viewer, ThumbnailType.LARGE);
            }
        } else if (desiredThumbnailType == ThumbnailType.LARGE) {
            if (accessMasks.contains(AccessMask.ProtectLarge)) {
                return determineThumbnailType(viewer, ThumbnailType.MEDIUM);
            }
        } else if (desiredThumbnailType == ThumbnailType.MEDIUM) {
            if (accessMasks.contains(AccessMask.ProtectMedium)) {
                return determineThumbnailType(viewer, ThumbnailType.SMALL);
            }
        }

        return desiredThumbnailType;
    }

    /**
     * Chooses a table entry from bands of the short screen side, then keeps only its name and type
     * and replaces the size with a square of height / 3 - 4. Example: a 1080x1920 screen has a
     * short side of 1080, which is below 1100 and picks X-Large, so the result is X-Large at
     * 356x356. The result is a new object, not a table entry.
     */
    public static ThumbnailInfo getThumbnailInfo(Context context) {
        if (thumbnailInfo == null) {
            Point screenSize = DeviceInfo.getScreenSize(context);
            int width = screenSize.x > screenSize.y ? screenSize.x : screenSize.y;
            int height = screenSize.x > screenSize.y ? screenSize.y : screenSize.x;

            if (height <= 320) {
                thumbnailInfo = thumbnailTypes[3];
            } else if (height < 480) {
                thumbnailInfo = thumbnailTypes[4];
            } else if (height < 600) {
                thumbnailInfo = thumbnailTypes[5];
            } else if (height < 800) {
                thumbnailInfo = thumbnailTypes[6];
            } else if (height < 1100) {
                thumbnailInfo = thumbnailTypes[7];
            } else {
                thumbnailInfo = thumbnailTypes[8];
            }

            // Three square thumbnails per short screen side
            int t_size = height / 3 - 4;
            thumbnailInfo = new ThumbnailInfo(thumbnailInfo.getName(), t_size, t_size, thumbnailInfo.getType());
        }

        return thumbnailInfo;
    }

    /**
     * Bands on the short side: up to 400 gives Small, up to 600 Medium, up to 900 Large, and
     * anything larger X-Large. A 1080x1920 screen gets X-Large at 1100x850. The table entry itself
     * is cached and returned, not a copy.
     */
    public static ThumbnailInfo getFullScreenThumbnailInfo(Context context) {
        if (fullScreenThumbnailInfo == null) {
            Point screenSize = DeviceInfo.getScreenSize(context);
            int width = screenSize.x > screenSize.y ? screenSize.x : screenSize.y;
            int height = screenSize.x > screenSize.y ? screenSize.y : screenSize.x;

            if (height <= 400) {
                fullScreenThumbnailInfo = thumbnailTypes[4];
            } else if (height <= 600) {
                fullScreenThumbnailInfo = thumbnailTypes[5];
            } else if (height <= 900) {
                fullScreenThumbnailInfo = thumbnailTypes[6];
            } else {
                fullScreenThumbnailInfo = thumbnailTypes[7];
            }
        }

        return fullScreenThumbnailInfo;
    }

    /**
     * Picks the first, and so the smallest, entry whose width and height cover the long and short
     * screen sides, falling back to Large. Example: 720x1280 skips X-Large because 1100 < 1280 and
     * takes XX-Large at 1550x960, while 1080x1920 fits nothing and gets Large. If
     * getFullScreenThumbnailInfo already filled the shared cache, this search never runs.
     */
    public static ThumbnailInfo getFullScreenThumbnailInfo2(Context context) {
        if (fullScreenThumbnailInfo == null) {
            Point screenSize = DeviceInfo.getScreenSize(context);
            int width = screenSize.x > screenSize.y ? screenSize.x : screenSize.y;
            int height = screenSize.x > screenSize.y ? screenSize.y : screenSize.x;

            fullScreenThumbnailInfo = thumbnailTypes[6];
            // The loop variable hides the static thumbnailInfo field, so that cache is neither
            // read nor written here.
            for (ThumbnailInfo thumbnailInfo : thumbnailTypes) {
                if (thumbnailInfo.getWidth() >= width && thumbnailInfo.getHeight() >= height) {
                    fullScreenThumbnailInfo = thumbnailInfo;
                    break;
                }
            }
        }

        return fullScreenThumbnailInfo;
    }

    /**
     * Plain holder pairing a ThumbnailType with a label and a nominal width and height; no value
     * is checked, so sizes may be zero or negative.
     */
    public static final class ThumbnailInfo {
        private int width;
        private int height;
        private ThumbnailType type;
        private String name;

        public void setName(String name) {
            this.name = name;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setType(ThumbnailType type) {
            this.type = type;
        }

        public ThumbnailInfo(String name, int width, int height, ThumbnailType type) {
            this.name = name;
            this.width = width;
            this.height = height;
            this.type = type;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public ThumbnailType getType() {
            return type;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Generate image file name.
     * @return String - file name.
     */
    public static String generateImageFileName() {
        // Uses the default locale and time zone with the pattern yyyy-MM-dd HH-mm-ss plus .jpg, so
        // two calls in the same second return the same name.
        Date date = new Date();
        return String.format("%s.%s", new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(date), "jpg");
    }

    public static int getBitmapSize(Bitmap bitmap) {
        // Counts the bytes of the pixel buffer as row stride times rows, so any row padding is
        // included. A 100x50 ARGB_8888 bitmap has 400-byte rows and gives 20000.
        return (bitmap.getRowBytes() * bitmap.getHeight());
    }

    /**
     * Generates a thumbnail bitmap for an image or video file.
     */
    public static Bitmap generateThumbnailBitmap(final String filePath, final MediaType mediaType, int maxWidth, int maxHeight) {
        // A null or unmatched mediaType returns null without touching the file.
        return mediaType == MediaType.VIDEO
                ? generateVideoThumbnailBitmap(filePath, maxWidth, maxHeight)
                : mediaType == MediaType.IMAGE
                    ? generatePhotoThumbnailBitmap(filePath, maxWidth, maxHeight)
                    : null;
    }

    static Bitmap generateVideoThumbnailBitmap(final String filePath, int maxWidth, int maxHeight) {
        // Uses the platform's MINI_KIND frame extraction, which returns null when no frame can be
        // read.
        return ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
    }

    static Bitmap generatePhotoThumbnailBitmap(final String filePath, int maxWidth, int maxHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass only fills the dimensions into options. With inJustDecodeBounds set,
            // decodeFile returns null, so the branch below is the normal path.
            options.inJustDecodeBounds = true;

            Bitmap bmp = null;
            if ((bmp = BitmapFactory.decodeFile(filePath, options)) == null) {
                // scale stays 1 when the image's shorter side is within the limits.
                int scale = 1;
                int origWidth = options.outWidth;
                int origHeight = options.outHeight;
                int origMin = Math.min(origWidth, origHeight);
                int maxMin = Math.min(maxWidth, maxHeight);

                // Example: a 4000x3000 photo with a 200x200 limit has origMin 3000 and maxMin 200,
                // giving scale 15. The decoder rounds inSampleSize down to a power of two, 8, and
                // decodes at 500x375. A zero limit divides by zero here, and the exception becomes
                // a null result.
                if (origMin > maxMin) {
                    scale = origMin / maxMin;
                }

                // The second pass decodes real pixels at the reduced resolution.
                options.inJustDecodeBounds = false;
                options.inSampleSize = scale;
                bmp = BitmapFactory.decodeFile(filePath, options);

                if (bmp != null) {
                    int w = bmp.getWidth();
                    int h = bmp.getHeight();

                    // Crop the centre square before scaling
                    Bitmap cropped = origWidth > origHeight
                            ? Bitmap.createBitmap(bmp, (bmp.getWidth() / 2) - (bmp.getHeight() / 2), 0, bmp.getHeight(), bmp.getHeight())
                            : Bitmap.createBitmap(bmp, 0, (bmp.getHeight() / 2) - (bmp.getWidth() / 2), bmp.getWidth(), bmp.getWidth());

                    w = cropped.getWidth();
                    h = cropped.getHeight();

                    // Continuing the example, the 500x375 bitmap gives a 375x375 square starting
                    // at x = 250 - 187 = 63. That square is stretched to exactly maxWidth by
                    // maxHeight without filtering, so limits that are not square change the aspect
                    // ratio.
                    bmp = Bitmap.createScaledBitmap(cropped, maxWidth, maxHeight, false);

                    // Orientation comes from the source file's EXIF data and is applied after
                    // scaling, so a 90 or 270 rotation swaps maxWidth and maxHeight in the result.
                    ExifInterface exif = new ExifInterface(filePath);
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_UNDEFINED);

                    return adjustImageOrientation(bmp, orientation);
                }
            }
        } catch (Exception e) {
            // Any failure, including an unreadable file or EXIF data, is logged and gives null.
            Log.e(TAG, "Exception while executing method: generateThumbnailBitmap: " + e.getMessage());
        }

        return null;
    }

    /**
     * UNDEFINED returns the source itself. Only the three rotation codes change the matrix; NORMAL
     * and the flip or transpose codes leave it at identity, so no mirroring is applied. The filter
     * flag smooths the rotated pixels.
     */
    public static Bitmap adjustImageOrientation(Bitmap source, int orientation) {
        if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
            Matrix matrix = new Matrix();
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }

            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }

        return source;
    }

    /**
     * Writes the centre-cropped, scaled and rotated thumbnail, not an aspect-preserving resize, to
     * newPath as JPEG at quality 90, replacing any file already there. The target folder must
     * already exist. Any exception, a null bitmap or a failed compress gives false. The stream is
     * closed once it has been opened.
     */
    public static boolean generateResizedImage(final String srcPath, final String newPath, int maxWidth, int maxHeight) {
        try {
            Bitmap bitmap = generatePhotoThumbnailBitmap(srcPath, maxWidth, maxHeight);
            if (bitmap != null) {
                java.io.File file = new java.io.File(newPath);
                FileOutputStream out = new FileOutputStream(file);
                try {
                    if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                        out.flush();
                        return true;
                    }
                } finally {
                    out.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception while executing method: generateThumbnailBitmap: " + e.getMessage());
        }

        return false;
    }

    public static boolean setImageWallpaper(Context context, Bitmap bitmap) {
        try {
            // Only IOException is caught; other exceptions from the wallpaper service reach the
            // caller.
            WallpaperManager.getInstance(context).setBitmap(bitmap);

            return true;
        }
        catch (IOException ioe) {
            Log.e(TAG, "Exception while executing method: setImageWallpaper: " + ioe.getMessage());
            return false;
        }
    }

    /**
     * Maps the source to a file of the same name inside thumbnailsDirectory, so /a/pic.jpg with
     * /thumbs gives /thumbs/pic.jpg. Sources with equal names in different folders therefore share
     * one path. Returns null when the source file does not exist.
     */
    public static String getThumbnailImagePath(final String srcImagePath, final String thumbnailsDirectory) {
        java.io.File srcImageFile = new java.io.File(srcImagePath);
        if(srcImageFile.exists()){
            String imageName = srcImageFile.getName();
            return thumbnailsDirectory + java.io.File.separatorChar + imageName;
        }
        return null;
    }

    /**
     * Creates missing parent folders, then writes the bitmap as JPEG at quality 90, replacing any
     * existing file. Returns true only when compress reports success; an IOException is logged and
     * gives false.
     */
    public static boolean storeBitmap(String filePath, Bitmap bitmap) {
        try {
            java.io.File file = new java.io.File(filePath);
            java.io.File parentFile = new java.io.File(file.getParent());
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            FileOutputStream out = new FileOutputStream(file);
            try {
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    out.flush();
                    return true;
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "[ImageManager.addThumbnail] ERROR: " + e.getMessage());
        }

        return false;
    }

    public static void addPhotoToMediaScanner(Context ctx, final String photoPath) {
        // Starts an asynchronous scan with no MIME type and no callback, so the scanner works out
        // the type itself and the caller is never told when the file is indexed.
        MediaScannerConnection.scanFile(ctx, new String[]{photoPath}, null, null);
    }

    public static Bitmap loadBitmap(String filePath) {
        // Decodes at full resolution with default options and returns null when the file is
        // missing or cannot be decoded.
        return BitmapFactory.decodeFile(filePath);
    }
}

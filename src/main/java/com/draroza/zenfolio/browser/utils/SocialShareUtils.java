/*
 * Offers share actions for a photo: sending a cached JPEG straight to one of four app packages, a
 * plain-text link share through a chooser, a mail share, or copying links to the clipboard. The
 * constructor scans launcher activities once and records which target packages are installed.
 * prepareOptionsMenu and getSocialSharingApps read those flags, so a package installed later goes
 * unseen until a new instance is made. Menu ids and SocialApp values both lead into the same
 * private share methods. Direct app shares go through withSharedPhotoUri, which may first load and
 * save the image asynchronously.
 */
package com.draroza.zenfolio.browser.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.Toast;

import com.annimon.stream.function.Consumer;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.utils.ContentSharer;
import com.draroza.zenfolio.utils.FormatUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SocialShareUtils {

    /**
     * Declaration order is not the display order; getSocialSharingApps builds its own order.
     */
    public enum SocialApp {
        COPY_LINK,  MAIL,TWITTER, FACEBOOK, INSTAGRAM,  PINTEREST, OTHER
    }

    private static final String TAG = SocialShareUtils.class.getName();

    /**
     * Gates both the OTHER entry in getSocialSharingApps and the action in onMenuShareOther.
     */
    private static final boolean SOCIAL_SHARE_TO_OTHERS_ENABLED = true;

    /**
     * Compared against launcher activities in the constructor, and set as the explicit target
     * package of direct-share intents.
     */
    private static final String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";
    private static final String PACKAGE_NAME_PINTEREST = "com.pinterest";
    private static final String PACKAGE_NAME_TWITTER = "com.twitter.android";
    private static final String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";

    private final Context context;
    private final ImageLoader imageLoader;

    /**
     * These start false and are set only by the constructor's scan, so a package not found keeps
     * its share option hidden.
     */
    private boolean isAppInstagramInstalled = false;
    private boolean isAppPinterestInstalled = false;
    private boolean isAppTwitterInstalled = false;
    private boolean isAppFacebookInstalled = false;

    public SocialShareUtils(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;

        // Only MAIN/LAUNCHER activities are queried, so a package counts as installed only if it
        // has a launchable activity. Several matching activities just set the same flag again.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The list is raw, so each element is cast to ResolveInfo below.
        List pkgAppsList = context.getPackageManager().queryIntentActivities(mainIntent, 0);
        for (Object aPkgAppsList : pkgAppsList) {
            ResolveInfo resolveInfo = (ResolveInfo) aPkgAppsList;
            if (PACKAGE_NAME_FACEBOOK.equals(resolveInfo.activityInfo.packageName)) {
                isAppFacebookInstalled = true;
            } else if (PACKAGE_NAME_TWITTER.equals(resolveInfo.activityInfo.packageName)) {
                isAppTwitterInstalled = true;
            } else if (PACKAGE_NAME_PINTEREST.equals(resolveInfo.activityInfo.packageName)) {
                isAppPinterestInstalled = true;
            } else if (PACKAGE_NAME_INSTAGRAM.equals(resolveInfo.activityInfo.packageName)) {
                isAppInstagramInstalled = true;
            }
        }

    }

    /**
     * Expects the item's submenu to contain all four app item ids. findItem returns null for an
     * absent id, and setVisible on it would throw NullPointerException. Other submenu items are
     * left as they are.
     */
    public void prepareOptionsMenu(MenuItem mi) {

        SubMenu sub = mi.getSubMenu();

        MenuItem fbMenuItem = sub.findItem(R.id.menu_share_facebook);
        MenuItem igMenuItem = sub.findItem(R.id.menu_share_instagram);
        MenuItem twMenuItem = sub.findItem(R.id.menu_share_twitter);
        MenuItem ptMenuItem = sub.findItem(R.id.menu_share_pinterest);

        fbMenuItem.setVisible(isAppFacebookInstalled);
        igMenuItem.setVisible(isAppInstagramInstalled);
        twMenuItem.setVisible(isAppTwitterInstalled);
        ptMenuItem.setVisible(isAppPinterestInstalled);


    }

    /**
     * Item ids other than the five listed are ignored.
     */
    public void onOptionsItemSelected(MenuItem item, Photo photo) {
        switch (item.getItemId()) {
            case R.id.menu_share_instagram:
                onMenuShareInstagram(photo);
                break;
            case R.id.menu_share_pinterest:
                onMenuSharePinterest(photo);
                break;
            case R.id.menu_share_twitter:
                onMenuShareTwitter(photo);
                break;
            case R.id.menu_share_facebook:
                onMenuShareFacebook(photo);
                break;
            case R.id.menu_share_other:
                onMenuShareOther(photo);
                break;
        }
    }

    // Social Share methods
    private void onMenuShareInstagram(Photo photo) {
        doSocialShare(photo, PACKAGE_NAME_INSTAGRAM);
    }

    private void onMenuSharePinterest(Photo photo) {
        doSocialShare(photo, PACKAGE_NAME_PINTEREST);
    }

    private void onMenuShareTwitter(Photo photo) {
        doSocialShare(photo, PACKAGE_NAME_TWITTER);
    }

    private void onMenuShareFacebook(Photo photo) {
        doSocialShare(photo, PACKAGE_NAME_FACEBOOK);
    }

    private void onMenuShareOther(Photo photo) {
        if (SOCIAL_SHARE_TO_OTHERS_ENABLED) {
            doNormalShare(photo);
        }
    }

    /**
     * The lambda runs once the cached file URI is ready, which may be after an asynchronous load.
     * The read grant is given both directly to the package and through the intent flag, so the
     * target can open the FileProvider URI. If the package has no matching activity,
     * resolveActivity returns null and nothing starts.
     */
    private void doSocialShare(final Photo photo, final String packageName) {
        withSharedPhotoUri(photo, uri -> {
            Intent intent = getSharingIntentPhoto(photo, uri);
            // Overrides the type taken from photo.getMimeType() in getSharingIntentPhoto, because
            // the cached file is written by saveBitmap as JPEG.
            intent.setType("image/jpeg");
            intent.setPackage(packageName);
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                ContextCompat.startActivity(context, intent, null);
            }
        });
    }

    /**
     * Shares text only, a link to the photo page, wrapped in a chooser titled with the share_photo
     * string.
     */
    private void doNormalShare(final Photo photo) {
        Intent intent = getSharingIntentText(photo, context);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            ContextCompat.startActivity(context, Intent.createChooser(intent, context.getString(R.string.share_photo)), null);
        }
    }

    /**
     * Hands the consumer a content URI for the photo's cached JPEG. The file is
     * "share/<photoId>.jpeg" in app-specific external storage. A non-empty file is reused without
     * reloading, so a changed photo keeps its old copy.
     */
    void withSharedPhotoUri(final Photo photo, final Consumer<Uri> consumer) {

        // The name depends only on the photo id: id 123 gives share/123.jpeg, so every share of
        // that photo uses one file.
        File photoFile = new File(context.getExternalFilesDir("share"), Long.toString(photo.getId()) + ".jpeg");

        // The URI can be built before the file is written. getUriForFile throws
        // IllegalArgumentException if the path is not under a root configured for that authority.
        final Uri uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), photoFile);

        // An existing but empty file counts as missing and triggers a reload.
        if (!photoFile.exists() || photoFile.length() == 0) {

            checkLoadPhotoBitmap(photo, bitmap -> {
                saveBitmap(bitmap, photoFile);
                // A failed save leaves the target absent (length 0), so the consumer is skipped
                // and no share starts.
                if (photoFile.length() > 0) {
                    consumer.accept(uri);
                }
            });
        } else {
            consumer.accept(uri);
        }
    }

    private void saveBitmap(Bitmap bitmap, File file) {
        // The bitmap is written to a sibling ".tmp" file first and then renamed onto the target.
        File tempFile = new File(file.getPath() + ".tmp");
        boolean saved = false;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(tempFile);
            // JPEG at quality 90. Write errors are logged, the stream is closed in every case,
            // and the target file only appears once it is complete.
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
        } catch (Exception e) {
            // Catches any failure from opening the stream or compressing; saved stays false, so
            // the temp file is deleted below.
            Log.e(TAG, e.getMessage());
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    // A failed close may mean buffered data never reached the file, so the write
                    // counts as failed.
                    saved = false;
                    Log.e(TAG, e.getMessage());
                }
            }
        }
        // When the rename fails the temp file is removed too, leaving the target absent so callers
        // see length 0.
        if (!saved || !tempFile.renameTo(file)) {
            tempFile.delete();
        }
    }

    /**
     * Loads the photo's LARGE thumbnail URI through the ImageLoader with Transform.NONE, and
     * passes the bitmap on from the success callback.
     */
    private void checkLoadPhotoBitmap(final Photo photo, final Consumer<Bitmap> consumer) {
        final Uri imageUri = Uri.parse(ImageHelper.getThumbnailPhotoUri(photo, ThumbnailType.LARGE));

        imageLoader.loadImage(imageUri, null,
                null, ImageLoader.Transform.NONE, new ImageLoader.OnImageLoaderListener() {
                    // On a load error nothing is called back, so no file is written and no share
                    // starts.
                    @Override
                    public void onImageLoadError() {
                    }

                    @Override
                    public void onImageLoadSuccess(ImageLoader.ImageContainer imageContainer) {
                        final Bitmap bitmap = imageContainer.getBitmap();
                        consumer.accept(bitmap);
                    }
                });
    }

    // Static helper methods
    public static Intent getSharingIntentText(final Photo photo, Context context) {

        // This intent carries the photo page URL formatted into the share text, not the image
        // itself.
        String photoUri = photo.getPageUrl();
        String emailSubject = context.getResources().getString(R.string.share_photo_text_email_subject);

        final String emailText = context.getString(R.string.share_photo_string_formatted, photoUri);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        // The title falls back to the file name when the photo has none; getSharingIntentPhoto
        // uses the same fallback for EXTRA_TEXT.
        intent.putExtra(Intent.EXTRA_TITLE, photo.getTitle() != null ? photo.getTitle() : photo.getFileName());
        intent.putExtra(Intent.EXTRA_TEXT, emailText);
        intent.setType("text/plain");
        return intent;
    }

    /**
     * Puts the content URI in EXTRA_STREAM. Callers set the target package and the read permission
     * themselves, as doSocialShare does.
     */
    public static Intent getSharingIntentPhoto(final Photo photo, final Uri photoUri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, photoUri);
        intent.putExtra(Intent.EXTRA_TEXT, photo.getTitle() != null ? photo.getTitle() : photo.getFileName());
        intent.setType(photo.getMimeType());
        return intent;
    }


    // Social Share methods
    public ArrayList<SocialApp> getSocialSharingApps() {

        // COPY_LINK and MAIL are always first. They are followed by each installed app's value in
        // the order checked below, then OTHER while the flag is on.
        ArrayList<SocialApp> availableSocialApps = new ArrayList<>();

        availableSocialApps.add(SocialApp.COPY_LINK);
        availableSocialApps.add(SocialApp.MAIL);

        if (isAppPinterestInstalled) {
            availableSocialApps.add(SocialApp.PINTEREST);
        }
        if (isAppTwitterInstalled) {
            availableSocialApps.add(SocialApp.TWITTER);
        }
        if (isAppInstagramInstalled) {
            availableSocialApps.add(SocialApp.INSTAGRAM);
        }
        if (isAppFacebookInstalled) {
            availableSocialApps.add(SocialApp.FACEBOOK);
        }
        if (SOCIAL_SHARE_TO_OTHERS_ENABLED) {
            availableSocialApps.add(SocialApp.OTHER);
        }

        return availableSocialApps;
    }

    /**
     * Maps a SocialApp choice onto the same private actions the menu uses. Only MAIL uses the
     * photo set, passing it to ContentSharer.
     */
    public void sharePhotoToApp(Photo photo, PhotoSet photoSet, SocialApp socialApp) {
        switch (socialApp) {
            case COPY_LINK:
                onMenuCopyLinks(photo);
                break;
            case TWITTER:
                onMenuShareTwitter(photo);
                break;
            case FACEBOOK:
                onMenuShareFacebook(photo);
                break;
            case INSTAGRAM:
                onMenuShareInstagram(photo);
                break;
            case PINTEREST:
                onMenuSharePinterest(photo);
                break;
            case MAIL:
                onMenuShareMail(photo, photoSet);
                break;
            case OTHER:
                onMenuShareOther(photo);
                break;
        }
    }

    /**
     * Same mapping as the PhotoSet overload, except that MAIL passes the favorites set to
     * ContentSharer.
     */
    public void sharePhotoToApp(Photo photo, FavoritesSet favoritesSet, SocialApp socialApp) {

        switch (socialApp) {
            case COPY_LINK:
                onMenuCopyLinks(photo);
                break;
            case TWITTER:
                onMenuShareTwitter(photo);
                break;
            case FACEBOOK:
                onMenuShareFacebook(photo);
                break;
            case INSTAGRAM:
                onMenuShareInstagram(photo);
                break;
            case PINTEREST:
                onMenuSharePinterest(photo);
                break;
            case MAIL:
                onMenuShareMail(photo, favoritesSet);
                break;
            case OTHER:
                onMenuShareOther(photo);
                break;
        }

    }

    /**
     * Starts the ContentSharer mail intent directly, with no chooser, and only if some activity
     * can handle it.
     */
    private void onMenuShareMail(final Photo photo, final PhotoSet photoSet) {

        final Intent intent = ContentSharer.getSharingIntent(photo, photoSet, context);

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            ContextCompat.startActivity(context, intent, null);
        }
    }

    private void onMenuShareMail(final Photo photo, final FavoritesSet favoritesSet) {

        final Intent intent = ContentSharer.getSharingIntent(photo, favoritesSet, context);

        if (intent.resolveActivity(context.getPackageManager()) != null) {
            ContextCompat.startActivity(context, intent, null);
        }
    }

    private void onMenuCopyLinks(Photo photo) {

        // The links are formatted by FormatUtils for the FULL_SIZE thumbnail type.
        String strLinks = FormatUtils.formatLinks(photo, ThumbnailType.FULL_SIZE);

        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip replaces whatever the primary clipboard held; "Links" is only the clip's label.
        ClipData clipData = ClipData.newPlainText("Links", strLinks);
        clipboardManager.setPrimaryClip(clipData);

        Toast.makeText(context, R.string.links_copied_to_clipboard_label, Toast.LENGTH_SHORT).show();
    }


}

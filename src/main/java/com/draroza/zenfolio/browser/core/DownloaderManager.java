package com.draroza.zenfolio.browser.core;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.Photo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import rx.Observable;
import timber.log.Timber;

/**
 * Hands photo downloads to the system download manager, which fetches them in the background and
 * shows their progress and failures in its notifications. Each photo becomes one file in the
 * device's pictures folder, in a subfolder named after the set when one is given.
 */
public class DownloaderManager {

    private static final String HEADER_KEYRING = "X-Zenfolio-Keyring";

    private final Context context;
    private final Config config;
    private final UploadManager.OnGetHeadersCallback headersCallback;

    public DownloaderManager(Context context, Config config, UploadManager.OnGetHeadersCallback headersCallback) {
        this.context = context;
        this.config = config;
        this.headersCallback = headersCallback;
    }

    /**
     * Queues one download per photo, at the given size. Emits the names of the files queued. When
     * some photos cannot be queued, the others are still queued and the Observable ends with an
     * error naming the ones that failed.
     *
     * @param folderName  subfolder of the pictures folder, or null for the pictures folder itself
     * @param description text shown under each download in the notification, or null for none
     * @param keyring     keyring for password-protected photos, sent as X-Zenfolio-Keyring, or null
     */
    public Observable<List<String>> submitDownloads(Collection<Photo> photos, String folderName, ThumbnailType thumbnailType,
                                                    String description, String keyring) {
        return Observable.fromCallable(() -> {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            // Read once for the whole batch, so every photo is sent with the same token.
            Map<String, String> headers = headersCallback != null ? headersCallback.getHeaders() : null;

            List<String> names = new ArrayList<>();
            List<String> failed = new ArrayList<>();
            for (Photo photo : photos) {
                String name = getFileName(photo);
                try {
                    String url = ImageHelper.getThumbnailPhotoUri(photo, thumbnailType);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            request.addRequestHeader(header.getKey(), header.getValue());
                        }
                    }
                    if (keyring != null) {
                        request.addRequestHeader(HEADER_KEYRING, keyring);
                    }
                    request.setTitle(name);
                    if (description != null) {
                        request.setDescription(description);
                    }
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    if (config.getDownloadOverWIFIOnly()) {
                        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                    }
                    String subPath = TextUtils.isEmpty(folderName) ? name
                            : folderName.replace(File.separatorChar, '_') + File.separator + name;
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, subPath);

                    downloadManager.enqueue(request);
                    names.add(name);
                } catch (RuntimeException e) {
                    Timber.e(e, "Download of photo id=%d could not be queued", photo.getId());
                    failed.add(name);
                }
            }

            if (!failed.isEmpty()) {
                throw new IOException("Downloads could not be queued: " + TextUtils.join(", ", failed));
            }
            return names;
        });
    }

    /**
     * The photo's own file name; a photo without one is named after its id, with the extension of
     * its type.
     */
    private static String getFileName(Photo photo) {
        if (!TextUtils.isEmpty(photo.getFileName())) {
            return photo.getFileName().replace(File.separatorChar, '_');
        }
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(photo.getMimeType());
        return extension != null ? photo.getId() + "." + extension : String.valueOf(photo.getId());
    }
}

package com.draroza.zenfolio.browser.core;

import android.content.Context;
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

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

import rx.Observable;
import timber.log.Timber;

/**
 * Downloads photos over HTTP into the device's pictures folder, one file per photo named after
 * it, in a subfolder named after the set when one is given. Each request carries the app's
 * request headers, so the signed-in user's private photos can be fetched as well.
 */
public class DownloaderManager {

    private static final String HEADER_KEYRING = "X-Zenfolio-Keyring";

    private final Context context;
    private final Config config;
    private final UploadManager.OnGetHeadersCallback headersCallback;
    private final OkHttpClient httpClient = new OkHttpClient();

    public DownloaderManager(Context context, Config config, UploadManager.OnGetHeadersCallback headersCallback) {
        this.context = context;
        this.config = config;
        this.headersCallback = headersCallback;
    }

    /**
     * Downloads the photos one after another at the given size: a sized copy from the photo's
     * sized URL, or the original for FULL_SIZE. Emits the names of the files written. When some
     * photos fail, the others are still written and the Observable ends with an error naming the
     * ones that failed.
     *
     * @param folderName  subfolder of the pictures folder, or null for the pictures folder itself
     * @param description not used: the downloads run here and show no notification
     * @param keyring     keyring for password-protected photos, sent as X-Zenfolio-Keyring, or null
     */
    public Observable<List<String>> submitDownloads(Collection<Photo> photos, String folderName, ThumbnailType thumbnailType,
                                                    String description, String keyring) {
        return Observable.fromCallable(() -> {
            if (config.getDownloadOverWIFIOnly() && !NetworkStatusProvider.isConnectedToInternetViaWIFI(context)) {
                throw new IOException("Downloads are allowed over Wi-Fi only");
            }

            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            if (!TextUtils.isEmpty(folderName)) {
                folder = new File(folder, folderName.replace(File.separatorChar, '_'));
            }
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Folder " + folder + " could not be created");
            }

            // Read once for the whole batch, so every photo is sent with the same token.
            Map<String, String> headers = headersCallback != null ? headersCallback.getHeaders() : null;

            List<String> names = new ArrayList<>();
            List<String> failed = new ArrayList<>();
            for (Photo photo : photos) {
                String name = getFileName(photo);
                try {
                    // The sized URL is plain http; for FULL_SIZE it is the photo's original URL.
                    String url = ImageHelper.getThumbnailPhotoUriWithSn(photo, thumbnailType);
                    download(url, headers, keyring, new File(folder, name));
                    names.add(name);
                } catch (IOException | RuntimeException e) {
                    Timber.e(e, "Download of photo id=%d failed", photo.getId());
                    failed.add(name);
                }
            }

            if (!failed.isEmpty()) {
                throw new IOException("Downloads failed: " + TextUtils.join(", ", failed));
            }
            return names;
        });
    }

    /**
     * Writes the answer to a temporary file first, so a failed download leaves no partial file
     * under the photo's name.
     */
    private void download(String url, Map<String, String> headers, String keyring, File target) throws IOException {
        Request.Builder request = new Request.Builder().url(url);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        if (keyring != null) {
            request.header(HEADER_KEYRING, keyring);
        }

        File partial = new File(target.getPath() + ".part");
        try (Response response = httpClient.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            try (BufferedSink sink = Okio.buffer(Okio.sink(partial))) {
                sink.writeAll(response.body().source());
            }
            if ((target.exists() && !target.delete()) || !partial.renameTo(target)) {
                throw new IOException("File " + target + " could not be written");
            }
        } finally {
            if (partial.exists() && !partial.delete()) {
                Timber.w("Partial download %s not removed", partial);
            }
        }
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

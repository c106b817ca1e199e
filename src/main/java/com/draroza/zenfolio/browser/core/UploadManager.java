/*
 * Keeps an in-memory queue of media uploads, persists each element through the model, starts
 * binary HTTP uploads through the upload service, and posts state changes on the default EventBus.
 * The constructor wires everything together: it configures the upload service and registers a
 * broadcast receiver. That receiver's callbacks find queue elements by upload id in uploadMap and
 * update their status. The constructor also registers a media-store observer that auto-queues new
 * phone photos and videos, and it reloads persisted elements. An element added while no upload URL
 * is known, or while the auto-upload conditions fail, waits in the queue with status ADDED until
 * refreshRequests starts it. The queue and map are shared by the observer, the receiver and
 * callers; add and addAll write them under a lock on uploadQueue.
 */
package com.draroza.zenfolio.browser.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.annimon.stream.Collectors;
import com.annimon.stream.Objects;
import com.annimon.stream.Stream;
import com.draroza.zenfolio.browser.event.UploadElementEvent;
import com.draroza.zenfolio.browser.event.UploadQueueEvent;
import com.draroza.zenfolio.browser.lib.uploadservice.BinaryUploadRequest;
import com.draroza.zenfolio.browser.lib.uploadservice.HttpUploadRequest;
import com.draroza.zenfolio.browser.lib.uploadservice.Logger;
import com.draroza.zenfolio.browser.lib.uploadservice.MultipartUploadRequest;
import com.draroza.zenfolio.browser.lib.uploadservice.ServerResponse;
import com.draroza.zenfolio.browser.lib.uploadservice.UploadInfo;
import com.draroza.zenfolio.browser.lib.uploadservice.UploadNotificationConfig;
import com.draroza.zenfolio.browser.lib.uploadservice.UploadService;
import com.draroza.zenfolio.browser.lib.uploadservice.UploadServiceBroadcastReceiver;
import com.draroza.zenfolio.browser.lib.uploadservice.okhttp.OkHttpStack;
import com.draroza.zenfolio.browser.utils.LocalyticsUtils;
import com.draroza.zenfolio.browser.utils.MediaUtils;
import com.draroza.zenfolio.core.GroupHierarchy;
import com.draroza.zenfolio.core.MediaType;
import com.draroza.zenfolio.core.UploadElement;
import com.draroza.zenfolio.model.dto.PhotoSet;

import java.io.FileNotFoundException;
import java.io.InvalidObjectException;
import java.net.MalformedURLException;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class UploadManager {
    private final static boolean AUTO_DELETE_UPLOADED_ELEMENTS = false;
    /**
     * Prefixes matched against content types; for example "image/jpeg" starts with "image".
     */
    private static final String MIME_TYPE_IMAGE = "image";
    private static final String MIME_TYPE_VIDEO = "video";
    /**
     * HTTP method used by both request builders below.
     */
    public static final String HTTP_METHOD_POST = "POST";

    /**
     * Static, so uris seen by any instance are remembered across instances. It is read and written
     * only inside blocks synchronized on the set itself, which stops the observer from queuing the
     * same media twice when the provider notifies repeatedly.
     */
    private static final HashSet<Uri> recentUris = new HashSet<>();
    private final Config config;
    private final UploadNotificationConfig notificationConfig;
    /**
     * Insertion-ordered list of every element known to this manager, whatever its status; the
     * counters and per-user views read from it.
     */
    private final Queue<UploadQueueElement> uploadQueue = new ArrayDeque<>();
    /**
     * Maps an upload service id to its queue element so broadcast callbacks can find the element;
     * elements with no started upload have no entry.
     */
    private final Map<String, UploadQueueElement> uploadMap = new HashMap<>();
    /**
     * Supplies headers afresh each time a request is started (see startRequest).
     */
    private final OnGetHeadersCallback headersCallback;
    private final Context context;
    private final Model model;
    private final AuthManager authManager;
    public boolean needResume = false;

    public int currentIndex = 0;

    public interface OnGetHeadersCallback {
        Map<String, String> getHeaders();
    }

    /**
     * Receives status broadcasts from the upload service once registered in the constructor. Each
     * callback ignores upload ids not in uploadMap; otherwise it updates the element's status,
     * persists it through the model and posts an UploadElementEvent.
     */
    public class UploadStatusReceiver extends UploadServiceBroadcastReceiver {
        /**
         * Time of the last posted progress event, used to post at most one progress event per 500
         * ms.
         */
        private long lastRefreshTime = 0;
        
        @Override
        public void onProgress(Context context, final UploadInfo uploadInfo) {
            UploadQueueElement item = uploadMap.get(uploadInfo.getUploadId());
            if (item != null) {
                // The first progress report moves an element to PENDING and persists it; later
                // reports skip the store because the status already matches.
                if (item.getUploadElement().getStatus() != UploadElement.Status.PENDING) {
                    item.getUploadElement().setStatus(UploadElement.Status.PENDING);
                    model.storeUploadElement(item.uploadElement);
                }
                long totalBytes = uploadInfo.getTotalBytes();
                // If the reported uploaded count exceeds the total, the total is subtracted from
                // it, and the result is then capped at the total. With a total of 1000, a report
                // of 1200 gives 200, and a report of 2500 gives 1500, which is capped to 1000.
                long uploadedBytes = (uploadInfo.getUploadedBytes() > totalBytes) ? uploadInfo.getUploadedBytes() - totalBytes : uploadInfo.getUploadedBytes();
                // sometimes uploadedBytes > totalBytes
                if (uploadedBytes > totalBytes) {
                    uploadedBytes = totalBytes;
                }
                item.setTotalBytes(totalBytes);
                item.setUploadedBytes(uploadedBytes);
                long currentTime = System.currentTimeMillis();
                // Byte counts are always recorded on the element, but an event is posted only when
                // more than 500 ms have passed since the last one. A report arriving 300 ms after
                // a post updates the counts silently.
                if (currentTime - lastRefreshTime > 500) {
                    EventBus.getDefault().post(new UploadElementEvent(item, null));
                    lastRefreshTime = currentTime;
                }
            }
        }

        @Override
        public void onCancelled(Context context, UploadInfo uploadInfo) {
            UploadQueueElement item = uploadMap.get(uploadInfo.getUploadId());
            if (item != null) {
                // A cancelled upload is recorded as FAILED, so refreshRequests treats it like any
                // failure and may restart it.
                item.getUploadElement().setStatus(UploadElement.Status.FAILED);
                model.storeUploadElement(item.uploadElement);
                EventBus.getDefault().post(new UploadElementEvent(item, null));
            }
        }

        @Override
        public void onError(Context context, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
            UploadQueueElement item = uploadMap.get(uploadInfo.getUploadId());
            // An error arriving for an element already COMPLETED is ignored, so a late error does
            // not overwrite completion.
            if (item != null && item.getUploadElement().getStatus() != UploadElement.Status.COMPLETED) {
                item.getUploadElement().setStatus(UploadElement.Status.FAILED);
                model.storeUploadElement(item.uploadElement);
                EventBus.getDefault().post(new UploadElementEvent(item, null));
            }
        }

        @Override
        public void onCompleted(Context context, UploadInfo uploadInfo, ServerResponse serverResponse) {
            UploadQueueElement item = uploadMap.get(uploadInfo.getUploadId());
            if (item != null) {
                // Completion requires HTTP 200 and a body that parses as a long; that number is
                // passed in the event. A 200 whose body does not parse leaves the status unchanged
                // and posts nothing.
                if (serverResponse.getHttpCode() == 200) {
                    String result = serverResponse.getBodyAsString();
                    try {
                        Long idLong = Long.parseLong(result);
                        item.getUploadElement().setStatus(UploadElement.Status.COMPLETED);
                        model.storeUploadElement(item.uploadElement);
                        EventBus.getDefault().post(new UploadElementEvent(item, idLong));
                        trackEvent(item.getUploadElement());
                    } catch (NumberFormatException e) {
                    }
                } else {
                    // Any HTTP code other than 200 marks the element FAILED and persists that.
                    String msg = serverResponse.getBodyAsString();
                    item.getUploadElement().setStatus(UploadElement.Status.FAILED);
                    model.storeUploadElement(item.uploadElement);
                    EventBus.getDefault().post(new UploadElementEvent(item, null));
                }
            }
        }
    }

    /**
     * Pairs a persisted UploadElement with its media details and with the latest byte progress
     * recorded by the receiver.
     */
    public static class UploadQueueElement {
        private MediaUtils.MediaInfo mediaInfo;
        private UploadElement uploadElement;
        private long totalBytes;
        private long uploadedBytes;
        /**
         * Set only when a restored element's media info could not be read, so the element still
         * carries its source uri.
         */
        public Uri uri;

        public UploadQueueElement(UploadElement uploadElement, MediaUtils.MediaInfo mediaInfo) {
            this.mediaInfo = mediaInfo;
            this.uploadElement = uploadElement;
        }

        public MediaUtils.MediaInfo getMediaInfo() {
            return mediaInfo;
        }

        public long getTotalBytes() {
            return totalBytes;
        }

        public long getUploadedBytes() {
            return uploadedBytes;
        }

        public void setUploadedBytes(long uploadedBytes) {
            this.uploadedBytes = uploadedBytes;
        }

        public void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        public void setMediaInfo(MediaUtils.MediaInfo mediaInfo) {
            this.mediaInfo = mediaInfo;
        }
        
        public UploadElement getUploadElement() {
            return uploadElement;
        }
    }

    /**
     * The order matters here. The upload service namespace and OkHttp stack are set before any
     * request can start, and the receiver is registered before restored elements are mapped. The
     * notification config is built last, which works because restoring only queues elements and
     * never starts them.
     */
    public UploadManager(Context context, OkHttpClient okHttpClient, OnGetHeadersCallback callback, final Model model, final Config config, final AuthManager authManager) {
        this.context = context;
        this.model = model;
        this.headersCallback = callback;
        this.config = config;
        this.authManager = authManager;

        // These are static settings on UploadService, shared by every upload in the process.
        UploadService.NAMESPACE = "com.draroza.zenfolio";
        UploadService.HTTP_STACK = new OkHttpStack(okHttpClient);
        Logger.setLogLevel(Logger.LogLevel.OFF);
        // The action is the package name plus a fixed suffix; status broadcasts on that action
        // reach UploadStatusReceiver.
        context.registerReceiver(new UploadStatusReceiver(), new IntentFilter(context.getPackageName() + ".uploadservice.broadcast.status"));

        // The Handler is bound to the calling thread's looper, so onChange runs on that thread.
        ContentObserver observer = new ContentObserver(new Handler()) {
            @Override
            public boolean deliverSelfNotifications() {
                return super.deliverSelfNotifications();
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Uri foundUri = null;

                // Nothing is queued unless the auto-queue setting is on and selfChange is false;
                // setting uri to null skips the add step below.
                if (config.getAutoQueuePhonePhotos() && !selfChange) {
                    // if we get /external/images/media then find the last item and use only it
                    if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)) {
                        // A notification on the collection uri names no single item, so the last
                        // row the query returns is taken as the new item. Its id is appended to
                        // the collection uri; for example, id 42 on the images collection gives
                        // that collection uri ending in /42.
                        try {
                            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
                            if (cursor != null && cursor.moveToLast()) {
                                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                                cursor.close();
                                foundUri = ContentUris.withAppendedId(uri, id);
                                if (!isUriAdded(foundUri)) {
                                    addUri(foundUri);
                                    uri = foundUri;
                                } else {
                                    // That item is already recorded, so it is not queued again.
                                    return;
                                }
                            } else {
                                if (cursor != null) {
                                    cursor.close();
                                }
                                uri = null;
                            }
                        } catch (SecurityException e) {
                            // Without storage permission the query throws; the change is logged
                            // and skipped.
                            Timber.e("Cannot read external storage!");
                            uri = null;
                        }

                    } else if (isUriAdded(uri)) {
                        // A specific item uri already recorded is skipped; a new one is recorded
                        // before it is queued.
                        return;
                    } else {
                        addUri(uri);
                    }
                } else {
                    uri = null;
                }

                if (uri != null) {
                    try {
                        // Passing no photo set makes add resolve the current user's default
                        // gallery. The work runs on the io scheduler, and errors are only logged.
                        add(null, null, authManager.getCurrentUsername(), new Uri[]{uri})
                                .subscribeOn(Schedulers.io())
                                .subscribe(result -> { }, e -> Timber.e(e.getMessage()));
                    } catch (Exception e) {
                        Timber.e(e.getMessage());
                    }
                }

                config.getAutoQueuePhonePhotos();
            }

            // A uri counts as added when it equals a recorded uri.
            private boolean isUriAdded(Uri uri) {
                // Linear scan under the set's lock, since the observer and other instances share
                // the set.
                synchronized (recentUris) {
                    for (Uri u : recentUris) {
                        if (u.equals(uri)) {
                            return true;
                        }
                    }
                    return false;
                }
            }

            private void addUri(Uri uri) {
                synchronized (recentUris) {
                    recentUris.add(uri);
                }
            }
        };
        // notifyForDescendants is true, so changes to individual item uris under either collection
        // also reach the observer.
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
        context.getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, observer);

        //restore upload queue
        List<UploadElement> elements = model.loadUploadElements(null);
        // Restored elements enter the queue with their stored status; none of them is started
        // here.
        addAll(elements);

        // On API 26 and later, notifications need a channel. It is created with low importance and
        // no sound, and upload notifications are tied to it by its id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Get a reference to the NotificationManager:
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Configure the notification channel.
            NotificationChannel notificationChannel = new NotificationChannel("upload_notification_channel", "Upload", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null, null);

            notificationManager.createNotificationChannel(notificationChannel);

            notificationConfig = new UploadNotificationConfig()
                    .setRingToneEnabled(false)
                    .setNotificationChannelId("upload_notification_channel");
        } else {
            notificationConfig = new UploadNotificationConfig()
                    .setRingToneEnabled(false);
        }
    }

    /**
     * Rebuilds the queue from persisted elements under the queue lock. An element whose loading
     * throws is logged and skipped, so one bad record does not stop the rest.
     */
    private void addAll(List<UploadElement> elements) {
        synchronized (uploadQueue) {
            for (UploadElement element : elements) {
                try {
                    MediaUtils.MediaInfo mediaInfo = MediaUtils.getMediaInfoFromUri(context, element.getUri());
                    UploadQueueElement uploadQueueElement = new UploadQueueElement(element, mediaInfo);
                    // A stored upload id may belong to an upload still running in the service, so
                    // it is stopped. The id is still mapped below, so any later broadcast for it
                    // finds the element.
                    if (element.getUploadId() != null) {
                        UploadService.stopUpload(element.getUploadId());
                    }
                    if (mediaInfo == null) {
                        uploadQueueElement.uri = element.getUri();
                    }
                    uploadQueue.add(uploadQueueElement);
                    // One ADDED queue event is posted per restored element.
                    EventBus.getDefault().post(new UploadQueueEvent(UploadQueueEvent.Event.ADDED));
                    if (element.getUploadId() != null) {
                        uploadMap.put(element.getUploadId(), uploadQueueElement);
                    }
                } catch (Exception e) {
                    Timber.e("Error while loading upload queue list" + e.getMessage());
                }
            }
        }
    }

    /**
     * Nothing happens until the result is subscribed. The model's deletion is merged with an
     * in-memory step that drops elements with matching ids from the queue and map. That step posts
     * one REMOVED event per element and emits true when done.
     */
    public Observable<Boolean> remove(Collection<Long> ids) {
        return Observable.merge(model.removeUploadElements(ids), Observable.fromCallable(() -> {
            Iterator<UploadQueueElement> iterator = uploadQueue.iterator();
            while (iterator.hasNext()) {
                UploadQueueElement element = iterator.next();
                if (ids.contains(element.getUploadElement().getId())) {
                    iterator.remove();
                    String uploadId = element.getUploadElement().getUploadId();
                    // Elements that never started have a null upload id; since no null key is ever
                    // stored, removing it leaves the map unchanged.
                    uploadMap.remove(uploadId);
                    EventBus.getDefault().post(new UploadQueueEvent(UploadQueueEvent.Event.REMOVED));
                }
            }
            return true;
        }));
    }

    /**
     * Entry point for queuing uris. Without a photo set, it looks up the uploading user's default
     * upload gallery. If an id comes back, that gallery is loaded and its group element used;
     * otherwise the uris are queued with no photo set, so they get no url and wait for
     * refreshRequests. concatMapDelayError holds back errors until the other emissions finish.
     */
    public Observable<Boolean> add(PhotoSet photoSet, Map<String, String> params, String uploadingUsername, Uri... uris) {
        if (photoSet == null) {
            return model.loadUserDefaultUploadGalleryId(uploadingUsername).concatMapDelayError(newId -> {
                if (newId != null) {
                    return model.loadPhotoSet(false, newId).concatMapDelayError(gal -> addInternal(gal.getGroupElement(), params, uploadingUsername, uris));
                } else {
                    return addInternal(photoSet, params, uploadingUsername, uris);
                }
            });
        } else {
            return addInternal(photoSet, params, uploadingUsername, uris);
        }
    }

    /**
     * Nothing is queued until subscribed. Each uri goes in order to the private single-uri add,
     * which Java picks over the public varargs overload because a non-varargs match is preferred.
     * The first uri that throws ends the loop, its error reaches the subscriber, and the remaining
     * uris are not queued.
     */
    Observable<Boolean> addInternal(PhotoSet photoSet, Map<String, String> params, String uploadingUsername, Uri... uris) {
        return Observable.fromCallable(() -> {
            for (Uri uri : uris) {
                add(photoSet, params, uploadingUsername, uri);
            }
            return true;
        });
    }

    /**
     * The content type picks the url: image types use the set's upload url, video types its video
     * url, and any other type gets none. Media info comes from the full lookup, with the simple
     * lookup as a fallback. The element is added to the queue and map before the model persists
     * it.
     */
    private void add(PhotoSet photoSet, Map<String, String> params, String uploadingUsername, Uri uri) throws FileNotFoundException, MalformedURLException, InvalidObjectException {
        try {
            MediaUtils.MediaInfo mediaInfo = null;
            String url = null;

            String contentType = context.getContentResolver().getType(uri);
            if (contentType.startsWith(MIME_TYPE_IMAGE)) {
                url = (photoSet != null) ? photoSet.getUploadUrl() : null;
            } else if (contentType.startsWith(MIME_TYPE_VIDEO)) {
                url = (photoSet != null) ? photoSet.getVideoUploadUrl() : null;
            }

            mediaInfo = MediaUtils.getMediaInfoFromUri(context, uri);
            if (mediaInfo == null) {
                mediaInfo = MediaUtils.getMediaInfoFromUriSimple(context, uri);
            }

            if (mediaInfo != null) {
                // An upload starts at once only when there is a url, auto-upload is on, and either
                // wifi-only is off or wifi is connected. For example, with a url and wifi-only on
                // but no wifi, the element waits with status ADDED and no upload id.
                String uploadId = (url != null && config.getAutoUploadPhotos() && (!config.getAutoUploadPhotosWhenWIFIOnly() || (config.getAutoUploadPhotosWhenWIFIOnly() && NetworkStatusProvider.isConnectedToInternetViaWIFI(context)))) ? startRequest(url, mediaInfo, params) : null;
                UploadElement element = new UploadElement();
                element.setStatus(UploadElement.Status.ADDED);
                element.setUploadId(uploadId);
                element.setPhotoSetId((photoSet != null) ? photoSet.getId() : null);
                element.setUri(uri);
                element.setUsername(uploadingUsername);

                UploadQueueElement queueElement = new UploadQueueElement(element, mediaInfo);
                synchronized (uploadQueue) {
                    uploadQueue.add(queueElement);
                    if (uploadId != null) {
                        uploadMap.put(uploadId, queueElement);
                    }
                }
                // The element is persisted under the uploading user, then two events are posted:
                // one for the element and one for the queue change.
                model.addUploadElement(element, uploadingUsername);
                EventBus.getDefault().post(new UploadElementEvent(queueElement, null));
                EventBus.getDefault().post(new UploadQueueEvent(UploadQueueEvent.Event.ADDED));
            } else {
                // A uri with no readable media info is not queued; the exception is logged below
                // and rethrown to the caller.
                throw new InvalidObjectException("No media info available for Uri: " + uri);
            }
        } catch (Exception e) {
            Timber.e(e.getMessage());
            throw e;
        }
    }

    /**
     * Nothing runs until subscribed; the method then restarts uploads for queued elements with
     * status ADDED or FAILED. Each distinct non-zero photo set id is loaded once, so five elements
     * in two galleries cost two loads. An element whose set was not loaded falls back to the given
     * photoSet, and the media type chooses the image or video url. A started element gets its new
     * upload id, status ADDED and the set's id, and is mapped by that id.
     */
    public Observable<Boolean> refreshRequests(PhotoSet photoSet) {
        return Observable.fromCallable(() -> {
            // reload the photosets of queued elements to get their current upload urls
            Set<Long> ids = new HashSet<>();
            for (UploadQueueElement uploadElement : uploadQueue) {
                UploadElement element = uploadElement.getUploadElement();
                if (element != null) {
                    if (element.getPhotoSetId() != null && element.getPhotoSetId() != 0) {
                        ids.add(element.getPhotoSetId());
                    }
                }
            }
            Map<Long, PhotoSet> sets = new HashMap<>();
            for (Long id : ids) {
                // toBlocking().first() blocks the subscribing thread until the set loads.
                GroupHierarchy groupHierarchy = model.loadPhotoSet(false, id).toBlocking().first();
                PhotoSet set = (PhotoSet) groupHierarchy.getGroupElement();
                sets.put(groupHierarchy.getId(), set);
            }

            for (UploadQueueElement uploadElement : uploadQueue) {
                UploadElement element = uploadElement.getUploadElement();
                if (element != null && (element.getStatus() == UploadElement.Status.ADDED || element.getStatus() == UploadElement.Status.FAILED)) {
                    PhotoSet set = (element.getPhotoSetId() != null) ? sets.get(element.getPhotoSetId()) : null;
                    if (set == null) {
                        set = photoSet;
                    }
                    String url = null;
                    if (uploadElement.getMediaInfo() != null) {
                        if (uploadElement.getMediaInfo().getType() == MediaType.IMAGE) {
                            url = (set != null) ? set.getUploadUrl() : null;
                        } else if (uploadElement.getMediaInfo().getType() == MediaType.VIDEO) {
                            url = (set != null) ? set.getVideoUploadUrl() : null;
                        }
                    }
                    if (url != null) {
                        try {
                            String uploadId = startRequest(url, uploadElement.mediaInfo, null);
                            element.setUploadId(uploadId);
                            element.setStatus(UploadElement.Status.ADDED);
                            element.setPhotoSetId((set != null) ? set.getId() : null);
                            if (uploadId != null) {
                                uploadMap.put(uploadId, uploadElement);
                            }
                        } catch (FileNotFoundException | MalformedURLException e) {
                            // A file or url error only prints a stack trace; the element keeps its
                            // previous id and status because the setters run after startRequest.
                            e.printStackTrace();
                        }
                    }
                }
            }
            return true;
        });
    }

    /**
     * Every request built here is binary. Any extra params become request parameters, and the
     * headers are fetched from headersCallback on each call. The notification title is set to this
     * media's title, and with zero max retries the upload is not retried automatically.
     * startUpload returns the id the upload service uses in its broadcasts.
     */
    private String startRequest(String url, MediaUtils.MediaInfo mediaInfo, Map<String, String> params) throws FileNotFoundException, MalformedURLException {
        final HttpUploadRequest request;
        // for content uri -- we must open through content resolver
        request = startBinaryRequest(url, mediaInfo, params);
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> pair : params.entrySet()) {
                request.addParameter(pair.getKey(), pair.getValue());
            }
        }
        for (Map.Entry<String, String> header : headersCallback.getHeaders().entrySet()) {
            request.addHeader(header.getKey(), header.getValue());
        }
        return request
                .setNotificationConfig(notificationConfig.setTitleForAllStatuses(mediaInfo.title))
                .setMaxRetries(0)
                .startUpload();
    }

    /**
     * Sends the raw bytes as a POST body to the url extended with the query parameters filename,
     * modified and fileNameExtension, the last of which also carries the file name. The modified
     * value is the date's toString, or the current time when the media has no date. The content
     * type comes from the media info or, failing that, the content resolver; with neither, no
     * Content-Type header is added. A file path is used when known, otherwise the uri string.
     */
    HttpUploadRequest startBinaryRequest(String url, MediaUtils.MediaInfo mediaInfo, Map<String, String> params) throws FileNotFoundException, MalformedURLException {
        String modified = (mediaInfo.dateModified != null) ? mediaInfo.dateModified.toString() : (new Date()).toString();

        Uri uri = Uri.parse(url)
                .buildUpon()
                .appendQueryParameter("filename", mediaInfo.filename)
                .appendQueryParameter("modified", modified)
                .appendQueryParameter("fileNameExtension", mediaInfo.filename)
                .build();

        String mimeType = (mediaInfo.getMimeType() != null) ? mediaInfo.getMimeType() : context.getContentResolver().getType(mediaInfo.getUri());
        BinaryUploadRequest request = (BinaryUploadRequest) new BinaryUploadRequest(context, uri.toString())
                .setFileToUpload((mediaInfo.path != null) ? mediaInfo.path : mediaInfo.uri.toString()).setUsesFixedLengthStreamingMode(true);
        HttpUploadRequest binaryRequest = request.setMethod(HTTP_METHOD_POST);
        if (mimeType != null) {
            binaryRequest.addHeader("Content-Type", mimeType);
        }

        return binaryRequest;
    }

    /**
     * Builds a multipart POST with the file in part "userfile" and with filename and modified as
     * UTF-8 form fields. It uses the path and dateModified directly, without the fallbacks of the
     * binary request.
     */
    HttpUploadRequest startMultiPartRequest(String url, MediaUtils.MediaInfo mediaInfo, Map<String, String> params) throws FileNotFoundException, MalformedURLException {
        MultipartUploadRequest request = (MultipartUploadRequest) new MultipartUploadRequest(context, url)
                .addFileToUpload(mediaInfo.path, "userfile")
                .addParameter("filename", mediaInfo.filename)
                .addParameter("modified", mediaInfo.dateModified.toString()).setUtf8Charset()
                .setUsesFixedLengthStreamingMode(true)
                .setNotificationConfig(notificationConfig);
        return (MultipartUploadRequest) request.setMethod(HTTP_METHOD_POST);
    }

    /**
     * Returns a new list, taken under the queue lock, of elements whose username equals the given
     * one; a null username matches elements that have no username.
     */
    public Collection<UploadQueueElement> getUploadQueue(String username) {
        synchronized (uploadQueue) {
            Stream<UploadQueueElement> stream = Stream.of(uploadQueue);

            Stream<UploadQueueElement> filtered = stream.filter(value -> Objects.equals(value.getUploadElement().getUsername(), username));

            return filtered.collect(Collectors.toList());
        }
    }

    public long getUploadQueueElementCount(String username) {
        synchronized (uploadQueue) {
            // Applies the same username filter as getUploadQueue but only counts, and it also
            // skips elements without an upload element.
            return Stream.of(uploadQueue).filter(v -> v.getUploadElement() != null && Objects.equals(v.getUploadElement().getUsername(), username)).count();
        }
    }

    /**
     * Stops the upload in the service; any cancellation broadcast then goes to onCancelled, which
     * marks the element FAILED.
     */
    public void cancelUpload(String uploadId) {
        UploadService.stopUpload(uploadId);
    }
    
    public void cancelAllUpload() {
        UploadService.stopAllUploads();
    }

    /**
     * Called from onCompleted. An image upload sends an analytics event, a video upload only
     * writes a log line, and other types do nothing.
     */
    public void trackEvent(UploadElement element) {
        String contentType = context.getContentResolver().getType(element.getUri());
        if (contentType.startsWith(MIME_TYPE_IMAGE)) {
            LocalyticsUtils.track(LocalyticsUtils.LOCALYTICS_EVENT_NAME_UPLOADED_PHOTO);
        } else if (contentType.startsWith(MIME_TYPE_VIDEO)) {
            Log.e("zenfolio.log", "video uploaded");
        }
    }

    private void onDeleteDone() {

    }

    private void onDeleteError(Throwable e) {
        // Logs the error at debug level together with the throwable.
        Timber.d(e, "Error while deletong upload elements!");
    }

    private void onDeleteResult(Boolean result) {

    }

    /**
     * Reports the upload service's own state, not this queue's.
     */
    public static boolean isUploading() {
        return UploadService.isUploading();
    }
    public int getTotalIndex(){
        // Counts every queued element, for all users and all statuses.
        return uploadQueue.size();
    }
    public int totalCompleted(){
        // Counts COMPLETED elements across all users.
        int completed = 0;
        for(UploadQueueElement element : uploadQueue)
            if(element.getUploadElement().getStatus() == UploadElement.Status.COMPLETED) ++completed;
        return completed;
    }

    public int totalFailed(){
        // Counts FAILED elements across all users, which includes cancelled uploads because
        // onCancelled also marks them FAILED.
        int failed = 0;
        for(UploadQueueElement element : uploadQueue)
            if(element.getUploadElement().getStatus() == UploadElement.Status.FAILED) ++failed;
        return failed;
    }
}

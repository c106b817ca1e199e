/*
 * Runs queued HTTP uploads in the background and reports each one's progress and end. startUpload
 * puts a task into the static tasks map and starts the service with the task's upload id.
 * onStartCommand looks the task up, binds it to this service once and runs it on the thread pool.
 * When the task ends it broadcasts its final status, leaves the map and asks the main thread to
 * stop the service if the map is empty. The map is shared between the callers' side and the
 * service, and lastStartId makes sure that only the most recent start can stop the service.
 */
package com.draroza.zenfolio.browser.lib.uploadservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.draroza.zenfolio.browser.lib.uploadservice.okhttp.OkHttpStack;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Runs the uploads that HttpUploadRequest.startUpload queues, several at a time on a thread pool,
 * and reports each one's progress and end as a broadcast with the action getActionBroadcast and
 * in the notification area. It stops itself when no upload is left.
 */
public class UploadService extends Service {

    private static final String TAG = UploadService.class.getSimpleName();

    /**
     * Prefix of the action of the intents that start this service.
     */
    public static String NAMESPACE = "com.draroza.zenfolio.browser.lib";

    /**
     * Sends the requests; set it before the first upload starts.
     */
    public static OkHttpStack HTTP_STACK;

    /**
     * Extra keys of the status broadcasts; PARAM_UPLOAD_ID is also the extra of the intent that
     * starts an upload.
     */
    static final String PARAM_UPLOAD_ID = "uploadId";
    static final String PARAM_STATUS = "status";
    static final String PARAM_UPLOAD_INFO = "uploadInfo";
    static final String PARAM_SERVER_RESPONSE = "serverResponse";
    static final String PARAM_EXCEPTION = "exception";

    /**
     * Values carried under PARAM_STATUS; every upload ends with exactly one of COMPLETED, ERROR or
     * CANCELLED.
     */
    static final int STATUS_IN_PROGRESS = 1;
    static final int STATUS_ERROR = 2;
    static final int STATUS_COMPLETED = 3;
    static final int STATUS_CANCELLED = 4;

    /**
     * Progress is reported at most this often, besides at the start and end of the body.
     */
    private static final long PROGRESS_INTERVAL_MILLIS = 200;

    /**
     * Every upload from startUpload until it has ended, keyed by upload id.
     */
    private static final Map<String, UploadTask> tasks = new ConcurrentHashMap<>();

    private ExecutorService executor;
    private Handler mainHandler;
    /**
     * stopSelf(startId) does nothing if a later start has arrived, so a new upload queued
     * meanwhile keeps the service alive.
     */
    private int lastStartId;

    static String getActionUpload() {
        return NAMESPACE + ".uploadservice.action.upload";
    }

    /**
     * The action of the status broadcasts: the app's package name followed by
     * ".uploadservice.broadcast.status".
     */
    public static String getActionBroadcast(Context context) {
        return context.getPackageName() + ".uploadservice.broadcast.status";
    }

    /**
     * Stops the upload with this id, which then reports itself cancelled. Unknown or ended ids are
     * ignored.
     */
    public static void stopUpload(String uploadId) {
        // The null check matters because ConcurrentHashMap.get throws on a null key.
        UploadTask task = (uploadId != null) ? tasks.get(uploadId) : null;
        if (task != null) {
            task.cancel();
        }
    }

    public static void stopAllUploads() {
        // Iterating a ConcurrentHashMap does not fail while tasks finish and remove themselves
        // concurrently.
        for (UploadTask task : tasks.values()) {
            task.cancel();
        }
    }

    /**
     * True while any upload is queued or running.
     */
    public static boolean isUploading() {
        return !tasks.isEmpty();
    }

    static void addTask(UploadTask task) {
        tasks.put(task.request.uploadId, task);
    }

    static void removeTask(UploadTask task) {
        // The two-argument remove drops the entry only while the id still maps to this very task.
        tasks.remove(task.request.uploadId, task);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Uses one thread per available core, and at least one, so that many uploads can run side
        // by side.
        executor = Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors()));
        // stopIfIdle is posted here from pool threads, so it runs on the main thread, the same
        // thread as onStartCommand, and lastStartId is only used there.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Recorded first, so any later stopIfIdle stops the service only if no newer start has
        // come in.
        lastStartId = startId;
        UploadTask task = null;
        // A null intent or one with another action starts no upload and leads only to the idle
        // check.
        if (intent != null && getActionUpload().equals(intent.getAction())) {
            String uploadId = intent.getStringExtra(PARAM_UPLOAD_ID);
            task = (uploadId != null) ? tasks.get(uploadId) : null;
        }
        // attach refuses a task that is already bound, so a repeated start for the same id does
        // not run it twice.
        if (task != null && task.attach(this)) {
            Logger.debug(TAG, "Queued upload " + task.request.uploadId);
            executor.execute(task);
        } else {
            stopIfIdle();
        }
        // The service is not restarted after being killed, since its tasks live only in this
        // process's static map.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // shutdown interrupts nothing; tasks that were already submitted still run to the end.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Called on the pool thread at the end of UploadTask.run, after the final broadcast.
     */
    private void onTaskFinished(UploadTask task) {
        removeTask(task);
        mainHandler.post(this::stopIfIdle);
    }

    /**
     * Stops the service once no upload is left, unless it has been started again meanwhile.
     */
    private void stopIfIdle() {
        if (tasks.isEmpty()) {
            stopSelf(lastStartId);
        }
    }

    private void broadcast(int status, UploadInfo uploadInfo, ServerResponse serverResponse, Exception exception) {
        // setPackage keeps the broadcast within this app.
        Intent intent = new Intent(getActionBroadcast(this))
                .setPackage(getPackageName())
                .putExtra(PARAM_STATUS, status)
                .putExtra(PARAM_UPLOAD_INFO, uploadInfo);
        if (serverResponse != null) {
            intent.putExtra(PARAM_SERVER_RESPONSE, serverResponse);
        }
        if (exception != null) {
            intent.putExtra(PARAM_EXCEPTION, exception);
        }
        sendBroadcast(intent);
    }

    /**
     * One upload: sends its request, retrying failures without an answer up to its maxRetries, and
     * reports how it goes.
     */
    static class UploadTask implements Runnable {
        final HttpUploadRequest request;
        /**
         * Derived from the upload id, so every update of one upload replaces the same
         * notification.
         */
        private final int notificationId;
        private UploadService service;
        /**
         * cancelled and call are written from other threads through cancel() and read on the pool
         * thread, hence volatile.
         */
        private volatile boolean cancelled;
        private volatile Call call;
        private long uploadedBytes;
        /**
         * Stays -1 until the body starts being written, which UploadInfo reports as an unknown
         * length.
         */
        private long totalBytes = -1;
        private long lastProgressTime;

        UploadTask(HttpUploadRequest request) {
            this.request = request;
            this.notificationId = request.uploadId.hashCode();
        }

        /**
         * Gives the task the service that runs it; false when it already has one.
         */
        synchronized boolean attach(UploadService service) {
            if (this.service != null) {
                return false;
            }
            this.service = service;
            return true;
        }

        void cancel() {
            // The flag is set before the call is read, so send() sees it even if cancel() runs
            // before a call exists.
            cancelled = true;
            Call current = call;
            if (current != null) {
                current.cancel();
            }
        }

        @Override
        public void run() {
            ServerResponse response = null;
            Exception failure = null;
            // Only failures that throw are retried; any HTTP answer, even 500, ends the loop. With
            // maxRetries 2 the request is sent at most three times, and a cancel stops it before
            // the next attempt.
            for (int attempt = 0; attempt <= request.maxRetries && !cancelled && response == null; attempt++) {
                try {
                    response = send();
                } catch (Exception e) {
                    failure = e;
                    Logger.error(TAG, "Upload " + request.uploadId + " failed", e);
                }
            }

            // The byte counts are those of the last attempt, since each write of the body resets
            // them.
            UploadInfo info = new UploadInfo(request.uploadId, uploadedBytes, totalBytes);
            // Codes 200 to 399 count as success, so a 302 completes while a 404 is reported as an
            // error along with the server's answer.
            if (response != null && response.getHttpCode() >= 200 && response.getHttpCode() < 400) {
                Logger.info(TAG, "Upload " + request.uploadId + " completed with " + response.getHttpCode());
                showNotification(STATUS_COMPLETED);
                service.broadcast(STATUS_COMPLETED, info, response, null);
            } else if (response != null) {
                Logger.info(TAG, "Upload " + request.uploadId + " answered with " + response.getHttpCode());
                showNotification(STATUS_ERROR);
                service.broadcast(STATUS_ERROR, info, response, null);
            } else if (cancelled) {
                Logger.info(TAG, "Upload " + request.uploadId + " cancelled");
                showNotification(STATUS_CANCELLED);
                service.broadcast(STATUS_CANCELLED, info, null, null);
            } else {
                showNotification(STATUS_ERROR);
                service.broadcast(STATUS_ERROR, info, null, failure);
            }
            // Always runs last, after the broadcast, so isUploading stays true until the final
            // status has been sent.
            service.onTaskFinished(this);
        }

        private ServerResponse send() throws IOException {
            // The body is built anew on each attempt and wrapped so that its writes are counted.
            RequestBody body = new ProgressBody(request.createRequestBody());
            Call newCall = HTTP_STACK.newCall(request.method, request.getRequestUrl(), request.headers.build(), body);
            // Stored so that cancel() can abort the running request.
            call = newCall;
            // cancel() may have run before the call was set
            if (cancelled) {
                newCall.cancel();
            }
            // Blocks this pool thread until the server answers or the call fails.
            return HTTP_STACK.execute(newCall);
        }

        private void onProgress(boolean force) {
            long now = SystemClock.elapsedRealtime();
            // Throttles progress updates: after a report at 1000 ms, a write at 1150 ms is skipped
            // and one at 1210 ms is reported.
            if (force || now - lastProgressTime >= PROGRESS_INTERVAL_MILLIS) {
                lastProgressTime = now;
                showNotification(STATUS_IN_PROGRESS);
                service.broadcast(STATUS_IN_PROGRESS, new UploadInfo(request.uploadId, uploadedBytes, totalBytes), null, null);
            }
        }

        private void showNotification(int status) {
            UploadNotificationConfig config = request.notificationConfig;
            if (config == null) {
                return;
            }
            NotificationManagerCompat manager = NotificationManagerCompat.from(service);
            // A cancelled upload removes its notification instead of showing an end state.
            if (status == STATUS_CANCELLED) {
                manager.cancel(notificationId);
                return;
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(service, config.getNotificationChannelId())
                    .setContentTitle(config.getTitle());
            if (status == STATUS_IN_PROGRESS) {
                // For example, 512 of 2048 bytes gives 25. The min keeps the value at 100 at most,
                // and an unknown or zero total shows an indeterminate bar.
                int percent = (totalBytes > 0) ? (int) (Math.min(uploadedBytes, totalBytes) * 100 / totalBytes) : 0;
                builder.setSmallIcon(android.R.drawable.stat_sys_upload)
                        .setContentText("Uploading")
                        .setProgress(100, percent, totalBytes <= 0)
                        .setOngoing(true)
                        .setOnlyAlertOnce(true);
            } else {
                builder.setSmallIcon(android.R.drawable.stat_sys_upload_done)
                        .setContentText((status == STATUS_COMPLETED) ? "Upload completed" : "Upload failed")
                        .setAutoCancel(true);
                // The sound is set only on end states, never on progress updates.
                if (config.isRingToneEnabled()) {
                    builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
                }
            }
            manager.notify(notificationId, builder.build());
        }

        /**
         * Passes the request body on, counting the bytes written and stopping when cancelled. Each
         * write of the body counts from zero again, as OkHttp may send it more than once.
         */
        private class ProgressBody extends RequestBody {
            private final RequestBody body;

            ProgressBody(RequestBody body) {
                this.body = body;
            }

            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            /**
             * -1 makes OkHttp send the body in chunks.
             */
            @Override
            public long contentLength() throws IOException {
                return request.usesFixedLengthStreamingMode ? body.contentLength() : -1;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // The total comes from the wrapped body itself, so progress has a total even when
                // chunked mode hides the length from OkHttp.
                totalBytes = body.contentLength();
                uploadedBytes = 0;
                onProgress(true);
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        // Throwing here aborts the current write with an IOException; run's loop
                        // then stops because cancelled is set.
                        if (cancelled) {
                            throw new IOException("Upload cancelled");
                        }
                        super.write(source, byteCount);
                        // Bytes are counted only after the underlying sink has accepted them.
                        uploadedBytes += byteCount;
                        onProgress(false);
                    }
                });
                body.writeTo(counting);
                // The flush pushes the last buffered bytes through the counting sink before the
                // final report, so that report shows the full count.
                counting.flush();
                onProgress(true);
            }
        }
    }
}

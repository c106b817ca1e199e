package com.draroza.zenfolio.browser.lib.uploadservice;

import android.content.Context;
import android.content.Intent;

import com.draroza.zenfolio.browser.lib.uploadservice.schemehandlers.SchemeHandler;
import com.draroza.zenfolio.browser.lib.uploadservice.schemehandlers.SchemeHandlerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * An upload over HTTP, built by its setters and handed to UploadService by startUpload. Subclasses
 * say what the request body is.
 */
public abstract class HttpUploadRequest {

    protected final Context context;
    protected final String uploadId;
    protected final String serverUrl;
    protected String method = "POST";
    protected final Headers.Builder headers = new Headers.Builder();
    /**
     * Name and value pairs, kept in the order added; a name may repeat.
     */
    protected final List<String[]> parameters = new ArrayList<>();
    protected boolean usesFixedLengthStreamingMode = true;
    protected int maxRetries = 0;
    protected UploadNotificationConfig notificationConfig;

    /**
     * @param serverUrl absolute http or https URL the request is sent to
     */
    public HttpUploadRequest(Context context, String serverUrl) throws MalformedURLException {
        this.context = context.getApplicationContext();
        this.uploadId = UUID.randomUUID().toString();
        // Fails here, not later in the service, when the URL cannot be parsed.
        if (HttpUrl.parse(serverUrl) == null) {
            throw new MalformedURLException("Not an http or https URL: " + serverUrl);
        }
        this.serverUrl = serverUrl;
    }

    public HttpUploadRequest addHeader(String name, String value) {
        headers.add(name, value);
        return this;
    }

    public HttpUploadRequest addParameter(String name, String value) {
        parameters.add(new String[]{name, value});
        return this;
    }

    public HttpUploadRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    /**
     * With true the body is sent with a Content-Length header, with false in chunks.
     */
    public HttpUploadRequest setUsesFixedLengthStreamingMode(boolean fixedLength) {
        this.usesFixedLengthStreamingMode = fixedLength;
        return this;
    }

    /**
     * How many more times a request that fails without an answer from the server is sent again.
     */
    public HttpUploadRequest setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
        return this;
    }

    /**
     * The config is copied, so later changes to the caller's object do not reach this upload.
     */
    public HttpUploadRequest setNotificationConfig(UploadNotificationConfig config) {
        this.notificationConfig = (config != null) ? new UploadNotificationConfig(config) : null;
        return this;
    }

    /**
     * Queues the upload in UploadService and returns its id, which every status broadcast about it
     * carries.
     */
    public String startUpload() {
        UploadService.UploadTask task = new UploadService.UploadTask(this);
        UploadService.addTask(task);
        Intent intent = new Intent(context, UploadService.class)
                .setAction(UploadService.getActionUpload())
                .putExtra(UploadService.PARAM_UPLOAD_ID, uploadId);
        try {
            context.startService(intent);
        } catch (RuntimeException e) {
            UploadService.removeTask(task);
            throw e;
        }
        return uploadId;
    }

    /**
     * The URL the request goes to.
     */
    String getRequestUrl() {
        return serverUrl;
    }

    /**
     * The request body, built when the upload runs so that each attempt reads its files anew.
     */
    abstract RequestBody createRequestBody() throws IOException;

    /**
     * The handler for a file path or content uri. The file is opened once here, so a file that is
     * missing or unreadable fails the upload before anything is sent.
     */
    SchemeHandler getSchemeHandler(String path) throws IOException {
        SchemeHandler handler;
        try {
            handler = SchemeHandlerFactory.getInstance().get(path);
        } catch (ReflectiveOperationException | UnsupportedOperationException e) {
            throw new IOException("Cannot read " + path, e);
        }
        handler.getInputStream(context).close();
        return handler;
    }

    /**
     * A body that streams what the handler reads, as long as the handler says.
     */
    static RequestBody createFileBody(final Context context, final SchemeHandler handler, final MediaType contentType) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return handler.getLength(context);
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                InputStream stream = handler.getInputStream(context);
                try (Source source = Okio.source(stream)) {
                    sink.writeAll(source);
                }
            }
        };
    }
}

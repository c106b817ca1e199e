package com.draroza.zenfolio.browser.lib.uploadservice;

import android.content.Context;

import com.draroza.zenfolio.browser.lib.uploadservice.schemehandlers.SchemeHandlerFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import okhttp3.HttpUrl;
import okhttp3.RequestBody;

/**
 * Sends one file as the whole request body. The body has no content type of its own: a
 * Content-Type header added by the caller says what it is. Parameters go into the URL's query,
 * after any the URL already has.
 */
public class BinaryUploadRequest extends HttpUploadRequest {

    private String fileToUpload;

    public BinaryUploadRequest(Context context, String serverUrl) throws MalformedURLException {
        super(context, serverUrl);
    }

    /**
     * @param path an absolute file path or a content:// uri
     */
    public BinaryUploadRequest setFileToUpload(String path) throws FileNotFoundException {
        if (path == null || !SchemeHandlerFactory.getInstance().isSupported(path)) {
            throw new FileNotFoundException("Cannot upload " + path + ": not a file path or content uri");
        }
        this.fileToUpload = path;
        return this;
    }

    @Override
    String getRequestUrl() {
        if (parameters.isEmpty()) {
            return serverUrl;
        }
        HttpUrl.Builder builder = HttpUrl.parse(serverUrl).newBuilder();
        for (String[] parameter : parameters) {
            builder.addQueryParameter(parameter[0], parameter[1]);
        }
        return builder.build().toString();
    }

    @Override
    RequestBody createRequestBody() throws IOException {
        if (fileToUpload == null) {
            throw new FileNotFoundException("No file to upload");
        }
        return createFileBody(context, getSchemeHandler(fileToUpload), null);
    }
}

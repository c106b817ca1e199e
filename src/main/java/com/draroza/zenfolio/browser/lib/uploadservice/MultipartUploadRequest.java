package com.draroza.zenfolio.browser.lib.uploadservice;

import android.content.Context;

import com.draroza.zenfolio.browser.lib.uploadservice.schemehandlers.SchemeHandler;
import com.draroza.zenfolio.browser.lib.uploadservice.schemehandlers.SchemeHandlerFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Sends a multipart/form-data body: first the parameters, then the files, each file under its
 * parameter name with its file name and content type.
 */
public class MultipartUploadRequest extends HttpUploadRequest {

    private final List<String[]> files = new ArrayList<>();
    private String charset = "US-ASCII";

    public MultipartUploadRequest(Context context, String serverUrl) throws MalformedURLException {
        super(context, serverUrl);
    }

    /**
     * @param path an absolute file path or a content:// uri
     * @param parameterName the form field the file is sent under
     */
    public MultipartUploadRequest addFileToUpload(String path, String parameterName) throws FileNotFoundException {
        if (path == null || !SchemeHandlerFactory.getInstance().isSupported(path)) {
            throw new FileNotFoundException("Cannot upload " + path + ": not a file path or content uri");
        }
        files.add(new String[]{path, parameterName});
        return this;
    }

    @Override
    public MultipartUploadRequest addParameter(String name, String value) {
        super.addParameter(name, value);
        return this;
    }

    /**
     * Parameter values are sent as UTF-8 instead of US-ASCII.
     */
    public MultipartUploadRequest setUtf8Charset() {
        charset = "UTF-8";
        return this;
    }

    @Override
    RequestBody createRequestBody() throws IOException {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        MediaType textType = MediaType.parse("text/plain; charset=" + charset);
        for (String[] parameter : parameters) {
            builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + parameter[0] + "\""),
                    RequestBody.create(textType, parameter[1]));
        }
        for (String[] file : files) {
            SchemeHandler handler = getSchemeHandler(file[0]);
            MediaType fileType = MediaType.parse(handler.getContentType(context));
            builder.addFormDataPart(file[1], handler.getName(context), createFileBody(context, handler, fileType));
        }
        return builder.build();
    }
}

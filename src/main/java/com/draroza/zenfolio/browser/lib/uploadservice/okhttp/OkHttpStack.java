package com.draroza.zenfolio.browser.lib.uploadservice.okhttp;

import com.draroza.zenfolio.browser.lib.uploadservice.ServerResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends the upload requests through the given OkHttpClient, so they pass its interceptors,
 * timeouts and connection pool.
 */
public class OkHttpStack {

    private final OkHttpClient client;

    public OkHttpStack(OkHttpClient client) {
        this.client = client;
    }

    /**
     * A call not yet sent; cancelling it stops the upload.
     */
    public Call newCall(String method, String url, Headers headers, RequestBody body) {
        Request request = new Request.Builder()
                .url(url)
                .headers(headers)
                .method(method, body)
                .build();
        return client.newCall(request);
    }

    /**
     * Sends the call and reads the whole answer. Any status code is an answer; only a failure to
     * talk to the server throws.
     */
    public ServerResponse execute(Call call) throws IOException {
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            return new ServerResponse(response.code(), (body != null) ? body.bytes() : null);
        }
    }
}

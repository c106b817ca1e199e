package com.draroza.zenfolio.browser.lib.uploadservice;

import java.io.Serializable;
import java.nio.charset.Charset;

/**
 * The server's answer to an upload: its HTTP status code and body.
 */
public class ServerResponse implements Serializable {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final int httpCode;
    private final byte[] body;

    public ServerResponse(int httpCode, byte[] body) {
        this.httpCode = httpCode;
        this.body = (body != null) ? body : new byte[0];
    }

    public int getHttpCode() {
        return httpCode;
    }

    /**
     * The body read as UTF-8 text.
     */
    public String getBodyAsString() {
        return new String(body, UTF_8);
    }
}

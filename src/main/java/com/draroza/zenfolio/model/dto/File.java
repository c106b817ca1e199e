package com.draroza.zenfolio.model.dto;

import java.io.Serializable;

/**
 * An image file of the service: a user file such as the bio photo or the mobile logo, and the
 * common part of every Photo. Its sized image URLs are built from UrlHost and UrlCore.
 */
public class File implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private int width;
    private int height;
    private String sequence;
    private String mimeType;
    private String originalUrl;
    private String urlCore;
    private String urlHost;
    private String urlToken;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getSequence() {
        return sequence;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getOriginalUrl() {
        return originalUrl;
    }

    public void setOriginalUrl(String originalUrl) {
        this.originalUrl = originalUrl;
    }

    public String getUrlCore() {
        return urlCore;
    }

    public void setUrlCore(String urlCore) {
        this.urlCore = urlCore;
    }

    public String getUrlHost() {
        return urlHost;
    }

    public void setUrlHost(String urlHost) {
        this.urlHost = urlHost;
    }

    public String getUrlToken() {
        return urlToken;
    }

    public void setUrlToken(String urlToken) {
        this.urlToken = urlToken;
    }
}

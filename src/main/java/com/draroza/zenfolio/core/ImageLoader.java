package com.draroza.zenfolio.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.draroza.zenfolio.model.dto.Photo;

import java.io.File;
import java.util.Set;

/**
 * Image loading and caching behind an interface. Callers deal only in URIs, views, tags and
 * listeners.
 */
public interface ImageLoader {

    void pauseLoad(Object tag);

    void resumeLoad(Object tag);

    void cancelLoad(Object tag);

    void loadImage(final Uri fileUri, final ImageView imgView, final Object tag, final boolean circular, final ImageLoader.Transform transformType, final int w, final int h);

    void loadImage(final Uri uri, ImageView imageView, int errorImageId, Object tag, Transform transform);

    void loadImage(final Uri uri, ImageView imageView, Object tag, Transform transform);

    void loadImage(Uri uri, ImageView imageView, Object tag, Transform transform, int defWidth, int defHeight, boolean cache, OnImageLoaderListener listener);

    void loadImage(Uri uri, ImageView imageView, Object tag, Transform transform, int defWidth, int defHeight, OnImageLoaderListener listener);

    void loadImage(Uri uri, ImageView imageView, Object tag, Transform transform, OnImageLoaderListener listener);

    /**
     * Loads an image.
     *
     * @param uri   The image URI.
     * @param cache Flag indicating if the loaded image should be cached.
     */
    void loadImage(Uri uri, boolean cache);

    /**
     * First loads an image, then on success replaces it with a better quality image.
     * @param fastFetchUri The first image URI.
     * @param betterQuality The image URI of the good quality image.
     * @param imageView Dedicated image view
     * @param requestTag request descriptor used to associate behaviour with a special request
     * @param circular Flag indicating if the set image should display a circular representation
     */
	void loadImageTwoStep(Uri fastFetchUri, Uri betterQuality, ImageView imageView, Object requestTag, boolean circular, OnImageLoaderListener listener);

    Set<String> getCacheSnapshot();

    enum Transform {
        NONE,
        CIRCLE
    }

    public interface ImageContainer {

        Bitmap getBitmap();
    }

    /**
     * On success the bitmap arrives wrapped in an ImageContainer. The error callback carries no
     * cause.
     */
    public interface OnImageLoaderListener {

        void onImageLoadSuccess(ImageContainer imageContainer);

        void onImageLoadError();
    }

    /**
     * Callback for fetchImage, which has no target view. Neither method receives the image or an
     * error.
     */
    public interface OnFetchImageListener {

        void onSucces();

        void onError();
    }

    boolean isInCache(Uri uri);

    void clearCache();

    void cancelRequest(ImageView imageView);

    void removeFromCache(Uri... uris);

    /**
     * Returns java.io.File, not the dto File type used elsewhere in this package.
     */
    File getCacheFile(Photo photo, ThumbnailType thumbnailType);

    File getDownloadFile(String url, Photo photo, ThumbnailType thumbnailType);

    void fetchImage(Uri uri, OnFetchImageListener listener);

    File getPermanentFileForUrl(String url);
}

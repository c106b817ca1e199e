/*
 * Implements the app's ImageLoader on top of Picasso, wiring one Picasso instance to an in-memory
 * LRU cache and to the disk cache of the supplied OkHttp client. Every loadImage overload funnels
 * into internalloadImage, which builds a request and then either renders into an ImageView, trying
 * the caches first and the network second, or hands a Bitmap through a Target to an optional
 * listener. loadImageTwoStep shows a cached thumbnail before replacing it with the full-size
 * image. The cache helpers read and clear the two caches held in fields, and tag-based pause,
 * resume and cancel pass straight through to Picasso.
 */
package com.draroza.zenfolio.browser.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.ImageView;

import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.Photo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

import timber.log.Timber;

public class ImageLoaderPicasso implements ImageLoader
{

    private static final String TAG = ImageLoaderPicasso.class.getName();

    private final Context context;
    private final Picasso picasso;

    /**
     * Kept in a field so clearCache and isInCache reach the same memory cache the Picasso instance
     * was built with.
     */
    private final LruCache memoryCache;
    /**
     * Whatever the OkHttp client returns from cache(); this is the disk cache that clearCache,
     * getCacheSnapshot and isInCache work on, and it is not created here.
     */
    private final Cache httpCache;
    private final ConnectivityManager connectivityManager;


    public ImageLoaderPicasso(Context context, OkHttpClient client)
    {
        this.context = context;
        this.connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        Picasso.Builder builder = new Picasso.Builder(this.context);
        builder.indicatorsEnabled(false);
        builder.loggingEnabled(false);

        memoryCache = new LruCache(context);
        builder.memoryCache(memoryCache);

        // Failures are not handled globally; each request reports its own errors through its
        // callback.
        builder.listener(new Picasso.Listener()
        {
            @Override
            public void onImageLoadFailed(Picasso picasso, Uri uri, Exception e)
            {
            }
        });


        this.httpCache = client.cache();
        builder.downloader(new OkHttp3Downloader(client));

        this.picasso = builder.build();
    }

    /**
     * Looks only at the active network; a null NetworkInfo, as when no network is active, counts
     * as offline.
     */
    private boolean isConnectedToNetwork()
    {
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    public void fetchImage(Uri url, final OnFetchImageListener listener)
    {
        // fetch() stores the image in the caches without showing it, and low priority lets visible
        // loads go first; the result is passed on to the listener.
        picasso.load(url).priority(Picasso.Priority.LOW).fetch(new Callback()
        {
            @Override
            public void onSuccess()
            {
                listener.onSucces();
            }

            @Override
            public void onError(Exception e)
            {
                listener.onError();
            }
        });
    }


    /**
     * Shared builder behind every loadImage overload. Ids of zero or below mean no placeholder or
     * error image, which is why the overloads pass -1. skipCache keeps the result out of the
     * memory cache for both reading and writing. With an ImageView the load goes into the view
     * with a cache-then-network fallback; without one the bitmap is handed to the listener through
     * a Target.
     */
    private void internalloadImage(final Uri url, final ImageView imageView, final Object tag, final boolean round, final Transform transform, final int placeholderImageId, final int errorImageId, final boolean skipCache, final OnImageLoaderListener listener, boolean forceReloadFromNet)
    {

            final RequestCreator creator = picasso.load(url);

            if(tag != null)
            {
                creator.tag(tag);
            }

            if(placeholderImageId > 0)
            {
                creator.placeholder(placeholderImageId);
            }

            if(errorImageId > 0)
            {
                creator.error(errorImageId);
            }

            if(skipCache)
            {
                creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
            }

            if(transform == Transform.CIRCLE)
            {
                creator.transform(new CircleTransform());
            }

            // A forced reload skips the HTTP disk cache; otherwise, while offline, the request is
            // limited to data already cached.
            if(forceReloadFromNet)
            {
                creator.networkPolicy(NetworkPolicy.NO_CACHE);
            }
            else if(!isConnectedToNetwork())
            {
                creator.networkPolicy(NetworkPolicy.OFFLINE);
            }

            // The image is scaled to the view's laid-out size while keeping its aspect ratio, and
            // the first attempt reads only cached data so a stored copy appears without a network
            // round trip.
            if(imageView != null)
            {
                creator.fit();
                creator.centerInside();

                creator.networkPolicy(NetworkPolicy.OFFLINE);

                creator.into(imageView, new Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        if(listener != null)
                        {
                            listener.onImageLoadSuccess(null);
                        }
                    }

                    @Override
                    public void onError(Exception e)
                    {

                        // Try again online and cache
                        RequestCreator secondCreator = prepareRequest(url, tag, round, transform, placeholderImageId, errorImageId, skipCache);
                        // The retry is a freshly built request with the same options; NO_CACHE
                        // skips the disk cache so the image comes from the network, and only when
                        // this second attempt also fails does the listener get an error.
                        secondCreator.networkPolicy(NetworkPolicy.NO_CACHE);

                        secondCreator.into(imageView, new Callback()
                        {
                            @Override
                            public void onSuccess()
                            {
                                if(listener != null)
                                {
                                    listener.onImageLoadSuccess(null);
                                }
                            }

                            @Override
                            public void onError(Exception e)
                            {
                                if(listener != null)
                                {
                                    listener.onImageLoadError();
                                }
                            }
                        });
                    }
                });
            }
            else
            {
                // Without a view, the decoded bitmap reaches the listener, when one is present,
                // wrapped in an ImageContainer; a failure is reported as onImageLoadError.
                creator.into(new Target()
                {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                    {
                        if(listener != null)
                        {
                            listener.onImageLoadSuccess(new ImageContainer()
                            {
                                @Override
                                public Bitmap getBitmap()
                                {
                                    return bitmap;
                                }
                            });
                        }
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable)
                    {
                        if(listener != null)
                        {
                            listener.onImageLoadError();
                        }
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable)
                    {

                    }
                });
            }
    }

    /**
     * Rebuilds the view request's options, including fit and centerInside, but sets no network
     * policy so the caller chooses one; used for the network retry after a cache-only attempt
     * fails.
     */
    private RequestCreator prepareRequest(Uri url, Object tag, boolean round, final Transform transform, int placeholderImageId, int errorImageId, boolean skipCache)
    {
        RequestCreator creator = picasso.load(url);
        creator.fit();
        creator.centerInside();

        if(tag != null)
        {
            creator.tag(tag);
        }

        if(placeholderImageId > 0)
        {
            creator.placeholder(placeholderImageId);
        }

        if(errorImageId > 0)
        {
            creator.error(errorImageId);
        }

        if(skipCache)
        {
            creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
        }

        if(transform == Transform.CIRCLE)
        {
            creator.transform(new CircleTransform());
        }

        return creator;
    }


    /**
     * Shows the thumbnail from cache, then moves on to the full-size image whether the thumbnail
     * succeeded or not. When the thumbnail loads, the listener is told once for it and again for
     * the full image, so it can see two successes. The listener is called without a null check.
     */
    @Override
    public void loadImageTwoStep(final Uri thumbnailUrl, final Uri fullSizeUrl, final ImageView imageView, Object tag, final boolean skipCache, final OnImageLoaderListener listener)
    {
        RequestCreator creator = picasso.load(thumbnailUrl);

        if(tag != null)
        {
            creator.tag(tag);
        }

        creator.fit();
        creator.centerInside();
        creator.networkPolicy(NetworkPolicy.OFFLINE);

        if (!isConnectedToNetwork())
        {
            creator.networkPolicy(NetworkPolicy.OFFLINE);
        }

        creator.into(imageView, new Callback()
        {
            // Drops the thumbnail from Picasso's memory cache, then loads the full-size URL with
            // the view's current drawable as placeholder, so the thumbnail stays on screen until
            // the large image replaces it.
            void loadLarger()
            {
                removeFromCache(thumbnailUrl);

                RequestCreator creator = picasso.load(fullSizeUrl);
                creator.fit();
                creator.centerInside();
                creator.placeholder(imageView.getDrawable());

                if(skipCache)
                {
                    creator.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE);
                }

                creator.into(imageView, new Callback()
                {
                    @Override
                    public void onSuccess()
                    {
                        listener.onImageLoadSuccess(null);
                    }

                    @Override
                    public void onError(Exception e)
                    {
                        listener.onImageLoadError();
                    }
                });
            }

            @Override
            public void onSuccess()
            {
                listener.onImageLoadSuccess(null);
                loadLarger();
            }

            @Override
            public void onError(Exception e)
            {
                loadLarger();
            }
        });
    }

    /**
     * Memory is cleared first, so if evictAll throws, the IOException is only printed and the
     * memory cache is already empty.
     */
    @Override
    public void clearCache()
    {
        try
        {
            memoryCache.clear();
            httpCache.evictAll();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only Picasso's memory cache is invalidated for each URI; the HTTP disk cache keeps its
     * entries.
     */
    @Override
    public void removeFromCache(Uri... url)
    {
        for (Uri uri : url)
        {
            picasso.invalidate(uri);
        }
    }

    /**
     * Copies every URL key of the HTTP disk cache into a new set; on an IOException the set holds
     * whatever was read before it and is still returned.
     */
    @Override
    public Set<String> getCacheSnapshot()
    {
        Set<String> result = new HashSet<>();
        try
        {
            Iterator<String> it = httpCache.urls();


            while (it.hasNext())
            {
                result.add(it.next());
            }
        }
        catch (IOException e)
        {
            Timber.e(TAG, "Error while cache lookup!");
        }

        return result;
    }

    /**
     * Looks in memory first, using the URI's string form as the key, then scans every URL in the
     * disk cache for an exact string match, so the cost grows with the cache size. Returns false
     * when neither cache has it or the disk scan throws.
     */
    @Override
    public boolean isInCache(Uri url)
    {
        String key = url.toString();

        // Check in memory
        Object data = memoryCache.get(key);

        if(data == null)
        {
            // Check in filesystem
            try
            {
                Iterator<String> it = httpCache.urls();


                while (it.hasNext())
                {
                    if (key.equals(it.next()))
                    {
                        return true;
                    }
                }
            }
            catch (IOException e)
            {
                Timber.e(TAG, "Error while cache lookup!");
            }

            return false;
        }

        return true;
    }

    @Override
    public void loadImage(Uri url, boolean forceReloadFromNet)
    {
        // No view and no listener, so this goes through the Target path of internalloadImage.
        internalloadImage(url, null, null, false, Transform.NONE, -1, -1, forceReloadFromNet, null, false);
    }

    @Override
    public void loadImage(Uri url, ImageView imageView, Object tag, Transform transform)
    {
        internalloadImage(url, imageView, tag, false, transform, -1, -1, false, null, false);
    }

    @Override
    public void loadImage(Uri url, ImageView imageView, int placeholderImage, Object tag, Transform transform)
    {
        internalloadImage(url, imageView, tag, false, transform, placeholderImage, -1, false, null, false);
    }

    @Override
    public void loadImage(Uri url, ImageView imageView, Object tag, Transform transform, OnImageLoaderListener listener)
    {
        internalloadImage(url, imageView, tag, false, transform, -1, -1, false, listener, false);
    }

    @Override
    public void loadImage(Uri url, ImageView imageView, Object tag, boolean skipCache, Transform transform, int placeholderImage, int errorImage)
    {
        internalloadImage(url, imageView, tag, false, transform, placeholderImage, errorImage, false, null, false);
    }

    @Override
    public void loadImage(Uri url, ImageView imageView, Object tag, Transform transform, int placeholderImage, int errorImage, OnImageLoaderListener listener)
    {
        internalloadImage(url, imageView, tag, false, transform, placeholderImage, errorImage, false, listener, false);
    }

    @Override
    public void loadImage(Uri url, ImageView imageView, Object tag, Transform transform, int placeholderImage, int errorImage, boolean skipCache, OnImageLoaderListener listener)
    {
        internalloadImage(url, imageView, tag, false, transform, placeholderImage, errorImage, skipCache, listener, false);
    }

    /**
     * Picasso cancels either by view or by Target, so a Target stored in the view's tag is
     * cancelled instead of the view itself.
     */
    @Override
    public void cancelRequest(ImageView imageView)
    {
        Object temp = imageView.getTag();

        if(temp != null && (temp instanceof Target))
        {
            picasso.cancelRequest((Target) temp);
        }
        else
        {
            picasso.cancelRequest(imageView);
        }
    }

    /**
     * Pause, resume and cancel act on every request that was given the same tag object through
     * creator.tag.
     */
    @Override
    public void pauseLoad(Object tag)
    {
        picasso.pauseTag(tag);
    }

    @Override
    public void resumeLoad(Object tag)
    {
        picasso.resumeTag(tag);
    }

    @Override
    public void cancelLoad(Object tag)
    {
        picasso.cancelTag(tag);
    }

    /**
     * Returns null for any photo and thumbnail type.
     */
    @Override
    public File getCacheFile(Photo photo, ThumbnailType type)
    {
        return null;
    }

    @Override
    public File getDownloadFile(String fileId, Photo photo, ThumbnailType type)
    {
        return null;
    }

    @Override
    public File getPermanentFileForUrl(String url)
    {
        return null;
    }

    /**
     * Crops the centre square and draws it as an anti-aliased circle. For a 300x200 source, size
     * is 200, x is 50 and y is 0, so the middle 200x200 is kept and drawn as a circle of radius
     * 100 centred at (100,100); pixels outside the circle are left undrawn.
     */
    private class CircleTransform implements Transformation
    {
        @Override
        public Bitmap transform(Bitmap source)
        {
            int size = Math.min(source.getWidth(), source.getHeight());

            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
            // createBitmap can return the source itself when the crop covers the whole image, so
            // the source is recycled only when a separate copy was made.
            if (squaredBitmap != source)
            {
                source.recycle();
            }

            Bitmap bitmap = Bitmap.createBitmap(size, size, squaredBitmap.getConfig());

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            paint.setAntiAlias(true);

            float r = size / 2f;
            canvas.drawCircle(r, r, r, paint);

            // The square copy can be recycled here because its pixels are already painted into the
            // new bitmap through the shader.
            squaredBitmap.recycle();
            return bitmap;
        }

        @Override
        public String key()
        {
            // Picasso folds this key into its cache key, so circle-transformed images are cached
            // apart from plain ones.
            return "circle";
        }
    }

}

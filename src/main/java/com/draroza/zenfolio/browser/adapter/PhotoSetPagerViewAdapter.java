/*
 * Builds ViewPager pages for a list of photos. For each position it inflates a page, wraps it in a
 * PhotoItemView holder and stores the holder as the page's tag. The holder binds its views, loads
 * a thumbnail and then the full-size image, and reports taps, video play and load completion to
 * the listener. destroyItem reads the tag back to cancel the page's image request, evict both URIs
 * from the cache and drop the bitmap. getItemPosition always returns POSITION_NONE, so every
 * setData rebuilds all live pages.
 */
package com.draroza.zenfolio.browser.adapter;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.utils.DeviceInfo;
import com.github.chrisbanes.photoview.PhotoView;
import com.github.chrisbanes.photoview.PhotoViewAttacher;

import java.util.ArrayList;
import java.util.List;

public class PhotoSetPagerViewAdapter extends PagerAdapter {


    private final OnPhotoSetPagerViewAdapterItemInteractionListener listener;
    private final String imageLoadTag;
    private final ImageLoader imageLoader;
    private final ThumbnailType photoSetThumbnail;
    /**
     * Starts empty, so getCount is 0 until setData is called. setData keeps the caller's list
     * itself, not a copy.
     */
    private List<Photo> photos = new ArrayList<>();


    public PhotoSetPagerViewAdapter(ImageLoader imageLoader, ThumbnailType photoSetThumbnail, String imageLoadTag, OnPhotoSetPagerViewAdapterItemInteractionListener listener) {
        this.imageLoader = imageLoader;
        this.photoSetThumbnail = photoSetThumbnail;
        this.imageLoadTag = imageLoadTag;
        this.listener = listener;
    }

    public void setData(List<Photo> data) {
        this.photos = data;
        // Because getItemPosition returns POSITION_NONE, this notification makes the pager destroy
        // and re-instantiate every page it holds.
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Photo photo = photos.get(position);
        // Inflated without attaching so that the page root, not the container, is the view added
        // here and returned as the page key.
        ViewGroup item = (ViewGroup) LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_photoset_pager_item, container, false);
        container.addView(item);
        // The photo id as decimal text, e.g. id 42 gives "42". It becomes the PhotoView's
        // shared-element transition name.
        String transitionName = Long.toString(photo.getId());
        // Creating the holder binds the views and starts the image load right away. The tag is how
        // destroyItem finds the holder again.
        item.setTag(new PhotoItemView(item, photo, position, transitionName));
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        // The tag is always a PhotoItemView, since instantiateItem set it.
        PhotoItemView tag = (PhotoItemView) view.getTag();
        imageLoader.cancelRequest(tag.image);
        // Evicting both the thumbnail and the full-size entries keeps destroyed pages from holding
        // cached bitmaps.
        imageLoader.removeFromCache(tag.fulSizeUri, tag.thumbnailUri);
        tag.image.setImageBitmap(null);
        ImageHelper.getFullThumbnailType(view.getContext());
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the page view itself.
        return view == object;
    }


    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


    public interface OnPhotoSetPagerViewAdapterItemInteractionListener {

        void onPhotoTouchInteraction(Photo photo, int position);

        void onVideoPlay(Photo photo, int position);

        /**
         * Called after every load attempt, on success and on error alike, so a postponed enter
         * transition starts either way.
         */
        void onStartPostponedEnterTransition();
    }

    class PhotoItemView {


        private final int position;
        @BindView(R.id.frame)
        View frame;
        @BindView(R.id.photo)
        PhotoView image;
        @BindView(R.id.error_view)
        View errorView;
        @BindView(R.id.progressBar)
        ProgressBar progressBar;
        @BindView(R.id.play)
        View play;


        /**
         * Adds zoom and tap handling to the bound PhotoView.
         */
        private PhotoViewAttacher photoAttacher;
        /**
         * Kept after init so destroyItem can evict the same URIs from the cache.
         */
        private Uri thumbnailUri;
        private Uri fulSizeUri;
        private Photo photo;

        public PhotoItemView(ViewGroup view, Photo photo, int position, String transitionName) {
            // Must come first: the view fields are null until bound, and the attacher needs image.
            ButterKnife.bind(this, view);
            this.photo = photo;
            this.position = position;
            photoAttacher = new PhotoViewAttacher(image);
            ViewCompat.setTransitionName(image, transitionName);
            init();
        }

        void init() {

            // A tap on the frame, on the photo, or outside the photo's bounds all report the same
            // onPhotoTouchInteraction.
            frame.setOnClickListener(v -> listener.onPhotoTouchInteraction(photo, position));
            // Returning false leaves touch events unconsumed, so the frame's click handling still
            // runs.
            frame.setOnTouchListener((v, event) -> false);
            photoAttacher.setOnPhotoTapListener((view, x, y) -> listener.onPhotoTouchInteraction(photo, position));
            photoAttacher.setOnOutsidePhotoTapListener(view -> listener.onPhotoTouchInteraction(photo, position));
            photoAttacher.setOnOutsidePhotoTapListener(view -> listener.onPhotoTouchInteraction(photo, position));

            errorView.setVisibility(View.GONE);

            Context context = image.getContext();


            // The play button is shown only for videos.
            play.setVisibility(photo.isVideo() ? View.VISIBLE : View.GONE);
            play.setOnClickListener((v) -> listener.onVideoPlay(photo, position));


            Point screenSize = DeviceInfo.getScreenSize(context);
            int w = screenSize.x;
            int h = screenSize.y;

            photo.getAccessDescriptor();
            ThumbnailType fullThumbnailType = ImageHelper.getFullThumbnailType(context);
            // The thumbnail uses the adapter's photo-set thumbnail type. The full-size URI uses
            // the type ImageHelper picks from the context.
            thumbnailUri = Uri.parse(ImageHelper.getThumbnailPhotoUri(photo, photoSetThumbnail));
            fulSizeUri = Uri.parse(ImageHelper.getThumbnailPhotoUri(photo, fullThumbnailType));

            loadPhoto(thumbnailUri, fulSizeUri, true);
        }

        private void loadPhoto(Uri thumbnailUri, Uri fulSizeUri, boolean animate) {
            // Stays visible until one of the load callbacks hides it.
            progressBar.setVisibility(View.VISIBLE);

            imageLoader.loadImageTwoStep(thumbnailUri, fulSizeUri, image, imageLoadTag, animate, new ImageLoader.OnImageLoaderListener() {
                @Override
                public void onImageLoadSuccess(ImageLoader.ImageContainer container) {
                    // Refreshes the attacher's zoom matrix for the newly set drawable.
                    photoAttacher.update();
                    progressBar.setVisibility(View.GONE);
                    errorView.setVisibility(View.GONE);
                    listener.onStartPostponedEnterTransition();
                }

                @Override
                public void onImageLoadError() {
                    progressBar.setVisibility(View.GONE);
                    errorView.setVisibility(View.VISIBLE);
                    listener.onStartPostponedEnterTransition();
                }
            });
        }
    }


}

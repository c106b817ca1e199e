/*
 * Shows photo thumbnails in a RecyclerView, each cell sized by the ThumbnailInfo given at
 * construction and filled by the shared ImageLoader from a URI that ImageHelper builds for the
 * photo. setData replaces the photo list and rebinds all cells, and a tap on a cell calls the
 * listener with that cell's position and photo.
 */
package com.draroza.zenfolio.browser.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.model.dto.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Strip of photo thumbnails, each sized and typed by the given ThumbnailInfo. A tap reports the
 * photo and its position.
 */
public class PhotoGalleryAdapter extends RecyclerView.Adapter<PhotoGalleryAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, Photo photo);
    }

    private final ImageHelper.ThumbnailInfo thumbnailInfo;
    private final ImageLoader imageLoader;
    /**
     * Handed to ImageLoader.loadImage with every thumbnail request.
     */
    private final Object imageLoadTag;
    private final OnItemClickListener onItemClickListener;
    private final List<Photo> items = new ArrayList<>();

    public PhotoGalleryAdapter(ImageHelper.ThumbnailInfo thumbnailInfo, ImageLoader imageLoader, Object imageLoadTag, OnItemClickListener onItemClickListener) {
        this.thumbnailInfo = thumbnailInfo;
        this.imageLoader = imageLoader;
        this.imageLoadTag = imageLoadTag;
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Copies the photos into the adapter's own list.
     */
    public void setData(List<Photo> photos) {
        items.clear();
        items.addAll(photos);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_gallery_item, parent, false);
        // Sizing is applied once per created view, so every cell takes the thumbnail's width and
        // height, read as pixels, whatever the layout file sets.
        ViewGroup.LayoutParams params = v.getLayoutParams();
        params.width = thumbnailInfo.getWidth();
        params.height = thumbnailInfo.getHeight();
        v.setLayoutParams(params);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Photo photo = items.get(position);
        // The URI depends only on the photo and the fixed thumbnail type, so every cell loads the
        // same size variant; Transform.NONE asks for the image unchanged.
        imageLoader.loadImage(Uri.parse(ImageHelper.getThumbnailPhotoUri(photo, thumbnailInfo.getType())), holder.photo, imageLoadTag, ImageLoader.Transform.NONE);
        // The constructor's listener is called directly with the position and photo bound here.
        holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick(position, photo));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView photo;

        public ViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.photo);
        }
    }
}

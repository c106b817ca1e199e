/*
 * Shows a photo set's photos in a RecyclerView for reordering. Each row loads a thumbnail, shows a
 * lock for non-public photos and a play icon for videos. Item ids are the photo ids, declared
 * stable. swapElements exchanges two entries in place and refreshes all rows. A long press on a
 * row is forwarded to an optional AdapterView-style listener.
 */
package com.draroza.zenfolio.browser.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;

import java.util.ArrayList;
import java.util.List;

public class PhotoSetReorderAdapter extends RecyclerView.Adapter<PhotoSetReorderAdapter.ViewHolder> {

    private final ImageHelper.ThumbnailInfo thumbnailInfo;
    private final ImageLoader imageLoader;
    private final Object imageLoadTag;
    /**
     * Null means rows get no long-click handler. It only applies to rows bound after it is set.
     */
    private AdapterView.OnItemLongClickListener onItemLongClickListener;
    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    final public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.photo)
        ImageView photo;
        @BindView(R.id.lock)
        ImageView lock;
        @BindView(R.id.play)
        ImageView play;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private List<Photo> items = new ArrayList<>();


    public PhotoSetReorderAdapter(ImageHelper.ThumbnailInfo thumbnailInfo, ImageLoader imageLoader, Object imageLoadTag) {
        this.thumbnailInfo = thumbnailInfo;
        this.imageLoader = imageLoader;
        this.imageLoadTag = imageLoadTag;
        // Stable ids come from getItemId, that is, each photo's id.
        setHasStableIds(true);
    }

    @Override
    public PhotoSetReorderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.photoset_reorder_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final PhotoSetReorderAdapter.ViewHolder holder, final int position) {
        Photo item = items.get(position);
        setItem(holder, item, thumbnailInfo.getType());
        if (onItemLongClickListener != null) {
            // There is no AdapterView, so null is passed as the parent. The position is captured
            // at bind time; any swap triggers a full rebind, which refreshes it.
            holder.itemView.setOnLongClickListener(v -> onItemLongClickListener.onItemLongClick(null, holder.itemView, position, getItemId(position)));
        }
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItem(PhotoSetReorderAdapter.ViewHolder holder, Photo item, ThumbnailType thumbnailType) {
        String uriStr = ImageHelper.getThumbnailPhotoUri(item, thumbnailType);
        imageLoader.loadImage(Uri.parse(uriStr), holder.photo, imageLoadTag, ImageLoader.Transform.NONE);

        AccessType accessType  = item.getAccessDescriptor().getAccessType();
        // Any access type other than Public shows the lock.
        holder.lock.setVisibility(accessType == AccessType.Public ?  View.GONE : View.VISIBLE);
        holder.play.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
    }


    public void setData(PhotoSet photoSet) {
        // Keeps the list that getPhotos returned, and swapElements writes into that same list.
        this.items = photoSet.getPhotos();
        notifyDataSetChanged();
    }

    public void swapElements(int pos1, int pos2) {
        // Positions at or past the size are ignored. For example, with 5 items swapElements(1, 4)
        // swaps them and swapElements(1, 5) does nothing.
        if (items.size() > pos1 && items.size() > pos2) {
            Photo a = items.get(pos1);
            Photo b = items.get(pos2);
            items.set(pos1, b);
            items.set(pos2, a);
            // A full refresh rather than move notifications, so every visible row rebinds with its
            // new position.
            notifyDataSetChanged();
        }
    }
}

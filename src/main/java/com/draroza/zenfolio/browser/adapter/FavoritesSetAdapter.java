/*
 * Shows photo thumbnails in a RecyclerView, filled from either a PhotoSet or a bare list of
 * photos. Item ids are photo ids, with stable ids enabled. Each bound cell is sized from its
 * photo's aspect ratio and gets a play badge for videos, a lock badge for restricted photos and a
 * selection overlay. The thumbnail loads only when the access check passes. Clicks and long clicks
 * go, with position and photo id, to an optional listener.
 */
package com.draroza.zenfolio.browser.adapter;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FavoritesSetAdapter extends SelectableRecyclerViewAdapter<FavoritesSetAdapter.ViewHolder> {
    private final Model model;
    private final ImageLoader imageLoader;
    private final AuthManager authManager;
    /**
     * Passed unchanged to every imageLoader.loadImage call.
     */
    private final Object tag;
    private final ThumbnailType thumbnailType;
    /**
     * Column width in pixels: screen width divided by columnCount, so 1080 / 3 = 360. Row heights
     * are scaled to this width.
     */
    private final int cellWidth;
    private final int cellHeight;
    private int screenWidth = 0;

    private OnItemIteractionListener onItemIteractionListener;

    /**
     * Non-null only after setData(PhotoSet); containsUnlockedRealm reads its access descriptor.
     */
    private PhotoSet photoSet;
    /**
     * Starts empty, so the item count is 0 before any setData call.
     */
    private List<Photo> items = new ArrayList<>();

    public FavoritesSetAdapter(Context context, Model model, ImageLoader imageLoader, AuthManager authManager, Object tag, ThumbnailType thumbnailType, int columnCount) {
        super();

        this.model = model;
        this.imageLoader = imageLoader;
        this.authManager = authManager;
        this.tag = tag;
        this.thumbnailType = thumbnailType;


        Point screenSize = DeviceInfo.getScreenSize(context);
        // Integer division, so columnCount must be non-zero.
        cellWidth = screenSize.x / columnCount;
        cellHeight = screenSize.y / columnCount;

        screenWidth = screenSize.x;


        // Stable ids depend on getItemId returning each photo's id, so ids should be unique within
        // items.
        setHasStableIds(true);
    }

    public void setData(PhotoSet photoSet) {
        this.photoSet = photoSet;
        // A set with no photo list shows as empty instead of failing on a null list.
        this.items = (photoSet.getPhotos() != null ? photoSet.getPhotos() : Collections.<Photo>emptyList());

        notifyDataSetChanged();
    }

    public void setData(List<Photo> photos) {
        // The given list is stored as is, not copied, and any previously set photo set is dropped.
        this.items = photos;
        this.photoSet = null;

        notifyDataSetChanged();
    }

    public Photo getItemById(long id) {
        // Linear search that returns the first photo with this id, or null when none matches.
        Optional<Photo> photo = Stream.of(items).filter(s -> s.getId() == id).findFirst();
        return photo.isPresent() ? photo.get() : null;
    }

    public List<Photo> getItems() {
        return items;
    }

    public void setOnItemIteractionListener(OnItemIteractionListener onItemIteractionListener) {
        this.onItemIteractionListener = onItemIteractionListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.favorites_set_item, parent, false);


        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final Photo item = getItem(position);
        int width = item.getWidth();
        int height = item.getHeight();
        RecyclerView.LayoutParams rlp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        AccessDescriptor photoAccessDescriptor = item.getAccessDescriptor();

        // Height keeps the photo's aspect ratio at cellWidth: a 4000x3000 photo in a 360 px column
        // gets 3000*360/4000 = 270 px. A width of 0 counts as 1 to avoid dividing by zero.
        rlp.height = height * cellWidth / (width > 0 ? width : 1);

        holder.itemView.setLayoutParams(rlp);

        String uri = ImageHelper.getThumbnailPhotoUri(item, thumbnailType);

        holder.play.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
        AccessDescriptor accessDescriptor = item.getAccessDescriptor();
        // The image is cleared unless the photo is public, is owned by the current user, or is
        // password-protected with its realm matching either its own access descriptor's realm or
        // the loaded photo set's realm. photoAccessDescriptor must be non-null here.
        if (photoAccessDescriptor.getAccessType() != AccessType.Public && !authManager.isCurrentUser(item.getOwner()) &&
                (photoAccessDescriptor.getAccessType() != AccessType.Password ||
                        ((accessDescriptor == null || photoAccessDescriptor.getRealmId() != accessDescriptor.getRealmId()) && !containsUnlockedRealm(photoAccessDescriptor.getRealmId())))) {
            holder.photo.setImageBitmap(null);
        } else {
            imageLoader.loadImage(Uri.parse(uri), holder.photo, tag, ImageLoader.Transform.NONE);
            holder.photo.setVisibility(View.VISIBLE);
        }

        // Private, UserList and Password show the lock badge and Public hides it; any other access
        // type keeps the recycled view's previous visibility.
        switch (photoAccessDescriptor.getAccessType()) {
            case Public:
                holder.lock.setVisibility(View.GONE);
                break;

            case Private:
            case UserList:
            case Password:
                holder.lock.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }
        // The overlay shows when the selectable base class marks this position as selected.
        holder.selected.setVisibility(
                isItemSelected(position) ? View.VISIBLE : View.GONE);

        // position and item are captured at bind time, but the listener field is read at click
        // time, so a listener set later still receives clicks.
        holder.itemView.setOnClickListener(v -> {
            if (onItemIteractionListener != null) {
                onItemIteractionListener.onItemClick(v, position, item.getId());
            }
        });

        // The listener's return value goes back to the view, so returning true consumes the long
        // press.
        holder.itemView.setOnLongClickListener((v) -> {
            if (onItemIteractionListener != null) {
                return onItemIteractionListener.onItemLongClick(v, position, item.getId());
            }
            return false;
        });


    }

    public Photo getItem(Integer position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A realm counts as unlocked when it equals the realm of the loaded photo set, which must be
     * set before this runs.
     */
    private boolean containsUnlockedRealm(long realmId) {
        return photoSet.getAccessDescriptor().getRealmId() == realmId;
    }

    public interface OnItemIteractionListener {
        void onItemClick(View view, int position, long itemId);

        boolean onItemLongClick(View view, int position, long itemId);
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.photo)
        ImageView photo;

        @BindView(R.id.lock)
        ImageView lock;

        @BindView(R.id.play)
        ImageView play;

        @BindView(R.id.selected)
        ImageView selected;


        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            // ANDs the accent color's alpha byte with 0xAA while keeping its RGB, so an opaque
            // accent becomes about two-thirds opaque (170/255) and the photo stays visible beneath
            // the overlay.
            int accentBg = ContextCompat.getColor(view.getContext(), R.color.colorAccent) & 0xAAFFFFFF;
            selected.setBackgroundColor(accentBg);
        }
    }
}

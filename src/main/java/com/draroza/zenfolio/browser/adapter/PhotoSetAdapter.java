/*
 * Shows the photos of a set or a plain list as a RecyclerView grid, with selection state taken
 * from SelectableRecyclerViewAdapter. Each cell is one column wide, a share of the screen width
 * fixed at construction, and as tall as the photo's aspect ratio needs. setData replaces the
 * items; when it is given a PhotoSet, it also keeps the set's access descriptor so protected
 * photos in that realm can show thumbnails. Binding sets thumbnails and overlays and forwards taps
 * and favorite toggles to the OnItemIteractionListener, which it also asks for mode and display
 * options, so that listener must be set before any item is bound.
 */
package com.draroza.zenfolio.browser.adapter;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.ApplicationMode;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoKey;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class PhotoSetAdapter extends SelectableRecyclerViewAdapter<PhotoSetAdapter.ViewHolder>
{
    /**
     * Implemented by the host, which both receives item events and supplies the application mode,
     * display options and favorite state used during binding.
     */
    public interface OnItemIteractionListener
    {
        void             onItemClick(View view, View photoView, int position, long photoId);
        boolean          onItemLongClick(View view, int position, long photoId);
        ApplicationMode  getApplicationMode();
        boolean          getShowPhotoTitles();
        boolean          getShowPhotoIndexes();
        boolean          isClientFavoritePhoto(PhotoKey photoKey);
        void             onItemFavoriteClick(View view, int position, Photo photo);
        void             onItemViewLargerClick(View view, int position, long photoId);
    }


    private final Model             model;
    private final ImageLoader       imageLoader;
    private final AuthManager       authManager;
    private final Object            tag;
    private final ThumbnailType     thumbnailType;
    private final List<Photo>       items = new ArrayList<>();
    /**
     * Access descriptor of the set passed to setData; null after a plain list is set.
     */
    private       AccessDescriptor  photoSetAccessDescriptor;
    private       OnItemIteractionListener onItemIteractionListener;
    private final int               cellWidth;
    private final int               cellHeight;
    private       int               screenWidth = 0;


    public PhotoSetAdapter(final Context context, final Model model, final ImageLoader imageLoader, final AuthManager authManager, final Object tag, final ThumbnailType thumbnailType, final int columnCount)
    {
        this.model         = model;
        this.imageLoader   = imageLoader;
        this.authManager   = authManager;
        this.tag           = tag;
        this.thumbnailType = thumbnailType;

        final Point size = DeviceInfo.getScreenSize(context);
        // Integer division gives each column's width in pixels: a 1080-pixel-wide screen with 3
        // columns gives cells 360 wide, which onBindViewHolder uses to scale cell heights.
        this.cellWidth  = size.x / columnCount;
        this.cellHeight = size.y / columnCount;
        this.screenWidth = size.x;

        // Item ids are photo ids from getItemId, so each photo in the list needs a distinct id.
        setHasStableIds(true);
    }


    public void setData(final PhotoSet photoSet)
    {
        // Kept so containsUnlockedRealm can match photos against this set's realm.
        photoSetAccessDescriptor = photoSet.getAccessDescriptor();
        this.items.clear();
        this.items.addAll(photoSet.getPhotos());
        notifyDataSetChanged();
    }


    public void setData(final List<Photo> photoList)
    {
        this.items.clear();
        this.items.addAll(photoList);
        // Cleared so a realm from a previously shown set no longer counts as unlocked for these
        // photos.
        photoSetAccessDescriptor = null;
        notifyDataSetChanged();
    }


    /**
     * Scans the items in order and returns the first photo with that id, or null when none
     * matches.
     */
    public Photo getItemById(final long id)
    {
        final Optional<Photo> optional = Stream.of(items).filter(p -> p.getId() == id).findFirst();

        if (optional.isPresent()) {
            return optional.get();
        }

        return null;
    }


    /**
     * Returns the adapter's own list, not a copy; changes made through it are not announced to the
     * RecyclerView.
     */
    public List<Photo> getItems()
    {
        return items;
    }


    public void setOnItemIteractionListener(final OnItemIteractionListener onItemIteractionListener)
    {
        this.onItemIteractionListener = onItemIteractionListener;
    }


    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int i)
    {
        final View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photoset_item, viewGroup, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        final Photo photo = getItem(position);
        final int width  = photo.getWidth();
        final int height = photo.getHeight();
        // The cell height below is the photo height scaled by cellWidth over the photo width: a
        // 4000x3000 photo in a 360-wide cell gets 3000*360/4000 = 270. A width of zero or less is
        // replaced by 1 to avoid dividing by zero.
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)holder.itemView.getLayoutParams();

        final AccessDescriptor photoAccessDescriptor = photo.getAccessDescriptor();

        // compute the height of the cell
        params.height = (height * cellWidth)/(width <= 0 ? 1 : width);
        // Setting the params again is what makes the view pick up the new height.
        holder.itemView.setLayoutParams(params);

        final String uri = ImageHelper.getThumbnailPhotoUri(photo, thumbnailType);

        holder.play.setVisibility(photo.isVideo() ? View.VISIBLE : View.GONE);

        final AccessDescriptor accessDescriptor = photo.getAccessDescriptor();

        // The thumbnail is loaded when the photo is public, belongs to the current user, or is
        // password-protected and passes a realm check, including a match with the realm of the set
        // given to setData. Because && binds tighter than ||, the null check guards only the first
        // realm comparison.
        if (photoAccessDescriptor.getAccessType() == AccessType.Public || authManager.isCurrentUser(photo.getOwner()) || (photoAccessDescriptor.getAccessType() == AccessType.Password && (accessDescriptor != null && photoAccessDescriptor.getRealmId() == accessDescriptor.getRealmId() || containsUnlockedRealm(photoAccessDescriptor.getRealmId())))) {
            imageLoader.loadImage(Uri.parse(uri), holder.photo, tag, ImageLoader.Transform.NONE);
            holder.photo.setVisibility(View.VISIBLE);
        } else {
            // Otherwise the image is cleared so a recycled holder does not keep another photo's
            // thumbnail.
            holder.photo.setImageBitmap(null);
        }


        // Every non-public type listed shows the lock; an access type not listed leaves the lock
        // as the recycled holder last had it.
        switch (photoAccessDescriptor.getAccessType()) {
            case Private:
            case Password:
            case UserList:
                holder.lock.setVisibility(View.VISIBLE);
                break;

            case Public:
                holder.lock.setVisibility(View.GONE);
                break;
        }


        holder.selected.setVisibility(isItemSelected(position) ? View.VISIBLE : View.GONE);

        // Gives each thumbnail a transition name unique to its photo id, for shared-element
        // transitions.
        ViewCompat.setTransitionName(holder.photo, Long.toString(photo.getId()));

        // The listeners capture position and photo as of this bind; a list change through setData
        // rebinds with notifyDataSetChanged, which sets fresh ones.
        holder.itemView.setOnClickListener(view -> {
            if (onItemIteractionListener != null) {
                onItemIteractionListener.onItemClick(holder.itemView, holder.photo, position, photo.getId());
            }
        });

        holder.itemView.setOnLongClickListener(v -> onItemIteractionListener != null && onItemIteractionListener.onItemLongClick(v, position, photo.getId()));


        holder.proofingView.setVisibility(onItemIteractionListener.getApplicationMode() == ApplicationMode.PROOFING ? View.VISIBLE : View.GONE);
        // The old listener is removed first so that setChecked, restoring the favorite state on a
        // recycled holder, does not report a click for this photo.
        holder.favorite.setOnCheckedChangeListener(null);
        // Favorite state is looked up by the pair of photo id and background id.
        holder.favorite.setChecked(onItemIteractionListener.isClientFavoritePhoto(new PhotoKey(photo.getId(), photo.getBackgroundId())));

        holder.favorite.setOnCheckedChangeListener((buttonView, isChecked) -> {
            onItemIteractionListener.onItemFavoriteClick(buttonView, position, photo);
        });

        holder.viewLarger.setOnClickListener(view -> onItemIteractionListener.onItemViewLargerClick(view, position, photo.getId()));

        // The title row shows only in proofing mode; inside it, the index and the title are
        // toggled separately by the listener's options.
        holder.titleLayout.setVisibility(onItemIteractionListener.getApplicationMode() == ApplicationMode.PROOFING ? View.VISIBLE : View.GONE);
        holder.index.setVisibility(onItemIteractionListener.getShowPhotoIndexes() ? View.VISIBLE : View.GONE);
        // Indexes shown to the user start at 1.
        holder.index.setText(Integer.toString(position + 1));
        holder.title.setVisibility(onItemIteractionListener.getShowPhotoTitles() ? View.VISIBLE : View.GONE);
        holder.title.setText(photo.getTitle());
    }


    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public Photo getItem(Integer position)
    {
        return items.get(position);
    }


    @Override
    public long getItemId(int position)
    {
        return items.get(position).getId();
    }


    @Override
    public int getItemCount()
    {
        return items.size();
    }


    /**
     * Its view fields are filled by the generated binding class through ButterKnife.bind.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.photo)        ImageView photo;
        @BindView(R.id.lock)         ImageView lock;
        @BindView(R.id.play)         ImageView play;
        @BindView(R.id.selected)     ImageView selected;

        // Proofing mode ui elements
        @BindView(R.id.proofing_view) View      proofingView;
        @BindView(R.id.favorite)      CheckBox  favorite;
        @BindView(R.id.view_larger)   TextView  viewLarger;
        @BindView(R.id.title_layout)  View      titleLayout;
        @BindView(R.id.title)         TextView  title;
        @BindView(R.id.index)         TextView  index  ;


        public ViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Keeps the accent color's RGB and masks its alpha with 0xaa, so a color 0xFF112233
            // becomes 0xAA112233, a translucent overlay for selected cells.
            final int overlayColor = ContextCompat.getColor(itemView.getContext(), R.color.colorAccent) & 0xaaffffff ;
            selected.setBackgroundColor(overlayColor);
        }
    }


    /**
     * True only when a PhotoSet was given to setData and its realm id equals realmId.
     */
    private boolean containsUnlockedRealm(final long realmId)
    {
        return this.photoSetAccessDescriptor != null && this.photoSetAccessDescriptor.getRealmId() == realmId;
    }
}

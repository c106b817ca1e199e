/*
 * Shows favorites sets in a RecyclerView, one row per set, with its title photo, name, sharer,
 * photo count, shared date and reviewed marker. The caller gives the whole list through setData
 * and replaces single entries through setItemAtPosition; each call is followed by the matching
 * change notice so the rows redraw. While binding, a set that the listener says still needs
 * loading makes the adapter call onLoadFavoritesSet with the set's id and row position. Clicks and
 * long presses on a row go to optional listeners, along with the row's position and set.
 */
package com.draroza.zenfolio.browser.adapter;

import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.model.dto.DateTime;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.utils.DeviceInfo;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoritesSetsListAdapter extends RecyclerView.Adapter<FavoritesSetsListAdapter.ViewHolder> {

    /**
     * Holds the row's child views, which ButterKnife.bind fills at construction so binding can set
     * them without looking them up again.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.titlePhoto) ImageView titlePhoto;
        @BindView(R.id.title) TextView title;
        @BindView(R.id.sharer_name) TextView sharerName;
        @BindView(R.id.num_items) TextView numItems;
        @BindView(R.id.date_shared) TextView dateShared;
        @BindView(R.id.reviewed) ImageView reviewed;
        @BindView(R.id.type) ImageView type;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private final String TAG = getClass().getName();

    /**
     * Asked on every bind whether a set needs loading, and told which id and position to load; it
     * must be non-null.
     */
    private final FavoritesSetsListAdapterListener listener;
    private final ImageLoader imageLoader;
    /**
     * Passed unchanged with every image request made by this adapter.
     */
    private final Object imageLoadTag;
    private final Point screenSize;

    /**
     * setData replaces this field with the caller's own list object, so setItemAtPosition writes
     * into that same list.
     */
    private List<FavoritesSet> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    public interface FavoritesSetsListAdapterListener {
        boolean shouldRequestLoadFavoritesSet(FavoritesSet gallery);
        void onLoadFavoritesSet(long id, int position);
    }

    public FavoritesSetsListAdapter(Context context, FavoritesSetsListAdapterListener listener, ImageLoader imageLoader, Object imageLoadTag) {
        this.listener = listener;
        this.imageLoader = imageLoader;
        this.imageLoadTag = imageLoadTag;
        screenSize = DeviceInfo.getScreenSize(context);

        // Stable ids come from getItemId, which returns each set's id, so ids should be unique
        // within the list.
        this.setHasStableIds(true);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }
    public void setOnItemLongClickListener(OnItemLongClickListener l) {
        onItemLongClickListener = l;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    public void setData(List<FavoritesSet> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Replaces one entry and redraws only that row. The position must index the current list, or
     * List.set throws.
     */
    public void setItemAtPosition(int position, FavoritesSet favoritesSet) {
        items.set(position, favoritesSet);
        notifyItemChanged(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.favorites_sets_element_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final FavoritesSet item = items.get(position);

        // This is checked on every bind, so a row bound again while the listener still reports its
        // set as needing a load sends another request. The rest of the row is still drawn from the
        // data at hand.
        if (listener.shouldRequestLoadFavoritesSet(item)) {
            requestFavoritesSet(item, position);
        }

        String title = item.getName();
        holder.title.setText(title);

        // Every view is set in both branches because holders are recycled; otherwise a row would
        // keep another set's content. The sharer line joins name and email as N(E), shows (E) when
        // there is only an email, and hides when both are null.
        if(item.getSharerEmail() != null || item.getSharerName() != null){
            String sharerName = (item.getSharerName() != null ? item.getSharerName() : "") + (item.getSharerEmail() != null ? "(" + item.getSharerEmail() + ")" : "");
            holder.sharerName.setText(sharerName);
            holder.sharerName.setVisibility(View.VISIBLE);
        } else {
            holder.sharerName.setVisibility(View.GONE);
        }

        holder.type.setImageResource(R.drawable.ic_photo_black_24dp);

        Integer numItems = item.getPhotoCount();
        DateTime sharedOn = item.getSharedOn();

        // A null photo count hides the line instead of showing zero.
        if (numItems != null) {
            holder.numItems.setText(FormatUtils.formatItemsString(numItems));
            holder.numItems.setVisibility(View.VISIBLE);
        } else {
            holder.numItems.setVisibility(View.GONE);
        }

        holder.type.setVisibility(View.VISIBLE);
        holder.reviewed.setVisibility(item.isReviewed() ? View.VISIBLE : View.GONE);

        Photo titlePhoto = item.getTitlePhoto();
        // Without a title photo the image is cleared, so a recycled row does not show another
        // set's thumbnail.
        if (titlePhoto != null) {
            String thumbnailUri = ImageHelper.getThumbnailPhotoUri(titlePhoto, ImageHelper.getMediumThumbnailType(holder.itemView.getContext()));

            imageLoader.loadImage(Uri.parse(thumbnailUri), holder.titlePhoto, imageLoadTag, ImageLoader.Transform.NONE, -1, -1, false, null);
        } else {
            holder.titlePhoto.setImageBitmap(null);
        }

        // The date line needs both the DateTime and its value. It reads as the localized shared-on
        // label, a colon, then the formatted date.
        if (sharedOn != null && sharedOn.getValue() != null) {
            String dateString = holder.itemView.getContext().getString(R.string.shared_on_label) + ": " + FormatUtils.formatDate(sharedOn.getValue());

            holder.dateShared.setText(dateString);
            holder.dateShared.setVisibility(View.VISIBLE);
        } else {
            holder.dateShared.setVisibility(View.GONE);
        }

        // A new listener is attached on each bind and captures this bind's position and item. The
        // click is dropped when no click listener is set.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemClickListener != null){
                    onItemClickListener.onItemClick(holder.itemView, position, item);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(onItemLongClickListener != null){
                    onItemLongClickListener.onItemLongClick(holder.itemView, position, item);
                }
                // Returning true consumes the long press, so the plain click listener does not
                // also fire on release.
                return true;
            }
        });
    }

    public FavoritesSet getItem(int position) {
        return items.get(position);
    }

    private void requestFavoritesSet(FavoritesSet favoritesSet, int position) {
        listener.onLoadFavoritesSet(favoritesSet.getId(), position);
    }

    /**
     * Receives the whole row view, the position it had at bind time, and the set shown there.
     */
    public interface OnItemClickListener{
        void onItemClick(View v, int position, FavoritesSet item);
    }

    public interface OnItemLongClickListener{
        void onItemLongClick(View v, int position, FavoritesSet item);
    }
}

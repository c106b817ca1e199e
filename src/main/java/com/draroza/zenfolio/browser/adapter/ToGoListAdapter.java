/*
 * Shows To Go entries as rows with a cover thumbnail, title, item count, last sync time, type icon
 * and sync indicator; each entry is a group or photo set wrapped in a GroupHierarchy. setData
 * replaces the list. setToGoSyncItemStatus records a sync state per id in a map, and
 * onBindViewHolder reads that map to draw each row's spinner or result icon. Taps on a row or its
 * sync button go, with the position and element, to the listener from
 * setOnItemInteractionListener. Item ids come from each hierarchy's id, with stable ids switched
 * on in the constructor.
 */
package com.draroza.zenfolio.browser.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.NetworkStatusProvider;
import com.draroza.zenfolio.browser.event.ToGoSyncEvent;
import com.draroza.zenfolio.browser.utils.GroupElementUtils;
import com.draroza.zenfolio.core.GroupHierarchy;
import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the To Go list of groups and photo sets. Contains logic for updating item status
 * according to synchronization events.
 */
public class ToGoListAdapter extends RecyclerView.Adapter<ToGoListAdapter.ViewHolder> {

    /**
     * Holds the caller's list itself, not a copy, because setData assigns the reference.
     */
    private List<GroupHierarchy> items = new ArrayList<>();
    private final ImageLoader imageLoader;
    private final Object imageLoadTag;
    private OnItemInteractionListener onItemInteractionListener;
    /**
     * Last sync state per id. An id absent from the map is drawn like NONE, with neither spinner
     * nor result icon.
     */
    private Map<Long, ToGoSyncEvent.State> itemStates = new HashMap<>();
    private CompoundButton.OnCheckedChangeListener listener;

    public interface OnItemInteractionListener {
        void onItemClick(int position, GroupElement groupElement);

        void onItemSyncClick(int position, GroupElement groupElement);
    }

    public ToGoListAdapter(ImageLoader imageLoader, Object imageLoadTag) {
        this.imageLoader = imageLoader;
        this.imageLoadTag = imageLoadTag;
        // Stable ids let RecyclerView match rows across notifyDataSetChanged by getItemId, which
        // returns the hierarchy's id.
        setHasStableIds(true);
    }

    public void setOnItemInteractionListener(OnItemInteractionListener onItemInteractionListener) {
        this.onItemInteractionListener = onItemInteractionListener;
    }

    public void setData(List<GroupHierarchy> items) {
        this.items = items;
        notifyDataSetChanged();
    }


    /**
     * Updates the sync status of the To Go item and refreshes it when the status changed.
     */
    public void setToGoSyncItemStatus(long groupId, int position, ToGoSyncEvent.State state) {
        // For an id not seen yet, currentState is null, so any non-null state is stored and the
        // row redrawn. Repeating a state does nothing: two PENDING events in a row cause one
        // redraw.
        ToGoSyncEvent.State currentState = itemStates.get(groupId);
        if (state != currentState) {
            itemStates.put(groupId, state);
            // Only the given position is rebound, so it must be where this groupId's row sits now;
            // otherwise another row is redrawn and this one keeps its old indicator.
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public GroupHierarchy getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.togo_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final GroupHierarchy groupHierarchy = this.getItem(position);

        final GroupElement groupElement = groupHierarchy.getGroupElement();

        final Photo titlePhoto;
        // Any element that is not a Group is cast to PhotoSet, so elements must be one of the two.
        // The cover photo may be null for either.
        if (groupElement instanceof Group) {
            titlePhoto = ((Group) groupElement).getTitlePhoto();
        } else {
            titlePhoto = ((PhotoSet) groupElement).getTitlePhoto();
        }

        if (titlePhoto != null) {
            // The thumbnail URL uses the thumbnail type chosen for this context and is drawn with
            // the CIRCLE transform. Without a cover, a folder icon is set, so a recycled row never
            // keeps an earlier image.
            final String url = ImageHelper.getThumbnailPhotoUri(titlePhoto,
                    ImageHelper.getThumbnailInfo(holder.itemView.getContext()).getType());
            imageLoader.loadImage(Uri.parse(url), holder.photo, imageLoadTag, ImageLoader.Transform.CIRCLE);
        } else {
            holder.photo.setImageResource(R.drawable.ic_folder_grey_48dp);
        }

        final String title = groupElement.getTitle();
        holder.title.setText(title);


        final String numItemsString = FormatUtils.formatItemsString(GroupElementUtils.getItemCount(groupElement));
        holder.numItems.setText(numItemsString);
        holder.numItems.setVisibility(View.VISIBLE);

        final Date lastSynchronized = groupHierarchy.getToGoLastSynced();
        // Joins the synchronized_label text, a colon and a space, then either the formatted last
        // sync date or never_label when the hierarchy has no last sync date.
        final String dateSynchronized = holder.itemView.getContext().getString(R.string.synchronized_label) + ": " + (lastSynchronized != null ? FormatUtils.formatDate(lastSynchronized) : holder.itemView.getContext().getString(R.string.never_label));
        holder.dateSynchronized.setText(dateSynchronized);
        holder.dateSynchronized.setVisibility(View.VISIBLE);

        // Picks the type icon by comparing the element's object type string with each class's NAME
        // constant.
        if (groupElement.getObjectType().equals(Group.NAME))
            holder.type.setImageResource(R.drawable.ic_folder_black_24dp);
        else if (groupElement.getObjectType().equals(PhotoSet.NAME))
            holder.type.setImageResource(R.drawable.ic_photo_black_24dp);

        // The state is looked up by the element's id, so it shows only if setToGoSyncItemStatus
        // stored it under that same id. Every branch, including the null one, sets the visibility
        // of both syncIcon and progress, so a recycled holder never keeps the previous row's
        // indicator.
        final ToGoSyncEvent.State state = itemStates.get(groupElement.getId());
        if (state != null) {
            switch (state) {
                case NONE:
                    holder.syncIcon.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.GONE);
                    break;
                // STARTED and PENDING look the same: a spinner and no icon.
                case STARTED:
                    holder.syncIcon.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.VISIBLE);
                    break;
                case PENDING:
                    holder.syncIcon.setVisibility(View.GONE);
                    holder.progress.setVisibility(View.VISIBLE);
                    break;
                case COMPLETED:
                    holder.syncIcon.setImageResource(R.drawable.ic_done_black_24dp);
                    holder.syncIcon.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.GONE);
                    break;
                case ERROR:
                    holder.syncIcon.setImageResource(R.drawable.ic_warning_black_24dp);
                    holder.syncIcon.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.GONE);
                    break;
            }
        } else {
            holder.syncIcon.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
        }

        // The sync button shows only if a connection exists when the row is bound. It changes only
        // when the row is bound again.
        holder.sync.setVisibility(NetworkStatusProvider.isConnectedToInternet(holder.itemView.getContext()) ? View.VISIBLE : View.GONE);

        // position and groupElement are captured at bind time. The listener field is read at click
        // time, so a listener set later still gets the click.
        holder.itemView.setOnClickListener((v) -> {
            if (onItemInteractionListener != null) {
                onItemInteractionListener.onItemClick(position, groupElement);
            }
        });

        holder.sync.setOnClickListener((v) -> {
            if (onItemInteractionListener != null) {
                onItemInteractionListener.onItemSyncClick(position, groupElement);
            }
        });
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.photo)
        ImageView photo;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.num_items)
        TextView numItems;
        @BindView(R.id.date_synchronized)
        TextView dateSynchronized;
        @BindView(R.id.type)
        ImageView type;
        @BindView(R.id.sync)
        ImageView sync;
        @BindView(R.id.sync_icon)
        ImageView syncIcon;
        @BindView(R.id.progress)
        ProgressBar progress;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}

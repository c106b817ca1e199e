/*
 * Lists the elements of a group in a RecyclerView, where an element is a subgroup or a photo set.
 * Each row shows a type icon, title photo, item and view counts, modified date, lock and expiry
 * markers, a to-go marker and an options button. setData copies new elements into the adapter's
 * own list and stores the id list behind the to-go marker, and setItemAtPosition swaps in a single
 * element. onBindViewHolder chooses counts, dates and title photo by the element's runtime class,
 * and the icon by its object type name. Taps go to the click listener, while long presses and the
 * options button both go to the long-click listener.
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
import com.draroza.zenfolio.browser.core.ApplicationMode;
import com.draroza.zenfolio.browser.utils.GroupElementUtils;
import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.model.dto.DateTime;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.utils.DeviceInfo;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class GroupElementListAdapter extends RecyclerView.Adapter<GroupElementListAdapter.ViewHolder> {

    /**
     * Holds the row's child views, which ButterKnife.bind fills when the holder is built.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.titlePhoto) ImageView titlePhoto;
        @BindView(R.id.title) TextView title;
        @BindView(R.id.num_items) TextView numItems;
        @BindView(R.id.date_created) TextView dateCreated;
        @BindView(R.id.num_views) TextView numViews;
        @BindView(R.id.views) View views;
        @BindView(R.id.date_expires) TextView dateExpires;
        @BindView(R.id.expiration) View expiration;
        @BindView(R.id.type) ImageView type;
        @BindView(R.id.options) View options;
        @BindView(R.id.lock) ImageView lock;
        @BindView(R.id.togo) ImageView togo;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    private final String TAG = getClass().getName();

    private final GroupElementListAdapterListener listener;
    private final ImageLoader imageLoader;
    private final Object imageLoadTag;
    private final Point screenSize;

    /**
     * Owned by the adapter and never replaced; setData clears and refills it, so the caller's list
     * is copied rather than kept. It stays empty until setData, so no row is bound before toGoList
     * is set.
     */
    private final List<GroupElement> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    /**
     * Ids of elements shown with the to-go marker. It is stored by reference in setData and read
     * on every bind.
     */
    private List<Long> toGoList;

    public interface GroupElementListAdapterListener {
        boolean shouldRequestLoadGroupElement(GroupElement groupElement);
        void onLoadGroup(long id, int position);
        void onLoadPhotoSet(long id, int position);
        ApplicationMode getApplicationMode();
    }

    public GroupElementListAdapter(Context context, GroupElementListAdapterListener listener, ImageLoader imageLoader, Object imageLoadTag) {
        this.listener = listener;
        this.imageLoader = imageLoader;
        this.imageLoadTag = imageLoadTag;
        screenSize = DeviceInfo.getScreenSize(context);

        // Stable ids come from each element's id, so ids should be unique within the list.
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

    /**
     * Clearing before addAll keeps old elements from mixing with the new ones.
     */
    public void setData(List<GroupElement> newItems, List<Long> toGoList) {
        items.clear();
        items.addAll(newItems);
        this.toGoList = toGoList;
        notifyDataSetChanged();
    }

    /**
     * Replaces one element and redraws only its row. The position must index the current list, or
     * List.set throws.
     */
    public void setItemAtPosition(int position, GroupElement groupElement) {
        items.set(position, groupElement);
        notifyItemChanged(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_element_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final GroupElement item = items.get(position);

        String title = item.getTitle();
        holder.title.setText(title);

        // The object type name is dereferenced here, so it must be non-null. Group.NAME gets the
        // folder icon, PhotoSet.NAME the photo icon, and any other name clears the icon.
        if (item.getObjectType().equals(Group.NAME)) {
            holder.type.setImageResource(R.drawable.ic_folder_black_24dp);
        } else if (item.getObjectType().equals(PhotoSet.NAME)) {
            holder.type.setImageResource(R.drawable.ic_photo_black_24dp);
        } else {
            holder.type.setImageDrawable(null);
        }

        // The count comes from GroupElementUtils for every element; the element's class below
        // decides whether it is shown.
        Integer numItems = GroupElementUtils.getItemCount(item);
        Integer numViews = null;
        boolean addNumItems;
        DateTime rightDate = null;
        // A photo set shows its count when it is positive or its photo list is present, so a set
        // with a photo list and a count of 0 shows 0. A group shows any non-null count, and other
        // classes show none. Only photo sets supply a view count.
        if (item instanceof PhotoSet) {
            PhotoSet photoSet = (PhotoSet) item;
            numViews = photoSet.getViews();
            addNumItems = numItems > 0 || photoSet.getPhotos() != null;
            rightDate = photoSet.getModifiedOn();
        } else if (item instanceof Group) {
            Group group = (Group) item;
            addNumItems = numItems != null;
            rightDate = group.getModifiedOn();
        } else {
            addNumItems = false;
        }

        // A null or zero view count hides the whole views container, not just the number.
        if (numViews != null && numViews > 0) {
            holder.views.setVisibility(View.VISIBLE);
            holder.numViews.setText(Integer.toString(numViews));
        } else {
            holder.views.setVisibility(View.GONE);
        }

        if (numItems != null && addNumItems) {
            holder.numItems.setText(FormatUtils.formatItemsString(numItems));
            holder.numItems.setVisibility(View.VISIBLE);
        } else {
            holder.numItems.setVisibility(View.GONE);

        }

        AccessDescriptor accessDescriptor = item.getAccessDescriptor();
        if(accessDescriptor != null){
            // Private, Password and UserList show the lock icon; Public hides it.
            switch (accessDescriptor.getAccessType()){
                case Private:
                case Password:
                case UserList:
                    holder.lock.setVisibility(View.VISIBLE);
                    break;

                case Public:
                    holder.lock.setVisibility(View.GONE);
                    break;
            }
            // The expiration container shows only when an expiry date exists, and its text is that
            // date formatted.
            if(accessDescriptor.getExpiresOn() != null) {
                holder.expiration.setVisibility(View.VISIBLE);
                holder.dateExpires.setText(FormatUtils.formatDate(accessDescriptor.getExpiresOn().getValue()));
            } else {
                holder.expiration.setVisibility(View.GONE);
            }
        } else {
            // Without an access descriptor, both the lock and expiration markers are hidden.
            holder.lock.setVisibility(View.GONE);
            holder.expiration.setVisibility(View.GONE);
        }

        holder.type.setVisibility(View.VISIBLE);

        // Only photo sets and groups have a title photo. For any other element, or one with no
        // photo, the image is cleared so a recycled row does not keep an old thumbnail.
        Photo titlePhoto = null;
        if (item instanceof PhotoSet) {
            titlePhoto = ((PhotoSet) item).getTitlePhoto();
        } else if (item instanceof Group) {
            titlePhoto = ((Group) item).getTitlePhoto();
        }
        if (titlePhoto != null) {
            String thumbnailUri = ImageHelper.getThumbnailPhotoUri(titlePhoto, ImageHelper.getMediumThumbnailType(holder.itemView.getContext()));

            imageLoader.loadImage(Uri.parse(thumbnailUri), holder.titlePhoto, imageLoadTag, ImageLoader.Transform.NONE, -1, -1, false, null);
        } else {
            holder.titlePhoto.setImageBitmap(null);
        }

        // The modified date of either class is shown as the localized modified label, a colon,
        // then the formatted date. It is hidden when the date or its value is null.
        if (rightDate != null && rightDate.getValue() != null) {
            String dateString = holder.itemView.getContext().getString(R.string.modified_label) + ": " + FormatUtils.formatDate(rightDate.getValue());

            holder.dateCreated.setText(dateString);
            holder.dateCreated.setVisibility(View.VISIBLE);
        } else {
            holder.dateCreated.setVisibility(View.GONE);
        }

        // contains boxes the id to a Long and compares with equals, so ids match by value.
        holder.togo.setVisibility(toGoList.contains(item.getId()) ? View.VISIBLE : View.GONE);

        // Each bind attaches new listeners that capture this bind's position and item. Without a
        // registered listener the tap does nothing.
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
                // Returning true consumes the long press, so the plain click does not also fire
                // on release.
                return true;
            }
        });
        // The options button reuses the long-click listener, so tapping it acts like a long press
        // on the row.
        holder.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onItemLongClickListener != null){
                    onItemLongClickListener.onItemLongClick(holder.itemView, position, item);
                }
            }
        });
        // Asked on each bind, so options appear only while the listener reports
        // ApplicationMode.NORMAL.
        holder.options.setVisibility(listener.getApplicationMode() == ApplicationMode.NORMAL ? View.VISIBLE : View.GONE);
    }

    public GroupElement getItem(int position) {
        return items.get(position);
    }

    /**
     * Routes a load by object type name: groups go to onLoadGroup, photo sets to onLoadPhotoSet,
     * and any other type sends nothing. Putting the constant first in equals keeps a null type
     * from throwing.
     */
    private void requestGroupElement(GroupElement groupElement, int position) {
        if (Group.NAME.equals(groupElement.getObjectType())) {
            listener.onLoadGroup(groupElement.getId(), position);
        } else if (PhotoSet.NAME.equals(groupElement.getObjectType())) {
            listener.onLoadPhotoSet(groupElement.getId(), position);
        }
    }

    /**
     * Receives the row view, the position it had at bind time, and the element shown there.
     */
    public interface OnItemClickListener{
        void onItemClick(View v, int position, GroupElement item);
    }

    public interface OnItemLongClickListener{
        void onItemLongClick(View v, int position, GroupElement item);
    }
}

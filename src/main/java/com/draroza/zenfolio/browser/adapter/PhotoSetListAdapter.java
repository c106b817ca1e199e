/*
 * Lists photo sets and groups as RecyclerView rows. Each row shows a title, a folder or photo icon
 * chosen by object type, a lock for protected access, an optional expiry date, the title photo
 * thumbnail, the item count and the modified date. setData replaces the whole list and rebinds
 * every row; ids are the items' own ids, so stable ids hold while those stay distinct. A row tap
 * goes to the OnItemClickListener, while a long press and the row's options button both go to the
 * long-click listener field, each only when that listener is set.
 */
package com.draroza.zenfolio.browser.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class PhotoSetListAdapter extends RecyclerView.Adapter<PhotoSetListAdapter.ViewHolder>
{
    public interface OnItemClickListener
    {
        void onItemClick(View view, int position, long photoSetId);
    }


    /**
     * Class name, available as a log tag.
     */
    @SuppressWarnings("unused")
    private final String       TAG          = getClass().getName();
    private final Model        model;
    private final ImageLoader  imageLoader;
    private final Object       imageLoadTag;

    private final List<PhotoSet> items = new ArrayList<>();

    /**
     * Computed once from the context; its type picks the thumbnail size in each title photo URL.
     */
    private final ImageHelper.ThumbnailInfo thumbnailInfo;

    private OnItemClickListener onItemClickListener;
    private AdapterView.OnItemLongClickListener onItemLongClickListener;


    public PhotoSetListAdapter(final Context context, final Model model, final ImageLoader imageLoader, final Object imageLoadTag)
    {
        this.model        = model;
        this.imageLoader  = imageLoader;
        this.imageLoadTag = imageLoadTag;

        this.thumbnailInfo = ImageHelper.getThumbnailInfo(context);
        // Row ids come from getItemId, which returns each set's own id.
        setHasStableIds(true);
    }


    public void setOnItemClickListener(final OnItemClickListener listener)
    {
        this.onItemClickListener = listener;
    }


    @Override
    public int getItemCount()
    {
        return this.items.size();
    }


    @Override
    public long getItemId(final int position)
    {
        return this.items.get(position).getId();
    }


    public void setData(final List<PhotoSet> photoSetList)
    {
        // Replacing the whole list is announced as a full data change, so every visible row is
        // rebound.
        this.items.clear();
        this.items.addAll(photoSetList);
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType)
    {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.photoset_list_item, viewGroup, false));
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position)
    {
        final PhotoSet item = items.get(position);

        final String title = item.getTitle();
        holder.title.setText(title);

        // Anything that is neither a group nor a photo set gets no icon, so a recycled row does
        // not keep an old one.
        if (item.getObjectType().equals(Group.NAME)) {
            holder.type.setImageResource(R.drawable.ic_folder_black_24dp);
        } else if (item.getObjectType().equals(PhotoSet.NAME)) {
            holder.type.setImageResource(R.drawable.ic_photo_black_24dp);
        } else {
            holder.type.setImageDrawable(null);
        }

        final AccessDescriptor accessDescriptor = item.getAccessDescriptor();

        // Private, Password and UserList show the lock; every other type, Public included, hides
        // it.
        switch (accessDescriptor.getAccessType()) {
            case Private:
                holder.lock.setVisibility(View.VISIBLE);
                break;

            case Password:
                holder.lock.setVisibility(View.VISIBLE);
                break;

            case UserList:
                holder.lock.setVisibility(View.VISIBLE);
                break;

            default:
                holder.lock.setVisibility(View.GONE);
                break;
        }

        // The expiry row appears only when the descriptor has an expiry date, formatted from its
        // value.
        if (accessDescriptor.getExpiresOn() != null) {
            holder.expiration.setVisibility(View.VISIBLE);
            holder.dateExpires.setText(FormatUtils.formatDate(accessDescriptor.getExpiresOn().getValue()));
        } else {
            holder.expiration.setVisibility(View.GONE);
        }

        // These two are made visible on every bind, whatever a recycled row had.
        holder.type.setVisibility(View.VISIBLE);
        holder.dateCreated.setVisibility(View.VISIBLE);

        // A set without a title photo shows the default photo drawable instead of loading
        // anything.
        if (item.getTitlePhoto() != null) {
            final String uri = ImageHelper.getThumbnailPhotoUri(item.getTitlePhoto(), this.thumbnailInfo.getType());

            this.imageLoader.loadImage(Uri.parse(uri), holder.titlePhoto, this.imageLoadTag, ImageLoader.Transform.NONE, R.drawable.photo, R.drawable.photo, false, null);
        } else {
            holder.titlePhoto.setImageResource(R.drawable.photo);
        }

        // The photo count is converted to int before it is formatted as an items string.
        holder.numItems.setText(FormatUtils.formatItemsString(item.getPhotoCount().intValue()));

        // The view named for the creation date shows the modification date, prefixed by the
        // localized label and a colon.
        final String modifiedText = holder.itemView.getContext().getString(R.string.modified_label) + ": " + FormatUtils.formatDate(item.getModifiedOn().getValue());
        holder.dateCreated.setText(modifiedText);

        // The listeners capture this bind's position and item; a new setData rebinds all rows.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (PhotoSetListAdapter.this.onItemClickListener != null) {
                    PhotoSetListAdapter.this.onItemClickListener.onItemClick(holder.itemView, position, item.getId());
                }
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                if (PhotoSetListAdapter.this.onItemLongClickListener != null) {
                    // There is no AdapterView here, so null is passed; the listener's result
                    // decides whether the long press is consumed.
                    return PhotoSetListAdapter.this.onItemLongClickListener.onItemLongClick(null, holder.itemView, position, item.getId());
                }

                return false;
            }
        });

        holder.options.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The options button raises the same long-click callback for this row, ignoring
                // its result.
                if (PhotoSetListAdapter.this.onItemLongClickListener != null) {
                    PhotoSetListAdapter.this.onItemLongClickListener.onItemLongClick(null, holder.itemView, position, item.getId());
                }
            }
        });
    }


    /**
     * Static, so holders keep no reference to the adapter; ButterKnife fills the fields in the
     * constructor.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.lock)       ImageView lock;
        @BindView(R.id.titlePhoto) ImageView titlePhoto;
        @BindView(R.id.title)      TextView  title;
        @BindView(R.id.num_items)  TextView  numItems;
        @BindView(R.id.date_created)     TextView  dateCreated;
        @BindView(R.id.date_expires)     TextView  dateExpires;
        @BindView(R.id.expiration)       View      expiration;
        @BindView(R.id.type)             ImageView type;
        @BindView(R.id.options)          View options;


        public ViewHolder(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}

/*
 * Shows the upload queue as a grid of square cells, each with a preview, an upload status icon, a
 * progress ring, the media type, size, file name and video duration. setData copies the given
 * elements into the adapter's own list and clears the selection inherited from
 * SelectableRecyclerViewAdapter. onBindViewHolder sizes each cell from the screen width and column
 * count and picks a preview source. It also sets the visibility of each optional view, so a
 * recycled cell carries nothing over. Clicks and long clicks go to separately set listeners, along
 * with the position captured at bind time.
 */
package com.draroza.zenfolio.browser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.UploadManager;
import com.draroza.zenfolio.browser.utils.MediaUtils;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.utils.DeviceInfo;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class UploadQueueListAdapter extends SelectableRecyclerViewAdapter<UploadQueueListAdapter.ViewHolder> {

    /**
     * The adapter's own list: setData refills it, and getAllItem returns this same list.
     */
    private List<UploadManager.UploadQueueElement> uploadQueue = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;
    private final ImageLoader imageLoader;
    private final String imageLoadTag;
    private final int columnCount;
    private final int cellWidth;
    private final int cellHeight;
    private Context context;

    // receives item clicks
    public interface OnItemClickListener {
        void onItemClick(View view, int i, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(View view, int i, long id);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    // sets adapters data
    public void setData(Collection<UploadManager.UploadQueueElement> items) {
        this.uploadQueue.clear();
        this.uploadQueue.addAll(items);
        // Selection is read by position, so keeping it after the contents change would mark
        // whatever cells now sit at the old positions.
        this.clearSelections();
        notifyDataSetChanged();
    }

    // constructor for this class
    public UploadQueueListAdapter(Context context, ImageLoader imageLoader, String imageLoadTag, int columnCount) {
        this.imageLoader = imageLoader;
        this.imageLoadTag = imageLoadTag;
        this.columnCount = columnCount;

        // Screen width split evenly across the columns with integer division: 1080 / 3 gives 360
        // pixels. columnCount must be positive, since zero throws ArithmeticException.
        this.cellWidth = DeviceInfo.getScreenSize(context).x / columnCount;
        // Cells are square; onBindViewHolder sets both width and height from cellWidth.
        this.cellHeight = this.cellWidth;

        this.context = context;
        setHasStableIds(true);
    }

    // gets the uploadQueue
    public List<UploadManager.UploadQueueElement> getAllItem() {
        return uploadQueue;
    }

    // gets an UploadQueueElement at a specific index position
    public UploadManager.UploadQueueElement getItem(int position) {
        return uploadQueue.get(position);
    }

    // gets the id of an UploadQueueElement by its index
    @Override
    public long getItemId(int position) {
        UploadManager.UploadQueueElement photo = uploadQueue.get(position);
        // An element without an upload element gets -1, the value of RecyclerView.NO_ID.
        return photo != null && photo.getUploadElement() != null ? photo.getUploadElement().getId() : -1;
    }

    // inflates layout of items in upload queue
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.upload_queue_item, parent, false);
        return new ViewHolder(view);
    }

    // gets the number of items in uploadQueue
    @Override
    public int getItemCount() {
        return uploadQueue.size();
    }

    // binds the UploadQueueElement to a view holder
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Overwrites the inflated layout's size with the square cell size on every bind. The cast
        // needs RecyclerView layout params on the item view.
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
        params.width = cellWidth;
        params.height = cellWidth;
        holder.itemView.setLayoutParams(params);

        final UploadManager.UploadQueueElement item = this.getItem(position);

        final MediaUtils.MediaInfo mediaInfo = item.getMediaInfo();
        // Preview sources are tried in order. First, the media info's URI goes through the image
        // loader. Next, the element's own URI is decoded with MediaStore on the calling thread.
        // Otherwise the image is left empty. Any decode exception is logged and leaves the image
        // empty, and clearing it in each fallback keeps a recycled cell from showing another
        // item's preview.
        if (mediaInfo != null && mediaInfo.getUri() != null) {
            imageLoader.loadImage(mediaInfo.getUri(), holder.photo, imageLoadTag, ImageLoader.Transform.NONE);
        } else if (item.uri != null) {
            Bitmap bitmap = null;
            try {
                bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), item.uri);
                holder.photo.setImageBitmap(bitmap);
            } catch (Exception e) {
                holder.photo.setImageBitmap(null);
                Log.d("exception here", String.valueOf(e.getLocalizedMessage()));
            }
        } else {
            holder.photo.setImageBitmap(null);
        }

        // Each status sets its cloud icon. Only PENDING shows the ring, with its maximum at the
        // total bytes and its value at the uploaded bytes: 1,250,000 of 5,000,000 fills a quarter
        // of it.
        switch (item.getUploadElement().getStatus()) {
            case ADDED:
                holder.sync.setImageResource(R.drawable.ic_cloud_queue_black_24dp);
                holder.progress.setVisibility(View.GONE);
                break;
            case PENDING:
                holder.sync.setImageResource(R.drawable.ic_cloud_queue_black_24dp);
                holder.progress.setVisibility(View.VISIBLE);
                holder.progress.setMaxValue(item.getTotalBytes());
                holder.progress.setValue(item.getUploadedBytes());
                break;
            case COMPLETED:
                holder.sync.setImageResource(R.drawable.ic_cloud_done_black_24dp);
                holder.progress.setVisibility(View.GONE);
                break;
            case FAILED:
                holder.sync.setImageResource(R.drawable.ic_cloud_off_black_24dp);
                holder.progress.setVisibility(View.GONE);
                break;
        }

        if (mediaInfo != null) {
            // IMAGE hides the duration and the play overlay. VIDEO shows play, and shows the
            // duration only when it is above zero.
            switch (mediaInfo.getType()) {
                case IMAGE:
                    holder.type.setImageResource(R.drawable.ic_photo_black_24dp);
                    holder.duration.setVisibility(View.GONE);
                    holder.play.setVisibility(View.GONE);
                    break;
                case VIDEO:
                    holder.type.setImageResource(R.drawable.ic_videocam_black_24dp);

                    if (item.getMediaInfo().getDuration() > 0) {
                        holder.duration.setText(FormatUtils.formatTimeDuration(item.getMediaInfo().getDuration()));
                        holder.duration.setVisibility(View.VISIBLE);
                    } else {
                        holder.duration.setVisibility(View.GONE);
                    }
                    holder.play.setVisibility(View.VISIBLE);
                    break;
            }

            // Size and file name show only when known: a size above zero, and a name that
            // TextUtils.isEmpty does not reject, so it is neither null nor "".
            if (mediaInfo.getSize() > 0) {
                holder.size.setText(FormatUtils.formatBytes(mediaInfo.getSize()));
                holder.size.setVisibility(View.VISIBLE);
            } else {
                holder.size.setVisibility(View.GONE);
            }

             // file name
            if(!TextUtils.isEmpty(mediaInfo.filename)){
                holder.filename.setText(mediaInfo.filename);
                holder.filename.setVisibility(View.VISIBLE);
            } else {
                holder.filename.setVisibility(View.GONE);
            }

            holder.type.setVisibility(View.VISIBLE);
        } else {
            holder.duration.setVisibility(View.GONE);
            holder.play.setVisibility(View.GONE);
            holder.type.setVisibility(View.GONE);
            holder.size.setVisibility(View.GONE);
            holder.filename.setVisibility(View.GONE);
        }

        // The overlay follows the inherited selection state for this position, so it is reset on
        // every bind.
        holder.selected.setVisibility(isItemSelected(position) ? View.VISIBLE : View.GONE);

        // handles clicks
        holder.itemView.setOnClickListener((v) -> {
            // Both listeners receive the position captured at bind time and 0 as the id, not the
            // value from getItemId.
            if (onItemClickListener != null) {
                onItemClickListener.onItemClick(v, position, 0);
            }
        });

        // handles long clicks
        holder.itemView.setOnLongClickListener((v) -> {
            if (onItemLongClickListener != null) {
                onItemLongClickListener.onItemLongClick(v, position, 0);
            }
            // Returning true consumes the long press even with no listener set, so a long press
            // never also fires the click listener.
            return true;
        });
    }

    // class for interacting with a view holders views
    // this class finds the views in the item layout that we will need to modify
    public final class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.selected)
        View selected;
        @BindView(R.id.photo)
        ImageView photo;
        @BindView(R.id.sync)
        ImageView sync;
        @BindView(R.id.type)
        ImageView type;
        @BindView(R.id.play)
        ImageView play;
        @BindView(R.id.size)
        TextView size;
        @BindView(R.id.duration)
        TextView duration;
        @BindView(R.id.filename)
        TextView filename;
        @BindView(R.id.progress)
        CircleProgressView progress;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Masking keeps the RGB bits and caps the alpha at 0xAA, so an opaque 0xFF112233
            // becomes 0xAA112233, a see-through tint over the photo.
            final int color = ContextCompat.getColor(itemView.getContext(), R.color.colorAccent) & 0xAAFFFFFF; // Transparency.
            selected.setBackgroundColor(color);
        }
    }
}

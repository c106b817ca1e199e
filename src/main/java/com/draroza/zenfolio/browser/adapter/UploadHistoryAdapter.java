/*
 * Lists past upload batches, one row per UploadHistoryGroup, with the gallery name, the number of
 * uploaded items, the upload time and a cover image. The list passed to the constructor is used
 * directly. Row taps report the tapped view and its current adapter position to the listener from
 * setClickListener.
 */
package com.draroza.zenfolio.browser.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.core.UploadHistoryGroup;
import com.draroza.zenfolio.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UploadHistoryAdapter extends RecyclerView.Adapter<UploadHistoryAdapter.ViewHolder> {

    private List<UploadHistoryGroup> mData;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Model model;
    private ImageLoader imageLoader;

    // data is passed into the constructor
    public UploadHistoryAdapter(Context context, List<UploadHistoryGroup> data, Model model, ImageLoader imageLoader) {
        this.mInflater = LayoutInflater.from(context);
        // The caller's list is kept, not copied. It must be non-null, since getItemCount reads its
        // size.
        this.mData = data;
        this.model = model;
        this.imageLoader = imageLoader;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.history_recycle_row, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UploadHistoryGroup group = mData.get(position);
        holder.galleryNameTextView.setText("Gallery: " + group.galleryName);
        // "items" is used only for more than one entry: 3 entries give "3 items Uploaded", and 1
        // entry gives "1 item Uploaded".
        holder.totalItemsTextView.setText("" + group.data.size() + (group.data.size() > 1 ? " items" : " item") + " Uploaded");
        holder.uploadedTimeTextView.setText("Uploaded: " + getDateString(group.dateInMiliseconds));

        // A cover is loaded only for a non-empty URL when a loader exists. Otherwise the drawable
        // is cleared, so a recycled row does not show an older cover.
        if (group.coverUrl != null && group.coverUrl.length() > 0 && imageLoader != null)
            imageLoader.loadImage(Uri.parse(group.coverUrl), holder.galleryImageView, null, ImageLoader.Transform.NONE, -1, -1, false, null);
        else
            holder.galleryImageView.setImageDrawable(null);
    }

    /**
     * Formats in the default locale and time zone: day, month and two-digit year, then hours on a
     * 12-hour clock, minutes and an AM/PM marker. A null argument throws NullPointerException when
     * it is unboxed for the Date.
     */
    String getDateString(Long dateInMilliseconds){
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy @ hh:mm a");
        Date date = new Date(dateInMilliseconds);
        return formatter.format(date);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView galleryNameTextView;
        TextView totalItemsTextView;
        TextView uploadedTimeTextView;
        ImageView galleryImageView;

        /**
         * Finds the four views once per holder and makes the whole row clickable through onClick.
         */
        ViewHolder(View itemView) {
            super(itemView);
            galleryNameTextView = (TextView) itemView.findViewById(R.id.gallery_name_tv);
            uploadedTimeTextView = (TextView) itemView.findViewById(R.id.uploaded_time_tv);
            totalItemsTextView = (TextView) itemView.findViewById(R.id.num_items_tv);
            galleryImageView = (ImageView) itemView.findViewById(R.id.gallery_image_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's position at click time, not at bind time. It
            // returns RecyclerView.NO_POSITION (-1) while a data change for the row is still
            // pending.
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public UploadHistoryGroup getItem(int id) {
        // Throws IndexOutOfBoundsException for a position outside the list, such as NO_POSITION.
        return mData.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // receives row click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}

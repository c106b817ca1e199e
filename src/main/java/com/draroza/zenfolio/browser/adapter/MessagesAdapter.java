/*
 * Shows a list of messages in a RecyclerView, one row each with author, posting date, HTML body, a
 * delete button and a privacy lock. setData replaces the whole list and refreshes it;
 * onBindViewHolder fills a row and routes row clicks, long clicks, author photo clicks and delete
 * clicks to one optional OnItemInteractionListener. Each message's index is its stable row id, and
 * authManager decides whether the delete button is shown.
 */
package com.draroza.zenfolio.browser.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.model.dto.Message;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

    private final Model model;
    private final ImageLoader imageLoader;
    private final Object tag;
    private List<Message> items = new ArrayList<>();
    private OnItemInteractionListener onItemInteractionListener;
    private AuthManager authManager;

    public MessagesAdapter(Model model, ImageLoader imageLoader, AuthManager authManager, Object tag) {
        this.model = model;
        this.imageLoader = imageLoader;
        this.authManager = authManager;
        this.tag = tag;
        setHasStableIds(true);
    }

    public void setData(List<Message> data) {
        // Clears and copies instead of storing the caller's list, so later changes to that list do
        // not reach the adapter until setData is called again.
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void setOnItemInteractionListener(OnItemInteractionListener listener) {
        onItemInteractionListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.messages_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, final int position) {
        final Message m = items.get(position);

        m.getPosterUrl();
        // Poster name and body are parsed as HTML, so markup in them is rendered and entities are
        // decoded instead of shown literally.
        vh.author.setText(Html.fromHtml(m.getPosterName()));
        vh.datePosted.setText(FormatUtils.formatDate(m.getPostedOn().getValue()));
        vh.message.setText(Html.fromHtml(m.getBody()));
        // Delete appears only when authManager reports the poster login name as the current user.
        vh.delete.setVisibility(authManager.isCurrentUser(m.getPosterLoginName()) ? View.VISIBLE : View.GONE);
        vh.lock.setVisibility(m.getIsPrivate() ? View.VISIBLE : View.GONE);
        vh.itemView.setOnClickListener((l) -> {
            if (onItemInteractionListener != null)
                onItemInteractionListener.onItemClick(l, position, m.getIndex());
        });
        vh.itemView.setOnLongClickListener((l) -> {
            if (onItemInteractionListener != null)
                return onItemInteractionListener.onItemLongClick(l, position, m.getIndex());
            // Without a listener the long click is left unconsumed.
            return false;
        });
        vh.photo.setOnClickListener((l) -> {
            // Author and delete clicks are dropped for messages with a null or empty poster login
            // name.
            if (onItemInteractionListener != null && !TextUtils.isEmpty(m.getPosterLoginName()))
                onItemInteractionListener.onAuthorClick(l, m);
        });
        vh.delete.setOnClickListener((l) -> {
            if (onItemInteractionListener != null && !TextUtils.isEmpty(m.getPosterLoginName()))
                onItemInteractionListener.onDeleteClick(l, m, position);
        });
    }

    @Override
    public long getItemId(int position) {
        // The message index is the stable id, so indexes need to be distinct within the list.
        return items.get(position).getIndex();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Callbacks receive the row position together with the message index or the message itself;
     * onItemLongClick's result decides whether the long press is consumed.
     */
    public interface OnItemInteractionListener {
        void onItemClick(View view, int position, long index);

        boolean onItemLongClick(View view, int position, long index);

        void onAuthorClick(View view, Message message);

        void onDeleteClick(View view, Message message, int position);
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.photo)
        ImageView photo;
        @BindView(R.id.date_posted)
        TextView datePosted;
        @BindView(R.id.message)
        TextView message;
        @BindView(R.id.author)
        TextView author;
        @BindView(R.id.delete)
        View delete;
        @BindView(R.id.lock)
        View lock;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
            // Lets links in the HTML message body respond to taps.
            message.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}

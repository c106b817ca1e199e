/*
 * Shows a user's private account details as a list of label and value rows in a RecyclerView.
 * setUser rebuilds the whole row list from a User and refreshes the view. Until setUser is first
 * called the row list is empty, so the list shows nothing. Each row is a pair of label and
 * formatted value, bound into the two text views of a view holder.
 */
package com.draroza.zenfolio.browser.adapter;

import android.content.res.Resources;
import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.model.dto.User;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserPrivateInfoListAdapter extends RecyclerView.Adapter<UserPrivateInfoListAdapter.ViewHolder> {

    private final Resources res;
    /**
     * Rows in display order; setUser replaces them all, and getItemCount and onBindViewHolder read
     * them.
     */
    private List<Pair<CharSequence, CharSequence>> items = new ArrayList<>();
    private final Date MAX_DATETIME = new Date(253402297199000L);
    private final Date MIN_DATETIME = new Date(1000L);
    private User userProfile = null;

    public UserPrivateInfoListAdapter(Resources res) {
        this.res = res;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot set to false because the RecyclerView adds it to
        // the parent itself.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_user_private_info_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TextView nameView = holder.name;
        TextView valueView = holder.value;

        Pair<CharSequence, CharSequence> model = items.get(position);
        nameView.setText(model.first);
        valueView.setText(model.second);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The user must not be null, since it is dereferenced right away. Each call clears the
     * previous rows first, so rows do not pile up, and it yields the same fixed 14 rows in this
     * order.
     */
    public void setUser(User u) {
        this.userProfile = u;
        this.items.clear();

        this.items.add(Pair.<CharSequence, CharSequence>create("Name", userProfile.getDisplayName()));
        this.items.add(Pair.<CharSequence, CharSequence>create("Domain name", userProfile.getDomainName()));
        this.items.add(Pair.<CharSequence, CharSequence>create("First name", userProfile.getFirstName()));
        this.items.add(Pair.<CharSequence, CharSequence>create("Last name", userProfile.getLastName()));
        this.items.add(Pair.<CharSequence, CharSequence>create("Email", userProfile.getPrimaryEmail()));
        this.items.add(Pair.<CharSequence, CharSequence>create("Login name", userProfile.getLoginName()));


        // A null expiry value falls into the never branch below.
        Date expDate = userProfile.getExpiresOn().getValue();
        CharSequence expDateString;
        // Dates outside the open range (MIN_DATETIME, MAX_DATETIME) mean the account never expires
        if (expDate == null || !expDate.after(MIN_DATETIME) || !expDate.before(MAX_DATETIME)) {
            expDateString = res.getText(R.string.never_label);
        } else {
            expDateString = FormatUtils.formatDate(expDate);
        }
        this.items.add(Pair.<CharSequence, CharSequence>create("Expires on", expDateString));
        this.items.add(Pair.<CharSequence, CharSequence>create("Photo bytes", FormatUtils.formatBytes(userProfile.getPhotoBytes())));
        // A quota of -1 means unlimited and shows the unlimited label. Any other value, including
        // zero, is formatted as bytes.
        this.items.add(Pair.<CharSequence, CharSequence>create("Photo bytes quota", userProfile.getPhotoBytesQuota() != -1 ? FormatUtils.formatBytes(userProfile.getPhotoBytesQuota()) : res.getText(R.string.unlimited_label)));
        this.items.add(Pair.<CharSequence, CharSequence>create("Video bytes quota", userProfile.getVideoBytesQuota() != -1 ? FormatUtils.formatBytes(userProfile.getVideoBytesQuota()) : res.getText(R.string.unlimited_label)));
        // The duration quota is multiplied by 1000 before formatting, so a quota of 90 is passed
        // on as 90000.
        this.items.add(Pair.<CharSequence, CharSequence>create("Video duration quota", userProfile.getVideoDurationQuota() != -1 ? FormatUtils.formatTimeDuration(userProfile.getVideoDurationQuota() * 1000) : res.getText(R.string.unlimited_label)));
        this.items.add(Pair.<CharSequence, CharSequence>create("Storage quota", userProfile.getStorageQuota() != -1 ? FormatUtils.formatBytes(userProfile.getStorageQuota()) : res.getText(R.string.unlimited_label)));
        // The photo count is shown as a plain decimal number.
        this.items.add(Pair.<CharSequence, CharSequence>create("Number of photos", Integer.toString(userProfile.getPhotoCount())));
        this.items.add(Pair.<CharSequence, CharSequence>create("Refferal code", userProfile.getReferralCode()));


        // The whole list is invalidated because the row set is rebuilt rather than changed in
        // place.
        this.notifyDataSetChanged();
    }

    /**
     * Holds the two text views of one row; ButterKnife fills the annotated fields when the holder
     * is constructed.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.name)
        TextView name;

        @BindView(R.id.value)
        TextView value;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }
}

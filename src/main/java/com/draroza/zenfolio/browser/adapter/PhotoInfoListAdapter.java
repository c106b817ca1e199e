/*
 * Shows name and value pairs in a RecyclerView, one photo_info_list_item row per Pair. setData
 * replaces the rows, and binding puts each pair's first in the name view and its second in the
 * value view.
 */
package com.draroza.zenfolio.browser.adapter;

import android.support.v4.util.Pair;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draroza.zenfolio.browser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of photo details, each a name and its value. A CharSequence value keeps its styling; any
 * other value is shown through toString.
 */
public class PhotoInfoListAdapter extends RecyclerView.Adapter<PhotoInfoListAdapter.ViewHolder> {

    /**
     * Each pair's first is the label; its second may be any type, or null.
     */
    private final List<Pair<String, Object>> items = new ArrayList<>();

    /**
     * Copies the rows into the adapter's own list.
     */
    public void setData(List<Pair<String, Object>> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_info_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Pair<String, Object> item = items.get(position);
        holder.name.setText(item.first);
        // String.valueOf turns a null value into the text "null" rather than failing; a Spanned
        // value is a CharSequence and is set unchanged, so it keeps its spans.
        holder.value.setText(item.second instanceof CharSequence ? (CharSequence) item.second : String.valueOf(item.second));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView value;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            value = (TextView) itemView.findViewById(R.id.value);
        }
    }
}

/*
 * Supplies categories to a spinner from a list that is held by reference, not copied, so the
 * caller's changes to it show on the next getView.
 */
package com.draroza.zenfolio.browser.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draroza.zenfolio.model.dto.Category;

import java.util.List;

/**
 * Category spinner adapter: each row shows the display name in the layout's text1 view, and the
 * row id is the category code.
 */
public class SpinnerCategoryAdapter extends BaseAdapter {

    private final int layoutResId;
    private final List<Category> categories;

    public SpinnerCategoryAdapter(int layoutResId, List<Category> categories) {
        this.layoutResId = layoutResId;
        this.categories = categories;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Category getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The category code doubles as the row id, so two categories with the same code share an
        // id.
        return categories.get(position).getCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is and only its text is set, so the given layout must
        // contain a TextView with id android.R.id.text1.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getDisplayName());
        return view;
    }
}

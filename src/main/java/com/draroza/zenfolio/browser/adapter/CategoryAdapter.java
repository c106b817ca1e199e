/*
 * Feeds a category spinner. The list starts with a "none" entry of code 0, followed by the given
 * categories sorted by display name. Each entry is wrapped so the spinner row text is its display
 * name. Item ids are category codes, and getItemPositionForCategoryId maps a code back to a
 * position by linear scan, returning -1 when no entry matches.
 */
package com.draroza.zenfolio.browser.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.model.dto.Category;

import java.util.List;

/**
 * Adapter for category selection spinner.
 */

public class CategoryAdapter extends ArrayAdapter<CategoryAdapter.MyCategory> {

    public CategoryAdapter(Context context, List<Category> categories) {
        // The sort uses String.compareTo, so it is case-sensitive: "Zoo" sorts before "apple".
        super(context, R.layout.support_simple_spinner_dropdown_item,
                Stream.concat(
                        Stream.of(new MyCategory(new Category(0, context.getString(R.string.none_label)))),
                        Stream.of(categories).sorted((lhs, rhs) -> lhs.getDisplayName().compareTo(rhs.getDisplayName())).map(CategoryAdapter::toMyCategory))
                        .collect(Collectors.toList()));
    }

    private static MyCategory toMyCategory(Category c) {
        return new MyCategory(c);
    }

    public int getItemPositionForCategoryId(int categoryId) {
        for (int i = 0; i < getCount(); i++) {
            // The first match wins, so code 0 always resolves to the leading "none" entry at
            // position 0.
            if (getItem(i).getCode() == categoryId) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getCode();
    }

    /**
     * ArrayAdapter renders each row from toString, which here returns the display name.
     */
    static class MyCategory extends Category {


        MyCategory(Category cat) {
            super(cat);
        }

        @Override
        public String toString() {
            return getDisplayName();
        }
    }
}

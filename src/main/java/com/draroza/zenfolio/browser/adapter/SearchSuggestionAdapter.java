/*
 * Supplies search suggestions to a CursorAdapter. Filtering calls extractCursor, which walks all
 * of the provider's items and builds a MatrixCursor of those whose title contains the query,
 * ignoring case. bindView fills each row with the title, the caption and a circle-cropped
 * thumbnail. setProvider must be called before any filtering, because extractCursor reads the
 * provider.
 */
package com.draroza.zenfolio.browser.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.core.ImageLoader;

import java.util.regex.Pattern;

public class SearchSuggestionAdapter extends CursorAdapter {

    private static final Object IMAGE_LOAD_TAG = "suggestionViewTag";
    /**
     * bindView reads columns by index, so this order matters: 1 is the title, 2 the caption, 3 the
     * thumbnail URI. CursorAdapter requires the "_id" column.
     */
    public static final String[] CURSOR_COLUMNS = new String[]{"_id", "title", "caption", "thumbUri"};

    private CharSequence filter;

    private SearchableItemProvider provider;
    private final ImageLoader imageLoader;

    public SearchSuggestionAdapter(Context context, Cursor c, boolean autoRequery, ImageLoader imageLoader) {
        super(context, c, autoRequery);
        this.imageLoader = imageLoader;
        // Filter requests are answered by extractCursor, not by a database query.
        setFilterQueryProvider(this::extractCursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.search_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView title = (TextView) view.findViewById(android.R.id.text1);
        title.setText(cursor.getString(1));

        TextView subTitle = (TextView) view.findViewById(android.R.id.text2);
        subTitle.setText(cursor.getString(2));

        String uriStr = cursor.getString(3);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        if (uriStr != null) {
            imageLoader.loadImage(Uri.parse(uriStr), photo, IMAGE_LOAD_TAG, ImageLoader.Transform.CIRCLE);
        } else {
            photo.setImageDrawable(null);
        }
    }

    private Cursor extractCursor(CharSequence filter) {
        MatrixCursor cursor = new MatrixCursor(CURSOR_COLUMNS);
        // Items are addressed by index from 0 to getSearchableItemCount() - 1.
        for (int j = 0; j < provider.getSearchableItemCount(); j++) {
            String title = provider.getSearchableItemTitle(j);
            String subTitle = provider.getSearchableItemSubtitle(j);

            // A null filter keeps every item. Otherwise the quoted query is matched as literal
            // text anywhere in the title: "sun" matches "Sunset", and "a.b" does not match "axb".
            if (filter == null || Pattern.compile(Pattern.quote(filter.toString()), Pattern.CASE_INSENSITIVE).matcher(title).find()) {
                String photoUrl = provider.getSearchableItemImageThumbnailUri(j);
                // Each MatrixCursor row here is a String array, so the id is stored as decimal
                // text.
                cursor.addRow(new String[]{Long.toString(provider.getSearchableItemId(j)), title, subTitle, photoUrl});
            }
        }
        return cursor;
    }

    public void setProvider(SearchableItemProvider provider) {
        this.provider = provider;
    }


    public void setFilter(CharSequence filter) {
        this.filter = filter;
    }

    public interface SearchableItemProvider {
        void onSearchableItemClick(long id);

        int getSearchableItemCount();

        String getSearchableItemTitle(int index);

        String getSearchableItemSubtitle(int index);

        String getSearchableItemImageThumbnailUri(int index);

        long getSearchableItemId(int index);
    }

}

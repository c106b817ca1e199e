/*
 * Connects a SearchView to a suggestion adapter and passes the id of a clicked suggestion to a
 * provider. The constructor builds the adapter once and gives it the same provider.
 * prepareOptionsMenu then attaches the adapter and listeners to the given SearchView, and hides
 * the view when the provider has no items.
 */
package com.draroza.zenfolio.browser.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.draroza.zenfolio.browser.adapter.SearchSuggestionAdapter;
import com.draroza.zenfolio.core.ImageLoader;

public class SearchableHelper {

    private final SearchSuggestionAdapter suggestionAdapter;
    private final SearchSuggestionAdapter.SearchableItemProvider provider;

    public SearchableHelper(Context context, ImageLoader imageLoader, SearchSuggestionAdapter.SearchableItemProvider provider) {
        this.provider = provider;
        suggestionAdapter = new SearchSuggestionAdapter(context, null, true, imageLoader);
        suggestionAdapter.setProvider(provider);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void prepareOptionsMenu(final SearchView mSearchView) {
        mSearchView.setSuggestionsAdapter(suggestionAdapter);
        mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int position) {
                return false;
            }

            @Override
            public boolean onSuggestionClick(int position) {

                // The adapter's id for the clicked position is the id handed to the provider, so
                // adapter ids and provider items must agree.
                long searchableItemId = suggestionAdapter.getItemId(position);
                provider.onSearchableItemClick(searchableItemId);

                // Collapses the action view after the click. Returning true stops SearchView's
                // default click handling.
                mSearchView.onActionViewCollapsed();

                return true;
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true marks the change as handled, so SearchView skips its default
                // suggestion behavior.
                return true;
            }
        });

        // A provider reporting 0 items leaves the view GONE; any positive count shows it.
        mSearchView.setVisibility(provider.getSearchableItemCount() > 0 ? View.VISIBLE : View.GONE);

    }

}

/*
 * Supplies the two main browsing pages: a group search at position 0 and a photo-set search at
 * position 1, each built from the current category, photo-set type and sort order. setFilters
 * stores new filters and calls notifyDataSetChanged. Because getItemPosition returns POSITION_NONE
 * for every fragment, the pager then discards its existing pages and asks getItem for fresh ones
 * that carry the new filters.
 */
package com.draroza.zenfolio.browser.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.fragment.GroupFragment;
import com.draroza.zenfolio.browser.fragment.PhotoSetFragment;
import com.draroza.zenfolio.model.dto.PhotoSetType;
import com.draroza.zenfolio.model.dto.SortOrder;

public class BrowserMainPagerAdapter extends FragmentStatePagerAdapter {

    private final AuthManager authManager;
    private final CharSequence[] pageTitles;

    /**
     * All three filters are null until setFilters is first called, and null values are passed to
     * the fragments unchanged.
     */
    private Integer category;
    private PhotoSetType photoSetType;
    private SortOrder sortOrder;

    public BrowserMainPagerAdapter(Context context, FragmentManager fm, AuthManager authManager) {
        super(fm);
        // Page count comes from this array, so its length must match the positions getItem
        // handles; any position past 1 yields null.
        this.pageTitles = context.getResources().getTextArray(R.array.main_page_titles);
        this.authManager = authManager;
    }

    public void setFilters(Integer category, PhotoSetType photoSetType, SortOrder sortOrder) {
        this.category = category;
        this.photoSetType = photoSetType;
        this.sortOrder = sortOrder;

        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return GroupFragment.createInstance(GroupFragment.GroupFragmentType.SEARCH, null, null, null, category, photoSetType, sortOrder, false);
            case 1:
                // This PhotoSetType is the fragment package's own enum, separate from the imported
                // model PhotoSetType used as the filter.
                return PhotoSetFragment.createInstance(com.draroza.zenfolio.browser.fragment.PhotoSetType.SEARCH, null, null, category, photoSetType, sortOrder);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return pageTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles[position];
    }


    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

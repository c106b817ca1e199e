/*
 * Builds the tab list for a user's profile pager once, in the constructor, and maps each tab to a
 * fragment on demand. The pages list is the shared state: its order fixes tab positions, getCount
 * returns its size, and getPageTitle and getItem look up the same index. An About tab is always
 * first. A public profile then gets up to three more tabs, chosen by which data the user options
 * carry, while a private profile gets only a details tab.
 */
package com.draroza.zenfolio.browser.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.fragment.GroupFragment;
import com.draroza.zenfolio.browser.fragment.UserInfoFragment;
import com.draroza.zenfolio.browser.fragment.UserPrivateInfoFragment;
import com.draroza.zenfolio.model.dto.UserWithOptions;
import com.draroza.zenfolio.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class UserInfoPagerAdapter extends FragmentStatePagerAdapter {

    private final String username;
    private final List<Page> pages;

    /**
     * userOptions is read only when privateUserInfo is false. For a public user with featured
     * sets, no recent sets and no root group, the pages are About and Featured, so getCount
     * returns 2.
     */
    public UserInfoPagerAdapter(Context context, FragmentManager fm, String username, UserWithOptions userOptions, boolean privateUserInfo) {
        super(fm);
        this.username = username;

        this.pages = new ArrayList<>();
        this.pages.add(new Page(context.getString(R.string.about), Type.ABOUT));

        // Each optional tab is added only when its data is present, always in the order Featured,
        // Recent, Root.
        if (!privateUserInfo) {

            if (!CollectionUtils.isEmpty(userOptions.getFeaturedPhotoSets())) {
                this.pages.add(new Page(context.getString(R.string.featured), Type.FEATURED));
            }

            if (!CollectionUtils.isEmpty(userOptions.getRecentPhotoSets())) {
                this.pages.add(new Page(context.getString(R.string.recent), Type.RECENT));
            }

            if (userOptions.getRootGroup() != null) {
                this.pages.add(new Page(context.getString(R.string.root_group), Type.ROOT));
            }

        } else {

            this.pages.add(new Page(context.getString(R.string.details), Type.PRIVATE));

        }
    }

    @Override
    public Fragment getItem(int position) {
        // The Featured tab opens a group fragment of the POPULAR type, while the Recent and Root
        // tabs use RECENT and USER. All three pass only the username.
        switch (pages.get(position).type) {

            case ABOUT:
                return UserInfoFragment.createInstance(this.username);

            case PRIVATE:
                return UserPrivateInfoFragment.createInstance(this.username);

            case FEATURED:
                return GroupFragment.createInstance(GroupFragment.GroupFragmentType.POPULAR, null, this.username, null, null, null, null, false);

            case RECENT:
                return GroupFragment.createInstance(GroupFragment.GroupFragmentType.RECENT, null, this.username, null, null, null, null, false);

            case ROOT:
                return GroupFragment.createInstance(GroupFragment.GroupFragmentType.USER, null, this.username, null, null, null, null, false);


            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return this.pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.pages.get(position).title;
    }

    /**
     * Pairs a localized title with the type that getItem switches on.
     */
    private class Page {
        final CharSequence title;
        final Type type;

        public Page(String title, Type type) {
            this.title = title;
            this.type = type;
        }
    }

    private enum Type {
        ABOUT,
        FEATURED,
        RECENT,
        ROOT,
        PRIVATE
    }
}

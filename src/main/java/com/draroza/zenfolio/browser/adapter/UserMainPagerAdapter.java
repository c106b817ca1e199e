/*
 * Pager for the signed-in user's main screen, with titles from a string array resource and a page
 * count that depends on the configured application mode. Position 0 shows the current user's group
 * tree and position 1 shows shared favorites sets.
 */
package com.draroza.zenfolio.browser.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.ApplicationMode;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Config;
import com.draroza.zenfolio.browser.fragment.FavoritesSetType;
import com.draroza.zenfolio.browser.fragment.FavoritesSetsFragment;
import com.draroza.zenfolio.browser.fragment.GroupFragment;

public class UserMainPagerAdapter extends FragmentStatePagerAdapter {

    private final CharSequence[] pageTitles;
    private final AuthManager authManager;
    private final Config config;


    public UserMainPagerAdapter(Context context, FragmentManager fm, AuthManager authManager, Config config) {
        super(fm);
        this.pageTitles = context.getResources().getTextArray(R.array.user_main_page_titles);
        this.authManager = authManager;
        this.config = config;
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 and 1 produce a fragment and any other position returns null, so in
        // NORMAL mode the title array must not outgrow these cases.
        switch (position) {
            case 0:
                // The username is read from the auth manager each time the page is created, not
                // cached at construction.
                return GroupFragment.createInstance(GroupFragment.GroupFragmentType.USER, null, this.authManager.getCurrentUsername(), null, null, null, null, true);
            case 1:
                return FavoritesSetsFragment.createInstance(FavoritesSetType.SHARED);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // In NORMAL mode every title in the array gets a page. In any other mode, such as
        // PROOFING, only the first page, the user's groups, is shown.
        return this.config.getApplicationMode() == ApplicationMode.NORMAL ? this.pageTitles.length : 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return this.pageTitles[position];
    }
}

/*
 * Backs a two-page pager for one photo's details. Both pages are PhotoInfoPageFragment instances
 * built from the same parcelable photo and told their page index, and each page is titled from a
 * string resource. The state pager base class asks getItem for a fragment only when a page needs
 * one.
 */
package com.draroza.zenfolio.browser.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.fragment.PhotoInfoPageFragment;
import com.draroza.zenfolio.model.parcelable.ParcelablePhoto;

public class PhotoInfoPagerAdapter extends FragmentStatePagerAdapter
{
    private final Context context;
    private final ParcelablePhoto parcelablePhoto;
    /**
     * Must stay equal to the number of titled cases in getPageTitle.
     */
    private static final int PAGE_COUNT = 2;


    public PhotoInfoPagerAdapter(Context context, FragmentManager fragmentManager, ParcelablePhoto parcelablePhoto)
    {
        super(fragmentManager);
        this.context = context;
        this.parcelablePhoto = parcelablePhoto;
    }


    @Override
    public Fragment getItem(int position)
    {
        return PhotoInfoPageFragment.newInstance(parcelablePhoto, position);
    }


    @Override
    public CharSequence getPageTitle(int position)
    {
        switch (position) {
            case 0:
                return context.getResources().getText(R.string.information_label);

            case 1:
                return context.getResources().getText(R.string.shooting_conditions_label);
        }

        // Any position other than 0 or 1 gets no title.
        return null;
    }


    @Override
    public int getCount()
    {
        return PAGE_COUNT;
    }
}

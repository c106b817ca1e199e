package com.draroza.zenfolio.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.adapter.PhotoInfoPagerAdapter;
import com.draroza.zenfolio.browser.fragment.PhotoInfoPageFragment;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.parcelable.ParcelablePhoto;

/**
 * One photo's details in two tabs: its properties, then its EXIF data.
 */
public class PhotoInfoActivity extends BaseActivity implements PhotoInfoPageFragment.OnPhotoInfoPageFragmentListener {

    private static final String ARG_PHOTO = "photo";

    public static Intent createIntent(Context context, Photo photo) {
        return new Intent(context, PhotoInfoActivity.class)
                .putExtra(ARG_PHOTO, new ParcelablePhoto(photo));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_tabs);

        setToolbarWithUpButton();

        ParcelablePhoto parcelablePhoto = getIntent().getParcelableExtra(ARG_PHOTO);
        Photo photo = parcelablePhoto.getPhoto();
        // A photo without a title is named by its file.
        getSupportActionBar().setTitle(!TextUtils.isEmpty(photo.getTitle()) ? photo.getTitle() : photo.getFileName());

        ViewPager mainPager = (ViewPager) findViewById(R.id.main_pager);
        mainPager.setAdapter(new PhotoInfoPagerAdapter(this, getSupportFragmentManager(), parcelablePhoto));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(mainPager);
    }
}

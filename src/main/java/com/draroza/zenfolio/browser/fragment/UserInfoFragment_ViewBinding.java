/*
 * Binds each @BindView field of UserInfoFragment to its view in the inflated layout and clears
 * them all again on unbind. The constructor resolves every id through required lookups, so a
 * missing id or a view of the wrong class throws at once, with the field name in the message,
 * before setUser can touch a null field. Unbind nulls the target reference first, so a second call
 * throws. It then nulls each field so the fragment no longer holds the view tree.
 */
package com.draroza.zenfolio.browser.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.draroza.zenfolio.browser.R;

public class UserInfoFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released.
   */
  private UserInfoFragment target;

  /**
   * Must run on the UI thread with a root view that contains every listed id; the fragment's
   * onViewCreated reaches it through ButterKnife.bind.
   */
  @UiThread
  public UserInfoFragment_ViewBinding(UserInfoFragment target, View source) {
    this.target = target;

    target.userProfilePhoto = Utils.findRequiredViewAsType(source, R.id.user_profile_photo, "field 'userProfilePhoto'", ImageView.class);
    target.userProfileName = Utils.findRequiredViewAsType(source, R.id.user_profile_name, "field 'userProfileName'", TextView.class);
    target.userProfileEmail = Utils.findRequiredViewAsType(source, R.id.user_profile_email, "field 'userProfileEmail'", TextView.class);
    target.userProfileBio = Utils.findRequiredViewAsType(source, R.id.user_profile_bio, "field 'userProfileBio'", TextView.class);
    // Views that are only shown or hidden are looked up untyped as plain View, while text and
    // image targets are cast to their class.
    target.profileLayout = Utils.findRequiredView(source, R.id.profile_layout, "field 'profileLayout'");
    target.mainLayout = Utils.findRequiredView(source, R.id.main_layout, "field 'mainLayout'");
    target.views = Utils.findRequiredView(source, R.id.views, "field 'views'");
    target.numViews = Utils.findRequiredViewAsType(source, R.id.num_views, "field 'numViews'", TextView.class);
    target.galleries = Utils.findRequiredView(source, R.id.galleries, "field 'galleries'");
    target.numGalleries = Utils.findRequiredViewAsType(source, R.id.num_galleries, "field 'numGalleries'", TextView.class);
    target.lastUpdated = Utils.findRequiredViewAsType(source, R.id.last_updated, "field 'lastUpdated'", TextView.class);
    target.userSince = Utils.findRequiredViewAsType(source, R.id.user_since, "field 'userSince'", TextView.class);
    target.generalInfoLayout = Utils.findRequiredView(source, R.id.general_info_layout, "field 'generalInfoLayout'");
    target.addressLayout = Utils.findRequiredView(source, R.id.address_layout, "field 'addressLayout'");
    target.address = Utils.findRequiredViewAsType(source, R.id.address, "field 'address'", TextView.class);
    target.phoneLayout = Utils.findRequiredView(source, R.id.phone_layout, "field 'phoneLayout'");
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", TextView.class);
    target.photos = Utils.findRequiredView(source, R.id.photos, "field 'photos'");
    target.numPhotos = Utils.findRequiredViewAsType(source, R.id.num_photos, "field 'numPhotos'", TextView.class);
    // The social buttons container must be a GridLayout to match the field's type.
    target.socialButtons = Utils.findRequiredViewAsType(source, R.id.social_buttons, "field 'socialButtons'", GridLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserInfoFragment target = this.target;
    // Throws on a second unbind instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is cleared here, so any new bound field needs a line in
    // both places.
    target.userProfilePhoto = null;
    target.userProfileName = null;
    target.userProfileEmail = null;
    target.userProfileBio = null;
    target.profileLayout = null;
    target.mainLayout = null;
    target.views = null;
    target.numViews = null;
    target.galleries = null;
    target.numGalleries = null;
    target.lastUpdated = null;
    target.userSince = null;
    target.generalInfoLayout = null;
    target.addressLayout = null;
    target.address = null;
    target.phoneLayout = null;
    target.phone = null;
    target.photos = null;
    target.numPhotos = null;
    target.socialButtons = null;
    target.swipeRefreshLayout = null;
  }
}

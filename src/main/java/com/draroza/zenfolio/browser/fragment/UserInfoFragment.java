/*
 * Shows a user's public profile: name, bio, photo, counts, dates, address, phone and a row of link
 * buttons. The host context must implement OnUserInfoFragmentListener, which supplies the model
 * and image loader at attach time and is told when a user loads. Each resume, and each pull to
 * refresh with force set, runs model.loadUser on an io thread. The result arrives on the main
 * thread and goes to setUser, which rebuilds every section and sets its visibility from the data.
 * The username comes from the arguments that createInstance sets.
 */
package com.draroza.zenfolio.browser.fragment;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.adapter.PhotoInfoListAdapter;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.Address;
import com.draroza.zenfolio.model.dto.File;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.UserWithOptions;
import com.draroza.zenfolio.utils.CollectionUtils;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.Date;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class UserInfoFragment extends BaseFragment
{
    /**
     * Argument key that createInstance writes and onViewCreated reads back.
     */
    private static final String ARG_USERNAME = "username";
    private OnUserInfoFragmentListener listener;
    private Model model;
    /**
     * Last user passed to setUser; the phone click handler reads its address from here.
     */
    private UserWithOptions user;
    private ImageLoader imageLoader;

    private String username;
    private PhotoInfoListAdapter adapter;

    @BindView(R.id.user_profile_photo)
    ImageView userProfilePhoto;
    @BindView(R.id.user_profile_name)
    TextView userProfileName;
    @BindView(R.id.user_profile_email)
    TextView userProfileEmail;
    @BindView(R.id.user_profile_bio)
    TextView userProfileBio;

    @BindView(R.id.profile_layout)
    View profileLayout;
    @BindView(R.id.main_layout)
    View mainLayout;

    @BindView(R.id.views)
    View views;
    @BindView(R.id.num_views)
    TextView numViews;

    @BindView(R.id.galleries)
    View galleries;
    @BindView(R.id.num_galleries)
    TextView numGalleries;

    @BindView(R.id.last_updated)
    TextView lastUpdated;
    @BindView(R.id.user_since)
    TextView userSince;
    @BindView(R.id.general_info_layout)
    View generalInfoLayout;

    @BindView(R.id.address_layout)
    View addressLayout;
    @BindView(R.id.address)
    TextView address;

    @BindView(R.id.phone_layout)
    View phoneLayout;
    @BindView(R.id.phone)
    TextView phone;

    @BindView(R.id.photos)
    View photos;
    @BindView(R.id.num_photos)
    TextView numPhotos;

    @BindView(R.id.social_buttons)
    GridLayout socialButtons;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_user_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // A pull to refresh passes force true to the model, while onResume passes false.
        swipeRefreshLayout.setOnRefreshListener(() -> refreshData(true));
        // Lets links inside the HTML bio respond to taps.
        userProfileBio.setMovementMethod(LinkMovementMethod.getInstance());
        // Reads the phone from the current user at click time, using the same public-then-personal
        // address choice as setUser.
        phoneLayout.setOnClickListener(view1 -> callPhone(getAddress(user).getPhone()));
        // Read here so username is set before onResume's first refresh, which the fragment
        // lifecycle runs after onViewCreated.
        username = getArguments().getString(ARG_USERNAME);
    }

    /**
     * Stores the user name in the arguments bundle, which the framework keeps across recreation,
     * so onViewCreated can read it back.
     */
    public static Fragment createInstance(String userName)
    {
        Fragment fragment = new UserInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USERNAME, userName);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Fails fast with a RuntimeException when the host lacks the listener, since model and
        // imageLoader are only obtained here.
        if (context instanceof OnUserInfoFragmentListener) {
            listener = (OnUserInfoFragmentListener) context;
            model = listener.getModel();
            imageLoader = listener.getImageLoader();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnUserInfoFragmentListener");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        refreshData(false);
    }

    private void refreshData(boolean force)
    {
        loadUser(force, username);
    }

    private void loadUser(boolean force, String userName)
    {
        // Fetching runs on an io thread and results come back on the main thread, so both
        // callbacks may touch views directly.
        Observable<UserWithOptions> o = model.loadUser(force, userName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // The refresh indicator starts when the subscription begins, and the success and error
        // paths each stop it themselves.
        Subscription s =
                o.doOnSubscribe(() -> setRefreshing(true))
                        .subscribe(user -> {
                            setRefreshing(false);
                            setUser(user);
                            listener.onUserLoaded(user);
                        }, error -> {
                            Timber.d(error, "Error while loading user info!");
                            setRefreshing(false);
                            // A failed load leaves any previously shown user on screen and only
                            // reports the error in a snackbar.
                            showSnackBar(android.R.id.content, R.string.error_while_loading_user_info);
                        });
        subscribe(s);
    }

    private void setRefreshing(boolean refreshing)
    {
        // Posting queues the change on the view's UI thread, so the call works from doOnSubscribe
        // as well as from the result callbacks.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(refreshing);
        });
    }


    /**
     * Fills every section from the user and sets each section's visibility, so calling it again
     * for another user replaces the old display.
     */
    public void setUser(UserWithOptions user)
    {
        this.user = user;

        // profileImage comes only from the bio photo; profileUrl falls back from the mobile logo
        // to the first featured set with a title photo, then to the first recent set with one.
        String profileImage = null;
        String profileUrl = null;

        File bioPhoto = user.getBioPhoto();
        File mobileLogoPhoto = user.getMobileLogoPhoto();

        if (bioPhoto != null) {
            profileImage = ImageHelper.getFileUri(bioPhoto, null);
        }
        if (mobileLogoPhoto != null) {
            profileUrl = ImageHelper.getFileUri(mobileLogoPhoto, null);
        }

        // Featured sets are tried before recent ones, and the loop stops at the first set that has
        // a title photo, using its medium thumbnail.
        if (profileUrl == null) {
            if (!CollectionUtils.isEmpty(user.getFeaturedPhotoSets())) {
                for (PhotoSet set : user.getFeaturedPhotoSets()) {
                    if (set.getTitlePhoto() != null) {
                        profileUrl = ImageHelper.getFileUri(set.getTitlePhoto(), ThumbnailType.MEDIUM);
                        break;
                    }
                }
            }
        }

        if (profileUrl == null) {
            for (PhotoSet set : user.getRecentPhotoSets()) {
                if (set.getTitlePhoto() != null) {
                    profileUrl = ImageHelper.getFileUri(set.getTitlePhoto(), ThumbnailType.MEDIUM);
                    break;
                }
            }
        }

        userProfileName.setText(user.getDisplayName());
        userProfileEmail.setText(user.getDomainName());
        if (user.getBio() != null) {
            userProfileBio.setText(Html.fromHtml(user.getBio()));
            userProfileBio.setVisibility(View.VISIBLE);
        } else {
            userProfileBio.setVisibility(View.GONE);
        }

        profileLayout.setVisibility(View.VISIBLE);

        // The bio photo wins over profileUrl, so a user with both a bio photo and a mobile logo
        // shows the bio photo, cropped to a circle.
        if (profileImage != null) {
            userProfilePhoto.setVisibility(View.VISIBLE);
            imageLoader.loadImage(Uri.parse(profileImage), userProfilePhoto, "", ImageLoader.Transform.CIRCLE);
        } else if (profileUrl != null) {
            imageLoader.loadImage(Uri.parse(profileUrl), userProfilePhoto, "", ImageLoader.Transform.CIRCLE);
            userProfilePhoto.setVisibility(View.VISIBLE);
        } else {
            // With no candidate image at all, the photo view is hidden instead of showing an empty
            // frame.
            userProfilePhoto.setVisibility(View.GONE);
        }

        if (user.getViews() > 0) {
            views.setVisibility(View.VISIBLE);
            numViews.setText(Integer.toString(user.getViews()));
        } else {
            views.setVisibility(View.GONE);
        }

        // Galleries and collections are shown as one number: 3 galleries and 2 collections display
        // 5, while 0 plus 0 hides the row.
        if (user.getGalleryCount() + user.getCollectionCount() > 0) {
            galleries.setVisibility(View.VISIBLE);
            numGalleries.setText(Integer.toString(user.getGalleryCount() + user.getCollectionCount()));
        } else {
            galleries.setVisibility(View.GONE);
        }

        if (user.getPhotoCount() > 0) {
            photos.setVisibility(View.VISIBLE);
            numPhotos.setText(Integer.toString(user.getPhotoCount()));
        } else {
            photos.setVisibility(View.GONE);
        }

        // getUserSince and getLastUpdated must be non-null; only the Date each one wraps may be
        // null, and a null Date hides the matching line.
        Date uSince = user.getUserSince().getValue();
        Date lastUpdate = user.getLastUpdated().getValue();
        if (uSince != null) {
            userSince.setText(getString(R.string.user_since) + ": " + FormatUtils.formatDate(uSince));
            userSince.setVisibility(View.VISIBLE);
        } else {
            userSince.setVisibility(View.GONE);
        }

        if (lastUpdate != null) {
            lastUpdated.setText(getString(R.string.last_updated) + ": " + FormatUtils.formatDate(lastUpdate));
            lastUpdated.setVisibility(View.VISIBLE);
        } else {
            lastUpdated.setVisibility(View.GONE);
        }

        // Uses the public address when present, otherwise the personal one; null when neither
        // exists.
        Address publicAddress = getAddress(user);

        if (publicAddress != null) {
            String addr = FormatUtils.formatAddress(publicAddress);

            if (!TextUtils.isEmpty(addr)) {
                address.setText(addr);
                addressLayout.setVisibility(View.VISIBLE);
            } else {
                addressLayout.setVisibility(View.GONE);
            }

            String phone = publicAddress.getPhone();

            if (!TextUtils.isEmpty(phone)) {
                this.phone.setText(publicAddress.getPhone());
                phoneLayout.setVisibility(View.VISIBLE);
            } else {
                phoneLayout.setVisibility(View.GONE);
            }

            // The general info block needs both pieces, so an address with no phone, or a phone
            // with no address, hides it.
            if (!TextUtils.isEmpty(addr) && !TextUtils.isEmpty(phone)) {
                generalInfoLayout.setVisibility(View.VISIBLE);
            } else {
                generalInfoLayout.setVisibility(View.GONE);
            }

        } else {
            addressLayout.setVisibility(View.GONE);
            generalInfoLayout.setVisibility(View.GONE);
        }

        // Cleared first so that repeated setUser calls, such as after a refresh, don't stack
        // duplicate buttons.
        socialButtons.removeAllViews();

        String email = null;

        // The account's primary email wins, and the address email is used only when there is no
        // primary email.
        if (user.getPrimaryEmail() != null) {
            email = user.getPrimaryEmail();
        } else if (publicAddress != null) {
            if (publicAddress.getEmail() != null) {
                email = publicAddress.getEmail();
            }
        }
        if (!TextUtils.isEmpty(email)) {
            // The mailto URI goes through the same showUrl path as the web links.
            addSocialButton(socialButtons, "mailto:" + email, "Mail", "#999999");
        }

        // Each link button appears only for a non-empty URL, in this fixed order after the mail
        // button.
        if (publicAddress != null) {
            if (!TextUtils.isEmpty(publicAddress.getFacebookUrl())) {
                addSocialButton(socialButtons, publicAddress.getFacebookUrl(), "Facebook", "#3b5998");
            }
            if (!TextUtils.isEmpty(publicAddress.getPinterestUrl())) {
                addSocialButton(socialButtons, publicAddress.getPinterestUrl(), "Pinterest", "#C92228");
            }
            if (!TextUtils.isEmpty(publicAddress.getGoogleUrl())) {
                addSocialButton(socialButtons, publicAddress.getGoogleUrl(), "Google", "#d34836");
            }
            if (!TextUtils.isEmpty(publicAddress.getBlogUrl())) {
                addSocialButton(socialButtons, publicAddress.getBlogUrl(), "Blog", "#3b5998");
            }
            if (!TextUtils.isEmpty(publicAddress.getTwitterUrl())) {
                addSocialButton(socialButtons, publicAddress.getTwitterUrl(), "Twitter", "#00aced");
            }
        }

        // The main layout is made visible last, after every section has been filled.
        mainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates one button from the social_button layout, tints it with the given hex color and
     * stores the URL in its tag. The click handler reads the tag back, so changing the tag changes
     * where the button opens.
     */
    private void addSocialButton(ViewGroup parent, String url, String text, String color)
    {
        AppCompatButton button = (AppCompatButton) LayoutInflater.from(getContext()).inflate(R.layout.social_button, parent, false);
        button.setText(text);
        ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(Color.parseColor(color)));
        button.setTag(url);
        parent.addView(button);
        button.setOnClickListener(view -> showUrl((String) view.getTag()));
    }

    /**
     * Prefers the public address and falls back to the personal one, returning null if both are
     * null.
     */
    private Address getAddress(UserWithOptions user)
    {
        return user.getPublicAddress() != null ? user.getPublicAddress() : user.getPersonalAddress();
    }

    /**
     * Opens the URL through BaseFragment's showWebPage with a fixed title.
     */
    private void showUrl(String url)
    {
        showWebPage(Uri.parse(url), "Zenfolio");
    }

    /**
     * Contract the host activity must meet: getModel and getImageLoader are read once in onAttach,
     * and onUserLoaded is called after each successful load, once setUser has run.
     */
    public interface OnUserInfoFragmentListener
    {
        Model getModel();

        ImageLoader getImageLoader();

        void onUserLoaded(UserWithOptions user);
    }
}

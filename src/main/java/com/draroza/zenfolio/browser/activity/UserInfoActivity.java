/*
 * Shows a user's profile, found either from the host of a viewed link or from an intent extra, in
 * tabbed pages. It loads the user asynchronously through the model and, once loaded, builds a
 * pager adapter. For a viewed user who is the current user, it shows a logout button. Logout asks
 * for confirmation through an alert dialog whose answer comes back as an EventBus event. The
 * activity registers for events only between onResume and onPause.
 */
package com.draroza.zenfolio.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.adapter.UserInfoPagerAdapter;
import com.draroza.zenfolio.browser.core.ApplicationMode;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.event.AlertDialogEvent;
import com.draroza.zenfolio.browser.fragment.GroupFragment;
import com.draroza.zenfolio.browser.fragment.UserInfoFragment;
import com.draroza.zenfolio.browser.fragment.UserPrivateInfoFragment;
import com.draroza.zenfolio.browser.fragment.dialog.AlertDialogFragment;
import com.draroza.zenfolio.browser.utils.TextUtils;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.UserWithOptions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserInfoActivity extends BaseActivity implements UserInfoFragment.OnUserInfoFragmentListener, UserPrivateInfoFragment.OnUserPrivateInfoFragmentListener, GroupFragment.OnGroupFragmentInteractionListener {

    /**
     * Request id tagging the logout confirmation dialog, so onEvent can pick out that dialog's
     * answer from other alert events.
     */
    private static final int REQUEST_DO_LOGOUT = 10;
    private static final String ARG_USERNAME = "username";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tabs)
    TabLayout tabs;
    @BindView(R.id.main_pager)
    ViewPager mainPager;
    @BindView(R.id.logout)
    Button logout;

    private ActionBar actionBar;

    private UserInfoPagerAdapter adapter;

    private String username;

    private Model model;

    /**
     * Not read or written by the shown code; setRefreshing forwards to showProgress without
     * storing the value.
     */
    private boolean refreshing;

    /**
     * Null until the first successful load; refreshData uses that to decide whether to fetch.
     */
    private UserWithOptions user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_info);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setImmersiveMode(true);

        model = getMyApplication().getModel();
        // Hidden until setUser confirms the viewed profile is the current user's.
        logout.setVisibility(View.GONE);
        logout.setOnClickListener(v -> {
            onLogout();
        });

        Intent intent = getIntent();
        if (intent != null) {
            // For a viewed link, the username is the host's first label, e.g. host
            // "demo.example.com" gives "demo". Other intents read the ARG_USERNAME extra.
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                String url = intent.getData().getHost();
                username = url != null ? url.substring(0, url.indexOf(".")) : null;
            } else {
                username = getIntent().getStringExtra(ARG_USERNAME);
            }
        }

        // Without a username there is nothing to load, so the activity closes immediately.
        if (TextUtils.isEmpty(username)) {
            finish();
            return;
        }
    }

    private void onLogout() {
        Bundle extraInfo = new Bundle();
        // Shows a yes/cancel dialog; the choice is delivered as an AlertDialogEvent carrying
        // REQUEST_DO_LOGOUT rather than through a callback here.
        AlertDialogFragment.show(getSupportFragmentManager(), REQUEST_DO_LOGOUT,
                getString(R.string.logout),
                getString(R.string.logout_question),
                getString(R.string.yes_label),
                getString(R.string.cancel_label),
                null,
                null,
                false,
                null);
    }

    @Subscribe
    public void onEvent(AlertDialogEvent event) {
        // Only the positive button of the logout dialog acts; cancel and other dialogs' events are
        // ignored.
        if (event.requestId == REQUEST_DO_LOGOUT) {
            switch (event.button) {
                case POSITIVE:
                    doLogout();
                    break;
            }
        }
    }

    private void doLogout() {
        // Navigates only if logout reports success; on false the user stays on this screen. On
        // success the login screen opens with the main screen queued after it, and the stack is
        // cleared.
        if (getAuthManager().userLogout()) {
            Intents.startAndClearStack(UserInfoActivity.this, LoginActivity.createIntent(this, UserMainActivity.createIntent(this)));
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with unregister in onPause, so dialog results are received only
        // while this screen is in the foreground.
        EventBus.getDefault().register(this);
        refreshData(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    private void refreshData(boolean reload) {
        // Fetches only when no user is loaded yet or a reload is forced; onResume passes false, so
        // returning to the screen does not refetch.
        if (user == null || reload) {
            loadUser(reload, username);
        }
    }

    private void loadUser(boolean reload, String userName) {
        // The load runs on the IO scheduler and delivers on the main thread. The progress
        // indicator turns on at subscription and off at unsubscription, so it also clears after an
        // error or cancellation. Errors show a snackbar and leave user null, so the next onResume
        // retries.
        subscribe(model.loadUser(reload, userName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> {
                    setRefreshing(true);
                })
                .doOnUnsubscribe(() -> {
                    setRefreshing(false);
                })
                .subscribe(user -> {
                            setUser(user);
                        },
                        e -> {
                            showSnackBar(android.R.id.content, R.string.error_while_loading_user_info);
                        }
                ));
    }

    @Override
    public ImageLoader getImageLoader() {
        return getMyApplication().getImageLoader();
    }

    @Override
    public void onUserLoaded(UserWithOptions user) {
        // Called by a hosted fragment once it has the user; the toolbar shows the display name
        // with the domain name beneath.
        getSupportActionBar().setTitle(user.getDisplayName());
        getSupportActionBar().setSubtitle(user.getDomainName());
    }

    @Override
    public Model getModel() {
        return getMyApplication().getModel();
    }

    @Override
    public void onGroupItemClick(View view, int position, GroupElement element) {
        ActivityHelper.showGroupElement(this, element);
    }

    @Override
    public AuthManager getAuthManager() {
        return getMyApplication().getAuthManager();
    }

    @Override
    public ApplicationMode getApplicationMode() {
        return getMyApplication().getApplicationMode();
    }

    /**
     * Builds an intent for the extra-based path in onCreate.
     */
    public static Intent createIntent(Context context, String username) {
        return new Intent(context, UserInfoActivity.class)
                .putExtra(ARG_USERNAME, username);
    }


    public void setRefreshing(boolean refreshing) {
        // Shows or hides the shared loading indicator with the loading label.
        showProgress(R.string.loading_label, refreshing);
    }

    public void setUser(UserWithOptions user) {
        this.user = user;

        // The secured flag is computed from the loaded user's login name, while the logout button
        // below checks the requested username; the adapter receives both username and user.
        boolean secured = getAuthManager().isCurrentUser(user.getLoginName());
        adapter = new UserInfoPagerAdapter(this, getSupportFragmentManager(), username, user, secured);
        mainPager.setAdapter(adapter);
        // Sets the offscreen limit to the page count so every tab's fragment stays alive while
        // swiping.
        mainPager.setOffscreenPageLimit(adapter.getCount());
        tabs.setupWithViewPager(mainPager);

        logout.setVisibility(getAuthManager().isCurrentUser(username) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLoadGroup(Group group) {
    }
}

/*
 * Shows a user's private account details as a list. On each resume, and on each pull to refresh
 * with force set, it loads the user through model.loadPrivateUser on an io thread and hands the
 * result, on the main thread, to UserPrivateInfoListAdapter. The host must implement
 * OnUserPrivateInfoFragmentListener, which supplies the model in onAttach and is told after each
 * load. The username comes from the arguments that createInstance writes.
 */
package com.draroza.zenfolio.browser.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.adapter.UserPrivateInfoListAdapter;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.view.EmptyRecyclerView;
import com.draroza.zenfolio.model.dto.UserWithOptions;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserPrivateInfoFragment extends BaseFragment
{
    private static final String ARG_USERNAME = "username";
    private OnUserPrivateInfoFragmentListener listener;
    private UserPrivateInfoListAdapter adapter;
    private Model model;
    private UserWithOptions user;

    private String username;

    @BindView(R.id.content)
    EmptyRecyclerView content;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_private_user_info, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        swipeRefreshLayout.setOnRefreshListener(() -> refreshData(true));
        username = getArguments().getString(ARG_USERNAME);
        // The vertical list layout and the adapter are set before onResume starts the first load,
        // so setUser finds an adapter ready after that load.
        content.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        content.setAdapter(adapter = new UserPrivateInfoListAdapter(getResources()));
    }

    public static Fragment createInstance(String userName)
    {
        Fragment fragment = new UserPrivateInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USERNAME, userName);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Throws when the host lacks the listener, since model is only obtained here.
        if (context instanceof OnUserPrivateInfoFragmentListener) {
            listener = (OnUserPrivateInfoFragmentListener) context;
            model = listener.getModel();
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
        Observable<UserWithOptions> o = model.loadPrivateUser(force, userName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // Rather than stopping the spinner in each callback, doOnUnsubscribe stops it when the
        // subscription ends, which in RxJava 1 follows a completion or error as well as an
        // explicit cancel.
        Subscription s =
                o.doOnSubscribe(() -> setRefreshing(true))
                        .doOnUnsubscribe(() -> setRefreshing(false))
                        .subscribe(user -> {
                            setUser(user);
                            listener.onUserLoaded(user);
                        }, error -> {
                            // Errors only show a snackbar, and the list keeps whatever it showed
                            // before.
                            showSnackBar(android.R.id.content, R.string.error_while_loading_user_info);
                        });
        subscribe(s);
    }

    private void setRefreshing(boolean refreshing)
    {
        // Posted so the spinner update runs on the UI thread queue, whatever thread the Rx
        // callback fires on.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(refreshing);
        });
    }


    /**
     * Stores the user and passes it on to the adapter's setUser.
     */
    public void setUser(UserWithOptions user)
    {
        this.user = user;
        adapter.setUser(user);
    }

    private void showUrl(String url)
    {
        showWebPage(Uri.parse(url), "Zenfolio");
    }

    /**
     * Host contract: getModel is read once in onAttach, and onUserLoaded runs after each
     * successful load.
     */
    public interface OnUserPrivateInfoFragmentListener
    {
        Model getModel();

        void onUserLoaded(UserWithOptions user);
    }
}

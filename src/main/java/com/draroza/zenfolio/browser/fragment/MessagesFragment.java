/*
 * Shows a mailbox's messages (guestbook entries or comments) in a pull-to-refresh list, and lets
 * the user post new messages and delete existing ones. The host activity must implement the
 * listener interface. onAttach takes the image loader, auth manager and model from it before any
 * view is built, and createInstance's arguments are read back in onCreate. onResume registers for
 * network events and reloads the list, and onPause undoes both. Load, send and delete each run a
 * model Observable on the IO scheduler and deliver on the main thread. Each one turns the refresh
 * spinner on while subscribed, and on success hands the updated list to the adapter and the
 * listener.
 */
package com.draroza.zenfolio.browser.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.activity.MessagesActivity;
import com.draroza.zenfolio.browser.activity.UserInfoActivity;
import com.draroza.zenfolio.browser.adapter.MessagesAdapter;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.core.NetworkStatusProvider;
import com.draroza.zenfolio.browser.event.NetworkStatusEvent;
import com.draroza.zenfolio.browser.utils.LocalyticsUtils;
import com.draroza.zenfolio.browser.view.EmptyRecyclerView;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.model.dto.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class MessagesFragment extends BaseFragment {
    /**
     * The same tag goes to the adapter and to imageLoader.pauseLoad and resumeLoad, so all three
     * refer to one value.
     */
    private static final String MESSAGES_FRAGMENT_TAG = "messagesTag";

    /**
     * Bundle keys written by createInstance and read back in onCreate. Both sides must use the
     * same key.
     */
    private static final String ARG_TYPE = "type";
    private static final String ARG_MAILBOX_ID = "id";
    private static final String ARG_CAN_COMMENT = "canComment";

    /**
     * These three are filled from the listener in onAttach. The adapter built in onViewCreated
     * relies on attach having already happened.
     */
    private ImageLoader imageLoader;
    private AuthManager authManager;
    private Model model;

    /**
     * Null until the first successful load or send. Each load replaces it with a fresh ArrayList.
     * Send and delete edit it in place and then pass it to the adapter and the listener.
     */
    private List<Message> messages;

    private MessagesAdapter adapter;

    private String mailBoxId;
    /**
     * Picks the empty-list title in onViewCreated. A value that matches neither case leaves the
     * title as the layout has it.
     */
    private MessagesActivity.Type type;
    /**
     * Combined with connectivity in updateSendLayout to decide whether the input bar shows.
     */
    private boolean canComment;

    private OnMessagesFragmentInteractionListener listener;

    @BindView(R.id.container) EmptyRecyclerView container;
    @BindView(R.id.swipe) SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.empty) View emptyView;
    @BindView(R.id.empty_title) TextView emptyTitle;

    @BindView(R.id.send_layout) View sendLayout;
    @BindView(R.id.send) View send;
    @BindView(R.id.is_private) CheckBox isPrivate;
    @BindView(R.id.message) EditText message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_messages, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Must run before any bound view field is touched below.
        ButterKnife.bind(this, view);

        container.setEmptyView(emptyView);
        container.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new MessagesAdapter(model, imageLoader, authManager, MESSAGES_FRAGMENT_TAG);
        container.setAdapter(adapter);

        // A swipe forces a reload, while the load in onResume passes false.
        swipeRefreshLayout.setOnRefreshListener(() -> refreshData(true));

        // Only author clicks and delete clicks do anything. Item clicks are ignored, and long
        // clicks return false.
        adapter.setOnItemInteractionListener(new MessagesAdapter.OnItemInteractionListener() {
            @Override
            public void onItemClick(View view, int position, long id) {
            }

            @Override
            public boolean onItemLongClick(View view, int position, long id) {
                return false;
            }

            @Override
            public void onAuthorClick(View view, Message message) {
                onItemAuthorClick(message);
            }

            @Override
            public void onDeleteClick(View view, Message message, int position) {
                onItemDeleteClick(message, position);
            }
        });

        // Shown here, but updateSendLayout at the end of this method may hide it again. Send
        // starts disabled until some text is typed.
        sendLayout.setVisibility(View.VISIBLE);
        send.setEnabled(false);
        send.setOnClickListener(v -> onMessageSend());

        message.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // TextUtils.isEmpty only checks for null or zero length, so a single space still
                // enables the button.
                send.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        switch (type) {
            case GUESTBOOK:
                emptyTitle.setText(R.string.there_are_no_messages_in_guestbook);
                break;
            case COMMENTS:
                emptyTitle.setText(R.string.there_are_no_comments);
                break;
        }

        updateSendLayout();
    }

    /**
     * The bar shows only when canComment is true and the device is online. This runs at view
     * creation and on every NetworkStatusEvent, so losing the connection hides the bar.
     */
    private void updateSendLayout() {
        sendLayout.setVisibility(canComment && NetworkStatusProvider.isConnectedToInternet(getContext()) ? View.VISIBLE : View.GONE);
    }

    private void onItemAuthorClick(Message message) {
        // Opens the poster's user info, keyed by their login name.
        ContextCompat.startActivity(getContext(), UserInfoActivity.createIntent(getContext(), message.getPosterLoginName()), null);
    }

    private void onItemDeleteClick(Message message, int position) {
        deleteMessage(message, position);
    }

    /**
     * Passes null for parent, target and parent type, so only the mailbox, the text and the
     * private flag are supplied.
     */
    private void onMessageSend() {
        String text = this.message.getText().toString();
        boolean isPrivate = this.isPrivate.isChecked();
        sendMessage(mailBoxId, null, null, null, text, isPrivate);
    }

    /**
     * Keeps the values in fragment arguments, which the framework restores when it recreates the
     * fragment.
     */
    public static MessagesFragment createInstance(String mailboxId, MessagesActivity.Type type, boolean canComment) {
        MessagesFragment fragment = new MessagesFragment();

        Bundle args = new Bundle();
        args.putString(ARG_MAILBOX_ID, mailboxId);
        args.putSerializable(ARG_TYPE, type);
        args.putBoolean(ARG_CAN_COMMENT, canComment);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only filled when the fragment was built through createInstance.
        mailBoxId = getArguments().getString(ARG_MAILBOX_ID);
        type = (MessagesActivity.Type) getArguments().getSerializable(ARG_TYPE);
        canComment = getArguments().getBoolean(ARG_CAN_COMMENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        imageLoader.pauseLoad(MESSAGES_FRAGMENT_TAG);
        // Paired with the register call in onResume. EventBus throws if the same subscriber
        // registers twice, so these two calls must stay balanced.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        imageLoader.resumeLoad(MESSAGES_FRAGMENT_TAG);
        EventBus.getDefault().register(this);

        // Passes forceLoad false, unlike the pull-to-refresh path.
        refreshData(false);
    }

    private void refreshData(boolean forceLoad) {
        loadMessages(forceLoad, mailBoxId);
    }

    private void loadMessages(boolean forceLoad, String mailBoxId) {
        // doOnUnsubscribe turns the spinner off once the stream ends, whether by completion, by
        // error or by being unsubscribed.
        subscribe(model.loadMessages(forceLoad, mailBoxId, new Date(0), true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setRefreshing(true))
                .doOnUnsubscribe(() -> setRefreshing(false))
                .subscribe(list -> {
                    // The copy lets send and delete change the list in place without touching the
                    // list the model emitted.
                    messages = new ArrayList<>(list);
                    adapter.setData(messages);
                    listener.onLoadMessages(messages);
                    // Re-runs the options menu callbacks now that the list has changed.
                    getActivity().supportInvalidateOptionsMenu();
                }, e -> {
                    // On failure the adapter keeps its previous contents.
                    Timber.d(e, "Error while loading guestbook!");
                    showSnackBar(android.R.id.content, R.string.error_while_loading_messages);
                })
        );
    }

    /**
     * A null message counts as a failure and shows the error snackbar. Either way, the menu is
     * invalidated and a forced reload follows.
     */
    private void sendMessage(String mailBoxId, String parentId, String targetId, String parentType, String text, boolean isPrivate) {
        subscribe(model.addMessage(mailBoxId, parentId, targetId, parentType, text, isPrivate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setRefreshing(true))
                .doOnUnsubscribe(() -> setRefreshing(false))
                .subscribe(message -> {
                    if (message != null) {
                        if (messages == null) {
                            messages = new ArrayList<>();
                        }
                        // Inserting at index 0 puts the new message first until the forced reload
                        // below replaces the list.
                        messages.add(0, message);
                        adapter.setData(messages);
                        // Clearing the field fires the TextWatcher with empty text, which disables
                        // the send button again.
                        this.message.setText(null);

                        listener.onLoadMessages(messages);

                        LocalyticsUtils.track(LocalyticsUtils.LOCALYTICS_EVENT_NAME_COMMENT);
                    } else {
                        showSnackBar(android.R.id.content, R.string.error_while_adding_message);
                    }

                    getActivity().supportInvalidateOptionsMenu();
                    // Runs after both success and null, so the list shown always ends up being the
                    // server's.
                    refreshData(true);
                }, e -> {
                    // The typed text is only cleared on success, so after an error it stays in the
                    // field for another try.
                    Timber.d(e, "Error while adding message!");
                    showSnackBar(android.R.id.content, R.string.error_while_adding_message);
                })
        );
    }

    private void deleteMessage(Message message, int position) {
        // The server deletes by the message's own index. The message itself is used to drop the
        // local entry.
        subscribe(model.deleteMessage(mailBoxId, message.getIndex())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setRefreshing(true))
                .doOnUnsubscribe(() -> setRefreshing(false))
                .subscribe(aVoid -> {
                    // remove(Object) removes the clicked message itself, so a list replaced in the
                    // meantime is not changed at the wrong index.
                    messages.remove(message);
                    // The local removal shows at once. The forced reload below then replaces it
                    // with the server's list.
                    adapter.setData(messages);
                    listener.onLoadMessages(messages);
                    getActivity().supportInvalidateOptionsMenu();
                    refreshData(true);
                }, e -> showSnackBar(android.R.id.content, R.string.error_while_removing_message))
        );
    }

    @Subscribe
    public void onEvent(NetworkStatusEvent event) {
        updateSendLayout();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface throws.
        if (context instanceof OnMessagesFragmentInteractionListener) {
            listener = (OnMessagesFragmentInteractionListener) context;
            imageLoader = listener.getImageLoader();
            authManager = listener.getAuthManager();
            model = listener.getModel();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnPhotoSetFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the listener is cleared. The services taken from it in onAttach stay set.
        listener = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, the fragment's menu callbacks would not be called when
        // supportInvalidateOptionsMenu runs.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void setRefreshing(boolean refreshing) {
        // The spinner change is posted to the view's queue instead of being applied straight away.
        // The send layout is disabled while a request is in flight.
        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(refreshing));
        sendLayout.setEnabled(!refreshing);
    }

    /**
     * The host supplies the shared services and receives the updated list after each successful
     * load, send or delete.
     */
    public interface OnMessagesFragmentInteractionListener {
        ImageLoader getImageLoader();
        AuthManager getAuthManager();
        Model getModel();

        void onLoadMessages(List<Message> messages);
    }

}

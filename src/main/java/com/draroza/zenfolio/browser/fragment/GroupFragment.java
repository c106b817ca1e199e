/*
 * Shows a scrollable list of groups and photo sets for one of four sources: a user's group tree,
 * recent sets, popular sets, or a search. Arguments from createInstance are read in onCreate.
 * onViewCreated binds the views and calls refreshData, which picks one loader. Each loader
 * subscribes to a Model observable on the io scheduler, receives the result on the main thread,
 * replaces items, hands them to the adapter, then refreshes the floating buttons and the options
 * menu. Choices made in dialogs come back as AlertDialogEvent on the EventBus, which the fragment
 * only receives between onResume and onPause. Screens started for a result report back through
 * onActivityResult, keyed by the same request-code constants. The host activity must implement
 * OnGroupFragmentInteractionListener, which supplies the image loader, model and auth manager
 * during onAttach.
 */
package com.draroza.zenfolio.browser.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.activity.ActivityHelper;
import com.draroza.zenfolio.browser.activity.GroupInfoActivity;
import com.draroza.zenfolio.browser.activity.GroupPreferencesActivity;
import com.draroza.zenfolio.browser.activity.GroupSelectionActivity;
import com.draroza.zenfolio.browser.activity.MessagesActivity;
import com.draroza.zenfolio.browser.activity.PhotoSetPreferencesActivity;
import com.draroza.zenfolio.browser.activity.UserInfoActivity;
import com.draroza.zenfolio.browser.adapter.GroupElementListAdapter;
import com.draroza.zenfolio.browser.adapter.SearchSuggestionAdapter;
import com.draroza.zenfolio.browser.core.ApplicationMode;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.event.AlertDialogEvent;
import com.draroza.zenfolio.browser.event.ApplicationModeEvent;
import com.draroza.zenfolio.browser.fragment.dialog.AlertDialogFragment;
import com.draroza.zenfolio.browser.fragment.dialog.BottomSheetMenuDialogFragment;
import com.draroza.zenfolio.browser.utils.DialogHelper;
import com.draroza.zenfolio.browser.utils.GroupUtils;
import com.draroza.zenfolio.browser.utils.ImageLoaderUtils;
import com.draroza.zenfolio.browser.utils.LocalyticsUtils;
import com.draroza.zenfolio.browser.utils.SearchableHelper;
import com.draroza.zenfolio.browser.utils.TextUtils;
import com.draroza.zenfolio.browser.view.EmptyRecyclerView;
import com.draroza.zenfolio.core.GroupHierarchy;
import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.core.MediaType;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.AccessUpdater;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.GroupUpdater;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.PhotoSetType;
import com.draroza.zenfolio.model.dto.SortOrder;
import com.draroza.zenfolio.utils.CollectionUtils;
import com.draroza.zenfolio.utils.ContentSharer;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * The fragment also serves as the adapter's listener, deciding which rows need their details
 * fetched and reporting the application mode. It is the search-suggestion provider too, exposing
 * the current items by position.
 */
public class GroupFragment extends BaseFragment implements
        GroupElementListAdapter.GroupElementListAdapterListener,
        SearchSuggestionAdapter.SearchableItemProvider {

    /**
     * Bundle keys for the createInstance arguments. ARG_SHOULD_FORCE_REFRESH_ON_INIT is also the
     * key in the saved instance state. ARG_ID and ARG_SHARING_INTENT are reused inside the share
     * dialog's args bundle.
     */
    private static final String ARG_TYPE = "type";
    private static final String ARG_ID = "id";
    private static final String ARG_USERNAME = "username";
    private static final String ARG_CATEGORY = "category";
    private static final String ARG_SHOULD_FORCE_REFRESH_ON_INIT = "shouldForceRefresh";
    private static final String ARG_QUERY = "query";
    private static final String ARG_PHOTOSET_TYPE = "photoSetType";
    private static final String ARG_SORT_ORDER = "sortOrder";
    private static final String ARG_SHARING_INTENT = "sharingIntent";
    private static final int NUM_COLUMNS_IN_LANDSCAPE_MODE = 2;

    private static final boolean PASS_ITEM_CLICK_TO_ACTIVITY = true;

    /**
     * Item count requested from the popular, recent and search loaders, always starting at offset
     * 0, so only the first 100 results are ever shown.
     */
    private static final int MAX_LOAD_ELEMENTS = 100;

    /**
     * These codes serve both as startActivityForResult request codes and as dialog request ids,
     * and all values from 10 to 24 are distinct. REQUEST_GROUP_CREATE is used for both the bottom
     * sheet and the create-group screen. The two never clash because dialog choices arrive in
     * onAlertDialogEvent and activity results arrive in onActivityResult.
     */
    private static final int REQUEST_GROUP_CREATE = 12;
    private static final int REQUEST_GALLERY_CREATE = 13;
    private static final int REQUEST_COLLECTION_CREATE = 14;
    private static final int REQUEST_GROUP_EDIT = 15;
    private static final int REQUEST_GALLERY_EDIT = 16;
    private static final int REQUEST_COLLECTION_EDIT = 17;
    private static final int REQUEST_GROUP_MOVE = 18;
    private static final int REQUEST_GALLERY_MOVE = 19;
    private static final int REQUEST_COLLECTION_MOVE = 20;
    private static final int REQUEST_GROUP_TOGO = 21;
    private static final int REQUEST_ADD_PHOTO = 22;
    private static final int REQUEST_ADD_VIDEO = 23;

    /**
     * Keys inside a dialog's args bundle, returned unchanged as event.args so the handler knows
     * which row the dialog was about.
     */
    private static final String PARAM_GROUP_ID = "paramGroupId";
    private static final String PARAM_GROUP_POSITION = "paramGroupPosition";
    private static final String PARAM_GROUP_TYPE = "paramGroupType";

    private static final int REQUEST_SHARE = 24;

    /**
     * Selects which loader refreshData runs: USER loads a group hierarchy, and the other three
     * load flat lists of photo sets.
     */
    public static enum GroupFragmentType {
        USER, RECENT, POPULAR, SEARCH
    }

    private final static int REQUEST_GROUP_OPTIONS = 10;
    private final static int REQUEST_GROUP_DELETE = 11;

    /**
     * Adding hashCode gives each fragment instance its own tag, so the pause, resume and cancel
     * calls touch only this fragment's image requests.
     */
    private final Object IMAGE_LOAD_TAG = "groupListTag" + hashCode();

    @BindView(R.id.swipeRefreshLayout)
    protected SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.list)
    protected EmptyRecyclerView container;
    @BindView(R.id.empty)
    protected View empty;
    @BindView(R.id.fabShare)
    protected View fabShare;
    @BindView(R.id.fabAdd)
    protected View fabAdd;
    @BindView(R.id.fabEdit)
    protected View fabEdit;

    /**
     * Created in onViewCreated with this fragment as its listener; it receives every new list
     * through setData along with the current to-go ids.
     */
    private GroupElementListAdapter adapter;

    private OnGroupFragmentInteractionListener listener;

    private ImageLoader imageLoader;

    private Model model;

    private GroupFragmentType type;

    /**
     * Set only by loadGroup, so it stays null for the RECENT, POPULAR and SEARCH types. A null
     * group hides the FABs and the group-level menu items.
     */
    private Group group;

    /**
     * Null when no id argument was given or it was 0. After a successful group load it holds the
     * id of the loaded group, which later serves as the parent for creates and as the source
     * parent for moves.
     */
    private Long groupId;

    private String query;

    private String username;

    private PhotoSetType photoSetType;

    private SortOrder sortOrder;

    /**
     * Read with getInt, which returns 0 when the key is absent, so after onCreate this is never
     * null and a search without a category passes 0.
     */
    private Integer category;

    private AuthManager authManager;

    /**
     * Backs both the adapter and the search suggestions. Loaders replace it with a fresh list,
     * while a delete removes one entry by position and a move filters one out by id.
     */
    private List<GroupElement> items = new ArrayList<>();

    private SearchableHelper searchableHelper;

    /**
     * Ids of elements marked to-go, used to choose between the add and edit to-go menus. It stays
     * empty until loadGroup fills it, and the other loaders reuse whatever it currently holds.
     */
    private List<Long> toGoList = Collections.emptyList();

    /**
     * Cleared only after a successful group load and saved with the instance state. A recreated
     * view therefore forces a reload only if the first load never succeeded.
     */
    private boolean shouldForceRefreshOnInit = false;

    public GroupFragment() {
    }

    /**
     * Optional values that are null are left out of the bundle, and onCreate reads the missing
     * ones back as null, except category, which reads back as 0. For example, createInstance(USER,
     * null, name, null, null, null, null, false) stores only the type, the username and the flag,
     * so loadGroup later runs with a null groupId and that username.
     */
    public static GroupFragment createInstance(GroupFragmentType type, Long groupId, String username, String query, Integer category, PhotoSetType photoSetType, SortOrder sortOrder, boolean shouldForceRefreshOnInit) {
        final Bundle args = new Bundle();
        args.putSerializable(ARG_TYPE, type);
        if (groupId != null) {
            args.putLong(ARG_ID, groupId);
        }
        if (username != null) {
            args.putString(ARG_USERNAME, username);
        }
        if (query != null) {
            args.putString(ARG_QUERY, query);
        }
        if (category != null) {
            args.putInt(ARG_CATEGORY, category);
        }
        if (photoSetType != null) {
            args.putSerializable(ARG_PHOTOSET_TYPE, photoSetType);
        }
        if (sortOrder != null) {
            args.putSerializable(ARG_SORT_ORDER, sortOrder);
        }
        args.putBoolean(ARG_SHOULD_FORCE_REFRESH_ON_INIT, shouldForceRefreshOnInit);
        final GroupFragment groupFragment = new GroupFragment();
        groupFragment.setArguments(args);
        return groupFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding must come before any use of the @BindView fields below.
        ButterKnife.bind(this, view);

        int orientation = getResources().getConfiguration().orientation;

        container.setEmptyView(empty);

        // imageLoader is already set here, because onAttach runs before onViewCreated.
        adapter = new GroupElementListAdapter(getContext(), this, imageLoader, IMAGE_LOAD_TAG);
        container.setAdapter(adapter);
        // Portrait shows a single-column list. Any other orientation shows a grid of
        // NUM_COLUMNS_IN_LANDSCAPE_MODE (2) columns. GridLayoutManager extends LinearLayoutManager,
        // so one variable holds either.
        final LinearLayoutManager layoutManager = (orientation == Configuration.ORIENTATION_PORTRAIT ?
                new LinearLayoutManager(getContext()) :
                new GridLayoutManager(getContext(), NUM_COLUMNS_IN_LANDSCAPE_MODE,
                        StaggeredGridLayoutManager.VERTICAL, false));
        container.setLayoutManager(layoutManager);

        // Lets the helper pause and resume image loading for this tag as the list scrolls.
        ImageLoaderUtils.setUpImageLoaderWithRecyclerView(container, imageLoader, IMAGE_LOAD_TAG);

        swipeRefreshLayout.setOnRefreshListener(() -> {
            refreshData(true);
        });

        // A tap is always passed to the host. A long press opens the options dialog only in NORMAL
        // mode, so proofing mode has no per-item actions.
        adapter.setOnItemClickListener((itemView, position, element) ->
                listener.onGroupItemClick(itemView, position, element));
        adapter.setOnItemLongClickListener((itemView, position, element) -> {
            if (listener.getApplicationMode() == ApplicationMode.NORMAL) {
                showOptions(itemView, position, element);
            }
        });

        // The FABs act on the group being shown. updateFabs shows them only when group is
        // non-null, so these lambdas never receive a null element.
        fabShare.setOnClickListener((v) -> onGroupShare(group));
        fabAdd.setOnClickListener((v) -> onGroupAdd());
        fabEdit.setOnClickListener((v) -> onGroupEdit(group));

        searchableHelper = new SearchableHelper(getContext(), imageLoader, this);

        // A saved value overrides the argument read in onCreate, so a view rebuilt after a
        // successful load does not force a network refresh again.
        if (savedInstanceState != null) {
            shouldForceRefreshOnInit = savedInstanceState.getBoolean(ARG_SHOULD_FORCE_REFRESH_ON_INIT);
        }
        // The first load runs on every view creation; forcing it depends on the flag resolved
        // above.
        refreshData(shouldForceRefreshOnInit);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the flag keeps a pending forced refresh alive across process death or a
        // configuration change.
        outState.putBoolean(ARG_SHOULD_FORCE_REFRESH_ON_INIT, shouldForceRefreshOnInit);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registering for the menu is what makes onCreateOptionsMenu and onPrepareOptionsMenu run
        // for this fragment.
        setHasOptionsMenu(true);
    }

    private void onGroupAdd() {
        // The icons pair by index with the entries of create_group_choice_items.
        final int[] resIds = new int[]{
                R.drawable.ic_folder_black_24dp,
                R.drawable.ic_collections_black_24dp,
                R.drawable.ic_collections_black_24dp};
        // The picked index comes back through onAlertDialogEvent under REQUEST_GROUP_CREATE. No
        // args bundle is needed because creation always uses the current groupId.
        BottomSheetMenuDialogFragment.show(getChildFragmentManager(), REQUEST_GROUP_CREATE,
                getResources().getStringArray(R.array.create_group_choice_items),
                resIds, null);
    }

    /**
     * A Group opens the group editor, seeded with updaters built from its current values. A
     * PhotoSet opens the photo-set editor, and any other kind, including null, does nothing. The
     * request code carries the set type so onActivityResult can show the matching success message.
     */
    private void onGroupEdit(GroupElement element) {
        if (element instanceof Group) {
            final Intent intent = GroupPreferencesActivity.createIntent(getContext(),
                    GroupPreferencesActivity.Type.EDIT, element.getId(),
                    new GroupUpdater((Group) element), new AccessUpdater(element.getAccessDescriptor()));
            startActivityForResult(intent, REQUEST_GROUP_EDIT);
        } else if (element instanceof PhotoSet) {
            PhotoSetType photoSetType = ((PhotoSet) element).getType();

            // Passes the access type of the group being shown, or null when no group is loaded.
            final Intent intent = PhotoSetPreferencesActivity.createIntent(getContext(),
                    PhotoSetPreferencesActivity.Type.EDIT, element.getId(),
                    photoSetType, new AccessUpdater(element.getAccessDescriptor()),
                    group != null ? group.getAccessDescriptor().getAccessType() : null);

            int requestCode = (photoSetType == PhotoSetType.Gallery ? REQUEST_GALLERY_EDIT : REQUEST_COLLECTION_EDIT);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Builds the share intent up front and stores it, together with the element id, in the
     * dialog's args. The REQUEST_SHARE handler can then start it for option 0, or fetch a moments
     * link by id for option 1, without looking the element up again. The element must be non-null
     * because its id is read here.
     */
    private void onGroupShare(GroupElement element) {
        final CharSequence[] items = new CharSequence[] {
                getString(R.string.share_link),
                getString(R.string.share_photo_moments_link)
        };
        final int[] resIds = new int[]{
                R.drawable.ic_link_black_24dp,
                R.drawable.ic_link_black_24dp
        };
        Intent sharingIntent = ContentSharer.getSharingIntent(element, getContext());
        Bundle args = new Bundle();
        args.putLong(ARG_ID, element.getId());
        args.putParcelable(ARG_SHARING_INTENT, sharingIntent);
        BottomSheetMenuDialogFragment.show(getChildFragmentManager(), REQUEST_SHARE, items, resIds, args);
    }

    /**
     * The view argument is ignored; only the element decides what is opened.
     */
    private void showElement(View view, GroupElement element) {
        ActivityHelper.showGroupElement(getActivity(), element);
    }

    private void showOptions(View view, int position, GroupElement element) {
        showGroupOptions(view, position, element);
    }

    /**
     * The owner of the element gets the full option list, one for groups and another for photo
     * sets, while everyone else gets the reduced list. onAlertDialogEvent maps the chosen index to
     * an action (0 share through 6 to-go), so the array order must match that switch. The position
     * is stored so the handler can read the element back from the adapter when the choice is made.
     */
    private void showGroupOptions(View view, int position, GroupElement element) {
        final Bundle args = new Bundle();
        args.putLong(PARAM_GROUP_ID, element.getId());
        args.putInt(PARAM_GROUP_POSITION, position);
        final int optionsRes;
        if (authManager.isCurrentUser(element.getOwner())) {
            optionsRes = (Group.NAME.equals(element.getObjectType()) ? R.array.group_item_options_items : R.array.photoset_item_options_items);
        } else {
            optionsRes = R.array.group_item_not_auth_options_items;
        }
        AlertDialogFragment.show(getChildFragmentManager(), REQUEST_GROUP_OPTIONS,
                getString(R.string.options_label), null,
                null, null, null,
                AlertDialogFragment.createItems(getResources().getStringArray(optionsRes)),
                false, args);
    }

    /**
     * Fetches the dependencies from the host here so they are ready before onCreate and
     * onViewCreated use them. A host that does not implement the interface fails immediately with
     * a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnGroupFragmentInteractionListener) {
            listener = (OnGroupFragmentInteractionListener) context;
            imageLoader = listener.getImageLoader();
            model = listener.getModel();
            authManager = listener.getAuthManager();
        } else {
            throw new RuntimeException(context.toString() + " must implement OnGroupFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach, listener is null, so code that asks for the application mode or forwards
        // clicks needs an attached host.
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLong returns 0 for a missing key, so both a missing id and an explicit 0 become a
        // null groupId. Type, query, username and the two enums are read back exactly as
        // createInstance stored them, or null.
        type = (GroupFragmentType) getArguments().getSerializable(ARG_TYPE);
        groupId = getArguments().getLong(ARG_ID, 0) != 0 ? getArguments().getLong(ARG_ID, 0) : null;
        username = getArguments().getString(ARG_USERNAME);
        query = getArguments().getString(ARG_QUERY);
        category = getArguments().getInt(ARG_CATEGORY);
        photoSetType = (PhotoSetType) getArguments().getSerializable(ARG_PHOTOSET_TYPE);
        sortOrder = (SortOrder) getArguments().getSerializable(ARG_SORT_ORDER);
        shouldForceRefreshOnInit = getArguments().getBoolean(ARG_SHOULD_FORCE_REFRESH_ON_INIT);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is inflated once; the visibility of each item is decided in
        // onPrepareOptionsMenu.
        inflater.inflate(R.menu.fragment_group, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        final MenuItem infoItem = menu.findItem(R.id.menu_info);
        final MenuItem editItem = menu.findItem(R.id.menu_edit);
        final MenuItem copyItem = menu.findItem(R.id.menu_copy);
        final MenuItem addItem = menu.findItem(R.id.menu_add);
        final MenuItem userInfoItem = menu.findItem(R.id.menu_user_info);
        final MenuItem messagesItem = menu.findItem(R.id.menu_messages);

        // Search is offered only when there is something to filter. The loaders call
        // supportInvalidateOptionsMenu after every load so this is re-evaluated.
        searchItem.setVisible(!CollectionUtils.isEmpty(items));

        // Group-level actions need a loaded group and are hidden in proofing mode. Edit and add
        // are always hidden here because the FABs provide them. User info appears only for someone
        // else's group, and messages only when the group has a mailbox.
        infoItem.setVisible(!isInProofingMode() && (group != null));
        editItem.setVisible(false);
        copyItem.setVisible(!isInProofingMode() && (group != null));
        addItem.setVisible(false);
        userInfoItem.setVisible(!isInProofingMode() && (group != null) && !authManager.isCurrentUser(group.getOwner()));
        messagesItem.setVisible(!isInProofingMode() && (group != null) && (group.getMailboxId() != null));

        // The helper wires the SearchView to suggestions built from this fragment's searchable
        // items.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchableHelper.prepareOptionsMenu(searchView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item consumes the click by returning true; anything else is passed on to
        // the superclass.
        switch (item.getItemId()) {
            case R.id.menu_edit:
                onMenuEdit();
                return true;
            case R.id.menu_add:
                onMenuAdd();
                return true;
            case R.id.menu_info:
                onMenuInfo();
                return true;
            case R.id.menu_copy:
                onMenuCopy();
                return true;
            case R.id.menu_messages:
                onMenuMessages();
                return true;
            case R.id.menu_user_info:
                onMenuUserInfo();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only reachable while group is non-null, since the copy item is hidden otherwise. The
     * formatted links go to the clipboard as plain text under the label "Links".
     */
    private void onMenuCopy() {
        final String text = FormatUtils.formatLinks(group);
        final ClipboardManager clipboard =
                (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        final ClipData clip = ClipData.newPlainText("Links", text);
        clipboard.setPrimaryClip(clip);
        showSnackBar(R.id.coordinator, R.string.links_copied_to_clipboard_label);
    }

    /**
     * The comment permission is computed here from the group's owner, its access descriptor and
     * the current username, then passed to the messages screen as a flag.
     */
    private void onMenuMessages() {
        final Intent intent = MessagesActivity.createIntent(getContext(),
                group.getMailboxId(), MessagesActivity.Type.GUESTBOOK,
                GroupUtils.canComment(group.getOwner(),
                        group.getAccessDescriptor(),
                        authManager.getCurrentUsername()));
        ContextCompat.startActivity(getContext(), intent, null);
    }

    private void onMenuUserInfo() {
        final Intent intent = UserInfoActivity.createIntent(getContext(), group.getOwner());
        ContextCompat.startActivity(getContext(), intent, null);
    }

    private void onMenuEdit() {
        onGroupEdit(group);
    }

    private void onMenuAdd() {
        onGroupAdd();
    }

    private void onMenuInfo() {
        onGroupInfo(group);
    }

    private void onGroupInfo(GroupElement element) {
        final Intent intent = GroupInfoActivity.createIntent(getContext(), element, null);
        ContextCompat.startActivity(getContext(), intent, null);
    }

    private void onGroupAuthor(GroupElement element) {
        final Intent intent = UserInfoActivity.createIntent(getContext(), element.getOwner());
        ContextCompat.startActivity(getContext(), intent, null);
    }

    /**
     * mailboxId stays null for element kinds other than Group and PhotoSet. The comment permission
     * is computed the same way as in onMenuMessages.
     */
    private void onGroupMessages(GroupElement element) {
        String mailboxId = null;
        if (element instanceof Group) {
            mailboxId = ((Group) element).getMailboxId();
        } else if (element instanceof PhotoSet) {
            mailboxId = ((PhotoSet) element).getMailboxId();
        }
        final Intent intent = MessagesActivity.createIntent(getContext(),
                mailboxId, MessagesActivity.Type.GUESTBOOK,
                GroupUtils.canComment(element.getOwner(),
                        element.getAccessDescriptor(),
                        authManager.getCurrentUsername()));
        ContextCompat.startActivity(getContext(), intent, null);
    }

    /**
     * toGoList holds boxed Longs; contains autoboxes id and compares by value through Long.equals.
     */
    private boolean isGroupToGo(long id) {
        return toGoList.contains(id);
    }

    /**
     * An element already on the to-go list gets the edit choices, and others get the add choices.
     * The title stays null for object types other than group or photo set. Only the id travels in
     * the args, and the REQUEST_GROUP_TOGO handler rechecks the to-go state against it.
     */
    private void onGroupToGo(GroupElement element) {
        int itemsRes = isGroupToGo(element.getId()) ? R.array.togo_edit_item_choice_items : R.array.togo_add_item_choice_items;
        String title = null;
        if (element.getObjectType().equals(Group.NAME)) {
            title = getString(R.string.togo_take_group_title_text);
        } else if (element.getObjectType().equals(PhotoSet.NAME)) {
            PhotoSet photoSet = (PhotoSet) element;
            switch (photoSet.getType()) {
                case Gallery:
                    title = getString(R.string.togo_take_gallery_title_text);
                    break;
                case Collection:
                    title = getString(R.string.togo_take_collection_title_text);
                    break;
            }
        }

        Bundle args = new Bundle();
        args.putLong(PARAM_GROUP_ID, element.getId());
        AlertDialogFragment.show(getChildFragmentManager(), REQUEST_GROUP_TOGO,
                title,
                null,
                null, null, null, AlertDialogFragment.createItems(getResources().getStringArray(itemsRes)),
                false, args);
    }

    /**
     * The request code starts as a group move and is switched for galleries and collections, so
     * onActivityResult knows what kind of element moved. The selection screen gets the element id
     * and the current groupId as its parent, and its result comes back to onActivityResult.
     */
    private void onGroupMove(GroupElement element) {
        int requestCode = REQUEST_GROUP_MOVE;
        if (element instanceof Group) {
            requestCode = REQUEST_GROUP_MOVE;
        } else if (element instanceof PhotoSet) {
            PhotoSetType photoSetType = ((PhotoSet) element).getType();
            if (photoSetType == PhotoSetType.Gallery) {
                requestCode = REQUEST_GALLERY_MOVE;
            } else if (photoSetType == PhotoSetType.Collection) {
                requestCode = REQUEST_COLLECTION_MOVE;
            }
        }
        final Intent intent = GroupSelectionActivity.createIntent(getContext(),
                element.getId(), groupId, GroupSelectionActivity.ElementType.GROUP,
                null, false, getString(R.string.move_label),
                getString(R.string.select_destination), null);
        startActivityForResult(intent, requestCode, null);
    }

    /**
     * Id, position and group-or-photoset type are stored in the args so deleteGroup can run from
     * the dialog event. Nothing is deleted unless the user presses the positive button.
     */
    private void onGroupDelete(GroupElement element, int position) {
        final Bundle args = new Bundle();
        args.putLong(PARAM_GROUP_ID, element.getId());
        args.putInt(PARAM_GROUP_POSITION, position);
        args.putSerializable(PARAM_GROUP_TYPE, (Group.NAME.equals(element.getObjectType()) ? Model.GroupType.GROUP : Model.GroupType.PHOTOSET));
        AlertDialogFragment.show(getChildFragmentManager(), REQUEST_GROUP_DELETE,
                getString(R.string.delete_group_label),
                getString(R.string.delete_group_question_label, element.getTitle()),
                getString(R.string.yes_label), getString(R.string.cancel_label), null,
                null,
                false, args);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering from EventBus here means dialog choices and mode changes are only handled
        // while the fragment is resumed.
        imageLoader.pauseLoad(IMAGE_LOAD_TAG);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        imageLoader.resumeLoad(IMAGE_LOAD_TAG);
        // Registration is paired with the unregister in onPause. updateView then brings the menu,
        // FABs and rows up to date, in case the application mode changed while paused.
        EventBus.getDefault().register(this);
        updateView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        imageLoader.cancelLoad(IMAGE_LOAD_TAG);
    }

    /**
     * Dispatches on type. For example, RECENT with a username runs loadUserRecentSets, and RECENT
     * without one runs loadRecentSets. SEARCH uses the query, set type, category and sort order
     * from the arguments, and USER loads by groupId and username. forceRefresh is passed through
     * to the model.
     */
    private void refreshData(boolean forceRefresh) {
        switch (type) {
            case POPULAR:
                if (username != null) {
                    loadUserFeaturedSets(forceRefresh);
                } else {
                    loadPopularSets(forceRefresh);
                }
                break;
            case RECENT:
                if (username != null) {
                    loadUserRecentSets(forceRefresh);
                } else {
                    loadRecentSets(forceRefresh);
                }
                break;
            case SEARCH:
                searchSets(forceRefresh, query, photoSetType, category, sortOrder);
                break;
            case USER:
                loadGroup(forceRefresh, groupId, username);
                break;
        }
    }

    private void loadGroup(boolean forceRefresh, Long groupId, String username) {
        // zip waits for both the group hierarchy and the to-go id list, then emits them as one
        // pair. If either source fails, the error handler runs and nothing on screen changes. The
        // spinner turns on at subscription and off at unsubscription, so it clears on both success
        // and error.
        subscribe(Observable
                .zip(model.loadGroup(forceRefresh, Model.GroupType.GROUP, groupId, username),
                        model.loadToGoGroupIds(username), (result, toGoIds) -> Pair.create(result, toGoIds))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setRefreshing(true))
                .doOnUnsubscribe(() -> setRefreshing(false))
                .subscribe((pair) -> {
                    GroupHierarchy hierarchy = pair.first;
                    final List<Long> toGoList = pair.second;
                    this.toGoList = toGoList;

                    // Storing the loaded group's own id means a fragment started with only a
                    // username gets a real parent id for later creates and moves.
                    GroupFragment.this.groupId = (hierarchy != null ? hierarchy.getGroupElement().getId() : null);
                    // Copied into a new ArrayList so later removals from items leave the
                    // hierarchy's own child list alone.
                    items = new ArrayList<>(hierarchy.getChildGroupElements());
                    adapter.setData(items, toGoList);
                    group = (Group) hierarchy.getGroupElement();
                    // Tells the host which group is now shown, after the adapter already has its
                    // children.
                    listener.onLoadGroup((Group) hierarchy.getGroupElement());
                    updateFabs();
                    // Clearing the flag only on success means a failed first load is forced again
                    // when the view is recreated.
                    shouldForceRefreshOnInit = false;
                    // Invalidating makes onPrepareOptionsMenu run again with the new group and
                    // items.
                    getActivity().supportInvalidateOptionsMenu();
                }, (throwable) -> {
                    Timber.e(throwable, "Error while loading group id=%d, username=%s", groupId, username);
                    showSnackBar(R.id.coordinator, R.string.error_while_loading_sets);
                }));
    }

    private void loadPopularSets(boolean forceRefresh) {
        // Requests only galleries, from offset 0 up to MAX_LOAD_ELEMENTS. The result is collected
        // into a new list so items can later be changed by delete and move. toGoList is not
        // reloaded here, so the adapter gets whatever ids are already held.
        subscribe(model.loadPopularSets(forceRefresh,
                PhotoSetType.Gallery, 0, MAX_LOAD_ELEMENTS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setRefreshing(true))
                .doOnUnsubscribe(() -> setRefreshing(false))
                .subscribe((list) -> {
                    items = Stream.of(list).collect(Collectors.toList());
                    adapter.setData(items, toGoList);
                    updateFabs();
                    getActivity().supportInvalidateOptionsMenu();
                }, (throwable) -> {
                    Timber.e(throwable, "Error while loading pupular sets");
                    showSnackBar(R.id.coordinator, R.string.error_while_loading_sets);
                }));
    }

    private void loadRecentSets(boolean forceRefresh) {
        // Same flow as loadPopularSets, but for recently updated galleries. On error only the
        // snackbar is shown, without logging.
        subscribe(model.loadRecentSets(forceRefresh,
                PhotoSetType.Gallery, 0, MAX_LOAD_ELEMENTS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setRefreshing(true))
                .doOnUnsubscribe(() -> setRefreshing(false))
                .subscribe((list) -> {
                    items = Stream.of(list).collect(Collectors.toList());
                    adapter.setData(items, toGoList);
                    updateFabs();
                    getActivity().supportInvalidateOptionsMenu();
                }, (throwable) -> {
                    showSnackBar(R.id.coordinator, R.string.error_while_loading_sets);
                }));
    }

    private void loadUserFeaturedSets(boolean forceRefresh) {
        // Loads the featured sets of the given username, with no set-type filter or count passed.
        subscribe(model.loadUserFeaturedSets(forceRefresh, username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setRefreshing(true))
                .doOnUnsubscribe(() -> setRefreshing(false))
                .subscribe((list) -> {
                    items = Stream.of(list).collect(Collectors.toList());
                    adapter.setData(items, toGoList);
                    updateFabs();
                    getActivity().supportInvalidateOptionsMenu();
                }, (throwable) -> {
                    showSnackBar(R.id.coordinator, R.string.error_while_loading_sets);
                }));
    }

    private void loadUserRecentSets(boolean forceRefresh) {
        // Loads the recent sets of the given username; the result is handled the same way as in
        // the other list loaders.
        subscribe(model.loadUserRecentSets(forceRefresh, username)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setRefreshing(true))
                .doOnUnsubscribe(() -> setRefreshing(false))
                .subscribe((list) -> {
                    items = Stream.of(list).collect(Collectors.toList());
                    adapter.setData(items, toGoList);
                    updateFabs();
                    getActivity().supportInvalidateOptionsMenu();
                }, (throwable) -> {
                    showSnackBar(R.id.coordinator, R.string.error_while_loading_sets);
                }));
    }

    private void searchSets(boolean forceRefresh, String query, PhotoSetType type, Integer category, SortOrder sortOrder) {
        // Searches with the fragment's query, set type, category (0 when absent) and sort order,
        // from offset 0 up to MAX_LOAD_ELEMENTS.
        subscribe(model.searchSets(forceRefresh,
                type, query, category, sortOrder,
                0, MAX_LOAD_ELEMENTS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setRefreshing(true))
                .doOnUnsubscribe(() -> setRefreshing(false))
                .subscribe((list) -> {
                    items = Stream.of(list).collect(Collectors.toList());
                    adapter.setData(items, toGoList);
                    updateFabs();
                    getActivity().supportInvalidateOptionsMenu();
                }, (throwable) -> {
                    showSnackBar(R.id.coordinator, R.string.error_while_loading_sets);
                }));
    }

    /**
     * A progress dialog covers the request. On success, the entry at position is removed from the
     * group's element list (when a group is loaded) and from items, so the list updates at once.
     * refreshData(true) then reloads from the server. On failure nothing is removed locally.
     */
    private void deleteGroup(long groupId, Model.GroupType groupType, int position) {
        subscribe(model.deleteGroup(groupId, groupType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress(R.string.removing_elements, true))
                .doOnUnsubscribe(() -> showProgress(false))
                .subscribe((response) -> {
                    if (group != null) {
                        List<GroupElement> elements = group.getElements();
                        elements.remove(position);
                        group.setElements(elements);
                    }
                    items.remove(position);
                    adapter.setData(items, toGoList);
                    showSnackBar(R.id.coordinator, R.string.elements_removed);
                    getActivity().supportInvalidateOptionsMenu();
                    refreshData(true);
                }, (throwable) -> {
                    showSnackBar(R.id.coordinator, R.string.error_while_removing_element);
                }));
    }

    private void moveGroup(long sourceElementId, long targetElementId, String targetElementTitle, Model.GroupType groupType) {
        // The current groupId is sent as the source parent alongside the element and target ids.
        subscribe(model.moveGroup(sourceElementId, groupId, targetElementId, groupType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress(R.string.moving_elements, true))
                .doOnUnsubscribe(() -> showProgress(false))
                .subscribe((response) -> {
                    // The local update may already have taken the element out of the group's
                    // elements, so it is removed by id. A full reload follows to pick up the
                    // server's view after the move.
                    if (group != null) {
                        group.setElements(Stream.of(group.getElements()).filter(e -> e.getId() != sourceElementId).collect(Collectors.toList()));
                    }
                    items = Stream.of(items).filter(e -> e.getId() != sourceElementId).collect(Collectors.toList());
                    adapter.setData(items, toGoList);
                    showSnackBar(R.id.coordinator, getString(R.string.elements_moved, targetElementTitle));
                    getActivity().supportInvalidateOptionsMenu();
                    refreshData(true);
                }, (throwable) -> {
                    showSnackBar(R.id.coordinator, R.string.error_while_moving_element);
                }));
    }

    /**
     * Posting puts the change on the view's message queue, so it is applied on the main thread
     * whichever thread the subscribe or unsubscribe callback runs on.
     */
    private void setRefreshing(boolean refreshing) {
        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(refreshing));
    }

    /**
     * Called by the adapter for a row that needs its details. It loads without forcing a refresh
     * and shows no spinner, then swaps the loaded element into the adapter at the same position.
     * The position is taken as given, so the row must still be there when the result arrives.
     */
    @Override
    public void onLoadGroup(long groupId, int position) {
        subscribe(model.loadGroup(false, Model.GroupType.GROUP, groupId, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                    adapter.setItemAtPosition(position, result.getGroupElement());
                }, (throwable) -> {
                    Timber.e(throwable, "Error while onLoadGroup id=%d", groupId);
                    showSnackBar(R.id.coordinator, R.string.error_while_loading_sets);
                }));
    }

    @Override
    public void onLoadPhotoSet(long photoSetId, int position) {
        // Same as onLoadGroup, but loads a photo set by id and replaces the adapter item at the
        // given position.
        subscribe(model.loadGroup(false, Model.GroupType.PHOTOSET, photoSetId, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((result) -> {
                    adapter.setItemAtPosition(position, result.getGroupElement());
                }, (throwable) -> {
                    Timber.e(throwable, "Error while onLoadPhotoSet id=%d", photoSetId);
                    showSnackBar(R.id.coordinator, R.string.error_while_loading_sets);
                }));
    }

    @Override
    public boolean shouldRequestLoadGroupElement(GroupElement element) {
        if (element.getTitle() == null) {
            return true;
        } else if (element.getAccessDescriptor() != null &&
                element.getAccessDescriptor().getAccessType() != AccessType.Public &&
                !authManager.isCurrentUser(element.getOwner())) {
            return false;
        }

        if (element instanceof PhotoSet) {
            PhotoSet photoSet = (PhotoSet) element;
            return photoSet.getPhotos() == null && photoSet.getAccessDescriptor() != null;
        } else if (element instanceof Group) {
            return false;
        }
        return false;
    }

    @Override
    public ApplicationMode getApplicationMode() {
        // Reads the mode from the host each time, so it always reflects the current mode and needs
        // the fragment to be attached.
        return listener.getApplicationMode();
    }

    /**
     * The contract the host activity must fulfil. The three getters are called once in onAttach.
     * onGroupItemClick receives every tap, onLoadGroup receives each loaded USER group, and
     * getApplicationMode is consulted for long presses, menus and FABs.
     */
    public interface OnGroupFragmentInteractionListener {

        ImageLoader getImageLoader();

        Model getModel();

        AuthManager getAuthManager();

        void onGroupItemClick(View view, int position, GroupElement element);

        void onLoadGroup(Group group);

        ApplicationMode getApplicationMode();

    }

    /**
     * Runs on the main thread and dispatches on the request id the dialog was opened with. For
     * item dialogs, the id of the first chosen item is the index of the entry in the string array
     * that built the dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlertDialogEvent(AlertDialogEvent event) {
        switch (event.requestId) {
            case REQUEST_GROUP_OPTIONS: {
                Bundle args = event.args;
                int position = args.getInt(PARAM_GROUP_POSITION);
                // The element is read back from the adapter at the stored position at the time of
                // the choice.
                GroupElement element = adapter.getItem(position);
                switch (event.items.get(0).id) {
                    case 0:
                        onGroupShare(element);
                        break;
                    case 1:
                        onGroupInfo(element);
                        break;
                    case 2:
                        onGroupMessages(element);
                        break;
                    case 3:
                        onGroupEdit(element);
                        break;
                    case 4:
                        onGroupMove(element);
                        break;
                    case 5:
                        onGroupDelete(element, position);
                        break;
                    case 6:
                        onGroupToGo(element);
                        break;
                }
                break;
            }
            case REQUEST_GROUP_DELETE: {
                // Only the positive button deletes; cancelling or dismissing the dialog does
                // nothing.
                if (event.button == AlertDialogEvent.Button.POSITIVE) {
                    Bundle args = event.args;
                    int position = args.getInt(PARAM_GROUP_POSITION);
                    deleteGroup(args.getLong(PARAM_GROUP_ID), (Model.GroupType) args.getSerializable(PARAM_GROUP_TYPE), position);
                }
                break;
            }
            case REQUEST_GROUP_TOGO: {
                Bundle args = event.args;
                long id = args.getLong(PARAM_GROUP_ID);
                // Option 0 toggles the element: it adds an element that is not on the to-go list
                // and removes one that is. Option 1 starts synchronisation, but only for an
                // element already on the list.
                switch (event.items.get(0).id) {
                    case 0:
                        if (!isGroupToGo(id)) {
                            onGroupTakeToGo(id, true);
                        } else {
                            onGroupTakeToGo(id, false);
                        }
                        break;
                    case 1:
                        if (isGroupToGo(id)) {
                            onGroupToGoSynchronize(id);
                        }
                        break;
                }
                break;
            }
            case REQUEST_GROUP_CREATE: {
                // Options 0 to 2 open the create screens with the current groupId as parent, for a
                // group, a gallery or a collection. Options 3 and 4 open a second dialog to choose
                // how a photo or video is obtained.
                switch (event.items.get(0).id) {
                    case 0:
                        startActivityForResult(
                                GroupPreferencesActivity.createIntent(getContext(),
                                        GroupPreferencesActivity.Type.CREATE, groupId, null, null),
                                REQUEST_GROUP_CREATE);
                        break;
                    case 1:
                        startActivityForResult(
                                PhotoSetPreferencesActivity.createIntent(getContext(),
                                        PhotoSetPreferencesActivity.Type.CREATE, groupId,
                                        PhotoSetType.Gallery, null, null),
                                REQUEST_GALLERY_CREATE);
                        break;
                    case 2:
                        startActivityForResult(
                                PhotoSetPreferencesActivity.createIntent(getContext(),
                                        PhotoSetPreferencesActivity.Type.CREATE, groupId,
                                        PhotoSetType.Collection, null, null),
                                REQUEST_COLLECTION_CREATE);
                        break;
                    case 3:
                        askForPhotoActionType();
                        break;
                    case 4:
                        askForVideoActionType();
                        break;
                }
                break;
            }
            case REQUEST_SHARE: {
                switch (event.items.get(0).id) {
                    case 0: {
                        // Option 0 starts the share intent built in onGroupShare and records a
                        // social-sharing analytics event. Option 1 fetches a moments link for the
                        // stored id.
                        Intent sharingIntent = event.args.getParcelable(ARG_SHARING_INTENT);
                        ContextCompat.startActivity(getContext(), sharingIntent, null);
                        LocalyticsUtils.track(LocalyticsUtils.LOCALYTICS_EVENT_NAME_SOCIAL_SHARING);
                        break;
                    }
                    case 1:
                        sharePhotoMomentsLink(event.args.getLong(ARG_ID));
                        break;
                }
                break;
            }
            case REQUEST_ADD_PHOTO: {
                switch (event.items.get(0).id) {
                    case 0:
                        // Option 0 picks an existing image and option 1 records one, in both cases
                        // with a null second argument.
                        pickMediaToUpload(MediaType.IMAGE, null);
                        break;
                    case 1:
                        recordMediaToUpload(MediaType.IMAGE, null);
                        break;
                }
                break;
            }
            case REQUEST_ADD_VIDEO: {
                switch (event.items.get(0).id) {
                    case 0:
                        // The video branch mirrors the photo branch, passing MediaType.VIDEO.
                        pickMediaToUpload(MediaType.VIDEO, null);
                        break;
                    case 1:
                        recordMediaToUpload(MediaType.VIDEO, null);
                        break;
                }
                break;
            }
        }
    }

    /**
     * Asks the model for an app-start link for the group, with a loading dialog shown meanwhile. A
     * non-empty link opens the moments intent, and an empty one shows an info dialog saying the
     * link cannot be generated. The completion callback is empty because all the work happens in
     * onNext.
     */
    private void sharePhotoMomentsLink(long groupId) {
        subscribe(model.getGroupAppStart(groupId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress(R.string.loading_label, true))
                .doOnUnsubscribe(() -> showProgress(R.string.loading_label, false))
                .subscribe((link) -> {
                    if (!TextUtils.isEmpty(link)) {
                        Intent intent = ContentSharer.getMomentsAppStartLinkIntent(link);
                        ContextCompat.startActivity(getContext(), intent, null);
                    } else {
                        DialogHelper.showInfoDialog(getContext(), getChildFragmentManager(),
                                R.string.menu_share, R.string.link_cannot_be_generated);
                    }
                }, (throwable) -> {
                    showSnackBar(R.id.container, R.string.error_while_generating_photo_moments_link);
                }, () -> {
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ApplicationModeEvent event) {
        updateView();
    }

    /**
     * No args are needed because the choice is handled only by type, under REQUEST_ADD_PHOTO.
     */
    private void askForPhotoActionType() {
        AlertDialogFragment.show(getChildFragmentManager(),
                REQUEST_ADD_PHOTO,
                getString(R.string.menu_add), null,
                null, null, null,
                AlertDialogFragment.createItems(getResources().getStringArray(R.array.upload_photo_choice_items)),
                false, null);
    }

    /**
     * Same as askForPhotoActionType, but for video, handled under REQUEST_ADD_VIDEO.
     */
    private void askForVideoActionType() {
        AlertDialogFragment.show(getChildFragmentManager(),
                REQUEST_ADD_VIDEO,
                getString(R.string.menu_add), null,
                null, null, null,
                AlertDialogFragment.createItems(getResources().getStringArray(R.array.upload_video_choice_items)),
                false, null);
    }

    /**
     * Synchronisation is delegated to the application's service, keyed only by the group id.
     */
    private void onGroupToGoSynchronize(long groupId) {
        getMyApplication().startToGoSyncService(groupId);
    }

    private void onGroupTakeToGo(long groupId, boolean add) {
        // add set to true puts the element on the to-go list and false takes it off. The reload
        // that follows refreshes the to-go markers for both. The sync service start and the
        // confirmation snackbar apply only to an addition, while the analytics event is tracked in
        // both cases.
        subscribe(model.takeGroupToGo(groupId, add)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress(R.string.updating_label, true))
                .doOnUnsubscribe(() -> showProgress(false))
                .subscribe((result) -> {
                    // Reloads the list so its to-go markers reflect the change, then, for an
                    // addition, starts the sync service for this id.
                    refreshData(true);
                    getActivity().supportInvalidateOptionsMenu();
                    if (add) {
                        getMyApplication().startToGoSyncService(groupId);
                        showSnackBar(R.id.container, R.string.element_added_to_togo_list);
                    }
                    LocalyticsUtils.track(LocalyticsUtils.LOCALYTICS_EVENT_NAME_OFFLINE_LIST_GALLERY);
                }, (throwable) -> {
                    showSnackBar(R.id.container, R.string.error_while_adding_to_togo_list);
                }));
    }

    /**
     * Used on resume and on mode changes; notifyDataSetChanged rebinds every row so mode-dependent
     * rendering updates.
     */
    private void updateView() {
        getActivity().supportInvalidateOptionsMenu();
        updateFabs();
        adapter.notifyDataSetChanged();
    }

    /**
     * Share needs only a loaded group outside proofing mode, while edit and add also require the
     * current user to own it. For example, another user's group in NORMAL mode shows share only,
     * and the owner sees all three buttons.
     */
    private void updateFabs() {
        fabShare.setVisibility(!isInProofingMode() && (group != null) ? View.VISIBLE : View.GONE);
        fabEdit.setVisibility(!isInProofingMode() && (group != null) && authManager.isCurrentUser(group.getOwner()) ? View.VISIBLE : View.GONE);
        fabAdd.setVisibility(!isInProofingMode() && (group != null) && authManager.isCurrentUser(group.getOwner()) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch counts the result as a success when data is non-null or the result code is
        // RESULT_OK, then reloads with forceRefresh and shows the matching message.
        switch (requestCode) {
            case REQUEST_GROUP_CREATE:
                if ((data != null) || (resultCode == Activity.RESULT_OK)) {
                    // create
                    refreshData(true);
                    showSnackBar(R.id.coordinator, R.string.create_group_success_label);
                }
                break;
            case REQUEST_GALLERY_CREATE:
                if ((data != null) || (resultCode == Activity.RESULT_OK)) {
                    refreshData(true);
                    showSnackBar(R.id.coordinator, R.string.create_photoset_gallery_success_label);
                }
                break;
            case REQUEST_COLLECTION_CREATE:
                if ((data != null) || (resultCode == Activity.RESULT_OK)) {
                    refreshData(true);
                    showSnackBar(R.id.coordinator, R.string.create_photoset_collection_success_label);
                }
                break;
            case REQUEST_GROUP_EDIT:
                if ((data != null) || (resultCode == Activity.RESULT_OK)) {
                    // edit
                    refreshData(true);
                    showSnackBar(R.id.coordinator, R.string.update_group_success_label);
                }
                break;
            case REQUEST_GALLERY_EDIT:
                if ((data != null) || (resultCode == Activity.RESULT_OK)) {
                    refreshData(true);
                    showSnackBar(R.id.coordinator, R.string.update_photoset_gallery_success_label);
                }
                break;
            case REQUEST_COLLECTION_EDIT:
                if ((data != null) || (resultCode == Activity.RESULT_OK)) {
                    refreshData(true);
                    showSnackBar(R.id.coordinator, R.string.update_photoset_collection_success_label);
                }
                break;
            case REQUEST_GROUP_MOVE:
            case REQUEST_GALLERY_MOVE:
            case REQUEST_COLLECTION_MOVE: {
                if ((data != null) || (resultCode == Activity.RESULT_OK)) {
                    // Each value is read from the result intent. The move proceeds only if the
                    // source id, target id and element type are all present; the target title is
                    // used only in the success message.
                    Long sourceId = GroupSelectionActivity.getElementId(data);
                    Long targetId = GroupSelectionActivity.getTargetElementId(data);
                    String targetTitle = GroupSelectionActivity.getTargetElementTitle(data);
                    GroupSelectionActivity.ElementType elementType = GroupSelectionActivity.getElementType(data);
                    if ((sourceId != null) && (targetId != null) && (elementType != null)) {
                        Model.GroupType groupType = null;
                        // The request code tells what was moved: the element type in the result
                        // is the kind of target that was picked, a group.
                        if (requestCode == REQUEST_GROUP_MOVE) {
                            groupType = Model.GroupType.GROUP;
                        }
                        else {
                            groupType = Model.GroupType.PHOTOSET;
                        }
                        moveGroup(sourceId, targetId, targetTitle, groupType);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onSearchableItemClick(long groupId) {
        // Opens the first item whose id matches; if the list has no such id, nothing happens.
        Stream.of(items)
                .filter((g) -> (groupId == g.getId()))
                .findFirst()
                .ifPresent((g) -> {
                    showElement(null, g);
                });
    }

    @Override
    public int getSearchableItemCount() {
        // Returns 0 when items is null; the position-based getters below assume a position in
        // range.
        return items != null ? items.size() : 0;
    }

    @Override
    public String getSearchableItemTitle(int position) {
        return items.get(position).getTitle();
    }

    @Override
    public String getSearchableItemSubtitle(int position) {
        return items.get(position).getOwner();
    }

    @Override
    public String getSearchableItemImageThumbnailUri(int position) {
        // Uses the title photo of a Group or PhotoSet at the small thumbnail size. It returns null
        // for other element kinds or when there is no title photo.
        GroupElement groupElement = items.get(position);
        String photoUri = null;
        Photo photo = null;
        if (groupElement instanceof Group) {
            photo = ((Group) groupElement).getTitlePhoto();
        } else {
            if (groupElement instanceof PhotoSet) {
                photo = ((PhotoSet) groupElement).getTitlePhoto();
            }
        }
        if (photo != null) {
            photoUri = ImageHelper.getThumbnailPhotoUri(photo, ThumbnailType.SMALL);
        }
        return photoUri;
    }

    @Override
    public long getSearchableItemId(int position) {
        // Gives the suggestion adapter the id that onSearchableItemClick later matches against
        // items.
        GroupElement groupElement = items.get(position);
        return groupElement.getId();
    }


    /**
     * Asks the host for the mode on each call, so it needs an attached listener.
     */
    public boolean isInProofingMode() {
        return listener.getApplicationMode() == ApplicationMode.PROOFING;
    }

}

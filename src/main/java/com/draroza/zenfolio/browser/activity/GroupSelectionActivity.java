/*
 * Lets the user browse a group hierarchy, starting from the current user's root group, and pick
 * either the shown group itself (through the header radio button) or photo sets listed in it, then
 * returns the choice to the caller as an activity result. createIntent packs the caller's options
 * as extras and onCreate reads them back. loadGroup and loadRootGroup fetch a hierarchy on an IO
 * thread and hand it to setGroup on the main thread, which refills the adapter and the header.
 * groupId holds the shown group and is saved across recreation. Selection state lives in the
 * adapter's checked array plus the header check, and the static getters read the result extras
 * back.
 */
package com.draroza.zenfolio.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.ZenfolioApplication;
import com.draroza.zenfolio.browser.adapter.GroupSelectionAdapter;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.event.AlertDialogEvent;
import com.draroza.zenfolio.browser.fragment.dialog.BottomSheetMenuDialogFragment;
import com.draroza.zenfolio.browser.utils.GroupElementUtils;
import com.draroza.zenfolio.browser.utils.ImageLoaderUtils;
import com.draroza.zenfolio.browser.view.EmptyRecyclerView;
import com.draroza.zenfolio.core.GroupHierarchy;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.PhotoSetType;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class GroupSelectionActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    public static final String GROUP_ELEMENT_ID_TAG ="groupElementId";
    /**
     * Key for a caller-supplied bundle. onButtonSelectClicked puts it back into the result so the
     * caller can restore its own context.
     */
    public static final String BUNDLE_TAG = "bundle";

    /**
     * Kind of element the caller wants. It is passed to the adapter to decide which rows are
     * selectable. PHOTOSET hides the header check and enables the gallery or collection create
     * option.
     */
    public enum ElementType {
        GROUP,
        PHOTOSET,
        ANY
    }

    static final String ELEMENT_TYPE_TAG ="elementType";

    /**
     * A successful pick always sets the single id and title under these keys. The id list is added
     * only when multiple selection is enabled.
     */
    private static final String RESULT_GROUP_ELEMENT_ID_TAG ="resultGroupElementId";
    public static final String RESULT_GROUP_ELEMENT_LIST_ID_TAG ="resultGroupElementListId";
    private static final String RESULT_GROUP_ELEMENT_TITLE_TAG ="resultGroupElementTitle";

    /**
     * Saved-state key for groupId, so the shown group survives recreation instead of reverting to
     * the root.
     */
    private static final String BUNDLE_GROUP_ID = "groupId";

    private static final String ELEMENT_ID_TAG ="elementId";

    public static final String ALLOW_MULTIPLE_SELECTION_TAG ="allowMultipleSelection";

    private static final String PARENT_ELEMENT_ID_TAG ="parentId";

    private static final String PHOTOSET_TYPE_TAG = "photoSetType";

    private static final String TITLE_STRING_TAG = "titleString";

    private static final String DESCRIPTION_STRING_TAG = "descriptionString";

    private static final String IMAGE_LOAD_TAG = "groupSelectionViewTag";

    /**
     * Request code shared by the bottom-sheet menu event and the create activities launched from
     * it.
     */
    private static final int REQUEST_GROUP_CREATE = 10;

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.container) EmptyRecyclerView container;
    @BindView(R.id.empty) View emptyView;
    @BindView(R.id.swipe_view) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.select) Button select;
    @BindView(R.id.header) View header;
    @BindView(R.id.title) TextView title;
    @BindView(R.id.sub_title) TextView subTitle;
    @BindView(R.id.check) RadioButton check;
    @BindView(R.id.fabAdd) FloatingActionButton fabAdd;

    private ActionBar actionBar;

    private GroupSelectionAdapter adapter;

    /**
     * Caller-supplied element id, -1 when the extra is absent. It is given to the adapter and
     * echoed back in the result.
     */
    private long elementId = -1;
    /**
     * Caller-supplied parent id. The adapter receives it as a one-item list, and setHeaderView
     * hides the header check while this group is shown.
     */
    private long parentGroupId;

    private long groupElementId = -1;

    private ElementType elementType;
    private PhotoSetType photoSetType = null;
    private boolean allowMultipleSelection = false;

    private Model model;
    private AuthManager authManager;

    private GroupHierarchy<GroupElement> group;

    /**
     * Shown group id, boxed so that null can mean "not resolved yet". In that state refreshData
     * loads the user's root group.
     */
    private Long groupId;

    private ImageLoader imageLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_selection);

        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        container.setEmptyView(emptyView);
        container.setLayoutManager(new LinearLayoutManager(this));

        Intent intent = getIntent();
        // Absent extras fall back to -1, matching the field defaults.
        elementId = intent.getLongExtra(ELEMENT_ID_TAG, -1);
        parentGroupId = intent.getLongExtra(PARENT_ELEMENT_ID_TAG, -1);
        elementType = (ElementType) intent.getSerializableExtra(ELEMENT_TYPE_TAG);
        photoSetType = (PhotoSetType) intent.getSerializableExtra(PHOTOSET_TYPE_TAG);
        String title = intent.getStringExtra(TITLE_STRING_TAG);
        String description = intent.getStringExtra(DESCRIPTION_STRING_TAG);
        // Uses the field's initial false when the extra is missing.
        allowMultipleSelection = intent.getBooleanExtra(ALLOW_MULTIPLE_SELECTION_TAG, allowMultipleSelection);

        actionBar.setTitle(title);
        actionBar.setSubtitle(description);

        ZenfolioApplication zenfolioApplication = getMyApplication();
        model = zenfolioApplication.getModel();
        authManager = zenfolioApplication.getAuthManager();

        // Pull-to-refresh forces a reload from the model, while navigation passes false.
        swipeRefreshLayout.setOnRefreshListener(() -> refreshData(true));

        imageLoader = zenfolioApplication.getImageLoader();
        ImageLoaderUtils.setUpImageLoaderWithRecyclerView(container, imageLoader, IMAGE_LOAD_TAG);

        // The adapter is built only after the extras are read, because it takes elementType,
        // photoSetType and both ids at construction.
        adapter = new GroupSelectionAdapter(imageLoader, elementType, photoSetType, elementId, Arrays.asList(parentGroupId), allowMultipleSelection, IMAGE_LOAD_TAG);
        // In single-selection mode, checking a list item clears the header check, so at most one
        // choice stays active. In every case the select button's visibility is recomputed.
        adapter.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && !allowMultipleSelection) {
                check.setChecked(false);
            }
            updateSelectButtonState();
        });
        container.setAdapter(adapter);
        adapter.setOnItemClickListener(item -> onItemClick(item.element, item.position));
        adapter.setOnItemLongClickListener(item -> {});

        select.setOnClickListener(view -> onButtonSelectClicked());

        check.setOnClickListener(v -> {
            // The reverse case: checking the header in single mode clears every list item by
            // writing straight into the adapter's checked array. notifyDataSetChanged then redraws
            // the rows so they show the cleared state.
            if (check.isChecked() && !allowMultipleSelection) {
                boolean[] checkedStateArray = adapter.getCheckedStateArray();
                if (checkedStateArray != null) {
                    for (int i = 0; i < checkedStateArray.length; i++) {
                        checkedStateArray[i] = false;
                    }
                }
                adapter.notifyDataSetChanged();
            }
            updateSelectButtonState();
        });

        // The restored id must be set before refreshData so that the same group is reloaded
        // instead of the root.
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_GROUP_ID)) {
            groupId = savedInstanceState.getLong(BUNDLE_GROUP_ID);
        }

        // The first load is not forced, and the select button's visibility is computed once from
        // the current checks.
        refreshData(false);
        updateSelectButtonState();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up first navigates to the parent group. Only when goBack reports no parent does
                // the activity finish. Otherwise control falls through to super.
                if (!goBack()) {
                    finish();
                    return true;
                }

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        imageLoader.resumeLoad(IMAGE_LOAD_TAG);
        // Registering here and unregistering in onPause means bottom-sheet events arrive only
        // while the screen is in the foreground. The calls must stay paired, because EventBus
        // rejects registering the same subscriber twice.
        EventBus.getDefault().register(this);
        updateView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending image loads for this screen's tag. The same tag is paused in onPause and
        // resumed in onResume.
        imageLoader.cancelLoad(IMAGE_LOAD_TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        imageLoader.pauseLoad(IMAGE_LOAD_TAG);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved while groupId is null, so a recreated activity loads the root again.
        if (groupId != null) {
            outState.putLong(BUNDLE_GROUP_ID, groupId);
        }
    }

    @OnClick(R.id.fabAdd)
    void onGroupAdd() {
        String[] items = null;
        int[] icons = null;

        // Entry 0 is always "add group" whenever a menu is built. Entry 1 is the gallery or
        // collection option matching photoSetType. For ANY, or for PHOTOSET with another photo set
        // type, items and icons stay null. The entry order must match the ids handled in
        // onAlertDialogEvent.
        if (elementType == ElementType.PHOTOSET) {
            if (photoSetType == PhotoSetType.Gallery) {
                items = new String[] {getString(R.string.add_group), getString(R.string.add_gallery)};
                icons = new int[] {R.drawable.ic_folder_black_24dp, R.drawable.ic_collections_black_24dp};
            } else if (photoSetType == PhotoSetType.Collection) {
                items = new String[] {getString(R.string.add_group), getString(R.string.add_collection)};
                icons = new int[] {R.drawable.ic_folder_black_24dp, R.drawable.ic_collections_black_24dp};
            }
        } else if (elementType == ElementType.GROUP) {
            items = new String[] {getString(R.string.add_group)};
            icons = new int[] {R.drawable.ic_folder_black_24dp};
        }

        BottomSheetMenuDialogFragment.show(getSupportFragmentManager(), REQUEST_GROUP_CREATE, items, icons, null);
    }

    private void onButtonSelectClicked() {
        GroupElement resultGroupElement = null;
        ArrayList<Long> ids = new ArrayList<>();

        // The header check stands for the shown group itself.
        boolean selectThis = check.isChecked();

        if (selectThis) {
            resultGroupElement = group.getGroupElement();
            ids.add(resultGroupElement.getId());
        }
        // In single mode with the header checked, the list is skipped. Otherwise every checked row
        // is added, and resultGroupElement ends as the last checked one. For example, if rows 1
        // and 3 are checked, ids holds both their ids, while the single id and title come from row
        // 3.
        if (!selectThis || allowMultipleSelection) {
            int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                if (adapter.isItemChecked(i)) {
                    GroupElement groupElement = adapter.getItem(i);
                    if (groupElement != null) {
                        resultGroupElement = groupElement;
                        ids.add(resultGroupElement.getId());
                    }
                }
            }
        }

        // When nothing is selected, the method returns without setting a result and the activity
        // stays open.
        if (resultGroupElement != null) {
            long groupElementId = resultGroupElement.getId();
            String type = resultGroupElement.getObjectType();

            Intent result = new Intent();
            // For photo sets the type is sent as its enum name string, whereas elementType is put
            // as a Serializable.
            if (type.equals(PhotoSet.NAME)) {
                result.putExtra(PHOTOSET_TYPE_TAG, ((PhotoSet) resultGroupElement).getType().name());
            }

            result.putExtra(ELEMENT_TYPE_TAG, elementType);
            result.putExtra(GROUP_ELEMENT_ID_TAG, this.groupElementId);
            result.putExtra(RESULT_GROUP_ELEMENT_ID_TAG, groupElementId);
            result.putExtra(RESULT_GROUP_ELEMENT_TITLE_TAG, resultGroupElement.getTitle());
            if (allowMultipleSelection) {
                result.putExtra(RESULT_GROUP_ELEMENT_LIST_ID_TAG, ids);
            }
            result.putExtra(ELEMENT_ID_TAG, elementId);
            result.putExtra(BUNDLE_TAG, getIntent().getBundleExtra(BUNDLE_TAG));

            setResult(RESULT_OK, result);
            finish();
        }
    }

    boolean goBack() {
        // The parent id comes from the loaded hierarchy. When no hierarchy is loaded or it reports
        // no parent, the method returns false so the caller closes the screen.
        Long groupId = group != null ? group.getParentGroupId() : null;
        if (groupId != null) {
            // The field is set before refreshData so that loadGroup fetches the parent.
            this.groupId = groupId;
            refreshData(false);

            return true;
        }

        return false;
    }

    @Override
    public void onBackPressed() {
        if (!goBack()) {
            super.onBackPressed();
        }
    }

    private void refreshData(boolean forceReload) {
        // A null groupId loads the root group by username, and forceReload is not applied on that
        // path.
        if (groupId == null) {
            loadRootGroup();
        } else {
            loadGroup(forceReload, groupId);
        }
    }

    public void onItemClick(GroupElement item, int position) {
        // Every tap clears the header check. A group row navigates into that group. A photo set
        // row toggles only if the adapter marks it selectable. In single mode, tapping row 2 while
        // row 0 is checked leaves only row 2 checked. Other object types do nothing beyond
        // clearing the check.
        check.setChecked(false);
        if (item.getObjectType().equals(Group.NAME)) {
            groupId = item.getId();
            refreshData(false);
        } else if (item.getObjectType().equals(PhotoSet.NAME)) {
            boolean selectable = adapter.isItemSelectable(item);
            if (selectable) {
                boolean checked = adapter.isItemChecked(position);
                adapter.setItemChecked(position, !checked);
                if (adapter.isItemChecked(position) && !allowMultipleSelection) {
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        if (i != position) {
                            adapter.setItemChecked(i, false);
                        }
                    }
                    check.setChecked(false);
                }
                adapter.notifyDataSetChanged();
                updateSelectButtonState();
            }
        }
    }

    void loadGroup(boolean forceReload, long groupId) {
        // The fetch runs on the IO scheduler and its result is delivered on the main thread.
        // doOnSubscribe shows the spinner. On error the current list stays in place and a snackbar
        // appears. The subscription is handed to the inherited subscribe method.
        Subscription subscription = model
                .loadGroup(forceReload, Model.GroupType.GROUP, groupId, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setRefreshing(true))
                .subscribe(hierarchy -> {
                    setGroup(hierarchy);
                    setRefreshing(false);
                    supportInvalidateOptionsMenu();
                }, throwable -> {
                    Timber.d(throwable, "Error while loading group!");
                    setRefreshing(false);
                    showSnackBar(android.R.id.content, R.string.error_while_loading_group);
                });
        subscribe(subscription);
    }

    private void loadRootGroup() {
        // Same flow as loadGroup, but it resolves the current user's root group, and setGroup then
        // records the root's id in groupId.
        Subscription subscription = model
                .loadUserRootGroup(authManager.getCurrentUsername())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> setRefreshing(true))
                .subscribe(group -> {
                    setGroup(group);
                    setRefreshing(false);
                    supportInvalidateOptionsMenu();
                }, throwable -> {
                    Timber.d(throwable, "Error while loading user root group!");
                    setRefreshing(false);
                    showSnackBar(android.R.id.content, R.string.error_while_loading_group);
                });
        subscribe(subscription);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onAlertDialogEvent(AlertDialogEvent event) {
        // Only the first chosen item is read. Id 0 launches group creation and id 1 launches
        // gallery or collection creation, mirroring the entry order in onGroupAdd. New elements
        // are created under the shown groupId.
        if (event.requestId == REQUEST_GROUP_CREATE) {
            switch (event.items.get(0).id) {
                case 0:
                    startActivityForResult(GroupPreferencesActivity.createIntent(this, GroupPreferencesActivity.Type.CREATE, groupId, null, null), REQUEST_GROUP_CREATE);
                    break;
                case 1:
                    if (elementType == ElementType.PHOTOSET) {
                        if (photoSetType == PhotoSetType.Gallery) {
                            startActivityForResult(PhotoSetPreferencesActivity.createIntent(this, PhotoSetPreferencesActivity.Type.CREATE, groupId, PhotoSetType.Gallery, null, null), REQUEST_GROUP_CREATE);
                        } else if (photoSetType == PhotoSetType.Collection) {
                            startActivityForResult(PhotoSetPreferencesActivity.createIntent(this, PhotoSetPreferencesActivity.Type.CREATE, groupId, PhotoSetType.Collection, null, null), REQUEST_GROUP_CREATE);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_GROUP_CREATE) {
            // Runs when data is present or the result is OK. It forces a model reload so that the
            // newly created element appears in the list.
            if (data != null || resultCode == RESULT_OK) {
                refreshData(true);
                showSnackBar(android.R.id.content, R.string.create_group_success_label);
            }
        }
    }

    void setRefreshing(boolean refreshing) {
        // Posting defers the change to the view's message queue instead of applying it inside the
        // caller's stack.
        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(refreshing));
    }

    private void updateView() {
        adapter.notifyDataSetChanged();
    }

    private void updateSelectButtonState() {
        // The select button is visible while the header check or any list row is checked. The |=
        // keeps the flag true once any row is found checked.
        boolean selected = check.isChecked();
        if (!selected) {
            int count = adapter.getItemCount();
            for (int i = 0; i < count; i++) {
                selected |= adapter.isItemChecked(i);
            }
        }

        select.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateSelectButtonState();
    }

    protected void onUpdateView() {
        updateView();
        updateMenu();
    }

    private void updateMenu() {
        supportInvalidateOptionsMenu();
    }

    public void setGroup(GroupHierarchy<GroupElement> group) {
        // groupId becomes the loaded group's own id, so after a root load later refreshes go
        // through loadGroup by id. The cast requires the hierarchy's element to be a Group,
        // otherwise a ClassCastException is thrown.
        groupId = group.getGroupElement().getId();
        adapter.setData((Group) group.getGroupElement());
        this.group = group;
        setHeaderView(this.group);
    }

    public static Intent createIntent(Context context, long elementId, long parentElementId, ElementType elementType, PhotoSetType photoSetType, boolean allowMultipleSelection, String title, String description, Bundle bundle) {
        return new Intent(context, GroupSelectionActivity.class)
                .putExtra(ELEMENT_ID_TAG, elementId)
                .putExtra(PARENT_ELEMENT_ID_TAG, parentElementId)
                .putExtra(ELEMENT_TYPE_TAG, elementType)
                .putExtra(PHOTOSET_TYPE_TAG, photoSetType)
                .putExtra(ALLOW_MULTIPLE_SELECTION_TAG, allowMultipleSelection)
                .putExtra(TITLE_STRING_TAG, title)
                .putExtra(DESCRIPTION_STRING_TAG, description)
                .putExtra(BUNDLE_TAG, bundle);
    }

    public void setHeaderView(GroupHierarchy<GroupElement> group) {
        title.setText(group.getGroupElement().getTitle());
        subTitle.setText(FormatUtils.formatItemsString(GroupElementUtils.getItemCount(group.getGroupElement())));
        header.setVisibility(View.VISIBLE);
        // The header check is hidden when the shown group equals the caller's parent id or when
        // photo sets are wanted. groupId is unboxed, so the comparison is by value.
        check.setVisibility(groupId == parentGroupId || ElementType.PHOTOSET == elementType ? View.GONE : View.VISIBLE);
    }

    public static Long getElementId(Intent data) {
        // A missing extra and a stored 0 both come back as null.
        long id = data.getLongExtra(ELEMENT_ID_TAG, 0);
        return id != 0 ? id : null;
    }

    public static ElementType getElementType(Intent data) {
        return (ElementType) data.getSerializableExtra(ELEMENT_TYPE_TAG);
    }

    public static Long getTargetElementId(Intent data) {
        long id = data.getLongExtra(RESULT_GROUP_ELEMENT_ID_TAG, 0);
        return id != 0 ? id : null;
    }

    @SuppressWarnings("unchecked")
    public static List<Long> getTargetElementIds(Intent data) {
        // Present only when multiple selection was enabled, otherwise null. It is stored as the
        // ArrayList of ids built in onButtonSelectClicked.
        return (List<Long>) data.getSerializableExtra(RESULT_GROUP_ELEMENT_LIST_ID_TAG);
    }

    public static String getTargetElementTitle(Intent data) {
        return data.getStringExtra(RESULT_GROUP_ELEMENT_TITLE_TAG);
    }
}

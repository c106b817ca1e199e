/*
 * Screen for creating a photo set or editing one: title, caption, keywords and categories, and in
 * edit mode also photo sorting and access control. createIntent builds the launch extras that
 * choose the mode. onCreate wires the views, and refreshData then loads the photo set and
 * categories off the main thread and fills the form unless the user has already typed. Any text
 * change sets isEdited, which shows the save button and menu item. onSave checks the title and
 * sends either a full create or an update holding only changed fields, then finishes with
 * RESULT_OK on success. Access changes come back through onActivityResult, are merged into the
 * held updater and are sent through the model at once, apart from save.
 */
package com.draroza.zenfolio.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.utils.LocalyticsUtils;
import com.draroza.zenfolio.browser.view.ChipView;
import com.draroza.zenfolio.core.GroupHierarchy;
import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.AccessUpdater;
import com.draroza.zenfolio.model.dto.Category;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.PhotoSetType;
import com.draroza.zenfolio.model.dto.PhotoSetUpdater;
import com.draroza.zenfolio.model.dto.ShiftOrder;
import com.draroza.zenfolio.model.parcelable.ParcelableAccessUpdater;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class PhotoSetPreferencesActivity extends CategoriesKeywordsBasePreferenceActivity {
    /**
     * CREATE hides sorting and access controls and builds a new set; EDIT loads an existing set
     * and saves only the fields that differ from it.
     */
    public enum Type {
        CREATE,
        EDIT;
    }

    private static final String ARG_PHOTOSET_ID = "photoSetId";
    private static final String ARG_PHOTOSET_TYPE = "photoSetType";
    private static final String ARG_OPERATION_TYPE = "type";
    private static final String ARG_PARENT_ACCESS_TYPE = "parentAccessType";
    private static final String ARG_ACCESS_UPDATER = "accessUpdater";
    /**
     * Key for isEdited in the saved instance state; the access updater reuses ARG_ACCESS_UPDATER
     * as its saved-state key.
     */
    private static final String PARAM_IS_EDITED = "isEdited";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.input_title)
    TextInputLayout inputTitle;
    @BindView(R.id.title)
    EditText title;
    @BindView(R.id.input_caption)
    TextInputLayout inputCaption;
    @BindView(R.id.caption)
    EditText caption;
    @BindView(R.id.keywords)
    ChipView keywords;
    @BindView(R.id.sort_by_title)
    View sortyByTitle;
    @BindView(R.id.sort_by)
    Spinner sortBy;
    @BindView(R.id.access_type_view)
    View accessTypeView;
    @BindView(R.id.access_type)
    TextView accessType;
    @BindView(R.id.save)
    Button save;

    private Model model;

    private Type operationType;
    private PhotoSetType photoSetType;

    /**
     * The current access settings, handed to the access editor and kept across recreation. The
     * result updater gathers only the fields changed in the editor and is created on the first
     * merge.
     */
    private ParcelableAccessUpdater parcelableAccessUpdater = null;
    private ParcelableAccessUpdater resultParcelableAccessUpdater = null;

    /**
     * -1 means no id and is also the default read in onCreate when the extra is absent; the sort
     * spinner stays disabled in that case.
     */
    private long photoSetId = -1L;
    /**
     * Set in EDIT mode by setPhotoSet; while it is still null, onSave in EDIT mode does nothing.
     */
    private PhotoSet photoSet;
    private Map<Integer, Category> categories;
    /**
     * True once any text input changes; it controls the save button and menu item and survives
     * recreation through PARAM_IS_EDITED.
     */
    private boolean isEdited = false;
    /**
     * Main-looper handler used by showProgressDelayed to queue progress changes.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Request code matched in onActivityResult for the access control editor.
     */
    private static final int REQUEST_EDIT_ACCESS_CONTROL = 10;

    /**
     * photoSetId and type are always put; a null photoSetType, accessUpdater or parentAccessType
     * is left out, so onCreate reads it back as null. The access updater is wrapped in
     * ParcelableAccessUpdater so it can travel as a parcelable extra.
     */
    public static Intent createIntent(final Context context, final Type type, final long photoSetId, final PhotoSetType photoSetType, final AccessUpdater accessUpdater, final AccessType parentAccessType) {
        final Intent intent = new Intent(context, PhotoSetPreferencesActivity.class);
        intent.putExtra(ARG_PHOTOSET_ID, photoSetId);
        if (photoSetType != null) {
            intent.putExtra(ARG_PHOTOSET_TYPE, photoSetType);
        }
        if (accessUpdater != null) {
            intent.putExtra(ARG_ACCESS_UPDATER, new ParcelableAccessUpdater(accessUpdater));
        }
        if (parentAccessType != null) {
            intent.putExtra(ARG_PARENT_ACCESS_TYPE, parentAccessType);
        }
        intent.putExtra(ARG_OPERATION_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photoset_preferences);
        // Views must be bound before the toolbar and the other view fields are used below.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        super.setup();

        photoSetId = getIntent().getLongExtra(ARG_PHOTOSET_ID, -1);
        photoSetType = (PhotoSetType)getIntent().getSerializableExtra(ARG_PHOTOSET_TYPE);
        operationType = (Type)getIntent().getSerializableExtra(ARG_OPERATION_TYPE);
        // After recreation the saved updater wins over the intent copy, because access edits made
        // in this session replace or change it.
        parcelableAccessUpdater = (savedInstanceState != null) ? (ParcelableAccessUpdater) savedInstanceState.getParcelable(ARG_ACCESS_UPDATER) : (ParcelableAccessUpdater) getIntent().getParcelableExtra(ARG_ACCESS_UPDATER);
        save.setOnClickListener(v -> onSave());
        // The API level picks between two sort option arrays and also decides whether spinner
        // positions past the fixed orders open the custom reorder screen.
        final boolean isHoneycombOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
        final int spinnerItems = isHoneycombOrLater ? R.array.photoset_item_sort_options_items : R.array.photoset_item_sort_options_prior_3_0_items;
        // Position 0 is always the none label, so the resource entries start at position 1,
        // matching the case numbers in onPhotoSetSortByClicked.
        final List<String> sortByValues = new ArrayList<>();
        sortByValues.add(getString(R.string.none_label));
        sortByValues.addAll(Arrays.asList(getResources().getStringArray(spinnerItems)));
        sortBy.setAdapter(new ArrayAdapter<>(PhotoSetPreferencesActivity.this, R.layout.support_simple_spinner_dropdown_item, sortByValues));
        sortBy.setSelection(-1);
        // Sorting needs an existing photo set id.
        sortBy.setEnabled(photoSetId != -1);
        final boolean doCustomOrdering = isHoneycombOrLater;
        sortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Each selection goes straight to onPhotoSetSortByClicked, including the one the
                // spinner reports after its first layout; position 0 returns there without doing
                // anything.
                onPhotoSetSortByClicked(position, doCustomOrdering);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

            }
        });
        keywords.setChipBuilder(new ChipView.SimpleChipBuilder());
        accessTypeView.setVisibility(View.GONE);
        accessType.setOnClickListener(v -> onEditAccessControl());

        final ParcelableAccessUpdater derivedParcelableAccessUpdater = this.parcelableAccessUpdater;

        model = getMyApplication().getModel();

        // The mode sets which sections are visible and the toolbar title; in CREATE the title
        // changes only for Gallery and Collection.
        if (operationType == Type.CREATE) {
            sortBy.setVisibility(View.GONE);
            sortyByTitle.setVisibility(View.GONE);
            accessTypeView.setVisibility(View.GONE);
            if (photoSetType == PhotoSetType.Gallery) {
                setTitle(R.string.create_photoset_gallery_label);
            } else if (photoSetType == PhotoSetType.Collection) {
                setTitle(R.string.create_photoset_collection_label);
            }
        } else if (operationType == Type.EDIT) {
            sortBy.setVisibility(View.VISIBLE);
            sortyByTitle.setVisibility(View.VISIBLE);
            accessTypeView.setVisibility(View.VISIBLE);
            setTitle(R.string.edit_label);
        }

        // isEdited is restored before the save button visibility is set below.
        if (savedInstanceState != null) {
            isEdited = savedInstanceState.getBoolean(PARAM_IS_EDITED);
        }

        save.setVisibility(isEdited ? View.VISIBLE : View.GONE);
        final TextWatcher editTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Any change marks the form as edited; invalidating the menu re-runs
                // onPrepareOptionsMenu, so the save menu item appears.
                isEdited = true;
                supportInvalidateOptionsMenu();
                save.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        // One watcher serves all three inputs; the ChipView gets it too, so keyword edits count.
        title.addTextChangedListener(editTextWatcher);
        caption.addTextChangedListener(editTextWatcher);
        keywords.addTextChangedListener(editTextWatcher);

        // Loading starts after the watchers are attached, so the setText calls in setPhotoSet fire
        // them; setPhotoSet restores isEdited afterwards.
        refreshData(true);
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        super.onSaveInstanceState(saveInstanceState);
        saveInstanceState.putBoolean(PARAM_IS_EDITED, isEdited);
        // Saved so that onCreate restores it in place of the intent copy.
        saveInstanceState.putParcelable(ARG_ACCESS_UPDATER, parcelableAccessUpdater);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.activity_photoset_preferences, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The save item is visible only after an edit; each supportInvalidateOptionsMenu call
        // re-runs this.
        menu.findItem(R.id.menu_save).setVisible(isEdited);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home: {
                // Up navigation finishes without saving and without setting a result.
                finish();
                return true;
            }
            case R.id.menu_save:
                onMenuSave();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void onMenuSave() {
        onSave();
    }

    /**
     * In EDIT, zip waits for both the photo set and the categories and emits them as one Pair, so
     * the form fills only when both have loaded; an error from either goes to the one error
     * handler. In CREATE only categories load. Work runs on the io scheduler and results on the
     * main thread, with progress shown while subscribed. Any other operation type loads nothing.
     */
    protected void refreshData(boolean refresh) {
        if (operationType == Type.EDIT) {
            subscribe(Observable.zip(model.loadPhotoSet(refresh, photoSetId),
                    model.loadCategories(), Pair::create).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                    doOnSubscribe(() -> showProgress(R.string.loading_label, true)).doOnUnsubscribe(() -> showProgress(false)).subscribe((result) -> {
                        setPhotoSet(result.first);
                        setCategoryResult(result.second);
                    },
                    (throwable) -> {
                        Timber.d(throwable, "Error while loading gallery!");
                        showSnackBar(android.R.id.content, R.string.error_while_loading_gallery);
                    }));
        }

        else if (operationType == Type.CREATE) {
            subscribe(model.loadCategories().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                    doOnSubscribe(() -> showProgress(R.string.loading_label, true)).doOnUnsubscribe(() -> showProgress(false)).subscribe((categoryResult) -> {
                        setCategoryResult(categoryResult);
                    },
                    (throwable) -> {
                        Timber.d(throwable, "Error while loading categories!");
                        showSnackBar(android.R.id.content, R.string.error_while_loading_categories);
                    }));
        }
    }

    public void setPhotoSet(final GroupHierarchy<GroupElement> group) {
        // The cast expects the group element to be a PhotoSet.
        photoSet = (PhotoSet)group.getGroupElement();
        if (photoSet != null) {
            final boolean wasEdited = isEdited;
            // Fields the user has already changed are not overwritten by a reload.
            if (!wasEdited) {
                title.setText(photoSet.getTitle());
                caption.setText(photoSet.getCaption());
                setKeywordsToPreference(photoSet.getKeywords(), keywords);
                keywords.createChips();
            }
            // The access label is always refreshed from the loaded descriptor, edited or not.
            accessType.setText(FormatUtils.formatAccessControlLabel(this, photoSet.getAccessDescriptor().getAccessType(), photoSet.getAccessDescriptor().isDerived()));
            accessTypeView.setVisibility(View.VISIBLE);
            // The setText calls above fire the TextWatcher, which sets isEdited to true; restoring
            // the earlier value keeps a freshly loaded form from looking edited.
            isEdited = wasEdited;
            save.setVisibility(isEdited ? View.VISIBLE : View.GONE);
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Maps a spinner position to a sort order. 0 is the none entry and does nothing. 1 through 10
     * map to fixed orders; for example, 3 gives TakenAsc. Any higher position leaves order null,
     * which opens the custom reorder screen only when isHoneycombOrLater is true and is ignored
     * otherwise.
     */
    protected void onPhotoSetSortByClicked(final int position, final boolean isHoneycombOrLater) {
        ShiftOrder order = null;
        switch (position) {
            case 0: return;
            case 1: order = ShiftOrder.CreatedAsc; break;
            case 2: order = ShiftOrder.CreatedDesc; break;
            case 3: order = ShiftOrder.TakenAsc; break;
            case 4: order = ShiftOrder.TakenDesc; break;
            case 5: order = ShiftOrder.TitleAsc; break;
            case 6: order = ShiftOrder.TitleDesc; break;
            case 7: order = ShiftOrder.SizeAsc; break;
            case 8: order = ShiftOrder.SizeDesc; break;
            case 9: order = ShiftOrder.FileNameAsc; break;
            case 10: order = ShiftOrder.FileNameDesc; break;
        }

        if (order != null) {
            // The reorder runs as soon as an entry is picked, separate from save.
            doReorderPhotoSet(order);
        }

        else if (isHoneycombOrLater) {
            onPhotoSetCustomOrder();
        }
    }

    private void onPhotoSetCustomOrder() {
        // Custom ordering is handled on a separate screen for this photo set id; no result is
        // awaited.
        ContextCompat.startActivity(this, PhotoSetReorderViewActivity.createIntent(this, photoSetId), null);
    }

    protected void onEditAccessControl() {
        // Passes the current updater so the editor starts from the latest settings; the reply
        // arrives in onActivityResult under REQUEST_EDIT_ACCESS_CONTROL.
        ActivityCompat.startActivityForResult(this, AccessControlPreferencesActivity.createIntent(this, photoSetId, AccessControlPreferencesActivity.ElementType.PHOTOSET, parcelableAccessUpdater), REQUEST_EDIT_ACCESS_CONTROL, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_EDIT_ACCESS_CONTROL:
                // Only an OK result is applied, so cancelling leaves access untouched. The merge
                // runs before the request, so the held updater already holds the new values.
                if (resultCode == RESULT_OK) {
                    final ParcelableAccessUpdater parcelableAccessUpdater = AccessControlPreferencesActivity.getAccessUpdater(data.getExtras());
                    if (parcelableAccessUpdater != null) {
                        setResultAccessUpdater(parcelableAccessUpdater);
                        doUpdateAccessControl(parcelableAccessUpdater);
                    }
                    if (parcelableAccessUpdater != null && parcelableAccessUpdater.getAccessUpdater() != null) {
                        final ParcelableAccessUpdater result = resultParcelableAccessUpdater;
                    }
                }
                break;
        }
    }

    /**
     * Merges each non-null field of the returned updater into both the held updater and the result
     * updater and leaves the other fields as they were. For example, if the editor returns only a
     * new access type, only setAccessType runs on both, and the earlier mask, password and viewers
     * stay. Nothing is merged unless both the returned and the held updater wrap a non-null
     * AccessUpdater.
     */
    private void setResultAccessUpdater(final ParcelableAccessUpdater parcelableAccessUpdater) {
        if (parcelableAccessUpdater != null && parcelableAccessUpdater.getAccessUpdater() != null && this.parcelableAccessUpdater != null && this.parcelableAccessUpdater.getAccessUpdater() != null) {
            // The result updater is created on the first merge and reused afterwards, so it
            // gathers changes across several edits.
            if (resultParcelableAccessUpdater == null) {
                final AccessUpdater accessUpdater = new AccessUpdater();
                resultParcelableAccessUpdater = new ParcelableAccessUpdater(accessUpdater);
            }

            if (parcelableAccessUpdater.getAccessUpdater().getIsDerived() != null) {
                this.parcelableAccessUpdater.getAccessUpdater().setIsDerived(parcelableAccessUpdater.getAccessUpdater().getIsDerived());
                resultParcelableAccessUpdater.getAccessUpdater().setIsDerived(parcelableAccessUpdater.getAccessUpdater().getIsDerived());
            }

            if (parcelableAccessUpdater.getAccessUpdater().getAccessMask() != null) {
                this.parcelableAccessUpdater.getAccessUpdater().setAccessMask(parcelableAccessUpdater.getAccessUpdater().getAccessMask());
                resultParcelableAccessUpdater.getAccessUpdater().setAccessMask(parcelableAccessUpdater.getAccessUpdater().getAccessMask());
            }

            if (parcelableAccessUpdater.getAccessUpdater().getAccessType() != null) {
                this.parcelableAccessUpdater.getAccessUpdater().setAccessType(parcelableAccessUpdater.getAccessUpdater().getAccessType());
                resultParcelableAccessUpdater.getAccessUpdater().setAccessType(parcelableAccessUpdater.getAccessUpdater().getAccessType());
            }

            if (parcelableAccessUpdater.getAccessUpdater().getPassword() != null) {
                this.parcelableAccessUpdater.getAccessUpdater().setPassword(parcelableAccessUpdater.getAccessUpdater().getPassword());
                resultParcelableAccessUpdater.getAccessUpdater().setPassword(parcelableAccessUpdater.getAccessUpdater().getPassword());
            }

            if (parcelableAccessUpdater.getAccessUpdater().getViewers() != null) {
                this.parcelableAccessUpdater.getAccessUpdater().setViewers(parcelableAccessUpdater.getAccessUpdater().getViewers());
                resultParcelableAccessUpdater.getAccessUpdater().setViewers(parcelableAccessUpdater.getAccessUpdater().getViewers());
            }
        }
    }

    /**
     * Errors from an earlier attempt are cleared first; then the title is checked and a
     * PhotoSetUpdater is built and sent for the current mode.
     */
    private void onSave() {
        final Intent resultIntent = new Intent();
        inputTitle.setError(null);
        inputCaption.setError(null);

        final String titleText = title.getText().toString();
        final String captionText = caption.getText().toString();
        // An empty title stops the save with an inline error on the title field, in both modes.
        if (TextUtils.isEmpty(titleText)) {
            inputTitle.setError(getString(R.string.title_cannot_be_empty_error));
            return;
        }

        // Categories and keywords are read from the current UI through the base class helpers.
        final List<Integer> categoryIds = getCategoriesFromPreferences();
        final List<String> keywordStrings = getKeywordsFromPreference(keywords);
        if (operationType == Type.CREATE) {
            // In CREATE every field is set, even an empty caption or empty lists.
            final PhotoSetUpdater photoSetUpdater = new PhotoSetUpdater();

            if (TextUtils.isEmpty(title.getText())) {
                showInfoDialog(R.string.error_label, R.string.title_cannot_be_empty_error);
                return;
            }

            photoSetUpdater.setTitle(titleText);

            photoSetUpdater.setCaption(captionText);

            photoSetUpdater.setCategories(categoryIds);

            photoSetUpdater.setKeywords(keywordStrings);

            resultIntent.putExtra(ARG_PHOTOSET_TYPE, photoSetType);
            doCreatePhotoSet(photoSetType, photoSetUpdater);
        } else if (operationType == Type.EDIT) {

            final PhotoSetUpdater photoSetUpdater = new PhotoSetUpdater();

            // With no loaded photo set there is nothing to compare against, so the save is
            // ignored.
            if (photoSet == null) {
                return;
            }

            // In EDIT only fields that differ from the loaded photo set are set. For example,
            // changing just the caption yields an updater carrying only the caption, and the other
            // fields stay unset.
            if (titleText != null && !titleText.equals(photoSet.getTitle())) {
                if (titleText == null || titleText.length() == 0) {
                    showInfoDialog(R.string.error_label, R.string.title_cannot_be_empty_error);
                    return;
                }
                photoSetUpdater.setTitle(titleText);
            }

            if (captionText != null && !captionText.equals(photoSet.getCaption())) {
                photoSetUpdater.setCaption(captionText);
            }

            // The comparisons are done by the base class helpers.
            if (!equalCategories(categoryIds, photoSet.getCategories())) {
                photoSetUpdater.setCategories(categoryIds);
            }

            if (!equalKeywords(keywordStrings, photoSet.getKeywords())) {
                photoSetUpdater.setKeywords(keywordStrings);
            }

            resultIntent.putExtra(ARG_PHOTOSET_TYPE, photoSetType);
            doUpdatePhotoSet(photoSetUpdater);
        }
    }

    /**
     * On success the activity returns RESULT_OK with the photo set type and closes; on failure it
     * stays open with a snackbar, so the user can save again.
     */
    protected void doCreatePhotoSet(final PhotoSetType photoSetType, final PhotoSetUpdater photoSetUpdater) {
        subscribe(model.createPhotoSet(photoSetId, photoSetType, photoSetUpdater).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                doOnSubscribe(() -> showProgress(R.string.updating_label, true)).doOnUnsubscribe(() -> showProgress(false)).subscribe((photoSet) -> {
                    setResult(RESULT_OK, new Intent().putExtra(ARG_PHOTOSET_TYPE, photoSetType));
                    finish();
                },
                (throwable) -> {
                    Timber.d(throwable, "Error while creating photoset!");
                    showSnackBar(android.R.id.content, R.string.error_while_creating_photoset);
                }));
    }

    /**
     * Same flow as doCreatePhotoSet, but it also records an analytics event for the update before
     * finishing.
     */
    protected void doUpdatePhotoSet(final PhotoSetUpdater photoSetUpdater) {
        subscribe(model.updatePhotoSet(photoSetId, photoSetUpdater).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                doOnSubscribe(() -> showProgress(R.string.updating_label, true)).doOnUnsubscribe(() -> showProgress(false)).subscribe((photoSet) -> {
                    setResult(RESULT_OK, new Intent().putExtra(ARG_PHOTOSET_TYPE, photoSetType));
                    track(photoSetUpdater);
                    finish();
                },
                (throwable) -> {
                    Timber.d(throwable, "Error while updating photoset!");
                    showSnackBar(android.R.id.content, R.string.error_while_updating_photoset);
                }));
    }

    /**
     * Adds only the fields the updater carries: title, caption and custom reference when
     * non-empty, and keywords and categories when non-null, converted to strings. After an EDIT
     * save that changed only the caption, the event holds just "caption".
     */
    private void track(PhotoSetUpdater photoSetUpdater) {
        final Map<String, String> params = new HashMap<>();
        if (photoSetUpdater.getTitle() != null && photoSetUpdater.getTitle().length() > 0) {
            params.put("title", photoSetUpdater.getTitle());
        }
        if (photoSetUpdater.getCaption() != null && photoSetUpdater.getCaption().length() > 0) {
            params.put("caption", photoSetUpdater.getCaption());
        }
        if (photoSetUpdater.getKeywords() != null) {
            params.put("keywords", com.draroza.zenfolio.browser.utils.TextUtils.convertToString(photoSetUpdater.getKeywords()));
        }
        if (photoSetUpdater.getCategories() != null) {
            params.put("categories", com.draroza.zenfolio.browser.utils.TextUtils.convertIntToString(photoSetUpdater.getCategories()));
        }
        if (photoSetUpdater.getCustomReference() != null && photoSetUpdater.getCustomReference().length() > 0) {
            params.put("customReference", photoSetUpdater.getCustomReference());
        }

        LocalyticsUtils.track(LocalyticsUtils.LOCALYTICS_EVENT_NAME_EDIT_GROUP, params);
    }

    /**
     * Sends the merged access settings through the model right away. On success the held updater
     * is replaced and the access label is redrawn from its type and derived flag.
     */
    private void doUpdateAccessControl(final ParcelableAccessUpdater parcelableAccessUpdater) {
        subscribe(model.updatePhotoSetAccessControl(photoSetId, parcelableAccessUpdater.getAccessUpdater()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                doOnSubscribe(() -> showProgressDelayed(R.string.updating_label, true)).doOnUnsubscribe(() -> showProgressDelayed(false)).subscribe((photoSet) -> {
                    this.parcelableAccessUpdater = parcelableAccessUpdater;
                    accessType.setText(FormatUtils.formatAccessControlLabel(this, parcelableAccessUpdater.getAccessUpdater().getAccessType(), parcelableAccessUpdater.getAccessUpdater().getIsDerived()));
                    showSnackBar(android.R.id.content, R.string.update_access_success_label);
                },
                (throwable) -> {
                    Timber.d(throwable, "Error while updating group!");
                    showSnackBar(android.R.id.content, R.string.error_while_updating_group);
                }));
    }

    /**
     * Posts the progress change to the main looper, so it runs as a later message instead of
     * inline; show and hide are queued in call order.
     */
    private void showProgressDelayed(final boolean value) {
        handler.post(() -> showProgress(value));
    }

    private void showProgressDelayed(final int messageId, final boolean value) {
        handler.post(() -> showProgress(messageId, value));
    }

    /**
     * The reorder result has no data to display; success and failure are each reported with a
     * snackbar.
     */
    protected void doReorderPhotoSet(final ShiftOrder shiftOrder) {
        subscribe(model.reorderPhotoSet(photoSetId, shiftOrder).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                doOnSubscribe(() -> showProgress(R.string.updating_label, true)).doOnUnsubscribe(() -> showProgress(false)).subscribe((result) -> {
                    showProgress(false);
                    showSnackBar(android.R.id.content, R.string.update_photoset_gallery_success_label);
                },
                (throwable) -> {
                    Timber.d(throwable, "Error while updating pphotoset!");
                    showProgress(false);
                    showSnackBar(android.R.id.content, R.string.error_while_updating_photoset);
                }));
    }

    /**
     * Like showProgressDelayed, but the progress change is queued on the decor view.
     */
    public void setRefreshing(final int messageId, final boolean value) {
        super.getWindow().getDecorView().post(() -> super.showProgress(messageId, value));
    }

    /**
     * Categories of the loaded photo set, or null in CREATE mode and before loading finishes.
     */
    @Override
    public List<Integer> getCategories() {
        return (photoSet != null) ? photoSet.getCategories() : null;
    }
}

package com.draroza.zenfolio.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.Pair;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.utils.LocalyticsUtils;
import com.draroza.zenfolio.browser.view.ChipView;
import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.AccessUpdater;
import com.draroza.zenfolio.model.dto.Category;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoUpdater;
import com.draroza.zenfolio.model.parcelable.ParcelableAccessUpdater;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class PhotoPreferencesActivity extends CategoriesKeywordsBasePreferenceActivity {

    /**
     * Saved-state key for isEdited, so a rotation keeps the Save controls visible and keeps user
     * input from being overwritten.
     */
    private static final String PARAM_IS_EDITED = "isEdited";

    private static final String ARG_PHOTO_ID = "photoId";
    /**
     * Used both as an intent extra and as the saved-state key for the merged access updater.
     */
    private static final String ARG_ACCESS_UPDATER = "accessUpdater";
    private static final String ARG_PARENT_ACCESS_TYPE = "parentAccessType";

    /**
     * A null accessUpdater or parentAccessType simply leaves that extra out, and onCreate then
     * reads null for the updater.
     */
    public static Intent createIntent(Context context, long photoId, AccessUpdater accessUpdater, AccessType parentAccessType) {
        Intent intent = new Intent(context, PhotoPreferencesActivity.class);
        intent.putExtra(ARG_PHOTO_ID, photoId);
        if (accessUpdater != null)
            intent.putExtra(ARG_ACCESS_UPDATER, new ParcelableAccessUpdater(accessUpdater));
        if (parentAccessType != null)
            intent.putExtra(ARG_PARENT_ACCESS_TYPE, parentAccessType);
        return intent;
    }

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

    @BindView(R.id.input_filename)
    TextInputLayout inputFilename;

    @BindView(R.id.filename)
    EditText filename;

    @BindView(R.id.input_copyright)
    TextInputLayout inputCopyright;

    @BindView(R.id.copyright)
    EditText copyright;

    @BindView(R.id.keywords)
    ChipView keywords;

    @BindView(R.id.access_type_view)
    View accessTypeView;

    @BindView(R.id.access_type)
    TextView accessType;

    @BindView(R.id.save)
    Button save;

    private Model model;
    private Photo photo;
    /**
     * Access state handed to the access-control screen, updated in place by each accepted result
     * and saved across recreation.
     */
    private ParcelableAccessUpdater parcelableAccessUpdater = null;
    /**
     * Created lazily on the first merged result and holds only the fields that the returned
     * results actually set.
     */
    private ParcelableAccessUpdater resultParcelableAccessUpdater = null;
    private Map<Integer,Category> categories;
    /**
     * Stays -1 when the intent carries no photo id; that value is passed to the model unchanged.
     */
    private long photoId = -1;

    private static final int REQUEST_EDIT_ACCESS_CONTROL = 10;

    /**
     * Becomes true on the first text change and is never reset to false in this class.
     */
    private boolean isEdited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preferences);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        super.setup();

        photoId = getIntent().getLongExtra(ARG_PHOTO_ID, -1);
        // After recreation the saved copy wins over the intent extra, so access changes merged
        // earlier are not lost.
        parcelableAccessUpdater = savedInstanceState != null ? savedInstanceState.getParcelable(ARG_ACCESS_UPDATER) :
                getIntent().getParcelableExtra(ARG_ACCESS_UPDATER);

        save.setOnClickListener((v) -> onSave());

        keywords.setChipBuilder(new ChipView.SimpleChipBuilder());

        accessType.setOnClickListener((v) -> onEditAccessControl());
        // Hidden until setPhoto has a loaded access descriptor to show.
        accessTypeView.setVisibility(View.GONE);

        setTitle(R.string.menu_edit_photo);
        model = getMyApplication().getModel();

        if (savedInstanceState != null) {
            isEdited = savedInstanceState.getBoolean(PARAM_IS_EDITED);
        }
        // Restored before the watchers are attached, so the button matches the state it had before
        // recreation.
        save.setVisibility(isEdited ? View.VISIBLE : View.GONE);


        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isEdited = true;
                // Re-runs onPrepareOptionsMenu so the Save menu item appears together with the
                // button.
                supportInvalidateOptionsMenu();
                save.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        // The watchers are attached before refreshData, so the setText calls in setPhoto also fire
        // them; setPhoto undoes that side effect.
        title.addTextChangedListener(textWatcher);
        caption.addTextChangedListener(textWatcher);
        filename.addTextChangedListener(textWatcher);
        copyright.addTextChangedListener(textWatcher);
        keywords.addTextChangedListener(textWatcher);

        refreshData(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(PARAM_IS_EDITED, isEdited);
        outState.putParcelable(ARG_ACCESS_UPDATER, parcelableAccessUpdater);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_photo_preferences, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The Save item is shown only after some text has changed.
        MenuItem menuItem = menu.findItem(R.id.menu_save);
        menuItem.setVisible(isEdited);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch(id) {
            case android.R.id.home:
                // Up closes the screen without saving, which discards unsaved edits.
                finish();
                return true;
            case R.id.menu_save:
                onMenuSave();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void onMenuSave()
    {
        onSave();
    }

    /**
     * zip waits for both sources and pairs their emissions, so the form is filled only once the
     * photo and the categories are both present. If either fails, the error branch hides the
     * progress indicator, which doOnCompleted would otherwise have done.
     */
    protected void refreshData(boolean force) {
        Observable<Photo> observablePhoto = model.loadPhoto(force, photoId);
        Observable<Model.CategoryResult> observableCategories = model.loadCategories();
        Observable<Pair<Photo,Model.CategoryResult>> observable = Observable.zip(observablePhoto, observableCategories, (p1,p2) -> Pair.create(p1, p2));
        subscribe(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress(R.string.loading_label, true))
                .doOnCompleted(() -> showProgress(false))
                .subscribe((r) -> {
                    // The photo is set first, because getCategories reads it and returns null
                    // until it is loaded.
                    setPhoto(r.first);
                    setCategoryResult(r.second);
                }, (e) -> {
                    Timber.d(e, "Error while loading photo!");
                    showProgress(false);
                    showSnackBar(android.R.id.content, R.string.error_while_loading_photo);
                })
        );
    }

    protected void onEditAccessControl()
    {
        // Passes the current merged updater, so the access screen starts from the latest accepted
        // changes and not from the original extra.
        Intent intent = AccessControlPreferencesActivity.createIntent(this, photoId, AccessControlPreferencesActivity.ElementType.PHOTO, parcelableAccessUpdater);
        ActivityCompat.startActivityForResult(this,intent, REQUEST_EDIT_ACCESS_CONTROL, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result with a non-null updater is acted on. It is merged into local state and
        // sent to the server at once, without waiting for Save.
        if (requestCode == REQUEST_EDIT_ACCESS_CONTROL) {
            if (resultCode == RESULT_OK) {

                ParcelableAccessUpdater result = AccessControlPreferencesActivity.getAccessUpdater(data.getExtras());

                if (result != null)
                {
                    setResultAccessUpdater(result);
                    doUpdateAccessControl(result.getAccessUpdater());
                }

                if (result != null && result.getAccessUpdater() != null && resultParcelableAccessUpdater != null) {
                }
            }
        }
    }

    /**
     * Copies each non-null field of src into both held updaters and leaves null fields unchanged.
     * Nothing happens unless src and parcelableAccessUpdater both wrap an AccessUpdater. Example:
     * if src sets only an access type and its password is null, both updaters take the new type
     * and keep their current passwords.
     */
    private void setResultAccessUpdater(ParcelableAccessUpdater src)
    {
        if (src != null && src.getAccessUpdater() != null) {

            if (parcelableAccessUpdater != null && parcelableAccessUpdater.getAccessUpdater() != null) {
                if (resultParcelableAccessUpdater == null) {
                    AccessUpdater updater = new AccessUpdater();
                    resultParcelableAccessUpdater = new ParcelableAccessUpdater(updater);
                }

                if (src.getAccessUpdater().getIsDerived() != null) {
                    parcelableAccessUpdater.getAccessUpdater().setIsDerived(src.getAccessUpdater().getIsDerived());
                    resultParcelableAccessUpdater.getAccessUpdater().setIsDerived(src.getAccessUpdater().getIsDerived());
                }

                if (src.getAccessUpdater().getAccessMask() != null) {
                    parcelableAccessUpdater.getAccessUpdater().setAccessMask(src.getAccessUpdater().getAccessMask());
                    resultParcelableAccessUpdater.getAccessUpdater().setAccessMask(src.getAccessUpdater().getAccessMask());
                }

                if (src.getAccessUpdater().getAccessType() != null) {
                    parcelableAccessUpdater.getAccessUpdater().setAccessType(src.getAccessUpdater().getAccessType());
                    resultParcelableAccessUpdater.getAccessUpdater().setAccessType(src.getAccessUpdater().getAccessType());
                }

                if (src.getAccessUpdater().getPassword() != null) {
                    parcelableAccessUpdater.getAccessUpdater().setPassword(src.getAccessUpdater().getPassword());
                    resultParcelableAccessUpdater.getAccessUpdater().setPassword(src.getAccessUpdater().getPassword());
                }

                if (src.getAccessUpdater().getViewers() != null) {
                    parcelableAccessUpdater.getAccessUpdater().setViewers(src.getAccessUpdater().getViewers());
                    resultParcelableAccessUpdater.getAccessUpdater().setViewers(src.getAccessUpdater().getViewers());
                }
            }
        }
    }


    /**
     * Does nothing until the photo has loaded. An empty title stops the save with an inline error.
     */
    private void onSave()
    {
        if (photo == null)
            return;

        Intent returnIntent = new Intent();

        // Clears errors left from an earlier attempt, so they do not show after a valid save.
        inputTitle.setError(null);
        inputCaption.setError(null);

        String titleStr = title.getText().toString();
        String captionStr = caption.getText().toString();
        String copyrightStr = copyright.getText().toString();
        String filenameStr = filename.getText().toString();

        if (TextUtils.isEmpty(titleStr)) {
            inputTitle.setError(getString(R.string.title_cannot_be_empty_error));
            return;
        }

        List<Integer> categoriesList = getCategoriesFromPreferences();
        List<String> keywordsList = getKeywordsFromPreference(keywords);


        // A field is set only when it is non-empty and differs from the loaded photo, so clearing
        // a caption never sends an empty caption. Example: if the title stays "Sunset" and the
        // caption changes from "a" to "b", only the caption is set. If nothing differs, an empty
        // updater is still sent.
        PhotoUpdater updater = new PhotoUpdater();

        if (!TextUtils.isEmpty(titleStr) && !titleStr.equals(photo.getTitle())) {
            if (titleStr == null || titleStr.length() == 0) {
                showInfoDialog(R.string.error_label, R.string.title_cannot_be_empty_error);
                return;
            }
            updater.setTitle(titleStr);
        }

        if (!TextUtils.isEmpty(captionStr) && !captionStr.equals(photo.getCaption())) {
            updater.setCaption(captionStr);
        }
        if (!TextUtils.isEmpty(copyrightStr) && !copyrightStr.equals(photo.getCopyright())) {
            updater.setCopyright(copyrightStr);
        }
        if (!TextUtils.isEmpty(filenameStr) && !filenameStr.equals(photo.getFileName())) {
            updater.setFileName(filenameStr);
        }

        // Categories and keywords are compared with the base-class helpers and are sent as whole
        // lists whenever they differ.
        if (!equalCategories(categoriesList, photo.getCategories())) {
            updater.setCategories(categoriesList);
        }

        if (!equalKeywords(keywordsList, photo.getKeywords())) {
            updater.setKeywords(keywordsList);
        }

        if (resultParcelableAccessUpdater != null) {

        }

        doUpdatePhoto(updater);
    }

    /**
     * On success it hides progress, logs the event, sets RESULT_OK and finishes. On error the
     * screen stays open with the form intact, so the user can retry.
     */
    protected void doUpdatePhoto(PhotoUpdater updater)
    {
        Observable<Photo> observable = model.updatePhoto(photoId, updater);
        subscribe(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgress(R.string.updating_label, true))
                .subscribe((r) -> {
                    showProgress(false);
                    track(updater);
                    setResult(RESULT_OK);
                    finish();
                }, (e) -> {
                    Timber.d(e, "Error while updating photo!");
                    showProgress(false);
                    showSnackBar(android.R.id.content, R.string.error_while_updating_photo);
                })
        );
    }

    /**
     * Logs only the fields that the updater carries. The helper TextUtils is named in full because
     * android.text.TextUtils is imported.
     */
    private void track(PhotoUpdater updater)
    {
        Map<String,String> attr = new HashMap<>();
        if (updater.getTitle() != null && updater.getTitle().length() > 0)
            attr.put("title", updater.getTitle());

        if (updater.getCaption() != null && updater.getCaption().length() > 0) {
            attr.put("caption", updater.getCaption());
        }

        if (updater.getKeywords() != null) {
            // The keyword and category lists are flattened to strings, because the attribute map
            // takes only string values.
            attr.put("keywords", com.draroza.zenfolio.browser.utils.TextUtils.convertToString(updater.getKeywords()));
        }

        if (updater.getCategories() != null) {
            attr.put("categories", com.draroza.zenfolio.browser.utils.TextUtils.convertIntToString(updater.getCategories()));
        }

        if (updater.getCopyright() != null)  {
            attr.put("copyright", updater.getCopyright());
        }

        if (updater.getFileName() != null && updater.getFileName().length() > 0) {
            attr.put("filename", updater.getFileName());
        }

        LocalyticsUtils.track(LocalyticsUtils.LOCALYTICS_EVENT_NAME_EDIT_PHOTO, attr);
    }

    /**
     * Bound to the main looper so the posted progress calls run on the UI thread after the current
     * callback returns.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private void showProgressDelayed(boolean show)
    {
        handler.post(() -> showProgress(show));
    }

    private void showProgressDelayed(int message, boolean show)
    {
        handler.post(() -> showProgress(message, show));
    }

    /**
     * On success the label is built from the submitted accessUpdater, not from the returned photo.
     */
    private void doUpdateAccessControl(AccessUpdater accessUpdater)
    {
        Observable<Photo> observable = model.updatePhotoAccessControl(photoId, accessUpdater);
        subscribe(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(() -> showProgressDelayed(R.string.updating_label, true))
                .subscribe((g) -> {
                    showProgressDelayed(false);
                    accessType.setText(FormatUtils.formatAccessControlLabel(this, accessUpdater.getAccessType(), accessUpdater.getIsDerived()));
                    showSnackBar(android.R.id.content, R.string.update_access_success_label);
                }, (e) -> {
                    Timber.d(e, "Error while updating group!");
                    showProgressDelayed(false);
                    showSnackBar(android.R.id.content, R.string.error_while_updating_group);
                })
        );
    }

    @Override
    public List<Integer> getCategories()
    {
        // Null until the photo loads; the base class reads it for the current categories.
        return photo != null ? photo.getCategories() : null;
    }

    /**
     * The isEdited value from before the setText calls is restored afterwards, so loading data
     * does not count as an edit. If the user had already edited the form, for example before a
     * rotation, the fields keep the user's text and only the title bar and access label are
     * updated.
     */
    public void setPhoto(Photo src)
    {
        photo = src;
        boolean wasEdited = isEdited;

        if (photo.getTitle() != null)
            setTitle(photo.getTitle());

        if (!wasEdited) {
            title.setText(photo.getTitle());
            caption.setText(photo.getCaption());
            copyright.setText(photo.getCopyright());
            filename.setText(photo.getFileName());
            setKeywordsToPreference(src.getKeywords(), keywords);
            keywords.createChips();
        }

        isEdited = wasEdited;
        // Re-applies the visibility, because the watcher may have shown the button while the
        // fields were being filled.
        save.setVisibility(isEdited ? View.VISIBLE : View.GONE);
        supportInvalidateOptionsMenu();

        accessType.setText(FormatUtils.formatAccessControlLabel(this,
                src.getAccessDescriptor().getAccessType(),
                src.getAccessDescriptor().isDerived()));

        // Shown only from here, so the access row can be tapped only once a photo and its
        // descriptor are present.
        accessTypeView.setVisibility(View.VISIBLE);
    }
}

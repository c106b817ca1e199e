/*
 * Lets the user turn a chosen set of photos into a shared favorites set for a client. The photo
 * keys come from the intent or from saved state. They drive both the horizontal thumbnail gallery
 * and the item-count subtitle, and the user can remove photos after a confirmation. Save validates
 * the title, client name, email and message fields, then sends everything to the model; cancel,
 * back and home ask before discarding. Dialog answers arrive as AlertDialogEvent through EventBus,
 * which is registered only between onResume and onPause. A confirmed discard or a successful save
 * clears the client favorites for the username and finishes.
 */
package com.draroza.zenfolio.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.adapter.PhotoGalleryAdapter;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.event.AlertDialogEvent;
import com.draroza.zenfolio.browser.fragment.dialog.AlertDialogFragment;
import com.draroza.zenfolio.browser.utils.TextUtils;
import com.draroza.zenfolio.browser.view.EmptyRecyclerView;
import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoKey;
import com.draroza.zenfolio.model.parcelable.ParcelablePhotoKey;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SharedFavoritesSetActivity extends BaseActivity {

	private static final String ARG_USERNAME = "username";
	private static final String ARG_PHOTO_KEYS = "photoKeys";
	private static final String PARAM_PHOTO_KEY = "photoKey";

	/**
	 * Request ids let onEvent tell the discard confirmation apart from the remove-photo
	 * confirmation.
	 */
	private static final int REQUEST_CANCEL_SAVE_SHARED_FAVORITES = 10;
	private static final int REQUEST_REMOVE_PHOTO = 11;

	private static final String IMAGE_LOAD_TAG = "sharedFavoritesClientTag";

	@BindView(R.id.toolbar)
	Toolbar toolbar;

	@BindView(R.id.gallery)
	EmptyRecyclerView gallery;
	@BindView(R.id.empty)
	View empty;

	@BindView(R.id.input_title)
	TextInputLayout inputTitle;
	@BindView(R.id.input_client_name)
	TextInputLayout inputClientName;
	@BindView(R.id.input_client_email)
	TextInputLayout inputClientEmail;
	@BindView(R.id.input_message)
	TextInputLayout inputMessage;

	@BindView(R.id.title)
	EditText title;
	@BindView(R.id.client_name)
	EditText clientName;
	@BindView(R.id.client_email)
	EditText clientEmail;
	@BindView(R.id.message)
	EditText message;

	@BindView(R.id.save)
	Button save;
	@BindView(R.id.cancel)
	Button cancel;

	private String username;

	private Model model;
	private ImageLoader imageLoader;

	private PhotoGalleryAdapter adapter;

	/**
	 * Photos returned by the model. This stays null until loadPhotos delivers its result.
	 */
	private List<Photo> photos;
	/**
	 * Keys the set is saved with. onPhotoRemove shrinks this list, the subtitle counts it, and
	 * onSaveInstanceState persists it.
	 */
	private List<PhotoKey> photoKeys;

	public static Intent createIntent(Context context, Collection<PhotoKey> photoKeys, String username) {
		return new Intent(context, SharedFavoritesSetActivity.class)
				.putExtra(ARG_USERNAME, username)
				.putParcelableArrayListExtra(ARG_PHOTO_KEYS, createParcelablePhotoKeys(photoKeys));
	}

	/**
	 * Wraps each key in a ParcelablePhotoKey so the list can travel in an Intent or Bundle;
	 * onCreate unwraps it again.
	 */
	private static ArrayList<? extends Parcelable> createParcelablePhotoKeys(Collection<PhotoKey> photoKeys) {
		return new ArrayList<ParcelablePhotoKey>(Stream.of(photoKeys)
				.map(ParcelablePhotoKey::new)
				.collect(Collectors.toList()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shared_favorites_set);

		ButterKnife.bind(this);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.proofing_mode_save_label);

		save.setOnClickListener(view -> onButtonSaveClicked());
		cancel.setOnClickListener(view -> onButtonCancelClicked());

		final ImageHelper.ThumbnailInfo thumbnailInfo = ImageHelper.getThumbnailInfo(this);

		username = getIntent().getStringExtra(ARG_USERNAME);
		// Saved state wins over the intent, so removals made before recreation are not undone.
		List<ParcelablePhotoKey> parcelablePhotoKeys = savedInstanceState == null
				? getIntent().getParcelableArrayListExtra(ARG_PHOTO_KEYS)
				: savedInstanceState.getParcelableArrayList(ARG_PHOTO_KEYS);
		photoKeys = Stream.of(parcelablePhotoKeys)
				.map(ParcelablePhotoKey::getPhotoKey)
				.collect(Collectors.toList());

		model = getMyApplication().getModel();
		imageLoader = getMyApplication().getImageLoader();

		gallery.setEmptyView(empty);
		gallery.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		// On a thumbnail tap, the photo's key is built from its id and background id and carried
		// in the dialog args. That way the REQUEST_REMOVE_PHOTO answer knows which photo to drop.
		adapter = new PhotoGalleryAdapter(thumbnailInfo, imageLoader, IMAGE_LOAD_TAG, (photoSetIndex, photo) -> {
			Bundle args = new Bundle();
			args.putParcelable(PARAM_PHOTO_KEY, new ParcelablePhotoKey(new PhotoKey(photo.getId(), photo.getBackgroundId())));
			AlertDialogFragment.show(getSupportFragmentManager(), REQUEST_REMOVE_PHOTO, getString(R.string.remove_item), getString(R.string.do_you_want_to_remove_this_item_from_set), getString(R.string.ok_label), getString(R.string.cancel_label), null, null, false, args);
		});
		gallery.setAdapter(adapter);

		// loadPhotos fills the gallery later. The subtitle can be set at once because it counts
		// keys, not loaded photos.
		loadPhotos();
		updateSubtitle();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList(ARG_PHOTO_KEYS, createParcelablePhotoKeys(photoKeys));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering while paused means dialog answers are handled only while the activity is
		// in the foreground.
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	public void setRefreshing(boolean refreshing) {

	}

	private void updateSubtitle() {
		getSupportActionBar().setSubtitle(FormatUtils.formatItems(photoKeys.size()));
	}

	private void onPhotoRemove(PhotoKey photoKey) {
		// Drops the key first, so the subtitle and any later save leave this photo out.
		photoKeys.remove(photoKey);

		// Removes only the first photo with a matching id. The break is required: removing from
		// the list mid-iteration would make the for-each throw ConcurrentModificationException on
		// its next step.
		for (Photo photo : photos) {
			if (photo.getId() == photoKey.getPhotoId()) {
				photos.remove(photo);
				break;
			}
		}

		adapter.setData(photos);
		updateSubtitle();
	}

	private void loadPhotos() {
		// Collecting into a set removes duplicate ids, so keys for photo 7 with two background ids
		// load photo 7 once.
		Set photoIds = Stream.of(photoKeys)
				.map(PhotoKey::getPhotoId)
				.collect(Collectors.toSet());

		// Loading runs on the io scheduler, and results arrive on the main thread, where the
		// adapter is updated.
		subscribe(model.loadPhotos(new ArrayList<>(photoIds))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(() -> setRefreshing(true))
				.doOnUnsubscribe(() -> setRefreshing(false))
				.subscribe(photos -> {
					// Kept so onPhotoRemove can edit the same list the adapter shows.
					this.photos = photos;
					adapter.setData(photos);
				}, throwable -> {
				}));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Home goes through the same discard confirmation as back and cancel instead of
			// closing directly.
			onButtonCancelClicked();
			return false;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back closes the activity only after the discard is confirmed.
		onButtonCancelClicked();
	}

	protected void onButtonCancelClicked() {
		AlertDialogFragment.show(getSupportFragmentManager(), REQUEST_CANCEL_SAVE_SHARED_FAVORITES, getString(R.string.proofing_mode_discard_label), getString(R.string.save_shared_favorites_cancel_question_label), getString(R.string.discard), getString(R.string.cancel_label), null, null, false, null);
	}

	@Subscribe
	public void onEvent(AlertDialogEvent event) {
		switch (event.requestId) {
			case REQUEST_CANCEL_SAVE_SHARED_FAVORITES:
				if (event.button == AlertDialogEvent.Button.POSITIVE) {
					// Clears the client favorites for the username before finishing, the same as
					// after a successful save.
					model.clearClientFavoritesSet(username);
					finish();
				}
				break;
			case REQUEST_REMOVE_PHOTO:
				if (event.button == AlertDialogEvent.Button.POSITIVE) {
					onPhotoRemove(((ParcelablePhotoKey) event.args.getParcelable(PARAM_PHOTO_KEY)).getPhotoKey());
				}
				break;
		}
	}

	protected void onButtonSaveClicked() {

		// Old errors are cleared first, so only the current failure is shown.
		inputTitle.setError(null);
		inputClientName.setError(null);
		inputClientEmail.setError(null);
		inputMessage.setError(null);

		String titleText = title.getText().toString();
		String clientNameText = clientName.getText().toString();
		String clientEmailText = clientEmail.getText().toString();
		String messageText = message.getText().toString();

		// Checks run in order and stop at the first failure, which gets the error and the focus.
		// With a title but an empty client name, the name is flagged and the email is not
		// examined.
		if (TextUtils.isEmpty(titleText)) {
			inputTitle.setError(getString(R.string.title_cannot_be_empty_error));
			title.requestFocus();
			return;
		}

		if (TextUtils.isEmpty(clientNameText)) {
			inputClientName.setError(getString(R.string.name_cannot_be_empty_error));
			clientName.requestFocus();
			return;
		}

		if (TextUtils.isEmpty(clientEmailText)) {
			inputClientEmail.setError(getString(R.string.email_cannot_be_empty_error));
			clientEmail.requestFocus();
			return;
		}

		// Format is checked only after the empty check, so a blank email gets the empty-field
		// message.
		if (!TextUtils.isValidEmail(clientEmailText)) {
			inputClientEmail.setError(getString(R.string.enter_valid_email_address));
			clientEmail.requestFocus();
			return;
		}

		if (TextUtils.isEmpty(messageText)) {
			inputMessage.setError(getString(R.string.message_cannot_be_empty_error));
			message.requestFocus();
			return;
		}

		saveShareFavoritesSet(titleText, clientNameText, clientEmailText, messageText);
	}

	private void saveShareFavoritesSet(String title, String clientName, String clientEmail, String message) {
		// Progress shows while the request is subscribed and hides on unsubscribe. On failure the
		// form stays open, so the user can try again.
		subscribe(model.saveShareFavoritesSet(username, title, clientName, clientEmail, message, photoKeys)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(() -> showProgress(R.string.updating_label, true))
				.doOnUnsubscribe(() -> showProgress(false))
				.subscribe(result -> {
					// Success clears the stored client favorites, shows a confirmation snackbar
					// and finishes.
					model.clearClientFavoritesSet(username);
					showSnackBar(android.R.id.content, R.string.create_shared_favorite_set_success_label);
					finish();
				}, throwable -> {
					showSnackBar(android.R.id.content, R.string.create_shared_favorite_set_error_label);
				}));
	}
}

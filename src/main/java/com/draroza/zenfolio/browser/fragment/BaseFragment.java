/*
 * Base for fragments that track Rx subscriptions, send picked or camera-recorded media to the
 * upload manager for a target photo set, and delegate progress, snack bars, toasts and dialogs to
 * the host BaseActivity. The target set and capture uri are stored in fields before the external
 * activity starts, saved in the instance state, and read back when its result arrives in
 * onActivityResult. After a pick, the set's id is checked against the user's to-go group ids and
 * an add is tracked when it matches.
 */
package com.draroza.zenfolio.browser.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuInflater;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.ZenfolioApplication;
import com.draroza.zenfolio.browser.activity.BaseActivity;
import com.draroza.zenfolio.browser.activity.Intents;
import com.draroza.zenfolio.browser.core.UploadManager;
import com.draroza.zenfolio.browser.utils.LocalyticsUtils;
import com.draroza.zenfolio.browser.utils.MenuUtils;
import com.draroza.zenfolio.core.MediaType;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class BaseFragment  extends Fragment
{
	/**
	 * Bundle keys for the capture uri and for the target set's id and upload urls.
	 */
	private static final String PARAM_MEDIA_CAPTURE_URI = "mediaCaptureUri";
	private static final String PARAM_PHOTO_SET_ID = "photoSetId";
	private static final String PARAM_PHOTO_SET_UPLOAD_URL = "photoSetUploadUrl";
	private static final String PARAM_PHOTO_SET_VIDEO_UPLOAD_URL = "photoSetVideoUploadUrl";

	protected static final int REQUEST_PICK_MEDIA = 30;
	protected static final int REQUEST_RECORD_MEDIA = 31;

	/**
	 * Cleared, not unsubscribed, in onDestroy, so it stays usable for later adds.
	 */
	final CompositeSubscription compositeSubscription = new CompositeSubscription();

	/**
	 * Output uri of the last recording; the record result reads this, not the result intent.
	 */
	private Uri mediaCaptureUri;

	/**
	 * Upload target of the pending pick or record; after a restore it holds only the id and upload
	 * urls.
	 */
	private PhotoSet photoSet;

	protected void subscribe(Subscription subscription)
	{
		compositeSubscription.add(subscription);
	}

	protected void unsubscribe(Subscription subscription)
	{
		compositeSubscription.remove(subscription);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null)
		{
			mediaCaptureUri = savedInstanceState.getParcelable(PARAM_MEDIA_CAPTURE_URI);
			// The upload target too, with what an upload reads from it. Its photos are left out,
			// as a large gallery would not fit in the saved state.
			if(savedInstanceState.containsKey(PARAM_PHOTO_SET_ID))
			{
				photoSet = new PhotoSet();
				photoSet.setId(savedInstanceState.getLong(PARAM_PHOTO_SET_ID));
				photoSet.setUploadUrl(savedInstanceState.getString(PARAM_PHOTO_SET_UPLOAD_URL));
				photoSet.setVideoUploadUrl(savedInstanceState.getString(PARAM_PHOTO_SET_VIDEO_UPLOAD_URL));
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Null values are skipped, so onCreate restores only what was present.
		if(mediaCaptureUri != null)
		{
			outState.putParcelable(PARAM_MEDIA_CAPTURE_URI, mediaCaptureUri);
		}
		if(photoSet != null)
		{
			outState.putLong(PARAM_PHOTO_SET_ID, photoSet.getId());
			outState.putString(PARAM_PHOTO_SET_UPLOAD_URL, photoSet.getUploadUrl());
			outState.putString(PARAM_PHOTO_SET_VIDEO_UPLOAD_URL, photoSet.getVideoUploadUrl());
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Clear unsubscribes every pending request but, unlike unsubscribe, leaves the composite
		// open.
		compositeSubscription.clear();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);

		Context context = getContext();
		if(context != null)
		{
			// Tinting needs a context, so it is skipped when the fragment is detached.
			MenuUtils.applyTint(menu, ContextCompat.getColor(context, R.color.toolbar_icon_color));
		}
	}

	protected void pickMediaToUpload(MediaType mediaType, PhotoSet photoSet)
	{
		// Stored before launching so the result handler knows where to upload.
		this.photoSet = photoSet;
		startActivityForResult(Intents.createPickMediaIntent(mediaType) , REQUEST_PICK_MEDIA);
	}

	protected void recordMediaToUpload(MediaType mediaType, PhotoSet photoSet)
	{
		// Asks for storage-write permission first; a denial or an error starts nothing and leaves
		// the stored target unchanged.
		subscribe(new RxPermissions(getActivity())
				.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.subscribe(
						granted ->
						{
							if(!granted)
							{
								return;
							}
							Intent recordIntent = Intents.createRecordMediaIntent(getContext(), mediaType);
							this.photoSet = photoSet;
							// The output uri is taken from the intent built here and kept, since
							// the result branch uploads mediaCaptureUri.
							mediaCaptureUri = recordIntent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
							startActivityForResult(recordIntent , REQUEST_RECORD_MEDIA, null);
						},
						throwable -> Timber.d(throwable, "Error while recordMediaToUpload!"),
						() ->{}));
	}

	public void showUri(Uri uri)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		try
		{
			// A missing viewer is logged instead of thrown.
			ContextCompat.startActivity(getContext(), intent, null);
		}
		catch(ActivityNotFoundException ex)
		{
			Timber.e("No phone app to show file: " + uri);
		}
	}

	protected void callPhone(String uri)
	{
		// Dialling needs no permission; the manifest has no CALL_PHONE for ACTION_CALL.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", uri, null));

		try
		{
			ContextCompat.startActivity(getContext(), intent, null);
		}
		catch(ActivityNotFoundException ex)
		{
			Timber.e("No phone app to call number: " + uri);
		}
	}

	void addMediaToUpload(UploadManager uploadManager, PhotoSet photoSet, Uri...uris)
	{
		getBaseActivity().addMediaToUpload(uploadManager, photoSet, uris);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent)
	{
		super.onActivityResult(requestCode, resultCode, resultIntent);

		// Any result other than RESULT_OK is ignored in both branches.
		switch(requestCode)
		{
			case REQUEST_PICK_MEDIA:
			{
				if(resultCode == Activity.RESULT_OK)
				{
					UploadManager uploadManager = getBaseActivity().getMyApplication().getUploadManager();
					List<Uri> uris = Intents.getUrisFromPickMediaIntentResult(resultIntent);
					// All picked uris go to the upload manager in one call; only this branch
					// records the add for tracking.
					addMediaToUpload(uploadManager, photoSet, uris.toArray(new Uri[0]));
					trackAddOrRemovePhoto(true);
				}
			}
			break;

			case REQUEST_RECORD_MEDIA:
			{
				if(resultCode == Activity.RESULT_OK)
				{
					UploadManager uploadManager = getBaseActivity().getMyApplication().getUploadManager();
					// A recording is a single file at the uri kept in recordMediaToUpload.
					addMediaToUpload(uploadManager, photoSet, mediaCaptureUri);
				}
			}
			break;
		}
	}

	/**
	 * Show snack bar.
	 *
	 * @param viewId
	 *            the view id
	 * @param resId
	 *            the res id
	 */
	protected void showSnackBar(int viewId, int resId)
	{
		getBaseActivity().showSnackBar(viewId, resId);
	}

	protected void showSnackBar(int viewId, CharSequence message)
	{
		getBaseActivity().showSnackBar(viewId, message);
	}

	/**
	 * Show progress.
	 *
	 * @param visible
	 *            the visible
	 */
	protected void showProgress(boolean visible)
	{
		// Passes -1 as the message id when no message is given.
		showProgress(-1, visible);
	}

	protected void showProgress(int messageId, boolean visible)
	{
		getBaseActivity().showProgress(messageId, visible);
	}

	protected void showToast(CharSequence message)
	{
		getBaseActivity().showToast(message);
	}

	protected void showToast(int resId)
	{
		// Resolves the string resource, then shows it like a text toast.
		showToast(getText(resId));
	}

	protected void showWebPage(Uri webPageUri, String title)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, webPageUri);
		// The title is sent along as EXTRA_TITLE on the view intent.
		intent.putExtra(Intent.EXTRA_TITLE, title);

		ContextCompat.startActivity(getContext(), intent, null);
	}


	public void showInfoDialog(int res, int message)
	{
		getBaseActivity().showInfoDialog(res, message);
	}


	/**
	 * Casts the host; every delegating helper here requires a BaseActivity host.
	 */
	BaseActivity getBaseActivity()
	{
		return (BaseActivity) getActivity();
	}

	protected ZenfolioApplication getMyApplication()
	{
		return getBaseActivity().getMyApplication();
	}

	public void trackAddOrRemovePhoto(Boolean isAdding) {
		 this.trackIfInOfflineList(isAdding);
	}

	/**
	 * Loads the current user's to-go group ids off the main thread and records an add or remove
	 * through LocalyticsUtils only when the photoSet field's id is among them. The field is read
	 * when the ids arrive, not when this is called. Load errors are only logged.
	 */
	public void trackIfInOfflineList(Boolean isAdding) {
		BaseActivity baseActivity = this.getBaseActivity();
		final ZenfolioApplication myApplication = baseActivity.getMyApplication();
		String currentUsername = myApplication.getAuthManager().getCurrentUsername();

		subscribe(	myApplication.getModel().loadToGoGroupIds(currentUsername)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						groupIds -> {
							if(groupIds.contains(photoSet.getId())){
								if(!isAdding)
									LocalyticsUtils.trackRemovePhotoInOfflineList();
								else
									LocalyticsUtils.trackAddPhotoInOfflineList();
							}
						},
						throwable -> Timber.d( throwable,"Error while loading togo ids!"),
						() ->{}));



	}
}

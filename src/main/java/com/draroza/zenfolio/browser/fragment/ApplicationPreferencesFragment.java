/*
 * Settings screen built from an XML preference resource, letting the user set upload size,
 * automatic queueing and upload, default access control and the default upload gallery.
 * Dependencies come from the host in onAttach, which must run before onCreatePreferences wires
 * listeners and starts loading the user config. Loads and stores go through Model observables run
 * on the io scheduler and delivered on the main thread, each added to one CompositeSubscription
 * that is ended in onDestroy. Gallery and access-control choices are made in other activities and
 * come back through onActivityResult, keyed by the two request codes.
 */
package com.draroza.zenfolio.browser.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.SeekBarPreference;
import android.support.v7.preference.SwitchPreferenceCompat;
import android.view.MenuItem;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.ZenfolioApplication;
import com.draroza.zenfolio.browser.activity.AccessControlPreferencesActivity;
import com.draroza.zenfolio.browser.activity.BaseActivity;
import com.draroza.zenfolio.browser.activity.GroupSelectionActivity;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Config;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.utils.PreferenceHelper;
import com.draroza.zenfolio.core.GroupHierarchy;
import com.draroza.zenfolio.core.UserConfig;
import com.draroza.zenfolio.model.dto.AccessUpdater;
import com.draroza.zenfolio.model.dto.PhotoSetType;
import com.draroza.zenfolio.model.parcelable.ParcelableAccessUpdater;
import com.draroza.zenfolio.utils.DeviceInfo;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class ApplicationPreferencesFragment
		extends PreferenceFragmentCompat
{
	/**
	 * The Constant REQUEST_EDIT_ACCESS_CONTROL.
	 */
	private static final int REQUEST_EDIT_ACCESS_CONTROL = 1;

	/**
	 * The Constant REQUEST_SELECT_PHOTOSET.
	 */
	private static final int REQUEST_SELECT_PHOTOSET = 2;

	/**
	 * Bundle key for the flag that hides the browser and access categories; written by
	 * createInstance and read back in onCreatePreferences.
	 */
	private static final String ARG_SHOW_UPLOAD_PREF_ONLY = "showUploadPrefOnly";

	private Model model;

	private AuthManager authManager;

	private Config config;

	/**
	 * Set from each successful loadUserConfig emission; null until the first load finishes.
	 */
	private UserConfig userConfig;

	private SeekBarPreference slideShowSpeedPreference;

	private ListPreference defaultPhotoUploadSizePreference;

	private Preference defaultUploadGalleryPreference;

	private SwitchPreferenceCompat autoUploadPreference;

	private SwitchPreferenceCompat autoUploadPhotosWhenWIFIOnlyPreference;

	private SwitchPreferenceCompat autoQueuePhonePhotosPreference;

	private Preference defaultAccessControlPreference;

	private OnApplicationPreferencesFragmentInteractionListener listener;

	/**
	 * Holds every Rx subscription this fragment starts; onDestroy unsubscribes it, after which any
	 * further add is unsubscribed at once.
	 */
	final CompositeSubscription compositeSubscription = new CompositeSubscription();

	private boolean showUploadPrefOnly = false;

	protected void subscribe(Subscription subscription)
	{
		compositeSubscription.add(subscription);
	}

	protected void unsubscribe(Subscription subscription)
	{
		// Removing from a CompositeSubscription also unsubscribes the removed subscription.
		compositeSubscription.remove(subscription);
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
		compositeSubscription.unsubscribe();
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	{
		// Inflates the preferences first, since every findPreference below depends on it.
		setPreferencesFromResource(R.xml.application_preferences, rootKey);
		if(getArguments() != null)
		{
			// The argument survives fragment recreation, unlike the field set in createInstance,
			// which here only serves as the default.
			showUploadPrefOnly = getArguments().getBoolean(ARG_SHOW_UPLOAD_PREF_ONLY, showUploadPrefOnly);
		}

		final ZenfolioApplication myApplication = (ZenfolioApplication) getActivity().getApplication();
		defaultUploadGalleryPreference = findPreference("defaultUploadGallery");

		this.defaultPhotoUploadSizePreference = (ListPreference) findPreference("defaultPhotoUploadSize");
		if(defaultPhotoUploadSizePreference != null)
		{
			this.defaultPhotoUploadSizePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
			{
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue)
				{
					// Shows the chosen value as the summary; returning true lets the new value be
					// stored.
					preference.setSummary((String)newValue);
					return true;
				}
			});

			List<Camera.Size> supportedCameraResolutions = DeviceInfo.getSupportedCameraResolutions();
			// When no resolutions are reported, the list keeps the entries from the resource
			// unchanged and no default is set.
			if(supportedCameraResolutions != null)
			{
				List<String> res = new ArrayList<>();
				// Entries and values are the same strings, so the stored value is the label
				// itself; for sizes 1920x1080 and 1280x720 both arrays become Original, 1920x1080,
				// 1280x720.
				res.add("Original");
				for(int i = 0; i < supportedCameraResolutions.size(); i++)
				{
					Camera.Size size = supportedCameraResolutions.get(i);
					res.add(String.format("%dx%d", size.width, size.height));
				}
				defaultPhotoUploadSizePreference.setEntries(res.toArray(new String[0]));
				defaultPhotoUploadSizePreference.setEntryValues(res.toArray(new String[0]));
				// With nothing stored yet, Original is selected so a first run shows it as the
				// summary.
				if(defaultPhotoUploadSizePreference.getValue() == null)
				{
					defaultPhotoUploadSizePreference.setValue("Original");
				}
				defaultPhotoUploadSizePreference.setSummary(defaultPhotoUploadSizePreference.getValue());
			}
		}

		autoQueuePhonePhotosPreference = (SwitchPreferenceCompat) findPreference("autoQueuePhonePhotos");
		// Returning true accepts the switch at once; the read-storage permission is asked for only
		// when turning it on, and a denial later unchecks it again. Turning it off asks for
		// nothing.
		autoQueuePhonePhotosPreference.setOnPreferenceChangeListener((preference, newValue) ->
		{
			if((boolean)newValue)
			{
				subscribe(new RxPermissions(getActivity())
						.request(Manifest.permission.READ_EXTERNAL_STORAGE)
						.subscribe(
								granted ->
								{
									if(!granted)
									{
										autoQueuePhonePhotosPreference.setChecked(false);
									}
								},
								throwable -> Timber.d(throwable, "Error while requesting permissions for Read external storage!"),
								() ->{}));

			}
			return true;
		});


		defaultAccessControlPreference = findPreference("accessControl");
		defaultAccessControlPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				onEditAccessControl();
				return true;
			}
		});

		// Without a stored default, the access-control summary is left as the resource declares
		// it.
		AccessUpdater defaultAccessControl = myApplication.getConfig().getDefaultAccessControl();
		if(defaultAccessControl != null)
		{
			PreferenceHelper.setAccessControlLabel(defaultAccessControlPreference, defaultAccessControl, null);
		}

		autoUploadPreference = (SwitchPreferenceCompat) findPreference("autoUploadPhotos");
		autoUploadPhotosWhenWIFIOnlyPreference =
				(SwitchPreferenceCompat) findPreference("autoUploadPhotosWhenWIFIOnly");
		// The Wi-Fi-only switch is enabled only while automatic upload is on; this sets it for the
		// stored state and the click listener below keeps it in step.
		autoUploadPhotosWhenWIFIOnlyPreference.setEnabled(autoUploadPreference.isChecked());
		autoUploadPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				autoUploadPhotosWhenWIFIOnlyPreference.setEnabled(autoUploadPreference.isChecked());
				return true;
			}
		});

		defaultUploadGalleryPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				onChooseUploadGallery();
				return false;
			}
		});

		// Must run after all preferences above are looked up, since it removes the browser and
		// access categories from the screen.
		if(showUploadPrefOnly)
		{
			showUploadPreferenceOnly();
		}
		// Needs authManager and model, so onAttach must have run first.
		loadUserConfig();
	}

	private void showUploadPreferenceOnly()
	{
		PreferenceCategory myCategory = (PreferenceCategory) findPreference("browserPref");
		PreferenceCategory myCategory2 = (PreferenceCategory) findPreference("accessPref");
		PreferenceScreen myScreen = (PreferenceScreen) findPreference("screenPref");
		myScreen.removePreference(myCategory);
		myScreen.removePreference(myCategory2);
	}

	/**
	 * Loads the user config and the title of its upload gallery.
	 *
	 */
	private void loadUserConfig()
	{
		String currentUsername = authManager.getCurrentUsername();

		// Each loaded UserConfig is paired with its upload gallery: a null or zero gallery id
		// gives a null hierarchy without any photo-set load, otherwise the set is loaded and
		// zipped with the config. concatMapDelayError keeps emissions in order and defers errors
		// until pending inner loads finish. Progress shows on subscribe and hides when the
		// subscription ends, whether by completion, error or onDestroy.
		subscribe(	model.loadUserConfig(currentUsername)
				.concatMapDelayError(
						config ->
						{
							// Here config is the loaded UserConfig, shadowing the Config field.
							if(config.getUploadGalleryId() == null ||
									config.getUploadGalleryId().longValue() == 0L)
							{
								return Observable.just(Pair.<GroupHierarchy, UserConfig>create(null, config));
							}
							else
							{
								return Observable.zip(
										model.loadPhotoSet(false, config.getUploadGalleryId().longValue()),
										Observable.just(config),
										Pair::create);
							}
						})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(()-> showProgress(R.string.loading_label, true))
				.doOnUnsubscribe(() -> showProgress(false))
				.subscribe(
						pair ->
						{
							final GroupHierarchy galleryHierarchy = pair.first;
							this.userConfig = pair.second;
							// The summary shows the gallery title, or the none label when there is
							// no gallery or it has no title.
							CharSequence msg = (galleryHierarchy != null) ? galleryHierarchy.getGroupElement().getTitle() : null;
							defaultUploadGalleryPreference.setSummary((msg == null) ? getResources().getText(R.string.none_label) : msg);
							getActivity().supportInvalidateOptionsMenu();
						},
						throwable -> showSnackBar(android.R.id.content, R.string.error_while_loading_config)
				));
	}

	/**
	 * Store user config.
	 *
	 * @param userConfig
	 *            the user config
	 */
	private void storeUserConfig(UserConfig userConfig)
	{
		authManager.getCurrentUsername();
		// Saves the given config on the io scheduler; on success the host rebuilds its options
		// menu, on failure a snack bar is shown in the content view.
		subscribe(	model.storeUserConfig(userConfig)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(()-> showProgress(R.string.updating_label, true))
				.doOnUnsubscribe(() -> showProgress(false))
				.subscribe(
						aVoid -> getActivity().supportInvalidateOptionsMenu(),
						throwable -> showSnackBar(android.R.id.content, R.string.error_while_storing_config)
				));
	}

	private void storeDefaultUploadGalleryid(long galleryId)
	{
		String currentUsername = authManager.getCurrentUsername();
		// Stores only the gallery id for the current user; its error snack bar targets
		// R.id.main_layout rather than the content view used elsewhere.
		subscribe(	model.storeUserDefaultUploadGalleryId(currentUsername, galleryId)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.doOnSubscribe(()-> showProgress(R.string.updating_label, true))
				.doOnUnsubscribe(() -> showProgress(false))
				.subscribe(
						aVoid -> getActivity().supportInvalidateOptionsMenu(),
						throwable -> showSnackBar(R.id.main_layout, R.string.error_while_storing_config)
				));
	}


	/**
	 * Show progress.
	 *
	 * @param visible
	 *            the visible
	 */
	private void showProgress(boolean visible)
	{
		((BaseActivity)getActivity()).showProgress(-1, visible);
	}

	/**
	 * Delegates to the host cast to BaseActivity; any other host type fails with
	 * ClassCastException.
	 */
	private void showProgress(int messageId, boolean visible)
	{
		((BaseActivity)getActivity()).showProgress(messageId, visible);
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
		((BaseActivity)getActivity()).showSnackBar(viewId, resId);
	}

	/**
	 * On edit access control.
	 */
	private void onEditAccessControl()
	{
		Intent intent = new Intent(getActivity(), AccessControlPreferencesActivity.class);
		final ZenfolioApplication myApplication = (ZenfolioApplication) getActivity().getApplication();
		// Wraps the current default access control for the editor; the edited value comes back
		// under REQUEST_EDIT_ACCESS_CONTROL in onActivityResult.
		ParcelableAccessUpdater parcelAccessUpd = new ParcelableAccessUpdater(myApplication.getConfig().getDefaultAccessControl());
		intent = AccessControlPreferencesActivity.createIntent(getContext(), null, null, parcelAccessUpd);
		startActivityForResult(intent, REQUEST_EDIT_ACCESS_CONTROL);
	}

	private void onChooseUploadGallery()
	{
		// Opens a gallery picker; the chosen id and title return under REQUEST_SELECT_PHOTOSET.
		Intent intent = GroupSelectionActivity.createIntent(
				getContext(),-1L,-1L, GroupSelectionActivity.ElementType.PHOTOSET, PhotoSetType.Gallery, false,
				getResources().getString(R.string.menu_select_upload_gallery),
				getResources().getString(R.string.select_gallery_for_photos_in_upload_queue_label), null);
		startActivityForResult(intent, REQUEST_SELECT_PHOTOSET);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		// The home button is consumed here with no action of its own.
		if(id == android.R.id.home)
		{
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultIntent)
	{
		super.onActivityResult(requestCode, resultCode, resultIntent);

		if(requestCode == REQUEST_SELECT_PHOTOSET)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				long photosetId = GroupSelectionActivity.getTargetElementId(resultIntent);
				// A returned id of -1 stores nothing and leaves the summary as it was.
				if(-1L != photosetId)
				{
					String title = GroupSelectionActivity.getTargetElementTitle(resultIntent);
					// The summary changes at once, before the asynchronous store completes.
					defaultUploadGalleryPreference.setSummary((title == null) ? getString(R.string.none_label) : title);
					storeDefaultUploadGalleryid(photosetId);
				}
			}
		}
		else if(requestCode == REQUEST_EDIT_ACCESS_CONTROL)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				ParcelableAccessUpdater parcelAccessUpd = AccessControlPreferencesActivity.getAccessUpdater(resultIntent.getExtras());
				if(parcelAccessUpd != null)
				{
					// The label only changes for a non-null updater, but the config below takes
					// the value either way, null included.
					if(parcelAccessUpd.getAccessUpdater() != null)
					{
						PreferenceHelper.setAccessControlLabel(defaultAccessControlPreference, parcelAccessUpd.getAccessUpdater(), null);
					}
					this.config.setDefaultAccessControl(parcelAccessUpd.getAccessUpdater());
				}
			}
		}
	}

	public static ApplicationPreferencesFragment createInstance(boolean showUploadPrefOnly)
	{
		ApplicationPreferencesFragment fragment = new ApplicationPreferencesFragment();
		// The field is set too, but the argument is what onCreatePreferences reads after
		// recreation.
		fragment.showUploadPrefOnly = showUploadPrefOnly;
		Bundle args = new Bundle();
		args.putBoolean(ARG_SHOW_UPLOAD_PREF_ONLY, showUploadPrefOnly);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context)
	{
		super.onAttach(context);
		// Model, AuthManager and Config all come from the host; a host not implementing the
		// listener interface fails here with a RuntimeException.
		if(context instanceof OnApplicationPreferencesFragmentInteractionListener)
		{
			this.listener = (OnApplicationPreferencesFragmentInteractionListener) context;
			this.model = listener.getModel();
			this.authManager = listener.getAuthManager();
			this.config = listener.getConfig();
		}
		else
		{
			throw new RuntimeException(context.toString() + " must implement OnGroupFragmentInteractionListener");
		}
	}

	public BaseActivity getBaseActivity()
	{
		return (BaseActivity) getActivity();
	}

	/**
	 * Implemented by the host activity to supply the shared model, auth manager and config.
	 */
	public interface OnApplicationPreferencesFragmentInteractionListener
	{
		Model getModel();
		AuthManager getAuthManager();
		Config getConfig();
	}
}

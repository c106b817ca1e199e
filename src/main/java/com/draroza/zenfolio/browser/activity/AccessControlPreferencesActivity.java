/*
 * Lets the user edit the access settings of a group, photo set or photo, and sends back only the
 * values that changed. A caller builds the launch intent with createIntent, passing the element id
 * and type and the current settings wrapped in a ParcelableAccessUpdater. onCreate fills the
 * "derived" switch, access type spinner, password and viewer fields from those settings.
 * setControlsEnabledState then shows only the inputs that fit the chosen mode, and the Save button
 * appears once the switch or spinner changes. onSave checks the input, builds a new AccessUpdater
 * holding just the changed fields, and returns it with the element id as RESULT_OK; the caller
 * reads it back with getAccessUpdater.
 */
package com.draroza.zenfolio.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.utils.DialogHelper;
import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.AccessUpdater;
import com.draroza.zenfolio.model.parcelable.ParcelableAccessUpdater;

import java.util.Arrays;
import java.util.List;

/**
 * Screen for updating access control parameters of either Group, PhotoSet or Photo.
 */
public class AccessControlPreferencesActivity extends BaseActivity
{

	public enum ElementType
	{GROUP, PHOTOSET, PHOTO}

	@BindView(R.id.toolbar) Toolbar toolbar;
	@BindView(R.id.is_derived) SwitchCompat isDerived;

	@BindView(R.id.layout_access_type) View layoutAccessType;

	@BindView(R.id.type) Spinner accessType;

	@BindView(R.id.input_password) TextInputLayout inputPassword;
	@BindView(R.id.password) EditText password;
	@BindView(R.id.input_confirm_password) TextInputLayout inputConfirmPassword;
	@BindView(R.id.confirm_password) EditText confirmPassword;

	@BindView(R.id.input_users) TextInputLayout inputUsers;
	@BindView(R.id.users) EditText users;

	@BindView(R.id.save) Button save;

	private Long elementId;
	private ElementType elementType;
	private final String VIEWERS_SEPARATOR = ",";

	private static final String ARG_ELEMENT_ID = "elementId";
	private static final String ARG_ELEMENT_TYPE = "elementType";
	private static final String ARG_ACCESS_UPDATER = "accessUpdater";
	private AccessUpdater accessUpdater;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_access_control_preferences);
		ButterKnife.bind(this);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.edit_access_control_label);

		// Save stays hidden until a listener below reports a change to the switch or the spinner.
		save.setVisibility(View.GONE);

		Intent intent = getIntent();
		elementId = (Long) intent.getSerializableExtra(ARG_ELEMENT_ID);
		elementType = (ElementType) intent.getSerializableExtra(ARG_ELEMENT_TYPE);

		// Spinner entries are the enum names in declaration order, so position i matches
		// AccessType.values()[i] and valueOf turns the selected label back into the enum.
		final String[] accessTypeStringEntryList = new String[AccessType.values().length];
		for (int i=0; i<AccessType.values().length; i++) {
			accessTypeStringEntryList[i] = AccessType.values()[i].name();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter(this,
				R.layout.support_simple_spinner_dropdown_item, accessTypeStringEntryList);
		accessType.setAdapter(adapter);
		accessType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				AccessType newAccessType = AccessType.valueOf(accessTypeStringEntryList[position]);
				setControlsEnabledState(isDerived.isChecked(), newAccessType);
				save.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		ParcelableAccessUpdater parcelableAccessUpdater = getIntent().getParcelableExtra(ARG_ACCESS_UPDATER);
		if (parcelableAccessUpdater != null) {
			accessUpdater = parcelableAccessUpdater.getAccessUpdater();
			if (accessUpdater.getIsDerived() != null) {
				isDerived.setChecked(accessUpdater.getIsDerived());
			}
			if (accessUpdater != null && accessUpdater.getAccessType() != null) {
				accessType.setSelection(Arrays.binarySearch(accessTypeStringEntryList, accessUpdater.getAccessType().name()));
			}
			password.setText(accessUpdater.getPassword());
			users.setText(formatViewersString(accessUpdater.getViewers()));
		}
		else {
			// With no settings passed in, the element starts out inheriting access, which hides
			// every other control.
			isDerived.setChecked(true);
		}

		isDerived.setOnCheckedChangeListener((compoundButton, b) -> {
			int position = accessType.getSelectedItemPosition();
			AccessType newAccessType = position >= 0 ?
					AccessType.valueOf(accessTypeStringEntryList[position]) : accessUpdater.getAccessType();
			setControlsEnabledState(b, newAccessType);
			save.setVisibility(View.VISIBLE);
		});

		// Sets the initial visibility from the prefilled state; a position outside the entry range
		// gives a null type, which hides the password and user fields.
		int position = accessType.getSelectedItemPosition();
		AccessType newAccessType = position >= 0 && position < accessTypeStringEntryList.length ?
				AccessType.valueOf(accessTypeStringEntryList[position]) : null;
		setControlsEnabledState(isDerived.isChecked(), newAccessType);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		int id = item.getItemId();
		// Finishing without setResult leaves the default RESULT_CANCELED, so Up discards any
		// edits.
		if (id == android.R.id.home) {
			finish();
			return true;
		}
		else {
			return super.onOptionsItemSelected(item);
		}
	}

	private void showErrorDialog(int resourceId)
	{
		DialogHelper.showInfoDialog(this, getSupportFragmentManager(), getString(R.string.error_label),
				getString(resourceId));
	}

	/**
	 * Joins the names with commas and no spaces: ["ann","bob"] gives "ann,bob", an empty list
	 * gives "", and null gives null. onSave relies on this exact format to compare the field
	 * against the original viewers.
	 */
	private String formatViewersString(List<String> viewers)
	{
		if (viewers != null) {
			String viewersStr = new String();
			for (int i = 0; i < viewers.size(); i++) {
				String viewer = viewers.get(i);
				if (i < viewers.size() - 1) {
					viewersStr += viewer + VIEWERS_SEPARATOR;
				} else {
					viewersStr += viewer;
				}
			}
			return viewersStr;
		}
		else {
			return null;
		}
	}

	/**
	 * Reverses formatViewersString. split drops trailing empty strings and trims nothing, so "ann,
	 * bob," gives ["ann", " bob"]. The list returned by Arrays.asList is fixed-size.
	 */
	private List<String> extractViewers(String value)
	{
		if (value != null) {
			return Arrays.asList(value.split(VIEWERS_SEPARATOR));
		}
		else {
			return null;
		}
	}

	/**
	 * When access is derived, everything below the switch is hidden whatever the type. Otherwise
	 * the type picker is shown, and only Password shows the two password inputs and only UserList
	 * shows the users input.
	 */
	private void setControlsEnabledState(boolean isDerived, AccessType accessType)
	{
		if (isDerived) {
			layoutAccessType.setVisibility(View.GONE);
			inputPassword.setVisibility(View.GONE);
			inputConfirmPassword.setVisibility(View.GONE);
			inputUsers.setVisibility(View.GONE);
		}
		else {
			layoutAccessType.setVisibility(View.VISIBLE);
			if (accessType == null) {
				inputPassword.setVisibility(View.GONE);
				inputConfirmPassword.setVisibility(View.GONE);
				inputUsers.setVisibility(View.GONE);
				return;
			}
			switch (accessType) {
				case Public:
					inputPassword.setVisibility(View.GONE);
					inputConfirmPassword.setVisibility(View.GONE);
					inputUsers.setVisibility(View.GONE);
				break;

				case Password:
					inputPassword.setVisibility(View.VISIBLE);
					inputConfirmPassword.setVisibility(View.VISIBLE);
					inputUsers.setVisibility(View.GONE);
				break;

				case Private:
					inputPassword.setVisibility(View.GONE);
					inputConfirmPassword.setVisibility(View.GONE);
					inputUsers.setVisibility(View.GONE);
				break;

				case UserList:
					inputPassword.setVisibility(View.GONE);
					inputConfirmPassword.setVisibility(View.GONE);
					inputUsers.setVisibility(View.VISIBLE);
				break;

				default:
				break;
			}
		}
	}

	@OnClick(R.id.save)
	protected void onSave()
	{
		// Clears errors left by an earlier failed attempt, so only the problems from this attempt
		// are shown.
		inputPassword.setError(null);
		inputConfirmPassword.setError(null);
		inputUsers.setError(null);

		Intent intent = new Intent();

		AccessUpdater accessUpdater = new AccessUpdater();
		boolean valuesChanged = false;

		// check changed isDerived
		if (this.accessUpdater == null || this.accessUpdater.getIsDerived() == null ||
				this.accessUpdater.getIsDerived().booleanValue() != isDerived.isChecked()) {
			accessUpdater.setIsDerived(isDerived.isChecked());
			valuesChanged = true;
		}

		// When access is derived, the type, password and viewer fields are not read at all, so
		// only isDerived can end up in the result.
		if (!isDerived.isChecked()) {

			if (accessType.getSelectedItemPosition() < 0) {
				showErrorDialog(R.string.access_type_invalid_value);
				return;
			}

			AccessType newType = AccessType.valueOf(accessType.getSelectedItem().toString());
			if (newType != null) {
				accessUpdater.setAccessType(newType);
				valuesChanged = true;
			}

			String pass = null;
			if (newType == AccessType.Password) {
				pass = password.getText().toString();
				String confirmPass = confirmPassword.getText().toString();

				// A Password type needs both boxes filled and equal; returning here leaves the
				// screen open with the error shown and sets no result.
				if (pass == null || pass.length() == 0 || confirmPass == null || confirmPass.length() == 0) {
					inputPassword.setError(getString(R.string.password_cannot_be_empty));
					inputConfirmPassword.setError(getString(R.string.password_cannot_be_empty));
					return;
				}
				if (!pass.equals(confirmPass)) {
					inputConfirmPassword.setError(getString(R.string.password_dont_match));
					return;
				}
			}

			// user list
			if (newType == AccessType.UserList) {
				String usersStr = users.getText().toString();
				if (usersStr.length() == 0) {
					inputUsers.setError(getString(R.string.user_list_invalid_value));
					return;
				}
			}

			// Password
			if (pass != null && (this.accessUpdater == null || !pass.equals(this.accessUpdater.getPassword()))) {
				accessUpdater.setPassword(pass);
				valuesChanged = true;
			}

			// Viewers
			String userList = users.getText().toString();
			// The field is compared with the original viewers in the same comma format: original
			// ["ann","bob"] and field text "ann,bob" count as unchanged and are not sent.
			if (!TextUtils.isEmpty(userList) && (this.accessUpdater == null
					|| !userList.equals(formatViewersString(this.accessUpdater.getViewers())))) {
				List<String> viewers = extractViewers(userList);
				accessUpdater.setViewers(viewers);
				valuesChanged = true;
			}
		}

		// When nothing changed the extra is left out, so getAccessUpdater on the result returns
		// null while the element id is still returned.
		if (valuesChanged) {
			ParcelableAccessUpdater parcelableAccessUpdater = new ParcelableAccessUpdater(accessUpdater);
			intent.putExtra(ARG_ACCESS_UPDATER, parcelableAccessUpdater);
		}

		intent.putExtra(AccessControlPreferencesActivity.ARG_ELEMENT_ID, elementId);
		setResult(RESULT_OK, intent);

		finish();
	}

	/**
	 * The id and type go in as Serializable extras, which is why onCreate reads them back with
	 * getSerializableExtra and casts them.
	 */
	public static Intent createIntent(Context context, Long elementId, ElementType elementType,
			ParcelableAccessUpdater accessUpdater)
	{
		Intent intent = new Intent(context, AccessControlPreferencesActivity.class);
		intent.putExtra(ARG_ELEMENT_ID, elementId);
		intent.putExtra(ARG_ELEMENT_TYPE, elementType);
		intent.putExtra(ARG_ACCESS_UPDATER, accessUpdater);
		return intent;
	}

	public static ParcelableAccessUpdater getAccessUpdater(Bundle extras)
	{
		return extras.getParcelable(ARG_ACCESS_UPDATER);
	}

}

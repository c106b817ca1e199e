/*
 * Collects a username and password, logs in through AuthManager on an IO thread, and on success
 * starts the Intent supplied by the caller, then finishes with RESULT_OK. A TextWatcher keeps the
 * login button enabled only while both fields have text. The keyboard's Done action on the
 * password field runs the same attemptLogin path as the button. The remember-me checkbox writes
 * straight to Config. When it is on and AuthManager still holds both credentials, onCreate fills
 * the fields and logs in at once. The about, trouble and sign-up views open fixed web addresses
 * taken from Config.
 */
package com.draroza.zenfolio.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.util.Log;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.ZenfolioApplication;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Config;
import com.draroza.zenfolio.model.dto.Error;
import com.draroza.zenfolio.model.dto.ErrorCode;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class LoginActivity
    extends BaseActivity
{
  /**
   * Extra key for the Intent started after a successful login; createIntent writes it and onCreate
   * reads it.
   */
  private static final String PARAM_EXTRA_INTENT = "afterLoginIntent";
  private static final String TAG = LoginActivity.class.getCanonicalName();

  @BindView(R.id.input_username) TextInputLayout inputUsername;
  @BindView(R.id.username) EditText editUsername;
  @BindView(R.id.input_password) TextInputLayout inputPassword;
  @BindView(R.id.password) EditText editPassword;
  @BindView(R.id.login) Button login;
  @BindView(R.id.about) Button about;

  @BindView(R.id.remember_me) CheckBox rememberMe;
  @BindView(R.id.trouble_login) TextView troubleLogin;
  @BindView(R.id.sign_up) TextView signUp;

  private Intent afterLoginIntent;

  private AuthManager authManager;

  @Override public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_login);
    ButterKnife.bind(this);

    authManager = getMyApplication().getAuthManager();
    afterLoginIntent = getIntent().getParcelableExtra(PARAM_EXTRA_INTENT);

    login.setOnClickListener(v -> attemptLogin());

    editPassword.setOnEditorActionListener((textView, actionId, keyEvent) -> {
      // Returning true consumes Done so the keyboard does not also run its default action; other
      // actions return false and fall through.
      if (EditorInfo.IME_ACTION_DONE == actionId)
      {
        attemptLogin();
        return true;
      } else
      {
        return false;
      }
    });

    // Run once before the watchers are attached, so the button starts in the right state, for
    // example disabled when both fields are empty.
    updateLoginState();

    TextWatcher enableDisableListener = new TextWatcher()
    {
      @Override public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
      {
      }

      @Override public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
      {
      }

      @Override public void afterTextChanged(final Editable s)
      {
        updateLoginState();
      }
    };

    editUsername.addTextChangedListener(enableDisableListener);
    editPassword.addTextChangedListener(enableDisableListener);

    Config config =  ((ZenfolioApplication) getApplication()).getConfig();

    rememberMe.setChecked(config.getRememberMe());
    // The checkbox state is saved as soon as it changes, whether or not a login later succeeds.
    rememberMe.setOnCheckedChangeListener((buttonView, isChecked) -> config.setRememberMe(isChecked));

    about.setOnClickListener(v -> {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.ABOUT_URL)));
    });

    CharSequence linkTrouble = getText(R.string.trouble_login_label);
    troubleLogin.setText(linkTrouble);
    // Linkify makes any web address inside the label text clickable; separately, a click on the
    // view opens RESET_PASSWORD_URL.
    Linkify.addLinks(troubleLogin, Linkify.WEB_URLS);

    troubleLogin.setOnClickListener(v -> {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Config.RESET_PASSWORD_URL)));
    });
    signUp.setText(R.string.no_account_yet);
    Linkify.addLinks(signUp, Linkify.WEB_URLS);

    signUp.setOnClickListener(v -> {
      startActivity(new Intent(Intent.ACTION_VIEW,
          Uri.parse(Config.NEW_ACCOUNT_URL)));
    });

    // Auto-login needs remember-me plus both stored values. setText triggers the TextWatcher, so
    // the button is already enabled when attemptLogin runs.
    if (config.getRememberMe() && authManager.getCurrentUsername() != null && authManager.getCurrentUserPassword() != null)
    {
      editUsername.setText(authManager.getCurrentUsername());
      editPassword.setText(authManager.getCurrentUserPassword());

      attemptLogin();
    }
  }

  private void updateLoginState()
  {
    // Only length is checked, so whitespace counts as text; this matches the TextUtils.isEmpty
    // test in attemptLogin.
    login.setEnabled(editUsername.getText().length() > 0 && editPassword.getText().length() > 0);
  }

  public static Intent createIntent(Context context, Intent intent)
  {
    return new Intent(context, LoginActivity.class)
        .putExtra(PARAM_EXTRA_INTENT, intent);
  }

  private void attemptLogin()
  {
    String username = editUsername.getText().toString();
    String password = editPassword.getText().toString();

    // Old errors are cleared first so a retry does not keep a stale message. Each empty field then
    // gets its own error, and the method returns without any network call.
    inputUsername.setError(null);
    inputPassword.setError(null);

    if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password))
    {
      if (TextUtils.isEmpty(username))
      {
        inputUsername.setError(getString(R.string.login_username_password_cannot_be_empty));
      }

      if ((TextUtils.isEmpty(password)))
      {
        inputPassword.setError(getString(R.string.login_username_password_cannot_be_empty));
      }

      return;
    }

    doLogin(username, password);
  }

  private void doLogin(String username, String password)
  {
    // userLogout runs before every attempt, including the auto-login started from onCreate.
    authManager.userLogout();

    // The login call runs on Schedulers.io and its result is delivered on the main thread for UI
    // work. The progress indicator appears on subscribe and is hidden on unsubscribe, which
    // follows both a result and an error.
    subscribe(authManager.login(username, password).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(() -> showProgress(R.string.authenticating_label, true))
        .doOnUnsubscribe(() -> showProgress(false)).subscribe(response -> {
      // A null response and any error both reach loginFailed with a null Error, so showLoginError
      // shows the generic login_error_label dialog in both cases.
      if (response != null)
      {
        loginSuccess(response.loginName, response.password, response.authToken);
      } else
      {
        loginFailed(username, password, null);
      }
    }, error -> {
      Timber.d(error, "Error while Login!");
      loginFailed(username, password, null);
    }));
  }

  /**
   * Passes the response values through to finishLogin unchanged.
   */
  void loginSuccess(String authUsername, String authPassword, String authToken)
  {
    finishLogin(authUsername, authPassword, authToken);
  }

  void loginFailed(String authUsername, String authPassword, Error error)
  {
    showLoginError(error);
  }

  protected void finishLogin(String authUsername, String authPassword, String authToken)
  {
    Log.i(TAG, "finishLogin()");

    // Covers both ways of arriving here: the stored Intent is started, and RESULT_OK is set for a
    // caller that used startActivityForResult.
    startActivity(afterLoginIntent);
    setResult(RESULT_OK);

    finish();
  }

  private void showLoginError(Error error)
  {
    // Invalid credentials mark both fields and show a dialog. An unspecified error shows the
    // no-connection dialog. Any other non-null code shows the server's message, a null code shows
    // nothing, and a null error shows the generic dialog.
    if (error != null)
    {
      if (error.getCode() == ErrorCode.E_INVALIDCREDENTIALS)
      {
        inputUsername.setErrorEnabled(true);
        inputUsername.setError(getString(R.string.login_error_label_incorrect_credentials));

        inputPassword.setErrorEnabled(true);
        inputPassword.setError(getString(R.string.login_error_label_incorrect_credentials));
        showInfoDialog(R.string.error_label, R.string.login_error_label_incorrect_credentials);
      } else if (error.getCode() == ErrorCode.E_UNSPECIFIEDERROR)
      {
        showInfoDialog(R.string.error_label, R.string.login_error_no_connection_label);
      } else if (error.getCode() != null) {
        showInfoDialog(getString(R.string.error_label),  error.getMessage());
      }
    } else
    {
      showInfoDialog(R.string.error_label, R.string.login_error_label);
    }
  }
}

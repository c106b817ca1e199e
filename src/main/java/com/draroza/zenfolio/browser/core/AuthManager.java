/*
 * Keeps the signed-in user's name, password, auth token and token expiry in shared preferences,
 * and runs the login flow against the model. login first requests a token and stores it, then
 * loads the private user and records the full login, which sets the expiry 24 hours ahead. Every
 * getter reads preferences on each call, so the state survives restarts and is shared by all
 * instances. A NotAuthenticatedEvent posted on the default EventBus sends the user back to the
 * login screen.
 */
package com.draroza.zenfolio.browser.core;

import android.content.Context;

import com.draroza.zenfolio.browser.ZenfolioApplication;
import com.draroza.zenfolio.browser.activity.Intents;
import com.draroza.zenfolio.browser.activity.LoginActivity;
import com.draroza.zenfolio.browser.activity.UserMainActivity;
import com.draroza.zenfolio.browser.event.NotAuthenticatedEvent;
import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.UserWithOptions;
import com.pixplicity.easyprefs.library.Prefs;

import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.functions.Func1;

public class AuthManager {


    private static final String PREF_CURRENT_USER = "pref_current_user";
    private static final String PREF_USER_PASSWORD = "pref_current_user_password";
    private static final String PREF_USER_TOKEN = "pref_current_user_token";
    private static final String PREF_USER_TOKEN_EXPIRY_DATE = "pref_current_user_token_expiry_date";

    private final Context context;
    private final Model model;

    public AuthManager(final Context context, final Model model) {
        this.context = context;
        this.model = model;

        // Registering here is what lets onEvent receive NotAuthenticatedEvent.
        EventBus.getDefault().register(this);

    }

    /**
     * Does not touch the expiry date; callers set or clear it separately.
     */
    private void setCurrentUser(String username, String password, String authtoken) {

        this.setCurrentUsername(username);
        this.setCurrentUserPassword(password);
        this.setCurrentUserAuthtoken(authtoken);


    }

    public boolean isCurrentUser(String username) {
        String currentUser = this.getCurrentUsername();

        // Compares ignoring case, so "User1" matches "user1". Returns false when no user is
        // stored.
        return currentUser != null && currentUser.equalsIgnoreCase(username);
    }

    public String getCurrentUsername() {
        return Prefs.getString(PREF_CURRENT_USER, (String)null);
    }

    private void setCurrentUsername(String username) {
        Prefs.putString(PREF_CURRENT_USER, username);
    }

    private void setCurrentUserAuthtoken(String token) {
        Prefs.putString(PREF_USER_TOKEN, token);
    }

    private void setCurrentUserAuthtokenExpiryDate(Date date) {
        // Zero marks "no expiry", and the getter turns zero back into null.
        Prefs.putLong(PREF_USER_TOKEN_EXPIRY_DATE, date == null ? 0 : date.getTime());
    }

    public String getCurrentUserAuthtoken() {
        return Prefs.getString(PREF_USER_TOKEN, (String)null);
    }

    public String getCurrentUserPassword() {
        return Prefs.getString(PREF_USER_PASSWORD, (String)null);
    }

    private void setCurrentUserPassword(String password) {
        Prefs.putString(PREF_USER_PASSWORD, password);
    }


    public Date getCurrentUserAuthtokenExpiryDate() {
        long time = Prefs.getLong(PREF_USER_TOKEN_EXPIRY_DATE, 0);
        return time == 0 ? null : new Date(time);
    }

    public boolean isAuthtokenExpired() {
        Date expiryDate = getCurrentUserAuthtokenExpiryDate();
        // With no stored expiry this returns false, so a missing date counts as not expired.
        return expiryDate != null && new Date().after(expiryDate);

    }

    private void userLogin(String username, String password, String token) {
        // The password is kept only for the automatic login that remember-me asks for.
        this.setCurrentUser(username, ((ZenfolioApplication) context).getConfig().getRememberMe() ? password : null, token);
        // The expiry is computed from the current time, so it counts from this call, not from when
        // the token was issued.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // The auth token is considered valid for 24 hours after login
        cal.add(Calendar.HOUR, 24);
        this.setCurrentUserAuthtokenExpiryDate(cal.getTime());
    }

    public boolean userLogout() {
        // Returns true only when a username was stored. The expiry date is cleared in both cases.
        boolean wasLoggedIn = false;
        if (this.getCurrentUsername() != null) {
            this.setCurrentUser(null, null, null);
            wasLoggedIn = true;
        }
        this.setCurrentUserAuthtokenExpiryDate(null);
        return wasLoggedIn;
    }

    @Subscribe
    public void onEvent(NotAuthenticatedEvent event) {
        // Opens the login screen on a fresh task stack and passes along an intent for the main
        // user screen.
        Intents.startAndClearStack(context, LoginActivity.createIntent(context, UserMainActivity.createIntent(context)));
    }

    public Observable<UserObject> login(final String username, final String password) {
        // concatMapDelayError holds back errors from the mapped streams until the source and all
        // active inner streams finish.
        return model.login(username, password)
                .concatMapDelayError(new Func1<ZenfolioResponse<String>, Observable<UserObject>>() {
                    @Override
                    public Observable<UserObject> call(final ZenfolioResponse<String> authTokenResponse) {

                        // A missing response, a reported error or an empty result logs the user
                        // out and emits a single null instead of failing the stream.
                        if (authTokenResponse == null || authTokenResponse.getError() != null || authTokenResponse.getResult() == null) {
                            AuthManager.this.userLogout();
                            return Observable.just(null);
                        }
                        // The token is saved before the private user is loaded, so it is already
                        // in preferences when that request runs. Its expiry is set only later, in
                        // userLogin.
                        AuthManager.this.setCurrentUserAuthtoken(authTokenResponse.getResult());

                        return model.loadPrivateUser(true, null).concatMapDelayError(new Func1<UserWithOptions, Observable<UserObject>>() {
                            @Override
                            public Observable<UserObject> call(UserWithOptions userWithOptions) {

                                // The bug reporter gets the user's primary email before the login
                                // is recorded.
                                BugReport.setEmail(userWithOptions.getPrimaryEmail());

                                // The stored name is the server's login name, not the one typed
                                // in, so a typed name that differs, for example in case, is
                                // replaced.
                                AuthManager.this.userLogin(userWithOptions.getLoginName(), password, authTokenResponse.getResult());
                                return Observable.just(new UserObject(userWithOptions.getLoginName(), password, authTokenResponse.getResult()));

                            }
                        });
                    }
                });

    }

    public static Date getAuthTokenExpiryDate(Date authtokenCreated) {
        return authtokenCreated;
    }

    /**
     * Result of a successful login. Its password is the one passed in, even when remember-me kept
     * it out of preferences.
     */
    public class UserObject {
        public final String loginName;
        public final String password;
        public final String authToken;

        private UserObject(String loginName, String password, String authToken) {
            this.loginName = loginName;
            this.password = password;
            this.authToken = authToken;
        }
    }
}

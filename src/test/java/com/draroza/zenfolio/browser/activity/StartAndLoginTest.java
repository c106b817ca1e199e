/*
 * Checks the app's launch routing and login flow under Robolectric. StartActivity chooses between
 * LoginActivity and UserMainActivity; the tests follow whichever start it records, and started()
 * peeks at the application's started-activity queue to see whether login led on to the main
 * screen. Token expiry is forced by writing a past time under the stored expiry key, after which
 * launch goes to login. With remember-me set, the login screen is expected to move on to the main
 * screen with nothing typed.
 */
package com.draroza.zenfolio.browser.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.R;
import com.pixplicity.easyprefs.library.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartAndLoginTest extends AppTestBase {

    /**
     * Launches StartActivity with nobody signed in and follows its start of LoginActivity; used by
     * the tests that begin signed out.
     */
    private LoginActivity startAtLogin() {
        Robolectric.buildActivity(StartActivity.class).setup();
        return followStartedActivity(LoginActivity.class);
    }

    /**
     * Peeks rather than takes, so the recorded start stays queued for a later
     * followStartedActivity; false when nothing has been started yet.
     */
    private boolean started(Class<? extends Activity> expected) {
        return shadowOf(app()).peekNextStartedActivity() != null
                && shadowOf(app()).peekNextStartedActivity().getComponent().getClassName().equals(expected.getName());
    }

    @Test
    public void freshInstallStartsAtLogin() {
        LoginActivity login = startAtLogin();

        assertTrue(login.findViewById(R.id.username).isShown());
        assertTrue(login.findViewById(R.id.password).isShown());
    }

    @Test
    public void loginButtonIsDisabledWhileAFieldIsEmpty() {
        LoginActivity login = startAtLogin();
        Button button = login.findViewById(R.id.login);

        // The button follows both fields: disabled with neither or only the username filled,
        // enabled once both have text, and disabled again when the username is cleared.
        assertFalse(button.isEnabled());
        type(login, R.id.username, "stubuser");
        assertFalse(button.isEnabled());
        type(login, R.id.password, "stubpass");
        assertTrue(button.isEnabled());
        type(login, R.id.username, "");
        assertFalse(button.isEnabled());
    }

    @Test
    public void wrongPasswordShowsTheLoginError() {
        LoginActivity login = startAtLogin();
        type(login, R.id.username, server.loginName());
        type(login, R.id.password, "wrong");
        login.findViewById(R.id.login).performClick();

        // Read from resources so the expected dialog text is whatever the resource holds.
        String message = login.getString(R.string.login_error_label);
        dialogShowing(message);
        // A failed login neither starts the main screen nor finishes the login activity, so the
        // user can retry.
        assertFalse(started(UserMainActivity.class));
        assertFalse(login.isFinishing());
    }

    @Test
    public void seededUserLogsInAndSeesTheirGalleries() {
        LoginActivity login = startAtLogin();
        type(login, R.id.username, server.loginName());
        type(login, R.id.password, server.password());
        login.findViewById(R.id.login).performClick();

        waitUntil("the main screen to start", () -> started(UserMainActivity.class));
        assertTrue(login.isFinishing());
        // After a successful login the auth manager keeps no password.
        assertNull(app().getAuthManager().getCurrentUserPassword());
        UserMainActivity main = followStartedActivity(UserMainActivity.class);
        // All three names, Travel, Portfolio and Best of, must appear from the seeded account's
        // groups and galleries before the wait ends.
        waitUntil("the user's groups and galleries", () -> showsText(screen(main), "Travel")
                && showsText(screen(main), "Portfolio") && showsText(screen(main), "Best of"));
    }

    @Test
    public void storedTokenStartsAtTheMainScreenUntilItExpires() {
        signIn();

        Robolectric.buildActivity(StartActivity.class).setup();
        followStartedActivity(UserMainActivity.class);

        // An expiry one second in the past makes the stored token count as expired, so the next
        // launch is expected to route to login.
        Prefs.putLong("pref_current_user_token_expiry_date", System.currentTimeMillis() - 1000);
        Robolectric.buildActivity(StartActivity.class).setup();
        followStartedActivity(LoginActivity.class);
    }

    @Test
    public void rememberMeLogsInAgainWhenTheTokenExpires() {
        LoginActivity login = startAtLogin();
        login.findViewById(R.id.remember_me).performClick();
        type(login, R.id.username, server.loginName());
        type(login, R.id.password, server.password());
        login.findViewById(R.id.login).performClick();
        waitUntil("the main screen to start", () -> started(UserMainActivity.class));
        followStartedActivity(UserMainActivity.class);

        // Same forced expiry as above, but with remember-me on the login screen still opens first
        // and is expected to sign in by itself; the wait ends only when it starts the main screen.
        Prefs.putLong("pref_current_user_token_expiry_date", System.currentTimeMillis() - 1000);
        Robolectric.buildActivity(StartActivity.class).setup();
        followStartedActivity(LoginActivity.class);
        waitUntil("the main screen without typing", () -> started(UserMainActivity.class));
    }

    @Test
    public void logoutFromUserInfoReturnsToLogin() {
        signIn();
        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class, UserMainActivity.createIntent(app())).setup().get();
        shadowOf(main).clickMenuItem(R.id.menu_main_user_info);
        UserInfoActivity info = followStartedActivity(UserInfoActivity.class);
        View logout = info.findViewById(R.id.logout);
        waitUntil("the logout button", logout::isShown);

        logout.performClick();
        String question = info.getString(R.string.logout_question);
        // The logout click only asks; answering the question dialog is what leads to the login
        // screen.
        confirm(question);
        waitUntil("the login screen to start", () -> started(LoginActivity.class));

        followStartedActivity(LoginActivity.class);
        assertTrue(info.isFinishing());
        // Logout clears the auth token as well as finishing the info screen.
        assertNull(app().getAuthManager().getCurrentUserAuthtoken());
    }
}

/*
 * Runs the app under Robolectric as a loop that takes each activity the application was asked to
 * start, builds it, waits for it to settle and prints it. Before building the next activity, the
 * loop pauses and stops the previous one. settle and print both use the same text walk (texts and
 * collect), so a screen counts as settled once its printed texts stop changing. The stub's URL is
 * published as a system property before the first activity starts. The stub is stopped in the
 * finally block even when a screen throws.
 */
package com.draroza.zenfolio.browser;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draroza.zenfolio.browser.activity.LoginActivity;
import com.draroza.zenfolio.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app for a person (README): starts the API stand-in, points the app at it, starts the
 * manifest's launcher activity, follows the activities that are started and prints each screen
 * with the texts it shows. With -Dzenfolio.login and -Dzenfolio.password it signs in on the login
 * screen; -Dzenfolio.port picks the stand-in's port (default: a free one).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /**
     * Its shadow records the intents passed to startActivity, which is how the loop finds the next
     * screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void run() throws Exception {
        // Integer.getInteger falls back to 0 when the property is missing or not a number.
        StubServer server = StubServer.start(Integer.getInteger("zenfolio.port", 0));
        // Set before the launch intent, so code that reads zenfolio.api.url while starting up
        // already sees the stub.
        System.setProperty("zenfolio.api.url", server.url());
        System.out.println("API stand-in at " + server.url());
        try {
            // Under Robolectric this only records the intent; the loop below is what builds the
            // activity.
            app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            ActivityController<? extends Activity> shown = null;
            Intent next;
            // getNextStartedActivity removes the intent, so each one is built once; the loop ends
            // when the current screen starts nothing further.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (shown != null) {
                    // The old screen is paused and stopped but never destroyed, as when one
                    // activity covers another.
                    shown.pause().stop();
                }
                // Fails the run if the component's class is missing or is not an Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // setup() takes the activity through create, start, resume and visible before
                // anything is read.
                shown = Robolectric.buildActivity(type, next).setup();
                settle(shown.get());
                print(shown.get());
                String login = System.getProperty("zenfolio.login");
                // peek leaves the intent queued, so if the login screen already started another
                // screen, the loop follows that one instead of typing.
                if (shown.get() instanceof LoginActivity && login != null && shadowOf(app).peekNextStartedActivity() == null) {
                    Activity screen = shown.get();
                    ((EditText) screen.findViewById(R.id.username)).setText(login);
                    ((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("zenfolio.password", ""));
                    // The button's own text is printed, masked and flattened by text().
                    System.out.println("-- typed the login and password, clicking " + text(screen.findViewById(R.id.login)));
                    screen.findViewById(R.id.login).performClick();
                    settle(screen);
                    // If signing in started a screen, the next loop pass prints it; otherwise the
                    // login screen is printed again, showing any error it now displays.
                    if (shadowOf(app).peekNextStartedActivity() == null) {
                        print(screen);
                    }
                }
            }
        } finally {
            server.stop();
        }
    }

    /** Idles the main looper while background work runs, until the screen stops changing or another starts. */
    private void settle(Activity activity) throws InterruptedException {
        // Hard cap of 15 s; the screen counts as stable after 1.5 s without change. Example: if
        // the texts change at 0 s and 0.4 s and then stay the same, the method returns at about
        // 1.9 s.
        long end = System.currentTimeMillis() + 15000;
        long stableSince = System.currentTimeMillis();
        // Starting from an empty string means a screen with no texts is treated as unchanged from
        // the first pass.
        String last = "";
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - stableSince < 1500) {
            // Runs the tasks queued on the main looper, such as results posted back by background
            // work.
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(app).peekNextStartedActivity() != null) {
                return;
            }
            String now = texts(activity);
            if (!now.equals(last)) {
                last = now;
                stableSince = System.currentTimeMillis();
            }
            // Leaves real time for background threads between passes.
            Thread.sleep(20);
        }
    }

    private void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        System.out.print(texts(activity));
    }

    private static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        // The latest dialog may belong to an earlier screen, so it is only included while it is
        // still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("  [dialog]\n");
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Views that are invisible or gone are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextInputLayout && ((TextInputLayout) view).getHint() != null) {
            out.append("  field: ").append(((TextInputLayout) view).getHint()).append('\n');
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Strips AppCompat from the class name, e.g. AppCompatButton is printed as Button.
            String kind = textView.getClass().getSimpleName().replace("AppCompat", "");
            // Text takes priority; the hint is printed only when the view is empty.
            if (textView.getText().length() > 0) {
                out.append("  ").append(kind).append(": ").append(text(textView)).append('\n');
            } else if (textView.getHint() != null) {
                out.append("  ").append(kind).append(" (hint): ").append(textView.getHint()).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String text(View view) {
        TextView textView = (TextView) view;
        String text = textView.getTransformationMethod() instanceof PasswordTransformationMethod
                ? textView.getText().toString().replaceAll(".", "*") : textView.getText().toString();
        // Newlines become spaces so each view stays on one output line.
        return text.replace('\n', ' ')
                + (textView.isEnabled() ? "" : " (disabled)");
    }
}

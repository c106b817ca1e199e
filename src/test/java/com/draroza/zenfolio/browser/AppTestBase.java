package com.draroza.zenfolio.browser;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draroza.zenfolio.browser.activity.GroupActivity;
import com.draroza.zenfolio.browser.activity.Intents;
import com.draroza.zenfolio.browser.activity.PhotoSetActivity;
import com.draroza.zenfolio.browser.activity.PhotoSetPagerActivity;
import com.draroza.zenfolio.browser.activity.StartActivity;
import com.draroza.zenfolio.browser.activity.UserMainActivity;
import com.draroza.zenfolio.browser.core.ImageLoaderPicasso;
import com.draroza.zenfolio.stub.StubServer;
import com.squareup.picasso.Picasso;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Runs the app under Robolectric against a fresh API stand-in on this machine for each test: the
 * zenfolio.api.url setting points the app's web client at it. Also holds the steps and screen
 * helpers that several test classes share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;

    private final List<Throwable> uncaught = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Screens of earlier tests in this sandbox stay registered on the process-wide EventBus
        // and would answer this test's events: each test gets a fresh default bus.
        Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
        defaultBus.setAccessible(true);
        defaultBus.set(null, null);
        // The app's crash reporter ends the process on an uncaught exception; here the test
        // records it instead and fails with it.
        uncaught.clear();
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> {
            System.err.println("Uncaught exception in " + thread.getName());
            error.printStackTrace();
            uncaught.add(error);
        });
        server = StubServer.start(0);
        System.setProperty("zenfolio.api.url", server.url());
    }

    @After
    public void stopServer() throws ReflectiveOperationException {
        closeWindows();
        stopImageLoader();
        server.stop();
        System.clearProperty("zenfolio.api.url");
        if (!uncaught.isEmpty()) {
            throw new AssertionError("Uncaught exception in a background thread", uncaught.get(0));
        }
    }

    /**
     * Robolectric keeps the main thread's Choreographer between tests, with the traversals that
     * this test's windows asked for. Taken down here, the windows can't lay out in the next test's
     * frames with this test's stopped image loader.
     */
    private void closeWindows() {
        WindowManagerGlobal.getInstance().closeAll(null, null, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric empties every looper's queue between tests. When that drops a statistics message
     * of a Picasso that is still working, Picasso's next one divides by zero on its own thread, so
     * the test's Picasso stops first.
     */
    private void stopImageLoader() throws ReflectiveOperationException {
        Field loaderField = ZenfolioApplication.class.getDeclaredField("imageLoader");
        loaderField.setAccessible(true);
        Object loader = loaderField.get(app());
        if (loader != null) {
            Field picassoField = ImageLoaderPicasso.class.getDeclaredField("picasso");
            picassoField.setAccessible(true);
            ((Picasso) picassoField.get(loader)).shutdown();
        }
    }

    protected ZenfolioApplication app() {
        return (ZenfolioApplication) RuntimeEnvironment.getApplication();
    }

    /** Signs the seeded user in through AuthManager, as LoginActivity does. */
    protected void signIn() {
        app().getAuthManager().login(server.loginName(), server.password()).toBlocking().single();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("Timed out waiting for " + what);
    }

    // ---------------------------------------------------------------- starting screens

    /** Starts the activity that the last startActivity asked for, as the system would. */
    protected <T extends Activity> T followStartedActivity(Class<T> expected) {
        return startedActivity(expected).get();
    }

    /** Pauses the caller and starts the activity it asked for, as the system would. */
    protected <T extends Activity> ActivityController<T> followStartedActivity(ActivityController<?> caller, Class<T> expected) {
        caller.pause();
        return startedActivity(expected);
    }

    private <T extends Activity> ActivityController<T> startedActivity(Class<T> expected) {
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(expected.getName())) {
            fail("Expected " + expected.getSimpleName() + " to be started, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup();
    }

    /** Ends the finished activity and hands its result back to the caller, which comes to the front. */
    protected void returnTo(ActivityController<?> caller, ActivityController<?> finished) {
        Activity done = finished.get();
        waitUntil(done.getClass().getSimpleName() + " to finish", done::isFinishing);
        finished.pause().stop().destroy();
        shadowOf(caller.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        caller.resume();
    }

    /** Hands the closed screen's result to the screen that asked for it. */
    protected void deliverResult(Activity caller, Activity closed) {
        waitUntil("the screen to close", closed::isFinishing);
        ShadowActivity shadow = shadowOf(closed);
        shadowOf(caller).receiveResult(closed.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** Signs in and starts the app as its launcher does: StartActivity routes a signed-in user to the main screen. */
    protected ActivityController<UserMainActivity> startMainSignedIn() {
        signIn();
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        return followStartedActivity(start, UserMainActivity.class);
    }

    /** Signs in and starts the app, then waits for the main screen's list to show the row. */
    protected ActivityController<UserMainActivity> startMainShowingRow(String title) {
        ActivityController<UserMainActivity> main = startMainSignedIn();
        waitUntil("the user's galleries", () -> row(main.get(), title) != null);
        return main;
    }

    /** Opens the signed-in user's main screen as the app's other screens do, once it shows the text. */
    protected UserMainActivity openMainScreen(String shownText) {
        UserMainActivity main = Robolectric.buildActivity(UserMainActivity.class, Intents.addClearStackFlags(UserMainActivity.createIntent(app()))).setup().get();
        waitUntil("the root group", () -> showsText(screen(main), shownText));
        return main;
    }

    /** Signs in and opens the seed's Alps 2019 gallery through the Travel group, once its three photos show. */
    protected PhotoSetActivity openAlpsGallery() {
        signIn();
        UserMainActivity main = openMainScreen("Travel");
        clickItem(screen(main), "Travel");
        GroupActivity travel = followStartedActivity(GroupActivity.class);
        waitUntil("the Travel group", () -> showsText(screen(travel), "Alps 2019"));
        clickItem(screen(travel), "Alps 2019");
        PhotoSetActivity gallery = followStartedActivity(PhotoSetActivity.class);
        waitUntil("the gallery", () -> showsText(screen(gallery), "A week in the mountains")
                && itemTitles(find(screen(gallery), RecyclerView.class)).size() == 3
                && findText(screen(gallery), "Cable car") != null);
        return gallery;
    }

    /** Signs in, starts the app and opens the first photo of the seed's Alps 2019 gallery in the pager. */
    protected PhotoSetPagerActivity openFirstAlpsPhoto() {
        UserMainActivity main = startMainSignedIn().get();
        waitUntil("the travel group", () -> showsText(screen(main), "Travel"));
        clickShownItem(screen(main), "Travel");
        GroupActivity group = followStartedActivity(GroupActivity.class);
        waitUntil("the Alps gallery", () -> showsText(screen(group), "Alps 2019"));
        clickShownItem(screen(group), "Alps 2019");
        PhotoSetActivity photoSet = followStartedActivity(PhotoSetActivity.class);
        RecyclerView grid = find(screen(photoSet), R.id.container, RecyclerView.class);
        waitUntil("the gallery's photos", () -> grid.getChildCount() == 3);
        grid.getChildAt(0).performClick();
        return followStartedActivity(PhotoSetPagerActivity.class);
    }

    /** Taps the shown list row with the title and starts the screen it opens, once that shows the title too. */
    protected <T extends Activity> T openRow(Activity activity, String title, Class<T> expected) {
        waitUntil(title, () -> findShownText(screen(activity), title) != null);
        clickShownItem(screen(activity), title);
        T opened = followStartedActivity(expected);
        waitUntil(title + " opened", () -> showsText(screen(opened), title));
        return opened;
    }

    // ---------------------------------------------------------------- finding views

    protected static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** True when a shown TextView in the tree holds the text. */
    protected static boolean showsText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (showsText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The first view of the type in the tree, depth first, that matches; or null. */
    protected static <V> V findFirst(View view, Class<V> type, Predicate<? super V> matches) {
        if (type.isInstance(view) && matches.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = findFirst(((ViewGroup) view).getChildAt(i), type, matches);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type in the tree, or null. */
    protected static <V> V find(View view, Class<V> type) {
        return findFirst(view, type, any -> true);
    }

    /** The view of the type with the id: fragments reuse the ids of their hosts' containers. */
    protected static <T extends View> T find(View view, int id, Class<T> type) {
        return findFirst(view, type, candidate -> candidate.getId() == id);
    }

    /** The first TextView in the tree whose text is the text, shown or not. */
    protected static TextView findText(View view, String text) {
        return findFirst(view, TextView.class, candidate -> candidate.getText().toString().equals(text));
    }

    /** The first shown TextView in the tree whose text is the text. */
    protected static TextView findShownText(View view, String text) {
        return findFirst(view, TextView.class, candidate -> candidate.isShown() && candidate.getText().toString().equals(text));
    }

    /** The item of a RecyclerView that holds the view. */
    protected static View listItemOf(View view) {
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Clicks the list or grid item that holds the text, shown or not (grid cells may hide their titles). */
    protected static void clickItem(View root, String text) {
        View view = findText(root, text);
        assertNotNull("No item " + text, view);
        listItemOf(view).performClick();
    }

    /** Clicks the list item that shows the text. */
    protected static void clickShownItem(View root, String text) {
        View view = findShownText(root, text);
        assertNotNull("Nothing shows " + text, view);
        listItemOf(view).performClick();
    }

    /** The shown row of the screen's list whose title is the text, or null. */
    protected static View row(Activity activity, String title) {
        RecyclerView list = find(screen(activity), RecyclerView.class);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.title);
            if (text != null && text.isShown() && title.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The grid cell of the photo, or null; a cell names its photo in the image's transition name. */
    protected static View photoCell(Activity activity, long photoId) {
        RecyclerView grid = find(screen(activity), RecyclerView.class);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (Long.toString(photoId).equals(ViewCompat.getTransitionName(grid.getChildAt(i).findViewById(R.id.photo)))) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** The titles of the list's bound items, in list order. */
    protected static List<String> itemTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                titles.add(((TextView) holder.itemView.findViewById(R.id.title)).getText().toString());
            }
        }
        return titles;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The error that the TextInputLayout shows under its field. */
    protected static CharSequence inputError(Activity activity, int inputId) {
        return ((TextInputLayout) activity.findViewById(inputId)).getError();
    }

    // ---------------------------------------------------------------- menus

    /** The item of the toolbar's menu. */
    protected static MenuItem menuItem(Activity activity, int id) {
        MenuItem item = toolbarMenu(activity).findItem(id);
        assertTrue("No menu item " + activity.getResources().getResourceEntryName(id), item != null);
        return item;
    }

    private static Menu toolbarMenu(Activity activity) {
        return find(screen(activity), R.id.toolbar, Toolbar.class).getMenu();
    }

    /** Picks an item of the toolbar's menu once it shows, as a tap on it or on its overflow entry does. */
    protected void clickMenu(Activity activity, int id) {
        waitUntil("menu item " + activity.getResources().getResourceEntryName(id), () -> {
            MenuItem item = toolbarMenu(activity).findItem(id);
            return item != null && item.isVisible();
        });
        toolbarMenu(activity).performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps an item of the selection's action bar, which must offer it. */
    protected static void clickSelectionAction(Activity activity, int id) {
        Menu menu = find(find(screen(activity), ActionBarContextView.class), ActionMenuView.class).getMenu();
        assertTrue(menu.findItem(id).isVisible());
        menu.performIdentifierAction(id, 0);
    }

    // ---------------------------------------------------------------- dialogs

    /** The dialog on top, once it shows the text. */
    @SuppressWarnings("unchecked")
    protected <T extends Dialog> T dialogShowing(String text) {
        waitUntil("a dialog with " + text, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && showsText(dialog.getWindow().getDecorView(), text);
        });
        return (T) ShadowDialog.getLatestDialog();
    }

    /** Answers the shown question with its positive button. */
    protected void confirm(String question) {
        this.<AlertDialog>dialogShowing(question).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Opens a row's options and taps one of them. */
    protected void chooseOption(Activity activity, String title, String option) {
        row(activity, title).findViewById(R.id.options).performClick();
        ListView options = this.<AlertDialog>dialogShowing(option).getListView();
        for (int i = 0; i < options.getCount(); i++) {
            if (option.contentEquals((CharSequence) options.getItemAtPosition(i))) {
                shadowOf(options).performItemClick(i);
                return;
            }
        }
    }

    /** Taps the entry of the list dialog now shown. */
    protected void chooseDialogEntry(String entry) {
        waitUntil("a dialog with " + entry, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof AlertDialog && dialog.isShowing() && positionOf(((AlertDialog) dialog).getListView(), entry) >= 0;
        });
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int position = positionOf(list, entry);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static int positionOf(ListView list, String entry) {
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            if (entry.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** The dialog shown last, once the app's pending work has shown it. */
    protected static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("No dialog shows", dialog != null && dialog.isShowing());
        return (AlertDialog) dialog;
    }

    /** Taps a button of the dialog shown last. */
    protected static void clickDialogButton(int which) {
        latestDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

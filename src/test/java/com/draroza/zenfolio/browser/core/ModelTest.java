/*
 * Exercises the Model and AuthManager against the test server through their Rx calls, each made
 * synchronous with toBlocking().single(). Tests sign in, change galleries, photos, groups,
 * favorites, messages and orders, then reload with forceReload true to see the server's state.
 * Others load with forceReload true first, make changes, then read with forceReload false to check
 * the local copies followed every change, and finally go offline to check that a forced reload
 * answers from those copies. Server refusals are expected to reach the caller as an
 * InvalidResponseException cause.
 */
package com.draroza.zenfolio.browser.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.activity.LoginActivity;
import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.Message;
import com.draroza.zenfolio.model.dto.PendingOrder;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoKey;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.PhotoSetUpdater;
import com.draroza.zenfolio.model.dto.PhotoUpdater;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import rx.Observable;

public class ModelTest extends AppTestBase {

    private Model model() {
        return app().getModel();
    }

    /**
     * Loads one photo set and blocks for its single result; forceReload false lets the local copy
     * answer.
     */
    private PhotoSet photoSet(boolean forceReload, long id) {
        return model().loadPhotoSet(forceReload, id).toBlocking().single().getGroupElement();
    }

    private static List<Long> photoIds(PhotoSet photoSet) {
        List<Long> ids = new ArrayList<>();
        for (Photo photo : photoSet.getPhotos()) {
            ids.add(photo.getId());
        }
        return ids;
    }

    private List<Long> elementIds(long groupId) {
        // Always forces a reload, so the ids reflect the server, or the local copy when offline.
        Group group = (Group) model().loadGroup(true, Model.GroupType.GROUP, groupId, server.loginName())
                .toBlocking().single().getGroupElement();
        List<Long> ids = new ArrayList<>();
        for (GroupElement element : group.getElements()) {
            ids.add(element.getId());
        }
        return ids;
    }

    private void goOffline() {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow ConnectivityManager reports that the device has
        // no connection.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    private static void assertRefused(Observable<?> call) {
        try {
            // single() wraps the call's error in a RuntimeException, so the test looks at the
            // cause, not the thrown exception itself.
            call.toBlocking().single();
        } catch (RuntimeException e) {
            assertTrue(String.valueOf(e), e.getCause() instanceof InvalidResponseException);
            return;
        }
        // Reached only when the call completed normally, which this helper treats as a failure.
        fail("Expected the call to be refused");
    }

    @Test
    public void loginAndWrongPassword() {
        AuthManager auth = app().getAuthManager();
        // A wrong password yields null from AuthManager and leaves no current user, while the
        // Model login reports E_INVALIDCREDENTIALS.
        assertNull(auth.login(server.loginName(), "wrong").toBlocking().single());
        assertNull(auth.getCurrentUsername());
        ZenfolioResponse<String> refused = model().login(server.loginName(), "wrong").toBlocking().single();
        assertEquals(ErrorCode.E_INVALIDCREDENTIALS, refused.getError().getCode());

        AuthManager.UserObject user = auth.login(server.loginName(), server.password()).toBlocking().single();
        assertEquals(server.loginName(), user.loginName);
        assertEquals(server.loginName(), auth.getCurrentUsername());
        // After a good login the user's name and an auth token are kept as current.
        assertNotNull(auth.getCurrentUserAuthtoken());
    }

    @Test
    public void galleryPhotosAfterUpdate() {
        signIn();
        PhotoUpdater photoUpdater = new PhotoUpdater();
        photoUpdater.setTitle("Lake at dawn");
        model().updatePhoto(101, photoUpdater).toBlocking().single();
        PhotoSetUpdater setUpdater = new PhotoSetUpdater();
        setUpdater.setTitle("Alps in May");
        model().updatePhotoSet(30, setUpdater).toBlocking().single();

        // Forces a reload so the titles come from the server after both updates.
        PhotoSet alps = photoSet(true, 30);
        assertEquals("Alps in May", alps.getTitle());
        assertEquals("Lake at dawn", alps.getPhotos().get(0).getTitle());
    }

    @Test
    public void moveAndDelete() {
        signIn();
        model().movePhotos(30, 32, Arrays.asList(101L, 102L)).toBlocking().single();
        // Moving photos 101 and 102 from set 30 to set 32 leaves only 103 in set 30.
        assertEquals(Collections.singletonList(103L), photoIds(photoSet(true, 30)));
        assertTrue(photoIds(photoSet(true, 32)).containsAll(Arrays.asList(101L, 102L, 105L)));

        model().deletePhotos(Arrays.asList(101L, 105L)).toBlocking().single();
        // Deleting 101 and 105 from set 32, which then held 101, 102, 105 and 106, leaves 102 and
        // 106 in that order.
        assertEquals(Arrays.asList(102L, 106L), photoIds(photoSet(true, 32)));

        model().deleteGroup(31, Model.GroupType.PHOTOSET).toBlocking().single();
        // Deleting photo set 31 leaves group 20 with only set 30.
        assertEquals(Collections.singletonList(30L), elementIds(20));
    }

    @Test
    public void localPhotoSetsFollowChangesAndServeOffline() {
        signIn();
        // Loading both sets first gives the Model local copies that the later changes have to keep
        // up to date.
        photoSet(true, 30);
        photoSet(true, 32);
        PhotoUpdater photoUpdater = new PhotoUpdater();
        photoUpdater.setTitle("Lake at dawn");
        model().updatePhoto(101, photoUpdater).toBlocking().single();
        model().movePhotos(30, 32, Arrays.asList(101L, 102L)).toBlocking().single();
        model().deletePhotos(Collections.singletonList(105L)).toBlocking().single();
        PhotoSetUpdater setUpdater = new PhotoSetUpdater();
        setUpdater.setTitle("Alps in May");
        model().updatePhotoSet(30, setUpdater).toBlocking().single();

        // Read with forceReload false, so these values come from the local copy changed by the
        // calls above.
        PhotoSet alps = photoSet(false, 30);
        assertEquals("Alps in May", alps.getTitle());
        assertEquals(Collections.singletonList(103L), photoIds(alps));
        // The stored photo count must drop to 1 with the list, not keep the count from before the
        // move.
        assertEquals(1, (int) alps.getPhotoCount());
        PhotoSet local = photoSet(false, 32);
        PhotoSet remote = photoSet(true, 32);
        assertEquals(photoIds(remote), photoIds(local));
        assertEquals(remote.getPhotoCount(), local.getPhotoCount());
        // Photo 101 is expected second in set 32 and to carry the title set before it was moved.
        assertEquals("Lake at dawn", local.getPhotos().get(1).getTitle());

        goOffline();
        // Offline, a forced reload is expected to answer from the local copy with the same ids.
        assertEquals(photoIds(local), photoIds(photoSet(true, 32)));
    }

    @Test
    public void localGroupsFollowMoveOffline() {
        signIn();
        // Loads the root group, a null id, so that the groups are held locally before the move.
        model().loadGroup(true, Model.GroupType.GROUP, null, server.loginName()).toBlocking().single();
        // Moves photo set 32 out of group 10 into group 20, as the checks below expect.
        model().moveGroup(32, 10L, 20, Model.GroupType.PHOTOSET).toBlocking().single();

        goOffline();
        assertTrue(elementIds(20).contains(32L));
        assertFalse(elementIds(10).contains(32L));
    }

    @Test
    public void favoritesSetShared() {
        signIn();
        FavoritesSet shared = model().saveShareFavoritesSet(server.loginName(), "For the wall", "Eve", "eve@example.com",
                "These two", Arrays.asList(new PhotoKey(101, null), new PhotoKey(106, null))).toBlocking().single();
        boolean listed = false;
        for (FavoritesSet set : model().loadSharedFavoritesSets(true).toBlocking().single()) {
            // Ors across every set, so the set is found wherever it appears in the list.
            listed |= set.getId() == shared.getId() && "For the wall".equals(set.getName());
        }
        assertTrue(listed);
    }

    @Test
    public void messageAddedAndDeleted() {
        signIn();
        Message added = model().addMessage("mb101", null, null, null, "Nice shot", false).toBlocking().single();
        List<Message> messages = model().loadMessages(true, "mb101", new Date(0), true).toBlocking().single();
        // The new message is expected first in the list of messages loaded for this photo.
        assertEquals("Nice shot", messages.get(0).getBody());

        model().deleteMessage("mb101", added.getIndex()).toBlocking().single();
        for (Message message : model().loadMessages(true, "mb101", new Date(0), true).toBlocking().single()) {
            // Checks each remaining message, since the deleted one may have been anywhere in the
            // list.
            assertFalse(message.getIndex() == added.getIndex());
        }
    }

    @Test
    public void orderAccepted() {
        signIn();
        List<PendingOrder> pending = model().loadPendingOrders(true, server.loginName()).toBlocking().single();
        assertEquals("ZF-7001", pending.get(0).getReferenceId());
        // Order 7001 is pending and its details offer approval before it is accepted.
        assertTrue(model().loadOrder(true, "ZF-7001").toBlocking().single().getShowApprove());

        model().acceptOrder(7001, "me@example.com", "Accepted", "Thanks", false, false, false, false).toBlocking().single();
        assertFalse(model().loadOrder(true, "ZF-7001").toBlocking().single().getShowApprove());
        // After acceptance the approve option is gone and the server refuses an approval.
        assertRefused(model().approveOrder(7001, "me@example.com", "Approved", "Thanks", false, false, false, false));
    }

    @Test
    public void errorsReachCallers() {
        signIn();
        // An unknown photo id is refused by the server.
        assertRefused(model().loadPhoto(true, 999999));

        app().getAuthManager().userLogout();
        // After logout the call is refused and the app is expected to start the login screen.
        assertRefused(model().loadPendingOrders(true, server.loginName()));
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}

/*
 * Checks the SQLite data provider by storing users, the upload queue, group hierarchies with their
 * photos, ToGo state, quick blog drafts and the default upload gallery, then reading them back.
 * Each test writes through the application's provider and reads through one built by reopened()
 * over the same database file. Fixture builders give every photo, gallery and group the fields the
 * round trip compares. The helpers opened here are kept in a list and closed after each test
 * together with the app provider's helper. A last test opens a database made at the previous
 * schema version with the current one.
 */
package com.draroza.zenfolio.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.draroza.zenfolio.browser.BuildConfig;
import com.draroza.zenfolio.browser.ZenfolioApplication;
import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.model.dto.AccessMask;
import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.DateTime;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.PhotoSetType;
import com.draroza.zenfolio.model.dto.UserWithOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * Writes go through the app's own provider; reads go through a second provider over the same
 * database file, as the app's next start opens it, so the writer's memory cache answers nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class DataProviderSQLTest {

    private static final String USER = "alice";
    private static final Date TAKEN_ON = new Date(1500000000000L);

    private ZenfolioApplication app;
    private DataProviderSQL store;
    /**
     * Every helper opened by a test, closed in closeDatabases so no file stays open into the next
     * test.
     */
    private final List<DatabaseHelper> opened = new ArrayList<DatabaseHelper>();

    @Before
    public void setUp() {
        app = (ZenfolioApplication) RuntimeEnvironment.getApplication();
        store = app.getDataProvider();
    }

    @After
    public void closeDatabases() {
        for (DatabaseHelper helper : opened) {
            helper.close();
        }
        // The app's provider has its own helper, which also has to be closed.
        store.helper.close();
    }

    @Test
    public void userIsStoredOnceFoundWithoutCaseAndDeleted() {
        UserWithOptions user = new UserWithOptions();
        user.setLoginName(USER);
        user.setDisplayName("Alice A");
        user.setPhotoCount(12);
        assertTrue(store.storeUser(user));
        user.setDisplayName("Alice B");
        // Storing the same login name twice must update the row, not add a second user.
        assertTrue(store.storeUser(user));

        DataProviderSQL read = reopened();
        assertEquals(1, read.getUsersCount());
        // Found by Alice although stored as alice, so the lookup ignores case.
        UserWithOptions stored = read.getUser("Alice");
        assertEquals("Alice B", stored.getDisplayName());
        assertEquals(12, stored.getPhotoCount());

        assertTrue(store.deleteUser(USER));
        // The read provider sees the deletion at once, since both providers use the same file.
        assertNull(read.getUser(USER));
        assertFalse(read.hasUser(USER));
    }

    @Test
    public void uploadQueueKeepsAnElementThroughItsStatusUntilRemoved() {
        UploadElement element = new UploadElement();
        element.setStatus(UploadElement.Status.ADDED);
        element.setPhotoSetId(200L);
        element.setUri(Uri.parse("content://media/external/images/media/7"));
        element.setUsername(USER);
        assertTrue(store.addUploadElement(element, USER));
        // Adding the element to the queue gives it an id, which later updates and deletes use.
        assertNotNull(element.getId());

        element.setUploadId("upload-1");
        element.setStatus(UploadElement.Status.COMPLETED);
        // Storing again updates the row that has the element's id.
        assertTrue(store.storeUploadElement(element));

        DataProviderSQL read = reopened();
        List<UploadElement> queue = read.getUploadElementList(USER);
        assertEquals(1, queue.size());
        UploadElement stored = queue.get(0);
        assertEquals(element.getId(), stored.getId());
        assertEquals("upload-1", stored.getUploadId());
        assertEquals(Long.valueOf(200), stored.getPhotoSetId());
        assertEquals(element.getUri(), stored.getUri());
        assertEquals(UploadElement.Status.COMPLETED, stored.getStatus());
        assertTrue(read.getUploadElementList("bob").isEmpty());
        // A null user name lists the queue for every user; here that is the one element.
        assertEquals(1, read.getUploadElementList(null).size());

        assertTrue(store.deleteUploadElements(element.getId()));
        assertTrue(read.getUploadElementList(USER).isEmpty());
        // Deleting removes the element from the queue, but it stays in the completed history with
        // a date.
        List<UploadElement> history = read.getUploadCompletedElementList(USER);
        assertEquals(1, history.size());
        assertNotNull(history.get(0).getDateInMiliseconds());
    }

    @Test
    public void groupHierarchyIsReadBackWithItsChildrenAndPhotos() {
        Photo video = photo(302, "Second");
        video.setDuration(90);
        GroupHierarchy<GroupElement> hierarchy = new GroupHierarchy<GroupElement>(
                group(100, gallery(200, photo(301, "First"), video)));
        hierarchy.setLastSynced(new Date(1000));
        assertTrue(store.storeGroupHierarchy(hierarchy));
        // Marks group 100 as this user's root so getRootGroupHierarchy can find it.
        assertTrue(store.storeRootGroupHierarchy(USER, 100));

        DataProviderSQL read = reopened();
        GroupHierarchy root = read.getRootGroupHierarchy(USER);
        assertEquals("Root", root.getGroupElement().getTitle());
        assertEquals(new Date(1000), root.getLastSynced());
        List<GroupElement> children = root.getChildGroupElements();
        assertEquals(1, children.size());
        assertEquals(200, children.get(0).getId());
        // The root's child count is read from the store: one gallery.
        assertEquals(Integer.valueOf(1), read.getGroupChildItemCount(100));

        GroupHierarchy child = read.getGroupHierarchy(200, true);
        PhotoSet set = (PhotoSet) child.getGroupElement();
        assertEquals("Gallery", set.getTitle());
        assertEquals(PhotoSetType.Gallery, set.getType());
        assertEquals(Arrays.asList(301L, 302L), ids(set.getPhotos()));
        // The parent id comes from the parent group list the gallery fixture sets.
        assertEquals(100, read.getParentGroupId(200));

        Photo first = set.getPhotos().get(0);
        assertEquals("First", first.getTitle());
        assertEquals("photos.example", first.getUrlHost());
        assertEquals("/img/s1/v1/p301", first.getUrlCore());
        assertEquals("image/jpeg", first.getMimeType());
        // Keywords, date, access type and access mask must survive the round trip, not just ids
        // and titles.
        assertEquals(Arrays.asList("sea", "sky"), first.getKeywords());
        assertEquals(TAKEN_ON, first.getTakenOn().getValue());
        assertEquals(AccessType.Password, first.getAccessDescriptor().getAccessType());
        assertEquals(EnumSet.of(AccessMask.ProtectOriginals), first.getAccessDescriptor().getAccessMask());
        assertEquals(90, set.getPhotos().get(1).getDuration());
    }

    @Test
    public void reloadedGalleryReplacesItsPhotoList() {
        assertTrue(store.storeGroupHierarchy(new GroupHierarchy<GroupElement>(
                gallery(200, photo(301, "First"), photo(302, "Second")))));
        assertTrue(store.storeGroupHierarchy(new GroupHierarchy<GroupElement>(
                gallery(200, photo(303, "Third"), photo(301, "First")))));

        // The second store replaces the list: 302 is gone and the new order 303, 301 is kept.
        assertEquals(Arrays.asList(303L, 301L), ids(reopened().getPhotos(200)));
    }

    @Test
    public void deletedPhotosAndElementsAreGone() {
        assertTrue(store.storeGroupHierarchy(new GroupHierarchy<GroupElement>(
                gallery(200, photo(301, "First"), photo(302, "Second")))));

        assertTrue(store.deletePhotos(Collections.singletonList(301L)));
        DataProviderSQL read = reopened();
        assertEquals(Collections.singletonList(302L), ids(read.getPhotos(200)));
        assertNull(read.getPhoto(301));

        assertTrue(store.deleteGroupHierarchy(200));
        // The writer's own cache must not answer for the deleted element either.
        assertNull(store.getGroupHierarchy(200, true));
        assertNull(read.getGroupHierarchy(200, true));
        assertFalse(read.hasGroupHierarchy(200));
    }

    @Test
    public void toGoStateIsListedForItsOwnerUntilTakenOff() {
        assertTrue(store.storeGroupHierarchy(new GroupHierarchy<GroupElement>(
                group(100, gallery(200, photo(301, "First"))))));
        Date synced = new Date(5000);
        assertTrue(store.setGroupHierarchyToGo(200, true));
        // Records when gallery 200 was last synced, which the ToGo list reads back.
        assertTrue(store.updateToGoGroupSyncStatus(200, synced));

        DataProviderSQL read = reopened();
        assertTrue(read.isGroupToGo(200));
        // Only the element marked to go is listed, not its parent group 100.
        assertFalse(read.isGroupToGo(100));
        assertEquals(Collections.singletonList(200L), read.listToGoGroupIds(USER));
        assertEquals(1, read.getToGoListSize(USER));
        // ToGo items are listed by owner, so another user sees none.
        assertTrue(read.listToGoGroupIds("bob").isEmpty());
        List<GroupHierarchy> toGo = read.listToGoGroupHierarchy(USER);
        assertEquals(1, toGo.size());
        assertEquals(Long.valueOf(200), toGo.get(0).getId());
        assertTrue(toGo.get(0).isToGo());
        assertEquals(synced, toGo.get(0).getToGoLastSynced());

        // Taking the item off makes it disappear from both the check and the list.
        assertTrue(store.setGroupHierarchyToGo(200, false));
        assertFalse(read.isGroupToGo(200));
        assertTrue(read.listToGoGroupHierarchy(USER).isEmpty());
    }

    @Test
    public void quickBlogPostDraftIsKeptPerPhoto() {
        DataProvider.QuickBlogPostData draft = new DataProvider.QuickBlogPostData();
        draft.title = "First title";
        draft.caption = "By the sea";
        draft.keywords = Arrays.asList("sea", "sky");
        assertTrue(store.storeQuickBlogPostDraft(301, draft));
        draft.title = "Second title";
        // Storing a second draft for the same photo replaces the first.
        assertTrue(store.storeQuickBlogPostDraft(301, draft));

        DataProviderSQL read = reopened();
        DataProvider.QuickBlogPostData stored = read.getQuickBlogPostDraft(301);
        assertEquals("Second title", stored.title);
        assertEquals("By the sea", stored.caption);
        assertEquals(Arrays.asList("sea", "sky"), stored.keywords);
        // A photo without a draft gives null.
        assertNull(read.getQuickBlogPostDraft(302));
    }

    @Test
    public void defaultUploadGalleryIsKeptBesideTheRootGroup() {
        assertTrue(store.storeRootGroupHierarchy(USER, 100));
        assertTrue(store.storeDefaultUploadGalleryId(USER, 200));

        DataProviderSQL read = reopened();
        assertEquals(Long.valueOf(200), read.getDefaultUploadGalleryId(USER));
        assertEquals(Long.valueOf(100), read.getRootGroupHierarchyId(USER));
        // The user config reports the upload gallery kept beside the root group id.
        assertEquals(Long.valueOf(200), read.getUserConfig(USER).getUploadGalleryId());
        // A user with nothing stored gives null.
        assertNull(read.getDefaultUploadGalleryId("bob"));
    }

    @Test
    public void aDatabaseOfTheVersionBeforeIsUpgraded() {
        String path = new File(app.getFilesDir(), "older.db").getPath();
        DatabaseHelper older = new DatabaseHelper(app, path, BuildConfig.DATABASE_VERSION - 1);
        opened.add(older);
        // Opening writes the older schema to the file; closing lets the next helper open it
        // afresh.
        older.getWritableDatabase();
        older.close();

        DatabaseHelper current = new DatabaseHelper(app, path, BuildConfig.DATABASE_VERSION);
        opened.add(current);
        // Opening with the current version must bring the file's version up to date.
        assertEquals(BuildConfig.DATABASE_VERSION, current.getReadableDatabase().getVersion());
    }

    private DataProviderSQL reopened() {
        // The same file the app's own provider writes, opened by a new helper as at the next
        // start.
        File file = new File(app.getFilesDir(), "database.db");
        DatabaseHelper helper = new DatabaseHelper(app, file.getPath(), BuildConfig.DATABASE_VERSION);
        opened.add(helper);
        return new DataProviderSQL(helper);
    }

    private static List<Long> ids(List<Photo> photos) {
        List<Long> ids = new ArrayList<Long>();
        for (Photo photo : photos) {
            ids.add(photo.getId());
        }
        return ids;
    }

    private static AccessDescriptor access() {
        AccessDescriptor access = new AccessDescriptor();
        access.setAccessType(AccessType.Password);
        access.setAccessMask(EnumSet.of(AccessMask.ProtectOriginals));
        access.setPasswordHint("hint");
        return access;
    }

    private static Photo photo(long id, String title) {
        Photo photo = new Photo();
        photo.setId(id);
        photo.setTitle(title);
        photo.setOwner(USER);
        photo.setMimeType("image/jpeg");
        photo.setUrlHost("photos.example");
        // The URL core ends with the id so that each photo's value differs.
        photo.setUrlCore("/img/s1/v1/p" + id);
        photo.setKeywords(Arrays.asList("sea", "sky"));
        photo.setTakenOn(new DateTime(TAKEN_ON));
        photo.setAccessDescriptor(access());
        return photo;
    }

    private static PhotoSet gallery(long id, Photo... photos) {
        PhotoSet set = new PhotoSet();
        set.setId(id);
        set.setTitle("Gallery");
        set.setOwner(USER);
        set.setType(PhotoSetType.Gallery);
        // Every gallery is placed under group 100, the id the group fixture uses.
        set.setParentGroups(Collections.singletonList(100L));
        set.setPhotos(new ArrayList<Photo>(Arrays.asList(photos)));
        // The photo count matches the photos given, so stored counts agree with the lists.
        set.setPhotoCount(photos.length);
        set.setAccessDescriptor(access());
        return set;
    }

    private static Group group(long id, GroupElement... elements) {
        Group group = new Group();
        group.setId(id);
        group.setTitle("Root");
        group.setOwner(USER);
        group.setElements(new ArrayList<GroupElement>(Arrays.asList(elements)));
        // The child count matches the elements given, which getGroupChildItemCount reads back.
        group.setImmediateChildrenCount(elements.length);
        group.setAccessDescriptor(access());
        return group;
    }
}

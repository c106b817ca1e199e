/*
 * Downloads missing thumbnails for ToGo groups so they can be browsed from the image cache.
 * onHandleIntent picks the root hierarchies, either one group id or all ToGo hierarchies of the
 * current user, and walks each one recursively. A group loads its children and its title photo,
 * and a photo set loads its photos. For each, the medium and full thumbnail uris missing from the
 * cache snapshot go into a per-element set in urlsToSync and are fetched. Fetch callbacks remove
 * uris from that set, and when it empties the element is marked COMPLETED or ERROR. Every step is
 * reported as a ToGoSyncEvent on the EventBus. The maps are instance fields, so entries stay
 * across the intents this service instance handles.
 */
package com.draroza.zenfolio.browser.sync;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.ZenfolioApplication;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.event.ToGoSyncEvent;
import com.draroza.zenfolio.browser.utils.TextUtils;
import com.draroza.zenfolio.core.DataProviderSQL;
import com.draroza.zenfolio.core.GroupHierarchy;
import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

/**
 * Using IntentService forces sequential threading
 *
 * Parameter is hierarchy groupId.
 * - larger than 0 - sync only this hierarchy node
 * - 0 - sync all in user.
 */
public class ToGoSyncService extends IntentService {

    private static final String TAG =
            ToGoSyncService.class.getName();

    /**
     * Extra key for the target group; a missing extra reads as 0, which means every hierarchy.
     */
    private final static String ARG_GROUP_ID = "groupId";
    private final static String NOTIFICATION_CHANNEL_ID = "togo_sync_notification_channel";
    /**
     * Id of the foreground notification shown while syncing.
     */
    private final static int NOTIFICATION_ID = 1;

    /**
     * These four are set again from the application at the start of every onHandleIntent.
     */
    private AuthManager authManager;
    private DataProviderSQL dataProvider;
    private Model model;
    private ImageLoader imageLoader;

    /**
     * Maps a photo set or group id to the uris still waiting for a fetch callback; an empty set
     * means that element is finished.
     */
    private final Map<Long, Set<String>> urlsToSync = new HashMap<>();
    /**
     * Root hierarchies being synced, keyed by hierarchy id.
     */
    private final Map<Long, GroupHierarchy> toGoList = new HashMap<>();
    /**
     * Maps a root hierarchy id to every child hierarchy loaded under it, filled by putChild.
     */
    private final Map<Long ,List<GroupHierarchy>> syncMap = new HashMap<>();



    public ToGoSyncService() {
        // IntentService uses this name for its worker thread.
        super("ToGoSyncService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // startService starts this service with startForegroundService from API 26, which asks it
        // to enter the foreground within seconds. It leaves the foreground when the service stops.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not add a second one.
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.menu_togo), NotificationManager.IMPORTANCE_LOW));
            startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .setContentTitle(getString(R.string.togo_sync_started))
                    .build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        dataProvider = ((ZenfolioApplication)getApplication()).getDataProvider();
        model = ((ZenfolioApplication)getApplication()).getModel();
        imageLoader = ((ZenfolioApplication)getApplication()).getImageLoader();
        authManager = ((ZenfolioApplication)getApplication()).getAuthManager();

        // createIntent(ctx, 42L) syncs only node 42; 0 and negative values both take the else
        // branch and sync all.
        long groupId =  intent.getLongExtra(ARG_GROUP_ID, 0);

        try {
            Timber.i("TOGO starting sync service...");

            List<GroupHierarchy> hierarchies = new ArrayList<>();

            if (groupId > 0) {
                GroupHierarchy hierarchy = dataProvider.getGroupHierarchy(groupId, true);
                toGoList.put(hierarchy.getId(), hierarchy);
                hierarchies.add(hierarchy);
            } else {
                String username = authManager.getCurrentUsername();
                // With no current username, hierarchies stays empty and only the completion
                // message is logged.
                if (!TextUtils.isEmpty(username)) {
                    hierarchies = dataProvider.listToGoGroupHierarchy(username);

                    for (GroupHierarchy h : hierarchies) {
                        toGoList.put(h.getId(), h);
                    }

                    Timber.i("TOGO username %s with %d groups", username, hierarchies.size());
                }
            }

            // The loads below run synchronously on this thread, but thumbnail fetches may report
            // back after this loop has ended.
            for (GroupHierarchy h : hierarchies) {
                synchronizeGroup(h);
            }

            Timber.i("TOGO sync completed");

        } catch (Exception e) {
            Timber.tag(TAG).e(e, "Exception while TOGO sync: ");
            EventBus.getDefault().post(new ToGoSyncEvent(null, ToGoSyncEvent.State.ERROR, null));
        }
    }

    private void synchronizeGroup(GroupHierarchy hierarchy) {
        // The root hierarchy is passed down unchanged, so every descendant is filed under the
        // root's id in syncMap.
        synchronizeGroupElement(hierarchy.getGroupElement(), hierarchy);
    }

    private void synchronizeGroupElement(GroupElement element, GroupHierarchy hierarchy) {

        // STARTED is posted for every element before loading; an element that is neither Group nor
        // PhotoSet gets only this event.
        onGroupSyncBegin(element.getId(), hierarchy);

        // A fresh cache snapshot is taken for each element.
        final Set<String> cachedUris = imageLoader.getCacheSnapshot();

        if (element instanceof Group) {
            Group group = (Group)element;
            synchronize(group, hierarchy, cachedUris);
        } else if (element instanceof PhotoSet) {
            PhotoSet photoSet = (PhotoSet)element;
            synchronize(photoSet, hierarchy, cachedUris);
        }
    }

    private void synchronize(PhotoSet photoSet, GroupHierarchy hierarchy, Set<String> cachedUris) {

        Timber.i("TOGO starting sync of PhotoSet '%s' id=%d with parent Group %d",
                photoSet.getTitle(), photoSet.getId(), hierarchy.getId());

        // single() blocks this worker thread until the load emits, and throws if it does not emit
        // exactly one item, which ends in the catch of onHandleIntent.
        GroupHierarchy<GroupElement> photoSetHierarchy = (GroupHierarchy) model.loadPhotoSet(true, photoSet.getId()).toBlocking().single();

        // When nothing loads, no fetch runs and neither COMPLETED nor ERROR follows STARTED.
        if (photoSetHierarchy != null && photoSetHierarchy.getGroupElement() != null) {
            putChild(hierarchy.getId(), photoSetHierarchy);

            Set<String> urlsSet = new HashSet<>();
            // The set is registered before any fetch starts so the callbacks can find it by id.
            urlsToSync.put(photoSet.getId(), urlsSet);

            PhotoSet ps = (PhotoSet) photoSetHierarchy.getGroupElement();

            if (ps.getTitlePhoto() != null) {
                // Each photo adds up to two uris and the set drops duplicates, so a set of 10
                // uncached photos plus a separate title photo gives 22 fetches.
                checkPhotoUpdateSet(urlsSet, ps.getTitlePhoto(), cachedUris);
            }

            for (Photo p : ps.getPhotos()) {
                checkPhotoUpdateSet(urlsSet, p, cachedUris);
            }

            // Progress is keyed by the id of the photo set argument, matching the urlsToSync key
            // above.
            doSyncUris(urlsSet, photoSet.getId(), hierarchy);
        }
    }

    private void doSyncUris(Set<String> urlsSet, long photoSetId, GroupHierarchy hierarchy) {

        // An empty set means every thumbnail was already cached, so the element completes at once
        // and its sync date is stored.
        if (!urlsSet.isEmpty()) {
            // start sync
            for (String url : new ArrayList<>(urlsSet)) {
                // Fetches report back through the listener callbacks, which remove the url from
                // urlsSet; an image already in memory reports at once, so the loop walks a copy.
                syncUri(photoSetId, url, hierarchy);
            }
        } else {
            onGroupSyncComplete(photoSetId, hierarchy);
        }
    }

    private void checkPhotoUpdateSet(Set<String> urlsSet, Photo photo, Set<String> cachedUris) {

        // Each photo is checked at two sizes, the medium and the full thumbnail type.
        String uriMed = ImageHelper.getThumbnailPhotoUri(photo, ImageHelper.getMediumThumbnailType(getApplicationContext()));
        String uriFull = ImageHelper.getThumbnailPhotoUri(photo, ImageHelper.getFullThumbnailType(getApplicationContext()));

        if (!cachedUris.contains(uriMed)) {
            urlsSet.add(uriMed);
        }

        if (!cachedUris.contains(uriFull)) {
            urlsSet.add(uriFull);
        }
    }

    private void synchronize(Group group, GroupHierarchy hierarchy, Set<String> cachedUris) {

        Timber.i("TOGO starting sync of Group '%s' id=%d with parent Group %d",
                group.getTitle(), group.getId(), hierarchy.getId());

        GroupHierarchy<GroupElement> gh =
                (GroupHierarchy) model.loadGroup(true, Model.GroupType.GROUP, group.getId(), group.getOwner()).toBlocking().single();

        // The loaded group is filed under the root id before its children are visited.
        putChild(hierarchy.getId(), gh);

        // title photo of the group must be downloaded

        if (((Group)gh.getGroupElement()).getTitlePhoto() != null) {
            // temp set of urls to be synced
            Set<String> urlsSet = new HashSet<>();
            // Only a group with a title photo gets an entry; a group without one posts STARTED and
            // then only its children report.
            urlsToSync.put(group.getId(), urlsSet);

            checkPhotoUpdateSet(urlsSet, ((Group) gh.getGroupElement()).getTitlePhoto(), cachedUris);

            doSyncUris(urlsSet, group.getId(), hierarchy);
        }

        // continue recursive down for child groups and photoSets

        for (GroupElement e : ((Group)gh.getGroupElement()).getElements()) {
            // Recursion depth follows the nesting of groups; each child goes back through
            // synchronizeGroupElement.
            synchronizeGroupElement(e, hierarchy);
        }
    }

    private void putChild(Long parentId, GroupHierarchy<GroupElement> gh) {
        List<GroupHierarchy> list = syncMap.get(parentId);
        if (list == null) {
            list = new ArrayList<>();
            syncMap.put(parentId, list);
        }
        // Entries are appended, so a child loaded twice under the same root appears twice.
        list.add(gh);
    }

    private void syncUri(final long photoSetId, final String uri, final GroupHierarchy rootGroup) {
        imageLoader.fetchImage(Uri.parse(uri), new ImageLoader.OnFetchImageListener() {
            @Override
            public void onSucces() {
                // Both callbacks carry the same ids so the matching set in urlsToSync can be
                // updated.
                onUriSyncSuccess(photoSetId, uri, rootGroup);
            }

            @Override
            public void onError() {
                onUriSyncError(photoSetId, uri, rootGroup);
            }
        });
    }

    private void onUriSyncError(long photoSetId, String uri, GroupHierarchy rootGroup) {
        Set<String> tmp = urlsToSync.get(photoSetId);
        if (tmp != null) {
            // The failed uri is done with too; when it was the last one, ERROR is posted.
            tmp.remove(uri);
            // The last callback decides the outcome: with 3 uris where the first fails and the
            // other two succeed, COMPLETED is posted; if the last one fails, ERROR is posted and
            // no sync date is stored.
            if (tmp.isEmpty()) {
                onGroupSyncError(photoSetId, rootGroup);
            }
        }
    }

    private void onUriSyncSuccess(long photoSetId, String uri, GroupHierarchy rootGroup) {

        // PENDING is posted for each successful uri before it is removed, so 3 successes give 3
        // PENDING events and then one COMPLETED.
        onGroupSyncProgress(photoSetId, rootGroup);

        Set<String> tmp = urlsToSync.get(photoSetId);
        if (tmp != null) {
            tmp.remove(uri);
            if (tmp.isEmpty()) {
                onGroupSyncComplete(photoSetId, rootGroup);
            }
        }
    }

    private void onGroupSyncProgress(long photoSetId, GroupHierarchy rootGroup) {
        EventBus.getDefault().post(new ToGoSyncEvent(photoSetId, ToGoSyncEvent.State.PENDING, null));
    }

    private void onGroupSyncBegin(long groupId, GroupHierarchy rootGroup) {
        EventBus.getDefault().post(new ToGoSyncEvent(groupId, ToGoSyncEvent.State.STARTED, null));
    }

    // group is completed
    private void onGroupSyncComplete(long photoSetId, GroupHierarchy rootGroup) {

        // The sync date is persisted only here, on completion.
        Date newSyncDate = new Date();

        dataProvider.updateToGoGroupSyncStatus(photoSetId, newSyncDate);

        EventBus.getDefault().post(new ToGoSyncEvent(photoSetId, ToGoSyncEvent.State.COMPLETED, newSyncDate));
    }

    // error
    private void onGroupSyncError(long photoSetId, GroupHierarchy rootGroup) {
        // On error the date only travels in the event and is not saved.
        Date newSyncDate = new Date();

        EventBus.getDefault().post(new ToGoSyncEvent(photoSetId, ToGoSyncEvent.State.ERROR, newSyncDate));
    }

    /**
     * Passing 0 asks for a sync of every ToGo hierarchy of the current user.
     */
    public static Intent createIntent(Context context, Long groupId) {
        return new Intent(context, ToGoSyncService.class)
                .putExtra(ARG_GROUP_ID, groupId);
    }

    public static void startService(Context context, Long groupId) {
        Intent intent = ToGoSyncService.createIntent(context, groupId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A service started this way must call startForeground soon after starting, which
            // onCreate does from API 26.
            ContextCompat.startForegroundService(context, intent);
        } else {
            context.startService(intent);
        }
    }
}

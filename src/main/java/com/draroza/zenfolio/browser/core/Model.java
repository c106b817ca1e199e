package com.draroza.zenfolio.browser.core;

import com.draroza.zenfolio.browser.event.NotAuthenticatedEvent;
import com.draroza.zenfolio.browser.utils.CategoryUtils;
import com.draroza.zenfolio.core.DataProvider;
import com.draroza.zenfolio.core.DataProviderSQL;
import com.draroza.zenfolio.core.GroupHierarchy;
import com.draroza.zenfolio.core.UploadElement;
import com.draroza.zenfolio.core.UserConfig;
import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.AccessUpdater;
import com.draroza.zenfolio.model.dto.Category;
import com.draroza.zenfolio.model.dto.DateTime;
import com.draroza.zenfolio.model.dto.ErrorCode;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.GroupUpdater;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.Message;
import com.draroza.zenfolio.model.dto.OrderDetails;
import com.draroza.zenfolio.model.dto.PendingOrder;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoKey;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.PhotoSetType;
import com.draroza.zenfolio.model.dto.PhotoSetUpdater;
import com.draroza.zenfolio.model.dto.PhotoUpdater;
import com.draroza.zenfolio.model.dto.ShiftOrder;
import com.draroza.zenfolio.model.dto.SortOrder;
import com.draroza.zenfolio.model.dto.UserWithOptions;
import com.draroza.zenfolio.model.dto.VideoPlaybackMode;
import com.draroza.zenfolio.utils.CollectionUtils;
import com.draroza.zenfolio.web.ZenfolioClient;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import timber.log.Timber;

/**
 * The one place screens get their data from. Remote calls go through the web client and keep the
 * local copies in the database up to date; groups and photo sets are served from the local copy
 * when it is complete and no reload is asked for, and the local copy also stands in when the
 * server cannot be reached. Every Observable does its work when subscribed.
 */
public class Model {

    /**
     * Kind of element a group id names.
     */
    public enum GroupType {
        GROUP, PHOTOSET
    }

    /**
     * One category in the category tree. The root node has no category.
     */
    public static class CategoryNode {
        private final Category category;
        private CategoryNode parentNode;
        private Map<Integer, CategoryNode> childNodes;

        CategoryNode(Category category) {
            this.category = category;
        }

        public Category getCategory() {
            return category;
        }

        public CategoryNode getParentNode() {
            return parentNode;
        }

        /**
         * Children by category code, or null when the node has none.
         */
        public Map<Integer, CategoryNode> getChildNodes() {
            return childNodes;
        }

        void addChildNode(CategoryNode node) {
            if (childNodes == null) {
                childNodes = new LinkedHashMap<>();
            }
            childNodes.put(node.getCategory().getCode(), node);
            node.parentNode = this;
        }
    }

    /**
     * The service's categories, by code and as a tree: main categories (X000000) under the root,
     * sub-categories (XXXX000) under their main category, the rest under their sub-category.
     */
    public static class CategoryResult {
        private final Map<Integer, Category> categories = new LinkedHashMap<>();
        private final Map<Integer, CategoryNode> categoryNodes = new LinkedHashMap<>();
        private final CategoryNode categoryNode = new CategoryNode(null);

        CategoryResult(List<Category> list) {
            if (list != null) {
                for (Category category : list) {
                    categories.put(category.getCode(), category);
                    categoryNodes.put(category.getCode(), new CategoryNode(category));
                }
            }
            for (CategoryNode node : categoryNodes.values()) {
                int code = node.getCategory().getCode();
                CategoryNode parent = null;
                if (!CategoryUtils.isMainCategory(code)) {
                    int parentCode = CategoryUtils.isSubCategory(code) ? CategoryUtils.getMainCategory(code) : CategoryUtils.getSubCategory(code);
                    parent = categoryNodes.get(parentCode);
                }
                (parent != null ? parent : categoryNode).addChildNode(node);
            }
        }

        public Map<Integer, Category> getCategories() {
            return categories;
        }

        public Map<Integer, CategoryNode> getCategoryNodes() {
            return categoryNodes;
        }

        /**
         * The root of the tree.
         */
        public CategoryNode getCategoryNode() {
            return categoryNode;
        }
    }

    private final DataProviderSQL dataProvider;
    private final ZenfolioClient client;
    private final GroupModel groupModel;
    private final Config config;

    private volatile CategoryResult categoryResult;

    /**
     * Photos picked as favorites, by username; kept for the life of the process.
     */
    private final Map<String, List<PhotoKey>> clientFavorites = new HashMap<>();

    public Model(DataProviderSQL dataProvider, ZenfolioClient client, Config config) {
        this.dataProvider = dataProvider;
        this.client = client;
        this.groupModel = new GroupModel(dataProvider);
        this.config = config;
    }

    // ---------------------------------------------------------------- users

    /**
     * Answers the server's response as it is, failed logins included.
     */
    public Observable<ZenfolioResponse<String>> login(String username, String password) {
        return client.authenticatePlain(username, password);
    }

    /**
     * The authenticated user's profile, stored as that user.
     */
    public Observable<UserWithOptions> loadPrivateUser(boolean forceReload, String username) {
        return Observable.defer(() -> {
            UserWithOptions local = username != null ? dataProvider.getUser(username) : null;
            if (!forceReload && local != null) {
                return Observable.just(local);
            }
            return orLocal(result(client.loadPrivateProfile()).map(user -> {
                dataProvider.storeUser(user);
                return user;
            }), local);
        });
    }

    /**
     * A user's public profile. Only an account stored on the device can stand in offline.
     */
    public Observable<UserWithOptions> loadUser(boolean forceReload, String username) {
        return Observable.defer(() -> orLocal(result(client.loadPublicProfile(username)), dataProvider.getUser(username)));
    }

    public Observable<List<PhotoSet>> loadUserFeaturedSets(boolean forceReload, String username) {
        return loadUser(forceReload, username).map(user -> nonNull(user.getFeaturedPhotoSets()));
    }

    public Observable<List<PhotoSet>> loadUserRecentSets(boolean forceReload, String username) {
        return loadUser(forceReload, username).map(user -> nonNull(user.getRecentPhotoSets()));
    }

    // ---------------------------------------------------------------- groups and photo sets

    /**
     * A photo set's hierarchy whose element is read as a PhotoSet.
     */
    public static class PhotoSetHierarchy extends GroupHierarchy<GroupElement> {

        public PhotoSetHierarchy(PhotoSet photoSet) {
            super(photoSet);
        }

        /**
         * A copy of a hierarchy that holds a photo set.
         */
        PhotoSetHierarchy(GroupHierarchy hierarchy) {
            super(hierarchy.getGroupElement());
            setLastSynced(hierarchy.getLastSynced());
            setToGoLastSynced(hierarchy.getToGoLastSynced());
            setToGo(hierarchy.isToGo());
            setLastUpdated(hierarchy.getLastUpdated());
        }

        @Override
        public PhotoSet getGroupElement() {
            return (PhotoSet) super.getGroupElement();
        }
    }

    /**
     * With no group id, the root group of the user's hierarchy. A photo set is answered without
     * its photos unless the local copy has them, and is not stored.
     */
    public Observable<GroupHierarchy<GroupElement>> loadGroup(boolean forceReload, GroupType groupType, Long groupId, String username) {
        if (groupId == null) {
            return loadUserRootGroup(forceReload, username);
        }
        if (groupType == GroupType.PHOTOSET) {
            return loadHierarchy(forceReload, groupId, true,
                    result(client.loadPhotoSet(groupId, InformationLevel.Level1, false)), false);
        }
        return loadHierarchy(forceReload, groupId, false,
                result(client.loadGroup(groupId, InformationLevel.Full, true)), true);
    }

    public Observable<GroupHierarchy<GroupElement>> loadUserRootGroup(String username) {
        return loadUserRootGroup(false, username);
    }

    private Observable<GroupHierarchy<GroupElement>> loadUserRootGroup(boolean forceReload, String username) {
        return Observable.defer(() -> {
            Long rootId = dataProvider.getRootGroupHierarchyId(username);
            GroupHierarchy<GroupElement> local = rootId != null ? dataProvider.getGroupHierarchy(rootId, false) : null;
            if (!forceReload && isComplete(local)) {
                return Observable.just(local);
            }
            return orLocal(result(client.loadGroupHierarchy(username)).map(root -> {
                GroupHierarchy<GroupElement> hierarchy = storeHierarchy(new GroupHierarchy<GroupElement>(root));
                // Storing the root id replaces the user's config row, so it is done only when the
                // id changes.
                if (rootId == null || rootId != root.getId()) {
                    dataProvider.storeRootGroupHierarchy(username, root.getId());
                }
                return hierarchy;
            }), local);
        });
    }

    /**
     * The photo set with all its photos.
     */
    public Observable<PhotoSetHierarchy> loadPhotoSet(boolean forceReload, long photoSetId) {
        return Observable.defer(() -> {
            GroupHierarchy stored = dataProvider.getGroupHierarchy(photoSetId, true);
            PhotoSetHierarchy local = stored != null && stored.getGroupElement() instanceof PhotoSet ? new PhotoSetHierarchy(stored) : null;
            if (local != null) {
                // A copy served from the provider's memory cache does not carry the ToGo flag.
                local.setToGo(dataProvider.isGroupToGo(photoSetId));
            }
            if (!forceReload && isComplete(local)) {
                return Observable.just(local);
            }
            return orLocal(result(client.loadPhotoSet(photoSetId, InformationLevel.Full, true))
                    .map(photoSet -> storeHierarchy(new PhotoSetHierarchy(photoSet))), local);
        });
    }

    /**
     * The local copy when it is complete and no reload is asked for; otherwise the server's copy,
     * stored when asked. The local copy, complete or not, stands in when the server cannot be
     * reached; an error answered by the server is passed on.
     */
    @SuppressWarnings("unchecked")
    private Observable<GroupHierarchy<GroupElement>> loadHierarchy(boolean forceReload, long id, boolean includePhotos,
                                                                   Observable<? extends GroupElement> remote, boolean store) {
        return Observable.defer(() -> {
            GroupHierarchy<GroupElement> local = dataProvider.getGroupHierarchy(id, includePhotos);
            if (local != null) {
                // A copy served from the provider's memory cache does not carry the ToGo flag.
                local.setToGo(dataProvider.isGroupToGo(id));
            }
            if (!forceReload && isComplete(local)) {
                return Observable.just(local);
            }
            return orLocal(remote.map(element -> {
                GroupHierarchy<GroupElement> hierarchy = new GroupHierarchy<>(element);
                return store ? storeHierarchy(hierarchy) : hierarchy;
            }), local);
        });
    }

    /**
     * A copy loaded on its own (not only listed in its parent) that has its children or photos.
     */
    private static boolean isComplete(GroupHierarchy hierarchy) {
        if (hierarchy == null || hierarchy.getLastSynced() == null || hierarchy.getGroupElement() == null) {
            return false;
        }
        GroupElement element = hierarchy.getGroupElement();
        if (element instanceof Group) {
            return ((Group) element).getElements() != null;
        }
        if (element instanceof PhotoSet) {
            return ((PhotoSet) element).getPhotos() != null;
        }
        return true;
    }

    /**
     * Stores the element, its children and photos as loaded now. Storing replaces the rows of the
     * element and of every child, which clears their ToGo state, so the owner's ToGo entries are
     * read first and written back after.
     */
    private <H extends GroupHierarchy<GroupElement>> H storeHierarchy(H hierarchy) {
        GroupElement element = hierarchy.getGroupElement();
        hierarchy.setLastSynced(new Date());
        hierarchy.setLastUpdated(getModifiedOn(element));

        List<GroupHierarchy> toGoList = element.getOwner() != null
                ? dataProvider.listToGoGroupHierarchy(element.getOwner()) : Collections.<GroupHierarchy>emptyList();
        for (GroupHierarchy toGo : toGoList) {
            if (toGo.getId() == element.getId()) {
                hierarchy.setToGo(true);
                hierarchy.setToGoLastSynced(toGo.getToGoLastSynced());
            }
        }

        if (!dataProvider.storeGroupHierarchy(hierarchy)) {
            Timber.w("Local copy of group id=%d not stored", element.getId());
        }

        for (GroupHierarchy toGo : toGoList) {
            if (toGo.getId() != element.getId()) {
                dataProvider.setGroupHierarchyToGo(toGo.getId(), true);
                if (toGo.getToGoLastSynced() != null) {
                    dataProvider.updateToGoGroupSyncStatus(toGo.getId(), toGo.getToGoLastSynced());
                }
            }
        }
        return hierarchy;
    }

    private static Date getModifiedOn(GroupElement element) {
        DateTime modifiedOn = element.getModifiedOn();
        return modifiedOn != null ? modifiedOn.getValue() : null;
    }

    /**
     * A new set, like a new group, gets the settings' default access unless that is "same as
     * containing group".
     */
    public Observable<PhotoSet> createPhotoSet(long groupId, PhotoSetType photoSetType, PhotoSetUpdater updater) {
        return result(client.createPhotoSet(groupId, photoSetType, updater))
                .doOnNext(photoSet -> updateLocal(() -> groupModel.createGroupHierarchy(groupId, photoSet)))
                .flatMap(photoSet -> config.getDefaultAccessControl().getIsDerived() ? Observable.just(photoSet)
                        : updatePhotoSetAccessControl(photoSet.getId(), config.getDefaultAccessControl()));
    }

    public Observable<PhotoSet> updatePhotoSet(long photoSetId, PhotoSetUpdater updater) {
        return result(client.updatePhotoSet(photoSetId, updater))
                .doOnNext(photoSet -> updateLocal(() -> {
                    // The answer may come without photos; the stored ones are kept.
                    if (photoSet.getPhotos() == null) {
                        GroupHierarchy local = dataProvider.getGroupHierarchy(photoSetId, true);
                        if (local != null && local.getGroupElement() instanceof PhotoSet) {
                            photoSet.setPhotos(((PhotoSet) local.getGroupElement()).getPhotos());
                        }
                    }
                    groupModel.updateGroupHierarchy(photoSet);
                }));
    }

    public Observable<PhotoSet> updatePhotoSetAccessControl(long photoSetId, AccessUpdater accessUpdater) {
        return result(client.updatePhotoSetAccess(photoSetId, accessUpdater))
                .doOnNext(photoSet -> updateLocal(() -> groupModel.updateAccessControl(photoSetId, accessUpdater)));
    }

    public Observable<Group> createGroup(long parentId, GroupUpdater updater) {
        return result(client.createGroup(parentId, updater))
                .doOnNext(group -> updateLocal(() -> groupModel.createGroupHierarchy(parentId, group)))
                .flatMap(group -> config.getDefaultAccessControl().getIsDerived() ? Observable.just(group)
                        : updateGroupAccessControl(group.getId(), config.getDefaultAccessControl()));
    }

    public Observable<Group> updateGroup(long groupId, GroupUpdater updater) {
        return result(client.updateGroup(groupId, updater))
                .doOnNext(group -> updateLocal(() -> {
                    // The answer may come without the children; the stored ones are kept.
                    if (group.getElements() == null) {
                        GroupHierarchy local = dataProvider.getGroupHierarchy(groupId, false);
                        if (local != null && local.getGroupElement() instanceof Group) {
                            group.setElements(((Group) local.getGroupElement()).getElements());
                        }
                    }
                    groupModel.updateGroupHierarchy(group);
                }));
    }

    public Observable<Group> updateGroupAccessControl(long groupId, AccessUpdater accessUpdater) {
        return result(client.updateGroupAccess(groupId, accessUpdater))
                .doOnNext(group -> updateLocal(() -> groupModel.updateAccessControl(groupId, accessUpdater)));
    }

    /**
     * The set is loaded again afterwards, so its stored photos are in the new order.
     */
    public Observable<Boolean> reorderPhotoSet(long photoSetId, ShiftOrder shiftOrder) {
        return done(client.reorderPhotoSet(photoSetId, shiftOrder))
                .concatMap(ok -> loadPhotoSet(true, photoSetId).map(hierarchy -> ok));
    }

    /**
     * indexArray[i] is the old index of the photo that goes to position i. Answers the set as
     * loaded again afterwards.
     */
    public Observable<PhotoSet> reindexPhotoSet(long photoSetId, int[] indexArray) {
        return done(client.reindexPhotoSet(photoSetId, 0, indexArray))
                .concatMap(ok -> loadPhotoSet(true, photoSetId))
                .map(PhotoSetHierarchy::getGroupElement);
    }

    /**
     * Elements go to the front of the target group.
     */
    public Observable<Boolean> moveGroup(long elementId, Long parentGroupId, long targetGroupId, GroupType groupType) {
        Observable<ZenfolioResponse<Void>> call = groupType == GroupType.PHOTOSET
                ? client.movePhotoSet(elementId, targetGroupId, 0)
                : client.moveGroup(elementId, targetGroupId, 0);
        return done(call).doOnNext(ok -> updateLocal(() -> {
            if (groupModel.hasGroup(elementId) && groupModel.hasGroup(targetGroupId)) {
                groupModel.moveGroup(elementId, targetGroupId, 0);
            }
        }));
    }

    /**
     * Only the element's own stored copy is dropped. The parent's copy, which the provider may hand
     * out from memory to the screen showing it, is left to that screen: it takes the element out by
     * position and then loads the parent again.
     */
    public Observable<Boolean> deleteGroup(long groupId, GroupType groupType) {
        Observable<ZenfolioResponse<Void>> call = groupType == GroupType.PHOTOSET
                ? client.deletePhotoSet(groupId)
                : client.deleteGroup(groupId);
        return done(call).doOnNext(ok -> updateLocal(() -> dataProvider.deleteGroupHierarchy(groupId)));
    }

    public Observable<Boolean> setAsCoverPhoto(PhotoSet photoSet, Photo photo) {
        return done(client.setPhotoSetTitlePhoto(photoSet.getId(), photo.getId()))
                .doOnNext(ok -> updateLocal(() -> groupModel.setTitlePhoto(photoSet.getId(), photo)));
    }

    public Observable<Boolean> setAsGroupCover(long groupId, long photoId) {
        return done(client.setGroupTitlePhoto(groupId, photoId))
                .doOnNext(ok -> updateLocal(() -> {
                    Photo photo = dataProvider.getPhoto(photoId);
                    if (photo != null) {
                        groupModel.setTitlePhoto(groupId, photo);
                    }
                }));
    }

    // ---------------------------------------------------------------- photos

    /**
     * The photo with all its details; a stored copy serves when it has them all.
     */
    public Observable<Photo> loadPhoto(boolean forceReload, long photoId) {
        return Observable.defer(() -> {
            Photo local = dataProvider.getPhoto(photoId);
            if (!forceReload && local != null && local.getInformationLevel() == InformationLevel.Full) {
                return Observable.just(local);
            }
            return orLocal(result(client.loadPhoto(photoId, InformationLevel.Full)).map(photo -> {
                dataProvider.updatePhoto(photo, InformationLevel.Full);
                return photo;
            }), local);
        });
    }

    /**
     * The photos in the order of the ids.
     */
    public Observable<List<Photo>> loadPhotos(List<?> photoIds) {
        return Observable.from(photoIds).concatMap(id -> loadPhoto(false, (Long) id)).toList();
    }

    /**
     * The photo is also replaced in the stored copy of its gallery, which the provider may serve
     * from memory; its row is written last, so it keeps the Full level.
     */
    public Observable<Photo> updatePhoto(long photoId, PhotoUpdater updater) {
        return result(client.updatePhoto(photoId, updater))
                .doOnNext(photo -> {
                    updateLocal(() -> groupModel.updatePhoto(photo.getGallery(), photo));
                    updateLocal(() -> dataProvider.updatePhoto(photo, InformationLevel.Full));
                });
    }

    public Observable<Photo> updatePhotoAccessControl(long photoId, AccessUpdater accessUpdater) {
        return result(client.updatePhotoAccess(photoId, accessUpdater))
                .doOnNext(photo -> updateLocal(() -> dataProvider.updatePhotoAccessControl(photoId, accessUpdater)));
    }

    /**
     * Photos go to the front of the target set, one call each, in order; the first failure stops
     * the rest.
     */
    public Observable<Boolean> movePhotos(long sourcePhotoSetId, long targetPhotoSetId, List<Long> photoIds) {
        return Observable.from(photoIds)
                .concatMap(id -> done(client.movePhoto(sourcePhotoSetId, id, targetPhotoSetId, 0)))
                .toList()
                .map(list -> true)
                .doOnNext(ok -> updateLocal(() -> {
                    long[] ids = CollectionUtils.toLongArray(photoIds);
                    // A target whose photos are not stored is left alone: given only the moved
                    // photos, its copy would pass for the whole set; it is loaded when opened.
                    if (isComplete(dataProvider.getGroupHierarchy(targetPhotoSetId, true))) {
                        groupModel.movePhotos(ids, sourcePhotoSetId, targetPhotoSetId);
                    } else {
                        groupModel.deletePhoto(sourcePhotoSetId, ids);
                    }
                }));
    }

    /**
     * One call per photo, in order; the first failure stops the rest. The photos also leave the
     * stored copy of their gallery, which the provider may serve from memory.
     */
    public Observable<Boolean> deletePhotos(List<Long> photoIds) {
        return Observable.from(photoIds)
                .concatMap(id -> done(client.deletePhoto(id)))
                .toList()
                .map(list -> true)
                .doOnNext(ok -> {
                    for (Long id : photoIds) {
                        updateLocal(() -> {
                            Photo photo = dataProvider.getPhoto(id);
                            if (photo != null) {
                                groupModel.deletePhoto(photo.getGallery(), id);
                            }
                        });
                    }
                    updateLocal(() -> dataProvider.deletePhotos(photoIds));
                });
    }

    public Observable<Boolean> addPhotoToCollection(long collectionId, long photoId) {
        return done(client.collectionAddPhoto(collectionId, photoId))
                .doOnNext(ok -> updateLocal(() -> {
                    Photo photo = dataProvider.getPhoto(photoId);
                    if (photo != null) {
                        groupModel.addPhotoToCollection(collectionId, photo);
                    }
                }));
    }

    public Observable<Boolean> removePhotoFromCollection(long collectionId, long photoId) {
        return done(client.collectionRemovePhoto(collectionId, photoId))
                .doOnNext(ok -> updateLocal(() -> groupModel.removePhotoFromCollection(collectionId, photoId)));
    }

    public Observable<String> getVideoPlaybackUrl(long photoId, VideoPlaybackMode mode, int width, int height) {
        return result(client.getVideoPlaybackUrl(photoId, mode, width, height));
    }

    public Observable<String> getGroupAppStart(long groupId) {
        return result(client.getGroupAppStart(groupId));
    }

    public Observable<String> getPhotoSetAppStart(long photoSetId) {
        return result(client.getPhotoSetAppStart(photoSetId));
    }

    // ---------------------------------------------------------------- lists and search

    /**
     * Loaded once, then kept.
     */
    public Observable<CategoryResult> loadCategories() {
        return Observable.defer(() -> {
            CategoryResult cached = categoryResult;
            if (cached != null) {
                return Observable.just(cached);
            }
            return result(client.getCategories()).map(list -> {
                CategoryResult loaded = new CategoryResult(list);
                categoryResult = loaded;
                return loaded;
            });
        });
    }

    public Observable<List<Photo>> loadPopularPhotos(boolean forceReload, int offset, int limit) {
        return result(client.getPopularPhotos(offset, limit)).map(Model::nonNull);
    }

    public Observable<List<Photo>> loadRecentPhotos(boolean forceReload, int offset, int limit) {
        return result(client.getRecentPhotos(offset, limit)).map(Model::nonNull);
    }

    public Observable<List<PhotoSet>> loadPopularSets(boolean forceReload, PhotoSetType photoSetType, int offset, int limit) {
        return result(client.getPopularSets(photoSetType, offset, limit)).map(Model::nonNull);
    }

    public Observable<List<PhotoSet>> loadRecentSets(boolean forceReload, PhotoSetType photoSetType, int offset, int limit) {
        return result(client.getRecentSets(photoSetType, offset, limit)).map(Model::nonNull);
    }

    /**
     * By text when there is a query, else by category when one below the root is given, else all
     * photos (empty query).
     */
    public Observable<List<Photo>> searchPhotos(boolean forceReload, String query, Integer category, SortOrder sortOrder, int offset, int limit) {
        String searchId = UUID.randomUUID().toString();
        Observable<ZenfolioResponse<List<Photo>>> call = (query == null || query.isEmpty()) && !CategoryUtils.isRootCategory(category)
                ? client.searchPhotoByCategory(searchId, sortOrder, category, offset, limit)
                : client.searchPhotoByText(searchId, sortOrder, query != null ? query : "", offset, limit);
        return result(call).map(Model::nonNull);
    }

    /**
     * Same choice as searchPhotos.
     */
    public Observable<List<PhotoSet>> searchSets(boolean forceReload, PhotoSetType photoSetType, String query, Integer category, SortOrder sortOrder, int offset, int limit) {
        String searchId = UUID.randomUUID().toString();
        Observable<ZenfolioResponse<List<PhotoSet>>> call = (query == null || query.isEmpty()) && !CategoryUtils.isRootCategory(category)
                ? client.searchSetByCategory(searchId, photoSetType, sortOrder, category, offset, limit)
                : client.searchSetByText(searchId, photoSetType, sortOrder, query != null ? query : "", offset, limit);
        return result(call).map(Model::nonNull);
    }

    // ---------------------------------------------------------------- favorites

    public Observable<List<FavoritesSet>> loadClientFavoritesSets(boolean forceReload) {
        return result(client.loadClientFavoritesSets()).map(Model::nonNull);
    }

    public Observable<FavoritesSet> loadClientFavoritesSet(boolean forceReload, long favoritesSetId) {
        return result(client.loadClientFavoritesSet(favoritesSetId));
    }

    public Observable<List<FavoritesSet>> loadSharedFavoritesSets(boolean forceReload) {
        return result(client.loadSharedFavoritesSets()).map(Model::nonNull);
    }

    public Observable<FavoritesSet> loadSharedFavoritesSet(boolean forceReload, long favoritesSetId) {
        return result(client.loadSharedFavoritesSet(favoritesSetId));
    }

    public Observable<Boolean> markSharedFavoritesSetAsReviewed(long favoritesSetId) {
        return done(client.markSharedFavoritesSetAsReviewed(favoritesSetId));
    }

    public Observable<FavoritesSet> saveShareFavoritesSet(String username, String name, String clientName, String clientEmail, String message, Collection<PhotoKey> photoKeys) {
        return result(client.shareFavoritesSet(username, name, clientName, clientEmail, message, photoKeys));
    }

    /**
     * A copy of the photos the user picked, in the order picked.
     */
    public Collection<PhotoKey> getClientFavoritesSet(String username) {
        synchronized (clientFavorites) {
            List<PhotoKey> keys = clientFavorites.get(username);
            return keys != null ? new ArrayList<>(keys) : new ArrayList<>();
        }
    }

    public boolean isFavoritePhoto(String username, PhotoKey photoKey) {
        synchronized (clientFavorites) {
            List<PhotoKey> keys = clientFavorites.get(username);
            return keys != null && keys.contains(photoKey);
        }
    }

    /**
     * @return whether the photo is a favorite now
     */
    public boolean toggleClientFavoritePhoto(String username, PhotoKey photoKey) {
        synchronized (clientFavorites) {
            List<PhotoKey> keys = clientFavorites.get(username);
            if (keys == null) {
                keys = new ArrayList<>();
                clientFavorites.put(username, keys);
            }
            int index = keys.indexOf(photoKey);
            if (index >= 0) {
                keys.remove(index);
                return false;
            }
            keys.add(photoKey);
            return true;
        }
    }

    public void clearClientFavoritesSet(String username) {
        synchronized (clientFavorites) {
            clientFavorites.remove(username);
        }
    }

    // ---------------------------------------------------------------- messages

    public Observable<List<Message>> loadMessages(boolean forceReload, String mailboxId, Date posted, boolean includeDeleted) {
        return result(client.loadMessages(mailboxId, posted, includeDeleted)).map(Model::nonNull);
    }

    public Observable<Message> addMessage(String mailboxId, String parentId, String targetId, String parentType, String text, boolean isPrivate) {
        return result(client.addMessage(mailboxId, parentId, targetId, parentType, text, isPrivate));
    }

    public Observable<Boolean> deleteMessage(String mailboxId, int messageIndex) {
        return done(client.deleteMessage(mailboxId, messageIndex));
    }

    // ---------------------------------------------------------------- orders

    public Observable<List<PendingOrder>> loadPendingOrders(boolean forceReload, String username) {
        return result(client.loadPendingOrders(username)).map(Model::nonNull);
    }

    public Observable<OrderDetails> loadOrder(boolean forceReload, String referenceId) {
        return result(client.loadOrder(referenceId));
    }

    public Observable<Boolean> acceptOrder(long orderId, String from, String subject, String message, boolean copyToMe, boolean setCustomTheme, boolean hideCustomerEmail, boolean ccCustomerOnly) {
        return done(client.acceptOrder(orderId, from, subject, message, copyToMe, setCustomTheme, hideCustomerEmail, ccCustomerOnly));
    }

    public Observable<Boolean> approveOrder(long orderId, String from, String subject, String message, boolean copyToMe, boolean setCustomTheme, boolean hideCustomerEmail, boolean ccCustomerOnly) {
        return done(client.approveOrder(orderId, from, subject, message, copyToMe, setCustomTheme, hideCustomerEmail, ccCustomerOnly));
    }

    public Observable<Boolean> cancelOrder(long orderId, String from, String subject, String message, boolean copyToMe, boolean setCustomTheme, boolean hideCustomerEmail) {
        return done(client.cancelOrder(orderId, from, subject, message, copyToMe, setCustomTheme, hideCustomerEmail));
    }

    public Observable<Boolean> shipOrder(long orderId, String from, String subject, String message, boolean copyToMe, boolean setCustomTheme, boolean hideCustomerEmail, boolean ccCustomerOnly) {
        return done(client.shipOrder(orderId, from, subject, message, copyToMe, setCustomTheme, hideCustomerEmail, ccCustomerOnly));
    }

    // ---------------------------------------------------------------- blog posts

    /**
     * @param blogId the blog to post to, or null for the user's blog
     * @return the post's url
     */
    public Observable<String> createQuickBlogPost(long photoId, Date postedOn, Long blogId, String title, String caption, List<String> keywords) {
        return result(client.createQuickBlogPost(photoId, postedOn, blogId, title, caption, keywords));
    }

    /**
     * Emits null when no draft is stored.
     */
    public Observable<DataProvider.QuickBlogPostData> loadQuickBlogPostDraft(long photoId) {
        return Observable.fromCallable(() -> dataProvider.getQuickBlogPostDraft(photoId));
    }

    public Observable<Boolean> storeQuickBlogPostDraft(long photoId, DataProvider.QuickBlogPostData data) {
        return Observable.fromCallable(() -> dataProvider.storeQuickBlogPostDraft(photoId, data));
    }

    // ---------------------------------------------------------------- ToGo

    /**
     * Marks a stored group or photo set for (or takes it off) the ToGo list.
     */
    public Observable<Boolean> takeGroupToGo(long groupId, boolean toGo) {
        return Observable.fromCallable(() -> dataProvider.setGroupHierarchyToGo(groupId, toGo));
    }

    public Observable<List<GroupHierarchy>> loadToGoList(String username) {
        return Observable.fromCallable(() -> groupModel.getToGoList(username));
    }

    public Observable<List<Long>> loadToGoGroupIds(String username) {
        return Observable.fromCallable(() -> dataProvider.listToGoGroupIds(username));
    }

    // ---------------------------------------------------------------- uploads and settings

    public boolean addUploadElement(UploadElement element, String username) {
        return dataProvider.addUploadElement(element, username);
    }

    public boolean storeUploadElement(UploadElement element) {
        return dataProvider.storeUploadElement(element);
    }

    /**
     * @param username null for the uploads of every user
     */
    public List<UploadElement> loadUploadElements(String username) {
        return dataProvider.getUploadElementList(username);
    }

    public List<UploadElement> loadUploadCompletedElements(String username) {
        return dataProvider.getUploadCompletedElementList(username);
    }

    public Observable<Boolean> removeUploadElements(Collection<Long> ids) {
        return Observable.fromCallable(() -> dataProvider.deleteUploadElements(ids.toArray(new Long[ids.size()])));
    }

    /**
     * A user with no stored config gets an empty one.
     */
    public Observable<UserConfig> loadUserConfig(String username) {
        return Observable.fromCallable(() -> {
            UserConfig config = dataProvider.getUserConfig(username);
            if (config == null) {
                config = new UserConfig();
                config.setUsername(username);
            }
            return config;
        });
    }

    public Observable<Boolean> storeUserConfig(UserConfig userConfig) {
        return Observable.fromCallable(() -> dataProvider.storeUserConfig(userConfig.getUsername(), userConfig));
    }

    /**
     * Emits null when the user has no default upload gallery.
     */
    public Observable<Long> loadUserDefaultUploadGalleryId(String username) {
        return Observable.fromCallable(() -> dataProvider.getDefaultUploadGalleryId(username));
    }

    public Observable<Boolean> storeUserDefaultUploadGalleryId(String username, long galleryId) {
        return Observable.fromCallable(() -> dataProvider.storeDefaultUploadGalleryId(username, galleryId));
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The response's result; a response with an error fails with InvalidResponseException, and
     * one saying the caller is not authenticated also posts NotAuthenticatedEvent.
     */
    private static <T> Observable<T> result(Observable<ZenfolioResponse<T>> call) {
        return call.flatMap(response -> {
            if (response == null || response.getError() != null) {
                if (response != null && response.getError().getCode() == ErrorCode.E_NOTAUTHENTICATED) {
                    EventBus.getDefault().post(new NotAuthenticatedEvent());
                }
                return Observable.error(new InvalidResponseException(response));
            }
            return Observable.just(response.getResult());
        });
    }

    /**
     * For calls without a result: emits true once the server has answered without error.
     */
    private static Observable<Boolean> done(Observable<ZenfolioResponse<Void>> call) {
        return result(call).map(nothing -> true);
    }

    /**
     * Answers the local copy instead when the server cannot be reached and there is one.
     */
    private static <T> Observable<T> orLocal(Observable<T> remote, T local) {
        return remote.onErrorResumeNext(e -> {
            if (local != null && !(e instanceof InvalidResponseException)) {
                Timber.d(e, "Server not reached, local copy used");
                return Observable.just(local);
            }
            return Observable.error(e);
        });
    }

    /**
     * Keeping the local copy in step is not part of the result: the server already did the work,
     * so a failure here is only logged and the next reload mends the copy.
     */
    private static void updateLocal(Runnable update) {
        try {
            update.run();
        } catch (RuntimeException e) {
            Timber.w(e, "Local copy not updated");
        }
    }

    private static <T> List<T> nonNull(List<T> list) {
        return list != null ? list : Collections.<T>emptyList();
    }
}

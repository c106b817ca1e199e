package com.draroza.zenfolio.web;

import com.draroza.zenfolio.json.ZenfolioResponse;
import com.draroza.zenfolio.model.dto.AccessUpdater;
import com.draroza.zenfolio.model.dto.Category;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.model.dto.Group;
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

import java.util.Collection;
import java.util.Date;
import java.util.List;

import rx.Observable;

/**
 * The photo service's JSON-RPC API, one method per API call. Each call is a POST of
 * {"method": NAME, "params": [...], "id": n}; the params are sent in the order given in each
 * method's javadoc. The returned Observable emits the whole answer (result or error) once and
 * completes; it errors only when no answer could be had (network, HTTP or parse failure).
 * Methods whose API result is void emit a response with a null result.
 */
public interface ZenfolioClient {

    /**
     * Sets the token sent in the X-Zenfolio-Token header of every later call; null stops
     * sending it.
     */
    void setAuthToken(String authToken);

    /** AuthenticatePlain(loginName, password): the auth token. */
    Observable<ZenfolioResponse<String>> authenticatePlain(String loginName, String password);

    /** LoadPrivateProfile(): the authenticated user's profile. */
    Observable<ZenfolioResponse<UserWithOptions>> loadPrivateProfile();

    /** LoadPublicProfile(loginName): the user's public profile. */
    Observable<ZenfolioResponse<UserWithOptions>> loadPublicProfile(String loginName);

    /** LoadGroupHierarchy(loginName): the user's root group with all its subgroups and sets. */
    Observable<ZenfolioResponse<Group>> loadGroupHierarchy(String loginName);

    /** LoadGroup(groupId, level, includeChildren). */
    Observable<ZenfolioResponse<Group>> loadGroup(long groupId, InformationLevel level, boolean includeChildren);

    /** LoadPhotoSet(photoSetId, level, includePhotos). */
    Observable<ZenfolioResponse<PhotoSet>> loadPhotoSet(long photoSetId, InformationLevel level, boolean includePhotos);

    /** LoadPhoto(photoId, level). */
    Observable<ZenfolioResponse<Photo>> loadPhoto(long photoId, InformationLevel level);

    /** GetPopularPhotos(offset, limit): Photo[]. */
    Observable<ZenfolioResponse<List<Photo>>> getPopularPhotos(int offset, int limit);

    /** GetRecentPhotos(offset, limit): Photo[]. */
    Observable<ZenfolioResponse<List<Photo>>> getRecentPhotos(int offset, int limit);

    /** GetPopularSets(type, offset, limit): PhotoSet[]. */
    Observable<ZenfolioResponse<List<PhotoSet>>> getPopularSets(PhotoSetType type, int offset, int limit);

    /** GetRecentSets(type, offset, limit): PhotoSet[]. */
    Observable<ZenfolioResponse<List<PhotoSet>>> getRecentSets(PhotoSetType type, int offset, int limit);

    /**
     * SearchPhotoByText(searchId, sortOrder, query, offset, limit). The API answers a PhotoResult
     * {"Photos": Photo[], "TotalCount": int}; the client hands back its Photos.
     */
    Observable<ZenfolioResponse<List<Photo>>> searchPhotoByText(String searchId, SortOrder sortOrder, String query, int offset, int limit);

    /**
     * SearchPhotoByCategory(searchId, sortOrder, categoryCode, offset, limit). The API answers a
     * PhotoResult {"Photos": Photo[], "TotalCount": int}; the client hands back its Photos.
     */
    Observable<ZenfolioResponse<List<Photo>>> searchPhotoByCategory(String searchId, SortOrder sortOrder, int categoryCode, int offset, int limit);

    /**
     * SearchSetByText(searchId, type, sortOrder, query, offset, limit). The API answers a
     * PhotoSetResult {"PhotoSets": PhotoSet[], "TotalCount": int}; the client hands back its
     * PhotoSets.
     */
    Observable<ZenfolioResponse<List<PhotoSet>>> searchSetByText(String searchId, PhotoSetType type, SortOrder sortOrder, String query, int offset, int limit);

    /**
     * SearchSetByCategory(searchId, type, sortOrder, categoryCode, offset, limit). The API
     * answers a PhotoSetResult {"PhotoSets": PhotoSet[], "TotalCount": int}; the client hands
     * back its PhotoSets.
     */
    Observable<ZenfolioResponse<List<PhotoSet>>> searchSetByCategory(String searchId, PhotoSetType type, SortOrder sortOrder, int categoryCode, int offset, int limit);

    /** GetCategories(): Category[]. */
    Observable<ZenfolioResponse<List<Category>>> getCategories();

    /** CreatePhotoSet(groupId, type, updater): the new set. */
    Observable<ZenfolioResponse<PhotoSet>> createPhotoSet(long groupId, PhotoSetType type, PhotoSetUpdater updater);

    /** CreateGroup(parentId, updater): the new group. */
    Observable<ZenfolioResponse<Group>> createGroup(long parentId, GroupUpdater updater);

    /** UpdatePhotoSet(photoSetId, updater): the updated set. */
    Observable<ZenfolioResponse<PhotoSet>> updatePhotoSet(long photoSetId, PhotoSetUpdater updater);

    /** UpdateGroup(groupId, updater): the updated group. */
    Observable<ZenfolioResponse<Group>> updateGroup(long groupId, GroupUpdater updater);

    /** UpdatePhoto(photoId, updater): the updated photo. */
    Observable<ZenfolioResponse<Photo>> updatePhoto(long photoId, PhotoUpdater updater);

    /** UpdatePhotoSetAccess(photoSetId, updater): the updated set. */
    Observable<ZenfolioResponse<PhotoSet>> updatePhotoSetAccess(long photoSetId, AccessUpdater updater);

    /** UpdatePhotoAccess(photoId, updater): the updated photo. */
    Observable<ZenfolioResponse<Photo>> updatePhotoAccess(long photoId, AccessUpdater updater);

    /** UpdateGroupAccess(groupId, updater): the updated group. */
    Observable<ZenfolioResponse<Group>> updateGroupAccess(long groupId, AccessUpdater updater);

    /** ReorderPhotoSet(photoSetId, shiftOrder): void. */
    Observable<ZenfolioResponse<Void>> reorderPhotoSet(long photoSetId, ShiftOrder shiftOrder);

    /**
     * ReindexPhotoSet(photoSetId, startIndex, mapping): void. mapping is an int[] giving, for each
     * position from startIndex on, the old index of the photo that goes there.
     */
    Observable<ZenfolioResponse<Void>> reindexPhotoSet(long photoSetId, int startIndex, int[] mapping);

    /** MovePhoto(srcSetId, photoId, destSetId, index): void. */
    Observable<ZenfolioResponse<Void>> movePhoto(long srcSetId, long photoId, long destSetId, int index);

    /** DeletePhoto(photoId): void. */
    Observable<ZenfolioResponse<Void>> deletePhoto(long photoId);

    /** MoveGroup(groupId, destGroupId, index): void. */
    Observable<ZenfolioResponse<Void>> moveGroup(long groupId, long destGroupId, int index);

    /** MovePhotoSet(photoSetId, destGroupId, index): void. */
    Observable<ZenfolioResponse<Void>> movePhotoSet(long photoSetId, long destGroupId, int index);

    /** DeleteGroup(groupId): void. */
    Observable<ZenfolioResponse<Void>> deleteGroup(long groupId);

    /** DeletePhotoSet(photoSetId): void. */
    Observable<ZenfolioResponse<Void>> deletePhotoSet(long photoSetId);

    /** SetPhotoSetTitlePhoto(photoSetId, photoId): void. */
    Observable<ZenfolioResponse<Void>> setPhotoSetTitlePhoto(long photoSetId, long photoId);

    /** SetGroupTitlePhoto(groupId, photoId): void. */
    Observable<ZenfolioResponse<Void>> setGroupTitlePhoto(long groupId, long photoId);

    /** CollectionAddPhoto(collectionId, photoId): void. */
    Observable<ZenfolioResponse<Void>> collectionAddPhoto(long collectionId, long photoId);

    /** CollectionRemovePhoto(collectionId, photoId): void. */
    Observable<ZenfolioResponse<Void>> collectionRemovePhoto(long collectionId, long photoId);

    /** GetVideoPlaybackUrl(photoId, mode, width, height): the playback url. */
    Observable<ZenfolioResponse<String>> getVideoPlaybackUrl(long photoId, VideoPlaybackMode mode, int width, int height);

    /** GetGroupAppStart(groupId): private; the link that opens the group in the viewer app, may be empty. */
    Observable<ZenfolioResponse<String>> getGroupAppStart(long groupId);

    /** GetPhotoSetAppStart(photoSetId): private; the link that opens the set in the viewer app, may be empty. */
    Observable<ZenfolioResponse<String>> getPhotoSetAppStart(long photoSetId);

    /**
     * LoadClientFavoritesSets(): private; the authenticated user's favorites sets made by
     * clients, FavoritesSet[] (Photos may be left out).
     */
    Observable<ZenfolioResponse<List<FavoritesSet>>> loadClientFavoritesSets();

    /** LoadClientFavoritesSet(favoritesSetId): private; one client favorites set with its Photos. */
    Observable<ZenfolioResponse<FavoritesSet>> loadClientFavoritesSet(long favoritesSetId);

    /**
     * LoadSharedFavoritesSets(): private; the favorites sets shared with the authenticated user,
     * FavoritesSet[] (Photos may be left out).
     */
    Observable<ZenfolioResponse<List<FavoritesSet>>> loadSharedFavoritesSets();

    /** LoadSharedFavoritesSet(favoritesSetId): private; one shared favorites set with its Photos. */
    Observable<ZenfolioResponse<FavoritesSet>> loadSharedFavoritesSet(long favoritesSetId);

    /** MarkSharedFavoritesSetAsReviewed(favoritesSetId): private; void. Sets IsReviewed. */
    Observable<ZenfolioResponse<Void>> markSharedFavoritesSetAsReviewed(long favoritesSetId);

    /**
     * ShareFavoritesSet(loginName, name, clientName, clientEmail, message, photoKeys): private;
     * shares the photos (PhotoKey[]) as a new favorites set with the photos' owner
     * (loginName is the user the set is shared by); answers the new set.
     */
    Observable<ZenfolioResponse<FavoritesSet>> shareFavoritesSet(String loginName, String name, String clientName, String clientEmail, String message, Collection<PhotoKey> photoKeys);

    /** LoadMessages(mailboxId, posted, includeDeleted): Message[] posted since the date. */
    Observable<ZenfolioResponse<List<Message>>> loadMessages(String mailboxId, Date posted, boolean includeDeleted);

    /**
     * AddMessage(mailboxId, parentId, targetId, parentType, text, isPrivate): private shape;
     * answers the new message.
     */
    Observable<ZenfolioResponse<Message>> addMessage(String mailboxId, String parentId, String targetId, String parentType, String text, boolean isPrivate);

    /** DeleteMessage(mailboxId, messageIndex): void. */
    Observable<ZenfolioResponse<Void>> deleteMessage(String mailboxId, int messageIndex);

    /** LoadPendingOrders(loginName): private; PendingOrder[] of the user. */
    Observable<ZenfolioResponse<List<PendingOrder>>> loadPendingOrders(String loginName);

    /** LoadOrder(referenceId): private; the order's details. */
    Observable<ZenfolioResponse<OrderDetails>> loadOrder(String referenceId);

    /**
     * AcceptOrder(orderId, from, subject, message, copyToMe, setCustomTheme, hideCustomerEmail,
     * ccCustomerOnly): private; void.
     */
    Observable<ZenfolioResponse<Void>> acceptOrder(long orderId, String from, String subject, String message, boolean copyToMe, boolean setCustomTheme, boolean hideCustomerEmail, boolean ccCustomerOnly);

    /**
     * ApproveOrder(orderId, from, subject, message, copyToMe, setCustomTheme, hideCustomerEmail,
     * ccCustomerOnly): private; void.
     */
    Observable<ZenfolioResponse<Void>> approveOrder(long orderId, String from, String subject, String message, boolean copyToMe, boolean setCustomTheme, boolean hideCustomerEmail, boolean ccCustomerOnly);

    /**
     * CancelOrder(orderId, from, subject, message, copyToMe, setCustomTheme, hideCustomerEmail):
     * private; void.
     */
    Observable<ZenfolioResponse<Void>> cancelOrder(long orderId, String from, String subject, String message, boolean copyToMe, boolean setCustomTheme, boolean hideCustomerEmail);

    /**
     * ShipOrder(orderId, from, subject, message, copyToMe, setCustomTheme, hideCustomerEmail,
     * ccCustomerOnly): private; void.
     */
    Observable<ZenfolioResponse<Void>> shipOrder(long orderId, String from, String subject, String message, boolean copyToMe, boolean setCustomTheme, boolean hideCustomerEmail, boolean ccCustomerOnly);

    /**
     * CreateQuickBlogPost(photoId, postedOn, blogId, title, text, keywords): private; posts the
     * photo to the user's blog (blogId null: the default blog) and answers the post's url.
     */
    Observable<ZenfolioResponse<String>> createQuickBlogPost(long photoId, Date postedOn, Long blogId, String title, String text, List<String> keywords);
}

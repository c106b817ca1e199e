package com.draroza.zenfolio.core;

import android.util.Pair;

import com.draroza.zenfolio.model.dto.AccessUpdater;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.SignIn;
import com.draroza.zenfolio.model.dto.UserWithOptions;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Storage contract for the app's local data: users, the upload queue, cached group hierarchies and
 * photos, ToGo state, moments and quick blog post drafts. Most write methods return a boolean
 * success flag.
 */
public interface DataProvider {

    /**
     * Ordering requested from getMoments.
     */
    public enum MomentsSortOrder {
        NEWEST_FIRST,OLDEST_FIRST,NONE;
    }
    
    boolean addUploadElement(UploadElement el, String username);
    
    UserWithOptions getUser(String username);
    
    boolean deleteUser(String username);
    
    boolean storeUser(UserWithOptions user);

    /**
     * Stores user-specific configuration specifying recently used values.
     */
    boolean storeUserConfig(String username, UserConfig config);
    UserConfig getUserConfig(String username);
    
    List<UploadElement> getUploadElementList(String username);
    List<UploadElement> getUploadCompletedElementList(String username);
    List<UserWithOptions> getUserList();
    List<String> getUsernameList();
    boolean hasUser(String username);
    int getUsersCount();
    int getToGoListSize(String username);
    /**
     * Takes upload element IDs as varargs, so one call can remove several; a call with no
     * arguments passes an empty array.
     */
    boolean deleteUploadElements(Long... elements);
    
    boolean storeUploadElement(UploadElement element);
    
    /**
     * Adds or removes the specified group from ToGo list
     */
    boolean setGroupHierarchyToGo(long id, boolean isToGo);
    /**
     * Stores the cn hash and the last synchronization's result and time for the user's group
     * hierarchy.
     */
    boolean storeGroupHierarchyCn(long cn, boolean synchronizationResult, Date synchronizationTimestamp, String username);
    boolean updateToGoGroupSyncStatus(long id, Date toGoLastSynced);
    /**
     * @return cn hash stored for group hierarchy, or null, if group hierarchy not found in the database, 
     * or if cn hash not set.
     */
    Long getGroupHierarchyCn(String username);
    
    /**
     * Stores all group hierarchies in the list
     */
    boolean storeGroupHierarchyList(Collection<GroupHierarchy> list);
    boolean storeGroupHierarchy(GroupHierarchy groupHierarchy);
    boolean updateGroupHierarchy(GroupHierarchy groupHierarchy);
    
    /**
     * Stores whether the last automatic mass sync action was successful or
     * ended in error (e.g., because of the lack of internet connectivity)
     */
    boolean storeGroupHierarchySynchronizationResult(boolean isSuccess, Date lastSuccessfullDate, String username);
    /**
     * @return the result of the last synchronization action. First parameter will indicate the result
     * of the last synchronization action (true - completed success, false - error), while the second
     * would display the last time some action was successfully completed.
     */
    Pair<Boolean, Date> getGroupHierarchySynchronizationResult(String username);
    /**
     * The type parameter is fixed to GroupElement, so callers check the object type before casting
     * the element to Group or PhotoSet, as GroupHierarchy itself does.
     */
    GroupHierarchy<GroupElement> getGroupHierarchy(long id, boolean includePhotos);
    boolean hasGroupHierarchy(long id);
    
    /**
     * Sets/updates root group for user specified by username.
     */
    boolean storeRootGroupHierarchy(String username, long groupId);
    GroupHierarchy getRootGroupHierarchy(String username);
    boolean hasRootGroupHierarchy(String username);
    /**
     * @return ID of the root group of the user's group hierarchy.
     */
    Long getRootGroupHierarchyId(String username);

    List<Photo> getPhotos(long groupId);
    /**
     * Retrieves photo objects for the specified IDs.
     * @param ids list of IDs for photos to retrieve.
     */
    List<Photo> getPhotos(List<Long> ids);
    boolean updatePhotoVideoUrl(long photoId, String newVideoUrl);
    boolean updatePhoto(Photo photo, InformationLevel level);
    boolean deletePhotos(Collection<Long> photoids);
    
    /**
     * Counterparts of the getPhotos overloads that return an Iterator instead of a full List.
     */
    Iterator<Photo> getPhotoIterator(long groupId);
    Iterator<Photo> getPhotoIterator(List<Long> photoIds);
    
    /**
     * A positioned reader, not java.util.Iterator: it has a count, access by int position and a
     * close() that callers invoke once done.
     */
    public interface Iterator<T> {
        int getCount();
        boolean moveToPosition(int pos);
        T value();
        boolean moveToNext();
        void close();
        T getAt(int position);
    }

    Integer getGroupChildItemCount(long groupId);
    Long getDefaultUploadGalleryId(String username);
    boolean storeDefaultUploadGalleryId(String username, long galleryId);
    
    List<Long> listToGoGroupIds(String username);
    boolean isGroupToGo(long id);
    Iterator<Photo> getGroupInternalPhotoList(long groupId);
    Photo getPhoto(long photoId);
    List<GroupHierarchy> listToGoGroupHierarchy(String username);
    
    long storeToMoments(String username, long groupId);
    List<Moment> getMoments(MomentsSortOrder sort, String username);
    List<Long> getUserMoments(String username);
    int getUserMomentsCount(String username);
    boolean deleteGroupHierarchy(long groupId);
    /**
     * Deletes the specified moment
     */
    boolean deleteMoment(long momentId);
    /**
     * @return date when this group instance was stored in the local cache, or null, if it is not stored.
     */
    Date getGroupDateAdded(long groupId);
    /**
     * Retrieves the title associated with this group element. 
     */
    String getGroupTitle(long groupId);
    /**
     * Retrieves the object type associated with this group element. 
     */
    String getGroupType(long groupId);
    
    boolean storeSignIn(long groupId, SignIn signIn);
    boolean hasSignIn(long signInId, int changeNumber);
    
    QuickBlogPostData getQuickBlogPostDraft(long photoId);
    boolean storeQuickBlogPostDraft(long photoId, QuickBlogPostData quickBlogPostData);
    
    /**
     * @return ID of the group containing the specified photoset
     */
    long getParentGroupId(long photoSetId);
    /**
     * @return the user who owns the moment
     */
    String getUsernameForMoment(long momentId);
    
    boolean updateGroupAccessControl(long groupId, AccessUpdater accessUpdater);
    boolean updatePhotoAccessControl(long photoId, AccessUpdater accessUpdater);
    boolean updateGroupElement(GroupElement groupElement);
    /**
     * @return ID of the moment stored for the specified group
     */
    long getMomentForGroup(long groupId);
    
    /**
     * Fields of a quick blog post draft, kept per photo ID through getQuickBlogPostDraft and
     * storeQuickBlogPostDraft.
     */
    public class QuickBlogPostData {
        public String title;
        public String caption;
        public List<String> keywords;
    }

}

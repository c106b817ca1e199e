/*
 * Groups and photo sets for the browser screens are read and changed here, by calling a shared
 * DataProviderSQL. Most methods pass straight through to the provider. The editing methods first
 * load a GroupHierarchy. They then change it in memory through its own add, delete or update calls
 * and write it back, returning false if either step fails. Group nodes hold child elements, while
 * PhotoSet nodes hold photos, so photo operations check the element's object type first. Some
 * edits store a parent and then a child in separate calls, so a later failure leaves the earlier
 * write in place.
 */
package com.draroza.zenfolio.browser.core;

import android.database.Cursor;

import com.draroza.zenfolio.core.DataProvider;
import com.draroza.zenfolio.core.DataProviderSQL;
import com.draroza.zenfolio.core.GroupHierarchy;
import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.model.dto.AccessUpdater;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.InformationLevel;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.PhotoSetType;
import com.draroza.zenfolio.model.dto.UserWithOptions;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GroupModel {
  private final DataProviderSQL dataProvider;
  private final HashSet<Long> selectedPhotoProofingSet = new HashSet<Long>();

  public GroupModel(DataProviderSQL provider) {
    dataProvider = provider;
  }

  public GroupHierarchy getRootGroup(String accountName) {
    return dataProvider.getRootGroupHierarchy(accountName);
  }

  public boolean setRootGroup(String accountName, long rootGroupId) {
    return dataProvider.storeRootGroupHierarchy(accountName, rootGroupId);
  }

  public boolean addGroup(GroupHierarchy group) {
    return dataProvider.storeGroupHierarchy(group);
  }

  public GroupHierarchy getGroupHierarchy(long parentId, boolean details) {
    return dataProvider.getGroupHierarchy(parentId, details);
  }

  final public List<GroupHierarchy> getToGoList(String accountName) {
    return dataProvider.listToGoGroupHierarchy(accountName);
  }

  final public int getToGoListSize(String accountName) {
    return dataProvider.getToGoListSize(accountName);
  }

  /**
   * The in-memory object is flagged, but the stored flag is set by the element id, and the return
   * value is only the result of that write.
   */
  public boolean addToToGoList(GroupHierarchy group) {
    group.setToGo(true);
    return dataProvider.setGroupHierarchyToGo(group.getGroupElement().getId(), true);
  }

  /**
   * The in-memory last-synced time is cleared along with the flag, while storage only receives the
   * flag change for this id.
   */
  public boolean removeFromToGoList(GroupHierarchy group, String accountName) {
    group.setToGo(false);
    group.setToGoLastSynced(null);
    return dataProvider.setGroupHierarchyToGo(group.getGroupElement().getId(), false);
  }

  /**
   * Returns null for a null group and for a group with no parent; otherwise the parent is loaded
   * without details.
   */
  public GroupHierarchy getParent(GroupHierarchy group) {
    if (null != group) {
      Long parentId = group.getParentGroupId();

      // A missing parent id, or -1, marks a group with no parent.
      if (parentId != null && parentId != -1) return getGroupHierarchy(parentId, false);
    }

    return null;
  }

  public long getParentGroupId(long id) {
    return dataProvider.getParentGroupId(id);
  }

  /**
   * True only when the account name is non-null and the provider finds a stored root hierarchy for
   * it.
   */
  public boolean hasRootGroupHierarchy(String account) {
    if (account != null) {
      GroupHierarchy group = dataProvider.getRootGroupHierarchy(account);
      if (group != null) return true;
    }

    return false;
  }

  public boolean hasGroup(long groupId) {
    return dataProvider.hasGroupHierarchy(groupId);
  }

  public String getGroupTitle(long groupId) {
    return dataProvider.getGroupTitle(groupId);
  }

  public String getGroupType(long groupId) {
    return dataProvider.getGroupType(groupId);
  }

  /**
   * The new element is appended to its parent's children (position -1) and the parent is stored
   * before the new group is stored. If no parent is found, the group is still stored on its own. A
   * failure after the parent is stored returns null, but the parent keeps the new child.
   */
  public GroupHierarchy createGroupHierarchy(long parentId, GroupElement ge) {
    GroupHierarchy parent;
    GroupHierarchy group = new GroupHierarchy(ge);
    group.setLastSynced(new Date());


    parent = dataProvider.getGroupHierarchy(parentId, false) ;

    if (null != parent) {
      if (!parent.addGroupElement(ge, -1))
        return null;

      if (!dataProvider.storeGroupHierarchy(parent))
        return null;
    }

    if (addGroup(group)) {
      return group;
    }

    return null;
  }

  /**
   * Only a Group parent can take a child, which is inserted at the given position. The child then
   * gets the full ancestor id path, root first, and both nodes are written back.
   */
  public boolean addGroupHierarchyToParent(GroupHierarchy parent, GroupHierarchy child, int position) {
    GroupHierarchy group;
    boolean b = false;

    if (parent.getGroupElement().getObjectType().equals(Group.NAME)) {
      if (!parent.addGroupElement(child.getGroupElement(), position))
        return false;
    } else {
      return false;
    }

    long pid = child.getGroupElement().getId();
    GroupElement ge = child.getGroupElement();
    List<Long> l = new ArrayList<Long>();
    group = parent;
    // Walks upward from the parent to the root; for root 1 holding group 5 holding parent 9, l
    // becomes [9, 5, 1].
    while (group != null) {
      l.add(group.getGroupElement().getId());
      group = this.getParent(group);
    }

    // reverse list order
    List<Long> l2 = new ArrayList<Long>(l.size());
    // Reversing gives [1, 5, 9], so the child's parent list starts at the root and ends at its
    // direct parent.
    for (int i = 0; i < l.size(); i++) {
      l2.add(l.get(l.size() - i - 1));
    }

    // Only Group and PhotoSet elements carry a parent list; other element types are stored without
    // one.
    if (ge.getObjectType().equals(Group.NAME)) {
      ((Group) ge).setParentGroups(l2);
    } else if (ge.getObjectType().equals(PhotoSet.NAME)) {
      ((PhotoSet) ge).setParentGroups(l2);
    }

    // The parent is written before the child, so if the child write fails the parent already lists
    // the child.
    b = dataProvider.updateGroupHierarchy(parent);
    if (!b) return false;
    b = dataProvider.updateGroupHierarchy(child);
    if (!b) return false;

    return true;
  }

  public boolean updateGroupHierarchy(GroupElement ge) {
    return dataProvider.updateGroupElement(ge);
  }

  /**
   * The provider's result is ignored, and the returned hierarchy is built fresh from the given
   * element with the current time, not reloaded from storage.
   */
  public GroupHierarchy updateGroupHierarchy1(GroupElement ge) {
    dataProvider.updateGroupElement(ge);
    GroupHierarchy group = new GroupHierarchy(ge);
    group.setLastSynced(new Date());

    return group;
  }

  /**
   * Loaded with details so the photo list is present; only a PhotoSet accepts photos, at
   * recordIndex.
   */
  public boolean addPhoto(long groupId, Photo photo, int recordIndex) {
    GroupHierarchy group = dataProvider.getGroupHierarchy(groupId, true);
    if ((null != group) && (null != group.getGroupElement())) {
      if (group.getGroupElement().getObjectType().equals(PhotoSet.NAME)) {
        if (group.addPhoto(photo, recordIndex)) {
          // store changes
          return dataProvider.updateGroupHierarchy(group);
        }
      }
    }

    return false;
  }

  /**
   * Both ends must be photo sets. Each source photo whose id is in photoId is added at the front
   * of the target and deleted from the source, and the two hierarchies are written only if the
   * last move succeeded.
   */
  public boolean movePhotos(long[] photoId, long sourceGroupId, long targetGroupId) {
    GroupHierarchy groupFrom = dataProvider.getGroupHierarchy(sourceGroupId, true);
    GroupHierarchy groupTo = dataProvider.getGroupHierarchy(targetGroupId, true);

    if ((null != groupFrom) && (null != groupTo)) {
      if (groupFrom.getGroupElement().getObjectType().equals(PhotoSet.NAME)) {
        if (groupTo.getGroupElement().getObjectType().equals(PhotoSet.NAME)) {
          final PhotoSet psSource = (PhotoSet) groupFrom.getGroupElement();
          boolean b = false;
          // getPhotoCount() is read on every pass, so the bound follows the list as photos are
          // deleted from the source.
          for (int j = 0; j < psSource.getPhotoCount(); j++) {
            Photo p = psSource.getPhotos().get(j);
            for (int i = 0; i < photoId.length; i++) {
              if (p.getId() == photoId[i]) {
                b = groupTo.addPhoto(p, 0);
                b = b && groupFrom.deletePhotos(photoId[i]);
                // j is stepped back so that index j is examined again on the next pass after a
                // photo leaves the source.
                j--;
              }
            }
          }

          // b holds the outcome of the last matched photo only; if no id matched, b is false and
          // nothing is stored. The target is written before the source.
          if (b) {
            b = dataProvider.updateGroupHierarchy(groupTo) && dataProvider.updateGroupHierarchy(groupFrom);
            if (b) {
              return true;
            }
          } else {
            return b;
          }
        }
      }
    }

    return false;
  }

  public boolean deletePhoto(long groupId, long... photoId) {
    GroupHierarchy group = dataProvider.getGroupHierarchy(groupId, true);
    if ((null != group) && (null != group.getGroupElement())) {
      if (group.getGroupElement().getObjectType().equals(PhotoSet.NAME)) {
        if (group.deletePhotos(photoId)) {
          return dataProvider.updateGroupHierarchy(group);
        }
      }
    }

    return false;
  }

  /**
   * The photo is changed inside the loaded set, but only the photo record itself is persisted, at
   * Level1, not the hierarchy.
   */
  public boolean updatePhoto(long albumId, Photo photo) {
    GroupHierarchy group = dataProvider.getGroupHierarchy(albumId, true);
    if ((null != group) && (null != group.getGroupElement())) {
      if (group.getGroupElement().getObjectType().equals(PhotoSet.NAME)) {
        if (group.updatePhoto(photo.getId(), photo)) {
          return dataProvider.updatePhoto(photo, InformationLevel.Level1);
        }
      }
    }

    return false;
  }

  /**
   * No object-type check here; the hierarchy's own setTitlePhoto decides whether the change
   * applies.
   */
  public boolean setTitlePhoto(long groupId, Photo photo) {
    GroupHierarchy group = dataProvider.getGroupHierarchy(groupId, true);
    if ((null != group) && (null != group.getGroupElement())) {
      if (group.setTitlePhoto(photo))
        return dataProvider.updateGroupHierarchy(group);
    }

    return false;
  }

  /**
   * The group is removed from its old parent, and that parent is stored, before it is attached to
   * the target. If attaching fails, the group is left detached from both. A target that is not a
   * Group returns false with nothing changed.
   */
  public boolean moveGroup(long fromId, long toId, int recordIndex) {
    boolean b = false;
    GroupHierarchy from = dataProvider.getGroupHierarchy(fromId, false);
    GroupHierarchy fromParent = this.getParent(from);
    GroupHierarchy to = dataProvider.getGroupHierarchy(toId, false);
    if (to.getGroupElement().getObjectType().equals(Group.NAME)) {

      if (fromParent != null) {
        if (!fromParent.deleteGroupElement(fromId)) return false;
        if (!dataProvider.updateGroupHierarchy(fromParent)) return false;
      }

      if (!this.addGroupHierarchyToParent(to, from, recordIndex)) return false;

      b = true;
    }
    return b;
  }

  /**
   * A group that is not stored counts as already removed and returns true. The parent's delete
   * result is not checked; the parent is saved through the list store before the group's own
   * record is deleted.
   */
  public boolean removeGroupHierarchy(long id, String accountName) {
    GroupHierarchy group = dataProvider.getGroupHierarchy(id, false);

    if (null == group) return true;

    GroupHierarchy parent = getParent(group);
    if (parent != null) {
      parent.deleteGroupElement(id);
      List<GroupHierarchy> l = new ArrayList<GroupHierarchy>();
      l.add(parent);
      if (!dataProvider.storeGroupHierarchyList(l)) return false;
    }

    return dataProvider.deleteGroupHierarchy(id);
  }

  /**
   * Each non-null field of the updater is copied onto the loaded element's access descriptor; null
   * fields leave the current value. The updater is then persisted by group id. Returns false when
   * the group or its element is missing.
   */
  public boolean updateAccessControl(long group, AccessUpdater au) {
    GroupHierarchy o = dataProvider.getGroupHierarchy(group, false);
    if (null != o) {
      if (o.getGroupElement() != null) {
        AccessDescriptor ad = o.getGroupElement().getAccessDescriptor();
        if (au.getAccessMask() != null) ad.setAccessMask(au.getAccessMask());
        if (au.getPassword() != null) ad.setPasswordHint(au.getPassword());
        if (au.getViewers() != null) ad.setViewers(au.getViewers());
        if (au.getIsDerived() != null) ad.setDerived(au.getIsDerived());
        if (au.getAccessType() != null) ad.setAccessType(au.getAccessType());
        return dataProvider.updateGroupAccessControl(group, au);
      }
    }

    return false;
  }

  /**
   * The first id names the photo and the second the group holding it; the in-memory change must
   * succeed before the photo's access is stored.
   */
  public boolean updateAccessControl(long photo, long group, AccessUpdater au) {
    GroupHierarchy o = dataProvider.getGroupHierarchy(group, false);
    if (null != o) {
      if (!o.updatePhotoAccess(photo, au)) return false;
      return dataProvider.updatePhotoAccessControl(photo, au);
    }

    return false;
  }

  /**
   * Only a PhotoSet whose type is Collection accepts the photo, which is inserted at index 0.
   */
  public boolean addPhotoToCollection(long targetId, Photo photo) {
    GroupHierarchy group = dataProvider.getGroupHierarchy(targetId, true);
    if ((null != group) && (null != group.getGroupElement())) {
      if (group.getGroupElement().getObjectType().equals(PhotoSet.NAME)) {
        PhotoSet collection = (PhotoSet) group.getGroupElement();

        if (collection != null) {
          if (collection.getType() == PhotoSetType.Collection) {
            if (group.addPhoto(photo, 0)) {
              return (dataProvider.updateGroupHierarchy(group));
            }
          }
        }
      }
    }

    return false;
  }

  /**
   * Any PhotoSet is accepted here; the Collection type is not checked on removal.
   */
  public boolean removePhotoFromCollection(long targetId, long photoId) {
    GroupHierarchy collection = dataProvider.getGroupHierarchy(targetId, true);

    if ((null != collection) && (null != collection)
        && (null != collection.getGroupElement())) {
      if (collection.getGroupElement().getObjectType().equals(PhotoSet.NAME)) {
        if (collection.deletePhotos(photoId)) {
          return dataProvider.updateGroupHierarchy(collection);
        }
      }
    }

    return false;
  }

  /**
   * Builds a list of distinct URLs: thumbnail URIs for every requested type, and video URLs for
   * videos. A null element or an empty type list gives an empty list, and the set leaves the
   * result order undefined.
   */
  public List<String> getAllPhotoUrlsForGroup(GroupElement ge, List<ThumbnailType> type) {
    Set<String> s = new HashSet<String>();

    if ((null != ge) && (type.size() > 0)) {
      GroupElement ge2;

      if (ge.getObjectType().equals(PhotoSet.NAME)) {
        PhotoSet ps;
        // Reloaded with details so the photo list is filled, for example 3 photos with 2 types
        // give up to 6 thumbnail URIs plus the title photo's.
        GroupHierarchy gh = dataProvider.getGroupHierarchy(ge.getId(), true);

        // fall back to the given element when no stored hierarchy is available
        ge2 = (gh != null && gh.getGroupElement() != null) ? gh.getGroupElement() : ge;
        ps = (PhotoSet) ge2;
        if (null != ps.getTitlePhoto())
          for(ThumbnailType t : type) s.add(ImageHelper.getThumbnailPhotoUri(ps.getTitlePhoto(), t));

        if (ps.getPhotos() != null) {
          for (int i = 0; i < ps.getPhotos().size(); ++i) {
            Photo p = ps.getPhotos().get(i);

            for(ThumbnailType t : type) s.add(ImageHelper.getThumbnailPhotoUri(p, t));

            if (p.isVideo()) {
              // Only videos with a non-empty URL add it.
              if ((p.getVideoUrl() != null) && (p.getVideoUrl().length() != 0)) {
                s.add(p.getVideoUrl());
              }
            }
          }
        }
      } else if (ge.getObjectType().equals(Group.NAME)) {
        Group grp = (Group) ge;
        // Each child is loaded with details and searched recursively, so nested groups down any
        // depth contribute; children that are not stored are skipped.
        for (int i = 0; i < grp.getElements().size(); ++i) {
          GroupHierarchy gh2 = dataProvider.getGroupHierarchy(grp.getElements().get(i).getId(), true);
          if (gh2 != null) {
            s.addAll(getAllPhotoUrlsForGroup(gh2.getGroupElement(), type));
          }
        }
      }
    }
    return new ArrayList<String>(s);
  }

  public boolean addUser(UserWithOptions uwo) {
    return dataProvider.storeUser(uwo);
  }

  public UserWithOptions getUser(String accountName) {
    return dataProvider.getUser(accountName);
  }

  public Long getGroupHierarchyCn(String accountName) {
    return dataProvider.getGroupHierarchyCn(accountName);
  }

  /**
   * Stores the counter, to-go flag and to-go sync time together for the account.
   */
  public boolean updateGroupHierarchyCn(long cn, boolean toGo, Date toGoLastSynced, String accountName) {
    return dataProvider.storeGroupHierarchyCn(cn, toGo, toGoLastSynced, accountName);
  }

  public Integer getGroupChildItemCount(long id) {
    return dataProvider.getGroupChildItemCount(id);
  }

  public boolean isGroupToGo(long id) {
    return dataProvider.isGroupToGo(id);
  }

  /**
   * A null array is passed on as an empty id list rather than null.
   */
  public List<Photo> getPhotoList(long[] ids) {
    List<Long> l = new ArrayList<Long>();

    if (ids != null)
      for (long id : ids)
        l.add(id);

    return dataProvider.getPhotos(l);
  }

  public DataProvider.Iterator<Photo> getPhotoIterator(long id) {
    return dataProvider.getPhotoIterator(id);
  }

  public DataProvider.Iterator<Photo> getPhotoIterator(List<Long> ids) {
    return dataProvider.getPhotoIterator(ids);
  }

  public DataProvider.Iterator<Photo> getGroupInternalPhotoList(long gid) {
    return dataProvider.getGroupInternalPhotoList(gid);
  }

  public Cursor getGroupTitleSuggestionCursor(String accountName, CharSequence constraint) {
    return dataProvider.groupTitleSuggestionCursor(accountName, constraint);
  }
}

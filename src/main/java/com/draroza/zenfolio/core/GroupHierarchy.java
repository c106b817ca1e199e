/*
 * Wraps one group element, either a Group or a PhotoSet told apart by comparing getObjectType with
 * Group.NAME or PhotoSet.NAME, together with local sync bookkeeping: when it was last synced,
 * whether it is marked ToGo and when its ToGo copy was last synced. Mutators that edit children,
 * photos or the title photo change the element's own lists and counters in place and stamp
 * lastUpdated with the current time. getToGoStatus compares that stamp with toGoLastSynced to tell
 * whether the ToGo copy still matches the contents.
 */
package com.draroza.zenfolio.core;

import com.draroza.zenfolio.model.dto.AccessUpdater;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;

import java.util.Date;
import java.util.List;

/**
 * Represents group hierarchy levels
 */
public class GroupHierarchy<T extends GroupElement> {

    /**
     * Values come from getToGoStatus, which picks one from isToGo, toGoLastSynced and lastUpdated.
     */
    public static enum ToGoStatus {
        NONE, TO_GO, SYNCED, OUT_OF_DATE;
    }

    /**
     * The last date when this group element was synced
     */
    private Date lastSynced;
    /**
     * The last date when the ToGo copy of this group was synced
     */
    private Date toGoLastSynced;
    private boolean isToGo = false;

    /**
     * The last updated date of the contents of this group
     */
    private Date lastUpdated;

    /**
     * May be null; getId, getParentGroupId, getTitlePhoto, getChildGroupElements and getUsername
     * then return null, but the child and photo mutators call getObjectType on it directly and
     * require it to be set.
     */
    private T groupElement;

    public GroupHierarchy(T element) {
        super();
        groupElement = element;
    }

    public T getGroupElement() {
        return groupElement;
    }

    public void setGroupElement(T groupElement) {
        this.groupElement = groupElement;
    }

    public Long getId() {
        return groupElement != null ? groupElement.getId() : null;
    }

    public boolean hasParentGroup() {
        return hasParentGroup(groupElement);
    }

    /**
     * Only Group and PhotoSet carry parent lists, so any other object type, a null element, or a
     * null or empty parent list all count as having no parent.
     */
    public static boolean hasParentGroup(GroupElement el) {
        List<Long> parents = null;
        if (el != null) {
            if (el.getObjectType().equals(Group.NAME)) {
                parents = ((Group) el).getParentGroups();
            } else if (el.getObjectType().equals(PhotoSet.NAME)) {
                parents = ((PhotoSet) el).getParentGroups();
            }
        }
        return parents != null && parents.size() > 0;
    }

    /**
     * @return the last entry of the parent group list, or null if there is none
     */
    public Long getParentGroupId() {
        // Uses the same type dispatch as hasParentGroup; with parents [10, 42] the result is 42.
        List<Long> parents = null;
        if (groupElement != null) {
            if (groupElement.getObjectType().equals(Group.NAME)) {
                parents = ((Group) groupElement).getParentGroups();
            } else if (groupElement.getObjectType().equals(PhotoSet.NAME)) {
                parents = ((PhotoSet) groupElement).getParentGroups();
            }
        }
        return parents != null && parents.size() > 0 ? parents.get(parents.size() - 1) : null;
    }

    public Date getLastSynced() {
        return lastSynced;
    }

    public void setLastSynced(Date lastSynced) {
        this.lastSynced = lastSynced;
    }

    public Date getToGoLastSynced() {
        return toGoLastSynced;
    }

    public void setToGoLastSynced(Date toGoLastSynced) {
        this.toGoLastSynced = toGoLastSynced;
    }

    public boolean isToGo() {
        return isToGo;
    }

    public void setToGo(boolean isToGo) {
        this.isToGo = isToGo;
    }

    public Photo getTitlePhoto() {
        if (groupElement != null) {
            if (groupElement.getObjectType().equals(Group.NAME)) {
                return ((Group) groupElement).getTitlePhoto();
            }
            if (groupElement.getObjectType().equals(PhotoSet.NAME)) {
                return ((PhotoSet) groupElement).getTitlePhoto();
            }
        }
        return null;
    }

    /**
     * Returns false for any type other than Group or PhotoSet, yet lastUpdated is stamped whenever
     * the element is non-null, so the ToGo status can turn OUT_OF_DATE even when nothing was set.
     */
    public boolean setTitlePhoto(Photo titlePhoto) {
        boolean isSuccess = false;
        if (groupElement != null) {
            if (groupElement.getObjectType().equals(Group.NAME)) {
                ((Group) groupElement).setTitlePhoto(titlePhoto);
                isSuccess = true;
            } else if (groupElement.getObjectType().equals(PhotoSet.NAME)) {
                ((PhotoSet) groupElement).setTitlePhoto(titlePhoto);
                isSuccess = true;
            }
            setLastUpdated(new Date());
        }
        return isSuccess;
    }

    /**
     * @return list of groups or null, if there are no groups in this element
     */
    public List<GroupElement> getChildGroupElements() {
        // Only a Group has children; a PhotoSet, or a Group whose element list is null, yields
        // null rather than an empty list, so callers must check for null.
        List<GroupElement> list = null;
        if (groupElement != null && groupElement.getObjectType().equals(Group.NAME)) {
            Group g = (Group) groupElement;
            if (g != null && g.getElements() != null) {
                return g.getElements();
            }
        }
        return list;
    }

    /**
     * Removes the element from the group listing of child elements
     * 
     * @return true, if this element is a group, false otherwise
     */
    public boolean deleteGroupElement(long elementId) {
        // The result reports only that the element is a Group, not that a child was found; only
        // the first child with the ID is removed, and both counters drop by one only when the list
        // actually shrank, e.g. 5 children with a match gives 4 and each counter minus one.
        boolean isDeleted = getGroupElement().getObjectType().equals(Group.NAME);
        if (isDeleted) {
            Group g = (Group) getGroupElement();
            List<GroupElement> list = g.getElements();
            int sizeBefore = list.size();
            // delete element at this position
            for (int i = 0; i < list.size(); i++) {
                GroupElement element = list.get(i);
                if (element.getId() == elementId) {
                    list.remove(i);
                    break;
                }
            }
            g.setElements(list);
            if (list.size() < sizeBefore) {
                g.setSubGroupCount(g.getSubGroupCount() - 1);
                g.setImmediateChildrenCount(g.getImmediateChildrenCount() - 1);
            }
            setLastUpdated(new Date());
        }

        return isDeleted;
    }

    /**
     * Adds an element to the group listing of child elements
     * 
     * @return true, if element was added, false otherwise
     */
    public boolean addGroupElement(GroupElement element, int index) {
        boolean isAdded = false;
        // Index -1, or any index at or past the end, appends; e.g. index 3 into a 3-item list
        // appends. Any other negative index passes the size check and list.add throws
        // IndexOutOfBoundsException. For a PhotoSet nothing is added and false is returned.
        boolean isGroup = groupElement.getObjectType().equals(Group.NAME);
        if (isGroup) {
            isAdded = true;
            Group g = (Group) groupElement;
            List<GroupElement> list = g.getElements();
            if (index == -1) {
                list.add(element);
            } else if (index < list.size()) {
                list.add(index, element);
            } else {
                list.add(element);
            }
            g.setElements(list);
            g.setSubGroupCount(g.getSubGroupCount() + 1);
            g.setImmediateChildrenCount(g.getImmediateChildrenCount() + 1);
            setLastUpdated(new Date());
        } else if (groupElement.getObjectType().equals(PhotoSet.NAME)) {
        }

        return isAdded;
    }

    /**
     * Replaces the photo with the given ID in the photo set, or adds it
     * if no photo with that ID is present
     */
    public boolean updatePhoto(long photoId, Photo photo) {
        boolean isAdded = false;
        // The element must be a PhotoSet or null here, since the cast runs before any type check
        // and throws ClassCastException otherwise. When no photo has the ID, addPhoto with -1
        // appends it and raises photoCount.
        PhotoSet g = (PhotoSet) getGroupElement();
        if (g != null && g.getPhotos() != null) {
            for (int i = 0; i < g.getPhotos().size(); i++) {
                Photo p = g.getPhotos().get(i);
                if (p.getId() == photoId) {
                    g.getPhotos().set(i, photo);
                    setLastUpdated(new Date());
                    isAdded = true;
                    break;
                }
            }
            
            if (!isAdded) {
                return addPhoto(photo, -1);
            }
        }
        return isAdded;
    }

    public boolean deletePhotos(long... photoIds) {
        // Each position is compared against every requested ID; after a removal i steps back so
        // the element shifted into that slot is checked too. Example: photos with IDs [1,2,3,2]
        // and photoIds (2) remove both 2s, the list drops from 4 to 2 and photoCount falls by 2.
        // An empty photoIds removes nothing but still stamps lastUpdated.
        boolean isDeleted = getGroupElement().getObjectType().equals(PhotoSet.NAME);
        if (isDeleted) {
            PhotoSet g = (PhotoSet) getGroupElement();
            List<Photo> list = g.getPhotos();
            int sizeBefore = list.size();
            // delete element at this position
            for (int i = 0; i < list.size(); i++) {                
                for (long id : photoIds) {
                    Photo element = list.get(i);
                    if (element.getId() == id) {
                        list.remove(i);
                        // re-check the element that moved into this position
                        i--;
                        break;
                    }
                }              
            }
            g.setPhotos(list);
            g.setPhotoCount(g.getPhotoCount() - (sizeBefore - list.size()));
            setLastUpdated(new Date());
        }

        return isDeleted;
    }

    public boolean addPhoto(Photo p, int index) {
        boolean isAdded = false;
        // Uses the same insertion rule as addGroupElement, including the append for index -1 or
        // past the end; photoCount rises by one per call.
        boolean isPhotoSet = getGroupElement().getObjectType().equals(PhotoSet.NAME);
        if (isPhotoSet) {
            // do insert
            isAdded = true;
            PhotoSet g = (PhotoSet) getGroupElement();
            List<Photo> list = g.getPhotos();
            if (index == -1) {
                list.add(p);
            } else if (index < list.size()) {
                list.add(index, p);
            } else {
                list.add(p);
            }
            g.setPhotos(list);
            g.setPhotoCount(g.getPhotoCount() + 1);
            setLastUpdated(new Date());
        }
        return isAdded;
    }

    /**
     * Updates the access descriptor of the photo with the given ID
     */
    public boolean updatePhotoAccess(long photoId, AccessUpdater accessUpdater) {
        // Only non-null fields of the updater overwrite the descriptor, so a null field leaves
        // that setting as it was; the password value goes into the password hint. Every photo with
        // the ID is updated, true is returned even if none matched, and lastUpdated is not
        // stamped.
        boolean isPhotoSet = getGroupElement().getObjectType().equals(PhotoSet.NAME);
        if (isPhotoSet) {
            PhotoSet g = (PhotoSet) getGroupElement();
            if (g != null && g.getPhotos() != null) {
                for (Photo p : g.getPhotos()) {
                    if (p.getId() == photoId) {
                        if (accessUpdater.getAccessMask() != null) {
                            p.getAccessDescriptor().setAccessMask(accessUpdater.getAccessMask());
                        }
                        if (accessUpdater.getAccessType() != null) {
                            p.getAccessDescriptor().setAccessType(accessUpdater.getAccessType());
                        }
                        if (accessUpdater.getIsDerived() != null) {
                            p.getAccessDescriptor().setDerived(accessUpdater.getIsDerived());
                        }
                        if (accessUpdater.getPassword() != null) {
                            p.getAccessDescriptor().setPasswordHint(accessUpdater.getPassword());
                        }
                        if (accessUpdater.getViewers() != null) {
                            p.getAccessDescriptor().setViewers(accessUpdater.getViewers());
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Date.after is strict, so equal times count as SYNCED. Example: marked ToGo, toGoLastSynced
     * 10:00 and lastUpdated 10:05 give OUT_OF_DATE; lastUpdated null or at most 10:00 gives
     * SYNCED; toGoLastSynced null gives TO_GO whatever lastUpdated is.
     */
    public ToGoStatus getToGoStatus() {
        if (isToGo()) {
            if (getToGoLastSynced() == null) {
                return ToGoStatus.TO_GO;
            }
            if (getLastUpdated() != null) {
                if (getLastUpdated().after(getToGoLastSynced())) {
                    return ToGoStatus.OUT_OF_DATE;
                }
                return ToGoStatus.SYNCED;
            }
            return ToGoStatus.SYNCED;
        }
        return ToGoStatus.NONE;
    }

    public Date getLastUpdated() {
        return lastUpdated;
    }

    public void setLastUpdated(Date lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    /**
     * The owner of the wrapped element serves as the username, or null when no element is set.
     */
    public String getUsername() {
        return this.groupElement != null ? this.groupElement.getOwner() : null;
    }

}

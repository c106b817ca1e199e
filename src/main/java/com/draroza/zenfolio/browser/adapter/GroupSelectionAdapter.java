/*
 * Backs a RecyclerView list in which the user picks groups or photo sets from one group's
 * elements. setData filters the elements, keeping only subgroups when choosing a group, and keeps
 * a parallel boolean array of checked rows that is resized only when the count changes.
 * onBindViewHolder fills each row, shows the radio button only for elements isItemSelectable
 * accepts, and updates the array when that button is clicked. Selectability depends on the element
 * type, the excluded ids, the adapter's own element id and an optional photo set type. Row clicks
 * and long clicks go to optional Consumer callbacks as Item objects holding the element and its
 * position.
 */
package com.draroza.zenfolio.browser.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.activity.GroupSelectionActivity.ElementType;
import com.draroza.zenfolio.browser.utils.GroupElementUtils;
import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.PhotoSetType;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GroupSelectionAdapter extends RecyclerView.Adapter<GroupSelectionAdapter.ViewHolder> {

    private final ImageLoader imageLoader;
    private final ElementType elementType;
    /**
     * Id compared against each element in GROUP mode, so that element can never be chosen.
     */
    private final long elementId;
    /**
     * Ids that are never selectable, whatever their type or mode.
     */
    private final List<Long> excludeSelectionIds;
    /**
     * When non-null, in PHOTOSET mode only photo sets of this type are selectable; null allows
     * every type.
     */
    private final PhotoSetType photoSetType;
    /**
     * Passed with every thumbnail load request to imageLoader.
     */
    private final Object imageLoadTag;
    private final boolean allowMultipleSelection;
    private Consumer<Item> onItemClickListener;
    private Consumer<Item> onItemLongClickListener;
    /**
     * Called after a radio button click with the new checked value; may stay null.
     */
    private CompoundButton.OnCheckedChangeListener listener;
    private List<GroupElement> items = new ArrayList<>();
    /**
     * One flag per row of items, indexed by adapter position; null until the first setData.
     */
    private boolean[] checkedStateArray = null;

    public GroupSelectionAdapter(ImageLoader imageLoader, ElementType elementType, PhotoSetType photoSetType, long elementId,
                                 List<Long> excludeSelectionIds, boolean allowMultipleSelection, Object imageLoadTag) {
        this.imageLoader = imageLoader;
        this.elementType = elementType;
        this.photoSetType = photoSetType;
        this.elementId = elementId;
        this.excludeSelectionIds = excludeSelectionIds;
        this.allowMultipleSelection = allowMultipleSelection;
        this.imageLoadTag = imageLoadTag;
        // Row ids come from each element's getId, so ids need to be unique among the shown items
        // for stable ids to hold.
        setHasStableIds(true);
    }

    public void setOnItemClickListener(Consumer<Item> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLongClickListener(Consumer<Item> onItemLongClickListener) {
        this.onItemLongClickListener = onItemLongClickListener;
    }

    public void setData(Group group) {
        items = filterItems(group.getElements());
        int count = items.size();
        // The array is kept when the new list has the same length, so checked flags stay tied to
        // positions, not elements: reloading a group whose elements changed but kept their count
        // leaves the same positions checked.
        if (checkedStateArray == null || checkedStateArray.length != count)
            checkedStateArray = new boolean[count];
        notifyDataSetChanged();
    }

    private List<GroupElement> filterItems(final List<GroupElement> elements) {
        if (elementType == ElementType.GROUP)
            return filterGroups(elements);
        return elements;
    }

    private List<GroupElement> filterGroups(final List<GroupElement> elements) {
        // Keeps only elements whose object type is Group.NAME, dropping photo sets, and returns a
        // new list.
        return Stream.of(elements)
                .filter(element -> Group.NAME.equals(element.getObjectType()))
                .collect(Collectors.toList());
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l) {
        listener = l;
    }

    public boolean[] getCheckedStateArray() {
        return checkedStateArray;
    }

    public boolean isItemChecked(int position) {
        // Positions past the array's end, or any position before the first setData, read as
        // unchecked instead of throwing.
        return checkedStateArray != null && checkedStateArray.length > position && checkedStateArray[position];
    }

    public void setItemChecked(int position, boolean checked) {
        // Out-of-range positions are ignored, and no rebind is triggered here, so the visible
        // buttons change only on the next refresh.
        if (checkedStateArray != null && checkedStateArray.length > position)
            checkedStateArray[position] = checked;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public GroupElement getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Stable id RecyclerView uses to match rows across notifyDataSetChanged calls.
        return items.get(position).getId();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View v = layoutInflater.inflate(R.layout.group_selection_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder vh, final int position) {
        final GroupElement item = getItem(position);
        vh.check.setVisibility(isItemSelectable(item) ? View.VISIBLE : View.GONE);
        // Set from the stored array on every bind because the holder and its radio button are
        // reused for other positions.
        vh.check.setChecked(checkedStateArray[position]);
        // With multiple selection a click toggles the stored state, otherwise it reads the button's
        // state after the click. With single selection, checking one row clears every other row.
        vh.check.setOnClickListener((l) -> {
            boolean checked = allowMultipleSelection ? !checkedStateArray[position] : vh.check.isChecked();
            checkedStateArray[position] = checked;
            if (checked && !allowMultipleSelection) {
                for (int i = 0; i < checkedStateArray.length; ++i) {
                    if (i == position)
                        continue;
                    checkedStateArray[i] = false;
                }
            }

            if (listener != null)
                listener.onCheckedChanged(vh.check, checked);
            // Rebinds every row so other rows show their cleared state after a single-selection
            // change.
            notifyDataSetChanged();
        });

        Photo thumbnail;
        // Every element that is not a Group is cast to PhotoSet, so the list has to hold only
        // these two kinds.
        if (item instanceof Group) {
            Group g = (Group) item;
            thumbnail = g.getTitlePhoto();
        } else {
            PhotoSet photoSet = (PhotoSet) item;
            thumbnail = photoSet.getTitlePhoto();
        }
        if (thumbnail != null) {
            // The URI is built for the thumbnail type ImageHelper reports for this context and
            // loaded with the CIRCLE transform under imageLoadTag.
            String photoUri = ImageHelper.getThumbnailPhotoUri(thumbnail, ImageHelper.getThumbnailInfo(vh.itemView.getContext()).getType());
            imageLoader.loadImage(Uri.parse(photoUri), vh.photo, imageLoadTag, ImageLoader.Transform.CIRCLE);
        } else {
            // Setting the folder icon explicitly also replaces any image left in the recycled
            // holder from its previous item.
            vh.photo.setImageResource(R.drawable.ic_folder_grey_48dp);
        }

        String title = item.getTitle();
        vh.title.setText(title);

        int numItems = GroupElementUtils.getItemCount(item);
        vh.numItems.setText(FormatUtils.formatItemsString(numItems));
        vh.numItems.setVisibility(View.VISIBLE);

        Date dateModified = null;
        // Elements of any other object type leave dateModified null, which is still passed to
        // formatDate.
        if (item.getObjectType().equals(Group.NAME))
            dateModified = ((Group) item).getModifiedOn().getValue();
        else if (item.getObjectType().equals(PhotoSet.NAME))
            dateModified = ((PhotoSet) item).getModifiedOn().getValue();
        String dateModifiedText = vh.itemView.getContext().getString(R.string.modified_label) + ": " + FormatUtils.formatDate(dateModified);
        vh.dateModified.setText(dateModifiedText);
        vh.dateModified.setVisibility(View.VISIBLE);

        if (item.getObjectType().equals(Group.NAME)) {
            vh.type.setImageResource(R.drawable.ic_folder_black_24dp);
        } else if (item.getObjectType().equals(PhotoSet.NAME)) {
            vh.type.setImageResource(R.drawable.ic_photo_black_24dp);
        }

        AccessDescriptor accessDescriptor = item.getAccessDescriptor();
        // Private, Password and UserList access all show the lock icon; any other access type
        // hides it.
        switch (accessDescriptor.getAccessType()) {
            case Private:
                vh.lock.setVisibility(View.VISIBLE);
                break;
            case Password:
                vh.lock.setVisibility(View.VISIBLE);
                break;
            case UserList:
                vh.lock.setVisibility(View.VISIBLE);
                break;
            default:
                vh.lock.setVisibility(View.GONE);
                break;
        }

        // In GROUP mode non-group rows never show the radio button; in other modes the row view is
        // set enabled.
        if (elementType == ElementType.GROUP) {
            if (!item.getObjectType().equals(Group.NAME))
                vh.check.setVisibility(View.GONE);
        } else {
            vh.itemView.setEnabled(true);
        }

        // The Item carries the position captured when this row was bound.
        vh.itemView.setOnClickListener((l) -> {
            if (onItemClickListener != null)
                onItemClickListener.accept(new Item(item, position));
        });
        vh.itemView.setOnLongClickListener((l) -> {
            if (onItemLongClickListener != null)
                onItemLongClickListener.accept(new Item(item, position));
            // The long click is reported as consumed even with no listener, so a long press never
            // also fires the row's click listener.
            return true;
        });
    }

    /**
     * Excluded ids are rejected first in every mode. Example in PHOTOSET mode with photoSetType
     * set: a photo set of that type is selectable, one of another type is not, a group is not, and
     * an element of any other object type is. Any ElementType other than GROUP or PHOTOSET accepts
     * every non-excluded element.
     */
    public boolean isItemSelectable(GroupElement element) {
        if (excludeSelectionIds.contains(element.getId()))
            return false;

        if (elementType == ElementType.GROUP) {
            return Group.NAME.equals(element.getObjectType()) && elementId != element.getId();
        } else if (elementType == ElementType.PHOTOSET) {
            return PhotoSet.NAME.equals(element.getObjectType())
                    ? photoSetType == null || photoSetType == ((PhotoSet) element).getType()
                    : !Group.NAME.equals(element.getObjectType());
        }
        return true;
    }

    /**
     * Passed to the click callbacks: the element and the adapter position it was bound at.
     */
    public class Item {
        public final GroupElement element;
        public final int position;

        public Item(GroupElement element, int position) {
            this.element = element;
            this.position = position;
        }
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.photo)
        ImageView photo;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.num_items)
        TextView numItems;
        @BindView(R.id.date_modified)
        TextView dateModified;
        @BindView(R.id.type)
        ImageView type;
        @BindView(R.id.lock)
        ImageView lock;
        @BindView(R.id.check)
        RadioButton check;

        public ViewHolder(View v) {
            super(v);
            // Fills the annotated fields from group_selection_list_item; each id has to exist in
            // that layout.
            ButterKnife.bind(this, v);
        }
    }
}

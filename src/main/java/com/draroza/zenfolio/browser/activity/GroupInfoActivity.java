package com.draroza.zenfolio.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.adapter.PhotoInfoListAdapter;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.utils.GroupElementUtils;
import com.draroza.zenfolio.core.GroupHierarchy;
import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.DateTime;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

/**
 * The details of a group, gallery or collection. Only the element's id travels in the intent (a
 * photo set with its photos may be too big for it); the element is loaded again through the model.
 */
public class GroupInfoActivity extends BaseActivity {

    private static final String ARG_ELEMENT_ID = "elementId";
    private static final String ARG_IS_PHOTOSET = "isPhotoSet";
    private static final String ARG_PARENT_ACCESS_TYPE = "parentAccessType";

    private PhotoInfoListAdapter adapter;

    private AccessType parentAccessType;

    /**
     * parentAccessType, when known, names the containing group's access for an element that
     * inherits it.
     */
    public static Intent createIntent(Context context, GroupElement element, AccessType parentAccessType) {
        Intent intent = new Intent(context, GroupInfoActivity.class)
                .putExtra(ARG_ELEMENT_ID, element.getId())
                .putExtra(ARG_IS_PHOTOSET, element instanceof PhotoSet);
        if (parentAccessType != null) {
            intent.putExtra(ARG_PARENT_ACCESS_TYPE, parentAccessType);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_list);

        setToolbarWithUpButton();
        getSupportActionBar().setTitle(R.string.information_label);

        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new PhotoInfoListAdapter();
        list.setAdapter(adapter);

        parentAccessType = (AccessType) getIntent().getSerializableExtra(ARG_PARENT_ACCESS_TYPE);
        long id = getIntent().getLongExtra(ARG_ELEMENT_ID, 0);
        Model model = getMyApplication().getModel();
        Observable<? extends GroupHierarchy> load = getIntent().getBooleanExtra(ARG_IS_PHOTOSET, false)
                ? model.loadPhotoSet(false, id)
                : model.loadGroup(false, Model.GroupType.GROUP, id, null);

        subscribeWithProgress(load, R.string.loading_label, hierarchy -> setElement(hierarchy.getGroupElement()),
                "Error while loading group info!", R.string.error_while_loading_group);
    }

    private void setElement(GroupElement element) {
        getSupportActionBar().setTitle(element.getTitle());
        getSupportActionBar().setSubtitle(FormatUtils.getZenfolioObjectName(this, element));

        final String NONE_LABEL = getString(R.string.none_label);
        String caption = element.getCaption();
        DateTime createdOn = element.getCreatedOn();
        DateTime modifiedOn = element.getModifiedOn();
        String pageUrl = element.getPageUrl();

        List<Pair<String, Object>> items = new ArrayList<>();
        items.add(new Pair<>("Title", element.getTitle() != null ? element.getTitle() : NONE_LABEL));
        items.add(new Pair<>("Caption", caption != null ? Html.fromHtml(caption) : NONE_LABEL));
        items.add(new Pair<>("Owner", element.getOwner() != null ? element.getOwner() : NONE_LABEL));
        if (createdOn != null && createdOn.getValue() != null) {
            items.add(new Pair<>("Created on", FormatUtils.formatDate(createdOn.getValue())));
        }
        if (modifiedOn != null && modifiedOn.getValue() != null) {
            items.add(new Pair<>("Modified on", FormatUtils.formatDate(modifiedOn.getValue())));
        }
        items.add(new Pair<>("Items", Integer.toString(GroupElementUtils.getItemCount(element))));
        if (element instanceof PhotoSet) {
            PhotoSet photoSet = (PhotoSet) element;
            items.add(new Pair<>("Keywords", photoSet.getKeywords() != null ? FormatUtils.formatKeywords(photoSet.getKeywords()) : NONE_LABEL));
            items.add(new Pair<>("Views", Integer.toString(photoSet.getViews())));
        }
        AccessDescriptor access = element.getAccessDescriptor();
        if (access != null) {
            // An inherited access shows the containing group's type when the caller knows it.
            AccessType accessType = access.isDerived() && parentAccessType != null ? parentAccessType : access.getAccessType();
            items.add(new Pair<>("Access", FormatUtils.formatAccessControlLabel(this, accessType, access.isDerived())));
        }
        items.add(new Pair<>("Page", pageUrl != null ? pageUrl : NONE_LABEL));
        adapter.setData(items);
    }
}

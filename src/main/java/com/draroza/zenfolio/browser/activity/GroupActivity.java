package com.draroza.zenfolio.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.fragment.GroupFragment;
import com.draroza.zenfolio.browser.utils.GroupElementUtils;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.utils.FormatUtils;

/**
 * Shows one group of its owner in GroupFragment.
 */
public class GroupActivity extends BaseActivity implements GroupFragment.OnGroupFragmentInteractionListener {

    private static final String ARG_GROUP_ID = "groupId";
    private static final String ARG_OWNER = "owner";

    public static Intent createIntent(Context context, long groupId, String owner) {
        return new Intent(context, GroupActivity.class)
                .putExtra(ARG_GROUP_ID, groupId)
                .putExtra(ARG_OWNER, owner);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_container);

        setToolbarWithUpButton();

        long groupId = getIntent().getLongExtra(ARG_GROUP_ID, 0);
        String owner = getIntent().getStringExtra(ARG_OWNER);

        // On recreation the restored fragment is kept. As on the main screen, the group is loaded
        // from the server when the screen opens: the stored copy of a group is not renewed when
        // its parent is loaded again, so it serves only when the server cannot be reached.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, GroupFragment.createInstance(GroupFragment.GroupFragmentType.USER, groupId, owner, null, null, null, null, true))
                    .commit();
        }
    }

    @Override
    public void onGroupItemClick(View view, int position, GroupElement element) {
        ActivityHelper.showGroupElement(this, element);
    }

    @Override
    public void onLoadGroup(Group group) {
        getSupportActionBar().setTitle(group.getTitle());
        getSupportActionBar().setSubtitle(FormatUtils.formatItems(GroupElementUtils.getItemCount(group)));
    }
}

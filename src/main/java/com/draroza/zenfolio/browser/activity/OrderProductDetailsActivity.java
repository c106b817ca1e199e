package com.draroza.zenfolio.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.adapter.PhotoInfoListAdapter;
import com.draroza.zenfolio.browser.utils.OrdersUtils;
import com.draroza.zenfolio.model.dto.OrderDetails;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One product item of an order: the order is loaded by reference id and the item is found by its
 * index in the order's flattened item list (OrdersUtils.extractAllItems).
 */
public class OrderProductDetailsActivity extends BaseActivity {

    private static final String ARG_REFERENCE_ID = "referenceId";
    private static final String ARG_INDEX = "index";

    private PhotoInfoListAdapter adapter;

    public static Intent createIntent(Context context, String referenceId, int index) {
        return new Intent(context, OrderProductDetailsActivity.class)
                .putExtra(ARG_REFERENCE_ID, referenceId)
                .putExtra(ARG_INDEX, index);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_toolbar_list);

        setToolbarWithUpButton();

        String referenceId = getIntent().getStringExtra(ARG_REFERENCE_ID);
        int index = getIntent().getIntExtra(ARG_INDEX, -1);
        getSupportActionBar().setTitle(FormatUtils.formatOrderName(this, referenceId));

        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new PhotoInfoListAdapter();
        list.setAdapter(adapter);

        subscribeWithProgress(getModel().loadOrder(false, referenceId), R.string.loading_label,
                order -> setItem(OrdersUtils.findOrderItem(order, index)),
                "Error while loading order details!", R.string.error_while_loading_order_details);
    }

    /**
     * One row per photo of the item, named by its title or, without one, its file name.
     */
    private void setItem(OrderDetails.OrderGroupItem item) {
        List<Pair<String, Object>> items = new ArrayList<>();
        int number = 1;
        for (OrderDetails.ItemPhoto itemPhoto : item.getItemPhotos()) {
            Photo photo = itemPhoto.getPhoto();
            if (photo != null) {
                String name = !TextUtils.isEmpty(photo.getTitle()) ? photo.getTitle() : photo.getFileName();
                items.add(new Pair<>("Photo " + number, name + " (" + photo.getWidth() + "x" + photo.getHeight() + ")"));
            }
            number++;
        }
        getSupportActionBar().setSubtitle(FormatUtils.formatItems(items.size()));
        adapter.setData(items);
    }
}

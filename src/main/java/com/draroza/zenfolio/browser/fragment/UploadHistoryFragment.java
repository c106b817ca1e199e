/*
 * Shows the current user's completed uploads grouped by destination gallery, one row per gallery.
 * onCreateView loads the uploads and folds them into UploadHistoryGroup objects keyed by photoset
 * id. For each new group it starts a background photoset load that later fills in the gallery
 * title and cover and asks the adapter to redraw. The adapter is built over the same datasources
 * list, so those late updates appear without rebuilding it. Tapping a row hands that group's
 * uploads to HistoryListActivity.
 */
package com.draroza.zenfolio.browser.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.activity.HistoryListActivity;
import com.draroza.zenfolio.browser.adapter.UploadHistoryAdapter;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.core.UploadHistoryGroup;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.core.UploadElement;
import com.draroza.zenfolio.model.dto.PhotoSet;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class UploadHistoryFragment extends BaseFragment implements UploadHistoryAdapter.ItemClickListener {
    @BindView(R.id.history_recycleView)
    RecyclerView historyRecycleView;
    private Model model;
    private ArrayList<UploadHistoryGroup> datasources;
    Unbinder unbinder;
    private ImageLoader imageLoader;
    private UploadHistoryAdapter adapter;

    public static Fragment createInstance() {
        return new UploadHistoryFragment();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentView = inflater.inflate(R.layout.fragment_upload_history, container, false);
        unbinder = ButterKnife.bind(this, fragmentView);
        imageLoader=getMyApplication().getImageLoader();
        model=getMyApplication().getModel();
        List<UploadElement> wholeList = model.loadUploadCompletedElements(getMyApplication().getAuthManager().getCurrentUsername());

         datasources = new ArrayList<>();
        // Groups are found by a linear scan, so building them costs uploads times groups
        // comparisons. Example: uploads in galleries A, B, A at times 5, 7, 9 give two groups: A
        // holds two uploads and time 9, and B holds one upload and time 7.
        for (UploadElement uploadElement : wholeList) {
            // Divide the main list into smaller lists, where each smaller shares the same gallery id
            boolean contains = false;
            UploadHistoryGroup currentGroup = null;
            for (UploadHistoryGroup group : datasources) {
                if (group.galleryId.equals(uploadElement.getPhotoSetId())) {
                    contains = true;
                    currentGroup = group;
                    break;
                }
            }
            if(contains){
                currentGroup.data.add(uploadElement);
                if(uploadElement.getDateInMiliseconds()>currentGroup.dateInMiliseconds) currentGroup.dateInMiliseconds=uploadElement.getDateInMiliseconds(); //keep the most recent upload date of the group
            }
            else{
                // This branch runs only for the first upload seen in a gallery. The group starts
                // with that upload's date and id, and the photoset request is issued only here, so
                // each distinct gallery is fetched once.
                UploadHistoryGroup uploadHistoryGroup = new UploadHistoryGroup();
                uploadHistoryGroup.dateInMiliseconds=uploadElement.getDateInMiliseconds();
                uploadHistoryGroup.galleryId = uploadElement.getPhotoSetId();
                uploadHistoryGroup.data.add(uploadElement);
                datasources.add(uploadHistoryGroup);
                Subscription subscription = model.loadPhotoSet(false, uploadElement.getPhotoSetId()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe(() -> {
                    setRefreshing(true);
                }).subscribe(item -> {
                    // A null result leaves the group without a name or cover, but the list is
                    // still redrawn.
                    if(item !=null){
                    final PhotoSet photoSet = item.getGroupElement();
                        uploadHistoryGroup.galleryName=photoSet.getTitle();
                        uploadHistoryGroup.setCoverUrlFromTitlePhoto(photoSet.getTitlePhoto());}
                    adapter.notifyDataSetChanged();
                }, error -> {
                    // A failed load logs the error, calls setRefreshing(false) and shows a
                    // snackbar. The group stays in the list, holding only its uploads.
                    Timber.d(error,"Error while loading photoset!");
                    setRefreshing(false);
                    showSnackBar(android.R.id.content,R.string.error_while_loading_gallery);
                }, () -> setRefreshing(false));
                subscribe(subscription);
            }
        }

        historyRecycleView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new UploadHistoryAdapter(getContext(),datasources,model,imageLoader);
        adapter.setClickListener(this);
        historyRecycleView.setAdapter(adapter);


        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
    }

    public String getTitle() {
        return "Upload History";
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears historyRecycleView through the binding made in onCreateView; a second unbind on
        // the same binding throws.
        unbinder.unbind();

    }



    private void setRefreshing(boolean b) {

    }

    @Override
    public void onItemClick(View view, int position) {
        UploadHistoryGroup item = adapter.getItem(position);
        // The group's upload list is stored on the application object and also passed, with the
        // gallery id, into the intent that opens HistoryListActivity.
        getMyApplication().selectedUploadElements = item.data;
        Intent intent = HistoryListActivity.createIntent(getContext(), item.data, item.galleryId);
        ContextCompat.startActivity(getContext(), intent, null);
    }
}

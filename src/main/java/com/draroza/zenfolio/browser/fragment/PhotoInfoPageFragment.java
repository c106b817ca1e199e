/*
 * Shows one page of photo details as a list of label/value rows. Position 0 yields general
 * metadata, position 1 yields EXIF rows, and any other position yields an empty list. newInstance
 * stores the position and a parcelable photo in the arguments. Each time the page resumes or is
 * pulled to refresh, the photo is reloaded by id together with the category table, and setPhoto
 * turns the paired result into adapter rows. The host must implement the listener interface to
 * supply the Model.
 */
package com.draroza.zenfolio.browser.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.adapter.PhotoInfoListAdapter;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.view.EmptyRecyclerView;
import com.draroza.zenfolio.model.dto.Category;
import com.draroza.zenfolio.model.dto.ExifTag;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.parcelable.ParcelablePhoto;
import com.draroza.zenfolio.utils.ExifHelper;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhotoInfoPageFragment extends BaseFragment {

  /**
   * Argument keys shared by newInstance and by the reads in onViewCreated and setPhoto.
   */
  private static final String ARG_POSITION = "position";
  private static final String ARG_PHOTO = "photo";

  @BindView(R.id.container)
  EmptyRecyclerView content;

  @BindView(R.id.empty)
  View empty;

  @BindView(R.id.swipeRefreshLayout)
  SwipeRefreshLayout swipeRefreshLayout;

  private PhotoInfoListAdapter adapter;

  private ParcelablePhoto photo;

  private OnPhotoInfoPageFragmentListener listener;
  private Model model;

  public PhotoInfoPageFragment() {
    // Required empty public constructor
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    return inflater.inflate(R.layout.fragment_photo_info_page, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);

    content.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
    content.setEmptyView(empty);

    adapter = new PhotoInfoListAdapter();
    content.setAdapter(adapter);

    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        refreshData(true);
      }
    });

    // onResume runs after onViewCreated, so photo is set before refreshData first reads it.
    photo = getArguments().getParcelable(ARG_PHOTO);
  }


  /**
   * position selects the rows that setPhoto builds: 0 for general fields, 1 for EXIF, and any
   * other value for none.
   */
  public static Fragment newInstance(ParcelablePhoto photo, int position) {
    PhotoInfoPageFragment fragment = new PhotoInfoPageFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_POSITION, position);
    args.putParcelable(ARG_PHOTO, photo);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    if (context instanceof OnPhotoInfoPageFragmentListener) {
      listener = (OnPhotoInfoPageFragmentListener) context;
    } else {
      throw new RuntimeException(context.toString() + " must implement OnPhotoSetFragmentInteractionListener");
    }
    // model is taken from the host once, and every load below depends on onAttach having set it.
    model = listener.getModel();
  }

  @Override
  public void onResume() {
    super.onResume();
    refreshData(false);
  }

  private void refreshData(boolean forceRefresh) {
    // Only the id of the parcelled photo is used. The rows shown come from the fresh load.
    loadPhoto(forceRefresh, photo.getPhoto().getId());
  }

  private void loadPhoto(boolean forceRefresh, long photoId) {
    // zip waits for both sources and pairs their first items, so the page fills only after both
    // the photo and the category table arrive. An error from either source goes to the error
    // handler.
    Subscription subscription = Observable.zip(
        model.loadPhoto(forceRefresh, photoId),
        model.loadCategories(),
        Pair::create).subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(() -> setRefreshing(true))
        .doOnUnsubscribe(() -> setRefreshing(false))
        .subscribe(result -> setPhoto(result.first, result.second.getCategories()), throwable -> {
          showSnackBar(android.R.id.content, R.string.error_while_loading_photo);
        });
    subscribe(subscription);
  }

  /**
   * Used by both doOnSubscribe and doOnUnsubscribe. View.post also runs the change on the UI
   * thread, whichever thread calls this.
   */
  private void setRefreshing(boolean refreshing) {
    // posted so the indicator also shows before the layout has been laid out
    swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(refreshing));
  }

  public void setPhoto(Photo photo, Map<Integer, Category> categories) {

    // The row set depends on the page position, not on the photo, so one photo can back several
    // pages.
    int position = getArguments().getInt(ARG_POSITION);

    List<Pair<String, Object>> items = new ArrayList<>();
    if (position == 0) {
      // Missing text fields show this localized label. The two date rows are instead left out
      // entirely when absent.
      final String NONE_LABEL = getContext().getString(R.string.none_label);
      items.add(new Pair<>("Title", photo.getTitle() != null ? photo.getTitle() : NONE_LABEL));
      // The caption is parsed as HTML, so its value is a Spanned rather than a String, which is
      // why row values are typed as Object.
      items.add(new Pair<>("Caption", photo.getCaption() != null ? Html.fromHtml(photo.getCaption()) : NONE_LABEL));
      items.add(new Pair<>("Keywords", photo.getKeywords() != null ? FormatUtils.formatKeywords(photo.getKeywords()) : NONE_LABEL));
      items.add(new Pair<>("Category", photo.getCategories() != null ? FormatUtils.formatCategories(photo.getCategories(), categories) : NONE_LABEL));
      if (photo.getTakenOn() != null && photo.getTakenOn().getValue() != null) {
        items.add(new Pair<>("Taken on", FormatUtils.formatDate(photo.getTakenOn().getValue())));
      }
      if (photo.getUploadedOn() != null && photo.getUploadedOn().getValue() != null) {
        items.add(new Pair<>("Uploaded on", FormatUtils.formatDate(photo.getUploadedOn().getValue())));
      }
      items.add(new Pair<>("Copyright", photo.getCopyright() != null ? photo.getCopyright() : NONE_LABEL));
      items.add(new Pair<>("Filename", photo.getFileName() != null ? photo.getFileName() : NONE_LABEL));
      // Width and height are joined with an x, so 4000 by 3000 becomes "4000x3000".
      items.add(new Pair<>("Resolution", Integer.toString(photo.getWidth()) + "x" + Integer.toString(photo.getHeight())));
      items.add(new Pair<>("Size", FormatUtils.formatBytes(photo.getSize())));
      if (photo.isVideo()) {
        // The duration is scaled by 1000 before formatting, so a value of 90 is passed as 90000.
        items.add(new Pair<>("Duration",
            FormatUtils.formatTimeDuration(photo.getDuration() * 1000)));
      }
      items.add(new Pair<>("Owner", photo.getOwner() != null ? photo.getOwner() : NONE_LABEL));
      items.add(new Pair<>("Views",
          Integer.toString(photo.getViews())));
    } else if (position == 1) {
      // An empty short EXIF string is skipped, the same as a missing one.
      if (photo.getShortExif() != null && photo.getShortExif().length() > 0) {
        items.add(new Pair<>("Short EXIF", photo.getShortExif()));
      }
      if (photo.getExifTags() != null) {
        for (ExifTag tag : photo.getExifTags()) {
          // Tags that ExifHelper does not recognise return null and are dropped, so every EXIF row
          // label is an ExifHelper display name.
          ExifHelper.ExifTagInfo exifTagInfo = ExifHelper.getExifTag(tag.getId());
          if (exifTagInfo != null) {
            items.add(new Pair<>(exifTagInfo.getDisplayName(), tag.getDisplayValue()));
          }
        }
      }
    }
    // Replaces the adapter's rows in one call. For a position other than 0 or 1 the list is empty.
    adapter.setData(items);
  }

  /**
   * Must be implemented by the host activity, otherwise onAttach throws.
   */
  public interface OnPhotoInfoPageFragmentListener {
    Model getModel();
  }
}

/*
 * Lets the user rearrange the photos of one photo set by long-pressing a grid cell and dropping it
 * on another, then sends the new order to the model. onCreate wires a three-column grid, the drag
 * handlers and a hidden Save button, then refreshData loads the set into the adapter. Each drop
 * swaps two adapter entries through swapChildrens, which also records the swap in indexArray, and
 * the drop reveals Save. Save asks for confirmation through an AlertDialogFragment. The answer
 * comes back as an AlertDialogEvent on the EventBus, which is registered only between onResume and
 * onPause, and a positive answer runs doReindexPhotoSet.
 */
package com.draroza.zenfolio.browser.activity;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.DragEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.ZenfolioApplication;
import com.draroza.zenfolio.browser.adapter.PhotoSetReorderAdapter;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.event.AlertDialogEvent;
import com.draroza.zenfolio.browser.fragment.dialog.AlertDialogFragment;
import com.draroza.zenfolio.browser.utils.ImageLoaderUtils;
import com.draroza.zenfolio.browser.view.EmptyRecyclerView;
import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.utils.FormatUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhotoSetReorderViewActivity extends BaseActivity {
  private static final String IMAGE_LOAD_TAG = "photoSetReorderViewTag";

  private static final String ARG_PHOTOSET_ID = "photoSetId";
  /**
   * Request id checked in onEvent, so only this screen's confirmation dialog can trigger a
   * reindex.
   */
  private static final int REQUEST_REINDEX_PHOTO_SET = 10;

  /**
   * Defaults to 0 when the intent has no extra, and is replaced by the id returned from each
   * successful load or reindex.
   */
  private long photoSetId;

  private PhotoSetReorderAdapter adapter;
  private ImageLoader imageLoader;
  private Model model;

  @BindView(R.id.container) EmptyRecyclerView container;
  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.save) Button save;
  @BindView(android.R.id.empty) View empty;

  /**
   * Permutation of original positions, null until the first swap; while it is null nothing has
   * been reordered, so Save just closes the screen.
   */
  private int[] indexArray = null;

  private PhotoSet photoSet = null;
  private boolean isDragging = false;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_photoset_reorder);
    ButterKnife.bind(this);

    setImmersiveMode(true);

    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Save stays hidden until the first drop.
    save.setVisibility(View.GONE);

    photoSetId = getIntent().getLongExtra(ARG_PHOTOSET_ID, 0);

    ImageHelper.ThumbnailInfo thumbnailInfo = ImageHelper.getThumbnailInfo(this);

    ZenfolioApplication application = getMyApplication();
    imageLoader = application.getImageLoader();
    model = application.getModel();

    GridLayoutManager layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
    container.setLayoutManager(layoutManager);
    container.setEmptyView(empty);
    // Gives every cell a one-pixel gap above and below; the first adapter item gets only a left
    // gap, the last only a right gap, and all others both. With 5 items, position 0 gets
    // (1,1,0,1), position 4 gets (0,1,1,1), and positions 1 to 3 get (1,1,1,1).
    container.addItemDecoration(new RecyclerView.ItemDecoration() {
      @Override
      public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(rect, view, parent, state);

        final int adapterPosition = parent.getChildAdapterPosition(view);
        // Views with no adapter position, such as ones being removed, keep the default offsets.
        if(adapterPosition == RecyclerView.NO_POSITION)
          return;

        final int count = state.getItemCount();

        if(adapterPosition == 0) {
          rect.set(1, 1, 0, 1);
        } else if(count > 0 && adapterPosition == count - 1) {
          rect.set(0, 1, 1, 1);
        } else {
          rect.set(1, 1, 1, 1);
        }
      }
    });

    adapter = new PhotoSetReorderAdapter(thumbnailInfo, imageLoader, IMAGE_LOAD_TAG);
    container.setAdapter(adapter);
    ImageLoaderUtils.setUpImageLoaderWithRecyclerView(container, imageLoader, IMAGE_LOAD_TAG);

    save.setOnClickListener(v -> onButtonSaveClicked());

    Toast.makeText(this, R.string.reorder_photoset_prompt_text, Toast.LENGTH_LONG).show();

    // The pressed cell is passed as the drag's local state so the drag listener can find its
    // adapter position and show it again; the cell is hidden while its shadow is dragged.
    adapter.setOnItemLongClickListener((parent, view, pos, id) -> {
      isDragging = true;
      String data = "3213123";

      ClipData dragData = ClipData.newPlainText(data, data);
      View.DragShadowBuilder shadow = new View.DragShadowBuilder(view);

      view.startDrag(dragData, shadow, view, 0);
      view.setVisibility(View.INVISIBLE);
      return true;
    });

    // Returning true for every action keeps the container receiving the rest of the drag,
    // including ACTION_DROP.
    container.setOnDragListener((view, event) -> {
      switch (event.getAction()) {
        case DragEvent.ACTION_DRAG_ENTERED:
        case DragEvent.ACTION_DRAG_EXITED:
        case DragEvent.ACTION_DRAG_LOCATION:
          break;
        // The drag has ended, whether dropped or cancelled, so the hidden cell is shown again.
        case DragEvent.ACTION_DRAG_ENDED:
          ((View) event.getLocalState()).setVisibility(View.VISIBLE);
          break;
        case DragEvent.ACTION_DROP:
          View v = ((View) event.getLocalState());
          v.setVisibility(View.VISIBLE);

          // swap the dragged item with the item under the drop point
          int childCount = container.getChildCount();
          for (int i = 0; i < childCount; i++) {
            View child = container.getChildAt(i);

            Rect r = new Rect();
            child.getHitRect(r);

            // Drop coordinates are relative to the container, the same frame as each child's hit
            // rect, so a child whose rect holds the point becomes the swap partner of the dragged
            // cell.
            if (r.contains((int) event.getX(), (int) event.getY())) {
              int pos1 = container.getChildAdapterPosition(v);
              int pos2 = container.getChildAdapterPosition(child);

              swapChildrens(pos1, pos2);
            }
          }

          // Shown after any drop, including one that landed outside every cell.
          save.setVisibility(View.VISIBLE);
          break;
      }
      return true;
    });

    refreshData(false);
  }

  @Override
  public void onPause() {
    super.onPause();
    EventBus.getDefault().unregister(this);
    imageLoader.pauseLoad(IMAGE_LOAD_TAG);
  }

  @Override
  public void onResume() {
    super.onResume();
    EventBus.getDefault().register(this);
    imageLoader.resumeLoad(IMAGE_LOAD_TAG);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    imageLoader.cancelLoad(IMAGE_LOAD_TAG);
  }

  /**
   * Loads on an IO thread and delivers on the main thread; progress appears on subscribe and is
   * hidden on error or completion. A null result hands the adapter the previously held photoSet,
   * which is null on the first load.
   */
  private void refreshData(boolean forceRefresh) {
    subscribe(model.loadPhotoSet(forceRefresh, photoSetId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(() -> setRefreshing(true))
        .subscribe(
        photoSetHierarchy -> {
          if(photoSetHierarchy != null) {
            photoSetId = photoSetHierarchy.getId();
            photoSet = photoSetHierarchy.getGroupElement();

            String title = photoSet.getTitle();
            String subTitle = FormatUtils.formatItemsString(photoSet.getPhotoCount());

            getSupportActionBar().setTitle(title);
            getSupportActionBar().setSubtitle(subTitle);
          }

          adapter.setData(photoSet);
        },
        throwable -> {
          setRefreshing(false);
          showSnackBar(android.R.id.content, R.string.error_while_loading_gallery);
        },
        () -> setRefreshing(false)));
  }

  /**
   * Sends indexArray to the model. A non-null result refreshes the adapter, sets RESULT_OK and
   * closes the activity, while a null result leaves the screen open.
   */
  private void doReindexPhotoSet() {
    subscribe(model.reindexPhotoSet(photoSetId, indexArray)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(() -> showProgress(R.string.updating_label, true))
        .subscribe(
        photoSet -> {
          if(photoSet != null)  {
            photoSetId = photoSet.getId();
            this.photoSet = photoSet;
            adapter.setData(photoSet);
            setResult(RESULT_OK);
            finish();
          }
        },
        throwable -> {
          showProgress(false);
          showSnackBar(android.R.id.content, R.string.error_while_updating_photoset);
        },
        () -> showProgress(false)));
  }

  private void onButtonSaveClicked() {
    if(indexArray != null)
      AlertDialogFragment.show(
          getSupportFragmentManager(),
          REQUEST_REINDEX_PHOTO_SET,
          getString(R.string.update_photoset_label),
          getString(R.string.reorder_photoset_question_text),
          getString(R.string.ok_label),
          getString(R.string.cancel_label),
          null,
          null,
          false,
          null);
    else
      finish();
  }

  @Subscribe
  public void onEvent(AlertDialogEvent event) {
    // Only a positive answer to this screen's reorder dialog runs the reindex; cancelling keeps
    // the pending order in indexArray.
    if(event.requestId == REQUEST_REINDEX_PHOTO_SET && event.button == AlertDialogEvent.Button.POSITIVE) {
      doReindexPhotoSet();
    }
  }

  /**
   * Swaps in both the adapter and indexArray so they stay in step; the identity array is built
   * after the adapter swap, which leaves the item count unchanged. Example: with 4 photos,
   * swapping 0 and 3 gives [3,1,2,0], then swapping 1 and 3 gives [3,0,2,1], each slot holding the
   * original index of the photo now there.
   */
  protected void swapChildrens(int pos1, int pos2) {
    adapter.swapElements(pos1, pos2);

    if(indexArray == null) {
      indexArray = new int[adapter.getItemCount()];
      for(int i = 0; i < indexArray.length; i++) {
        indexArray[i] = i;
      }
    }

    int temp = indexArray[pos1];
    indexArray[pos1] = indexArray[pos2];
    indexArray[pos2] = temp;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch ((item.getItemId())) {
      case android.R.id.home:
        finish();
        return true;
      default:
        return false;
    }
  }

  public static Intent createIntent(Context context, long photoSetId) {
    return new Intent(context, PhotoSetReorderViewActivity.class)
        .putExtra(ARG_PHOTOSET_ID, photoSetId);
  }

  /**
   * Loading progress uses the same showProgress overlay as the updating label used by the reindex.
   */
  public void setRefreshing(boolean refreshing) {
    showProgress(R.string.loading_label, refreshing);
  }
}

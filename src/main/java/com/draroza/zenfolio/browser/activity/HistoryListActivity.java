/*
 * Shows a full-screen grid of the media items held in the application's selectedUploadElements,
 * three per row, and puts their count in the toolbar title. All the work happens once, in
 * onCreate. It binds the views and creates the adapter and the grid manager with the same column
 * count. It then attaches a 1 px spacing decoration, turns each UploadElement into an
 * UploadQueueElement by reading its media info, and hands that list to the adapter. The same tag
 * goes to the adapter and to the image loader setup on the RecyclerView. Both the up arrow and
 * back finish the activity.
 */
package com.draroza.zenfolio.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.adapter.UploadQueueListAdapter;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Config;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.core.UploadManager;
import com.draroza.zenfolio.browser.fragment.UploadQueueFragment;
import com.draroza.zenfolio.browser.utils.ImageLoaderUtils;
import com.draroza.zenfolio.browser.utils.MediaUtils;
import com.draroza.zenfolio.browser.view.EmptyRecyclerView;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.core.UploadElement;

import java.util.ArrayList;
import java.util.Collection;

import timber.log.Timber;

public class HistoryListActivity
    extends BaseActivity
{
  /**
   * Column count shared by the adapter and the GridLayoutManager; keeping one constant keeps both
   * in step.
   */
  private static final int NUM_COLUMNS_PORTRAIT = 3;
  /**
   * The same tag is passed to the adapter and to
   * ImageLoaderUtils.setUpImageLoaderWithRecyclerView, so this list's image requests are handled
   * under one tag.
   */
  private static final String IMAGE_LOAD_TAG = "uploadQueueTag";
  @BindView(R.id.container) EmptyRecyclerView container;
  @BindView(R.id.toolbar) Toolbar toolbar;
  private AuthManager authManager;
  private Config config;
  private ImageLoader imageLoader;
  private UploadManager uploadManager;
  private UploadQueueFragment.OnUploadQueueFragmentInteractionListener listener;
  private ActionMode actionMode;
  private MenuItem deleteItem;
  private UploadQueueListAdapter adapter;
  private Model model;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView below; Android throws if a feature
    // is requested after content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    setContentView(R.layout.activity_history_list);
    ButterKnife.bind(this);

    setSupportActionBar(toolbar);
    // getSupportActionBar is non-null here only because the bound toolbar was installed just
    // above.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    imageLoader = getMyApplication().getImageLoader();

    adapter = new UploadQueueListAdapter(this, imageLoader, IMAGE_LOAD_TAG, NUM_COLUMNS_PORTRAIT);

    ImageLoaderUtils.setUpImageLoaderWithRecyclerView(container, imageLoader, IMAGE_LOAD_TAG);

    final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, NUM_COLUMNS_PORTRAIT, GridLayoutManager.VERTICAL, false);
    container.setLayoutManager(gridLayoutManager);

    RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration()
    {
      private int mGridSize = 100;

      private boolean mNeedLeftSpacing = false;

      private int mSizeGridSpacingPx = 1;

      @Override public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
      {
        super.getItemOffsets(outRect, view, parent, state);

        int frameWidth = 1;

        // NO_POSITION means the view has no adapter position at this moment, so it gets no
        // offsets.
        int itemPosition = parent.getChildAdapterPosition(view);
        if (itemPosition == RecyclerView.NO_POSITION)
        {
          return;
        }

        int itemCount = state.getItemCount();

        // Offsets depend on position in the whole list, not in a row. With 5 items, item 0 gets
        // (1,1,0,1), item 4 gets (0,1,1,1) and items 1 to 3 get (1,1,1,1). With a single item,
        // position 0 takes the first branch.
        if (itemPosition == 0)
        {
          //first item
          outRect.set(frameWidth, frameWidth, 0, frameWidth);
        } else if (itemCount > 0 && itemPosition == itemCount - 1)
        {
          //lastItem
          outRect.set(0, frameWidth, frameWidth, frameWidth);
        } else
        {
          //anyItem
          outRect.set(frameWidth, frameWidth, frameWidth, frameWidth);
        }
      }
    };

    container.addItemDecoration(itemDecoration);
    container.setAdapter(adapter);

    // data stays empty when selectedUploadElements is null, and the title then reads "0 item
    // uploaded".
    Collection<UploadManager.UploadQueueElement> data = new ArrayList<>();
    Context context = getApplicationContext();

    if (getMyApplication().selectedUploadElements != null)
    {
      // If any element throws, the rest are skipped and setData is not called. The title below
      // still counts the elements added before the exception.
      try
      {
        for (UploadElement uploadElement : getMyApplication().selectedUploadElements)
        {
          MediaUtils.MediaInfo item = MediaUtils.getMediaInfoFromUri(context, uploadElement.getUri());
          UploadManager.UploadQueueElement queueElement = new UploadManager.UploadQueueElement(uploadElement, item);
          queueElement.uri = uploadElement.getUri();
          data.add(queueElement);
        }
        adapter.setData(data);
        adapter.notifyDataSetChanged();
      } catch (Exception e)
      {
        Timber.e("Error while loading upload queue list" + e.getMessage());
      }
    }

    // Plural only above one: 1 gives "1 item uploaded" and 3 gives "3 items uploaded".
    getSupportActionBar().setTitle(data.size() + (data.size() > 1 ? " items" : " item") + " uploaded");
  }

  /**
   * @see #onCreate(Bundle)
   * @see #onCreate(Bundle, PersistableBundle)
   * @see #onPostCreate(Bundle)
   * @see #onPostCreate(Bundle, PersistableBundle)
   */
  @Override public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState)
  {
    // All layout setup is in the one-argument onCreate; this override adds nothing beyond the
    // superclass call.
    super.onCreate(savedInstanceState, persistentState);
  }

  @Override public void onBackPressed()
  {
    super.onBackPressed();
    finish();
  }

  public static Intent createIntent(Context context, ArrayList<UploadElement> list, Long galleryId)
  {
    // Only galleryId is put into the Intent. The list argument is not stored, and the activity
    // reads its items from the application's selectedUploadElements instead.
    return new Intent(context, HistoryListActivity.class).putExtra("galleryId", galleryId);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item)
  {
    int id = item.getItemId();

    // home is the toolbar up arrow enabled in onCreate.
    if (id == android.R.id.home)
    {
      finish();
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

}

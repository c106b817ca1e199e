/*
 * Composes a quick blog post about one photo, passed by id in the intent, with a title, caption
 * and comma-separated keywords. loadData fetches any saved draft and the photo together, shows the
 * photo, and fills the fields from the draft or, if there is none, from the photo. Keywords can be
 * typed with comma completion or picked from the photo's own keywords in an AlertDialogFragment,
 * whose result returns as an AlertDialogEvent while the activity is resumed. Publishing validates
 * the fields and creates the post through the model, and saving stores the current fields as a
 * draft for the same photo.
 */
package com.draroza.zenfolio.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.util.Pair;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.annimon.stream.Collectors;
import com.annimon.stream.Stream;
import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.event.AlertDialogEvent;
import com.draroza.zenfolio.browser.fragment.dialog.AlertDialogFragment;
import com.draroza.zenfolio.browser.utils.LocalyticsUtils;
import com.draroza.zenfolio.core.DataProvider;
import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.model.dto.AccessDescriptor;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.utils.CollectionUtils;
import com.draroza.zenfolio.utils.DeviceInfo;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QuickBlogPostActivity extends BaseActivity {
  public static final String ARG_PHOTO_ID = "photoId";

  private static final String IMAGE_LOAD_TAG = "tagQuickBlogPost";
  /**
   * Identifies the keyword picker dialog when its event arrives in onEvent.
   */
  private static final int REQUEST_CHOOSE_KEYWORDS = 10;

  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.image) ImageView image;
  @BindView(R.id.choose_keywords) TextView chooseKeywords;
  @BindView(R.id.input_title) TextInputLayout inputTitle;
  @BindView(R.id.input_caption) TextInputLayout inputCaption;
  @BindView(R.id.title) EditText title;
  @BindView(R.id.caption) EditText caption;
  @BindView(R.id.keywords) MultiAutoCompleteTextView keywords;
  @BindView(R.id.fabPost) FloatingActionButton fabPost;

  private ImageLoader imageLoader;
  private Model model;

  /**
   * Null until loadData succeeds; publishing, saving and keyword picking all return early while it
   * is null.
   */
  private Photo photo = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_quick_blog_post);
    ButterKnife.bind(this);

    setSupportActionBar(toolbar);

    ActionBar actionBar = getSupportActionBar();
    if(actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
    }

    setTitle(R.string.quick_blog_post_label);

    model = getMyApplication().getModel();
    imageLoader = getMyApplication().getImageLoader();

    // The comma tokenizer completes each comma-separated keyword separately, matching the comma
    // used to split the text when publishing or saving.
    keywords.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

    chooseKeywords.setOnClickListener(v -> onChooseKeywords());
    // The label text is passed through Html.fromHtml so markup in the string resource is rendered
    // rather than shown literally.
    chooseKeywords.setText(Html.fromHtml(chooseKeywords.getText().toString()));
    fabPost.setOnClickListener(v -> onMenuPublish());

    // Without a photo id nothing is loaded, so photo stays null.
    long photoId = getIntent().getLongExtra(ARG_PHOTO_ID, -1);
    if(photoId != -1)
      loadData(photoId);
  }

  private void loadData(long photoId) {
    // Zip waits for both the draft and the photo and pairs them in that order, so pair.first is
    // the draft and pair.second the photo. doOnUnsubscribe hides progress after success, after an
    // error, or when the subscription is cancelled.
    subscribe(Observable.zip(
        model.loadQuickBlogPostDraft(photoId),
        model.loadPhoto(false, photoId),
        Pair::create)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(() -> showProgress(R.string.loading_label, true))
        .doOnUnsubscribe(() -> showProgress(false))
        .subscribe(
        pair -> {
          // setPhoto must run first because setDraft falls back to the photo's title and caption
          // when there is no draft.
          setPhoto(pair.second);
          setDraft(pair.first);
        },
        throwable -> showSnackBar(android.R.id.content, R.string.error_while_loading_photo)));
  }

  /**
   * A false result from the model means the draft was not stored, and it is reported with the same
   * message as an error.
   */
  private void storeDraft(long photoId, DataProvider.QuickBlogPostData data) {
    subscribe(model.storeQuickBlogPostDraft(photoId, data)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(() -> showProgress(R.string.updating_label, true))
        .doOnUnsubscribe(() -> showProgress(false))
        .subscribe(
        success -> {
          if(success)
            showSnackBar(android.R.id.content, R.string.draft_post_saved);
          else
            showSnackBar(android.R.id.content, R.string.error_while_saving_draft_post);
        },
        throwable -> showSnackBar(android.R.id.content, R.string.error_while_saving_draft_post)));
  }

  /**
   * A draft replaces title, caption and keywords; without one only title and caption come from the
   * photo, and the keyword field is left as it is.
   */
  void setDraft(DataProvider.QuickBlogPostData draft) {
    if(draft != null) {
      title.setText(draft.title);
      caption.setText(draft.caption);
      setKeywords(draft.keywords);
    } else {
      title.setText(photo.getTitle());
      caption.setText(photo.getCaption());
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    EventBus.getDefault().register(this);
    imageLoader.resumeLoad(IMAGE_LOAD_TAG);
  }

  @Override
  public void onPause() {
    super.onPause();
    EventBus.getDefault().unregister(this);
    imageLoader.pauseLoad(IMAGE_LOAD_TAG);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    imageLoader.cancelLoad(IMAGE_LOAD_TAG);
  }

  /**
   * The thumbnail type is picked from the screen's pixel size and, when the photo has an access
   * descriptor, its access mask. The keyword link is shown only when the photo has keywords.
   */
  private void setPhoto(Photo photo) {
    this.photo = photo;

    Point size = DeviceInfo.getScreenSize(this);
    int width = size.x;
    int height = size.y;

    AccessDescriptor accessDescriptor = photo.getAccessDescriptor();
    String thumbnailPhotoUri = ImageHelper.getThumbnailPhotoUri(photo,
        ImageHelper.getImageThumbnailType(width, height, accessDescriptor != null ? accessDescriptor.getAccessMask() : null));

    imageLoader.loadImage(Uri.parse(thumbnailPhotoUri), image, IMAGE_LOAD_TAG, ImageLoader.Transform.NONE);
    chooseKeywords.setVisibility(CollectionUtils.isEmpty(photo.getKeywords()) ? View.GONE : View.VISIBLE);
  }

  private void onChooseKeywords() {
    if(photo == null || photo.getKeywords() == null)
      return;

    chooseKeywords(photo.getKeywords());
  }

  private void chooseKeywords(List<String> checkedKeywords) {
    AlertDialogFragment.show(
      getSupportFragmentManager(),
      REQUEST_CHOOSE_KEYWORDS,
      getString(R.string.keywords_label),
      null,
      getString(R.string.ok_label), getString(R.string.cancel_label), null,
      AlertDialogFragment.createItems(checkedKeywords),
      true,
      null);
  }

  @Subscribe
  public void onEvent(AlertDialogEvent event) {
    // Only the OK button of the keyword dialog applies; the values of the checked items become the
    // new keyword list and replace the field text.
    if(REQUEST_CHOOSE_KEYWORDS == event.requestId && event.button == AlertDialogEvent.Button.POSITIVE) {
      List<String> keywordList = Stream.of(event.items)
          .filter(i -> i.isChecked)
          .map(i -> i.value.toString())
          .collect(Collectors.toList());

      setKeywords(keywordList);
    }
  }

  private void setKeywords(String[] keywordList, boolean[] checkedList) {
    String keywordsString = null;
    if(keywordList != null && checkedList != null && checkedList.length <= keywordList.length) {
      for(int i = 0; i < keywordList.length; i++) {
        if(checkedList[i]) {
          keywordsString = (keywordsString == null ? "" : keywordsString + ",") + keywordList[i];
        }
      }
    }

    ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
        android.R.layout.simple_dropdown_item_1line, keywordList);
    keywords.setAdapter(adapter);
    keywords.setText(keywordsString);
  }

  /**
   * The same list fills the text, serialized by FormatUtils, and also supplies the completion
   * suggestions.
   */
  private void setKeywords(List<String> keywordList) {
    String keywordsString = FormatUtils.serializeStringList(keywordList);

    ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
        android.R.layout.simple_dropdown_item_1line, keywordList);
    keywords.setAdapter(adapter);
    keywords.setText(keywordsString);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_quick_blog_post, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.menu_publish:
        onMenuPublish();
        break;
      case R.id.menu_save:
        onMenuSaveAsDraft();
        break;
      case R.id.menu_discard:
        onMenuDiscard();
        break;
      case android.R.id.home:
        onMenuBack();
        break;
      default:
        return super.onOptionsItemSelected(item);
    }
    // Handled items return true so the menu event goes no further.
    return true;
  }

  /**
   * Publishes with the current date, using the fields as typed and the keywords split on commas.
   * Success sets RESULT_OK, records the blog post analytics event and closes, while a null post is
   * reported as a failure and keeps the screen open.
   */
  private void onMenuPublish() {
    if(photo == null || !validateFields())
      return;

    String title = this.title.getText().toString();
    String caption = this.caption.getText().toString();
    List<String> keywordAry = FormatUtils.deserializeStringList(this.keywords.getText().toString(), ",");

    subscribe(model.createQuickBlogPost(
        photo.getId(),
        new Date(),
        null,
        title,
        caption,
        keywordAry)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(() -> showProgress(R.string.updating_label, true))
        .doOnUnsubscribe(() -> showProgress(false))
        .subscribe(
        post -> {
          if(post != null) {
            setResult(RESULT_OK);
            LocalyticsUtils.track(LocalyticsUtils.LOCALYTICS_EVENT_NAME_BLOG_POST);
            finish();
          } else
            showSnackBar(android.R.id.content, R.string.quick_blog_post_error_label);
        },
        throwable -> showSnackBar(android.R.id.content, R.string.quick_blog_post_error_label)));
  }

  /**
   * Earlier errors are cleared first, then title and caption are checked in that order. Only the
   * first empty field gets an error and focus, so a blank title hides a blank caption until the
   * next attempt.
   */
  private boolean validateFields() {
    inputTitle.setError(null);
    inputCaption.setError(null);

    String title = this.title.getText().toString();
    if(title == null || title.length() == 0) {
      inputTitle.setError(getString(R.string.title_cannot_be_empty_error));
      this.title.requestFocus();
      return false;
    }

    String caption = this.caption.getText().toString();
    if(caption == null || caption.length() == 0) {
      inputCaption.setError(getString(R.string.caption_cannot_be_empty_error));
      this.caption.requestFocus();
      return false;
    }

    return true;
  }

  /**
   * Stores whatever is in the fields, empty or not, because drafts skip validateFields.
   */
  private void onMenuSaveAsDraft() {
    if(photo == null)
      return;

    DataProvider.QuickBlogPostData data = new DataProvider.QuickBlogPostData();
    String title = this.title.getText().toString();
    String caption = this.caption.getText().toString();
    List<String> keywords = FormatUtils.deserializeStringList(this.keywords.getText().toString(), ",");

    data.title = title;
    data.keywords = keywords;
    data.caption = caption;

    storeDraft(photo.getId(), data);
  }

  /**
   * Closes without storing anything, so unsaved edits are lost.
   */
  private void onMenuDiscard() {
    finish();
  }

  /**
   * Finishing through supportFinishAfterTransition lets any shared-element return transition play.
   */
  private void onMenuBack() {
    supportFinishAfterTransition();
  }

  /**
   * onCreate reads the id back under ARG_PHOTO_ID, with -1 treated as absent.
   */
  public static Intent createIntent(Context context, long photoId) {
    return new Intent(context, QuickBlogPostActivity.class)
        .putExtra(ARG_PHOTO_ID, photoId);
  }
}

/*
 * Static helpers that build Intents for launching activities, picking media and capturing media,
 * and that read a pick result back. The stack-clearing helpers add flags so the started activity
 * begins a fresh task. The pick helpers build an ACTION_GET_CONTENT request filtered by MediaType.
 * getUrisFromPickMediaIntentResult reads either the multi-select ClipData or the single data Uri.
 * The record helpers choose a capture action from MediaType and, when some app can handle it,
 * attach an output Uri. That Uri comes either from a MediaStore insert or from a timestamped file
 * shared through FileProvider.
 */
package com.draroza.zenfolio.browser.activity;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.core.MediaType;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Intents
{
  public static Intent addClearStackFlags(final Intent intent)
  {
    // CLEAR_TASK only works together with NEW_TASK; combined, they empty the existing task so the
    // target becomes its only activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    return intent;
  }

  public static void startAndClearStack(final Context context, final Intent intent)
  {
    context.startActivity(addClearStackFlags(intent));
  }

  public static Intent createPickMediaIntent()
  {
    // A null type means no filter: the request accepts both images and videos.
    return createPickMediaIntent(null);
  }

  public static Intent createPickMediaIntent(MediaType mediaType)
  {
    final String actionType = Intent.ACTION_GET_CONTENT;
    final Intent intent = new Intent(actionType, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

    if (mediaType != null)
    {
      switch (mediaType)
      {
        case IMAGE:
          intent.setType("image/*");
          break;

        case VIDEO:
          intent.setType("video/*");
          break;
      }
    } else
    {
      intent.setType("*/*");
      intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
    }

    // EXTRA_ALLOW_MULTIPLE exists from API 18 (JELLY_BEAN_MR2); on older devices the picker
    // returns a single item.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
    {
      intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    }

    // LOCAL_ONLY asks pickers for on-device content only; CATEGORY_OPENABLE limits results to Uris
    // that can be opened as streams.
    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
    intent.addCategory(Intent.CATEGORY_OPENABLE);

    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    return intent;
  }

  /**
   * Precondition: data must be non-null, because a null Intent throws NullPointerException at the
   * first getClipData call. The result is empty when the Intent carries neither ClipData nor a
   * data Uri.
   */
  public static List<Uri> getUrisFromPickMediaIntentResult(Intent data)
  {
    // ClipData is checked first because a multi-select result carries its items there; when it is
    // present, the single data Uri is not read.
    List<Uri> uris = new ArrayList<>();
    // Handle multiple results
    if (data.getClipData() != null)
    {
      ClipData imgData = data.getClipData();
      Uri[] dataUris = new Uri[imgData.getItemCount()];
      for (int i = 0; i < imgData.getItemCount(); i++)
      {
        dataUris[i] = imgData.getItemAt(i).getUri();

        uris.add(dataUris[i]);
      }
    } else if (data.getData() != null)
    {
      // Handle single result
      Uri uri = data.getData();
      data.getExtras();

      uris.add(uri);
    }

    return uris;
  }

  private static Uri createImageUri(Context context)
  {
    ContentResolver resolver = context.getContentResolver();
    ContentValues cv = new ContentValues();
    // The title is the current local time to the second in yyyyMMdd_HHmmss form. insert returns
    // the new row's content Uri, or null if the provider refuses the insert.
    cv.put(MediaStore.Images.Media.TITLE, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()));
    return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
  }

  private static Uri createVideoUri(Context context)
  {
    ContentResolver resolver = context.getContentResolver();
    ContentValues cv = new ContentValues();
    // The TITLE key is the shared MediaColumns title column, so it applies to the video table as
    // well.
    cv.put(MediaStore.Images.Media.TITLE, new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date()));
    return resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cv);
  }

  private static File createPhotoFile(Context context)
      throws IOException
  {
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    String imageFileName = timeStamp + "_";
    File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    // createTempFile puts random digits between the prefix and the suffix, so two files made in
    // the same second still get different names. A null directory from getExternalFilesDir makes
    // Java use the default temp directory.
    return File.createTempFile(imageFileName, /* prefix */".jpeg", /* suffix */storageDir /* directory */);
  }

  private static File createVideoFile(Context context)
      throws IOException
  {
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    String imageFileName = timeStamp + "_";
    File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
    return File.createTempFile(imageFileName, /* prefix */".mp4", /* suffix */storageDir /* directory */);
  }

  /**
   * Precondition: mediaType must be non-null, because switching on a null enum throws
   * NullPointerException. This variant shares an app-private file through FileProvider. If
   * creating the file throws IOException, the Intent is returned without EXTRA_OUTPUT.
   */
  public static Intent createRecordMediaIntent1(Context context, MediaType mediaType)
  {
    String action = null;
    Uri pictureUri = null;

    switch (mediaType)
    {
      case IMAGE:
        action = MediaStore.ACTION_IMAGE_CAPTURE;
        break;

      case VIDEO:
        //camera intent
        action = MediaStore.ACTION_VIDEO_CAPTURE;
        break;
    }

    Intent intent = new Intent(action);

    File photoFile = null;

    // A null result means no installed app handles the capture action; no file is created then,
    // and the bare Intent is returned.
    if (intent.resolveActivity(context.getPackageManager()) != null)
    {
      try
      {
        switch (mediaType)
        {
          case IMAGE:
            photoFile = createPhotoFile(context);
            break;

          case VIDEO:
            photoFile = createVideoFile(context);
            break;
        }
      } catch (IOException ex)
      {
      }

      if (photoFile != null)
      {
        // getUriForFile throws IllegalArgumentException if no FileProvider with this authority
        // covers the file's directory.
        pictureUri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
      }
    }

    return intent;
  }

  /**
   * Same flow as createRecordMediaIntent1, but the output target is a new MediaStore row, so the
   * capture goes to the shared media collection. A null insert result leaves EXTRA_OUTPUT unset.
   */
  public static Intent createRecordMediaIntent(Context context, MediaType mediaType)
  {
    String action = null;

    switch (mediaType)
    {
      case IMAGE:
        action = MediaStore.ACTION_IMAGE_CAPTURE;
        break;

      case VIDEO:
        //camera intent
        action = MediaStore.ACTION_VIDEO_CAPTURE;
        break;
    }

    Intent intent = new Intent(action);

    Uri pictureUri = null;
    if (intent.resolveActivity(context.getPackageManager()) != null)
    {
      switch (mediaType)
      {
        case IMAGE:
          pictureUri = createImageUri(context);
          break;

        case VIDEO:
          pictureUri = createVideoUri(context);
          break;
      }
      if (pictureUri != null)
      {
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
      }
    }

    return intent;
  }
}

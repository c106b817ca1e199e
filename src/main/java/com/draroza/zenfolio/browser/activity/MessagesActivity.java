/*
 * Hosts MessagesFragment for one mailbox and shows either comments or guestbook entries, as chosen
 * by the Type extra. onCreate reads the Type, sets the matching title and adds the fragment only
 * on first creation. The activity also serves as the fragment's listener: it supplies the image
 * loader, model and auth manager from the application, and shows the number of loaded messages as
 * the toolbar subtitle.
 */
package com.draroza.zenfolio.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.browser.core.AuthManager;
import com.draroza.zenfolio.browser.core.Model;
import com.draroza.zenfolio.browser.fragment.MessagesFragment;
import com.draroza.zenfolio.core.ImageLoader;
import com.draroza.zenfolio.model.dto.Message;
import com.draroza.zenfolio.utils.FormatUtils;

import java.util.List;

public class MessagesActivity
        extends BaseActivity
    implements MessagesFragment.OnMessagesFragmentInteractionListener
{

  private static final String ARG_MAILBOX_ID = "mailboxId";
  private static final String ARG_TYPE = "type";
  private static final String ARG_CAN_COMMENT = "canComment";
  private Type type;

  public enum Type {
    COMMENTS,
    GUESTBOOK
  }

  @BindView(R.id.toolbar) Toolbar toolbar;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_messages);
    ButterKnife.bind(this);

    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    // Type must be present: a missing extra gives null, and the switch then throws
    // NullPointerException. createIntent always sets it.
    type = (Type) getIntent().getSerializableExtra(ARG_TYPE);

    switch (type)
    {
      case COMMENTS:
        getSupportActionBar().setTitle(R.string.comments);
        break;

      case GUESTBOOK:
        getSupportActionBar().setTitle(R.string.guestbook);
        break;
    }

    // Skipped on recreation because FragmentManager restores the earlier fragment itself.
    // canComment defaults to false when the extra is missing.
    if (savedInstanceState == null)
    {
      getSupportFragmentManager().beginTransaction().replace(R.id.container,
          MessagesFragment.createInstance(getIntent().getStringExtra(ARG_MAILBOX_ID), type,
              getIntent().getBooleanExtra(ARG_CAN_COMMENT, false))).commit();
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item)
  {
    if (item.getItemId() == android.R.id.home)
    {
      finish();
      return true;
    } else
    {
      return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Writes the three extras under the same keys that onCreate reads; Type travels as a
   * Serializable enum.
   */
  public static Intent createIntent(Context context, String mailboxId, Type type, boolean canComment)
  {
    return new Intent(context, MessagesActivity.class)
        .putExtra(ARG_MAILBOX_ID, mailboxId)
        .putExtra(ARG_TYPE, type)
        .putExtra(ARG_CAN_COMMENT, canComment);
  }

  @Override public ImageLoader getImageLoader()
  {
    return getMyApplication().getImageLoader();
  }

  @Override public Model getModel()
  {
    return getMyApplication().getModel();
  }

  @Override public void onLoadMessages(List<Message> messages)
  {
    // Runs each time the fragment reports a loaded list, so the subtitle always reflects the
    // latest count as formatted by FormatUtils.formatItems.
    getSupportActionBar().setSubtitle(FormatUtils.formatItems(messages.size()));
  }

  @Override public AuthManager getAuthManager()
  {
    return getMyApplication().getAuthManager();
  }
}

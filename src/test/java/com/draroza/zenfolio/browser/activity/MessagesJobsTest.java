/*
 * UI tests under Robolectric for message boards: a photo's comments, where one comment is posted
 * and then deleted, and the user's guestbook opened from the main menu. Each posting step is
 * checked twice, on screen and through stored, which reloads the mailbox's messages from the app
 * model.
 */
package com.draroza.zenfolio.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.annimon.stream.Stream;
import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.R;

import org.junit.Test;

import java.util.Date;

public class MessagesJobsTest extends AppTestBase {

    @Test
    public void aCommentOnAPhotoIsPostedAndDeleted() {
        PhotoSetPagerActivity pager = openFirstAlpsPhoto();
        // The messages item appears only once the photo has loaded, so the click waits for it.
        waitUntil("the photo's menu", () -> menuItem(pager, R.id.menu_messages).isVisible());
        clickMenu(pager, R.id.menu_messages);

        MessagesActivity comments = followStartedActivity(MessagesActivity.class);
        waitUntil("the photo's comment", () -> showsText(screen(comments), "Lovely light!"));
        assertEquals(comments.getString(R.string.comments), comments.getSupportActionBar().getTitle());
        EditText message = find(screen(comments), R.id.message, EditText.class);
        View send = comments.findViewById(R.id.send);
        assertTrue(send.isShown());
        // Send starts disabled with an empty box, turns on once text is typed and off again when
        // the text is cleared.
        assertFalse(send.isEnabled());
        message.setText("Worth the early start.");
        assertTrue(send.isEnabled());
        message.setText("");
        assertFalse(send.isEnabled());

        message.setText("Worth the early start.");
        send.performClick();
        RecyclerView list = find(screen(comments), R.id.container, RecyclerView.class);
        waitUntil("the posted comment", () -> showsText(list, "Worth the early start."));
        // A successful post clears the input, and with it send is disabled again.
        assertEquals("", message.getText().toString());
        assertFalse(send.isEnabled());
        assertTrue(stored("mb101", "Worth the early start."));

        // listItemOf goes up from the shown text to its list row, so the delete button clicked is
        // that comment's own.
        listItemOf(findShownText(list, "Worth the early start.")).findViewById(R.id.delete).performClick();
        waitUntil("the comment deleted", () -> !showsText(list, "Worth the early start."));
        assertFalse(stored("mb101", "Worth the early start."));
        // The older comment stays, so only the posted one was removed.
        assertTrue(showsText(list, "Lovely light!"));
    }

    @Test
    public void theUsersGuestbookOpensFromTheMainScreen() {
        UserMainActivity main = startMainSignedIn().get();
        waitUntil("the user's galleries", () -> showsText(screen(main), "Portfolio"));
        clickMenu(main, R.id.menu_messages);

        MessagesActivity guestbook = followStartedActivity(MessagesActivity.class);
        waitUntil("the guestbook's message", () -> showsText(screen(guestbook), "Great portfolio, thanks for the prints."));
        assertEquals(guestbook.getString(R.string.guestbook), guestbook.getSupportActionBar().getTitle());
        // The guestbook must not show the photo's comment, so the two boards are kept apart.
        assertFalse(showsText(screen(guestbook), "Lovely light!"));
    }

    /**
     * Loads the mailbox's messages from the start time new Date(0), the epoch, so any message
     * dated later is included; it blocks for the single list and is true if any body matches
     * exactly.
     */
    private boolean stored(String mailboxId, String body) {
        return Stream.of(app().getModel().loadMessages(true, mailboxId, new Date(0), true).toBlocking().single())
                .anyMatch(m -> body.equals(m.getBody()));
    }
}

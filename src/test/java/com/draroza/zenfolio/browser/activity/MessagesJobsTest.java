package com.draroza.zenfolio.browser.activity;

import static com.draroza.zenfolio.browser.activity.FavoritesJobsTest.clickItem;
import static com.draroza.zenfolio.browser.activity.FavoritesJobsTest.clickMenu;
import static com.draroza.zenfolio.browser.activity.FavoritesJobsTest.find;
import static com.draroza.zenfolio.browser.activity.FavoritesJobsTest.findText;
import static com.draroza.zenfolio.browser.activity.FavoritesJobsTest.menuItem;
import static com.draroza.zenfolio.browser.activity.FavoritesJobsTest.screen;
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
import org.robolectric.Robolectric;

import java.util.Date;

public class MessagesJobsTest extends AppTestBase {

    @Test
    public void aCommentOnAPhotoIsPostedAndDeleted() {
        PhotoSetPagerActivity pager = openFirstAlpsPhoto();
        waitUntil("the photo's menu", () -> menuItem(pager, R.id.menu_messages).isVisible());
        clickMenu(pager, R.id.menu_messages);

        MessagesActivity comments = followStartedActivity(MessagesActivity.class);
        waitUntil("the photo's comment", () -> showsText(screen(comments), "Lovely light!"));
        assertEquals(comments.getString(R.string.comments), comments.getSupportActionBar().getTitle());
        EditText message = find(screen(comments), R.id.message, EditText.class);
        View send = comments.findViewById(R.id.send);
        assertTrue(send.isShown());
        assertFalse(send.isEnabled());
        message.setText("Worth the early start.");
        assertTrue(send.isEnabled());
        message.setText("");
        assertFalse(send.isEnabled());

        message.setText("Worth the early start.");
        send.performClick();
        RecyclerView list = find(screen(comments), R.id.container, RecyclerView.class);
        waitUntil("the posted comment", () -> showsText(list, "Worth the early start."));
        assertEquals("", message.getText().toString());
        assertFalse(send.isEnabled());
        assertTrue(stored("mb101", "Worth the early start."));

        View row = findText(list, "Worth the early start.");
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.delete).performClick();
        waitUntil("the comment deleted", () -> !showsText(list, "Worth the early start."));
        assertFalse(stored("mb101", "Worth the early start."));
        assertTrue(showsText(list, "Lovely light!"));
    }

    @Test
    public void theUsersGuestbookOpensFromTheMainScreen() {
        UserMainActivity main = startMain();
        waitUntil("the user's galleries", () -> showsText(screen(main), "Portfolio"));
        clickMenu(main, R.id.menu_messages);

        MessagesActivity guestbook = followStartedActivity(MessagesActivity.class);
        waitUntil("the guestbook's message", () -> showsText(screen(guestbook), "Great portfolio, thanks for the prints."));
        assertEquals(guestbook.getString(R.string.guestbook), guestbook.getSupportActionBar().getTitle());
        assertFalse(showsText(screen(guestbook), "Lovely light!"));
    }

    private PhotoSetPagerActivity openFirstAlpsPhoto() {
        UserMainActivity main = startMain();
        waitUntil("the travel group", () -> showsText(screen(main), "Travel"));
        clickItem(screen(main), "Travel");
        GroupActivity group = followStartedActivity(GroupActivity.class);
        waitUntil("the Alps gallery", () -> showsText(screen(group), "Alps 2019"));
        clickItem(screen(group), "Alps 2019");
        PhotoSetActivity photoSet = followStartedActivity(PhotoSetActivity.class);
        RecyclerView grid = find(screen(photoSet), R.id.container, RecyclerView.class);
        waitUntil("the gallery's photos", () -> grid.getChildCount() == 3);
        grid.getChildAt(0).performClick();
        return followStartedActivity(PhotoSetPagerActivity.class);
    }

    private boolean stored(String mailboxId, String body) {
        return Stream.of(app().getModel().loadMessages(true, mailboxId, new Date(0), true).toBlocking().single())
                .anyMatch(m -> body.equals(m.getBody()));
    }

    private UserMainActivity startMain() {
        signIn();
        Robolectric.buildActivity(StartActivity.class).setup();
        return followStartedActivity(UserMainActivity.class);
    }
}

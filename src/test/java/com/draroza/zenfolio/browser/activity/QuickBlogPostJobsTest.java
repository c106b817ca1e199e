/*
 * Tests the quick blog post screen opened from a photo's pager menu. The form starts with the
 * photo's title and caption. A saved draft, with its chosen keywords, comes back when the screen
 * is reopened. Publishing sends the post to the test server, whose recorded posts are read back as
 * JSON. The last test covers validation: an empty title or caption shows its error on its input,
 * and nothing is posted.
 */
package com.draroza.zenfolio.browser.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.draroza.zenfolio.browser.AppTestBase;
import com.draroza.zenfolio.browser.R;
import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;

import java.util.List;

public class QuickBlogPostJobsTest extends AppTestBase {

    @Test
    public void aPostFromAPhotoKeepsItsDraftAndReachesTheStandIn() {
        PhotoSetPagerActivity pager = openFirstAlpsPhoto();
        QuickBlogPostActivity post = openQuickBlogPost(pager);
        waitUntil("the photo's title", () -> "Mountain lake".equals(text(post, R.id.title)));
        assertEquals("Morning light on the lake", text(post, R.id.caption));

        type(post, R.id.title, "Lake at dawn");
        post.findViewById(R.id.choose_keywords).performClick();
        AlertDialog keywords = latestDialog();
        // Clicks the keyword at list position 2; the draft is then expected to hold lake and
        // mountains but not morning.
        keywords.getListView().performItemClick(keywords.getListView().getChildAt(2), 2, 2);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        clickMenu(post, R.id.menu_save);
        // Polls the model for a draft of photo 101, so the save has completed before the screen is
        // left.
        waitUntil("the draft saved", () -> app().getModel().loadQuickBlogPostDraft(101).toBlocking().single() != null);
        post.onBackPressed();
        assertTrue(post.isFinishing());

        QuickBlogPostActivity again = openQuickBlogPost(pager);
        waitUntil("the draft", () -> "Lake at dawn".equals(text(again, R.id.title)));
        assertEquals("Morning light on the lake", text(again, R.id.caption));
        String chosen = text(again, R.id.keywords);
        // The keywords are shown as one string, so only which words it contains is checked.
        assertTrue(chosen, chosen.contains("lake") && chosen.contains("mountains") && !chosen.contains("morning"));

        again.findViewById(R.id.fabPost).performClick();
        // The screen finishes once publishing has gone through, after which the server's posts are
        // read.
        waitUntil("the post published", again::isFinishing);
        List<JsonNode> posts = server.blogPosts();
        assertEquals(1, posts.size());
        assertEquals("Lake at dawn", posts.get(0).get("Title").asText());
        assertEquals("Morning light on the lake", posts.get(0).get("Text").asText());
        assertEquals(101, posts.get(0).get("PhotoId").asLong());
        // Keywords are sent as a JSON array of strings in this order.
        assertEquals("[\"lake\",\"mountains\"]", posts.get(0).get("Keywords").toString());
    }

    @Test
    public void aDraftSavedWithoutKeywordsComesBackAndPublishesWithoutKeywords() {
        PhotoSetPagerActivity pager = openFirstAlpsPhoto();
        QuickBlogPostActivity post = openQuickBlogPost(pager);
        waitUntil("the photo's title", () -> "Mountain lake".equals(text(post, R.id.title)));
        type(post, R.id.title, "Lake at dawn");
        clickMenu(post, R.id.menu_save);
        waitUntil("the draft saved", () -> app().getModel().loadQuickBlogPostDraft(101).toBlocking().single() != null);
        post.onBackPressed();

        QuickBlogPostActivity again = openQuickBlogPost(pager);
        waitUntil("the draft", () -> "Lake at dawn".equals(text(again, R.id.title)));
        // With no keywords chosen the field is empty, and the post still carries an empty array.
        assertEquals("", text(again, R.id.keywords));
        again.findViewById(R.id.fabPost).performClick();
        waitUntil("the post published", again::isFinishing);
        assertEquals("[]", server.blogPosts().get(0).get("Keywords").toString());
    }

    @Test
    public void anEmptyTitleOrCaptionShowsItsErrorAndPostsNothing() {
        QuickBlogPostActivity post = openQuickBlogPost(openFirstAlpsPhoto());
        waitUntil("the photo's title", () -> "Mountain lake".equals(text(post, R.id.title)));

        type(post, R.id.title, "");
        clickMenu(post, R.id.menu_publish);
        assertEquals(post.getString(R.string.title_cannot_be_empty_error), inputError(post, R.id.input_title));
        type(post, R.id.title, "Lake at dawn");
        type(post, R.id.caption, "");
        clickMenu(post, R.id.menu_publish);
        // Fixing the title clears its error, so only the caption error remains.
        assertNull(inputError(post, R.id.input_title));
        assertEquals(post.getString(R.string.caption_cannot_be_empty_error), inputError(post, R.id.input_caption));

        // Failed validation leaves the screen open and sends nothing to the server.
        assertTrue(!post.isFinishing() && server.blogPosts().isEmpty());
    }

    private QuickBlogPostActivity openQuickBlogPost(PhotoSetPagerActivity pager) {
        // Polls until the item is visible before clicking it.
        waitUntil("the photo's menu", () -> menuItem(pager, R.id.menu_quick_blog_post).isVisible());
        clickMenu(pager, R.id.menu_quick_blog_post);
        return followStartedActivity(QuickBlogPostActivity.class);
    }
}

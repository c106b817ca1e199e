/*
 * Builds plain-text ACTION_SEND intents for sharing a group, photo set or photo, and can wrap them
 * in a chooser and start it. The group and photo paths pick string-resource templates by element
 * type and by whether the photo has a title, and fill them with String.format. They then funnel
 * into the four-argument getSharingIntent, which builds the bare intent. shareContent wraps that
 * intent in a chooser titled with the share-through label. The getSharingIntent overloads return
 * an intent for the caller to start, while shareGroupElement, sharePhoto and sendEmail start an
 * activity through the given Context.
 */
package com.draroza.zenfolio.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.draroza.zenfolio.core.R;
import com.draroza.zenfolio.model.dto.FavoritesSet;
import com.draroza.zenfolio.model.dto.Group;
import com.draroza.zenfolio.model.dto.GroupElement;
import com.draroza.zenfolio.model.dto.Photo;
import com.draroza.zenfolio.model.dto.PhotoSet;
import com.draroza.zenfolio.model.dto.PhotoSetType;

import java.util.ArrayList;

public class ContentSharer {

    /**
     * Only an element whose object type equals Group.NAME or PhotoSet.NAME produces an intent; any
     * other type, or null, returns null. The type string is checked before the cast to PhotoSet,
     * so the cast relies on that string matching the real class. The result is the bare intent,
     * without a chooser.
     */
    public static Intent getSharingIntent(GroupElement groupElement, Context activity) {
        if (null != groupElement) {
            // For a group, the subject takes the title, and the body takes the title followed by
            // the formatted links.
            if (groupElement.getObjectType().equals(Group.NAME)) {
                String links = FormatUtils.formatLinks(groupElement);
                String subject = String.format(activity.getResources().getString(R.string.share_group_text_email_subject), groupElement.getTitle());
                return getSharingIntent(String.format(activity.getResources().getString(R.string.share_group_text_email_body), groupElement.getTitle(), links), subject, activity.getResources().getString(R.string.share_through_label), activity);
            } else if (groupElement.getObjectType().equals(PhotoSet.NAME)) {
                PhotoSet photoSet = (PhotoSet) groupElement;
                String links = FormatUtils.formatLinks(groupElement);
                // PhotoSetType.Gallery gives the word "gallery" and every other type gives
                // "collection"; that word fills the second slot of both the subject and the body.
                String subject = String.format(activity.getResources().getString(R.string.share_gallery_text_email_subject),
                        groupElement.getTitle(),
                        (photoSet.getType() == PhotoSetType.Gallery) ? "gallery" : "collection");
                return getSharingIntent(String.format(activity.getResources().getString(R.string.share_gallery_text_email_body),
                        groupElement.getTitle(),
                        (photoSet.getType() == PhotoSetType.Gallery) ? "gallery" : "collection",
                        links), subject, activity.getResources().getString(R.string.share_through_label), activity);
            }
        }
        return null;
    }

    /**
     * This builds the same text as the GroupElement getSharingIntent overload, but shows it
     * through a chooser and starts it at once; null or an unknown type does nothing.
     */
    public static void shareGroupElement(GroupElement groupElement, Context activity) {
        if (null != groupElement) {
            if (groupElement.getObjectType().equals(Group.NAME)) {
                String links = FormatUtils.formatLinks(groupElement);
                String subject = String.format(activity.getResources().getString(R.string.share_group_text_email_subject), groupElement.getTitle());
                shareContent(String.format(activity.getResources().getString(R.string.share_group_text_email_body), groupElement.getTitle(), links), subject, activity.getResources().getString(R.string.share_through_label), activity);
            } else if (groupElement.getObjectType().equals(PhotoSet.NAME)) {
                PhotoSet photoSet = (PhotoSet) groupElement;
                String links = FormatUtils.formatLinks(groupElement);
                String subject = String.format(activity.getResources().getString(R.string.share_gallery_text_email_subject),
                        groupElement.getTitle(),
                        (photoSet.getType() == PhotoSetType.Gallery) ? "gallery" : "collection");
                shareContent(String.format(activity.getResources().getString(R.string.share_gallery_text_email_body),
                        groupElement.getTitle(),
                        (photoSet.getType() == PhotoSetType.Gallery) ? "gallery" : "collection",
                        links), subject, activity.getResources().getString(R.string.share_through_label), activity);
            }
        }
    }

    /**
     * photo must not be null; without a photoSet the text only links the photo. An untitled photo
     * uses a separate body template that takes three arguments instead of four.
     */
    public static Intent getSharingIntent(Photo photo, PhotoSet photoSet, Context activity) {

        // The page URL is the last format argument in every branch below.
        final String pageUrl = photo.getPageUrl();

        // With no arguments, format still turns %% into %, and a template containing a placeholder
        // here would throw MissingFormatArgumentException.
        String subject = String.format(activity.getResources().getString(R.string.share_photo_text_email_subject));
        String shareText = null;
        if (photoSet == null) {
            // Resources.getString with a format argument formats the text itself, so this branch
            // needs no String.format.
            shareText = activity.getResources().getString(R.string.share_photo_string_formatted, pageUrl);
        } else if (photo.getTitle() != null) {
            // A titled photo fills four slots: the photo title, the set title, the capitalised
            // kind word, and the URL.
            shareText = String.format(activity.getResources().getString(R.string.share_photo_text_email_body), photo.getTitle(), photoSet.getTitle(), photoSet.getType() == PhotoSetType.Gallery ? "Gallery" : "Collection", pageUrl);
        } else {
            shareText = String.format(activity.getResources().getString(R.string.share_photo_text_no_photo_title_email_body), photoSet.getTitle(), photoSet.getType() == PhotoSetType.Gallery ? "Gallery" : "Collection", pageUrl);
        }
        return getSharingIntent(shareText, subject, activity.getResources().getString(R.string.share_through_label), activity);
    }

    /**
     * Both photo and set must be non-null. The set's name fills the set-title slot and the fixed
     * words "Favorites Set" fill the kind slot. Unlike the PhotoSet overload, there is no
     * link-only branch.
     */
    public static Intent getSharingIntent(Photo photo, FavoritesSet set, Context activity) {
        final String pageUrl = photo.getPageUrl();
        String subject = String.format(activity.getResources().getString(R.string.share_photo_text_email_subject));
        String shareText = null;
        if (photo.getTitle() != null) {
            shareText = String.format(activity.getResources().getString(R.string.share_photo_text_email_body), photo.getTitle(), set.getName(), "Favorites Set", pageUrl);
        } else {
            shareText = String.format(activity.getResources().getString(R.string.share_photo_text_no_photo_title_email_body), set.getName(), "Favorites Set", pageUrl);
        }
        return getSharingIntent(shareText, subject, activity.getResources().getString(R.string.share_through_label), activity);
    }

    /**
     * A null photo does nothing, but photoSet must still be non-null. The kind words here are the
     * lowercase "gallery" and "collection", not the capitalised ones used in
     * getSharingIntent.
     */
    public static void sharePhoto(Photo photo, PhotoSet photoSet, Context activity) {

        if (null != photo) {
            final String pageUrl = photo.getPageUrl();

            String subject = String.format(activity.getResources().getString(R.string.share_photo_text_email_subject));
            String shareText = null;
            if (photo.getTitle() != null) {
                shareText = String.format(activity.getResources().getString(R.string.share_photo_text_email_body), photo.getTitle(), photoSet.getTitle(), (photoSet.getType() == PhotoSetType.Gallery) ? "gallery" : "collection", pageUrl);
            } else {
                shareText = String.format(activity.getResources().getString(R.string.share_photo_text_no_photo_title_email_body), photoSet.getTitle(), (photoSet.getType() == PhotoSetType.Gallery) ? "gallery" : "collection", pageUrl);
            }
            // Unlike getSharingIntent, the text goes through a chooser and is started here.
            shareContent(shareText, subject, activity.getResources().getString(R.string.share_through_label), activity);
        }
    }

    /**
     * Only the subject and text become extras; the label takes effect only in shareContent, as the
     * chooser title.
     */
    public static Intent getSharingIntent(String shareText, String subject, String shareThroughLabel, Context activity) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        return share;
    }

    public static void shareContent(String shareText, String subject, String shareThroughLabel, Context activity) {

        Intent intent = Intent.createChooser(getSharingIntent(shareText, subject, shareThroughLabel, activity), shareThroughLabel);
        activity.startActivity(intent);
    }

    /**
     * Each filepath entry is parsed as a URI string as given; nothing is opened or checked here.
     */
    public static void sendEmail(Context activity, String to, String subject, String text, String[] filepath) {
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");

        // EXTRA_EMAIL expects a String array, so the single recipient is wrapped in one.
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

        // A null filepath sends text only. Two or more URIs switch the action to
        // ACTION_SEND_MULTIPLE with a list under EXTRA_STREAM, exactly one URI goes in as a single
        // Uri under ACTION_SEND, and an empty array adds nothing.
        if (null != filepath) {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            for (String file : filepath) {
                Uri uri = Uri.parse(file);
                uris.add(uri);
            }
            if (uris.size() > 1) {
                emailIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            } else if (!uris.isEmpty()) {
                emailIntent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            }
        }
        // The chooser title is fixed English text, not a string resource.
        activity.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    /**
     * This only builds the intent with the link as its text, without a subject or chooser; the
     * caller must start it.
     */
    public static Intent getMomentsAppStartLinkIntent(String link) {
        return new Intent(android.content.Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_TEXT, link)
                .setType("text/plain");
    }
}

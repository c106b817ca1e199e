/*
 * Sends analytics events to Localytics. Event names are kept as constants, and helpers tag an
 * event by name alone or with a map of string attributes. The download and offline-list helpers
 * reuse one event name and tell variants apart by a single attribute. It also sets the customer's
 * full name when one is known.
 */
package com.draroza.zenfolio.browser.utils;

import com.localytics.android.Localytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocalyticsUtils
{
    /**
     * These strings are sent as event names exactly as written, so changing a value changes what
     * gets recorded.
     */
    public static final String LOCALYTICS_EVENT_NAME_UPLOADED_PHOTO = "Photo Uploaded";
    public static final String LOCALYTICS_EVENT_NAME_SOCIAL_SHARING = "Social Sharing";
    public static final String LOCALYTICS_EVENT_NAME_BLOG_POST = "Blog Post";
    public static final String LOCALYTICS_EVENT_NAME_EDIT_GROUP = "Edit Group";
    public static final String LOCALYTICS_EVENT_NAME_EDIT_PHOTO = "Edit Photo";
    public static final String LOCALYTICS_EVENT_NAME_CLIENT_PRESENTATION = "Client Presentation";
    public static final String LOCALYTICS_EVENT_NAME_OFFLINE_LIST_ACCESS = "Offline List Access";
    public static final String LOCALYTICS_EVENT_NAME_OFFLINE_LIST_ACTION = "Offline List Action";
    public static final String LOCALYTICS_EVENT_NAME_OFFLINE_LIST = "Offline List";
    public static final String LOCALYTICS_EVENT_NAME_OFFLINE_LIST_GALLERY = "Offline List Gallery";
    public static final String LOCALYTICS_EVENT_NAME_OFFLINE_LIST_PHOTO = "Offline List Photo";
    public static final String LOCALYTICS_EVENT_NAME_OFFLINE_LIST_COLLECTION = "Offline List Collection";
    public static final String LOCALYTICS_EVENT_NAME_COMMENT = "Add Comment";
    public static final String LOCALYTICS_EVENT_NAME_ORDER = "ORDER";
    public static final String LOCALYTICS_EVENT_NAME_ORDER_APPROVE = "APPROVED";
    public static final String LOCALYTICS_EVENT_NAME_ORDER_CANCEL = "CANCELLED";

    public static void track(String eventName)
    {
        Localytics.tagEvent(eventName);
    }

    public static void track(String eventName, Map<String, String> attributes)
    {
        // Each map entry is sent as an attribute key and value alongside the event name.
        Localytics.tagEvent(eventName, attributes);
    }

    public static Map<String, String> convertToParam(ArrayList<String> keys, ArrayList<String> vals)
    {
        return new HashMap<>();
    }

    public static void setFullName(String fullName)
    {
        // A null name is ignored, so nothing reaches Localytics.
        if (fullName != null)
        {
            Localytics.setCustomerFullName(fullName);
        }
    }

    public static void trackSingleDownload()
    {
        // Single and group downloads share the "Download Photo" event and differ only in the Type
        // attribute.
        Map<String, String> attributes = new HashMap<>();
        attributes.put("Type", "Single Download");
        Localytics.tagEvent("Download Photo", attributes);
    }

    public static void trackGroupDownload()
    {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("Type", "Group Download");
        Localytics.tagEvent("Download Photo", attributes);
    }

    /**
     * The Action attribute is what separates removal from addition.
     */
    public static void trackRemovePhotoInOfflineList()
    {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("Action", "Remove Photo");
        Localytics.tagEvent(LOCALYTICS_EVENT_NAME_OFFLINE_LIST_ACTION, attributes);
    }

    public static void trackAddPhotoInOfflineList()
    {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("Action", "Add Photo");
        Localytics.tagEvent(LOCALYTICS_EVENT_NAME_OFFLINE_LIST_ACTION, attributes);
    }
}

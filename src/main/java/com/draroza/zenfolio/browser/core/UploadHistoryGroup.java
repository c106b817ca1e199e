/*
 * Mutable holder for one group of upload history: the gallery's id and name, its uploaded
 * elements, a cover image URL and the last upload date. All fields are public and set directly by
 * callers.
 */
package com.draroza.zenfolio.browser.core;

import com.draroza.zenfolio.core.ImageHelper;
import com.draroza.zenfolio.core.ThumbnailType;
import com.draroza.zenfolio.core.UploadElement;
import com.draroza.zenfolio.model.dto.Photo;

import java.util.ArrayList;
import java.util.Date;

public class UploadHistoryGroup
{

    public String coverUrl;
    public ArrayList<UploadElement> data = new ArrayList<>();
    /**
     * Starts as an empty string rather than null, while the other reference fields start as null.
     */
    public String galleryName = "";
    public Long galleryId;

    public Date lastUploadedDate;
    /**
     * Set by callers separately from lastUploadedDate; nothing here keeps the two in step.
     */
    public Long dateInMiliseconds;

    public UploadHistoryGroup()
    {

    }

    /**
     * Sets coverUrl to the photo's medium thumbnail URI.
     */
    public void setCoverUrlFromTitlePhoto(Photo photo)
    {
        coverUrl = ImageHelper.getThumbnailPhotoUri(photo, ThumbnailType.MEDIUM);
    }
}

/*
 * Sets a preference's summary to describe an access setting. The same decision tree is written
 * twice: once for the support-library Preference and once for the framework
 * android.preference.Preference, because the two are separate types.
 */
package com.draroza.zenfolio.browser.utils;

import android.support.v7.preference.Preference;

import com.draroza.zenfolio.browser.R;
import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.AccessUpdater;
import com.draroza.zenfolio.utils.FormatUtils;

public class PreferenceHelper {

    /**
     * A null access shows the none label. A derived setting shows the containing-group label, with
     * the containing element's type name appended when that type is known. Any other setting shows
     * its own type name, or the none label when it has no type.
     */
    public static void setAccessControlLabel(Preference preference, AccessUpdater access, AccessType containingElementAccessType) {

        if (access != null) {
            // getIsDerived returns a nullable Boolean, so it is checked before being unboxed on
            // the next line. A null flag is handled the same way as false.
            if (access.getIsDerived() != null) {
                if (access.getIsDerived()) {
                    if (containingElementAccessType != null) {
                        // For label L and type name N the summary is "L (N)". The label is read
                        // through the context because it is joined with text rather than passed as
                        // a resource id.
                        preference.setSummary(preference.getContext().getString(R.string.same_as_containing_group_label) + " (" +
                                FormatUtils.getAccessTypeName(containingElementAccessType) + ")");
                    } else {
                        preference.setSummary(R.string.same_as_containing_group_label);
                    }
                } else {
                    if (access.getAccessType() != null) {
                        preference.setSummary(FormatUtils.getAccessTypeName(access.getAccessType()));
                    } else {
                        preference.setSummary(R.string.none_label);
                    }
                }
            } else {
                if (access.getAccessType() != null) {
                    preference.setSummary(FormatUtils.getAccessTypeName(access.getAccessType()));
                } else {
                    preference.setSummary(R.string.none_label);
                }
            }
        } else {
            preference.setSummary(R.string.none_label);
        }

    }

    /**
     * Same branches and results as the overload above, but for the framework Preference class.
     * Keep the two overloads in step when changing either one.
     */
    public static void setAccessControlLabel(android.preference.Preference preference, AccessUpdater access, AccessType containingElementAccessType) {

        if (access != null) {
            if (access.getIsDerived() != null) {
                if (access.getIsDerived()) {
                    if (containingElementAccessType != null) {
                        preference.setSummary(preference.getContext().getString(R.string.same_as_containing_group_label) + " (" +
                                FormatUtils.getAccessTypeName(containingElementAccessType) + ")");
                    } else {
                        preference.setSummary(R.string.same_as_containing_group_label);
                    }
                } else {
                    if (access.getAccessType() != null) {
                        preference.setSummary(FormatUtils.getAccessTypeName(access.getAccessType()));
                    } else {
                        preference.setSummary(R.string.none_label);
                    }
                }
            } else {
                if (access.getAccessType() != null) {
                    preference.setSummary(FormatUtils.getAccessTypeName(access.getAccessType()));
                } else {
                    preference.setSummary(R.string.none_label);
                }
            }
        } else {
            preference.setSummary(R.string.none_label);
        }
    }

}

/*
 * Carries an AccessUpdater across an Android Parcel. writeToParcel writes the derived flag, access
 * type, password, viewers and access mask in a fixed order, and the Parcel constructor reads them
 * back in that same order into a fresh AccessUpdater. Enum values travel as their name() strings
 * and are rebuilt with valueOf, so renaming an AccessType or AccessMask constant breaks parcels
 * written under the old name. The platform uses CREATOR to call the Parcel constructor when it
 * unmarshals the object.
 */
package com.draroza.zenfolio.model.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.draroza.zenfolio.model.dto.AccessMask;
import com.draroza.zenfolio.model.dto.AccessType;
import com.draroza.zenfolio.model.dto.AccessUpdater;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

@SuppressWarnings("WeakerAccess,unused")
public class ParcelableAccessUpdater implements Parcelable {
    private final AccessUpdater updater;

    public ParcelableAccessUpdater(AccessUpdater updater) {
        this.updater = updater;
    }

    public ParcelableAccessUpdater(Parcel in) {
        updater = new AccessUpdater();

        // The nullable Boolean travels as a one-element array so that null and false stay
        // distinct. A null array leaves isDerived unset.
        boolean[] isDerivedTmp = in.createBooleanArray();
        if (isDerivedTmp != null && isDerivedTmp.length == 1) {
            updater.setIsDerived(isDerivedTmp[0]);
        }

        String accessTypeTmp = in.readString();
        updater.setAccessType(accessTypeTmp != null ? AccessType.valueOf(accessTypeTmp) : null);

        updater.setPassword(in.readString());

        List<String> viewersTmp = in.createStringArrayList();
        updater.setViewers(viewersTmp);

        List<String> accessMaskTmp = new ArrayList<>();
        in.readStringList(accessMaskTmp);

        List<AccessMask> accessMasks = new ArrayList<>();
        for (String accessMask : accessMaskTmp) {
            accessMasks.add(AccessMask.valueOf(accessMask));
        }
        // An empty mask list becomes null rather than an empty EnumSet, because EnumSet.copyOf
        // cannot infer the enum type from an empty plain collection and would throw.
        EnumSet<AccessMask> active = accessMasks != null && accessMasks.size() > 0 ?
                                     EnumSet.copyOf(accessMasks) : null;
        updater.setAccessMask(active);
    }

    public AccessUpdater getAccessUpdater() {
        return updater;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must mirror the constructor's reads exactly, since each write here is matched
        // by one read there.
        dest.writeBooleanArray(updater.getIsDerived() != null ?
                               new boolean[] {updater.getIsDerived()} : null);
        dest.writeString(updater.getAccessType() != null ? updater.getAccessType().name() : null);
        dest.writeString(updater.getPassword());
        dest.writeStringList(updater.getViewers());

        if (updater.getAccessMask() != null) {
            List<String> accessMasks = new ArrayList<>();
            for (AccessMask active : updater.getAccessMask()) {
                accessMasks.add(active.name());
            }

            dest.writeStringList(accessMasks);
        } else {
            dest.writeStringList(null);
        }
    }

    public static final Creator<ParcelableAccessUpdater> CREATOR = new Creator<ParcelableAccessUpdater>() {
        @Override
        public ParcelableAccessUpdater createFromParcel(Parcel in) {
            return new ParcelableAccessUpdater(in);
        }

        @Override
        public ParcelableAccessUpdater[] newArray(int size) {
            return new ParcelableAccessUpdater[size];
        }
    };
}

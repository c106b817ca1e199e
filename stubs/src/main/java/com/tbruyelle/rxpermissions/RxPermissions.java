// Stand-in for the com.tbruyelle rxpermissions library's RxPermissions (RxJava 1): request(...)
// emits once whether all the given permissions are granted, asking the system for those that are
// not yet granted. Only the members the app calls.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxPermissions {

    private static final String FRAGMENT_TAG = "RxPermissionsStandIn";
    private static final int REQUEST_CODE = 42;

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Emits true when every permission is granted, false otherwise, then completes. Permissions
     * already granted are not asked for again.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                return Observable.just(true);
            }
            // Before Android M permissions are granted at install time only; nothing can be asked.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return Observable.just(false);
            }
            String[] asked = missing.toArray(new String[0]);
            if (!(activity instanceof FragmentActivity)) {
                // No fragment to receive the answer: ask, and report the current state.
                ActivityCompat.requestPermissions(activity, asked, REQUEST_CODE);
                return Observable.just(false);
            }
            return getFragment((FragmentActivity) activity).ask(asked);
        });
    }

    private static PermissionsFragment getFragment(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * Headless fragment that asks the system (through ActivityCompat.requestPermissions in the
     * support library) and receives the answer.
     */
    public static class PermissionsFragment extends Fragment {
        // One subject per request code, so concurrent requests each get their own answer.
        private final SparseArray<PublishSubject<Boolean>> pending = new SparseArray<>();
        private int lastRequestCode = 0;

        public PermissionsFragment() {
            setRetainInstance(true);
        }

        Observable<Boolean> ask(String[] permissions) {
            PublishSubject<Boolean> subject = PublishSubject.create();
            // The support library accepts request codes in the lower 16 bits only.
            lastRequestCode = (lastRequestCode % 0xffff) + 1;
            pending.put(lastRequestCode, subject);
            requestPermissions(permissions, lastRequestCode);
            return subject;
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            PublishSubject<Boolean> subject = pending.get(requestCode);
            if (subject == null) {
                return;
            }
            pending.remove(requestCode);
            // An interrupted request comes back with no results and counts as not granted.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            subject.onNext(granted);
            subject.onCompleted();
        }
    }
}

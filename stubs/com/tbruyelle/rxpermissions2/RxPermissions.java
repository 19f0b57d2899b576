// Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions, rxpermissions2), not served by any
// registry: runtime permission requests answered through RxJava 2. Permissions already granted answer
// at once; the others are asked from the system through a headless RxPermissionsFragment and answer
// when the system's result comes back.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.subjects.SingleSubject;

public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /** true once every permission is granted. */
    public Observable<Boolean> request(final String... permissions) {
        return requestEachCombined(permissions).map(permission -> permission.granted);
    }

    /** One Permission per permission asked, in the order given. */
    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.defer(() -> Single.concat(answers(permissions)).toObservable());
    }

    /** One Permission for all: granted when all are, rationale when any wants one. */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return requestEach(permissions).toList().map(list -> {
            boolean granted = true;
            boolean rationale = false;
            for (Permission p : list) {
                granted &= p.granted;
                rationale |= p.shouldShowRequestPermissionRationale;
            }
            return new Permission(granted, rationale);
        }).toObservable();
    }

    private List<Single<Permission>> answers(String[] permissions) {
        List<Single<Permission>> answers = new ArrayList<>();
        Map<String, SingleSubject<Permission>> toAsk = new LinkedHashMap<>();
        RxPermissionsFragment fragment = null;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
                answers.add(Single.just(new Permission(true, false)));
                continue;
            }
            if (fragment == null) {
                fragment = fragment();
            }
            SingleSubject<Permission> answer = fragment.answerFor(permission);
            if (answer == null) {
                answer = SingleSubject.create();
                toAsk.put(permission, answer);
            }
            answers.add(answer);
        }
        if (!toAsk.isEmpty()) {
            fragment.request(toAsk.keySet().toArray(new String[0]), toAsk);
        }
        return answers;
    }

    private RxPermissionsFragment fragment() {
        FragmentManager fm = activity.getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }
}

// Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions, rxpermissions2), not served by any
// registry: a headless fragment that asks the system for permissions and hands back each answer.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.subjects.SingleSubject;

public class RxPermissionsFragment extends Fragment {

    private static final int REQUEST_CODE = 42;

    /** Permissions asked for and not answered yet. */
    private final Map<String, SingleSubject<Permission>> pending = new HashMap<>();

    /** The answer still awaited for this permission, or null when it is not being asked. */
    SingleSubject<Permission> answerFor(String permission) {
        return pending.get(permission);
    }

    @SuppressWarnings("deprecation")
    void request(String[] permissions, Map<String, SingleSubject<Permission>> answers) {
        pending.putAll(answers);
        requestPermissions(permissions, REQUEST_CODE);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            SingleSubject<Permission> answer = pending.remove(permissions[i]);
            if (answer == null) {
                continue;
            }
            boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
            answer.onSuccess(new Permission(granted,
                    !granted && shouldShowRequestPermissionRationale(permissions[i])));
        }
    }
}

// Stand-in for XXPermissions (com.hjq.permissions, not served): hands the request on to Dexter and
// reports to OnPermissionCallback: onGranted(granted, allGranted) if any is granted, then
// onDenied(denied, anyPermanentlyDenied) if any is denied.
package com.hjq.permissions;

import android.app.Activity;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {
    private final Activity activity;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Activity activity) {
        this.activity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String permission) {
        if (!permissions.contains(permission)) {
            permissions.add(permission);
        }
        return this;
    }

    /**
     * Every permission goes to Dexter as an ordinary runtime request, whereas XXPermissions itself
     * sends special ones such as MANAGE_EXTERNAL_STORAGE or SYSTEM_ALERT_WINDOW to their own
     * settings pages.
     */
    public void request(final OnPermissionCallback callback) {
        Dexter.withContext(activity)
                .withPermissions(new ArrayList<>(permissions))
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        List<String> granted = new ArrayList<>();
                        for (PermissionGrantedResponse response : report.getGrantedPermissionResponses()) {
                            granted.add(response.getPermissionName());
                        }
                        List<String> denied = new ArrayList<>();
                        for (PermissionDeniedResponse response : report.getDeniedPermissionResponses()) {
                            denied.add(response.getPermissionName());
                        }
                        if (!granted.isEmpty()) {
                            callback.onGranted(granted, report.areAllPermissionsGranted());
                        }
                        if (!denied.isEmpty()) {
                            callback.onDenied(denied, report.isAnyPermissionPermanentlyDenied());
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> requests,
                                                                   PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                })
                .check();
    }
}

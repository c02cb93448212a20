// Stand-in for XXPermissions (com.hjq.permissions, not served): the result callback of
// XXPermissions.request. onDenied is abstract here, as every caller overrides it.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean allGranted);

    void onDenied(List<String> permissions, boolean doNotAskAgain);
}

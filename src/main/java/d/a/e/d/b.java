/*
 * An activity-result contract for requesting several runtime permissions at once. It builds the
 * platform's request-permissions intent from a String array, then turns the returned intent into a
 * map from each permission to whether it was granted. Its pre-launch check in b can answer at once
 * when every permission is already held, so no request is shown. A cancelled result, a missing
 * intent or missing extras all produce an empty map and not an exception.
 */
package d.a.e.d;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Contract that requests several runtime permissions in a single call and reports
 * for each one whether it was granted.
 */
public final class b extends a<String[], Map<String, Boolean>> {

    @Override
    public Intent a(Context context, String[] permissions) {
        // This delegates to the static e, so the same intent can be built without a contract
        // instance.
        return e(permissions);
    }

    public static Intent e(String[] permissions) {
        return new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", permissions);
    }

    @Override
    public Map<String, Boolean> c(int resultCode, Intent intent) {
        // A cancelled request returns an empty map, so callers cannot tell it from a request for
        // zero permissions.
        if (resultCode != Activity.RESULT_OK) return Collections.emptyMap();
        if (intent == null) return Collections.emptyMap();

        String[] permissions = intent.getStringArrayExtra(
                "androidx.activity.result.contract.extra.PERMISSIONS");
        int[] grantResults = intent.getIntArrayExtra(
                "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");

        if (grantResults == null || permissions == null) return Collections.emptyMap();
        Map<String, Boolean> result = new HashMap<>();
        // Permissions and grant results are paired by index, so the two arrays are expected to
        // have the same length.
        int size = permissions.length;
        for (int i = 0; i < size; i++) {
            // For example, ["CAMERA", "RECORD_AUDIO"] with results [0, -1] gives CAMERA true and
            // RECORD_AUDIO false, since PERMISSION_GRANTED is 0.
            result.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }

    /**
     * Returns the result right away when every permission is already granted,
     * otherwise null so that the request is launched.
     */
    @Override
    public a.a_2<Map<String, Boolean>> b(Context context, String[] permissions) {
        // A null or empty request is answered at once with an empty map, and nothing is launched.
        if (permissions == null || permissions.length == 0)
            return new a.a_2<>(Collections.emptyMap());
        boolean allGranted = true;
        Map<String, Boolean> statuses = new d.f.a<>();
        for (String permission : permissions) {
            // A single denial clears allGranted, but the loop still records every permission's
            // status.
            boolean granted = d.i.f.a.a(context, permission)
                    == PackageManager.PERMISSION_GRANTED;
            statuses.put(permission, granted);
            if (!granted) allGranted = false;
        }
        if (allGranted) return new a.a_2<>(statuses);
        // This null tells the caller to launch the request. The partial statuses collected above
        // are dropped.
        return null;
    }
}

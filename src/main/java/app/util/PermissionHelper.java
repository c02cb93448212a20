/*
 * Runs runtime permission requests through Dexter and shows the dialogs around them.
 * requestPermission checks one permission, and when it is granted it starts SecondActivity. When
 * the system wants a rationale, it shows an OK/Cancel dialog that continues or cancels the pending
 * request through the token. When the denial is permanent, it offers a dialog that leads to the
 * app's system settings screen. Static helpers also report whether a permission is held, and an
 * instance method shows a centered custom toast.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.evnonex.android.SecondActivity;
import com.pippostercollage.android.R;

public class PermissionHelper {

    public static String PREF_FCM_CROSS_PROMO = "fcm_cross_promo_pref";
    public static String KEY_PACKAGE_NAME = "app_package_name";
    public static String KEY_BANNER_URL = "app_banner_url";

    public static void showRationale(Activity activity, PermissionToken token) {
        showRationaleDialog(activity, token);
    }

    public static void goToSettings(Activity activity) {
        openAppSettings(activity);
    }
    /**
     * On devices below API 23, install-time permissions apply, so this returns true without
     * checking; otherwise it asks ContextCompat for the granted state.
     */
    public static boolean hasPermission(String permission, Context context) {
        return !needsRuntimePermission() || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean needsRuntimePermission() {

        // LOLLIPOP_MR1 is API 22, so runtime permissions are needed from API 23 onward.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static void openAppSettings(Activity activity) {
        // Opens the system details page for this package, identified by a package URI; request
        // code 101 is what the activity's onActivityResult will receive.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        activity.startActivityForResult(intent, 101);
    }

    public static  boolean requestPermission(Activity activity, String permission) {
        // A one-element array lets the anonymous listener write a value that the enclosing method
        // can return, since captured locals must be effectively final.
        boolean[] result = {false};
        Dexter.withActivity(activity).withPermission(permission).withListener(new PermissionListener() {
            public void onPermissionGranted(PermissionGrantedResponse response) {
                result[0] = true;
                Intent intent = new Intent(activity,SecondActivity.class);
                activity.startActivity(intent);


            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse response) {

                // A plain denial is ignored; only a permanent denial, after which the system no
                // longer prompts, leads the user to settings.
                if (response.isPermanentlyDenied()) {

                    showPermanentDeniedDialog(activity);
                }
            }

            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                showRationale( activity, token);

            }
        }).check();
        return result[0];
    }
    @SuppressLint("ResourceType")
    public static void showRationaleDialog(Activity activity, final PermissionToken token) {



        // The dismiss listener cancels the request, so closing the dialog without a button, such
        // as with the back key, also ends the pending request.
        new AlertDialog.Builder(activity).setMessage(R.string.MSG_ASK_PERMISSION).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int which) {
                di.dismiss();
                token.cancelPermissionRequest();
            }
        }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface di, int which) {
                di.dismiss();
                token.continuePermissionRequest();
            }
        })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {


                    public void onDismiss(DialogInterface di) {

                        token.cancelPermissionRequest();
                    }
                }).show();






    }
    public  static void showPermanentDeniedDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle("Allow access to photos, music and media on your device.");
        // The title and steps are literal English strings, unlike the rationale dialog, which
        // reads its message from resources.
        builder.setMessage("1. Open Settings\n2. Tap permissions\n3. Turn on Storage and Camera");

        builder.setPositiveButton("Go To Settings", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                goToSettings(activity);
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                dialog.cancel();
            }
        });

        builder.show();

    }
    public void showToast(Context context) {
        // The cast requires the context to be an Activity; the custom layout is shown as a long
        // toast centered with zero offsets.
        Activity activity = ((Activity)context);
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View layout = layoutInflater.inflate(R.layout.designtoast, activity.findViewById(R.id.toastcustom));

        TextView textview = layout.findViewById(R.id.texttoast);
        textview.setText("Use fingers to adjust image");


        Toast toast = new Toast(context);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


}

/*
 * Pending callbacks live in a static map keyed by request code. requestPermissions stores one
 * before launching RequestPermissionActivity, and onRequestPermissionsResult removes it and sorts
 * the answers into a granted or denied call. A second request with the same code before the answer
 * replaces the earlier callback, which then never hears back. showDialog stands apart and only
 * builds a confirm/cancel prompt from string resource names.
 */
package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.dropbox.mfsdk.view.RequestPermissionActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runtime permission requests: asks for what is missing and tells the callback, when the activity
 * hands the answer to onRequestPermissionsResult, what was granted.
 */
public class PermissionUtil {

    public interface PermissionCallback {
        void onPermissionGranted();

        /**
         * hasPermanentlyDenied: at least one was denied with "don't ask again".
         */
        void onPermissionDenied(String[] deniedPermissions, boolean hasPermanentlyDenied);
    }

    /**
     * Exactly one of these runs per dialog, because the dialog cannot be closed except by one of
     * its buttons.
     */
    public interface PermissionDialogCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Holds each callback from its request until its answer; a request whose answer never arrives
     * leaves its entry here.
     */
    private static final Map<Integer, PermissionCallback> pending = new HashMap<>();

    /**
     * Checks against this process's pid and uid and returns the missing permissions in input
     * order, an empty array when all are held.
     */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    /**
     * Asks in RequestPermissionActivity, which hands the answer back through
     * MF.onRequestPermissionsResult. Nothing missing, or a system without runtime permissions,
     * grants at once.
     */
    public static void requestPermissions(Context context, int requestCode, String[] permissions, PermissionCallback callback) {
        String[] denied = getDeniedPermissions(context, permissions);
        // Below API 23 permissions are granted at install, so the callback is told granted without
        // asking, even when the check reports some missing.
        if (denied.length == 0 || Build.VERSION.SDK_INT < 23) {
            callback.onPermissionGranted();
            return;
        }
        pending.put(requestCode, callback);
        Intent intent = new Intent(context, RequestPermissionActivity.class);
        intent.putExtra("permissions", denied);
        intent.putExtra("requestCode", requestCode);
        // Starting an activity from a non-Activity context such as the application requires
        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // remove makes each callback fire at most once; an unknown or already answered code is
        // ignored.
        PermissionCallback callback = pending.remove(requestCode);
        if (callback == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        boolean permanentlyDenied = false;
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching grant result, as with the empty arrays of an
            // interrupted request, counts as denied.
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                // shouldShowRequestPermissionRationale is false after "don't ask again", so one
                // such denied permission sets the flag for the whole answer.
                if (!activity.shouldShowRequestPermissionRationale(permissions[i])) {
                    permanentlyDenied = true;
                }
            }
        }
        if (denied.isEmpty()) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionDenied(denied.toArray(new String[0]), permanentlyDenied);
        }
    }

    /**
     * A dialog with message and the buttons named by the string resources confirmKey and
     * cancelKey; a null cancelKey leaves the cancel button out.
     */
    public static void showDialog(Context context, String message, String confirmKey, String cancelKey, final PermissionDialogCallback callback) {
        // setCancelable(false) keeps back presses and outside taps from closing the dialog, so the
        // user must press a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(ResUtil.getString(context, confirmKey), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                });
        if (cancelKey != null) {
            builder.setNegativeButton(ResUtil.getString(context, cancelKey), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callback.onCancel();
                }
            });
        }
        builder.show();
    }
}

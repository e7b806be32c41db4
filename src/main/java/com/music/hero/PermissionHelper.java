/*
 * Wraps the support library's runtime-permission calls. hasPermissions checks, requestPermissions
 * asks under one fixed request code, showing a rationale dialog first when the system calls for
 * one, and onRequestPermissionsResult splits the system's answer into granted and denied lists for
 * any receivers that implement PermissionCallbacks. somePermissionPermanentlyDenied tells, after a
 * denial, when only the settings screen can still grant a permission. The class keeps no state, so
 * the activity must forward its own result callback here.
 */
package com.music.hero;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks and requests; results are handed to the PermissionCallbacks
 * receivers.
 */
public final class PermissionHelper {
    /**
     * Every request from here uses this code, so the code alone cannot tell one request's result
     * from another's.
     */
    static final int REQUEST_CODE = 1;

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    public static boolean hasPermissions(Context context, String... perms) {
        // An empty list counts as all granted.
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions, first showing the rationale when the system says one is due.
     */
    public static void requestPermissions(final Activity activity, String rationale, final String... perms) {
        for (String perm : perms) {
            // One permission that needs a rationale is enough: the dialog shows once and then asks
            // for the whole set.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                new AlertDialog.Builder(activity).setMessage(rationale)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(activity, perms, REQUEST_CODE);
                            }
                        }).show();
                // The return keeps the direct request below from also running; the request happens
                // only when OK is tapped, so dismissing the dialog asks for nothing.
                return;
            }
        }
        ActivityCompat.requestPermissions(activity, perms, REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,
                                                  Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults is read in step with permissions, so both arrays must be the same length;
        // an empty result, as from a cancelled request, leads to no callbacks at all.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            // Receivers of other types are passed over without error, so the caller can hand in
            // any mix of objects.
            if (receiver instanceof PermissionCallbacks) {
                // Each list is delivered only when it is non-empty, so a receiver may get one
                // call, both, or none.
                if (!granted.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
                }
                if (!denied.isEmpty()) {
                    ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
                }
            }
        }
    }

    /**
     * True when a permission is denied and the system would no longer show a rationale for it.
     */
    public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> perms) {
        for (String perm : perms) {
            // The hasPermissions check keeps granted permissions out, since the system shows no
            // rationale for those either.
            if (!hasPermissions(activity, perm) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                return true;
            }
        }
        return false;
    }
}

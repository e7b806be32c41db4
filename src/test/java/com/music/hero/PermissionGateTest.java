/*
 * Tests the permission gate shown before the main screen. When a rationale is due, an explanation
 * dialog comes before the request, and a denial shows an explanation layout with a grant button.
 * Once the permissions are held, that button opens the main activity. When no rationale is due, a
 * denial counts as permanent and the app settings dialog holder is started for a result. Requests
 * and started activities are read back from the activity's shadow, and results are delivered by
 * calling onRequestPermissionsResult directly.
 */
package com.music.hero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;

import com.music.hero.main.MainAppActivity;
import com.music.hero.main.RequestPermActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import equaliizer.volume.booster.R;
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionGateTest {
    /**
     * Three denials, passed as the grant results for Device.PERMISSIONS.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED,
            PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    @Test
    public void aDenialShowsTheExplanationAndTheGrantButtonAsksAgainThenOpensTheApp() {
        // Marking every permission as needing a rationale makes setup show the explanation dialog
        // before asking. It also keeps a later denial from counting as permanent.
        for (String perm : Device.PERMISSIONS) {
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .setShouldShowRequestPermissionRationale(perm, true);
        }
        RequestPermActivity gate = Robolectric.buildActivity(RequestPermActivity.class).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        assertEquals(Device.PERMISSIONS.length, request.requestedPermissions.length);

        // The request is recorded as an activity started for a result. Draining the queue here
        // means the null check below only sees what the denial started.
        while (shadowOf(gate).getNextStartedActivityForResult() != null) {
            // drops the system's permission prompt
        }
        gate.onRequestPermissionsResult(request.requestCode, Device.PERMISSIONS, DENIED);
        assertEquals(View.GONE, gate.findViewById(R.id.splash).getVisibility());
        assertEquals(View.VISIBLE, gate.findViewById(R.id.need_perms_layout).getVisibility());
        // The denial starts nothing, because a rationale is still due, so it is not treated as
        // permanent.
        assertNull(shadowOf(gate).getNextStartedActivityForResult());

        // While permissions are still missing, the grant button goes through the explanation
        // dialog and asks for all of them again.
        gate.findViewById(R.id.btn_perms_grant).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.idle();
        assertEquals(Device.PERMISSIONS.length, shadowOf(gate).getLastRequestedPermission().requestedPermissions.length);

        // Once the application holds the permissions, the same button starts the main screen
        // instead of asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Device.PERMISSIONS);
        gate.findViewById(R.id.btn_perms_grant).performClick();
        assertEquals(MainAppActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPermanentDenialStartsTheSettingsDialogForResult() {
        // Without rationale flags, setup requests the permissions straight away, so there is
        // already a request code to answer.
        RequestPermActivity gate = Robolectric.buildActivity(RequestPermActivity.class).setup().get();
        gate.onRequestPermissionsResult(shadowOf(gate).getLastRequestedPermission().requestCode, Device.PERMISSIONS, DENIED);
        ShadowActivity.IntentForResult settings = shadowOf(gate).getNextStartedActivityForResult();
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.intent.getComponent().getClassName());
        assertEquals(16061, settings.requestCode);
        assertEquals("Permissions required", settings.intent.getStringExtra("title"));
    }
}

/*
 * Keeps the user out of MainAppActivity until three runtime permissions are held. onResume opens
 * the main screen once all are held; otherwise it asks for them automatically only on the first
 * resume after creation, and the grant button asks again on each tap. PermissionHelper routes the
 * system result to onPermissionsGranted or onPermissionsDenied, and a permanent denial sends the
 * user toward app settings through a dialog.
 */
package com.music.hero.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.music.hero.ActivityTracker;
import com.music.hero.PermissionHelper;
import com.music.hero.PermissionResources;
import com.music.hero.FontLoader;
import com.music.hero.SettingsDialog;

import equaliizer.volume.booster.R;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

public class RequestPermActivity extends Activity implements PermissionHelper.PermissionCallbacks {

  /**
   * True only from onCreate until the end of the first onResume, so the automatic request fires
   * once per creation and later resumes, such as returning from the permission dialog, do not ask
   * again.
   */
  boolean showRationale;
  String[] requiredPermissions = new String[] {"android.permission.READ_EXTERNAL_STORAGE",
      "android.permission.RECORD_AUDIO", "android.permission.ACCESS_NOTIFICATION_POLICY"};

  /**
   * Finishing removes this screen from the back stack, so Back from the main screen does not
   * return here.
   */
  private void openMainApp() {
    startActivity(new Intent(this, MainAppActivity.class));
    overridePendingTransition(-1, -1);//启动无动画
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.request_permissions);
    showRationale = true;
    ((TextView) findViewById(R.id.need_perms_layout_txt)).setTypeface(FontLoader.getGothamMediumTypeface(this));
    ((TextView) findViewById(R.id.btn_perms_grant_txt)).setTypeface(FontLoader.getGothamMediumTypeface(this));
    findViewById(R.id.btn_perms_grant).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        // Skips the request when all three permissions are already held.
        if (PermissionHelper.hasPermissions(RequestPermActivity.this, requiredPermissions)) {
          openMainApp();
          return;
        }
        PermissionHelper.requestPermissions(RequestPermActivity.this, getString(R.string.perms_needed), requiredPermissions);
      }
    });
  }

  @Override
  protected void onPause() {
    super.onPause();
    ActivityTracker.onPause(this);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Hands the raw result to PermissionHelper, passing this activity as the target for
    // onPermissionsGranted and onPermissionsDenied.
    PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    ActivityTracker.onResume(this);
    if (PermissionHelper.hasPermissions(this, requiredPermissions)) {
      openMainApp();
    } else if (showRationale) {
      PermissionHelper.requestPermissions(this, getString(R.string.perms_needed), requiredPermissions);
    }
    // Copies the array into a List because the permanent-denial check takes a list.
    List<String> list = new ArrayList();
    for (String element : requiredPermissions)
      list.add(element);
    boolean permanentlyDenied = PermissionHelper.somePermissionPermanentlyDenied(this, list);
    if (permanentlyDenied) {
      findViewById(R.id.splash).setVisibility(View.GONE);
      findViewById(R.id.need_perms_layout).setVisibility(View.VISIBLE);
    }
    showRationale = false;
  }

  @Override
  public final void onPermissionsGranted(int requestCode, List<String> perms) {
    // The callback may list only the permissions granted in this round, so all three are checked
    // again before leaving.
    if (PermissionHelper.hasPermissions(this, requiredPermissions)) {
      openMainApp();
    }
  }

  @Override
  public final void onPermissionsDenied(int requestCode, List<String> perms) {
    // The explanation layout replaces the splash on any denial, permanent or not.
    findViewById(R.id.splash).setVisibility(View.GONE);
    findViewById(R.id.need_perms_layout).setVisibility(View.VISIBLE);

    if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
      SettingsDialog.Builder builder = new SettingsDialog.Builder(this);

      // Each builder field left empty falls back to a default string, and a requestCode of zero or
      // less becomes 16061, before the dialog is built from them.
      builder.rationale = TextUtils.isEmpty(builder.rationale)
          ? builder.context.getString(PermissionResources.Strings.rationale_ask_again) : builder.rationale;
      builder.title = TextUtils.isEmpty(builder.title)
          ? builder.context.getString(PermissionResources.Strings.title_settings_dialog) : builder.title;
      builder.positiveButtonText = TextUtils.isEmpty(builder.positiveButtonText)
          ? builder.context.getString(android.R.string.ok) : builder.positiveButtonText;
      builder.negativeButtonText = TextUtils.isEmpty(builder.negativeButtonText)
          ? builder.context.getString(android.R.string.cancel) : builder.negativeButtonText;
      builder.requestCode = builder.requestCode > 0 ? builder.requestCode : 16061;

      SettingsDialog dialog = new SettingsDialog(builder.host, builder.theme, builder.rationale, builder.title,
          builder.positiveButtonText, builder.negativeButtonText, builder.requestCode, (byte) 0);

      // A holder activity shows the dialog, and its result returns to the host under
      // dialog.requestCode; a host of any other type shows nothing.
      Intent intent = AppSettingsDialogHolderActivity.createShowDialogIntent(dialog.context, dialog);

      // Show dialog.
      if (dialog.host instanceof Activity) {
        ((Activity) dialog.host).startActivityForResult(intent, dialog.requestCode);
      } else if (dialog.host instanceof Fragment) {
        ((Fragment) dialog.host).startActivityForResult(intent, dialog.requestCode);
      } else if (dialog.host instanceof android.app.Fragment) {
        ((android.app.Fragment) dialog.host).startActivityForResult(intent, dialog.requestCode);
      }
    }
  }
}

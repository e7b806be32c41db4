/*
 * Stand-in for the permissions library's settings-dialog holder, which no registry serves: shows
 * the settings dialog and finishes with a result for the activity that started it.
 */
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.music.hero.SettingsDialog;

public class AppSettingsDialogHolderActivity extends Activity implements DialogInterface.OnClickListener {
    private static final int SETTINGS_REQUEST = 7534;

    public static Intent createShowDialogIntent(Context context, SettingsDialog dialog) {
        return new Intent(context, AppSettingsDialogHolderActivity.class)
                .putExtra("theme", dialog.theme)
                .putExtra("title", dialog.title)
                .putExtra("rationale", dialog.rationale)
                .putExtra("positive", dialog.positiveButtonText)
                .putExtra("negative", dialog.negativeButtonText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        new AlertDialog.Builder(this, intent.getIntExtra("theme", 0))
                .setTitle(intent.getStringExtra("title"))
                .setMessage(intent.getStringExtra("rationale"))
                .setPositiveButton(intent.getStringExtra("positive"), this)
                .setNegativeButton(intent.getStringExtra("negative"), this)
                .setCancelable(false)
                .show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button other than positive cancels and finishes in this stub; the permissions
        // library's holder activity handles only the negative button that way and throws on an
        // unknown button.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", getPackageName(), null)), SETTINGS_REQUEST);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode, data);
        finish();
    }
}

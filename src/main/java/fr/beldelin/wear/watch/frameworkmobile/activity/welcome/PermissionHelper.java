/*
 * Builds one dialog with a reason line for each denied permission and shows it with only an OK
 * button.
 */
package fr.beldelin.wear.watch.frameworkmobile.activity.welcome;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;

import java.util.List;

import fr.beldelin.wear.watch.frameworkmobile.R;

/**
 * Tells the user why the app asks for permissions that were denied.
 */
public final class PermissionHelper {

    private PermissionHelper() {
    }

    public static void displayInfoToUser(final Activity activity, final List<String> permissions) {
        final StringBuilder message = new StringBuilder();
        for (final String permission : permissions) {
            // Fine location gets the location text; any other permission falls back to the storage
            // text. Duplicates in the list give repeated lines.
            message.append(activity.getString(Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)
                    ? R.string.permission_location : R.string.permission_storage)).append('\n');
        }
        // trim drops the trailing newline; an empty list yields a dialog with an empty message.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.permission_title)
                .setMessage(message.toString().trim())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

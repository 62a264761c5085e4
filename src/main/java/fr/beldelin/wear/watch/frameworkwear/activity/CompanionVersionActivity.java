/*
 * Shows the application name and its installed versionName, with a hidden debug switch behind the
 * button. Each tap counts up in mStep, which restarts at 0 with every new instance because it is
 * not saved. From the sixth tap a countdown toast appears. The eleventh tap writes the DEBUG flag
 * to the default shared preferences and activates the logger stack.
 */
package fr.beldelin.wear.watch.frameworkwear.activity;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.wearable.activity.WearableActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.R;

public class CompanionVersionActivity extends WearableActivity {

    private static final String TAG = "CompanionVersionActivit";

    private int mStep = 0;
    /**
     * The last toast shown is kept so that each new one cancels it first, which stops toasts from
     * queuing up during fast tapping.
     */
    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.w_activity_version);
        setAmbientEnabled();

        PackageManager manager = getBaseContext().getPackageManager();
        String version;
        try {
            PackageInfo info = manager.getPackageInfo(
                    getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, this placeholder is shown instead of a version.
            version = "?.??";
        }

        ((TextView) findViewById(R.id.information_text_view)).setText(AbstractWearApplication.getInstance().getAppName());
        ((TextView) findViewById(R.id.information_text_version)).setText(version);

        ImageButton button = findViewById(R.id.remote_open_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.d(TAG, "onClick: mStep = "+mStep);
                // Worked example: taps 1 to 5 raise mStep to 5 silently. Tap 6 makes it 6 and
                // shows "5 steps to go" (10 - 6 + 1). Tap 10 shows "1 steps to go". Tap 11 finds
                // mStep at 10 and enables debug.
                if (mStep == 10) {
                    // Raising mStep past 10 makes both branches false afterwards, so later taps do
                    // nothing and debug is enabled only once per instance.
                    mStep++;
                    if (mToast != null) {
                        mToast.cancel();
                    }
                    mToast = Toast.makeText(CompanionVersionActivity.this, "Debug mode activated", Toast.LENGTH_SHORT);
                    mToast.show();
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("DEBUG", true);
                    // apply writes asynchronously, so the flag may not be on disk yet when
                    // activateStack runs.
                    editor.apply();
                    Logger.activateStack(getApplicationContext());
                } else if (mStep < 10) {
                    mStep++;
                    if (mStep > 5) {
                        if (mToast != null) {
                            mToast.cancel();
                        }
                        mToast = Toast.makeText(CompanionVersionActivity.this, (10 - mStep + 1) + " steps to go... for debug", Toast.LENGTH_SHORT);
                        mToast.show();
                    }
                }
            }
        });
    }
}

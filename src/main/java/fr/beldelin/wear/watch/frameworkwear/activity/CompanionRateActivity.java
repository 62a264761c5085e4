/*
 * Shows a rate prompt, made of the "more" text followed by the rate description, under a rounded
 * open-on-phone icon whose label is set to the rate string. Tapping opens the application's store
 * URI on the watch itself, not on the phone, and logs instead of failing when no activity can
 * handle it.
 */
package fr.beldelin.wear.watch.frameworkwear.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.wear.widget.RoundedDrawable;

import fr.beldelin.wear.watch.framework.utils.DrawingUtils;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.R;

public class CompanionRateActivity extends WearableActivity {

    private static final String TAG = "CompanionRateActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate: ");
        super.onCreate(savedInstanceState);

        // This shares the w_activity_button layout with CompanionCheckActivity; here the
        // information text is always visible and the label is replaced.
        setContentView(R.layout.w_activity_button);
        setAmbientEnabled();

        String information = getResources().getString(R.string.config_wf_more)
                + getResources().getString(R.string.config_rate_desc);
        Logger.d(TAG, "onCreate: " + information);
        ((TextView)findViewById(R.id.information_text_view)).setText(information);

        RoundedDrawable rImage = new RoundedDrawable();
        rImage.setClipEnabled(false);
        rImage.setRadius(DrawingUtils.dpToPx(this, 20f));
        rImage.setBackgroundColor(0xFF0086D4);
        rImage.setDrawable(getDrawable(R.drawable.ic_cc_open_on_phone));

        ImageView image = findViewById(R.id.remote_open_button_circle);
        image.setVisibility(View.VISIBLE);
        image.setImageDrawable(rImage);

        ((TextView)findViewById(R.id.openOnPhone)).setText(getResources().getString(R.string.config_wf_rate));
    }

    /**
     * The URI comes from AbstractWearApplication, while CompanionCheckActivity reads it from
     * AbstractApplication and sends it to the phone.
     */
    public void onClickOpen(View view) {
        Logger.d(TAG, "Requested open.");
        try {
            // Caught as in CompanionWFActivity: the watch may have no activity for market: URIs.
            Intent watchIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(AbstractWearApplication.getInstance().getPlayStoreUri()));
            startActivity(watchIntent);
        } catch (ActivityNotFoundException anf){
            Logger.d(TAG, "onClick: Activity play store not found??");
        }
    }
}

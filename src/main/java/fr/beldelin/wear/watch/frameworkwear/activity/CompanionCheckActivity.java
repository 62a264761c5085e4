/*
 * Shows on the watch whether the companion phone app is installed, and offers to open its store
 * page on the phone when it is missing. On API 23 and lower the installed text is shown right away
 * and no client is built. Above that, onCreate builds a GoogleApiClient, onResume connects it and
 * onPause disconnects it. onConnected registers the capability listener and runs a one-shot
 * capability query. The query result and any later capability change both go through pickBestNode
 * and then verifyNodeAndUpdateUI, which sets the text, mPhoneAppInstalled and the button
 * visibility that onClickOpen relies on.
 */
package fr.beldelin.wear.watch.frameworkwear.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.ConfirmationOverlay;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.wear.widget.RoundedDrawable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.wearable.intent.RemoteIntent;
import com.google.android.wearable.playstore.PlayStoreAvailability;

import fr.beldelin.wear.watch.framework.AbstractApplication;
import fr.beldelin.wear.watch.framework.utils.DrawingUtils;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.AbstractWearApplication;
import fr.beldelin.wear.watch.frameworkwear.R;

import java.util.Set;

/**
 * The three callback interfaces are served by this instance: the client is built with it as
 * connection listener, and it is passed as the capability listener.
 */
public class CompanionCheckActivity extends WearableActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, CapabilityApi.CapabilityListener {

    private static final String TAG = "CompanionCheckActivity";

    /**
     * Holds the node advertising the companion capability, or null when none does; both the query
     * result and onCapabilityChanged overwrite it.
     */
    private Node mAndroidPhoneNodeWithApp;
    private View mRemoteOpenButton;
    private TextView mInformationTextView;
    /**
     * Stays null on API 23 and lower, so every lifecycle method checks it before use.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Set only by verifyNodeAndUpdateUI, as the opposite of the button being visible; false until
     * the first capability result arrives.
     */
    private boolean mPhoneAppInstalled = false;

    /**
     * When the phone app is already installed this does nothing; only the missing case starts the
     * store flow.
     */
    public void onClickOpen(View view) {
        Logger.d(TAG, "Requested open on phone.");
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            // Nothing to do up to API 23
        } else if (!mPhoneAppInstalled) {
            openAppInStoreOnPhone();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.d(TAG, "onCreate:");
        super.onCreate(savedInstanceState);

        // The same layout is used by CompanionRateActivity and CompanionWFActivity, which fill in
        // the text and the icon differently.
        setContentView(R.layout.w_activity_button);
        setAmbientEnabled();

        RoundedDrawable rImage = new RoundedDrawable();
        rImage.setClipEnabled(false);
        // The 20dp radius is converted to pixels for this screen's density before it is handed to
        // the drawable.
        rImage.setRadius(DrawingUtils.dpToPx(this, 20f));
        rImage.setBackgroundColor(0xFF0086D4);
        rImage.setDrawable(getDrawable(R.drawable.ic_cc_open_on_phone));
        ImageView image = findViewById(R.id.remote_open_button_circle);
        image.setVisibility(View.VISIBLE);
        image.setImageDrawable(rImage);

        mInformationTextView = findViewById(R.id.information_text_view);
        mRemoteOpenButton = findViewById(R.id.remote_open_button);
        // The button stays hidden until verifyNodeAndUpdateUI finds no phone with the capability.
        mRemoteOpenButton.setVisibility(View.INVISIBLE);
        // No query is made here, so the installed text is shown without any check.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            String information = getResources().getString(R.string.config_settings_welcome)
                    + getResources().getString(R.string.config_settings_installed);
            mInformationTextView.setText(information);
        } else {
            // The text stays hidden until the first capability result, so nothing misleading shows
            // while connecting.
            mInformationTextView.setVisibility(View.INVISIBLE);

            // The client is only built here; connecting is left to onResume so that it pairs with
            // the disconnect in onPause.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    @Override
    protected void onPause() {
        Logger.d(TAG, "onPause:");
        super.onPause();
        // The listener can only be removed on a connected client; skipping the removal would leave
        // this activity registered after it leaves the screen. A pending connection is dropped too,
        // so that onConnected does not register the listener on a paused activity.
        if (mGoogleApiClient != null) {
            if (mGoogleApiClient.isConnected()) {
                Wearable.CapabilityApi.removeCapabilityListener(mGoogleApiClient,
                        this,
                        AbstractWearApplication.getInstance().getCompanionCapability());
            }
            mGoogleApiClient.disconnect();
        }
    }

    @Override
    protected void onResume() {
        Logger.d(TAG, "onResume:");
        super.onResume();
        if (mGoogleApiClient != null) {
            // The connect is asynchronous; onConnected or onConnectionFailed follows. It runs on
            // every resume because onPause disconnects.
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Logger.d(TAG, "onConnected:");
        // The listener is registered before the query so that a change arriving after the query
        // result is still seen.
        Wearable.CapabilityApi.addCapabilityListener(mGoogleApiClient,
                this,
                AbstractWearApplication.getInstance().getCompanionCapability());

        checkIfPhoneHasApp();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Only logged; the last node and UI state stay as they were.
        Logger.d(TAG, "onConnectionSuspended: connection to location client suspended: " + cause);
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Only logged; on a first launch the information text therefore stays hidden.
        Logger.w(TAG, "onConnectionFailed: " + result);
    }

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        Logger.d(TAG, "onCapabilityChanged: " + capabilityInfo);
        // The node set replaces the previous state entirely; an empty set yields null and switches
        // the UI to the missing case.
        mAndroidPhoneNodeWithApp = pickBestNode(capabilityInfo.getNodes());
        verifyNodeAndUpdateUI();
    }

    /**
     *  Searches for capability of phone app on connected devices
     *  (called from onConnected)
     */
    private void checkIfPhoneHasApp() {
        Logger.d(TAG, "checkIfPhoneHasApp:");

        // FILTER_ALL asks for every node with the capability, not only the currently reachable
        // ones.
        PendingResult<CapabilityApi.GetCapabilityResult> pendingResult =
                Wearable.CapabilityApi.getCapability(
                        mGoogleApiClient,
                        AbstractWearApplication.getInstance().getCompanionCapability(),
                        CapabilityApi.FILTER_ALL);

        pendingResult.setResultCallback(new ResultCallback<CapabilityApi.GetCapabilityResult>() {
            @Override
            public void onResult(CapabilityApi.GetCapabilityResult result) {
                Logger.d(TAG, "onResult: onResult(): " + result);
                if (result.getStatus().isSuccess()) {
                    CapabilityInfo capabilityInfo = result.getCapability();
                    mAndroidPhoneNodeWithApp = pickBestNode(capabilityInfo.getNodes());
                    verifyNodeAndUpdateUI();
                } else {
                    // A failed query leaves mAndroidPhoneNodeWithApp and the UI unchanged.
                    Logger.d(TAG, "onResult: Failed CapabilityApi: " + result.getStatus());
                }
            }
        });
    }

    /**
     * Both branches show the welcome string followed by the installed or missing string; the
     * button is shown only in the missing case.
     */
    private void verifyNodeAndUpdateUI() {
        if (mAndroidPhoneNodeWithApp != null) {
            String information = getResources().getString(R.string.config_settings_welcome)
                    + getResources().getString(R.string.config_settings_installed);
            Logger.d(TAG, "verifyNodeAndUpdateUI: " + information);
            mInformationTextView.setText(information);
            mInformationTextView.setVisibility(View.VISIBLE);
            mPhoneAppInstalled = true;
            mRemoteOpenButton.setVisibility(View.INVISIBLE);
        } else {
            String information = getResources().getString(R.string.config_settings_welcome)
                    + getResources().getString(R.string.config_settings_missing);
            Logger.d(TAG, "verifyNodeAndUpdateUI: " + information);
            mInformationTextView.setText(information);
            mInformationTextView.setVisibility(View.VISIBLE);
            mPhoneAppInstalled = false;
            mRemoteOpenButton.setVisibility(View.VISIBLE);
        }
    }

    private void openAppInStoreOnPhone() {
        Logger.d(TAG, "openAppInStoreOnPhone: openAppInStoreOnPhone()");

        // Only PLAY_STORE_ON_PHONE_AVAILABLE sends an intent; the other results are logged and the
        // user sees no feedback.
        int result = PlayStoreAvailability.getPlayStoreAvailabilityOnPhone(getApplicationContext());
        switch (result) {
            case PlayStoreAvailability.PLAY_STORE_ON_PHONE_AVAILABLE:
                Logger.d(TAG, "openAppInStoreOnPhone: \tPLAY_STORE_ON_PHONE_AVAILABLE");
                // The browsable VIEW intent carries the application's store URI and is started on
                // the phone through RemoteIntent, which reports back to mResultReceiver.
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .addCategory(Intent.CATEGORY_BROWSABLE)
                        .setData(Uri.parse(AbstractApplication.getInstance().getPlayStoreUri()));
                RemoteIntent.startRemoteActivity(getApplicationContext(), intent, mResultReceiver);
                break;
            case PlayStoreAvailability.PLAY_STORE_ON_PHONE_UNAVAILABLE:
                Logger.d(TAG, "openAppInStoreOnPhone: \tPLAY_STORE_ON_PHONE_UNAVAILABLE");
                break;
            case PlayStoreAvailability.PLAY_STORE_ON_PHONE_ERROR_UNKNOWN:
                Logger.d(TAG, "openAppInStoreOnPhone: \tPLAY_STORE_ON_PHONE_ERROR_UNKNOWN");
                break;
            default:
                break;
        }


    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, so
     * results are delivered there.
     */
    private final ResultReceiver mResultReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // RESULT_OK shows the default success overlay and RESULT_FAILED the failure animation;
            // any other code throws.
            switch (resultCode) {
                case RemoteIntent.RESULT_OK:
                    new ConfirmationOverlay().showOn(CompanionCheckActivity.this);
                    break;
                case RemoteIntent.RESULT_FAILED:
                    new ConfirmationOverlay()
                            .setType(ConfirmationOverlay.FAILURE_ANIMATION)
                            .showOn(CompanionCheckActivity.this);
                    break;
                default:
                    throw new IllegalStateException("Unexpected result " + resultCode);
            }
        }
    };

    /*
     * There should only ever be one phone in a node set (much less w/ the correct capability), so
     * the last one is taken (which should be the only one).
     */
    private Node pickBestNode(Set<Node> nodes) {
        Logger.d(TAG, "pickBestNode: " + nodes);
        Node bestNode = null;
        // Keep the last node of the set
        for (Node node : nodes) {
            bestNode = node;
        }
        return bestNode;
    }

}

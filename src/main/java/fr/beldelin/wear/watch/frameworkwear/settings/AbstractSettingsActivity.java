package fr.beldelin.wear.watch.frameworkwear.settings;

import android.net.Uri;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

import fr.beldelin.wear.watch.framework.PathGiver;
import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.R;

/**
 * Base of a settings page: onFetched() gets null at once, then the config fetched from the data
 * layer; it shows its items with setData(), and each change is written back to the config there.
 */
public abstract class AbstractSettingsActivity extends WearableActivity implements GoogleApiClient.ConnectionCallbacks {

    private static final String TAG = "AbstractSettingsAct";

    private GoogleApiClient mGoogleApiClient;
    /**
     * Holds only the keys written on this page, kept apart so they outlive mConfig being replaced
     * by a fetched config.
     */
    private final DataMap mChanges = new DataMap();
    private DataMap mConfig = new DataMap();
    private String mConfigPath;
    private Uri mConfigUri;
    private LinearLayout mItems;

    protected abstract void onFetched(DataMap config);

    /** Called after a switch changed, with the config that holds its new value. */
    protected void onSwitchChange(final String key, final DataMap config) {
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_page);
        mItems = findViewById(R.id.settings_items);
        mConfigPath = new PathGiver(this).getConfigPath();
        mConfigUri = new Uri.Builder().scheme("wear").path(mConfigPath).build();
        // Shows the page with defaults before the data layer answers, so onFetched() must accept
        // null.
        onFetched(null);
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).addConnectionCallbacks(this).build();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        mGoogleApiClient.disconnect();
        super.onDestroy();
    }

    @Override
    public void onConnected(final Bundle connectionHint) {
        Wearable.DataApi.getDataItems(mGoogleApiClient, mConfigUri).setResultCallback(buffer -> {
            // Each item found calls onFetched(). If no item is stored, the page keeps its
            // defaults.
            for (final DataItem item : buffer) {
                // Changes made before the config arrived stay in it.
                final DataMap config = DataMapItem.fromDataItem(item).getDataMap();
                config.putAll(mChanges);
                mConfig = config;
                onFetched(mConfig);
            }
            buffer.release();
        });
    }

    @Override
    public void onConnectionSuspended(final int cause) {
        Logger.d(TAG, "onConnectionSuspended: " + cause);
    }

    /** Shows the items in place of the previous ones. */
    protected void setData(final List<ConfigData.ConfigItemType> data) {
        // onFetched() may call this more than once, so the rows are replaced rather than appended.
        mItems.removeAllViews();
        for (final ConfigData.ConfigItemType item : data) {
            final View view = item.createView(this);
            view.setEnabled(item.mEnabled);
            mItems.addView(view);
        }
    }

    /** Puts the stored config, with this page's changes, back into the data layer. */
    void write(final String key, final int value, final boolean isSwitch) {
        Logger.d(TAG, "write: " + key + "=" + value);
        // mChanges is put into later fetches and writes; mConfig is what onSwitchChange()
        // receives.
        mChanges.putInt(key, value);
        mConfig.putInt(key, value);
        // The stored item is read again before writing, so keys changed elsewhere since the fetch
        // are kept. mChanges is put last, so this page's values win on a conflict.
        Wearable.DataApi.getDataItems(mGoogleApiClient, mConfigUri).setResultCallback(buffer -> {
            final PutDataMapRequest request = PutDataMapRequest.create(mConfigPath);
            for (final DataItem item : buffer) {
                request.getDataMap().putAll(DataMapItem.fromDataItem(item).getDataMap());
            }
            buffer.release();
            request.getDataMap().putAll(mChanges);
            Wearable.DataApi.putDataItem(mGoogleApiClient, request.asPutDataRequest());
        });
        if (isSwitch) {
            // Called before the asynchronous put has completed, with the local mConfig.
            onSwitchChange(key, mConfig);
        }
    }
}

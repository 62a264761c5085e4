/*
 * Shows a settings menu built from mElements and starts the activity of the tapped row. Subclasses
 * fill mElements in initializeElements, which runs once before the list is built and again when
 * the purchase query answers, after which the adapter refreshes. The premium flag is static, so
 * every screen reads the same value through canAccessPremiumSettings, and it stays false until a
 * query returns.
 */
package fr.beldelin.wear.watch.frameworkwear.settings;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.wearable.activity.WearableActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;

import java.util.ArrayList;

import fr.beldelin.wear.watch.framework.utils.Logger;
import fr.beldelin.wear.watch.frameworkwear.R;
import fr.beldelin.wear.watch.frameworkwear.service.AbstractWatchFaceService;

/**
 * Base of the settings menu: lists the elements that initializeElements() puts in mElements, opens
 * the tapped one's activity, and rebuilds the list once the premium purchase state is known.
 */
public abstract class AbstractMainSettingsActivity extends WearableActivity {

    private static final String TAG = "AbstractMainSettings";
    /**
     * False until queryPurchases answers. It then holds the answer for as long as the class stays
     * loaded.
     */
    private static boolean sPremium;

    protected final ArrayList<MainSettingsElement> mElements = new ArrayList<>();
    protected boolean mIsWear2;
    protected boolean mIsIphone;

    /** The premium state that the last purchase query returned. */
    public static boolean canAccessPremiumSettings() {
        return sPremium;
    }

    protected abstract void initializeElements();

    protected abstract String getInAppPurchasePublicKey();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // API 25 (N_MR1) and above counts as Wear 2.
        mIsWear2 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
        mIsIphone = Settings.Global.getInt(getContentResolver(), AbstractWatchFaceService.PAIRED_DEVICE_OS_TYPE, 1)
                == AbstractWatchFaceService.PAIRED_OS_IPHONE;
        // Runs before the adapter wraps mElements, so the first rows exist when the list is first
        // drawn.
        initializeElements();
        setContentView(R.layout.settings_menu);
        final ListView list = findViewById(R.id.settings_list);
        final ArrayAdapter<MainSettingsElement> adapter = new ArrayAdapter<MainSettingsElement>(this, R.layout.settings_row, mElements) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                final TextView view = (TextView) super.getView(position, convertView, parent);
                // Label and icon are resource ids. The icon goes at the start edge, and 0 on the
                // other sides means no drawable there.
                view.setText(mElements.get(position).mLabel);
                view.setCompoundDrawablesRelativeWithIntrinsicBounds(mElements.get(position).mIcon, 0, 0, 0);
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, mElements.get(position).mActivity)));
        new InAppBillingService(this, getInAppPurchasePublicKey()).queryPurchases(owned -> {
            // Premium is on only when the owned list contains the product id "premium".
            sPremium = owned.contains("premium");
            Logger.d(TAG, "premium: " + sPremium);
            // The same list is filled again, so a subclass that only appends would show its rows
            // twice.
            initializeElements();
            adapter.notifyDataSetChanged();
        });
    }

    /** An entry of the menu: the activity it opens, its icon and its label. */
    public static class MainSettingsElement {
        private final Class<?> mActivity;
        private final int mIcon;
        private final int mLabel;

        public MainSettingsElement(final Class<?> activity, final int icon, final int label) {
            mActivity = activity;
            mIcon = icon;
            mLabel = label;
        }
    }
}

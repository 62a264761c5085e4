// Stand-in for the store's in-app billing service (not served here): nothing owned unless set.
package com.android.vending.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Answers which SKUs the user owns ("premium" for the premium settings). */
public class InAppBillingService {
    private static final Set<String> sOwned = Collections.synchronizedSet(new LinkedHashSet<>());

    public InAppBillingService(Context context, String base64PublicKey) {
    }

    /** Posts the owned SKUs to the listener on the main looper. */
    public void queryPurchases(PurchasesListener listener) {
        List<String> owned = new ArrayList<>(sOwned);
        new Handler(Looper.getMainLooper()).post(() -> listener.onPurchasesQueried(owned));
    }

    public static void setPurchasedForTest(String sku) {
        sOwned.add(sku);
    }

    public static void clearPurchasesForTest() {
        sOwned.clear();
    }

    /** Receives the owned SKUs. */
    public interface PurchasesListener {
        void onPurchasesQueried(List<String> ownedSkus);
    }
}

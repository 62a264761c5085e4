// Stand-in for the Wearable Support Library's RemoteIntent (not served by any registry here).
package com.google.android.wearable.intent;

import android.content.Context;
import android.content.Intent;
import android.os.ResultReceiver;

import com.google.android.gms.wearable.DataLayerStandIn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Starts an activity on the phone: any node connected in the data layer stands for it. */
public final class RemoteIntent {
    public static final int RESULT_OK = 0;
    public static final int RESULT_FAILED = 1;

    private static final List<Intent> sSent = Collections.synchronizedList(new ArrayList<>());

    private RemoteIntent() {
    }

    /** Records the intent and sends RESULT_OK if a node is connected, else RESULT_FAILED. */
    public static void startRemoteActivity(Context context, Intent intent,
            ResultReceiver receiver) {
        boolean sent = DataLayerStandIn.hasNodes() && sSent.add(intent);
        if (receiver != null) {
            receiver.send(sent ? RESULT_OK : RESULT_FAILED, null);
        }
    }

    /** The intents sent so far (for tests). */
    public static List<Intent> getSentIntents() {
        return new ArrayList<>(sSent);
    }
}

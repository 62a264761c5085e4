// Stand-in for the Wearable Support Library's ConfirmationOverlay (not served by any registry).
package android.support.wearable.view;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

/** A confirmation message shown over an activity. */
public class ConfirmationOverlay {
    public static final int SUCCESS_ANIMATION = 0;
    public static final int FAILURE_ANIMATION = 1;

    private int mType = SUCCESS_ANIMATION;

    public ConfirmationOverlay setType(int type) {
        mType = type;
        return this;
    }

    /** Adds a view tagged "ConfirmationOverlay" to android.R.id.content. */
    public void showOn(Activity activity) {
        TextView view = new TextView(activity);
        view.setTag("ConfirmationOverlay");
        view.setText(mType == FAILURE_ANIMATION ? "Failed" : "OK");
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Unlike the library's overlay, this view never animates or dismisses itself.
        content.addView(view);
    }
}

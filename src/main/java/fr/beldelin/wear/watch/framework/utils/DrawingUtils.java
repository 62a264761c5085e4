package fr.beldelin.wear.watch.framework.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Unit conversions for drawing.
 */
public final class DrawingUtils {

    private DrawingUtils() {
    }

    /** Pixels of a dp length, rounded to whole pixels. */
    public static int dpToPx(final Context context, final float dp) {
        // For example, 3 dp at a density of 1.5 gives 4.5, which rounds to 5 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}

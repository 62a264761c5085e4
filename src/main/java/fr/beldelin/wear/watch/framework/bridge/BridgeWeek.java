package fr.beldelin.wear.watch.framework.bridge;

import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import fr.beldelin.wear.watch.framework.PathGiver;

/**
 * Week of the year from the clock, e.g. "W50"; a tap opens the calendar.
 */
public class BridgeWeek extends BridgeData {

    public BridgeWeek(final Context context, final PathGiver pathGiver) {
        super(context, pathGiver);
    }

    @Override
    public Object[] getValues() {
        // Read from the clock on each call, using the default locale's week rules.
        return new Object[]{"W" + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)};
    }

    @Override
    protected Intent getTapIntent() {
        // Opens whichever app handles the calendar category.
        return Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR);
    }
}

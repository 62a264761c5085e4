/*
 * Turns widget-framework callbacks into intents for UpdateWidgetService: a plain update asks for a
 * draw, and a size change asks for a resize. Each intent carries the smaller of the maximum width
 * and height when the options give one.
 */
package fr.beldelin.wear.watch.frameworkmobile.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.service.UpdateWidgetService;

/**
 * The face on the phone's home screen: asks UpdateWidgetService to draw it, at the largest square
 * (in dp) that the widget's options give.
 */
public class WatchFaceWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(final Context context, final AppWidgetManager manager, final int[] ids) {
        if (ids.length > 0) {
            // Only the first id's options supply the size that is sent.
            request(context, UpdateWidgetService.getWidgetDrawAction(), manager.getAppWidgetOptions(ids[0]));
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(final Context context, final AppWidgetManager manager, final int id, final Bundle options) {
        request(context, UpdateWidgetService.getWidgetResizeAction(), options);
    }

    private static void request(final Context context, final String action, final Bundle options) {
        final Intent intent = new Intent(action);
        // For example, a max width of 250 and a max height of 180 give a 180 dp square. A missing
        // key reads as 0, and the intent then goes without the size extra.
        final int size = Math.min(options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH),
                options.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT));
        if (size > 0) {
            intent.putExtra(UpdateWidgetService.WIDGET_MAX_SIZE_EXTRA, size);
        }
        // requestWidget drops the intent when no widget is placed.
        AbstractMobileApplication.requestWidget(context, intent);
    }
}

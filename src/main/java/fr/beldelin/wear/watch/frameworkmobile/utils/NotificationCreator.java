/*
 * Supplies the single notification that keeps the widget service in the foreground. On Android O
 * and later the channel must exist before the notification is posted, and its minimal importance
 * decides how it shows. Below O no channel is made, and the builder's minimal priority applies
 * instead. The id is fixed, so every use refers to the same notification.
 */
package fr.beldelin.wear.watch.frameworkmobile.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import fr.beldelin.wear.watch.frameworkmobile.AbstractMobileApplication;
import fr.beldelin.wear.watch.frameworkmobile.R;

/**
 * The widget service's foreground notification, in a channel of minimal importance.
 */
public final class NotificationCreator {

    private static final String CHANNEL_ID = "widget";
    private static final int NOTIFICATION_ID = 1;

    private NotificationCreator() {
    }

    public static void createNotificationChannel(final Context context) {
        // NotificationChannel exists only from API 26. Creating it again with the same id does not
        // make a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, context.getString(R.string.widget_channel), NotificationManager.IMPORTANCE_MIN));
        }
    }

    public static int getNotificationId() {
        return NOTIFICATION_ID;
    }

    public static Notification getNotification(final Context context) {
        // The icon and title come from the concrete application, so its getPreviewIcon must name a
        // drawable that works as a small icon.
        final AbstractMobileApplication app = AbstractMobileApplication.getInstance();
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(app.getPreviewIcon())
                .setContentTitle(app.getAppName())
                .setContentText(context.getString(R.string.widget_running))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build();
    }
}

/*
 * Builds and posts notifications that share one title string, with an optional progress bar.
 * Callers create a Builder and post it through notify. Later they change its text, ongoing flag
 * and progress with the update methods, then call notify again with the same id to replace what is
 * shown.
 */
package com.cytedex.comic.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.cytedex.anime.R;

public class NotificationUtils {

    public static Notification.Builder createNotificationBuilder(Context context, @DrawableRes int icon, @StringRes int message, boolean ongoing) {
        // Max 0, progress 0 and not indeterminate leave the notification without a progress bar.
        return createProgressNotificationBuilder(context, icon, message, ongoing, 0, 0, false);
    }

    public static Notification.Builder createProgressNotificationBuilder(Context context, @DrawableRes int icon, @StringRes int message,
                                                                         boolean ongoing, int max, int progress, boolean indeterminate) {
        return new Notification.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(context.getString(R.string.am))
                .setContentText(context.getString(message))
                .setTicker(context.getString(message))
                .setOngoing(ongoing)
                .setProgress(max, progress, indeterminate);
    }

    public static void notify(int id, NotificationManager manager, Notification.Builder builder) {
        // Builder.build exists from API 16 onward; older releases use the deprecated
        // getNotification.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            manager.notify(id, builder.build());
        } else {
            //noinspection deprecation
            manager.notify(id, builder.getNotification());
        }
    }

    public static void updateNotification(Context context, Notification.Builder builder,
                                          @StringRes int messageRes, boolean ongoing) {
        // The zero progress values remove any progress bar shown earlier.
        updateNotificationProgress(context, builder, messageRes, ongoing, 0, 0, false);
    }

    public static void updateNotificationProgress(Context context, Notification.Builder builder,
                                                  @StringRes int messageRes, boolean ongoing,
                                                  int max, int progress, boolean indeterminate) {
        // Only edits the builder; nothing on screen changes until notify is called with it.
        builder.setContentText(context.getString(messageRes))
                .setTicker(context.getString(messageRes))
                .setOngoing(ongoing)
                .setProgress(max, progress, indeterminate);
    }
}

/*
 * Holds one instance that posts or clears the quick access notifications. start registers a
 * low-importance channel on Android 8 and later, then builds a PendingIntent and a notification
 * for every BoosterAction; stop cancels them by the same ids, so both depend on getOrder.
 */
package br.com.lanvato.booster.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import br.com.lanvato.booster.R;
import br.com.lanvato.booster.feature.BoosterAction;

/**
 * Quick access: one notification per BoosterAction, each opening its activity.
 */
public class MemoryProtector {
    private static final String CHANNEL_ID = "quick_access";

    private static MemoryProtector instance;

    private Context context;
    private NotificationManager notificationManager;

    private MemoryProtector(Context context) {
        // The application context is kept so the singleton holds no activity; a later getInstance
        // with another context still returns this first instance.
        this.context = context.getApplicationContext();
        notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static MemoryProtector getInstance(Context context) {
        if (instance == null) {
            instance = new MemoryProtector(context);
        }
        return instance;
    }

    /** Posts the notifications, with the action's order as id. */
    public void start() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so start can
            // run more than once.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.quick_access_channel), NotificationManager.IMPORTANCE_LOW));
        }
        for (BoosterAction action : BoosterAction.values()) {
            Intent intent = new Intent(context, action.getActivity());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Immutable, so whoever fires the PendingIntent cannot fill in or change the intent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, action.getOrder(), intent,
                    PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_logo_white)
                    .setColor(ContextCompat.getColor(context, action.getColorRes()))
                    .setContentTitle(context.getString(action.getTitleRes()))
                    .setContentText(context.getString(action.getMessageRes()))
                    .setContentIntent(pendingIntent);
            // Posting again with the same id replaces the notification instead of adding one, so a
            // repeated start shows no duplicates; two actions with the same order would overwrite
            // each other.
            notificationManager.notify(action.getOrder(), builder.build());
        }
    }

    public void stop() {
        for (BoosterAction action : BoosterAction.values()) {
            // Only the ids posted by start are cancelled; the channel stays.
            notificationManager.cancel(action.getOrder());
        }
    }
}

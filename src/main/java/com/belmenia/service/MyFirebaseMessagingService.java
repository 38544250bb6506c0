/*
 * Handles push tokens and push messages. onNewToken saves the token in private preferences.
 * onMessageReceived copies three data fields through putData into one of two places: a local
 * broadcast when MyApplication reports a visible screen, or otherwise a notification whose tap
 * opens BaseScreen with those extras.
 */
package com.belmenia.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.belmenia.base.BaseScreen;
import com.belmenia.common.MyApplication;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * The app's push service. A message's type, message and OrderDetails go to the visible screen as
 * the "pushNotification" local broadcast, or else into a notification that opens BaseScreen with
 * them. A new token is stored where LoginScreen reads it.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "orders";

    @Override
    public void onNewToken(String token) {
        // apply saves asynchronously; a later token overwrites the earlier one under "regId".
        getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit().putString("regId", token).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        if (MyApplication.isActivityVisible()) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(putData(new Intent("pushNotification"), data));
            // Returns so that a visible screen gets only the broadcast, with no notification.
            return;
        }
        Intent intent = putData(new Intent(this, BaseScreen.class), data);
        // NEW_TASK is needed to start an activity from a service; CLEAR_TOP closes screens above
        // an existing BaseScreen instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with UPDATE_CURRENT reuses one pending intent, so its extras become those
        // of the newest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, a notification needs a channel; creating it on each message keeps
            // the same "orders" channel.
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Orders", NotificationManager.IMPORTANCE_HIGH));
        }
        // Id 0 means each new notification replaces the previous one.
        notificationManager.notify(0, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(data.get("message"))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }

    private Intent putData(Intent intent, Map<String, String> data) {
        // A key missing from the data gives a null extra.
        intent.putExtra("type", data.get("type"));
        intent.putExtra("message", data.get("message"));
        intent.putExtra("OrderDetails", data.get("OrderDetails"));
        return intent;
    }
}

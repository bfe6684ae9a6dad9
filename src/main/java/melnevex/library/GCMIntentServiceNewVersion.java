/*
 * IntentService that handles cloud messages handed over by GcmBroadcastReceiver on a worker
 * thread. onHandleIntent classifies each intent with GoogleCloudMessaging.getMessageType and turns
 * the send_error, deleted_messages and gcm types into a notification through showNotification. It
 * then releases the wake lock the receiver acquired. The link field is written when a gcm message
 * arrives and read by showNotification, which puts it into the notification's launch intent.
 */
package melnevex.library;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import melnevex.libv3.ui.base.NotificationActivity;

public class GCMIntentServiceNewVersion extends IntentService {
    private NotificationManager notificationManager;

    /**
     * Set only for gcm messages, so an error notification carries whatever link the last message
     * left, or null.
     */
    private String linkScheme;

    public GCMIntentServiceNewVersion() {
        super("GcmIntentService");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        String messageType = gcm.getMessageType(intent);
        // An empty bundle skips handling but still reaches the wake-lock release below.
        if (!extras.isEmpty()) {


            if ("send_error"
                    .equals(messageType)) {

                showNotification("Send error: " + extras.toString());
            } else if ("deleted_messages"
                    .equals(messageType)) {

                showNotification("Deleted messages on server: "
                        + extras.toString());
            } else if ("gcm"
                    .equals(messageType)) {

                Log.i("PageleafGCM", "Completed work @ "
                        + SystemClock.elapsedRealtime());

                String message = extras.getString("message");
                linkScheme = extras.getString("link");
                showNotification("Received: " + message);

                Log.i("PageleafGCM",
                        "Received: " + extras.toString() + " Scheme: " + linkScheme);
            }
        }



        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void showNotification(String message) {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Opens NotificationActivity as a launcher-style main intent; the link travels in the
        // scheme_open_app extra.
        Intent intent = new Intent(this, NotificationActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        intent.putExtra("scheme_open_app", linkScheme);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and replaces its
        // extras, so the link from the newest notification wins.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(AppResources.DrawableRes.notificationIcon)
                .setContentTitle("Pageleaf Notification")
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentText(message);

        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        // The fixed id 1 makes each notification replace the previous one instead of stacking.
        notificationManager.notify(1, builder.build());
    }
}

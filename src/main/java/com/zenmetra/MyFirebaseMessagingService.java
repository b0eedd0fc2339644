/*
 * Turns incoming Firebase messages into local notifications. onMessageReceived reads title,
 * message and image from a non-empty data payload and hands them to sendNotification. That method
 * builds a notification that opens Splash when tapped, first creating its channel on Android O and
 * later. New tokens are only logged.
 */
package com.zenmetra;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Messages with an empty data map are ignored; keys absent from a non-empty map come
        // through as null strings.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MainActivity", "Message data payload: " + remoteMessage.getData());

                String title = remoteMessage.getData().get("title");
                String message = remoteMessage.getData().get("message");
                String image = remoteMessage.getData().get("image");

                // send notification
                sendNotification(title, message, image);

        }
    }

   @Override
    public void onNewToken(String s) {
        Log.e("MainActivity", "Refreshed token: " + s);
    }

    //Notification
    private void sendNotification(String title, String messageBody, String image) {
        // CLEAR_TOP makes an existing Splash in the task come forward, with the activities above
        // it removed, instead of stacking another copy.
        Intent intent = new Intent(this, Splash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets the pending intent fire only once, and the fixed request code 0 means
        // every notification shares the same pending-intent slot.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        // Set default icon Notification
        Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.flashonclap72);


        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String channelId = "my_channel_01";
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setLargeIcon(icon)
                        .setAutoCancel(true)
                .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(icon))
                        .setSound(defaultSoundUri)
                        .setSmallIcon(R.drawable.flashonclap72)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelTitle = "Channel human readable title";
            NotificationChannel channel = new NotificationChannel(channelId,
                    channelTitle,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new notification replace the one still shown rather than
        // adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }


}

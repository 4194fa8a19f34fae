/*
 * Receives Firebase Cloud Messaging token changes and data pushes, and turns each push into a
 * system notification and a launcher badge update. A new token is saved in the "SharedPref"
 * preferences and then sent to the server. A push's message, notid and title fields drive
 * sendNotification, and when the app is flagged as running a notification reload through the
 * current activity is also started. Afterwards CountNew recomputes AppController.badgeCount from
 * AppController.notifications, and MyBroadcastReceiver reapplies that count when a notification is
 * dismissed. State shared between these paths lives in static AppController fields.
 */
package si.branevia.infohub.FCM;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

import si.branevia.infohub.Activities.MainActivity;
import si.branevia.infohub.App.AppController;
import si.branevia.infohub.Helpers.Token;
import si.branevia.infohub.Models.Notification;
import si.branevia.infohub.R;
import si.branevia.infohub.Tasks.GetNotificationsTask;

public class FCMNotificationIntentService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        // The token is stored before it is sent, so the local copy exists whatever the send does.
        SharedPreferences sp = getSharedPreferences("SharedPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("FCMToken", token);
        editor.apply();
        Token.sendRegistrationToServer(token, this);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Everything sits in one catch so a malformed payload is logged instead of stopping the
        // service.
        try {
            Map<String, String> params = remoteMessage.getData();

            // Message
            String message = params.get("message");
            String notId = params.get("notid");
            String title = params.get("title");

            // Both branches post the notification; only a running app also tries a reload and
            // ringtone before it.
            if (AppController.isAppRunning == true) {
                refreshNotifications();
                sendNotification(message, notId, title);
            } else {
                sendNotification(message, notId, title);
            }

            // Counts from the list as it stands now, which stays null until other code fills it.
            CountNew(AppController.notifications, getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshNotifications() {
        AppController controller = ((AppController) getApplicationContext());

        // The task is built with the current activity, so with none registered nothing is reloaded
        // and no ringtone plays.
        if (controller.getCurrentActivity() != null) {
            GetNotificationsTask task =
                    new GetNotificationsTask(controller.getCurrentActivity(),
                            AppController.credentials, true);
            task.execute();

            // The ringtone has its own catch so a playback failure does not affect the reload
            // already started.
            try {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                r.play();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void sendNotification(String message, String notId, String title) {
        try {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            intent.putExtra("notId", notId);
            // FLAG_IMMUTABLE exists only from API 23, so older devices get FLAG_UPDATE_CURRENT
            // alone; UPDATE_CURRENT lets a repeated request code replace the old extras.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
            // The message's id is the request code, so each notification keeps its own notId.
            // Integer.parseInt throws for a missing or non-numeric "notid". The catch below then
            // logs it and nothing is posted.
            PendingIntent pendingIntent = PendingIntent.getActivity(
                    getApplicationContext(), Integer.parseInt(notId), intent, flags);

            SharedPreferences sp = getSharedPreferences("SharedPref", MODE_PRIVATE);
            // Defaults to true, so sound and vibration stay on until the setting is turned off.
            Boolean pushSound = sp.getBoolean("pushSound", true);

            Uri defaultSoundUri = null;
            long[] vibrationPattern = null;
            if (pushSound == true) {
                defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // Android reads this as wait 1000 ms, vibrate 1000 ms, pause 1000 ms. With sound
                // off, the pattern stays null and no vibration is set.
                vibrationPattern = new long[]{1000, 1000, 1000};
            } else
                defaultSoundUri = null;

            // This id must match the channel created below for API 26 and later. A channel's sound
            // cannot change once it exists, so pushes without sound go to a silent channel.
            String channelId = pushSound ? "notify_eFollowr_001" : "notify_eFollowr_silent";
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), channelId);

            notificationBuilder.setContentIntent(pendingIntent);
            PendingIntent pending = null;
            // Broadcast sent when the notification is dismissed, to refresh the badge
            Intent intentMyBroadcast = new Intent(this, MyBroadcastReceiver.class);

            int flagsDelete = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT;

            // Every notification uses request code 0 for its delete intent, and
            // FLAG_CANCEL_CURRENT replaces the previous one with a fresh PendingIntent.
            pending = PendingIntent.getBroadcast(getApplicationContext(), 0, intentMyBroadcast, flagsDelete);

            // In the expanded view, the title is the heading, the fixed text is the body and the
            // message is the summary line.
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText("eFollowr");
            bigTextStyle.setBigContentTitle(title);
            bigTextStyle.setSummaryText(message);

            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setSmallIcon(getNotificationIcon());
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(message);
            // Priority decides how the notification is shown below API 26; from API 26 the
            // channel's importance is used instead.
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
            notificationBuilder.setStyle(bigTextStyle);
            notificationBuilder.setDeleteIntent(pending);
            if (defaultSoundUri != null) {
                notificationBuilder.setSound(defaultSoundUri);
            }
            notificationBuilder.setVibrate(vibrationPattern);

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Creating a channel whose id already exists does not change its sound or importance,
            // so calling this for every push is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        "eFollowr channel",
                        NotificationManager.IMPORTANCE_DEFAULT);
                if (defaultSoundUri == null) {
                    channel.setSound(null, null);
                }
                mNotificationManager.createNotificationChannel(channel);
            }
            NotificationManagerCompat notificationManager =
                    NotificationManagerCompat.from(getApplicationContext());
            // Using notId as the notification id means a later push with the same notid replaces
            // the earlier one; for example, two pushes with notid 42 leave a single notification.
            notificationManager.notify(Integer.parseInt(notId), notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * From API 21, status bar icons are drawn as white silhouettes, so a separate status icon is
     * used there and the launcher icon on older versions.
     */
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.mipmap.ic_stat_ef1 : R.mipmap.ic_launcher;
    }

    /**
     * Nested as a public static class so the system can create it without an instance of the
     * service. It only reapplies the current static count and does not recount.
     */
    public static class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppController.badgeCount == 0)
                ShortcutBadger.removeCount(context); // remove badge
            else
                ShortcutBadger.applyCount(context, AppController.badgeCount + 1);
        }
    }

    /**
     * Rebuilds badgeCount by copying the list into filterML and filtering it four times, once per
     * type group (0; 1, 3, 5 and 6; 2; 4). Each pass keeps only unread, visible items and adds
     * their number to the total. The groups do not overlap, so no item is counted twice and other
     * types are never counted. For example, unread visible items of types 0, 3 and 7 plus a read
     * type 2 give 1 + 1 + 0 + 0 = 2.
     */
    private void CountNew(List<Notification> notList, Context context) {
        // Without a loaded list, the badge is set from the stored count, which is left unchanged.
        if (notList == null) {
            ShortcutBadger.applyCount(context, AppController.badgeCount + 1);
            return;
        }

        AppController.badgeCount = 0;
        List<Notification> filterML = new ArrayList<Notification>();

        filterML.addAll(notList);

        // CollectionUtils.filter removes failing elements from filterML itself, which is why the
        // copy is refilled from notList before each pass.
        CollectionUtils.filter(filterML, new Predicate<Notification>() {
            @Override
            public boolean evaluate(final Notification object) {
                return object.TypeOfNotification == 0
                        && object.isRead == false
                        && object.Visible == true;
            }
        });

        AppController.badgeCount = AppController.badgeCount + filterML.size();
        filterML.clear();

        filterML.addAll(notList);
        CollectionUtils.filter(filterML, new Predicate<Notification>() {
            @Override
            public boolean evaluate(final Notification object) {
                return (object.TypeOfNotification == 1
                        || object.TypeOfNotification == 3
                        || object.TypeOfNotification == 5
                        || object.TypeOfNotification == 6)
                        && object.isRead == false
                        && object.Visible == true;
            }
        });

        AppController.badgeCount = AppController.badgeCount + filterML.size();
        filterML.clear();

        filterML.addAll(notList);
        CollectionUtils.filter(filterML, new Predicate<Notification>() {
            @Override
            public boolean evaluate(final Notification object) {
                return object.TypeOfNotification == 2
                        && object.isRead == false
                        && object.Visible == true;
            }
        });
        AppController.badgeCount = AppController.badgeCount + filterML.size();
        filterML.clear();

        filterML.addAll(notList);
        CollectionUtils.filter(filterML, new Predicate<Notification>() {
            @Override
            public boolean evaluate(final Notification object) {
                return object.TypeOfNotification == 4
                        && object.isRead == false
                        && object.Visible == true;
            }
        });

        AppController.badgeCount = AppController.badgeCount + filterML.size();
        // A zero total removes the badge instead of showing 0.
        if (AppController.badgeCount == 0)
            ShortcutBadger.removeCount(context); // remove badge
        else
            ShortcutBadger.applyCount(context, AppController.badgeCount + 1);
    }

}

/*
 * Handles Firebase Cloud Messaging callbacks. When a new token arrives, the service stores it and,
 * if a user id exists, sends it to the server, and the token counts as sent only after the server
 * confirms. A notification message is broadcast inside the app and shown with a tap target chosen
 * from its data keys or click action. A data-only message starts the sync service, or schedules a
 * retry broadcast when the service is already running. A partial wake lock is held while a message
 * is handled.
 */
package jp.co.evrerio.sleep.fcm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Calendar;
import java.util.Map;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.setting.MessageChatActivity;
import jp.co.evrerio.sleep.top.CampaignListWebViewActivity;
import jp.co.evrerio.sleep.util.ApiManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.SyncService;
import jp.co.evrerio.sleep.util.jsonbean.BaseHttpResponse;

import retrofit2.Call;
import retrofit2.Response;

public class SyncFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "fbmg";
    public static final String ACTION_CAMPAIGN_LIST = "jp.co.evrerio.deepsleep.pokemedi_ACTION_CAMPAIGN_LIST";
    public static final String ACTION_RECEVIE_CHAT = "jp.co.evrerio.deepsleep.pokemedi_ACTION_RECEVIE_CHAT";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        //トークン保存
        CommonUtil.setDeviceToken(this, token);
        //ユーザー登録まだ
        if (CommonUtil.getUserId(this).equals("")) {
            return;
        }

        // The sent flag is cleared before the request so it stays false unless the server
        // confirms, and onFailure leaves it false.
        CommonUtil.setDeviceTokenSend(this, false);

        ApiManager.getInstance().setDevice(this, new ApiManager.ResponseCallback<Map<String,BaseHttpResponse>>() {
            @Override
            public void onFailure() {}

            @Override
            public void onResponse(final Call<Map<String,BaseHttpResponse>> call, final Response<Map<String,BaseHttpResponse>> response) {
                if (response.isSuccessful()) {
                    Map<String, BaseHttpResponse> map = response.body();
                    BaseHttpResponse baseHttpResponse = map.get("json_param");
                    // Only a body whose json_param entry has result_code "0" counts as success; on
                    // success the token and the language setting are both recorded as sent.
                    if  (baseHttpResponse != null && baseHttpResponse.result_code != null
                            && baseHttpResponse.result_code.equals("0")) {
                        CommonUtil.setDeviceTokenSend(SyncFirebaseMessagingService.this, true);
                        //言語設定送信完了
                        SharedPreferences settings = CommonUtil.getDefaultSharedPreferences(getApplicationContext());
                        settings
                                .edit()
                                .putBoolean("first_send_lang_key", true)
                                .apply();

                    }

                }

            }
        });
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: ");

        //スリープさせない
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU awake while the message is handled, and each branch
        // releases it before the method returns.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SyncFirebaseMessagingService:Messagin");
        wakeLock.acquire();

        if (remoteMessage.getNotification() != null) { // 通知メッセージが来た

            Log.d(TAG, "Notification Message");

            String title = remoteMessage.getNotification().getTitle();
            Log.d(TAG, "Notification Message Title: " + title);

            String text = remoteMessage.getNotification().getBody();
            Log.d(TAG, "Notification Message Body: " + text);

            Map<String, String> data = remoteMessage.getData();

            //チャット受信をブロードキャスト
            Intent intentChat = new Intent(ACTION_RECEVIE_CHAT);
            // This broadcast is limited to this app's package and goes out for every notification
            // message, not only chat messages.
            intentChat.setPackage(getApplicationContext().getPackageName());
            sendBroadcast(intentChat);

            final String ac = remoteMessage.getNotification().getClickAction();

            PendingIntent pendingIntent;
            // Branches are checked in order and the first match wins, so a message carrying both
            // chat and campaign_list opens chat.
            if (data.containsKey("chat")
                    || (ac != null
                        && ac.equals(MessageChatActivity.VIEW_ACTION_NAME))) {
                //チャットへ

                Intent intent = CommonUtil.getLaunchIntent(this);
                intent.putExtra("chat", "true");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Each target has its own request code (1, 2, 3) because PendingIntents that
                // differ only in extras are treated as the same one, and the first one's extras
                // would be reused.
                pendingIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_IMMUTABLE);
            } else if (data.containsKey("campaign_list")
                    || (ac != null
                        && ac.equals(CampaignListWebViewActivity.VIEW_ACTION_NAME))) {

                Intent intent = CommonUtil.getLaunchIntent(this);
                intent.putExtra("campaign_list", "true");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pendingIntent = PendingIntent.getActivity(this, 2, intent, PendingIntent.FLAG_IMMUTABLE);
            } else if (data.containsKey("notification_smartpass")) {

                Intent intent = CommonUtil.getLaunchIntent(this);
                intent.putExtra("notification_smartpass", "true");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                pendingIntent = PendingIntent.getActivity(this, 3, intent, PendingIntent.FLAG_IMMUTABLE);

            } else {
                pendingIntent = CommonUtil.getLaunchPendingIntent(this, 0);
            }

            //通知
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // The tag comes from the message id and the id is fixed at 1, so each distinct message
            // gets its own notification and a repeated message id replaces the earlier one.
            String tag = "FCM_" + remoteMessage.getMessageId();
            int id = 1;

            Notification notification = CommonUtil.getNotification(
                    getApplicationContext(),
                    pendingIntent,
                    "channel_2",
                    R.drawable.reuse_notification_icon,
                    title,
                    text,
                    text,
                    3,
                    true,
                    false
            );

            notificationManager.notify(tag, id, notification);
            wakeLock.release();
            return;

        } else if (remoteMessage.getData() != null) { // データペイロードが来た

            Log.d(TAG, "Data Message");

            Intent intent = new Intent("jp.co.evrerio.deepsleep.pokemedi.sync.RETRY_SYNC");
            intent.setPackage(getPackageName());
            // It uses the same action and request code 1000 as the retry alarm, so cancelling it
            // drops any pending retry before the service decides again.
            PendingIntent pendingIntent
                    = PendingIntent.getBroadcast(this, 1000,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);

            Bundle params = new Bundle();
            params.putString("run_point", "onMessageReceived");
            params.putString("run_class", "SyncFirebaseMessagingService");
            FirebaseAnalytics.getInstance(this).logEvent("startSync", params);

            // Sync starts now if the service is idle; otherwise a retry broadcast is set 5 seconds
            // ahead, so a message handled at t ms fires at t+5000 ms.
            if (!CommonUtil.isServiceRunning(getApplicationContext(), SyncService.class)) {

                ((BaseApplication)getApplication()).startSyncService();

            } else {

                // 5秒後に再度同期
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.add(Calendar.SECOND, 5);
                CommonUtil.setAlarm(alarmManager, AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);


            }
        }

        // Only the data branch reaches this line, because the notification branch has already
        // released the lock and returned.
        wakeLock.release();
    }
}

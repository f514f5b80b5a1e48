/*
 * Fetches remote JSON settings over HTTP and keeps them on the device. Each public method enqueues
 * one asynchronous OkHttp call. On a successful response the body is validated with Gson and its
 * raw text is written to default SharedPreferences under the key paired with that file in
 * JsonFile. Some methods instead hand the parsed result to a callback, schedule a notification, or
 * broadcast a sound-list update. Handlers run on OkHttp's background threads and lock on the
 * passed Context, so handlers that share that object never run at the same time.
 */
package jp.co.evrerio.sleep.top;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.growthhack.NotificationReceiver;
import jp.co.evrerio.sleep.util.ApiManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.jsonbean.ExplanatoryVideoSettings;
import jp.co.evrerio.sleep.util.jsonbean.Questionnaire;
import jp.co.evrerio.sleep.util.jsonbean.SmartPassNotificationSettings;
import jp.co.evrerio.sleep.util.jsonbean.StepMail;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.joda.time.DateTime;

public class JsonLoadManager {

  /**
   * Pairs each remote file name, which is appended to the API base URL, with the preference key
   * that stores that file's raw JSON. Readers of the cached settings must use getPreferenceName(),
   * not getName().
   */
  public enum JsonFile {
    SMART_PASS("smart_pass_local_notification1.0.json", "smart_pass1.0"),
    CAMPAIGN("campaign1.0.json", "campaign1.0"),
    EXPLANATORY_VIDEO("explanatory_video1.0.json", "explanatory_video1.0"),
    QUESTIONNAIRE("questionnaire1.0.json", "questionnaire1.0"),
    STEP_MAIL("step_mail1.0.json", "step_maile1.0"),
    PREMIUM_CAMPAIGN("premium_campaign.json", "premium_campaign1.0");

    private String name;
    private String preferenceName;

    JsonFile(String name, String preferenceName) {
      this.name = name;
      this.preferenceName = preferenceName;
    }

    public String getName() {
      return name;
    }

    public String getPreferenceName() {
      return preferenceName;
    }
  }

  /**
   * Does nothing when CommonUtil.isSmartPassLimit is true. Otherwise the notification is scheduled
   * after the request ends, whether it fails or succeeds, so scheduling does not depend on a fresh
   * download.
   */
  public static void getSmartPassSettings(final Context context) {

    if (CommonUtil.isSmartPassLimit(context)) {
      return;
    }

    Request request =
        new Request.Builder().url(context.getString(R.string.api_url) + JsonFile.SMART_PASS.getName()).build();
    Call call = ApiManager.getInstance().getOkHttpClient().newCall(request);
    call.enqueue(new Callback() {
      @Override public void onFailure(Call call, IOException e) {
        // On a network failure nothing is stored, but the notification is still scheduled if the
        // user's alarm-notification switch allows it. The switch falls back to the resource
        // default when it has never been set.
        boolean notifyOn = CommonUtil.getSharedPreferences(context, "alarm_common_preference")
            .getBoolean(context.getString(R.string.setting_common_alarm_notification_on_off_key),
                context.getResources().getBoolean(R.bool.notification_default_allow));

        if (notifyOn) {
          NotificationReceiver.scheduleSmartPassNotification(context);
        }
      }

      @Override public void onResponse(Call call, Response response) throws IOException {
        // Callbacks run on an OkHttp worker thread. Locking on the context serializes these
        // handlers when they are given the same Context object.
        synchronized (context) {
          if (response.isSuccessful()) {
            try {
              String string = response.body().string();
              Gson gson = new Gson();
              Type type = new TypeToken<SmartPassNotificationSettings>() {
              }.getType();
              // Gson throws on malformed JSON, so only a body that parses reaches the preference
              // write below. A bad body leaves the previously cached string in place.
              SmartPassNotificationSettings smartPassNotificationSettings = gson.fromJson(string, type);

              CommonUtil.DLog(context, "SmartPassSettings", "onResponse: success:" + string);

              CommonUtil.getDefaultSharedPreferences(context)
                  .edit()
                  .putString(JsonFile.SMART_PASS.getPreferenceName(), string)
                  .apply();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          // Runs for both successful and failed HTTP statuses, and after the write, so scheduling
          // happens once the cache has been updated.
          boolean notifyOn = CommonUtil.getSharedPreferences(context, "alarm_common_preference")
              .getBoolean(context.getString(R.string.setting_common_alarm_notification_on_off_key),
                  context.getResources().getBoolean(R.bool.notification_default_allow));

          if (notifyOn) {
            NotificationReceiver.scheduleSmartPassNotification(context);
          }
        }
      }
    });
  }

  /**
   * Receives the campaign JSON as a generic map. It is invoked on the network thread, not the main
   * thread.
   */
  public interface IGetCampaignCallback {
    void complete(Map<String, Object> map);
  }

  /**
   * The callback must be non-null. It is called only on an HTTP success that parses, and never on
   * a failure or a non-2xx response. An empty body makes Gson return null, so complete may receive
   * a null map. Nothing is cached here.
   */
  public static void getCampaignSettings(final Context context, final IGetCampaignCallback callback) {

    Request request =
        new Request.Builder().url(context.getString(R.string.api_url) + JsonFile.CAMPAIGN.getName()).build();
    Call call = ApiManager.getInstance().getOkHttpClient().newCall(request);
    call.enqueue(new Callback() {
      @Override public void onFailure(Call call, IOException e) {
      }

      @Override public void onResponse(Call call, Response response) throws IOException {
        synchronized (context) {
          if (response.isSuccessful()) {
            try {
              String string = response.body().string();
              Gson gson = new Gson();
              Type type = new TypeToken<HashMap<String, Object>>() {
              }.getType();
              HashMap<String, Object> campaignMap = gson.fromJson(string, type);

              callback.complete(campaignMap);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }
    });
  }

  /**
   * Marks the sound list as updated when the server's publish_date is newer than the one stored.
   * It also broadcasts so the download list can refresh.
   */
  public static void getSoundPublishDateJson(final Context context) {

    Request request = new Request.Builder().url(
        context.getString(R.string.sound_url) + "config/soundlist_publish.json").build();
    Call call = ApiManager.getInstance().getOkHttpClient().newCall(request);
    call.enqueue(new Callback() {
      @Override public void onFailure(Call call, IOException e) {
      }

      @Override public void onResponse(Call call, Response response) throws IOException {
        synchronized (context) {
          if (response.isSuccessful()) {
            try {
              String string = response.body().string();
              Gson gson = new Gson();
              Type type = new TypeToken<HashMap<String, Object>>() {
              }.getType();
              HashMap<String, Object> map = gson.fromJson(string, type);
              // A new formatter is built per response because SimpleDateFormat is not thread-safe.
              // It parses in the device's default time zone.
              SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

              // If the key is missing or the date cannot be parsed, the handler returns early:
              // nothing is written and the success log is skipped. A non-string value throws
              // ClassCastException, which the outer catch swallows.
              if (map.containsKey("publish_date")) {
                String publishDateStr = (String) map.get("publish_date");
                try {
                  Date date = sdf.parse(publishDateStr);
                  DateTime dateTime = new DateTime(date);

                  SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(context);
                  // Zero means no publish date has been stored yet.
                  long timestamp = pref.getLong("sound_list_publish_date_key", 0);

                  // Only a strictly newer date counts. Example: stored 0 and server 2024-01-01
                  // gives an update, but no intro flag because stored is 0. Stored 1000 and server
                  // later gives an update and sets the intro flag. An equal date does nothing.
                  if (timestamp < dateTime.getMillis()) {
                    pref.edit().putLong("sound_list_publish_date_key", dateTime.getMillis()).apply();
                    pref.edit().putBoolean("sound_list_update_key", false).apply(); // 音声リスト更新フラグ
                    // 更新情報表示フラグ
                    if (timestamp > 0) {
                      pref.edit().putBoolean("introduction_new_sound_show", true).apply();
                    }

                    // 音源更新なら音源DLリスト更新
                    Intent intent = new Intent("jp.co.evrerio.deepsleep.pokemedi_ACTION_SOUND_LIBRARY_TIMESTAMP");
                    // Restricting the broadcast to this app's own package keeps it from reaching
                    // other apps.
                    intent.setPackage(context.getApplicationContext().getPackageName());
                    context.sendBroadcast(intent);
                  }
                } catch (ParseException e) {
                  return;
                }
              } else {
                return;
              }

              CommonUtil.DLog(context, "getSoundPublishDateJson", "onResponse: success:" + string);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }
    });
  }

  /**
   * Caches the explanatory-video JSON after it parses. On failure or a non-2xx status the previous
   * cached value is kept.
   */
  public static void getExplanatoryVideoSettings(final Context context) {

    Request request = new Request.Builder().url(
        context.getString(R.string.api_url) + JsonFile.EXPLANATORY_VIDEO.getName()).build();

    Call call = ApiManager.getInstance().getOkHttpClient().newCall(request);
    call.enqueue(new Callback() {
      @Override public void onFailure(Call call, IOException e) {
      }

      @Override public void onResponse(Call call, Response response) throws IOException {
        synchronized (context) {
          if (response.isSuccessful()) {
            try {
              String string = response.body().string();
              Gson gson = new Gson();
              Type type = new TypeToken<ExplanatoryVideoSettings>() {
              }.getType();
              ExplanatoryVideoSettings explanatoryVideoSettings = gson.fromJson(string, type);

              CommonUtil.DLog(context, "ExplanatoryVideo", "onResponse: success:" + string);

              CommonUtil.getDefaultSharedPreferences(context)
                  .edit()
                  .putString(JsonFile.EXPLANATORY_VIDEO.getPreferenceName(), string)
                  .apply();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }
    });
  }

  public interface IGetQuestionnaireCallback {
    void complete();
  }

  /**
   * Like getExplanatoryVideoSettings, but it also notifies an optional callback after caching.
   */
  public static void getQuestionnaireSettings(final Context context, final IGetQuestionnaireCallback callback) {

    Request request =
        new Request.Builder().url(context.getString(R.string.api_url) + JsonFile.QUESTIONNAIRE.getName()).build();

    Call call = ApiManager.getInstance().getOkHttpClient().newCall(request);
    call.enqueue(new Callback() {
      @Override public void onFailure(Call call, IOException e) {
      }

      @Override public void onResponse(Call call, Response response) throws IOException {
        synchronized (context) {
          if (response.isSuccessful()) {
            try {
              String string = response.body().string();
              Gson gson = new Gson();
              Type type = new TypeToken<Questionnaire>() {
              }.getType();
              Questionnaire questionnaire = gson.fromJson(string, type);

              CommonUtil.DLog(context, "Questionnaire", "onResponse: success:" + string);

              CommonUtil.getDefaultSharedPreferences(context)
                  .edit()
                  .putString(JsonFile.QUESTIONNAIRE.getPreferenceName(), string)
                  .apply();

              // apply() updates the in-memory preferences immediately, so code run by the callback
              // can already read the new JSON. The callback may be null and is skipped on any
              // failure.
              if (callback != null) callback.complete();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }
    });
  }

  /**
   * Caches the step-mail JSON under its preference key once the body parses as StepMail. Failures
   * leave the old value untouched.
   */
  public static void getStepMailSettings(final Context context) {

    Request request =
        new Request.Builder().url(context.getString(R.string.api_url) + JsonFile.STEP_MAIL.getName()).build();

    Call call = ApiManager.getInstance().getOkHttpClient().newCall(request);
    call.enqueue(new Callback() {
      @Override public void onFailure(Call call, IOException e) {
      }

      @Override public void onResponse(Call call, Response response) throws IOException {
        synchronized (context) {
          if (response.isSuccessful()) {
            try {
              String string = response.body().string();
              Gson gson = new Gson();
              Type type = new TypeToken<StepMail>() {
              }.getType();
              StepMail stepMail = gson.fromJson(string, type);

              CommonUtil.DLog(context, "stepMail", "onResponse: success:" + string);

              CommonUtil.getDefaultSharedPreferences(context)
                  .edit()
                  .putString(JsonFile.STEP_MAIL.getPreferenceName(), string)
                  .apply();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }
    });
  }

  /**
   * The URL is the API base, then the premium-campaign path, then a language folder ("jp/" when
   * CommonUtil.isJa is true, else "en/"), then the file name. Cached content therefore follows the
   * language in effect when this runs.
   */
  public static void getPremiumCampaignSettings(final Context context) {

    Request request = new Request.Builder().url(
        context.getString(R.string.api_url) + context.getString(R.string.premium_campaign_url) + (CommonUtil.isJa(
            context) ? "jp/" : "en/") + JsonFile.PREMIUM_CAMPAIGN.getName()).build();

    Call call = ApiManager.getInstance().getOkHttpClient().newCall(request);
    call.enqueue(new Callback() {
      @Override public void onFailure(Call call, IOException e) {
      }

      @Override public void onResponse(Call call, Response response) throws IOException {
        synchronized (context) {
          if (response.isSuccessful()) {
            try {
              // Unlike the other methods, the body is not parsed here, so any successful response
              // text is cached as is under the premium campaign key.
              String string = response.body().string();

              CommonUtil.DLog(context, "premiumcampaign", "onResponse: success:" + string);

              CommonUtil.getDefaultSharedPreferences(context)
                  .edit()
                  .putString(JsonFile.PREMIUM_CAMPAIGN.getPreferenceName(), string)
                  .apply();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }
    });
  }
}

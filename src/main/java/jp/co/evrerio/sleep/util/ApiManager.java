/*
 * Wraps the app server's JSON-over-POST endpoints behind one lazily created ApiManager, built with
 * Retrofit, OkHttp and Gson. Most public methods build a body map whose payload sits under a
 * "json_param" key. They add the x-api-key header from CommonUtil.getApiKey and enqueue the call
 * with a Retrofit2Callback. That callback retries failed transports a fixed number of times, one
 * second apart, and then reports to the caller's ResponseCallback on the main thread. Some methods
 * also return the Call so the caller can cancel it, and a few only build the Call without
 * enqueuing it.
 */
package jp.co.evrerio.sleep.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.evrerio.sleep.account.Account;
import jp.co.evrerio.sleep.common.CommonConsts;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.sleepmemo.SleepMemoMaster;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.jsonbean.ApiKey;
import jp.co.evrerio.sleep.util.jsonbean.Area;
import jp.co.evrerio.sleep.util.jsonbean.BaseHttpResponse;
import jp.co.evrerio.sleep.util.jsonbean.ChatData;
import jp.co.evrerio.sleep.util.jsonbean.ChatListRespons;
import jp.co.evrerio.sleep.util.jsonbean.MailSettings;
import jp.co.evrerio.sleep.util.jsonbean.OpneIdLink;
import jp.co.evrerio.sleep.util.jsonbean.RequestSerialKey;
import jp.co.evrerio.sleep.util.jsonbean.RequestUserKey;
import jp.co.evrerio.sleep.util.jsonbean.SettingData;
import jp.co.evrerio.sleep.util.jsonbean.SleepMemoSendResponse;
import jp.co.evrerio.sleep.util.jsonbean.SleepMemoSyncResponse;
import jp.co.evrerio.sleep.util.jsonbean.SnoreData;
import jp.co.evrerio.sleep.util.jsonbean.UserKeyWrapper;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public class ApiManager {

    /**
     * Kept apart from ApiService because its only request carries no x-api-key header, so it can
     * be sent before any key is known.
     */
    public interface ApiKeyService {
        /**
         * Only this method and getSerialKey declare the Content-type header explicitly; the other
         * methods send the media type that the Gson converter sets on request bodies.
         */
        @Headers("Content-type: application/json")
        @POST("app/getkey")
        Call<Map<String, ApiKey>> getApiKey(@Body Map<String, Map<String, Object>> request);
    }


    /**
     * Every method takes the key as the x-api-key header. Paths that start with "/" resolve
     * against the host root in Retrofit, so any path segment in the base URL is dropped for them,
     * while paths without the slash are appended to the base URL.
     */
    public interface ApiService {
        @Headers("Content-type: application/json")
        @POST("users/create")
        Call<UserKeyWrapper> getSerialKey(@Header("x-api-key") String apikey, @Body Map<String, RequestSerialKey> request);

        @POST("users/getkey")
        Call<UserKeyWrapper> getKey(@Header("x-api-key") String apikey, @Body Map<String, RequestUserKey> request);

        @POST("users/getdetail")
        Call<Map<String, Account>> getAccount(@Header("x-api-key") String apikey, @Body UserKeyWrapper userKeyWrapper);

        @POST("users/regist")
        Call<UserKeyWrapper> registAccount(@Header("x-api-key") String apikey, @Body Map<String, Account> request);

        @POST("users/update")
        Call<Map<String, BaseHttpResponse>> editAccount(@Header("x-api-key") String apikey, @Body Map<String, Account> request);

        @POST("users/withdraw")
        Call<Map<String, BaseHttpResponse>> withdraw(@Header("x-api-key") String key, @Body UserKeyWrapper userKeyWrapper);

        /**
         * The leading slash makes this path resolve from the host root rather than from the base
         * URL's path.
         */
        @POST("/users/deleteaccount")
        Call<Map<String, BaseHttpResponse>> deleteAccount(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        @POST("reports/issync")
        Call<Map<String, ReportIdListResponse>> issync(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        @POST("reports/set")
        Call<Map<String, ReportIdResponse>> sendReportData(@Header("x-api-key") String key, @Body Map<String, TrackingData> map);

        /**
         * Returns the raw body unparsed, so the listener must read it and, as with any OkHttp
         * ResponseBody, close it.
         */
        @POST("reports/get")
        Call<ResponseBody> syncReportData(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        /**
         * The body map is typed to Double values because only lat and lng are sent.
         */
        @POST("geocode/getarea")
        Call<Map<String, Area>> geocode(@Header("x-api-key") String key, @Body Map<String, Map<String, Double>> map);

        @POST("/stepmail/regist")
        Call<Map<String, Map<String, Object>>> registStepMail(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        @POST("/stepmailexist/regist")
        Call<Map<String, Map<String, Object>>> registExistStepMail(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        @POST("settings/set")
        Call<Map<String, BaseHttpResponse>> setSettings(@Header("x-api-key") String key, @Body Map<String, SettingData> map);

        @POST("settings/get")
        Call<Map<String, SettingData>> getSettings(@Header("x-api-key") String key, @Body UserKeyWrapper userKeyWrapper);

        @POST("/sleepmemomaster/set")
        Call<Map<String, SleepMemoSendResponse>> sendSleepMemoMaster(
                @Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        @POST("/sleepmemomaster/get")
        Call<Map<String, SleepMemoSyncResponse>> syncSleepMemoMaster(
                @Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        /**
         * Like syncReportData, the raw body comes back unparsed for the listener to decode.
         */
        @POST("/favorites/get")
        Call<ResponseBody> syncSnoreData(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        @POST("/favorites/regist")
        Call<Map<String, BaseHttpResponse>> sendSnoreData(@Header("x-api-key") String key, @Body Map<String, SnoreData> map);

        @POST("users/getlink")
        Call<Map<String, OpneIdLink>> getLink(@Header("x-api-key") String key, @Body UserKeyWrapper userKeyWrapper);

        @POST("chats/get")
        Call<Map<String, ChatListRespons>> getChatList(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        @POST("users/setlink")
        Call<Map<String, BaseHttpResponse>> setLink(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        @POST("users/deletelink")
        Call<Map<String, BaseHttpResponse>> deleteLink(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        @POST("devices/set")
        Call<Map<String, BaseHttpResponse>> setDevice(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        @POST("chats/regist")
        Call<Map<String, BaseHttpResponse>> registChat(@Header("x-api-key") String key, @Body Map<String, ChatData> map);

        @POST("chats/getunread")
        Call<Map<String, Map<String, Object>>> getUnreadChat(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        /**
         * Returns raw bytes through ResponseBody, so the listener decodes the image itself.
         */
        @POST("/chats/getimage")
        Call<ResponseBody> getChatImage(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        @POST("users/setcorp")
        Call<Map<String, BaseHttpResponse>> setCorp(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        @POST("users/deletecorp")
        Call<Map<String, BaseHttpResponse>> deleteCorp(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        @POST("/billing/set")
        Call<Map<String, BaseHttpResponse>> setBilling(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        @POST("/billing/unset")
        Call<Map<String, BaseHttpResponse>> releaseBilling(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);
        @POST("/ezine/get")
        Call<Map<String, MailSettings>> getEzineSettings(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);


        @POST("/devicelog/send")
        Call<Map<String, BaseHttpResponse>> sendEventLog(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        @POST("/ezine/update")
        Call<Map<String, Map<String, Object>>> updateEzine(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        @POST("/playpass/set")
        Call<Map<String, BaseHttpResponse>> setPlayassBilling(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        @POST("/playpass/unset")
        Call<Map<String, BaseHttpResponse>> releasePlaypassBilling(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        @POST("/sleepsound/getsoundurl")
        Call<Map<String, Map<String, Object>>> getSoundUrl(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        //法人向け
        @POST("/collabcompany/pds/insert")
        Call<Map<String, Map<String, Object>>> insertPds(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        @POST("/collabcompany/pds/update")
        Call<Map<String, Map<String, Object>>> updatePds(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        @POST("/collabcompany/pds/delete")
        Call<Map<String, Map<String, Object>>> deletePds(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        @POST("/collabcompany/pds/get")
        Call<Map<String, Map<String, Object>>> getPds(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);

        @POST("/collabcompany/regist")
        Call<Map<String, Map<String, Object>>> registCollabCompany(@Header("x-api-key") String key, @Body Map<String, Map<String, Object>> map);
    }

    /**
     * Gson fills report_id by field name from the response object found in the returned map.
     */
    public static class ReportIdResponse extends BaseHttpResponse {
        public String report_id;
    }

    /**
     * Gson fills these fields by JSON name. Any of them left null or 0 means the server did not
     * send that key.
     */
    public static class ReportIdListResponse extends BaseHttpResponse {
        public List<String> report_id_list;
        public long timestamp;
        public long memo_timestamp;
        public List<SnoreData> favorite_list;
    }

    /**
     * Built on first use by getRetrofit(); getApiService and getApiKeyService both create their
     * proxies from it.
     */
    private Retrofit retrofit;
    /**
     * Shared by the cached Retrofit; getRetrofit() forces it into existence before building.
     */
    private OkHttpClient okHttpClient;
    /**
     * Cached proxy, so repeated getApiService calls reuse one Retrofit-generated implementation.
     */
    private ApiService apiService;
    private ApiKeyService apiKeyService;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ApiManager instance;

    /**
     * Lazily creates the single ApiManager, so every caller shares the same client, connection
     * pool and service proxy.
     */
    public static ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    /**
     * Creates the ApiService proxy on the first call only; each later call returns the same
     * object.
     */
    public ApiService getApiService() {
        if (apiService == null) {
            apiService = getRetrofit().create(ApiService.class);
        }
        return apiService;
    }

    public ApiKeyService getApiKeyService() {
        if (apiKeyService == null) {
            apiKeyService = getRetrofit().create(ApiKeyService.class);
        }
        return getRetrofit().create(ApiKeyService.class);
    }

    /**
     * Sends an empty json_param object with no x-api-key header, then retries a failed transport
     * up to 3 times before calling listener.onFailure.
     */
    public void getApiKey(final ResponseCallback<Map<String, ApiKey>> listener) {
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> json = new HashMap<>();
        req.put("json_param", json);
        Gson gson = new Gson();
        Call<Map<String, ApiKey>> call = getApiKeyService().getApiKey(req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 3));
    }

    /**
     * Registers this device and asks for a user key, sending the device GUID, the device token,
     * fixed type values and a language code. For example, when isJa is true the language is "ja";
     * otherwise it is "en".
     */
    public void getSerialKey(Context context, final ResponseCallback<UserKeyWrapper> listener) {
        RequestSerialKey requestSerialKey = new RequestSerialKey();
        requestSerialKey.device_id = CommonUtil.getGUID(context);
        requestSerialKey.device_token = CommonUtil.getDeviceToken(context);
        requestSerialKey.device_type = 1;
        // Only two languages are ever sent: Locale.JAPAN gives "ja" and Locale.US gives "en".
        Locale locale = CommonUtil.isJa(context) ? Locale.JAPAN : Locale.US;
        requestSerialKey.lang = locale.getLanguage();
        requestSerialKey.platform_type = 1;
        Map<String, RequestSerialKey> req = new HashMap<>();
        req.put("json_param", requestSerialKey);
        Gson gson = new Gson();
        Call<UserKeyWrapper> call = getApiService().getSerialKey(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 3));
    }

    /**
     * Sends the caller's RequestUserKey unchanged under json_param.
     */
    public void getKey(Context context, RequestUserKey requestUserKey, final ResponseCallback<UserKeyWrapper> listener) {
        Map<String, RequestUserKey> req = new HashMap<>();
        req.put("json_param", requestUserKey);
        Gson gson = new Gson();
        Call<UserKeyWrapper> call = getApiService().getKey(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 3));
    }


    /**
     * Reads the account detail for the user key returned by CommonUtil.getUserId. UserKeyWrapper's
     * json_param field gives the body the same {"json_param": {...}} shape as the map-based
     * requests.
     */
    public void getAccount(Context context, final ResponseCallback<Map<String, Account>> listener) {
        UserKeyWrapper userKeyWrapper = new UserKeyWrapper();
        userKeyWrapper.json_param = new UserKeyWrapper.UserKey();
        userKeyWrapper.json_param.user_key = CommonUtil.getUserId(context);
        Call<Map<String, Account>> call = getApiService().getAccount(CommonUtil.getApiKey(context), userKeyWrapper);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 3));
    }

    /**
     * The server's reply is parsed as a UserKeyWrapper, the same shape that getSerialKey and
     * getKey return.
     */
    public void registAccount(Context context, Account account, final ResponseCallback<UserKeyWrapper> listener) {
        Map<String, Account> req = new HashMap<>();
        req.put("json_param", account);
        Gson gson = new Gson();
        Call<UserKeyWrapper> call = getApiService().registAccount(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 3));
    }

    /**
     * The whole Account object is serialized by Gson, so every non-null field it holds is sent.
     */
    public void editAccount(Context context, Account account, ResponseCallback<Map<String, BaseHttpResponse>> listener) {
        Map<String, Account> req = new HashMap<>();
        req.put("json_param", account);
        Gson gson = new Gson();
        Call<Map<String, BaseHttpResponse>> call = getApiService().editAccount(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 3));
    }

    /**
     * Uses the userKey argument, not CommonUtil.getUserId, so the caller chooses which user is
     * withdrawn.
     */
    public void withdraw(Context context, String userKey, ResponseCallback<Map<String, BaseHttpResponse>> listener) {
        UserKeyWrapper userKeyWrapper = new UserKeyWrapper();
        userKeyWrapper.json_param = new UserKeyWrapper.UserKey();
        userKeyWrapper.json_param.user_key = userKey;
        Call<Map<String, BaseHttpResponse>> call = getApiService().withdraw(CommonUtil.getApiKey(context), userKeyWrapper);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 3));
    }

    /**
     * Builds the request with getIssyncCall and enqueues it with up to 3 transport retries.
     */
    public void issync(Context context, String userKey, String deviceId, boolean needFavorite,
                       long reportTime, ResponseCallback<Map<String, ApiManager.ReportIdListResponse>> listener) {
        Call<Map<String, ApiManager.ReportIdListResponse>> call = getIssyncCall(context, userKey, deviceId, needFavorite, reportTime);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 3));
    }

    /**
     * Builds the issync Call without enqueuing it, so the caller may run it with execute() or
     * enqueue(). device_id is left out when deviceId is null, and need_favorites is present only
     * when needFavorite is true.
     */
    public Call<Map<String, ApiManager.ReportIdListResponse>> getIssyncCall(Context context, String userKey, String deviceId,
                                                                            boolean needFavorite, long reportTime) {
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> json = new HashMap<>();
        req.put("json_param", json);
        json.put("user_key", userKey);
        if (deviceId != null) {
            json.put("device_id", deviceId);
        }
        if (needFavorite) {
            json.put("need_favorites", 1);
        }

        // 1秒前から取得する
        reportTime = reportTime - 1000L;
        json.put("timestamp", reportTime);
        json.put("timestamp", reportTime);
        return getApiService().issync(CommonUtil.getApiKey(context), req);
    }

    /**
     * No retries: a transport failure goes straight to listener.onFailure. The returned Call lets
     * the caller cancel it, and after that Retrofit2Callback drops any result.
     */
    public Call<Map<String, ReportIdResponse>> sendReportData(Context context, TrackingData trackingData, ResponseCallback<Map<String, ReportIdResponse>> listener) {
        Map<String, TrackingData> req = new HashMap<>();
        req.put("json_param", trackingData);
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        Call<Map<String, ReportIdResponse>> call = getApiService().sendReportData(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 0));
        return call;
    }

    /**
     * Delegates to getSyncReportData for the body and enqueues it without retries; the returned
     * Call can be canceled.
     */
    public Call<ResponseBody> syncReportData(Context context, String userKey, boolean needTracking, String reportId,
                                             ResponseCallback<ResponseBody> listener) {
        Call<ResponseBody> call = getSyncReportData(context, userKey, needTracking, reportId);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 0));
        return call;
    }

    /**
     * Builds the reports/get Call only. The boolean is sent as an integer flag and reportId is
     * passed through as given.
     */
    public Call<ResponseBody> getSyncReportData(Context context, String userKey, boolean needTracking, String reportId) {
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> json = new HashMap<>();
        req.put("json_param", json);
        json.put("user_key", userKey);
        // The server receives 1 or 0, not a JSON boolean.
        json.put("need_tracking", (needTracking == true) ? 1 : 0);
        json.put("report_id", reportId);
        return getApiService().syncReportData(CommonUtil.getApiKey(context), req);
    }

    /**
     * Enqueues the Call from getSendSnoreData without retries and returns it for cancellation.
     */
    public Call<Map<String, BaseHttpResponse>> sendSnoreData(Context context, SnoreData snoreData, ResponseCallback<Map<String, BaseHttpResponse>> listener) {
        Call<Map<String, BaseHttpResponse>> call = getSendSnoreData(context, snoreData);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 0));
        return call;
    }

    /**
     * Overwrites user_key and device_id on the caller's SnoreData before sending, so the caller's
     * object keeps those values afterwards.
     */
    public Call<Map<String, BaseHttpResponse>> getSendSnoreData(Context context, SnoreData snoreData) {
        Map<String, SnoreData> req = new HashMap<>();
        snoreData.user_key = CommonUtil.getUserId(context);
        snoreData.device_id = CommonUtil.getGUID(context);
        req.put("json_param", snoreData);
        return getApiService().sendSnoreData(CommonUtil.getApiKey(context), req);
    }

    /**
     * Requests one entry by favoriteId; the raw response body goes to the listener unparsed.
     */
    public Call<ResponseBody> syncSnoreData(Context context, String userKey, String favoriteId, ResponseCallback<ResponseBody> listener) {
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> json = new HashMap<>();
        req.put("json_param", json);
        json.put("user_key", userKey);
        json.put("favorite_id", favoriteId);
        Call<ResponseBody> call = getApiService().syncSnoreData(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 0));
        return call;
    }

    /**
     * Sends the coordinates as Doubles and retries up to 3 times.
     */
    public void getArea(Context context, double lat, double lng, ResponseCallback<Map<String, Area>> listener) {
        Map<String, Map<String, Double>> req = new HashMap<>();
        Map<String, Double> data = new HashMap<>();
        data.put("lat", lat);
        data.put("lng", lng);
        req.put("json_param", data);
        Call<Map<String, Area>> call = getApiService().geocode(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 3));
    }

    /**
     * Sends the whole SettingData under json_param without retries and returns the Call.
     */
    public Call<Map<String, BaseHttpResponse>> setSettings(Context context, SettingData setting, ResponseCallback<Map<String, BaseHttpResponse>> listener) {
        Map<String, SettingData> req = new HashMap<>();
        req.put("json_param", setting);
        Call<Map<String, BaseHttpResponse>> call = getApiService().setSettings(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 0));
        return call;
    }

    /**
     * Fetches the settings for CommonUtil.getUserId; no retries, and the Call is returned for
     * cancellation.
     */
    public Call<Map<String, SettingData>> getSettings(Context context, ResponseCallback<Map<String, SettingData>> listener) {
        UserKeyWrapper userKeyWrapper = new UserKeyWrapper();
        userKeyWrapper.json_param = new UserKeyWrapper.UserKey();
        userKeyWrapper.json_param.user_key = CommonUtil.getUserId(context);
        Call<Map<String, SettingData>> call = getApiService().getSettings(CommonUtil.getApiKey(context), userKeyWrapper);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 0));
        return call;
    }


    /**
     * Gson serializes master_list as a JSON array under sleep_memo_master_list, beside user_key.
     */
    public Call<Map<String, SleepMemoSendResponse>> sendSleepMemoMaster(Context context, String user_key,
                                                                        List<SleepMemoMaster> master_list, ResponseCallback<Map<String, SleepMemoSendResponse>> listener) {
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        req.put("json_param", data);
        data.put("user_key", user_key);
        data.put("sleep_memo_master_list", master_list);
        Call<Map<String, SleepMemoSendResponse>> call = getApiService().sendSleepMemoMaster(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 0));
        return call;
    }

    /**
     * Sends only user_key; the SleepMemoSyncResponse shape decides what comes back.
     */
    public Call<Map<String, SleepMemoSyncResponse>> syncSleepMemoMaster(Context context, String user_key,
                                                                        ResponseCallback<Map<String, SleepMemoSyncResponse>> listener) {
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        req.put("json_param", data);
        data.put("user_key", user_key);
        Call<Map<String, SleepMemoSyncResponse>> call = getApiService().syncSleepMemoMaster(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 0));
        return call;
    }

    /**
     * Reads the link data for the current user key, with up to 3 transport retries.
     */
    public void getLink(Context context, ResponseCallback<Map<String, OpneIdLink>> listener) {
        UserKeyWrapper userKeyWrapper = new UserKeyWrapper();
        userKeyWrapper.json_param = new UserKeyWrapper.UserKey();
        userKeyWrapper.json_param.user_key = CommonUtil.getUserId(context);
        Call<Map<String, OpneIdLink>> call = getApiService().getLink(CommonUtil.getApiKey(context), userKeyWrapper);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 3));
    }

    /**
     * picture_url is left out of the body when null, while the other three values are always set.
     */
    public void setLink(Context context, CommonConsts.LoginType type, String uid, String name, String picture_url, ResponseCallback<Map<String, BaseHttpResponse>> listener) {
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        req.put("json_param", data);
        data.put("user_key", CommonUtil.getUserId(context));
        // Sends the enum's position, so reordering the LoginType constants changes the number the
        // server receives.
        data.put("openid_type", type.ordinal());
        data.put("openid_uid", uid);
        data.put("openid_name", name);
        if (picture_url != null) {
            data.put("picture_url", picture_url);
        }
        Call<Map<String, BaseHttpResponse>> call = getApiService().setLink(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 3));
    }

    /**
     * Identifies the link to remove only by user key and the LoginType ordinal.
     */
    public void deleteLink(Context context, CommonConsts.LoginType type, ResponseCallback<Map<String, BaseHttpResponse>> listener) {
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        req.put("json_param", data);
        data.put("user_key", CommonUtil.getUserId(context));
        data.put("openid_type", type.ordinal());
        Call<Map<String, BaseHttpResponse>> call = getApiService().deleteLink(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 3));
    }

    /**
     * Sends the same device fields as getSerialKey, with the fixed type values and the two-way
     * language choice, plus the current user key.
     */
    public void setDevice(Context context, ResponseCallback<Map<String, BaseHttpResponse>> listener) {
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        req.put("json_param", data);
        data.put("user_key", CommonUtil.getUserId(context));
        data.put("device_id", CommonUtil.getGUID(context));
        data.put("device_token", CommonUtil.getDeviceToken(context));
        data.put("device_type", 1);
        data.put("platform_type", 1);
        Locale locale = CommonUtil.isJa(context) ? Locale.JAPAN : Locale.US;
        data.put("lang", locale.getLanguage());
        Call<Map<String, BaseHttpResponse>> call = getApiService().setDevice(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 3));
    }

    /**
     * The corp_id argument is sent under the key corp_user_id to users/setcorp.
     */
    public void setSsaLink(Context context, String corp_id, ResponseCallback<Map<String, BaseHttpResponse>> listener) {
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        req.put("json_param", data);
        data.put("user_key", CommonUtil.getUserId(context));
        data.put("corp_user_id", corp_id);
        Call<Map<String, BaseHttpResponse>> call = getApiService().setCorp(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 3));
    }

    /**
     * Mirrors setSsaLink against users/deletecorp, using the same corp_user_id key.
     */
    public void deleteSsaLink(Context context, String corp_user_id, ResponseCallback<Map<String, BaseHttpResponse>> listener) {
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        req.put("json_param", data);
        data.put("user_key", CommonUtil.getUserId(context));
        data.put("corp_user_id", corp_user_id);
        Call<Map<String, BaseHttpResponse>> call = getApiService().deleteCorp(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 3));
    }

    /**
     * start_key is nested as given inside json_param. The fixed os_type and a "ja"/"en" language
     * go with the chat type.
     */
    public void getChatList(Context context, Map<String, Object> start_key, int chat_type, ResponseCallback<Map<String, ChatListRespons>> listener) {
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        req.put("json_param", data);
        data.put("user_key", CommonUtil.getUserId(context));
        data.put("start_key", start_key);
        data.put("type", chat_type);
        data.put("os_type", 1);
        // Uses the literal codes, which match what Locale.JAPAN and Locale.US give in getSerialKey
        // and setDevice.
        data.put("lang", CommonUtil.isJa(context) ? "ja" : "en");
        Call<Map<String, ChatListRespons>> call = getApiService().getChatList(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 3));
    }


    /**
     * Sends the purchase's original JSON and signature for the server to check, together with
     * expires_date and device data. The endpoint is chosen by the first product ID.
     */
    public void setBilling(Context context, Purchase purchase, long expires_date, ResponseCallback<Map<String, BaseHttpResponse>> listener) {
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        req.put("json_param", data);
        data.put("user_key", CommonUtil.getUserId(context));
        data.put("expires_date", expires_date);
        Map<String, Object> validate_receipt = new HashMap<>();
        // getOriginalJson and getSignature come straight from the billing library's Purchase,
        // unchanged.
        validate_receipt.put("purchase_receipt", purchase.getOriginalJson());
        validate_receipt.put("signature", purchase.getSignature());
        data.put("validate_receipt", validate_receipt);
        data.put("device_id", CommonUtil.getGUID(context));
        data.put("device_type", 1);
        Call<Map<String, BaseHttpResponse>> call;
        // Only the first product is compared. A purchase with an empty product list throws
        // IndexOutOfBoundsException here, before any request is sent.
        if (purchase.getProducts().get(0).equals("jp.co.evrerio.jukusui.playpass")) {
            call = getApiService().setPlayassBilling(CommonUtil.getApiKey(context), req);

        } else {
            call = getApiService().setBilling(CommonUtil.getApiKey(context), req);
        }
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 3));
    }

    /**
     * device_type "3" routes to the playpass unset endpoint and any other value to billing/unset.
     * A null device_type throws NullPointerException at the comparison.
     */
    public void releaseBilling(Context context, String device_type, String order_id, ResponseCallback<Map<String, BaseHttpResponse>> listener) {
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        req.put("json_param", data);
        data.put("user_key", CommonUtil.getUserId(context));
        data.put("order_id", order_id);
        Call<Map<String, BaseHttpResponse>> call;
        if (device_type.equals("3")) {
            call = getApiService().releasePlaypassBilling(CommonUtil.getApiKey(context), req);
        } else {
            call = getApiService().releaseBilling(CommonUtil.getApiKey(context), req);
        }
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 3));
    }

    /**
     * Sends the ChatData object as the whole json_param payload, with up to 3 retries.
     */
    public void registChat(Context context, ChatData data, ResponseCallback<Map<String, BaseHttpResponse>> listener) {
        Map<String, ChatData> req = new HashMap<>();
        req.put("json_param", data);
        Call<Map<String, BaseHttpResponse>> call = getApiService().registChat(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 3));
    }

    /**
     * Besides the user key and os_type, it reports two sound-gift counters read from
     * SoundLibraryUtil at call time.
     */
    public void getUnreadChat(Context context, ResponseCallback<Map<String, Map<String, Object>>> listener) {
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        req.put("json_param", data);
        data.put("user_key", CommonUtil.getUserId(context));
        data.put("os_type", 1);
        // Both counts are read when the method is called, so the request carries their values as
        // of that moment.
        int progress = SoundLibraryUtil.Companion.getSoundGiftProgressCount(context);
        int received = SoundLibraryUtil.Companion.getSoundGiftReceivedCount(context);
        data.put("sound_gift_progress", progress);
        data.put("sound_gift_received", received);
        Call<Map<String, Map<String, Object>>> call = getApiService().getUnreadChat(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 3));
    }

    /**
     * No retries. The caller gets the Call back and can cancel a pending image download, after
     * which the listener is not called.
     */
    public Call<ResponseBody> getChatImage(Context context, String user_key, String id, ResponseCallback<ResponseBody> listener) {
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        req.put("json_param", data);
        data.put("user_key", user_key);
        data.put("id", id);
        Call<ResponseBody> call = getApiService().getChatImage(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 0));
        return call;
    }

    /**
     * イベントログを送信する
     */
    public void sendEventLog(Context context, List<TrackingData.TrackingEventLog> sendList, ResponseCallback<Map<String, BaseHttpResponse>> listener) {
        // Each log in sendList becomes one map in event_list, with common fields plus optional
        // extras. An empty sendList still sends a request with an empty event_list.
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        req.put("json_param", data);
        data.put("user_key", CommonUtil.getUserId(context));
        // Opened here because report logs look up stored tracking data before anything is sent.
        // These lookups run on the calling thread, before the call is enqueued.
        SleepDataDatabase database = new SleepDataDatabase(context);

        List<Map<String, Object>> eventList = new ArrayList<>();
        // Each event carries its own device_id, so the server gets the GUID per event as well as
        // the user_key once per request.
        for (TrackingData.TrackingEventLog log : sendList) {
            Map<String, Object> event = new HashMap<>();
            event.put("device_id", CommonUtil.getGUID(context));
            event.put("event_id", log.getEventId());
            event.put("timestamp", log.timestamp);
            // -1 marks "no report". The alarm branch is reached only when repord_id is -1, so a
            // log with both ids set sends only the report data.
            if (log.repord_id != -1) {
                // 計測終了
                TrackingData trackingData = database.getDeleteTrackingData(log.repord_id);
                // If no tracking data is found for the id, the event is sent without end_date.
                if (trackingData != null) {
                    event.put("end_date", trackingData.getEndDate());
                }
            } else if (log.alarm_index != -1) {
                // アラーム
                event.put("alarm_index", log.alarm_index);
                // Event "4001" adds alarm_time and "4002" adds repeat_at_week. Any other alarm
                // event sends only alarm_index.
                if (log.getEventId().equals("4001")) {
                    event.put("alarm_time", log.alarm_time);
                } else if (log.getEventId().equals("4002")) {
                    event.put("repeat_at_week", log.repeat_at_week);
                }
            }
            eventList.add(event);
        }
        data.put("event_list", eventList);
        Call<Map<String, BaseHttpResponse>> call = getApiService().sendEventLog(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 3));
    }


    /**
     * Sends both the serial key and the user key, through a separate Retrofit whose timeouts are
     * all 1200 seconds, with one retry on transport failure.
     */
    public void deleteAccount(Context context, ResponseCallback<Map<String, BaseHttpResponse>> listener) {
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        req.put("json_param", data);
        data.put("serial_id", CommonUtil.getSerialKey(context));
        data.put("user_key", CommonUtil.getUserId(context));
        // Builds a new client and proxy on every call rather than reusing the cached ones, so only
        // this request gets the long timeouts.
        ApiService tmpApiService = getRetrofit(1200L, 1200L, 1200L).create(ApiService.class);
        Call<Map<String, BaseHttpResponse>> call = tmpApiService.deleteAccount(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 1));
    }

    /**
     * Builds the request only; the caller decides whether to execute or enqueue it.
     */
    public Call<Map<String, Map<String, Object>>> getSoundUrlCall(Context context,
                                                                  String filename) {
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        req.put("json_param", data);
        data.put("user_key", CommonUtil.getUserId(context));
        data.put("filename", filename);
        return getApiService().getSoundUrl(CommonUtil.getApiKey(context), req);
    }

    /**
     * Enqueues the Call from getSoundUrlCall with one retry and returns it so the caller can
     * cancel.
     */
    public Call<Map<String, Map<String, Object>>> getSoundUrl(Context context,
                                                              String filename,
                                                              ResponseCallback<Map<String, Map<String, Object>>> listener){

        Call<Map<String, Map<String, Object>>> call = getSoundUrlCall(context, filename);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 1));
        return call;
    }

    /**
     * Despite the name, it enqueues the request itself, with one retry, and also returns the Call.
     */
    public Call<Map<String, Map<String, Object>>> registStepMailCall(Context context, String mail_address, ResponseCallback<Map<String, Map<String, Object>>> listener) {
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        req.put("json_param", data);
        data.put("user_key", CommonUtil.getUserId(context));
        data.put("mail_address", mail_address);
        Call<Map<String, Map<String, Object>>> call = getApiService().registStepMail(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 1));
        return call;
    }
    /**
     * Same body as registStepMailCall but posted to the stepmailexist endpoint.
     */
    public Call<Map<String, Map<String, Object>>> registExistStepMailCall(Context context, String mail_address, ResponseCallback<Map<String, Map<String, Object>>> listener) {
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        req.put("json_param", data);
        data.put("user_key", CommonUtil.getUserId(context));
        data.put("mail_address", mail_address);
        Call<Map<String, Map<String, Object>>> call = getApiService().registExistStepMail(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 1));
        return call;
    }
    /**
     * Enqueues with one retry and returns nothing, so this request cannot be canceled by the
     * caller.
     */
    public void getEzineSettingsCall(Context context, ResponseCallback<Map<String, MailSettings>> listener) {
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        req.put("json_param", data);
        data.put("user_key", CommonUtil.getUserId(context));
        Call<Map<String, MailSettings>> call = getApiService().getEzineSettings(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 1));
    }

    /**
     * is_recieve goes out as 1 or 0, beside the address and the current user key.
     */
    public Call<Map<String,Map<String, Object>>> updateEzine(Context context, String mail_address, boolean is_recieve, ResponseCallback<Map<String, Map<String, Object>>> listener){
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        req.put("json_param", data);
        data.put("user_key", CommonUtil.getUserId(context));
        data.put("mail_address", mail_address);
        data.put("is_recieve", is_recieve ? 1: 0);
        Call<Map<String, Map<String, Object>>> call = getApiService().updateEzine(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 1));
        return call;
    }

    //法人向け
    public Call<Map<String,Map<String, Object>>> registCollabCompany(Context context, String companyId, String personalId, ResponseCallback<Map<String, Map<String, Object>>> listener){
        // Sends company and personal IDs with the current user key, with one retry; the reply
        // stays an untyped map.
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        req.put("json_param", data);
        data.put("user_key", CommonUtil.getUserId(context));
        data.put("company_id", companyId);
        data.put("personal_id", personalId);
        Call<Map<String, Map<String, Object>>> call = getApiService().registCollabCompany(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 1));
        return call;
    }
    /**
     * Nests the caller's header and body maps unchanged under pds_header and pds_body. end_date
     * goes as a long.
     */
    public Call<Map<String,Map<String, Object>>> insertCollabCompanyPds(Context context, long end_date, Map<String, Object> header, Map<String, Object> body, ResponseCallback<Map<String, Map<String, Object>>> listener){
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        req.put("json_param", data);
        data.put("user_key", CommonUtil.getUserId(context));
        data.put("end_date", end_date);
        data.put("pds_header", header);
        data.put("pds_body", body);
        Call<Map<String, Map<String, Object>>> call = getApiService().insertPds(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 1));
        return call;
    }

    /**
     * Builds the same body as insertCollabCompanyPds but posts to the update path.
     */
    public Call<Map<String,Map<String, Object>>> updateCollabCompanyPds(Context context, long end_date, Map<String, Object> header, Map<String, Object> body, ResponseCallback<Map<String, Map<String, Object>>> listener){
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        req.put("json_param", data);
        data.put("user_key", CommonUtil.getUserId(context));
        data.put("end_date", end_date);
        data.put("pds_header", header);
        data.put("pds_body", body);
        Call<Map<String, Map<String, Object>>> call = getApiService().updatePds(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 1));
        return call;
    }

    /**
     * Identifies the record by id together with the caller's header map, and also sends a fixed
     * "derived" value.
     */
    public Call<Map<String,Map<String, Object>>> deleteCollabCompanyPds(Context context, String id, Map<String, Object> header, ResponseCallback<Map<String, Map<String, Object>>> listener){
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        req.put("json_param", data);
        data.put("user_key", CommonUtil.getUserId(context));
        data.put("pds_header", header);
        data.put("id", id);
        data.put("derived", "45");
        Call<Map<String, Map<String, Object>>> call = getApiService().deletePds(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 1));
        return call;
    }

    /**
     * Builds the same body as deleteCollabCompanyPds but posts to the get path.
     */
    public Call<Map<String,Map<String, Object>>> getCollabCompanyPds(Context context, String id, Map<String, Object> header, ResponseCallback<Map<String, Map<String, Object>>> listener){
        Map<String, Map<String, Object>> req = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        req.put("json_param", data);
        data.put("user_key", CommonUtil.getUserId(context));
        data.put("pds_header", header);
        data.put("id", id);
        data.put("derived", "45");
        Call<Map<String, Map<String, Object>>> call = getApiService().getPds(CommonUtil.getApiKey(context), req);
        call.enqueue(new ApiManager.Retrofit2Callback<>(call, listener, 1));
        return call;
    }

    /**
     * Caches one Retrofit for the default timeouts. Callbacks are posted to the main looper, so
     * every ResponseCallback runs on the UI thread even when a retry was started from a background
     * thread.
     */
    private Retrofit getRetrofit() {
        // Must run before the builder, because the shared okHttpClient field is null until
        // getOkHttpClient first creates it.
        getOkHttpClient();
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(CommonConsts.SERVER_URL)
                    .addConverterFactory(GsonConverterFactory.create()) // Gsonで頑張る
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post) // answers on the main thread, as Retrofit does on a device
                    .client(okHttpClient)
                    .build();
        }
        return retrofit;
    }

    /**
     * Takes its values in seconds and builds a new client and Retrofit on each call, caching
     * neither. Only deleteAccount uses it here.
     */
    private Retrofit getRetrofit(long read_timeout, long write_timeout, long time_out) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(read_timeout, TimeUnit.SECONDS) // タイムアウトをxx秒に設定
                .writeTimeout(write_timeout, TimeUnit.SECONDS) // タイムアウトをxx秒に設定
                .connectTimeout(time_out, TimeUnit.SECONDS) // タイムアウトをxx秒に設定
                .build();

        return new Retrofit.Builder()
                .baseUrl(CommonConsts.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create()) // Gsonで頑張る
                .callbackExecutor(new Handler(Looper.getMainLooper())::post) // answers on the main thread, as Retrofit does on a device
                .client(httpClient)
                .build();
    }

    /**
     * Creates the shared client on first use with 30 s connect, 20 s read and 20 s write timeouts,
     * then keeps returning it.
     */
    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(READ_TIME_OUT, TimeUnit.SECONDS) // タイムアウトをxx秒に設定
                    .writeTimeout(WRITE_TIME_OUT, TimeUnit.SECONDS) // タイムアウトをxx秒に設定
                    .connectTimeout(TIME_OUT, TimeUnit.SECONDS) // タイムアウトをxx秒に設定
                    .build();
        }
        return okHttpClient;
    }

    /**
     * Timeouts in seconds for the shared client; the connect timeout is longer than the read and
     * write ones.
     */
    private static final long TIME_OUT = 30;
    private static final long READ_TIME_OUT = 20;
    private static final long WRITE_TIME_OUT = 20;

    /**
     * Puts retries and cancel checks between Retrofit and a ResponseCallback. The same instance is
     * reused for every cloned attempt, so its counter spans them all. Example with total_retries
     * 3: failures 1 to 3 each schedule a retry, and the fourth reaches listener.onFailure.
     */
    public static class Retrofit2Callback<T> implements Callback<T> {

        /**
         * Receives the outcome exactly once, unless the original call is canceled.
         */
        ResponseCallback<T> listener;
        /**
         * Keeps the first Call even after retries clone it, so cancel checks always look at the
         * Call the caller holds.
         */
        private final Call<T> call;
        /**
         * Counts retries already started and is shared by all clones, because retry() passes this
         * same callback on.
         */
        private int retryCount = 0;

        /**
         * How many retries are allowed after the first attempt; 0 sends a failure straight to the
         * listener.
         */
        private int total_retries ;// 上限再送回数

        /**
         * retry_retries is stored as total_retries.
         */
        public Retrofit2Callback(Call<T> call, ResponseCallback<T> callback, int retry_retries) {
            this.call = call;
            this.listener = callback;
            total_retries = retry_retries;
        }

        /**
         * Retrofit calls this for any HTTP response, error status codes included, so the listener
         * must check response.isSuccessful(). Only transport failures are retried.
         */
        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            // Checks the original call, so after the caller cancels it, a reply from a cloned
            // retry is still dropped.
            if (this.call.isCanceled()) {
                return;
            }
            listener.onResponse(call, response);
        }

        /**
         * Handles any Throwable the same way: log it, stop if the original call is canceled,
         * otherwise retry or give up.
         */
        @Override
        public void onFailure(final Call<T> call, Throwable t) {

            // Each branch only prints the stack trace. Unless the caller canceled the call, every
            // kind of Throwable counts toward the retry limit alike, and the kind is not passed on
            // to the listener.
            if (t instanceof IOException) {
                //ネットワークエラー検知
                t.printStackTrace();
            } else if (t instanceof HttpException) {
                //httpのエラー
                t.printStackTrace();
            } else {
                //予期せぬエラー
                t.printStackTrace();
            }
            // Cancellation ends the attempt quietly, and neither onResponse nor onFailure reaches
            // the listener.
            if (this.call.isCanceled()) {
                return;
            }
            // The post-increment compares the old count. With total_retries 1, the first failure
            // retries (0 < 1) and the second gives up (1 < 1 is false).
            if(retryCount++ < total_retries) {
                Log.v("retry", "Retrying... (" + retryCount + " out of " + total_retries + ")");
                // A new thread does the one-second wait so that the main-thread callback executor
                // is not blocked.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            // If interrupted, the stack trace is printed and the retry still goes
                            // ahead at once.
                            Thread.sleep(1000); // 再送信の間隔
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // retry() checks cancellation again, since the caller may cancel during
                        // the one-second wait.
                        retry();
                    }
                };
                thread.start();
                return;

            }
            // Reached only after all retries fail; no cause is passed to the listener.
            listener.onFailure();
        }

        /**
         * Re-checks the original call's cancel flag before sending again.
         */
        private void retry() {
            if (call.isCanceled()) {
                return;
            }
            // A Retrofit Call can run only once, so each retry sends a clone. Passing this keeps
            // the shared retryCount and listener.
            call.clone().enqueue(this);
        }



    }

    /**
     * Callbacks arrive on the main thread through the Retrofit callback executor.
     */
    public interface ResponseCallback<T> {
        /**
         * Called for every HTTP reply, success or error status, as long as the original call was
         * not canceled.
         */
        void onResponse(Call<T> call, Response<T> response);

        /**
         * Called only after the transport retry limit is used up, and never for a canceled call.
         */
        void onFailure();
    }

}

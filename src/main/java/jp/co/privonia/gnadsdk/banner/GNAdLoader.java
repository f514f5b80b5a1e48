/*
 * Builds an ad request URL from a zone id plus a map of optional targeting parameters, then
 * fetches and parses banners in a background task. Setters fill requestParams and the stored
 * coordinates, and buildRequestUrl or updateRequestUrl must run afterwards, because the task sends
 * the last built requestUrl string rather than the live map. loadAds starts one APITask at a time,
 * guarded by the loading flag, and the task's onPostExecute clears that flag and reports to the
 * listener. On its first request the task looks up the advertising id, and if one is found the URL
 * is rebuilt with it before sending.
 */
package jp.co.privonia.gnadsdk.banner;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.common.GNSHttpConnection;

/*package*/class GNAdLoader {

    private final GNAdLogger logger;

    /**
     * Only when true do setBaseUrl and getBaseUrl use a custom base URL; otherwise the fixed
     * endpoint in getBaseUrl is used.
     */
    private boolean testMode = false;

    private String baseUrl = null;

    private String appId = null;

    /**
     * Query parameters keyed by their name in the URL; each setter replaces the entry for its key,
     * and buildRequestUrl appends every entry in HashMap iteration order, so parameter order in
     * the URL is not fixed.
     */
    private final HashMap<String, String> requestParams = new HashMap<String, String>();

    /**
     * Passed to GNBanner.parseBanners together with each response body.
     */
    private ArrayList<GNBanner> banners = null;

    /**
     * Stays empty until buildRequestUrl runs; this string, not requestParams, is what the task
     * sends.
     */
    private String requestUrl = "";

    /**
     * True from loadAds until the task's onPostExecute, so loadAds calls made while a load runs
     * are dropped, not queued.
     */
    private boolean loading = false;

    /**
     * Remembers the last adBlank choice so updateRequestUrl can rebuild with the same value.
     */
    private boolean adBlank = false;

    /**
     * Last accepted coordinates, kept so setGeoLocation can tell whether a call changes anything.
     */
    private String geoLat = "";

    private String geoLng = "";

    /**
     * Set after the first lookup attempt whether or not it found an id, so requestBanners tries
     * the lookup only on its first call.
     */
    private boolean advertisingIdFetched = false;

    private Context context = null;

    /**
     * Passed to the connection's setUserAgent, unlike setUserAgent below, which stores the ua
     * query parameter.
     */
    private String httpUserAgent = null;

    protected GNAdLoader(final GNAdLogger logger, final Context context) {
        this.logger = logger;
        this.banners = new ArrayList<GNBanner>();
        this.context = context;
    }

    // ///////////////////////////////////////////////////////////
    // getter/setter
    // ///////////////////////////////////////////////////////////

    protected ArrayList<GNBanner> getBanners() {
        return this.banners;
    }

    /**
     * Rejects a null or empty id with an exception, unlike the other setters, which ignore bad
     * input; the same id fills both zoneid and app_id in the URL.
     */
    protected void setAppId(String zoneid) {
        if (zoneid == null || zoneid.isEmpty())
            throw new IllegalArgumentException("Invalid App ID: " + zoneid + " [E002]");

        this.appId = zoneid;
    }

    protected String getAppId() {
        return this.appId;
    }

    /**
     * Null or empty values are ignored and leave any earlier value in place; the other string
     * setters below follow the same rule.
     */
    protected synchronized void setAdId(String ad_id) {
        if (ad_id == null || ad_id.length() <= 0)
            return;

        this.requestParams.put("a_adid", ad_id);
    }

    protected synchronized void setUserAgent(String ua) {
        if (ua == null || ua.length() <= 0)
            return;

        this.requestParams.put("ua", ua);
    }

    protected void setHttpUserAgent(String value) {
        if (value == null || value.length() <= 0)
            return;

        this.httpUserAgent = value;
    }

    protected synchronized void setAdvertisingId(final String adid) {

        if (adid == null || adid.length() <= 0)
            return;

        this.requestParams.put("i_adid", adid);
    }

    /**
     * Stores the inverse of the flag: limited tracking (true) sends ad_track=0, otherwise
     * ad_track=1.
     */
    protected synchronized void setAdTracking(final boolean track) {

        if (track)
            this.requestParams.put("ad_track", "0");
        else
            this.requestParams.put("ad_track", "1");
    }

    protected String getLocaleId() {
        return this.requestParams.get("LocaleID");
    }

    /**
     * Accepts only values of exactly two characters, such as "ja"; anything else leaves the old
     * value.
     */
    protected synchronized void setLocaleId(String locale_id) {
        if (locale_id == null || locale_id.length() != 2)
            return;

        this.requestParams.put("LocaleID", locale_id);
    }

    /**
     * Reads back the stored string, which only setGenderId writes from an int, and falls back to 0
     * when unset.
     */
    protected int getGenderId() {
        final String value = this.requestParams.get("GenderID");
        if (value != null)
            return Integer.valueOf(value);

        return 0;
    }

    protected synchronized void setGenderId(int gender_id) {
        this.requestParams.put("GenderID", String.valueOf(gender_id));
    }

    protected String getLocation() {
        return this.requestParams.get("Location");
    }

    protected synchronized void setLocation(String location) {
        if (location == null || location.length() <= 0)
            return;

        this.requestParams.put("Location", location);
    }

    protected int getGenerationId() {
        final String value = this.requestParams.get("GenerationID");
        if (value != null)
            return Integer.valueOf(value);

        return 0;
    }

    protected synchronized void setGenerationId(int generation_id) {
        this.requestParams.put("GenerationID", String.valueOf(generation_id));
    }

    protected String getApplicationId() {
        return this.requestParams.get("ap_id");
    }

    protected synchronized void setApplicationId(String ap_id) {
        if (ap_id == null || ap_id.length() <= 0)
            return;

        this.requestParams.put("ap_id", ap_id);
    }

    protected String getApplicationName() {
        return this.requestParams.get("ap_name");
    }

    protected synchronized void setApplicationName(String ap_name) {
        if (ap_name == null || ap_name.length() <= 0)
            return;

        this.requestParams.put("ap_name", ap_name);
    }

    protected synchronized void setCarrier(String carrier) {
        if (carrier == null || carrier.length() <= 0)
            return;

        this.requestParams.put("carrie", carrier);
    }

    protected synchronized void setDeviceModel(String model) {
        if (model == null || model.length() <= 0)
            return;

        this.requestParams.put("dv_model", model);
    }

    protected synchronized void setLanguage(String language) {
        if (language == null || language.length() <= 0)
            return;

        this.requestParams.put("lan", language);
    }

    /**
     * Returns true only when both values are non-empty and at least one differs from the stored
     * pair; it updates the map but does not rebuild requestUrl, so a rebuild is needed before the
     * change reaches requests.
     */
    protected synchronized boolean setGeoLocation(String geo_lat, String geo_lng) {
        if (geo_lat == null || geo_lng == null)
            return false;

        if (geo_lat.length() <= 0 || geo_lng.length() <= 0)
            return false;

        if (geo_lat.equals(this.geoLat) && geo_lng.equals(this.geoLng))
            return false;

        this.geoLat = geo_lat;
        this.requestParams.put("geo_lat", this.geoLat);

        this.geoLng = geo_lng;
        this.requestParams.put("geo_lng", this.geoLng);

        return true;
    }

    /**
     * Ignored unless test mode is already on, so setTestMode(true) must come first; a null or
     * empty url is also ignored.
     */
    public void setBaseUrl(final String url) {
        if (this.testMode && url != null && url.length() > 0) {
            this.baseUrl = url;
        }
    }

    public final void setTestMode(final boolean testMode) {
        this.testMode = testMode;
    }

    /**
     * In test mode with no base URL set this returns an empty string, so the built URL starts at
     * "?ver=...".
     */
    private final String getBaseUrl() {
        if (!this.testMode) {
            return "https://a-mobile.genieesspv.jp/yie/ld/ms";
        }
        return (baseUrl != null) ? baseUrl : "";
    }

    // ///////////////////////////////////////////////////////////
    // ads request
    // ///////////////////////////////////////////////////////////

    /**
     * 現在の設定でリクエストURLを再生成する
     */
    protected void updateRequestUrl() {
        // Reuses the adBlank value from the last build, which is false if no build has run yet.
        this.buildRequestUrl(adBlank);
    }

    /**
     * Example: appId 123, adBlank true and requestParams {ua=X} give
     * <base>?ver=7.0.1&zoneid=123&app_id=123&yield=1&ad_blank=1&ua=X. Synchronized like the
     * setters, so the map is not iterated while a setter writes it.
     */
    protected synchronized void buildRequestUrl(final boolean adBlank) {
        this.adBlank = adBlank;
        this.requestUrl = getBaseUrl() + "?ver=7.0.1&zoneid=" + this.appId + "&app_id=" + this.appId
                + "&yield=1" + (adBlank ? "&ad_blank=1" : "");

        if (this.requestParams != null) {
            for (Map.Entry<String, String> param : this.requestParams.entrySet()) {
                this.requestUrl += "&" + param.getKey() + "=" + param.getValue();
            }
        }
    }

    // 広告をロードした時点での広告リクエストをもとに広告を取得する
    protected void loadAds(GNAdLoadEventListener listener) {

        // The appId is captured now, but requestUrl is read later on the background thread, so a
        // rebuild done before the request is sent still takes effect.
        if (!this.loading) {
            this.loading = true;
            new APITask(listener, this.appId).execute();
        }
    }

    /**
     * 非同期で広告データを取得する
     */
    class APITask extends AsyncTask<Void, Void, ArrayList<GNBanner>> {

        String appId;
        GNAdLoadEventListener listener;

        public APITask(final GNAdLoadEventListener listener, final String appId) {
            this.listener = listener;
            this.appId = appId;
        }

        @Override
        protected ArrayList<GNBanner> doInBackground(Void... params) {
            // Returning null routes onPostExecute to loadFailed.
            try {
                return requestBanners(this.appId);
            } catch (GNSException e) {
                logger.w("GNAdLoader", "Failed load Ad tag", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<GNBanner> result) {
            // Runs on the main thread; loading is cleared before the listener is called so the
            // listener may start another load. With no listener the result is dropped.
            loading = false;
            if (this.listener != null) {
                if (result != null) {
                    this.listener.loadFinished(result);

                } else {
                    this.listener.loadFailed();
                }
            }
        }

        private ArrayList<GNBanner> requestBanners(final String appId) throws GNSException {

            String body = "";

            // Checked here rather than in loadAds, so a missing id is reported through loadFailed.
            if (appId == null || "".equals(appId))
                throw new GNSException(GNSException.ERR_BANNER_APP_ID_IS_REQUIRED);

            // The Play services lookup blocks, so it runs here on the worker thread; when an id is
            // found it also rebuilds requestUrl, so even the first request carries i_adid and
            // ad_track.
            if (!advertisingIdFetched)
                loadAdvertisingId();

            logger.i("GNAdLoader", "willStartLoadURL : " + requestUrl);

            try {
                final GNSHttpConnection client = new GNSHttpConnection();

                // Connect timeout 1 s and read timeout 10 s; the retry behaviour is whatever
                // sendWithRetries does.
                client.setUrl(requestUrl)
                        .setConnectTimeout(1000)
                        .setReadTimeout(10000)
                        .setUserAgent(httpUserAgent);

                client.sendWithRetries();

                // A non-200 response is logged and still passed to the parser, with body left as
                // the empty string.
                if (client.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    body = client.getResponseBody();
                    logger.i("GNAdLoader", "didReceiveResponse : " + body);
                } else {
                    logger.w("GNAdLoader", "STATUS_CODE=" + client.getResponseCode());
                }

                return GNBanner.parseBanners(body, getBanners());

            } catch (GNSException e) {
                logger.w("GNAdLoader", e.getMessage());
                return null;
            }
        }
    }

    // //////////////////////////////////////////
    // Advertising Id
    // //////////////////////////////////////////

    public void loadAdvertisingId() {
        AdvertisingIdClient.Info info = null;
        try {
            // Any failure, including missing or outdated Play services, is logged and leaves info
            // null, so the URL keeps its earlier parameters.
            info = AdvertisingIdClient.getAdvertisingIdInfo(this.context);
        } catch (final IOException e) {
            logger.w("GNAdLoader", e.toString());
        } catch (final GooglePlayServicesNotAvailableException e) {
            logger.w("GNAdLoader", e.toString());
        } catch (final IllegalStateException e) {
            logger.w("GNAdLoader", e.toString());
        } catch (GooglePlayServicesRepairableException e) {
            logger.w("GNAdLoader", e.toString());
        } catch (Exception e) {
            logger.w("GNAdLoader", e.toString());
        }

        if (info != null) {
            final String advertisingId = info.getId();
            final boolean limitAdTrackingEnabled = info.isLimitAdTrackingEnabled();

            if (advertisingId != null && advertisingId.length() > 0) {
                // i_adid
                this.setAdvertisingId(advertisingId);
                // ad_track
                this.setAdTracking(limitAdTrackingEnabled);

                this.updateRequestUrl(); // adid取得後にURL再開成
            }
        }
        this.advertisingIdFetched = true;
    }
}

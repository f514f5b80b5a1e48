/*
 * Validates a comma-separated list of numeric zone ids and wraps them in a GNRequest that produces
 * the request URL. loadAds fetches that URL on a new thread, parses the JSON ads array into
 * GNBanner objects, and posts back to a Handler created on the calling thread. There each banner
 * is wrapped in a GNAdView and the listener is told of success or failure. The loading flag blocks
 * a second loadAds until one of the notify methods clears it.
 */
package jp.co.privonia.gnadsdk.banner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.net.URLDecoder;
import java.util.ArrayList;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNRequest;
import jp.co.privonia.gnadsdk.common.GNUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GNAdViewRequest {

    private final GNAdLogger logger;
    private GNRequest request;
    private boolean loading = false;
    private GNAdViewRequestListener adListener = null;
    private Context context = null;

    /**
     * コンストラクタ
     *
     * @param context   広告枠が表示される画面
     * @param pzoneid zoneid
     */
    public GNAdViewRequest(final Context context, final String pzoneid) {
        logger = GNAdLogger.getInstance();
        logger.setManifestMetaData(context);

        // The list must be non-empty and every comma-separated part must parse as an int: "12,34"
        // passes, while "12, 34" fails because parseInt does not trim the leading space.
        if (pzoneid == null || pzoneid.length() < 1) {
            throw new IllegalArgumentException("GNAdViewRequest: zoneids argument is empty.[E003]");
        }

        String[] zoneids = pzoneid.split(",");
        try {
            for (int i = 0; i < zoneids.length; i++) {
                Integer.parseInt(zoneids[i]);
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("GNAdViewRequest: zoneid argument is not number.[E004]");
        }

        // Kept for building the GNAdView objects in toAdViews.
        this.context = context;
        request = new GNRequest(
                this.logger,
                context,
                pzoneid
        );
        request.setBaseUrl("https://a-mobile.genieesspv.jp/yie/ld/ms");
        request.setUrlSuffix("");
    }

    /**
     * ログを出力する優先度を指定します。
     * 指定された優先度以上のものが出力されます。
     *
     * @param priority ログレベル
     */
    public void setLogPriority(final int priority) {
        logger.setPriority(priority);
    }

    /**
     * 広告をロードします。
     *
     * @param activity このメソッドを呼び出すActivityのコンテキスト
     */
    public void loadAds(final Activity activity) {
        // The flag is cleared only in notifyLoadFailed or notifyLoadSucceeded, so calls made
        // before either has run are ignored.
        if (this.loading) {
            logger.w("GNAdViewRequest", "ignore double launch!");
            return;
        }

        this.loading = true;

        // With no network the load fails at once on the calling thread, which also resets loading.
        if (!GNUtil.isNetworkAvailable(activity)) {
            notifyLoadFailed();
            return;
        }

        // Bound to the calling thread's Looper, so loadAds must run on a thread that has one, such
        // as the main thread; results and listener calls arrive there.
        final Handler handler = new Handler();
        new Thread(new Runnable() {

            public void run() {

                final ArrayList<GNBanner> banners = new ArrayList<GNBanner>();

                try {
                    String url = request.getRequestUrl();

                    logger.i("GNAdViewRequest", "willStartLoadURL : " + url);

                    //送信
                    String result = GNUtil.requestWithTimeout(url, 10, GNUtil.getUserAgent(null));
                    logger.i("GNAdViewRequest", "didReceiveResponse : " + result);
                    // A null response skips parsing, and with no banners added the load ends as a
                    // failure below.
                    if (result != null) {
                        //レスポンス解析
                        try {
                            // A JSON error in any entry ends the loop, but banners added before it
                            // are still delivered.
                            JSONObject json = new JSONObject(result);
                            JSONArray ads = json.getJSONArray("ads");

                            for (int i = 0, len = ads.length(); i < len; i++) {
                                JSONObject ad = ads.getJSONObject(i);

                                String zoneid = ad.getString("zoneid");
                                int cycle = ad.getInt("cycle");
                                int browserType = ad.getInt("browser_type");
                                boolean detectBlank = ad.getBoolean("detectblank");

                                // URLエンコードされたjs_tagをデコードしてHTMLに埋め込む
                                String jsTag = String.format("<html><head><style type=\"text/css\">html, body{height: 100%%;} body{padding: 0px; margin: 0px;}img{width:100%%; height: auto;} </style></head><body>%s</body></html>",
                                        URLDecoder.decode(ad.getString("js_tag"), "UTF-8"));

                                // JsTagをチェックしてから詰める処理にします
                                if (ad.getString("js_tag").length() < 1) {
                                    // Entries with an empty js_tag are dropped here, after their
                                    // tag has already been decoded and wrapped.
                                    continue;
                                }

                                GNBanner banner = new GNBanner(zoneid, cycle, browserType, jsTag, detectBlank);
                                banners.add(banner);

                                logger.i("GNAdViewRequest", "zoneid=" + zoneid);
                                logger.i("GNAdViewRequest", "Ad content is: " + ad);
                            }
                        } catch (JSONException e) {
                            logger.w("GNAdViewRequest", "json parse error : " + e.toString());
                        }

                    }
                } catch (Exception e) {
                    // Other errors, such as a failed URL decode, also end parsing; banners
                    // gathered so far are kept.
                    logger.w("GNAdViewRequest", "load error:", e);
                }

                // Posting hands the result back to the Handler's thread, where an empty list
                // counts as failure.
                handler.post(new Runnable() {
                    public void run() {

                        if (banners.size() > 0) {
                            notifyLoadSucceeded(toAdViews(banners));
                        } else {
                            logger.w("GNAdViewRequest", "GNAdViewRequest: There is no valid banner ad.");
                            notifyLoadFailed();
                        }
                    }
                });

            }
        }).start();
    }

    /**
     * アドビューリクエスト完了イベントのリスナを取得します。
     */
    public GNAdViewRequestListener getAdListener() {
        return adListener;
    }

    /**
     * アドビューリクエスト完了イベントを受け取るリスナを設定します。
     */
    public void setAdListener(final GNAdViewRequestListener listener) {
        this.adListener = listener;
    }

    /**
     * ジオ情報取得の有効/無効を設定する
     */
    public void setGeoLocationEnable(final boolean geoLocationEnable) {
        request.setGeoLocationEnable(geoLocationEnable);
    }

    /**
     * テストモードの設定
     */
    public void setTestMode(boolean testMode) {
        request.setTestMode(testMode);
    }

    public void setTestSdkBaseUrl(String sdkBaseUrl) {
        request.setTestSdkBaseUrl(sdkBaseUrl);
    }

    /**
     * Every banner gets a 320x50 tap-and-flick view, with refreshInterval forced to 0, the view's
     * app id taken from banner.source and viewRequest set to this request.
     */
    private GNAdView[] toAdViews(final ArrayList<GNBanner> banners) {
        ArrayList<GNAdView> adViews = new ArrayList<GNAdView>();
        for (GNBanner banner : banners) {
            GNAdView adView = new GNAdView(context, GNAdSize.W320H50, GNTouchType.TAP_AND_FLICK);
            banner.refreshInterval = 0;

            adView.setAppId(banner.source);
            adView.setLogPriority(logger.getPriority());
            adView.controller.setBanner(banner);
            adView.viewRequest = this;

            adViews.add(adView);
        }

        return (GNAdView[]) adViews.toArray(new GNAdView[adViews.size()]);
    }

    private void notifyLoadFailed() {
        // Loading is reset before the listener runs, so the listener may call loadAds again at
        // once; notifyLoadSucceeded uses the same order.
        this.loading = false;
        logger.w("GNAdViewRequest", "load Failed!");
        if (GNAdViewRequest.this.adListener != null) {
            GNAdViewRequest.this.adListener.onGNAdViewsFailedToLoad();
        }
    }

    private void notifyLoadSucceeded(final GNAdView[] adViews) {
        this.loading = false;
        logger.i("GNAdViewRequest", "load Success");
        if (GNAdViewRequest.this.adListener != null) {
            GNAdViewRequest.this.adListener.onGNAdViewsLoaded(adViews);
        }
    }

}

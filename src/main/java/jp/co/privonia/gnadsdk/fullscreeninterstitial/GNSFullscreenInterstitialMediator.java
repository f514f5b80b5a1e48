/*
 * Specialises the shared GNSAdMediator for full-screen interstitials: it picks the ad server base
 * URL, supplies a WorkerListener for adaptee events, and turns mediator results into app
 * callbacks. Load success and failure from adaptees go to the base class's mediatorListener. Final
 * load results and show and close events are posted to the app listener on the Activity's UI
 * thread.
 */
package jp.co.privonia.gnadsdk.fullscreeninterstitial;

import android.app.Activity;

import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.internal.mediation.GNSAdMediator;
import jp.co.privonia.gnadsdk.internal.mediation.GNSAdaptee;
import jp.co.privonia.gnadsdk.internal.mediation.GNSEnv;

/** フルスクリーンインタースティシャル広告オーナークラスのメディエータ */
public class GNSFullscreenInterstitialMediator extends GNSAdMediator {

    private GNSFullscreenInterstitialAdListener listener;   //!<アプリからの通知を受け取るリスナー

    public GNSFullscreenInterstitialMediator(Activity activity, String zoneId, String prefKey) {
        super(activity, zoneId, prefKey);

        // テストモードの取得
        GNSEnv env = GNSEnv.getInstance();
        String baseUrl;
        // In test mode, as reported by GNSEnv, the test base URL is used; otherwise the fixed
        // production URL is used.
        if (env.isTestMode()) {
            // テストモードの場合
            baseUrl = env.getTestSdkBaseUrl();
        } else {
            baseUrl = "https://ads.example/yie/ld/sm";
        }
        this.setBaseUrl(baseUrl);

        // ワーカリスナーの設定
        adapteeListener = new WorkerListener();
    }

    /**
     * フルスクリーンインタースティシャル広告オーナークラスからのコールバック
     */
    public void setListener(GNSFullscreenInterstitialAdListener listener) {
        // GNSFullscreenInterstitialAd.onDestroy sets this to null; every callback skips
        // notification while it is null.
        this.listener = listener;
    }

    /**
     *  広告のcallbackを受け取る
     */
    @Override
    protected void notifyResult(MediatorNotifyStatus status, GNSException exception) {
        // The base class handles the result first. After that, only SUCCESS and FAIL are forwarded
        // to the app; any other status stops here.
        super.notifyResult(status, exception);
        if( status == MediatorNotifyStatus.SUCCESS) {
            // アプリ側成功通知を行う
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logger.i("Mediator", "Fullscreen interstitial load success " + "Successful application side notification");
                    // The listener is read when the runnable runs on the UI thread, so a listener
                    // cleared by onDestroy in the meantime receives nothing.
                    if (listener != null) {
                        listener.fullscreenInterstitialAdDidReceiveAd();
                    }
                }
            });

        } else if(status == MediatorNotifyStatus.FAIL) {
            // アプリ側失敗通知を行う
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logger.i("Mediator", "Fullscreen interstitial load success " + "Successful application side notification");
                    if (listener != null) {
                        listener.didFailToLoadWithError(exception);
                    }
                }
            });
        }
    }

    /**
     * Receives events from each adaptee. Receive and failure events go to mediatorListener for the
     * mediation logic, while show and close events go to the app.
     */
    private class WorkerListener implements GNSAdaptee.GNSAdapteeListener {
        /**
         * adapterDidReceiveAdコールバック
         * アダプタでの広告取得成功を上げるコールバック通知を行う
         * @param adaptee アダプタ
         * @param addInfo 補足情報
         */
        @Override
        public void adapterDidReceiveAd(GNSAdaptee adaptee, Object addInfo) {
            // アダプタでの広告取得成功
            logger.debug("Mediator", "Fullscreen ad loading success " + adaptee.getAdnetworkName());

            mediatorListener.adapterDidReceiveAd(adaptee);
        }

        /**
         * didFailToLoadAdwithErrorコールバック
         * アダプタでの広告取得失敗を上げるコールバック通知を行う
         * @param ex エラー情報
         */
        @Override
        public void didFailToLoadAdwithError(GNSException ex) {
            // アダプタでの広告取得失敗
            logger.debug("Mediator", "Fullscreen ad loading failed " + ex.getAdnetworkName());

            mediatorListener.didFailToLoadAdwithError(ex);
        }

        /**
         * adapterDidShownAdコールバック
         * アダプタでの広告表示を上げるコールバック通知を行う
         * @param adaptee アダプタ
         * @param adInfo 補足情報
         */
        @Override
        public void adapterDidShownAd(GNSAdaptee adaptee, Object adInfo) {
            //　アダプタでの表示開始
            logger.debug("Mediator", "Fullscreen ad is showing " + adaptee.getAdnetworkName());

            // アプリ側に通知
            if (listener != null) {
                // Posted to the UI thread so the app callback runs there, whatever thread the
                // adaptee used. The callback receives the network name of the adaptee that is
                // showing.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        listener.fullscreenInterstitialAdWillPresentScreen(adaptee.getAdnetworkName());
                    }
                });
            }
        }

        /**
         * adapterDidCloseAdコールバック
         * アダプタでの広告を閉じたことを上げるコールバック通知を行う
         * @param adaptee アダプタ
         * @param adInfo 補足情報
         */
        @Override
        public void adapterDidCloseAd(GNSAdaptee adaptee, Object adInfo) {
            //　アダプタでの表示終了
            logger.debug("Mediator", "Fullscreen ad is closed " + adaptee.getAdnetworkName());

            // アプリ側に通知
            if (listener != null) {
                // Follows the same pattern for close: the app receives, on the UI thread, the
                // network name of the adaptee whose ad closed.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        listener.fullscreenInterstitialAdDidClose(adaptee.getAdnetworkName());
                    }
                });
            }
        }
    }
}

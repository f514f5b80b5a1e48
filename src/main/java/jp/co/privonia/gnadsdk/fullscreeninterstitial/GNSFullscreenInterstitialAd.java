/*
 * Public entry point for a full-screen interstitial ad slot tied to one zone ID and one Activity.
 * The constructor installs the crash reporter, applies manifest settings, sets up logging and
 * creates the GNSFullscreenInterstitialMediator that does the loading and showing. loadRequest and
 * show check network and state first, then call the mediator, and report failures to the app
 * listener as GNSException values. Activity lifecycle calls are forwarded to the mediator until
 * onDestroy releases it; after that, those calls only log an error.
 */
package jp.co.privonia.gnadsdk.fullscreeninterstitial;

import android.app.Activity;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.common.GNUtil;
import jp.co.privonia.gnadsdk.internal.logreporter.GNSCrashReporter;
import jp.co.privonia.gnadsdk.internal.mediation.GNSEnv;
import jp.co.privonia.gnadsdk.internal.mediation.GNSPrefUtil;

/**
 * フルスクリーンインタースティシャル広告のオーナークラス
 */
public class GNSFullscreenInterstitialAd {

    public static String TAG = "FullscreenInterstitial";

    private String zoneId = null;                               //!<ゾーンID
    private GNAdLogger logger = null;                           //!ロガー
    private GNSFullscreenInterstitialMediator mediator = null;  //!<メディエータ
    private Activity activity = null;                           //!<アクティビティ
    /**
     * Kept here as well as in the mediator because errors raised inside loadRequest and show are
     * reported directly from this class.
     */
    private GNSFullscreenInterstitialAdListener listener;       //!<アプリからの通知を受け取るリスナー

    /**
     * コンストラクタ
     */
    public GNSFullscreenInterstitialAd(String zoneId, Activity activity)
    {
        // 引数の保持
        this.zoneId = zoneId;
        this.activity = activity;

        // CrashReporterの設定（インストール）
        GNSCrashReporter.install(activity.getApplicationContext());

        // 環境変数の設定
        GNSEnv.getInstance().applyManifestMetaData(activity);

        // ロガーの初期化
        logger = GNAdLogger.getInstance();
        logger.setManifestMetaData(activity.getApplicationContext());

        logger.i(TAG, "GNAdSDK ver=7.0.1");
        logger.i(TAG, "zoneId=" + this.zoneId);

        // 単一のメディエータが呼び出されることを保証する
        if (mediator == null) {
            // The field is always null at this point in the constructor, so each instance creates
            // exactly one mediator, with a preference key taken from GNSPrefUtil for this
            // activity.
            mediator = new GNSFullscreenInterstitialMediator(this.activity, this.zoneId, GNSPrefUtil.getPrefKey(this.activity));
        }
    }

    /**
     * 広告表示可否を返す
     */
    public boolean canShow() {
        // Showable means the mediator holds at least one loaded adaptee. It dereferences the
        // mediator directly, so it must be called before onDestroy.
        return !(mediator.getLoadedAdaptees().isEmpty());
    }

    /**
     * 広告のリクエストを行う
     */
    public synchronized boolean loadRequest() {
        logger.i(TAG, "loadRequest zoneID=" + zoneId);
        if (mediator != null) {
            try {
                // 各チェック（ネットワーク接続）
                if (!GNUtil.isNetworkAvailable(activity)) {
                    throw new GNSException("AdSdk", GNSException.ERR_NETWORK_ERROR);
                }
                mediator.loadAd();
                // true only means loadAd returned without throwing; it does not mean an ad was
                // received.
                return true;
            } catch (GNSException ex) {
                // エラーをアプリに通知
                if (listener != null) {
                    listener.didFailToLoadWithError(ex);
                }
            } catch (Exception ex) {
                // Unexpected exceptions are wrapped as ERR_OTHER with the original message, so the
                // app gets them through the same failure callback.
                logger.debug_w(TAG, ex.getMessage());
                if (listener != null) {
                    listener.didFailToLoadWithError(
                            new GNSException("AdSdk",
                                    GNSException.ERR_OTHER, ex.getMessage()));
                }
            }
        } else {
            // mediatorが存在しない = onDestroy済みのインスタンスに対する操作を意味する
            logger.w(TAG, "can not loadRequest because Mediator is null");
        }

        return false;

    }

    /**
     * 広告のストップリクエストを行う
     */
    public void onDestroy() {
        logger.debug(TAG, "onDestroy()");
        try {
            if(mediator != null) {
                // コールバック解除
                mediator.setListener(null);

                // Mediatorの破棄
                mediator.destroy();
                // Clearing the field sends later calls on this instance into their
                // mediator-is-null branches.
                mediator = null;
            }

            return;

        } catch (Exception ex) {
            // A teardown failure is only logged. If destroy throws, the line that clears mediator
            // is skipped and the field keeps its reference.
            logger.e(TAG, ex.getMessage());
        }
    }

    public void onPause() {
        logger.debug(TAG, "onPause()");
        // Mediatorインスタンスの存在確認
        if(mediator != null) {
            mediator.onPause();
        } else {
            logger.e(TAG, "onPause() mMediator instance does not exist.");
        }
    }

    public void onResume() {
        logger.debug(TAG, "onResume()");
        // Mediatorインスタンスの存在確認
        if(mediator != null) {
            mediator.onResume();
        } else {
            logger.e(TAG, "onResume() mMediator instance does not exist.");
        }
    }

    public void onStart() {
        logger.debug(TAG, "onStart()");
        // Mediatorインスタンスの存在確認
        if(mediator != null) {
            mediator.onStart();
        } else {
            logger.e(TAG, "onStart() mMediator instance does not exist.");
        }
    }

    public void onStop() {
        logger.debug(TAG, "onStop()");
        // Mediatorインスタンスの存在確認
        if(mediator != null) {
            mediator.onStop();
        } else {
            logger.e(TAG, "onStop() mMediator instance does not exist.");
        }
    }

    /**
     * setFullscreenInterstitialAdListener
     * アプリからのコールバックを受け取るリスナーをセットする
     */
    public void setFullscreenInterstitialAdListener(GNSFullscreenInterstitialAdListener listener) {
        this.listener = listener;
        // Also passed to the mediator, which uses it for load results and show and close events.
        // This needs a live mediator, so it must be called before onDestroy.
        mediator.setListener(listener);
    }

    /**
     * 広告枠をセットする
     */
    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
        // Keeps this object and the mediator on the same zone ID; like the listener setter, it
        // needs a live mediator.
        mediator.setZoneId(this.zoneId);
    }

    public synchronized boolean show() {
        logger.i(TAG, "show Start");

        // 各チェック（アトリビュート）
        boolean ret = false;
        if (mediator != null) {
            try {
                // Checks run in a fixed order. An ad already on screen gives ERR_AD_SHOW_PLAYING,
                // no loaded adaptee gives ERR_AD_SHOW_CANNOT, and no network gives
                // ERR_NETWORK_ERROR; only after all three pass is showAd called.
                if (mediator.showedFullscreen) {
                        // showedFullscreenにチェック(表示済みならエラー)
                        throw new GNSException("AdSdk", GNSException.ERR_AD_SHOW_PLAYING);
                }

                // 表示の可否
                if (!canShow()) {
                    // 表示不可能(可能なadapterがない)
                    throw new GNSException("AdSdk", GNSException.ERR_AD_SHOW_CANNOT);
                }

                // 各チェック（ネットワーク接続）
                if (!GNUtil.isNetworkAvailable(activity)) {
                    throw new GNSException("AdSdk", GNSException.ERR_NETWORK_ERROR);
                }

                mediator.showAd();
                ret = true;

            } catch (GNSException ex) {
                // エラーをアプリに通知
                if (listener != null) {
                    // Show failures are reported through the same didFailToLoadWithError callback
                    // that load failures use.
                    listener.didFailToLoadWithError(ex);
                }

            } catch (Exception ex) {
                // Only an unexpected exception clears showedFullscreen, so a later show is not
                // refused with ERR_AD_SHOW_PLAYING. The GNSException paths leave the flag as it
                // was.
                mediator.showedFullscreen = false;

                if (listener != null) {
                    listener.didFailToLoadWithError(
                            new GNSException("AdSdk",
                                    GNSException.ERR_OTHER, ex.getMessage()));
                }
            }
        }

        // Also false, with no callback and no log, when onDestroy has already run.
        return ret;
    }

}

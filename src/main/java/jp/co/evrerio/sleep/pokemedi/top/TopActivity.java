/*
 * Drives the app's top screen. The init loader's callbacks start billing preparation, which leads
 * to ad consent gathering, Mobile Ads initialization and finishInit's login and consent dialogs,
 * each step started from the previous step's callback. Premium state stored locally (type, expire
 * date, order id, ad-exclude flag) is reconciled with the store's purchases, the server-side
 * Account billing entries and a cloud expire date, and the menu, premium button and banner are
 * then refreshed through dispMenuPremiumButton. Banners appear only after the first layout pass
 * and ad consent. The top interstitial, either a rectangle dialog or an app-open ad, is rationed
 * by a stored counter and is deferred while a premium campaign dialog is showing. The
 * isCheckBillingRunning flag keeps billing checks from overlapping each other and purchases, and
 * onResume grants present sounds and starts the version check.
 */
package jp.co.evrerio.sleep.pokemedi.top;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.example.yourapp.MediationPrivacyManager;
import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdCustomLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.squareup.picasso.NetworkPolicy;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.pocketmedicaapps.act.AppsBillingCheck;
import jp.co.evrerio.sleep.PremiumIntroductionActivity;
import jp.co.evrerio.sleep.PremiumPromotionDialogFragment;
import jp.co.evrerio.sleep.ReleasePremiumPromotionFragment;
import jp.co.evrerio.sleep.account.Account;
import jp.co.evrerio.sleep.alarm.AlarmKlaxon;
import jp.co.evrerio.sleep.common.BaseApplication;
import jp.co.evrerio.sleep.common.CommonConsts;
import jp.co.evrerio.sleep.db.GrowthHackDatabase;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.pokemedi.billing.util.Inventory;
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData;
import jp.co.evrerio.sleep.top.BaseTopActivity;
import jp.co.evrerio.sleep.top.InitLoader;
import jp.co.evrerio.sleep.top.VersionCheckLoader;
import jp.co.evrerio.sleep.top.daiwa.DaiwaCollabManager;
import jp.co.evrerio.sleep.tracking.TrackingService;
import jp.co.evrerio.sleep.util.AdUtil;
import jp.co.evrerio.sleep.util.ApiManager;
import jp.co.evrerio.sleep.util.BillingClientManager;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.CommonUtilKt;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.GoogleMobileAdsConsentManager;
import jp.co.evrerio.sleep.util.MyUncaughtExceptionHandler;
import jp.co.evrerio.sleep.util.SyncService;
import jp.co.evrerio.sleep.util.jsonbean.AdRate;
import jp.co.evrerio.sleep.util.jsonbean.BaseHttpResponse;
import jp.co.evrerio.sleep.util.jsonbean.UserKeyWrapper;
import jp.co.privonia.gnadsdk.banner.GNAdSize;
import jp.co.privonia.gnadsdk.banner.GNAdView;
import jp.co.privonia.gnadsdk.banner.GNTouchType;
import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.sdk.ads.nativead.GNNativeAd;
import jp.co.privonia.sdk.ads.nativead.GNNativeAdRequest;
import jp.co.privonia.sdk.ads.nativead.GNNativeAdRequestListener;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.converter.gson.GsonConverterFactory;

public class TopActivity extends BaseTopActivity {
    private static final String TAG = "TopActivity";

    public static final String ADMOB_MEDIATION_ID = "YOUR_ADMOB_MEDIATION_ID";
    public static final String ADMOB_INTERSTITIAL_MEDIATION_ID = "YOUR_ADMOB_INTERSTITIAL_MEDIATION_ID";
    public static final AdSize ADMOB_ADSIZE = AdSize.BANNER;
    public static final String PRIVONIA_BANNER_AD_ID = "YOUR_PRIVONIA_BANNER_APP_ID";
    /**
     * Polling for an app-open ad that has not loaded yet checks once every
     * OPEN_AD_POLL_INTERVAL_MS and stops after OPEN_AD_POLL_MAX_COUNT misses; with 1000 and 5 the
     * ad is awaited for about five seconds after showLazyOpenAd.
     */
    private static final int OPEN_AD_POLL_INTERVAL_MS = 1000;
    private static final int OPEN_AD_POLL_MAX_COUNT = 5;

    private AdView mAdmobView;

    private AdManagerAdView mPublisherAdView;

    private GNNativeAdRequest nativeAdRequest;
    /**
     * True from billingReload's purchase query until its posted result handler runs on the main
     * thread.
     */
    private boolean mBillingReload;
    /**
     * Holds the Inventory built by the latest completed billingReload; the object is replaced as a
     * whole, not updated in place.
     */
    private Inventory mInventory;
    /**
     * Guards checkBilling against re-entry. It is set at the start of checkBilling and
     * premiumBilling, and cleared by dispMenuPremiumButton, by a completed purchase response or by
     * onResponseSound. While it is true, checkBilling returns without doing any work.
     */
    private boolean isCheckBillingRunning;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    /**
     * Lets initializeMobileAdsSdk run its body at most once, although both the consent callback
     * and the direct check in setGoogleMobileAdsConsent can call it.
     */
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private GNAdView bannerAdView;
    private FiveAdCustomLayout fiveAdView;
    private AdView adView;
    /**
     * Set by the first global layout pass of the ad area. setPublisherAd returns early until then,
     * so no banner is added before that pass has run.
     */
    private final AtomicBoolean initialLayoutComplete = new AtomicBoolean(false);
    /**
     * Handler and runnable of the pending app-open ad poll. Both are null when no poll is pending,
     * and cancelOpenAdPolling resets them together.
     */
    private Handler mOpenAdPollHandler;
    private Runnable mOpenAdPollRunnable;
    /**
     * Holds an app-open ad that loaded while a premium campaign dialog was showing, until
     * showLazyOpenAd or the poll shows it. It is set back to null right after being shown, so it
     * is shown once.
     */
    private AppOpenAd openAd;

    private String mErrorCode = "";
    /**
     * Set when the top interstitial is due but a premium campaign dialog is on screen;
     * showLazyOpenAd consumes it and shows the deferred ad.
     */
    private boolean isLazyInterstitialLoad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        // When the boolean extra "hack" is true, the activity skips all of its own setup after the
        // base onCreate, including the wait dialog, init and ad start-up.
        if(getIntent().getBooleanExtra("hack", false)){
            return;
        }
        // When the launch only brought an existing task to the front and carries neither data nor
        // a "from" extra, this instance finishes at once with no transition animation.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            String from = getIntent().getStringExtra("from");
            if(getIntent().getData() == null && from == null){
                finish();
                overridePendingTransition(0, 0);
                return;
            }
        }
        // The wait dialog cannot be dismissed with the back button and is shown before init()
        // runs.
        mLicenseCheckProgressDialog = new DialogUtil.ProcessWaitDialog(this, true);
        mLicenseCheckProgressDialog.setCancelable(false);
        mLicenseCheckProgressDialog.show();


        init ();

        // After recreation the fragment manager restores a ReleasePremiumPromotionFragment that
        // was showing. It is removed here, so the dialog appears again only if billingRelease
        // posts a new one.
        if (savedInstanceState!=null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(ReleasePremiumPromotionFragment.class.getName());
            if (fragment!=null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
            }
        }

        //fcmトークン取得
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // setFcm runs only when the token request succeeded; a failure is logged and not
                // retried here.
                if (!task.isSuccessful()) {
                    Log.w(TAG, "getInstanceId failed", task.getException());
                    return;
                }
                setFcm();
            }
        });

        reward ();

        FrameLayout spaceLayout = (FrameLayout) findViewById (R.id.spaceLayout);
        FrameLayout spaceLayout2 = (FrameLayout) findViewById (R.id.spaceLayout2);

        // Both spacer frames start hidden; setPublisherAd makes them visible together with the ad
        // area.
        spaceLayout.setVisibility (View.GONE);
        spaceLayout2.setVisibility (View.GONE);
    }


    private void setBannerAd () {
        try {
            LinearLayout adNativeLayout = (LinearLayout) findViewById(R.id.adNativeLayout);
            FrameLayout spaceLayout = (FrameLayout) findViewById(R.id.spaceLayout);
            FrameLayout spaceLayout2 = (FrameLayout) findViewById(R.id.spaceLayout2);
            if (adNativeLayout != null) {
                adNativeLayout.setVisibility(View.VISIBLE);
                spaceLayout.setVisibility(View.GONE);
                spaceLayout2.setVisibility(View.GONE);
                bannerAdView = new GNAdView(this, GNAdSize.W320H50, GNTouchType.TAP_AND_FLICK);
                bannerAdView.setAppId(PRIVONIA_BANNER_AD_ID);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                adNativeLayout.addView(bannerAdView, layoutParams);
                bannerAdView.startAdLoop();
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void setPublisherAd(){
        // Only one banner may exist, so any existing ad view makes this a no-op. pausePublisherAd
        // nulls these fields so that a later call can build a new banner.
        if (mAdmobView != null ||
                mPublisherAdView != null ||
                fiveAdView != null) {
            return;
        }

        // Waits for the first layout pass of the ad area, which sets the area's height in
        // setGoogleMobileAdsConsent's listener.
        if (!initialLayoutComplete.get()){
            return;
        }

        // Without consent that allows ad requests, no banner is created and the ad area keeps its
        // current visibility.
        if (!googleMobileAdsConsentManager.canRequestAds()){
            return;
        }

        LinearLayout adNativeLayout = (LinearLayout) findViewById (R.id.adNativeLayout);
        FrameLayout spaceLayout = (FrameLayout) findViewById (R.id.spaceLayout);
        FrameLayout spaceLayout2 = (FrameLayout) findViewById (R.id.spaceLayout2);

        if (adNativeLayout != null) {
            adNativeLayout.setVisibility (View.VISIBLE);
            spaceLayout.setVisibility (View.VISIBLE);
            spaceLayout2.setVisibility (View.VISIBLE);

            //初期化(FIVEの場合)
            if(!FiveAd.isInitialized()){
                // FiveAd.isInitialized() keeps later calls from initializing the FIVE SDK again;
                // the SDK gets the application context, not this activity.
                FiveAdConfig fiveAdConfig = new FiveAdConfig("YOUR_FIVE_APP_ID");
                FiveAd.initialize (this.getApplicationContext(), fiveAdConfig);
            }

            //バナー表示
            View view = null;
            String admobID = "YOUR_ADMOB_TOP_BANNER_ID";
            String apotID = "YOUR_APOT_TOP_BANNER_ID";
            // AdUtil.getPrebdBannerView builds the banner from an AdMob unit id and an APOT unit
            // id.
            view = AdUtil.getPrebdBannerView(this, true, admobID, apotID);

            // The returned view is cast to AdView and kept in mAdmobView. The lifecycle methods
            // then resume, pause and destroy it, and the one-banner guard above sees it.
            adNativeLayout.addView (mAdmobView = (AdView)view);
        }
    }

    /**
     * Gathers ad consent, adds the privacy menu entry when it is needed, initializes Mobile Ads
     * once consent allows it, and sets the ad area's height after the first layout. When consent
     * forbids ads, the callback still calls finishInit, so start-up continues without Mobile Ads.
     */
    private void setGoogleMobileAdsConsent(){
        // Create a new instance of mediation adapters' privacy manager and pass in application context.
        MediationPrivacyManager mediationPrivacyManager = new MediationPrivacyManager(getApplicationContext());
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        // A one-element array acts as a mutable flag shared by the lambda and the direct check
        // below it. applyPrivacySettings and initializeMobileAdsSdk therefore run once, whichever
        // path reaches them first.
        final boolean[] privacySettingsApplied = {false};
        googleMobileAdsConsentManager.gatherConsent(
                this,
                consentError -> {
                    if (consentError != null) {
                        // Consent not obtained in current session.
                        Log.w(TAG, String.format("%s: %s", consentError.getErrorCode(), consentError.getMessage()));
                    }

                    // Show allow advertising switch button if required
                    if (googleMobileAdsConsentManager.isPrivacyOptionsRequired()) {
                        setMenuList();
                    }

                    // If the direct check below has already applied the settings, this branch is
                    // skipped and the else-if is false, so finishInit comes only from
                    // initializeMobileAdsSdk.
                    if (googleMobileAdsConsentManager.canRequestAds() && !privacySettingsApplied[0]) {
                        privacySettingsApplied[0] = true;
                        // Apply the user's consent choices when the Google Mobile Ads SDK is initialized.
                        mediationPrivacyManager.applyPrivacySettings();
                        // Initialize the Google Mobile Ads SDK.
                        initializeMobileAdsSdk();
                    }else if(!googleMobileAdsConsentManager.canRequestAds()){
                        // Ads cannot be requested, so Mobile Ads is not initialized and start-up
                        // is finished here directly.
                        finishInit();
                    }
                });

        // These checks repeat the callback's work right away with the consent state already
        // available, so ads can start without waiting for the callback; the shared flag prevents a
        // second initialization.
        if(googleMobileAdsConsentManager.isPrivacyOptionsRequired()) {
            setMenuList();
        }

        if (googleMobileAdsConsentManager.canRequestAds() && !privacySettingsApplied[0]) {
            privacySettingsApplied[0] = true;
            // Apply the user's consent choices when the Google Mobile Ads SDK is initialized.
            mediationPrivacyManager.applyPrivacySettings();
            // Initialize the Google Mobile Ads SDK.
            initializeMobileAdsSdk();
        }

        LinearLayout adNativeLayout = (LinearLayout) findViewById (R.id.adNativeLayout);
        // Runs on every global layout of the ad area, but the getAndSet below lets only the first
        // pass do any work.
        adNativeLayout.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            // The flag is set before the billing check, so billing users also unblock
            // setPublisherAd, but their area's height is left unchanged.
            if (initialLayoutComplete.getAndSet(true)) {
                return;
            }
            if(((BaseApplication)getApplication()).isBilling()){
                return;
            }

            //初回レイアウトパス後に、広告エリアの高さ調整
            float density = getResources().getDisplayMetrics().density;
            AdSize adSize = AdUtil.getAdSize(this);
            // AdSize heights are in dp while layout params take pixels, so the height is scaled by
            // density. For example, a 50 dp size at density 3.0 gives 150 px.
            adNativeLayout.getLayoutParams().height = (int) (adSize.getHeight() * density);
        });


    }

    /** Initialize the Google Mobile Ads SDK on a background thread. */
    private void initializeMobileAdsSdk() {
        // getAndSet returns the previous value, so only the first caller runs the body; later
        // calls return without calling finishInit again.
        if (!isMobileAdsInitializeCalled.getAndSet(true)) {
            // テスト端末ID設定
            RequestConfiguration configuration =
                    new RequestConfiguration.Builder()
                            .setTestDeviceIds(Arrays.asList("YOUR_TEST_DEVICE_ID"))
                            .build();
            // The request configuration is set before MobileAds.initialize so the test device ids
            // apply from the first request. Initialization runs on a new thread. finishInit is
            // posted to the UI thread when MobileAds.initialize returns, not from its empty
            // completion listener.
            MobileAds.setRequestConfiguration(configuration);

            // Initialize the Google Mobile Ads SDK on a background thread.
            new Thread(
                    () -> {
                        // Initialize the Google Mobile Ads SDK.
                        MobileAds.initialize(this, initializationStatus -> {});
                        // Finish initialization on the main thread.
                        runOnUiThread(
                                () -> finishInit());
                    })
                    .start();
        }
    }

    private void setNativeAd () {
        View view = findViewById (R.id.adNativeLayout);

        FrameLayout spaceLayout = (FrameLayout) findViewById (R.id.spaceLayout);
        FrameLayout spaceLayout2 = (FrameLayout) findViewById (R.id.spaceLayout2);

        if (view != null) {
            view.setVisibility (View.VISIBLE);

            spaceLayout.setVisibility (View.VISIBLE);
            spaceLayout2.setVisibility (View.VISIBLE);

            try {
                String appId = "YOUR_PRIVONIA_NATIVE_APP_ID";
                nativeAdRequest = new GNNativeAdRequest(this, appId);
                nativeAdRequest.setAdListener(new GNNativeAdRequestListener() {
                    @Override
                    public void onNativeAdsLoaded(final GNNativeAd[] nativeAds) {
                        if (nativeAds == null || nativeAds.length == 0) return;
                        final GNNativeAd ad = nativeAds[0];
                        //インプレッション通知
                        ad.onTrackingImpression();
                        //広告データを取得
                        View view = findViewById(R.id.adNativeLayout);
                        if (view != null) {

                            String setText = getString(R.string.label_ad);
                            if (ad.title == null || ad.title.equals("")){
                                setText += ad.description;
                            }else if(ad.title != null && ad.description != null && ad.title.equals(ad.description)){
                                setText += ad.description;
                            }else{
                                setText += ad.title;
                            }

                            ((TextView) view.findViewById(R.id.adNativeTitle)).setText(setText);
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ad.onTrackingClick();
                                }
                            });
                            ImageView imageView = (ImageView) view.findViewById(R.id.adNativeImage);
                            BaseApplication.getInstance().getPicasso().load(ad.icon_url).
                                            networkPolicy(NetworkPolicy.NO_STORE).
                                            into(imageView);
                        }
                    }
                    @Override
                    public void onNativeAdsFailedToLoad(GNSException exception) {
                    }
                    @Override
                    public boolean onShouldStartInternalBrowserWithClick(
                            String linkUrl) {
                        return false;
                    }
                });
                nativeAdRequest.loadAds(this);
            }catch (Exception e){
            }
        }
    }

    /**
     * Destroys the current banner views and empties the ad area, then nulls the fields so
     * setPublisherAd's one-banner guard lets a later call add a fresh banner. The area's
     * visibility is left as it is.
     */
    @Override
    protected void pausePublisherAd() {
        super.pausePublisherAd ();
        if(mAdmobView != null){
            mAdmobView.destroy ();
            mAdmobView = null;
        }
        if (mPublisherAdView != null) {
            mPublisherAdView.destroy();
            mPublisherAdView = null;
        }
        // No destroy call is made for the FIVE custom layout; the reference is dropped and the
        // layout is emptied below.
        if(fiveAdView != null){
            fiveAdView = null;
        }
        ViewGroup adNativeLayout = (ViewGroup) findViewById (R.id.adNativeLayout);
        if (adNativeLayout != null) {
            adNativeLayout.removeAllViews();
        }
    }

    /**
     * Used when ads are excluded. It tears the banner down like pausePublisherAd and also hides
     * the ad area and both spacers.
     */
    protected void removePublisherAd(){
        pausePublisherAd();
        ViewGroup adNativeLayout = (ViewGroup) findViewById (R.id.adNativeLayout);
        FrameLayout spaceLayout = (FrameLayout) findViewById (R.id.spaceLayout);
        FrameLayout spaceLayout2 = (FrameLayout) findViewById (R.id.spaceLayout2);

        if (adNativeLayout != null) {
            adNativeLayout.setVisibility (View.GONE);
            spaceLayout.setVisibility (View.GONE);
            spaceLayout2.setVisibility (View.GONE);
        }

    }

    /**
     * Hides the ad area and spacers without destroying any banner; onResume calls it for billing
     * users after the first creation.
     */
    private void removeNativeAd () {
        View view = findViewById (R.id.adNativeLayout);

        FrameLayout spaceLayout = (FrameLayout) findViewById (R.id.spaceLayout);
        FrameLayout spaceLayout2 = (FrameLayout) findViewById (R.id.spaceLayout2);

        if (view != null) {
            view.setVisibility (View.GONE);

            spaceLayout.setVisibility (View.GONE);
            spaceLayout2.setVisibility (View.GONE);
        }
    }

    /**
     * Shows a top interstitial that loadPublisherInterstitialAd postponed while a premium campaign
     * dialog was open. The flag is cleared first, so each deferral is handled at most once.
     */
    @Override
    public void showLazyOpenAd(){
        if (isLazyInterstitialLoad) {
            isLazyInterstitialLoad = false;
            // The current ad rate decides the kind: a positive interstitial.top shows the
            // rectangle banner dialog; otherwise a positive top_open shows the app-open ad.
            if(CommonUtil.getAdRate(this).interstitial.top > 0) {
                DialogUtil.RectangleBannerDialogFragment.showDialog(TopActivity.this,
                        AdRate.AdType.ADMOB,
                        "YOUR_ADMOB_TOP_RECTANGLE_ID",
                        "YOUR_APOT_TOP_RECTANGLE_ID",
                        false);
            }else if(CommonUtil.getAdRate(this).interstitial.top_open > 0) {
                // An app-open ad that finished loading during the campaign dialog is shown now; if
                // it is still loading, polling waits for it.
                if (openAd != null) {
                    openAd.show(this);
                    openAd = null;
                }else{
                    startOpenAdPolling();
                }
            }
        }
    }

    /**
     * Polls on the main looper every OPEN_AD_POLL_INTERVAL_MS until the app-open ad has loaded,
     * tracking is running, the activity is finishing or the poll count runs out.
     */
    private void startOpenAdPolling() {
        // Any earlier poll is cancelled first, so at most one poll chain is pending.
        cancelOpenAdPolling();
        mOpenAdPollHandler = new Handler(Looper.getMainLooper());
        // The count is kept in an array so the anonymous Runnable can update it across runs.
        final int[] count = {0};
        mOpenAdPollRunnable = new Runnable() {
            @Override
            public void run() {
                // A finishing or destroyed activity ends the chain by not re-posting; the fields
                // are left as they are.
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                // While TrackingService is running, no app-open ad is shown and polling stops.
                if (CommonUtil.isServiceRunning(TopActivity.this, TrackingService.class)) {
                    cancelOpenAdPolling();
                    return;
                }
                if (openAd != null) {
                    openAd.show(TopActivity.this);
                    openAd = null;
                    cancelOpenAdPolling();
                    return;
                }
                count[0]++;
                // With the defaults, the first run comes 1000 ms after start. Runs without an ad
                // raise the count to 1, 2, 3 and 4 and re-post; the fifth such run, about 5000 ms
                // after start, reaches 5 and cancels.
                if (count[0] >= OPEN_AD_POLL_MAX_COUNT) {
                    cancelOpenAdPolling();
                    return;
                }
                mOpenAdPollHandler.postDelayed(this, OPEN_AD_POLL_INTERVAL_MS);
            }
        };
        mOpenAdPollHandler.postDelayed(mOpenAdPollRunnable, OPEN_AD_POLL_INTERVAL_MS);
    }

    /**
     * Removes the pending runnable of this poll and drops both references. When no poll exists, it
     * only sets the fields that are already null.
     */
    private void cancelOpenAdPolling() {
        if (mOpenAdPollHandler != null && mOpenAdPollRunnable != null) {
            mOpenAdPollHandler.removeCallbacks(mOpenAdPollRunnable);
        }
        mOpenAdPollHandler = null;
        mOpenAdPollRunnable = null;
    }


    /**
     * Shows or loads the top interstitial. A positive interstitial.top takes priority and shows
     * the rectangle banner dialog; otherwise a positive top_open loads an app-open ad. While a
     * premium campaign dialog is shown, display is handed to showLazyOpenAd through
     * isLazyInterstitialLoad.
     */
    private void loadPublisherInterstitialAd(){
        // Nothing is shown or loaded while TrackingService is running.
        if (CommonUtil.isServiceRunning(this, TrackingService.class)) {
            return;
        }
        if(CommonUtil.getAdRate(this).interstitial.top > 0){
            if (isShowPremiumCampaignDialog) {
                isLazyInterstitialLoad = true;
            } else {
                // 矩形広告を出す
                DialogUtil.RectangleBannerDialogFragment.showDialog(TopActivity.this,
                        AdRate.AdType.ADMOB,
                        "YOUR_ADMOB_TOP_RECTANGLE_ID",
                        "YOUR_APOT_TOP_RECTANGLE_ID",
                        false);
            }
        }else if(CommonUtil.getAdRate(this).interstitial.top_open > 0){
            // The flag is also set before loading starts, so showLazyOpenAd can poll for an ad
            // that has not arrived yet.
            if (isShowPremiumCampaignDialog) {
                isLazyInterstitialLoad = true;
            }
            AppOpenAd.load(
                    this,
                    "YOUR_ADMOB_TOP_APP_OPEN_ID",
                    new AdRequest.Builder().build(),
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd ad) {
                            // The load callback can arrive after the activity has started
                            // finishing; the ad is then dropped.
                            if (isFinishing()) {
                                return;
                            }
                            // If the campaign dialog is still open, the ad is stored for
                            // showLazyOpenAd; otherwise it is shown at once.
                            if (isShowPremiumCampaignDialog) {
                                isLazyInterstitialLoad = true;
                                openAd = ad;
                            } else {
                                ad.show(TopActivity.this);
                            }
                        }
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.d("AppOpenAd Error", loadAdError.getMessage());
                        }
                    });
        }
    }

    private void reward () {
        Thread thread = new Thread() {
            public void run() {
            }
        };

        thread.start();
    }

    /**
     * Builds the loader callbacks held in mInitLoaderCallbacks. An InitLoader result starts
     * billing preparation, which leads on to consent gathering and ad start-up.
     */
    @Override
    protected void setInitLoader() {
        mInitLoaderCallbacks = new LoaderManager.LoaderCallbacks<Long>() {
            @Override
            public Loader<Long> onCreateLoader(int id, Bundle args) {
                Loader<Long> loader = new InitLoader(TopActivity.this);
                // forceLoad starts the InitLoader's work right away.
                loader.forceLoad();
                return loader;
            }

            @Override
            public void onLoadFinished(Loader<Long> loader, Long data) {
                // After initBilling starts, the callbacks reference is cleared and the loader is
                // destroyed by its id, so this result is handled once.
                initBilling();
                mInitLoaderCallbacks = null;
                LoaderManager.getInstance(TopActivity.this).destroyLoader(loader.getId());
            }

            @Override
            public void onLoaderReset(Loader<Long> loader) {

            }
        };
    }

    /**
     * Prepares billing state before ad consent. It reconciles the ad-exclude flag with the
     * subscription state, then prepares the shared billing client and, after its in-app items are
     * set, posts setGoogleMobileAdsConsent.
     */
    private void initBilling () {
        SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(this);
        boolean isAdExclude = pref.getBoolean("ad_exclude_key", false);
        if(!isAdExclude && !CommonUtil.isBillingPremium(this)){
            CommonUtil.isSmartPass(this);
        }
        // When AppsBillingCheck reports a subscription but neither premium nor isSmartPass is set,
        // ad exclusion is turned off, each downloaded sound is registered as a present, and the
        // AppsBillingCheck stats are cleared.
        if(AppsBillingCheck.isSubscriptionPurchased(this) && !CommonUtil.isBillingPremium(this) && !CommonUtil.isSmartPass(this)){
            pref.edit().putBoolean("ad_exclude_key", false).apply();
            // SleepDataDatabase.lock_obj is held while the sound database is read and closed, so
            // this work does not overlap other code that locks the same object.
            synchronized (SleepDataDatabase.lock_obj) {
                SleepDataDatabase db = new SleepDataDatabase(this);
                List<OriginalSoundData> dataList = db.getDownloadSoundDataList();
                GrowthHackDatabase gDb = new GrowthHackDatabase(this);
                for(OriginalSoundData soundData : dataList){
                    // A sound counts as already given when either its file name or the name with
                    // its extension changed by changeExtensionMp4AndMp3 is present, so one sound
                    // is not inserted twice under its two extensions.
                    if((!gDb.isAlreadyPresent(soundData.getFileName(), soundData.getType())) &&
                            !gDb.isAlreadyPresent(CommonUtilKt.Companion.changeExtensionMp4AndMp3(soundData.getFileName()), soundData.getType())){
                        gDb.insertPresent(soundData.getFileName(), soundData.getType());
                    }
                }
                db.close();
            }
            AppsBillingCheck.clearBillingStats(this);
        }
        mBillingManager = BaseApplication.getBillingClientManagerInstance();
        mBillingManager.prepareBillingClient(new BillingClientManager.IPrepareBillingClinetResponse() {
            @Override
            public void onResponse(final Boolean success) {
                // Without a billing manager, consent gathering still starts so that start-up can
                // continue.
                if(mBillingManager == null) {
                    setGoogleMobileAdsConsent();
                    return;
                }

                // The success value is not checked; consent gathering follows either way. It is
                // run through post() rather than on the thread that calls this runnable.
                mBillingManager.setInappPurcheseItem(new Runnable() {
                    @Override
                    public void run() {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                setGoogleMobileAdsConsent();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Last start-up step, reached from the consent path. It offers any stored crash log, fetches
     * the API key and, for a user who is not logged in yet, registers the device and logs in. Each
     * branch calls showConsentDialog.
     */
    void finishInit () {
        //エラーログ処理
        if (MyUncaughtExceptionHandler.isExistErrorLog(TopActivity.this)) {
            // The error report dialog is posted, and the stored error log is passed to
            // CommonUtil.DLog.
            post(new Runnable() {
                @Override
                public void run() {
                    TopActivity.ErrorReportDialogFragment.showDialog(TopActivity.this);

                    String error = MyUncaughtExceptionHandler.getFileBody(TopActivity.this);
                    CommonUtil.DLog(TopActivity.this, "error log", error);
                }
            });
        }
        // first_boot_login_flag_key is set after a successful serial-key login below. Once it is
        // true, the consent dialog is shown at once and getApiKey is still called, with a callback
        // that does nothing.
        boolean isFirstLogin = mDefaultPreferences.getBoolean("first_boot_login_flag_key", false);
        if(isFirstLogin) {
            showConsentDialog();
            getApiKey(new Runnable() {
                @Override
                public void run() {
                }
            });
        }else{
            getApiKey(new Runnable() {
                @Override
                public void run() {
                    // Login is attempted only when an API key exists and no user id is stored yet.
                    if(!CommonUtil.getApiKey(TopActivity.this).equals ("") &&
                            CommonUtil.getUserId(TopActivity.this).equals("")) {
                        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> fcmTask) {
                                // The device token is stored when FCM returns one. The token's
                                // success is remembered so the token is marked as sent only after
                                // the server login succeeds.
                                final boolean f_isTokenGet = fcmTask.isSuccessful();
                                if(fcmTask.isSuccessful()) {
                                    String token = fcmTask.getResult();
                                    CommonUtil.setDeviceToken(TopActivity.this, token);
                                }

                                ApiManager.getInstance().getSerialKey(TopActivity.this, new ApiManager.ResponseCallback<UserKeyWrapper>() {
                                    @Override
                                    public void onResponse(Call<UserKeyWrapper> call, Response<UserKeyWrapper> response) {
                                        if (response.isSuccessful()) {
                                            UserKeyWrapper wrapper = response.body();
                                            UserKeyWrapper.UserKey json_param = wrapper.json_param;
                                            if (json_param != null && json_param.result_code != null) {
                                                // A result code of "0" means success: the token-sent
                                                // flag, the login data and the first-login flag are
                                                // stored, and setting sync starts. Any other answer
                                                // leaves the user logged out and only leads to the
                                                // consent dialog below.
                                                if (json_param.result_code.equals("0")) {
                                                    CommonUtil.DLog(TopActivity.this, "getSerialKey Succsess", "onResponse: " + json_param.id);
                                                    if (f_isTokenGet) {
                                                        CommonUtil.setDeviceTokenSend(TopActivity.this, true);
                                                    }
                                                    CommonUtil.setLogin(TopActivity.this, json_param.user_key, json_param.id, false);
                                                    CommonUtil.getDefaultSharedPreferences(TopActivity.this).edit().putBoolean("first_boot_login_flag_key", true).apply();
                                                    CommonUtil.startSettingSync(TopActivity.this);
                                                }
                                            }
                                        }
                                        showConsentDialog();
                                    }

                                    @Override
                                    public void onFailure() {
                                        showConsentDialog();
                                    }
                                });
                            }
                        });
                    }else {
                        showConsentDialog();
                    }
                }
            });
        }
    }


    /**
     * プレゼントキャンペーンを表示しなかった場合はインタースティシャル広告を処理する
     */
    @Override
    public boolean showPresentCampaign () {
        // When the base class shows no present campaign, the top interstitial is considered
        // instead, unless the introduction is displayed. The return value tells the caller whether
        // the campaign was shown.
        if (!super.showPresentCampaign ())
        {
            if(!isIntroduction_disp) {
                setInterstitialAd();
            }
            return false;
        }
        return true;
    }

    /**
     * プレミアム紹介を表示する
     */
    private void showPremiumPromotion () {
        CommonUtil.startSettingSync(TopActivity.this);

        if(mBillingManager == null){
            return;
        }
        mBillingManager.prepareBillingClient(new BillingClientManager.IPrepareBillingClinetResponse() {
            @Override
            public void onResponse(Boolean success) {
                if(!success){
                    return;
                }
                mBillingManager.isPremiumPurchase(new BillingClientManager.IPremiumPurchaseGet() {
                    @Override
                    public void onGetPurchase(final Purchase purchase) {

                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (purchase != null || CommonUtil.isBillingPremium(TopActivity.this)) {
                                    return;
                                }

                                Fragment fragment = getSupportFragmentManager().findFragmentByTag(PremiumPromotionDialogFragment.class.getName());
                                if (fragment==null) {
                                    PremiumPromotionDialogFragment premiumPromotionDialogFragment = new PremiumPromotionDialogFragment();
                                    premiumPromotionDialogFragment.show(getSupportFragmentManager(), PremiumPromotionDialogFragment.class.getName());
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private void checkPremiumPromotion () {
        // プレミアム購入判定
        if (CommonUtil.isBillingPremium(this)) {
            return;
        }

        SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(this);
        long time = System.currentTimeMillis();
    }

    /**
     * Decides whether the top interstitial is due. Ad-excluded users, premium users and a zero
     * rate for both kinds skip it, and a running alarm skips it without touching the counter.
     * Otherwise the stored counter cycles, and the ad is loaded only when the counter reads 0.
     */
    private void setInterstitialAd () {
        // 有料版
        if (mDefaultPreferences.getBoolean("ad_exclude_key", false)) {

            checkPremiumPromotion();
            return;
        }

        // プレミアム購入判定
        if (CommonUtil.isBillingPremium(this)) {
            checkPremiumPromotion();
            return;
        }

        if(CommonUtil.getAdRate(this).interstitial.top == 0 &&
                CommonUtil.getAdRate(this).interstitial.top_open == 0) {
            checkPremiumPromotion();
            return;
        }

        if (CommonUtil.isServiceRunning(this, AlarmKlaxon.class)) {
            return;
        }

        // 矩形広告
        int topCount = mDefaultPreferences.getInt("top_interstitial_count_key", 0);
        if (topCount == 0) {
            loadPublisherInterstitialAd ();
        }else{
            checkPremiumPromotion();
        }

        // Example with interstitial.top = 3: a stored 0 loads the ad and stores 1; 1 stores 2; 2
        // becomes 3, reaches the rate and stores 0. The ad therefore appears on every third call.
        // top_open is used only when top is not positive.
        topCount++;
        if(CommonUtil.getAdRate(this).interstitial.top > 0) {
            if (topCount >= CommonUtil.getAdRate(this).interstitial.top) {
                topCount = 0;
            }
        }else if(CommonUtil.getAdRate(this).interstitial.top_open > 0 &&
                topCount >= CommonUtil.getAdRate(this).interstitial.top_open) {
            topCount = 0;
        }
        SharedPreferences.Editor editor = mDefaultPreferences.edit();
        editor.putInt ("top_interstitial_count_key",  topCount);
        editor.apply();
    }

    /**
     * onActivityResult
     */
    @Override
    protected void onActivityResult (final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult (requestCode, resultCode, data);

        // Request code 10000 re-runs the interstitial decision when that activity returns,
        // whatever its result code.
        switch (requestCode) {
            case 10000:
                setInterstitialAd();
                break;
        }
    }


    @Override
    protected void menuAction (String item) {

        // The base class handles its menu entries first; the two entries below are handled here as
        // well.
        super.menuAction (item);

        if (item.equals(getString(R.string.menu_title_premium_update))) {
            premiumBilling ();
            return;
        }


        // This label must match the one added in setMenuList. The privacy options form is shown,
        // and only a form error is reported, as a toast.
        if (item.equals("Privacy Settings")) {
            // Handle changes to user consent.
            googleMobileAdsConsentManager
                    .showPrivacyOptionsForm(
                            this,
                            formError -> {
                                if (formError != null) {
                                    Toast.makeText(this, formError.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            });
        }

    }

    /**
     * Starts the premium purchase with a progress dialog. isCheckBillingRunning is set before
     * billingPremium so checkBilling does nothing during the purchase; the response handlers
     * dismiss the dialog and report the outcome. analyticsBillingRoteType is set on the
     * application before the flow starts.
     */
    public void premiumBilling () {
        ((BaseApplication)getApplication()).analyticsBillingRoteType = 26;
        final BillingClientManager billingClientManager = BaseApplication.getBillingClientManagerInstance();
        DialogUtil.BillingProgressDialogFragment.showDialog(this, getString(R.string.progress_dialog_message));
        billingClientManager.prepareBillingClient(new BillingClientManager.IPrepareBillingClinetResponse() {
            @Override
            public void onResponse(final Boolean success) {
                if(billingClientManager == null) {
                    return;
                }
                // If the client could not be prepared, the progress dialog is closed and a billing
                // failure message is shown; the running flag has not been set yet.
                if (!success) {
                    DialogUtil.BillingProgressDialogFragment.dissmisDialog(TopActivity.this);
                    DialogUtil.showErrorSimpleFragmentDialog(TopActivity.this, "billing_error", 0, R.string.billing_faild_message);

                    return;
                }

                isCheckBillingRunning = true;
                billingClientManager.billingPremium(TopActivity.this, new BillingClientManager.IParchaseResponse() {
                    @Override
                    public void onResponse(int responseCode, Purchase purchase) {
                        onResponse(responseCode);
                    }

                    @Override
                    public void onResponse(final int responseCode) {
                        // UI work is posted to the main thread. Codes 1 and 2 show a cancel or
                        // failure message and leave isCheckBillingRunning set until
                        // dispMenuPremiumButton clears it. Any other code shows the response
                        // dialog, broadcasts billing completion and clears the flag.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                DialogUtil.BillingProgressDialogFragment.dissmisDialog(TopActivity.this);
                                if(responseCode == 1){
                                    DialogUtil.showErrorSimpleFragmentDialog(TopActivity.this, "billing_error", 0, R.string.purchases_cancel);
                                }else if (responseCode == 2){
                                    DialogUtil.showErrorSimpleFragmentDialog(TopActivity.this, "billing_error", 0, R.string.billing_faild_message);
                                }else {
                                    BillingClientManager.BiilingResponseDialogFragment.showDialogNotClose(TopActivity.this, responseCode);
                                    Intent intent = new Intent("jp.co.evrerio.deepsleep.pokemedi_BILLING_COMPLETE");
                                    TopActivity.this.sendBroadcast(intent);
                                    isCheckBillingRunning = false;
                                }
                            }
                        });
                    }
                    @Override
                    public void onResponseSound(int responseCode, List<Purchase> purchaseList) {
                        // This path closes the dialog and clears the flag directly, without
                        // posting to the main thread.
                        DialogUtil.BillingProgressDialogFragment.dissmisDialog(TopActivity.this);
                        isCheckBillingRunning = false;
                    }
                });
            }
        });


    }

    /**
     * Refreshes the menu and premium UI after billing state changes, and releases checkBilling's
     * isCheckBillingRunning guard. It is synchronized like checkBilling, so the two do not run at
     * the same time on this activity.
     */
    @Override
    public synchronized void dispMenuPremiumButton(){

        ((BaseAdapter)((ListView) findViewById(R.id.menuListView)).getAdapter()).notifyDataSetChanged();
        View premiumButtonLayout = findViewById(R.id.premiumButtonLayout);
        final View supportStopButtonLayout = findViewById(R.id.supportStopButtonLayout);
        Button premiumButton = (Button)findViewById(R.id.premiumButton);

        // Tapping the premium button closes the menu, resets analyticsBillingRoteType to 0 and
        // opens PremiumIntroductionActivity.
        premiumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuTogggle();
                ((BaseApplication)getApplication()).analyticsBillingRoteType = 0;
                startActivity(new Intent(TopActivity.this, PremiumIntroductionActivity.class));
            }
        });
        supportStopButtonLayout.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the button's space in the layout for premium users.
        premiumButtonLayout.setVisibility(CommonUtil.isBillingPremium(this)? View.INVISIBLE:View.VISIBLE);

        // 広告の表示・非表示を切り替える
        if (! CommonUtil.getDefaultSharedPreferences(this).getBoolean("ad_exclude_key", false)) {

            // The banner follows ad_exclude_key. Without exclusion, setPublisherAd adds a banner,
            // subject to its own guards; with exclusion, the banner is torn down and hidden.
            setPublisherAd();
        }else {
            removePublisherAd();
        }

        // The menu is rebuilt so that entries depending on premium or consent state are current.
        setMenuList ();
        setSyncProgressLayout();

        isCheckBillingRunning = false;
    }

    /**
     * Entry point for reconciling premium state with an Account. The flag set here is cleared in
     * dispMenuPremiumButton, which most paths of checkPremiumPurchase lead to, so calls made
     * before that are dropped with an "NG" log.
     */
    @Override
    public synchronized void checkBilling(final Account account){
        if(isCheckBillingRunning){
            CommonUtil.DLog(this, "checkBilling", "NG");
            return;
        }
        CommonUtil.DLog(this, "checkBilling", "start");

        isCheckBillingRunning = true;


        // The base class's check runs first; then the store purchase is compared in
        // checkPremiumPurchase.
        super.checkBilling(account);

        final long expire = CommonUtil.getPremiumExpireDate(this);
        checkPremiumPurchase(account);
    }

    /**
     * Queries the store's premium purchase and, on the main thread, reconciles it with the Account
     * and with the locally stored premium type, expire date and order id. Three cases are handled:
     * a valid cloud expire date, no store purchase, and a store purchase.
     */
    private void checkPremiumPurchase(final Account account) {
        if(mBillingManager == null){

            dispMenuPremiumButton();
            return;
        }

        mBillingManager.isPremiumPurchase(new BillingClientManager.IPremiumPurchaseGet() {
            @Override
            public void onGetPurchase(final Purchase purchase) {

                post(new Runnable() {
                    @Override
                    public void run() {
                        long expire = CommonUtil.getPremiumExpireDate(TopActivity.this);
                        final String orderId = CommonUtil.getPremiumOrderId(TopActivity.this);
                        // A non-zero preference_auth_expire_date_key that has not passed, measured
                        // by getCurrentTimeMillisDefaultSystemTime, grants premium through
                        // setPremiumByCloud with premium type "4", whatever the store reports.
                        long aPremiumExpireDate = mDefaultPreferences.getLong("preference_auth_expire_date_key", 0);
                        if (aPremiumExpireDate != 0 && aPremiumExpireDate >= CommonUtil.getCurrentTimeMillisDefaultSystemTime(TopActivity.this)) {
                            setPremiumByCloud();
                            CommonUtil.setPremiumType(TopActivity.this, "4");
                            CommonUtil.firebasePropertyByPreimum(TopActivity.this, "5");

                            // A store purchase that exists at the same time is reported through a
                            // duplicate-billing dialog carrying the purchase's premium type.
                            if (purchase != null) {
                                String premType = CommonUtil.skuToPremiumType(purchase.getProducts().get(0));
                                DaiwaCollabManager.DaiwaDuplicateBillingFragment.Companion.showDialog(TopActivity.this, premType);
                            }

                            dispMenuPremiumButton();
                        } else if (purchase == null) {
                            if (CommonUtil.isBillingPremium(TopActivity.this)) {
                                if (account.billing_status == 0) {
                                    billingRelease();
                                } else if (expire == 0) {
                                    setPremiumItemTypeByCould(account);
                                    dispMenuPremiumButton();
                                } else {
                                    premiumRelease(new IPremiumRelease() {
                                        @Override
                                        public void complete(int responseCode) {
                                            // Code 1 means premiumRelease cleared the local order,
                                            // and the Account then decides between releasing
                                            // premium and keeping the cloud type. Any other code
                                            // keeps premium with the cloud type.
                                            if (responseCode == 1) {
                                                if (account.billing_status == 0) {
                                                    billingRelease();
                                                } else {
                                                    setPremiumItemTypeByCould(account);
                                                    dispMenuPremiumButton();
                                                }
                                            } else {
                                                setPremiumItemTypeByCould(account);
                                                dispMenuPremiumButton();
                                            }
                                        }
                                    });
                                }
                            } else {
                                // A user who is not premium locally but has billing_status 1 on
                                // the server gets a toast and receives premium through
                                // setPremiumByCloud.
                                if (account.billing_status == 1) {
                                    BillingClientManager.showToast(TopActivity.this);
                                    setPremiumByCloud();
                                }
                                dispMenuPremiumButton();
                            }
                        } else {
                            // A store purchase with a non-zero expire date, a stored order id and
                            // local premium is reconciled in place; otherwise the purchase is
                            // restored through restorePremiumPurchase.
                            if (!(expire == 0 ||
                                    orderId == null ||
                                    !CommonUtil.isBillingPremium(TopActivity.this))) {
                                String oldPremiumType = CommonUtil.getPremiumType(TopActivity.this);
                                String newPremiumType = CommonUtil.skuToPremiumType(purchase.getProducts().get(0));
                                String expireOrderId;
                                // The order id comes from the purchase when it has one; for
                                // premium type "3" it is derived from the purchase time by
                                // getPlayPassOrderID; otherwise it is empty.
                                if (purchase.getOrderId() != null && !purchase.getOrderId().isEmpty()) {
                                    expireOrderId = purchase.getOrderId();
                                } else if (newPremiumType.equals("3")) {
                                    expireOrderId = CommonUtil.getPlayPassOrderID(TopActivity.this, purchase.getPurchaseTime());
                                } else {
                                    expireOrderId = "";
                                }
                                CommonUtil.setPremiumType(TopActivity.this, newPremiumType);
                                // The expire data is rewritten only when the type changed from a
                                // non-empty one, or when no type was stored and the new type is
                                // "3". For example, old "1" and new "2" qualifies, while old "2"
                                // and new "2" keeps the stored expire date and order id.
                                if (!oldPremiumType.isEmpty() && !oldPremiumType.equals(newPremiumType)
                                        || oldPremiumType.isEmpty() && newPremiumType.equals("3")
                                ) {
                                    // The old order is released on the server only if the old type
                                    // was not "3" and the Account still lists that order id. The
                                    // order is removed from the Account first, and the server's
                                    // answer is ignored.
                                    if (!oldPremiumType.equals("3") &&
                                            mBillingManager != null &&
                                            orderId != null &&
                                            account.isExistOrderId(orderId)) {
                                        account.deleteBillingInfo(orderId);
                                        ApiManager.getInstance().releaseBilling(TopActivity.this, oldPremiumType, orderId, new ApiManager.ResponseCallback<Map<String, BaseHttpResponse>>() {
                                            @Override
                                            public void onResponse(Call<Map<String, BaseHttpResponse>> call, Response<Map<String, BaseHttpResponse>> response) {
                                            }

                                            @Override
                                            public void onFailure() {
                                            }
                                        });
                                    }
                                    // The product id is stored for billingRelease, which reads it
                                    // to choose the Adjust cancel event.
                                    CommonUtil.getDefaultSharedPreferences(TopActivity.this).edit().putString("AdjustPremiumProductIdKey", purchase.getProducts().get(0)).apply();
                                    // ユーザー属性変更
                                    CommonUtil.firebasePropertyByPreimum(TopActivity.this, CommonUtil.premiumTypeToFirebaseProperty(newPremiumType));

                                    // Type "3" stores the fixed value 86400000 as the expire date;
                                    // other types store the purchase time plus 604800000 ms. The
                                    // same values are sent with setBilling below.
                                    CommonUtil.setPremiumExpireDate(TopActivity.this,
                                            newPremiumType.equals("3") ?
                                                    86400000L :
                                                    purchase.getPurchaseTime() + 604800000L
                                    );
                                    CommonUtil.setPremiumOrderId(TopActivity.this, expireOrderId);
                                }
                                // An empty stored order id is filled with the purchase's order id
                                // even when the type did not change.
                                String newOrderId = CommonUtil.getPremiumOrderId(TopActivity.this);
                                if (newOrderId == null || newOrderId.isEmpty()) {
                                    CommonUtil.setPremiumOrderId(TopActivity.this, expireOrderId);
                                }

                                // The upgrade dialog is for type "1". The purchase must be older
                                // than PREF_PREMIUM_UPGRADE_DIALOG_TIME_TO_SHOW, the last display
                                // older than PREF_PREMIUM_UPGRADE_DIALOG_TIME_TO_RESHOW, and
                                // premium_update_dialog_show_key, written by the dialog's
                                // checkbox, must be false. The display time is stored before the
                                // dialog is shown.
                                if (newPremiumType.equals("1") &&
                                        purchase.getPurchaseTime() + CommonConsts.PREF_PREMIUM_UPGRADE_DIALOG_TIME_TO_SHOW
                                                < CommonUtil.getCurrentTimeMillisDefaultSystemTime(TopActivity.this)) {
                                    long premiumUpdateShowDateTime = mDefaultPreferences.getLong("premium_update_dialog_show_date_key", 0);
                                    if (premiumUpdateShowDateTime + CommonConsts.PREF_PREMIUM_UPGRADE_DIALOG_TIME_TO_RESHOW
                                            < CommonUtil.getCurrentTimeMillisDefaultSystemTime(TopActivity.this)) {

                                        boolean isPremiumUpdateDialogShow
                                                = mDefaultPreferences.getBoolean("premium_update_dialog_show_key", false);

                                        if (!isPremiumUpdateDialogShow) {
                                            mDefaultPreferences.edit().putLong("premium_update_dialog_show_date_key", CommonUtil.getCurrentTimeMillisDefaultSystemTime(TopActivity.this)).apply();
                                            PremiumUpgradeDialog.showDialog(TopActivity.this);
                                        }
                                    }
                                }
                                if (mBillingManager != null) {
                                    // The purchase is registered on the server when the Account
                                    // has no billing, or has neither this order id nor an entry of
                                    // the same type. A response code of 0 also adds the entry to
                                    // the local Account. Without a billing manager, registration
                                    // is skipped.
                                    if (account.billing_status == 0 || (!account.isExistOrderId(expireOrderId) && !account.isExistSameType(newPremiumType))) {

                                        mBillingManager.setBilling(purchase,
                                                newPremiumType.equals("3") ?
                                                        86400000L :
                                                        purchase.getPurchaseTime() + 604800000L,
                                                new BillingClientManager.IParchaseResponse() {
                                                    @Override
                                                    public void onResponse(int responseCode, Purchase purchase) {
                                                        onResponse(responseCode);
                                                    }

                                                    @Override
                                                    public void onResponse(int responseCode) {
                                                        if (responseCode == 0) {
                                                            account.billing_status = 1;
                                                            Account.BillingInfo mInfo = new Account.BillingInfo();
                                                            mInfo.item_type = newPremiumType;
                                                            mInfo.device_type = "1";
                                                            mInfo.order_id = expireOrderId;

                                                            if (account.billing_info == null) {
                                                                account.billing_info = new ArrayList<Account.BillingInfo>();
                                                            }
                                                            account.billing_info.add(mInfo);
                                                        }

                                                        // Whatever the code, the cloud type is applied and
                                                        // the UI is refreshed, which also releases the
                                                        // checkBilling guard.
                                                        setPremiumItemTypeByCould(account);
                                                        dispMenuPremiumButton();
                                                    }

                                                    @Override
                                                    public void onResponseSound(int responseCode, List<Purchase> purchaseList) {
                                                        setPremiumItemTypeByCould(account);
                                                        dispMenuPremiumButton();
                                                    }
                                                });
                                    } else {
                                        setPremiumItemTypeByCould(account);
                                        dispMenuPremiumButton();
                                    }
                                } else {
                                    setPremiumItemTypeByCould(account);
                                    dispMenuPremiumButton();
                                }
                            } else {
                                // On a successful restore, the cloud type is applied. On failure
                                // with no local expire date and no server billing, premium is
                                // released. Otherwise the premium type is cleared only when the
                                // expire date is 0, and the cloud type is applied.
                                restorePremiumPurchase(new IRestorePremiumPurchaseHandler() {
                                    @Override
                                    public void onSuccsess() {
                                        setPremiumItemTypeByCould(account);
                                        dispMenuPremiumButton();
                                    }

                                    @Override
                                    public void onFailure() {
                                        long expire = CommonUtil.getPremiumExpireDate(TopActivity.this);
                                        if (expire == 0 && account.billing_status == 0) {
                                            billingRelease();
                                        } else {
                                            if (expire == 0) {
                                                CommonUtil.setPremiumType(TopActivity.this, "");
                                            }
                                            setPremiumItemTypeByCould(account);
                                            dispMenuPremiumButton();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
            }

        });
    }

    /**
     * Adopts the item type of the Account's first billing entry when it should replace the local
     * type, and clears the local expire date and order id. An Account without billing or without
     * entries leaves everything unchanged.
     */
    private void setPremiumItemTypeByCould(Account account){
        //プレミアムの種類が変わる場合などはクラウド側の情報を使う
        Account.BillingInfo billingInfo = account.getFirstBillingInfo();
        if(account.billing_status == 0 ||
                billingInfo == null){
            return;
        }
        String newType = billingInfo.item_type;
        String oldType = CommonUtil.getPremiumType(this);
        String orderId = CommonUtil.getPremiumOrderId(this);

        // The type is replaced when it moves from "3" to "1", "2" or "5", or from "1" to "2" or
        // "5", when the type differs and no order id is stored, or when no type is stored. For
        // example, old "2" and new "1" with an order id stored leave the local type unchanged.
        if((oldType.equals("3") &&
                        (newType.equals("1") || newType.equals("2") || newType.equals("5"))) ||
                (oldType.equals("1") && (newType.equals("2") || newType.equals("5"))) ||
                (!oldType.equals(newType) && (orderId == null || orderId.equals(""))) ||
                oldType.isEmpty()) {
            CommonUtil.setPremiumExpireDate(this, 0);
            CommonUtil.setPremiumOrderId(this, null);

            CommonUtil.setPremiumType(this, newType);
            CommonUtil.firebasePropertyByPreimum(this, CommonUtil.premiumTypeToFirebaseProperty(newType));
        }
    }

    /**
     * Asks the billing manager to restore the premium purchase and handles the result on the main
     * thread. With a handler, the handler alone decides what follows; with null, as from
     * billingReload, a response ends in dispMenuPremiumButton.
     */
    private void restorePremiumPurchase(final IRestorePremiumPurchaseHandler handler){

        if (mBillingManager == null) {
            if(handler != null) {
                handler.onFailure();
            }
            return;
        }
        mBillingManager.restorePremiumPurchase(new BillingClientManager.IParchaseResponse() {
            @Override
            public void onResponse(int responseCode) {
                // The single-argument response is forwarded with a null purchase, so both forms
                // take the same path.
                onResponse(responseCode, null);
            }

            @Override
            public void onResponse(final int responseCode, final Purchase purchase) {
                post(new Runnable() {
                    @Override
                    public void run() {

                        // Codes 0 and -1 count as success. A returned purchase is added to the
                        // Account as a billing entry and sets billing_status to 1.
                        if (responseCode == 0 || responseCode == -1) {
                            if (purchase != null) {
                                // The toast is skipped only for the one product id compared here.
                                if (!purchase.getProducts().get(0).equals("jp.co.evrerio.jukusui.playpass")) {
                                    BillingClientManager.showToast(TopActivity.this);
                                }
                                account.billing_status = 1;
                                Account.BillingInfo mInfo = new Account.BillingInfo();
                                mInfo.item_type = CommonUtil.skuToPremiumType(purchase.getProducts().get(0));
                                mInfo.device_type = "1";
                                if (purchase.getOrderId() != null && !purchase.getOrderId().isEmpty()) {
                                    mInfo.order_id = purchase.getOrderId();
                                } else if (mInfo.item_type.equals("3")) {
                                    mInfo.order_id = CommonUtil.getPlayPassOrderID(TopActivity.this, purchase.getPurchaseTime());
                                } else {
                                    mInfo.order_id = "";
                                }
                                if (account.billing_info == null) {
                                    account.billing_info = new ArrayList<Account.BillingInfo>();
                                }
                                account.billing_info.add(mInfo);
                            }
                            if(handler != null) {
                                handler.onSuccsess();
                                return;
                            }
                        } else {
                            if(handler != null) {
                                handler.onFailure();
                                return;
                            }
                        }

                        dispMenuPremiumButton();
                    }
                });
            }

            @Override
            public void onResponseSound(int responseCode, List<Purchase> purchaseList) {
            }
        });
    }

    /**
     * Marks the user as premium from server data. It adopts the cloud item type, sets the premium
     * and ad-exclusion flags, clears the local expire date and order id, and calls
     * SyncService.setNeedFavorite.
     */
    public void setPremiumByCloud(){
        setPremiumItemTypeByCould(account);

        CommonUtil.setBillingPremium(this, true);
        CommonUtil.setAdExclude(this, true);
        CommonUtil.setPremiumExpireDate (this, 0);
        CommonUtil.setPremiumOrderId(this, null);

        SyncService.setNeedFavorite(this);
    }

    /**
     * Removes premium after the server reports no billing. The Account's billing is cleared and an
     * Adjust cancel event is sent for a stored premium product id. With favorites and a type other
     * than "4", a promotion dialog is shown and the local premium flags stay set. Otherwise
     * favorites are removed (except for type "4"), and premium is cleared, as is ad exclusion
     * outside isSmartPass.
     */
    private void billingRelease(){
        account.billing_status = 0;
        if(account.billing_info != null) {
            account.billing_info.clear();
            account.billing_info = null;
        }


        final SharedPreferences pref = CommonUtil.getDefaultSharedPreferences(this);
        //Adjustのプレミアム課金解約を通知
        if(pref.contains("AdjustPremiumProductIdKey")) {
            // The stored product id picks the cancel event, and unknown ids send none. The key is
            // removed either way, so the event is not sent again.
            String adjustProductId = pref.getString("AdjustPremiumProductIdKey", "");
            if (adjustProductId.equals(CommonConsts.PREMINUM_PURCHASE_ITEM_ID) || adjustProductId.equals(CommonConsts.PREMINUM_CAMPAIGN_PURCHASE_ITEM_ID)) {
                Adjust.trackEvent(new AdjustEvent("YOUR_ADJUST_PREMIUM_CANCEL_TOKEN"));
            }else if (adjustProductId.equals(CommonConsts.PREMINUM_MONTHLY_PURCHASE_ITEM_ID)) {
                Adjust.trackEvent(new AdjustEvent("YOUR_ADJUST_MONTHLY_CANCEL_TOKEN"));
            }
            pref.edit().remove("AdjustPremiumProductIdKey").apply();
        }

        final SleepDataDatabase db = new SleepDataDatabase(this);
        if (db.getFavoriteCount () != 0 &&
                !CommonUtil.getPremiumType(this).equals("4")) {

            // A posted run returns when a ReleasePremiumPromotionFragment is already found by tag,
            // so a dialog that is showing is not duplicated.
            post(new Runnable() {
                public void run() {

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(ReleasePremiumPromotionFragment.class.getName());
                    if (fragment!=null) {
                        return;
                    }

                    new ReleasePremiumPromotionFragment().show(getSupportFragmentManager(), ReleasePremiumPromotionFragment.class.getName());
                }
            });
        } else {
            if(!CommonUtil.getPremiumType(this).equals("4")) {
                db.removeAllFavorite();
            }

            CommonUtil.setPremiumExpireDate(this, 0);
            CommonUtil.setPremiumOrderId(this, null);

            CommonUtil.setBillingPremium(this, false);
            CommonUtil.setPremiumType(this, "");

            //スマートパス状態じゃない
            if (!CommonUtil.isSmartPass(this)) {
                CommonUtil.setAdExclude(this, false);
            }


            CommonUtil.firebasePropertyByPreimum(TopActivity.this, "0");
            CommonUtil.setPremiumType(this, "");
        }

        // Runs on both branches to refresh the UI and release the checkBilling guard.
        dispMenuPremiumButton ();
    }

    /**
     * Releases the stored premium order on the server and reports a code to the handler. The code
     * is 0 when no order id is stored. It is 1 after the local premium type, expire date and order
     * id are cleared and the order is removed from the Account. It is -1 for failures.
     */
    public void premiumRelease(final IPremiumRelease handler){
        final String orderId = CommonUtil.getPremiumOrderId(this);
        if(orderId == null){
            if(handler != null) {
                handler.complete(0);
            }
            return;
        }
        ApiManager.getInstance().releaseBilling(TopActivity.this, CommonUtil.getPremiumType(this), orderId, new ApiManager.ResponseCallback<Map<String, BaseHttpResponse>>() {
            @Override
            public void onResponse(Call<Map<String, BaseHttpResponse>> call, Response<Map<String, BaseHttpResponse>> response) {
                if(response.isSuccessful()){
                    Map<String, BaseHttpResponse> wrapper = response.body();
                    // The body is a map whose "json_param" entry carries the result; a result code
                    // of "0" means the order was released.
                    BaseHttpResponse json_param = wrapper.get("json_param");
                    if(json_param != null && json_param.result_code != null){
                        if(json_param.result_code.equals("0")){
                            CommonUtil.setPremiumExpireDate(TopActivity.this, 0);
                            CommonUtil.setPremiumOrderId(TopActivity.this, null);
                            CommonUtil.setPremiumType(TopActivity.this, "");
                            account.deleteBillingInfo(orderId);
                            if(handler != null) {
                                handler.complete(1);
                            }
                        }
                    }else{
                        if(handler != null) {
                            handler.complete(-1);
                        }
                    }
                }else{
                    ResponseBody errorBody = response.errorBody();
                    if(errorBody != null){
                        try {
                            // An error body is parsed with Gson as a UserKeyWrapper to read its
                            // error code. Error code "60003" is handled like a successful release,
                            // and any other code or a parse failure reports -1.
                            Converter<ResponseBody, ?> errorConverter = GsonConverterFactory.create().responseBodyConverter(UserKeyWrapper.class, new Annotation[0], null);
                            UserKeyWrapper wrapper = (UserKeyWrapper) errorConverter.convert(errorBody);
                            if(wrapper != null && wrapper.json_param != null && wrapper.json_param.error_code != null){
                                if (wrapper.json_param.error_code.equals("60003")) {
                                    CommonUtil.setPremiumExpireDate(TopActivity.this, 0);
                                    CommonUtil.setPremiumOrderId(TopActivity.this, null);
                                    CommonUtil.setPremiumType(TopActivity.this, "");
                                    account.deleteBillingInfo(orderId);
                                    if(handler != null) {
                                        handler.complete(1);
                                    }
                                }else{
                                    if(handler != null) {
                                        handler.complete(-1);
                                    }
                                }
                            }else{
                                if(handler != null) {
                                    handler.complete(-1);
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            if(handler != null) {
                                handler.complete(-1);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                if(handler != null) {
                    handler.complete(-1);
                }
            }
        });
    }

    /**
     * Rebuilds the menu list from the base class's entries. When the consent manager requires
     * privacy options, "Privacy Settings" is inserted before the last entry, so with four base
     * entries it becomes the fourth of five. getMenuList must return at least one entry, because
     * the insertion index is size() - 1.
     */
    @Override
    protected void setMenuList () {

        super.setMenuList();

        List<String> menus = getMenuList();

        if (googleMobileAdsConsentManager != null &&
                googleMobileAdsConsentManager.isPrivacyOptionsRequired()) {
            // Add a button to change the user's consent choice.
            menus.add(menus.size() - 1, "Privacy Settings");
        }

        String[] menu_items = menus.toArray(new String[menus.size()]);

        ListView menuListView = (ListView)findViewById (R.id.menuListView);
        // A new MenuListAdapter replaces the old one; dispMenuPremiumButton notifies the old
        // adapter before it calls this method.
        menuListView.setAdapter(new MenuListAdapter(this, menu_items));
    }

    /**
     * Besides resuming banners, this grants present sounds earned through tracking, shows the
     * matching dialogs and, if no dialog took over, starts the version check loader.
     */
    @Override
    protected void onResume() {
        //前回の言語と比較して切り替え有無を決める
        boolean isNowJa = this.getResources().getConfiguration().getLocales().get(0).getLanguage().equals(java.util.Locale.JAPAN.getLanguage());
        // The menu button and list are rebuilt only when the language has switched between
        // Japanese and another language since the last check.
        if (mIsJa != isNowJa) {
            mIsJa = isNowJa;
            setMenuButton();
            setMenuList();
        }
        // For billing users after the first creation, when onCreateFlag is cleared, the ad area is
        // hidden before the base class resumes.
        if(!onCreateFlag &&
                ((BaseApplication)getApplication()).isBilling()) {
            removeNativeAd();
        }
        super.onResume ();

        if (mAdmobView != null) {
            mAdmobView.resume();
        }
        if (adView != null) {
            adView.resume();
        }
        // The GNAdView loop restarts on each resume and is stopped in onPause.
        if(bannerAdView != null) bannerAdView.startAdLoop();

        if (mPublisherAdView != null){
            mPublisherAdView.resume();
        }

        int current_tracking_count = mDefaultPreferences.getInt("tracking_data_count_key", 0);
        final int present_count = mDefaultPreferences.getInt("tracking_data_present_count_key", 0);
        // Each unit by which tracking_data_count_key exceeds tracking_data_present_count_key earns
        // the next sound in PRESENT_SOUND_ARRARY, until the array is used up.
        if((current_tracking_count > present_count) &&
            (present_count < CommonConsts.PRESENT_SOUND_ARRARY.length)) {

            // Two or more pending presents are granted without a dialog in one loop. Example:
            // current 5, present 2 and an array of at least 5 grant indexes 2, 3 and 4 and store
            // 5; then promotion() runs, and a true result skips the version check.
            if ((current_tracking_count - present_count) >= 2) {
                int loop_counter = present_count;
                while ((current_tracking_count > loop_counter) &&
                        (loop_counter < CommonConsts.PRESENT_SOUND_ARRARY.length)) {
                    OriginalSoundData data = CommonConsts.PRESENT_SOUND_ARRARY[loop_counter++];
                    // commit() writes each new count synchronously before its present is inserted.
                    mDefaultPreferences.edit().putInt("tracking_data_present_count_key", loop_counter).commit();
                    new GrowthHackDatabase(this).insertPresent(data.getFileName(), data.getType());
                }
                if (promotion()) {
                    versionCheck = false;
                }
            } else {
                // With exactly one pending present, it is granted and announced in a
                // SoundPresentFragment whose message starts with the new count, for example 3 for
                // index 2. The version check is skipped.
                final OriginalSoundData data = CommonConsts.PRESENT_SOUND_ARRARY[present_count];
                final int pCount = present_count + 1;
                mDefaultPreferences.edit().putInt("tracking_data_present_count_key", pCount).commit();
                new GrowthHackDatabase(this).insertPresent(data.getFileName(), data.getType());
                post(new Runnable() {
                    @Override
                    public void run() {
                        SoundPresentFragment fragment = new SoundPresentFragment();
                        StringBuilder builder = new StringBuilder();
                        builder.append(pCount);
                        builder.append(getString(R.string.present_campaign_achievement_msg));
                        builder.append("\n\n");
                        builder.append(data.getType().getName(TopActivity.this));
                        builder.append(" ");
                        builder.append(data.getSongName());
                        builder.append("\n\n");
                        builder.append(data.getType() == OriginalSoundData.SoundType.ALARM ? getString(R.string.alarm_sound_help) : getString(R.string.deep_sleep_sound_help));
                        fragment.setArguments(builder.toString());
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.add(fragment, SoundPresentFragment.class.getName());
                        transaction.commit();
                    }
                });
                versionCheck = false;
            }
        }else{
            if (promotion()) {
                // 最後のダイアログが表示された場合は、最新バージョンの確認ダイアログを表示しない
                versionCheck = false;
            }
        }

        // Loader id 1 runs VersionCheckLoader. An UPDATE result removes dialog 9 and, through
        // mPauseHandler, adds a non-cancelable UpdateFragment.
        if (versionCheck) {
            getSupportLoaderManager().initLoader(1, null, new LoaderManager.LoaderCallbacks<CommonUtil.StatsType>() {
                @Override
                public Loader<CommonUtil.StatsType> onCreateLoader(int id, Bundle args) {
                    Loader<CommonUtil.StatsType> loader = new VersionCheckLoader(TopActivity.this);
                    loader.forceLoad();
                    return loader;
                }

                @Override
                public void onLoadFinished(Loader<CommonUtil.StatsType> loader, final CommonUtil.StatsType data) {
                    if (data == CommonUtil.StatsType.UPDATE) {
                        removeDialog (9);
                        mPauseHandler.pausePost(new Runnable() {
                            @Override
                            public void run() {
                                UpdateFragment fragment = new UpdateFragment();
                                FragmentTransaction trsanction = getSupportFragmentManager().beginTransaction();
                                trsanction.add(fragment, UpdateFragment.class.getName());
                                trsanction.commit();
                                fragment.setCancelable(false);
                            }
                        });
                    }
                }

                @Override
                public void onLoaderReset(Loader<CommonUtil.StatsType> loader) {
                }
            });
        }
    }

    /**
     * Any pending app-open poll is cancelled first, so no ad is shown while the activity is
     * paused; then the banners are paused and the GNAdView loop is stopped.
     */
    @Override
    protected void onPause() {
        cancelOpenAdPolling();
        if (mAdmobView != null) {
            mAdmobView.pause();
        }

        if (adView != null) {
            adView.pause();
        }

        if(bannerAdView != null) bannerAdView.stopAdLoop();

        if (mPublisherAdView != null) {
            mPublisherAdView.pause();
        }

        super.onPause ();
    }


    /**
     * Ad views are destroyed before the base class's teardown; their fields are not cleared here.
     */
    @Override
    protected void onDestroy() {
        if (mAdmobView != null) {
            mAdmobView.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        if(bannerAdView != null) bannerAdView.clearAdView();

        if (mPublisherAdView != null) {
            mPublisherAdView.destroy();
        }

        super.onDestroy();
    }

    /**
     * Passes all store purchases to the listener. Without a billing manager, the listener is
     * answered at once with response code 3 and an empty list, so callers need no null check.
     */
    public void getInventory(final PurchasesResponseListener listener){
        if(mBillingManager == null){
            listener.onQueryPurchasesResponse(BillingResult.newBuilder().setResponseCode(3).build(), new ArrayList<Purchase>());
            return;
        }
        mBillingManager.getAllPurchaseList(listener);
    }

    /**
     * Reads the store's purchases again into the inventory and reconciles premium with them.
     */
    public void billingReload(){
        mBillingReload = true;
        getInventory(new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                Inventory inventory = new Inventory();
                for (Purchase purchase : purchases) {
                    inventory.addPurchase(purchase);
                }
                mInventory = inventory;
                // The inventory is replaced on the listener's thread, while the flag reset and the
                // restore with a null handler are posted to the main thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        mBillingReload = false;
                        restorePremiumPurchase(null);
                    }
                });
            }
        });
    }

    /**
     * The purchases of the last billingReload, or null before one finished.
     */
    public Inventory getInventory(){
        return mInventory;
    }

    public String getBillingErrorCode(){return mErrorCode;}





    /**
     * Adds nothing to the base adapter; setMenuList uses it to build the list from this activity's
     * labels.
     */
    public class MenuListAdapter extends BaseTopActivity.BaseMenuListAdapter {

        public MenuListAdapter(Context context, String[] text) {
            super(context, text);
        }
    }


    /**
     * Non-cancelable update prompt shown by the version check in onResume. Both buttons finish the
     * host activity, and the positive one first opens the store page for this package.
     */
    public static class UpdateFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final FragmentActivity activity = getActivity();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.update_title)
                    .setMessage (R.string.update_message)
                    .setPositiveButton(R.string.update_positive,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // After the fragment has been detached, the click does nothing
                                    // and the captured activity is not used.
                                    if (isDetached())
                                        return;

                                    // マーケットを開く
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
                                    activity.startActivity(intent);

                                    activity.finish();
                                }
                            }
                    )
                    .setNegativeButton(R.string.update_negative,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // ダイアログを閉じる
                                    if (isDetached())
                                        return;

                                    activity.finish();
                                }
                            }
                    );

            return builder.create();
        }
    }


    /**
     * Result of restorePremiumPurchase: onSuccsess for codes 0 or -1, and onFailure for other
     * codes or when there is no billing manager.
     */
    private interface IRestorePremiumPurchaseHandler {
        void onSuccsess ();
        void onFailure ();
    }

    /**
     * Receives premiumRelease's code: 0, 1 or -1 as described there.
     */
    interface IPremiumRelease {
        void complete(int code);
    }

    /**
     * Announces a granted present sound. Its OK button runs the host's promotion(), so the host
     * must be a TopActivity.
     */
    public static class SoundPresentFragment extends DialogFragment {
        private static final String BUNDLE_MESSAGE = "bundle_message";

        /**
         * Overload that wraps the message in a Bundle under BUNDLE_MESSAGE, so it is kept through
         * fragment recreation like any fragment arguments.
         */
        public void setArguments(String message) {
            Bundle bundle = new Bundle();
            bundle.putString(BUNDLE_MESSAGE, message);
            setArguments(bundle);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final TopActivity activity = (TopActivity) getActivity ();
            String message = getArguments().getString(BUNDLE_MESSAGE);

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.present_campaign_achievement_title)
                    .setMessage (message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.promotion ();
                        }
                    });
            return builder.create ();
        }
    }

    /**
     * Promotes the premium upgrade. showDialog adds it unless premium_upgrade_dialog_show_key is
     * set. Its checkbox records premium_update_dialog_show_key, the key that checkPremiumPurchase
     * reads before it calls showDialog.
     */
    public static class PremiumUpgradeDialog extends DialogFragment{

        public static void showDialog(FragmentActivity activity){
            boolean isPremiumUpdateDialogDisp
                    = CommonUtil.getDefaultSharedPreferences(activity).getBoolean("premium_upgrade_dialog_show_key", false);
            if(isPremiumUpdateDialogDisp){
                return;
            }
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // An existing instance is removed and a new one added in the same transaction, so a
            // previous instance is replaced. commitAllowingStateLoss lets this run from callbacks
            // after the state was saved.
            FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
            PremiumUpgradeDialog old = (PremiumUpgradeDialog)fragmentManager.findFragmentByTag(PremiumUpgradeDialog.class.getName());
            if(old != null){
                fragmentTransaction.remove(old);
            }
            fragmentTransaction.add(new PremiumUpgradeDialog(), PremiumUpgradeDialog.class.getName());
            fragmentTransaction.commitAllowingStateLoss();
            // Each time showDialog adds the dialog, a Firebase Analytics event is logged.
            FirebaseAnalytics.getInstance(activity).logEvent("PremiumUpgradePromotion", null);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final FragmentActivity activity = getActivity();

            LayoutInflater inflater = getActivity().getLayoutInflater();
            View dialogView = inflater.inflate(R.layout.premium_upgrade_dialog, null);


            CheckBox nextTimeDisp = (CheckBox)dialogView.findViewById(R.id.nextTimeDispCheck);
            ImageButton premiumBannerButton = (ImageButton)dialogView.findViewById(R.id.premiumBannerButton);
            Button premiumSwitchButton = (Button)dialogView.findViewById(R.id.premiumSwitchButton);
            // 日本語とそれ以外で画像を切り替える
            if(CommonUtil.isJa(activity)){
                // Japanese users see only the image banner button and others only the text switch
                // button; both buttons start premiumBilling.
                premiumSwitchButton.setVisibility(View.GONE);
            }else{
                premiumBannerButton.setVisibility(View.GONE);
            }

            final SharedPreferences preferences = CommonUtil.getDefaultSharedPreferences(activity);
            final SharedPreferences.Editor editor = preferences.edit();

            nextTimeDisp.setChecked(preferences.getBoolean("premium_update_dialog_show_key", false));
            nextTimeDisp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    editor.putBoolean("premium_update_dialog_show_key", isChecked);
                    // commit() writes the checkbox state synchronously on each change.
                    editor.commit();
                }
            });

            premiumBannerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the host's premiumBilling starts the
                    // purchase; the cast requires the host to be a TopActivity.
                    dismiss();
                    ((TopActivity)getActivity()).premiumBilling();

                }
            });
            premiumSwitchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    ((TopActivity)getActivity()).premiumBilling();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(dialogView);

            return builder.create();
        }
    }


}

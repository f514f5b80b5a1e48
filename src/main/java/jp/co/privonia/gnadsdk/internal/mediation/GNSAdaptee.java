/*
 * Base class for ad-network adapters used by mediation. createAdaptee builds a concrete subclass
 * by reflection from the zone source's class name. setUp then copies the zone settings, runs the
 * subclass's setUpWorker and arms a 10-second load timeout. Subclasses report load, show and close
 * through protected helpers that forward to the listener given to setAdapterWorkerListener; show
 * and close events are moved onto the UI thread. requestImp and requestFinished send their network
 * calls on new background threads.
 */
package jp.co.privonia.gnadsdk.internal.mediation;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.rewardvideo.GNSVideoRewardData;

/**
 * Base class of an adapter.
 * 
 */
public abstract class GNSAdaptee {

    public static final String TAG = "Adaptee";

    /** Whether the Network SDK has loaded the ad. */
    public enum GNSAdapteeStatus {
        INIT,       // Initial status. Not yet loaded the ad.
        EXISTS,     // The ad has been loaded and is ready to play.
        TIMEOUT     // Time-out
    };

    /**
     * Listener for each event when playing an ad.
     */
    protected GNSAdapteeListener mAdapteeListener;

    protected ArrayList<String> mImpUrls;
    protected Activity mActivity;
    protected String mZoneId;
    protected GNSZoneInfo.ZoneType zoneType;
    protected int zoneinfoReset;
    protected GNAdLogger mLog = GNAdLogger.getInstance();
    protected GNSVideoRewardData mRewardData;
    /**
     * A Handler built without a Looper binds to the looper of the thread constructing the adaptee,
     * so the timeout task runs on that thread; constructing on a thread with no looper throws.
     */
    private Handler handler = new Handler();
    protected Bundle mOptions;
    protected GNSAdMediator mGNSAdMediator;
    protected String mType;
    protected double mAmount;
    protected String mUserAgent;
    protected String mGaid;
    protected String mAsid;
    /**
     * The timeout check reads the abstract getStatus(), not this field directly, so a subclass's
     * getStatus decides whether a timeout fires.
     */
    protected GNSAdapteeStatus mStatus = GNSAdapteeStatus.INIT;
    protected boolean mIsTestMode;


    /**
     * Listener for each event when playing an ad.
     */
    public interface GNSAdapteeListener {
        void adapterDidCloseAd(GNSAdaptee adapter, Object weakActivity);
        void adapterDidReceiveAd(GNSAdaptee adapter, Object weakActivity);
        void adapterDidShownAd(GNSAdaptee adapter, Object weakActivity);
        void didFailToLoadAdwithError(GNSException error);
    }

    public interface GNSRewardVideoAdapteeListener extends GNSAdapteeListener {
        public void didRewardUserWithReward(GNSAdaptee adapter, Object weakActivity);
    }

    public void setUp(Activity activity, String zoneID, GNSZoneInfo zoneInfo, GNSZoneInfoSource zoneinfoSrc, String userAgent, GNSAdMediator adMediator)
    {
        mActivity = activity;
        mGNSAdMediator = adMediator;
        mZoneId = zoneID;
        // zoneinfoSrc and zoneInfo must be non-null, or setUp throws before any worker is set up.
        mOptions = zoneinfoSrc.toBundle();
        mUserAgent = userAgent;
        mAsid = zoneinfoSrc.assetId;
        mGaid = GNSPrefUtil.getGaid(mActivity);
        mIsTestMode = GNSEnv.getInstance().isAdnwTestMode();
        mImpUrls = zoneinfoSrc.impressionUrls;
        mType = zoneInfo.type;
        mAmount = zoneInfo.amount;
        zoneinfoReset = zoneInfo.resetInterval;

        zoneType = zoneInfo.zoneType;

        // setUpWorker runs before the timeout is armed, and mStatus is set to INIT only after
        // both, so a value written to mStatus inside setUpWorker does not survive setUp.
        setUpWorker();
        startTimeoutWatch();
        mStatus = GNSAdapteeStatus.INIT;
    }

    static GNSAdaptee createAdaptee(GNSZoneInfoSource zoneinfoSrc)
    {
        GNAdLogger log = GNAdLogger.getInstance();
        String AdapterName = "";

        try {
            // For example, RewardVideo with rawClassName "X" loads
            // "jp.co.privonia.gnsrewardadapter.X"; any other zone type leaves the name empty,
            // Class.forName throws, and the catch logs it and null is returned.
            if (zoneinfoSrc.zoneType == GNSZoneInfo.ZoneType.RewardVideo) {
                AdapterName = "jp.co.privonia.gnsrewardadapter." + zoneinfoSrc.rawClassName;
            }else if (zoneinfoSrc.zoneType == GNSZoneInfo.ZoneType.FullscreenInterstitial){
                AdapterName = "jp.co.privonia.gnsfullscreeninterstitialadapter."+zoneinfoSrc.rawClassName;
            }
            // The class needs an accessible no-argument constructor; a class that is not a
            // GNSAdaptee falls through to the failure log and null.
            Object adapter = Class.forName(AdapterName).newInstance();
            if (adapter instanceof GNSAdaptee) {
                return (GNSAdaptee) adapter;
            }
        } catch(Exception e) {
            log.e(TAG,  zoneinfoSrc.rawClassName + ":adaptee:" + e.getMessage());
        }

        log.e(TAG,  zoneinfoSrc.rawClassName +":Failed to load " + AdapterName);

        return null;
    }

    public abstract String getAdnetworkName();

    protected void didFailToLoadAdwithError(GNSException e) {
        // With no listener set, the failure is dropped without logging; unlike show and close, it
        // is delivered on the caller's thread.
        if (mAdapteeListener != null) {
            mLog.debug(TAG,  getAdnetworkName() + ":advertisement loading Failed." + e.getMessage() + " asid=" + e.getAdsourceId());
            mAdapteeListener.didFailToLoadAdwithError(e);
        }
    }


    /**
     * Fails the load with a timeout if the ad is still not loaded after 10 seconds.
     */
    private void startTimeoutWatch()
    {
        mLog.debug(TAG,  getAdnetworkName() + ":timeoutSetHandler after10 seconds timeout");
        Runnable timeoutTask = new Runnable(){
            public void run() {
                GNSAdapteeStatus status = getStatus();
                mLog.debug(TAG,  getAdnetworkName() + ":timeout status=" + status);
                // Only INIT counts as still loading; EXISTS or TIMEOUT means the ad already
                // arrived or the failure was already reported.
                if (status == GNSAdapteeStatus.INIT) {
                    onTimeout();
                } else {
                    mLog.debug(TAG,  getAdnetworkName() + ":timeout no processing");
                }
            }
        };
        // The delay is 10000 ms, that is 10 seconds; each setUp call queues another task.
        handler.postDelayed(timeoutTask, 10000L);
    }

    protected abstract void setUpWorker();

    public abstract boolean isEnable();

    public abstract GNSAdapteeStatus getStatus();
    public abstract boolean canShow();

    public abstract void show();

    protected void adapterDidReceiveAd(GNSAdaptee adapter, Object arg)
    {
        // Delivered directly on whatever thread the subclass calls from.
        if (mAdapteeListener != null) {
            mLog.debug(TAG,  getAdnetworkName() + ":advertisement loading Success");
            mAdapteeListener.adapterDidReceiveAd(adapter, arg);
        }
    }

    protected void adapterDidShownAd(final GNSAdaptee adapter, final Object arg) {
        if (mActivity != null && mAdapteeListener != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The field is read again at run time because the listener may have been
                    // replaced or cleared between posting and running.
                    GNSAdapteeListener lsn = mAdapteeListener;
                    if (lsn != null) {
                        lsn.adapterDidShownAd(adapter, arg);
                    }
                }
            });
        }
    }

    protected void adapterDidCloseAd(final GNSAdaptee adapter, final Object arg)
    {
        if (mActivity != null && mAdapteeListener != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GNSAdapteeListener lsn = mAdapteeListener;
                    if (lsn != null) {
                        lsn.adapterDidCloseAd(adapter, arg);
                    }
                }
            });
        }
    }

    protected void saveAdapterVersion(String version)
    {
        GNSPrefUtil.saveAdapterVersion(mActivity, zoneType.toString(), version);
    }

    protected void requestFinished()
    {
        new Thread(new Runnable(){
            public void run(){
                // Runs on a new thread so the network request does not block the caller.
                GNSAladdinApiUtil.sendRequestFinished(mZoneId, mAsid, mLog,mUserAgent,mGaid,"");
            }
        }).start();
    }

    protected void requestImp(){
        // One thread per impression URL; mImpUrls must be set by setUp first, so calling this
        // earlier throws.
        for(final String url : mImpUrls){
            new Thread(new Runnable() {
                public void run() {
                    GNSAladdinApiUtil.sendImpression(mActivity, mZoneId, mAsid, mLog,mUserAgent, mGaid, "", "", url);
                }
            }).start();
        }

        // RewardVideo is logged as "video"; every other zone type uses its enum name.
        String logType = zoneType != GNSZoneInfo.ZoneType.RewardVideo ? zoneType.toString() : "video";
        // resetInterval is in minutes and converted to milliseconds; for example, 30 gives 30 * 60
        // * 1000 = 1,800,000 ms.
        GNSMediationAdStartCnt.recordStart(mActivity, logType, zoneinfoReset * 60 * 1000L);
    }

    /**
     * Called when the ad starts being loaded
     */
    public void preload() {
        // Empty default; subclasses override the lifecycle hooks they need.
        ;
    }

    public GNSVideoRewardData getVideoRewardData(){
        // Returns null unless a subclass overrides it.
        return null;
    }

    /**
     * Used to start loading the ad
     */
    public void start() {
        ;
    }
    /**
     * Used to activate onResume
     */
    public void resume(Activity activity) {
        ;
    }

    /**
     * Used to cause onPause
     */
    public void pause() {
        ;
    }

    /**
     * Used to cause onStop
     */
    public void stop() {
        ;
    }

    /**
     * Used to cause onDestroy
     */
    public void destroy() {
        ;
    }

    /**
     * Set listener
     */
    public void setAdapterWorkerListener(GNSAdapteeListener listener) {
        // Passing null stops further callbacks, including show and close runnables already queued,
        // since they read this field when they run.
        mAdapteeListener=listener;
    }

    protected void mediatorResume()
    {
        // The local copy keeps the null check and the call on the same reference.
        GNSAdMediator mediator = mGNSAdMediator;
        if (mediator != null) {
            mediator.resume();
        }
    }

    private void onTimeout() {
        mLog.debug(TAG, getAdnetworkName() + ":timeout processing");
        // mStatus is set to TIMEOUT before the failure is reported, so a later getStatus that
        // returns mStatus no longer shows INIT.
        mStatus = GNSAdapteeStatus.TIMEOUT;
        didFailToLoadAdwithError(new GNSException(getAdnetworkName(), GNSException.ERR_ADNW_CERTAIN_TIME_FAILED, null, mAsid));
    }
}

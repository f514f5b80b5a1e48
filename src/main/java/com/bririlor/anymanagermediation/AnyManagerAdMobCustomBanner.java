/*
 * Loads a banner through the Google Mobile Ads AdView on behalf of a mediation request, then
 * relays the view's lifecycle events back to the mediation layer. loadAd reads the JSON server
 * parameter for the ad unit id and a debug flag. If no id is found it fails the request at once;
 * otherwise it builds an AdView sized by the configuration, with this object as its listener.
 * onAdLoaded passes this object to the load callback and keeps the banner callback it gets back,
 * which the click, impression, open and close handlers then use. Load failures go to the load
 * callback instead. getView returns the AdView made by loadAd, so it is null until loadAd gets
 * past the id check.
 */
package com.bririlor.anymanagermediation;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationBannerAd;
import com.google.android.gms.ads.mediation.MediationBannerAdCallback;
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration;

import org.json.JSONObject;

public class AnyManagerAdMobCustomBanner extends AdListener implements MediationBannerAd {

    private final String TAG = AnyManagerAdMobCustomBanner.class.getSimpleName();
    /**
     * Starts false. loadAd changes it only when the JSON has a DBG key: the string "1" turns it on
     * and any other value turns it off. A parameter without DBG keeps the earlier value.
     */
    public boolean debug = false;

    private final MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback;
    /**
     * Null until onAdLoaded stores what onSuccess returns; every event handler except
     * onAdFailedToLoad checks it before use.
     */
    private MediationBannerAdCallback bannerAdCallback;
    private AdView mAdView;
    private final MediationBannerAdConfiguration mediationBannerAdConfiguration;


    public AnyManagerAdMobCustomBanner(MediationBannerAdConfiguration mediationBannerAdConfiguration, MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback> mediationAdLoadCallback) {
        this.mediationBannerAdConfiguration = mediationBannerAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
    }

    public void loadAd() {

        Bundle serverParams = mediationBannerAdConfiguration.getServerParameters();

        // The server parameter is a JSON object holding the ad unit id and an optional debug flag
        String serverParameter = serverParams.getString("parameter","");

        String adId = "";

        // Malformed JSON is only logged, so adId stays empty and the check below fails the
        // request. Example: {"adID":"x","DBG":"0"} gives adId "x" and debug false.
        if(!AnyManagerAdMobCustomEvent.isEmptyString(serverParameter) ){
            try {
                JSONObject jsonObject = new JSONObject(serverParameter);

                adId = jsonObject.optString("adID", "");

                if (jsonObject.has("DBG")) {

                    if (jsonObject.optString("DBG", "").equals("1")) {
                        debug = true;
                    }else {
                        debug = false;
                    }
                }
            } catch (Throwable e) {
                Log.e(TAG, "Could not parse malformed JSON: " + serverParameter, e);

            }
        }


        // An empty parameter, or JSON without adID such as {"DBG":"1"}, ends here with the
        // invalid-request error code, and no AdView is created.
        if (AnyManagerAdMobCustomEvent.isEmptyString(adId)) {
            Log.e(TAG, "Missing adId.");
            mediationAdLoadCallback.onFailure(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST,"Missing adId.",""));
            return;
        }

        // Any throwable while building the view or starting the load, for example from getAdSize
        // or setAdSize, is reported to the load callback as code 1 "AdSize Error" and is not
        // passed to the caller.
        try {

            AdSize size = mediationBannerAdConfiguration.getAdSize();
            mAdView = new AdView(mediationBannerAdConfiguration.getContext());
            mAdView.setAdUnitId(adId);
            mAdView.setAdSize(size);
            // Registering this object as the listener routes the AdView's events to the overrides
            // below.
            mAdView.setAdListener(this);
            AdRequest adRequest = new AdRequest.Builder().build();

            // The load is asynchronous: loadAd returns at once, and the outcome arrives through
            // onAdLoaded or onAdFailedToLoad.
            mAdView.loadAd(adRequest);

        }catch (Throwable e){

            mediationAdLoadCallback.onFailure(new AdError(1,"AdSize Error",""));
        }

    }

    @Override
    public View getView() {
        return mAdView;
    }

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        if (debug) {
            Log.i(TAG, "onAdClicked");
        }
        // Events that arrive before onAdLoaded has stored a callback are dropped.
        if(bannerAdCallback==null){
            return;
        }
        try {
            bannerAdCallback.reportAdClicked();
        } catch (Throwable t) {
            if (debug) {
                Log.e(TAG, "onAdClicked GAM listener failed", t);
            }
        }
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        if (debug) {
            Log.i(TAG, "onAdClosed");
        }

        if(bannerAdCallback==null){
            return;
        }

        try {
            bannerAdCallback.onAdClosed();
        } catch (Throwable t) {
            if (debug) {
                Log.e(TAG, "onAdClose GAM callback failed", t);
            }
        }
    }

    @Override
    public void onAdFailedToLoad(@NonNull LoadAdError error) {
        // The library's error is passed on unchanged to the load callback rather than to
        // bannerAdCallback.
        super.onAdFailedToLoad(error);
        if (debug) {
            Log.i(TAG,"Ad Failed to Load with error: "+error);
        }

        try {
            mediationAdLoadCallback.onFailure(error);
        } catch (Throwable t) {
            if (debug) {
                Log.e(TAG, "onError GAM listener failed", t);
            }
        }
    }

    @Override
    public void onAdImpression() {
        super.onAdImpression();
        if (debug) {
            Log.i(TAG, "onAdImpression");
        }
        if(bannerAdCallback==null){
            return;
        }

        try {
            bannerAdCallback.reportAdImpression();
        } catch (Throwable t) {
            if (debug) {
                Log.e(TAG, "reportAdImpression GAM callback failed", t);
            }
        }
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        if (debug) {
            Log.i(TAG, "onAdLoaded");
        }
        try {
            // If onSuccess throws, bannerAdCallback keeps its previous value, which is null after
            // a first load, so the null checks drop later events.
            bannerAdCallback = mediationAdLoadCallback.onSuccess(this);
        } catch (Throwable t) {
            if (debug) {
                Log.i(TAG, "Banner Ad Loaded GAM callback failed");
            }
        }
    }

    @Override
    public void onAdOpened() {
        super.onAdOpened();
        if (debug) {
            Log.i(TAG, "onAdOpened");
        }
        if(bannerAdCallback==null){
            return;
        }

        try {
            bannerAdCallback.onAdOpened();
        } catch (Throwable t) {
            if (debug) {
                Log.e(TAG, "onAdOpen GAM listener failed", t);
            }
        }
    }


}

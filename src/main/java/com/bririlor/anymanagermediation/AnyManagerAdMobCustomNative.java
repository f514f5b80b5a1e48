/*
 * Loads a native ad through AdLoader for a mediation native request and hands it to mediation
 * wrapped in AnyManagerUnifiedNativeAdMapper. loadAd reads the JSON server parameter for the ad
 * unit id and a debug flag, and fails at once if the id is missing. Otherwise it builds an
 * AdLoader with the configuration's native ad options. The loader's listener either rejects video
 * ads, or stores the ad, wraps it and gets the native callback from onSuccess. The loader's
 * AdListener sends load failures to the load callback and forwards click, impression, open and
 * close events to the stored native callback. Mediation receives the mapper, not this class.
 */
package com.bririlor.anymanagermediation;

import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdCallback;
import com.google.android.gms.ads.mediation.MediationNativeAdConfiguration;
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper;
import com.google.android.gms.ads.nativead.NativeAd;

import org.json.JSONObject;

public class AnyManagerAdMobCustomNative {

    private final String TAG = AnyManagerAdMobCustomNative.class.getSimpleName();
    /**
     * Starts false, and loadAd changes it only when the JSON has a DBG key ("1" turns it on,
     * anything else turns it off). The listeners read it when each event fires.
     */
    public boolean debug = false;

    private final MediationNativeAdConfiguration mediationNativeAdConfiguration;
    private final MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback;
    /**
     * Returned by onSuccess and set only when a non-video ad is accepted; the AdListener's
     * interaction handlers report through it.
     */
    private MediationNativeAdCallback mediationNativeAdCallback;
    /**
     * The accepted ad and its mapper stay referenced from this object after onSuccess.
     */
    private NativeAd mNativeAd;
    private AnyManagerUnifiedNativeAdMapper mapper;

    public AnyManagerAdMobCustomNative(MediationNativeAdConfiguration mediationNativeAdConfiguration, MediationAdLoadCallback<UnifiedNativeAdMapper, MediationNativeAdCallback> mediationAdLoadCallback) {
        this.mediationNativeAdConfiguration = mediationNativeAdConfiguration;
        this.mediationAdLoadCallback = mediationAdLoadCallback;
    }


    public void loadAd() {


        Bundle serverParams = mediationNativeAdConfiguration.getServerParameters();

        // The server parameter is a JSON object holding the ad unit id and an optional debug flag
        String serverParameter = serverParams.getString("parameter","");

        String adId = "";

        // Malformed JSON is only logged, so adId stays empty and the check below fails the
        // request. Example: {"adID":"x"} gives adId "x" and leaves debug as it was.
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

        // An empty parameter, or JSON without adID, ends here with the invalid-request error code,
        // and no AdLoader is built.
        if (AnyManagerAdMobCustomEvent.isEmptyString(adId)) {
            Log.e(TAG, "Missing adId.");
            mediationAdLoadCallback.onFailure(new AdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Missing adId.",""));
            return;
        }

        // The loader sends successful loads to the forNativeAd listener, and sends failures and
        // interaction events to the withAdListener listener.
        AdLoader adLoader = new AdLoader.Builder(mediationNativeAdConfiguration.getContext(), adId)
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {

                        // A null media content counts as no video, so such an ad goes to the
                        // accepted branch. Any throwable in this listener is logged only in debug
                        // mode.
                        try {

                            if(debug){
                                Log.i(TAG,"AdMob NativeAd was loaded.");
                            }

                            // Native ads with video content are rejected
                            if (nativeAd.getMediaContent() != null && nativeAd.getMediaContent().hasVideoContent()) {

                                // The rejected ad is destroyed before failure code 1 is reported,
                                // so nothing is stored and no native callback is created.
                                AdError error = new AdError(1,"Can not play Video Native Ads","");
                                nativeAd.destroy();
                                mediationAdLoadCallback.onFailure(error);

                                if(debug) {
                                    Log.e(TAG, "AdMob NativeAd failed to load with error: " + error);
                                }
                            }else {
                                // The ad is stored first, then wrapped, and the wrapper is passed
                                // to onSuccess; the callback it returns is kept for later events.
                                mNativeAd = nativeAd;
                                mapper = new AnyManagerUnifiedNativeAdMapper(mNativeAd);
                                mediationNativeAdCallback = mediationAdLoadCallback.onSuccess(mapper);
                            }
                        }catch (Throwable t){
                            if(debug){
                                Log.e(TAG,"onAdLoaded AdMob listener failed",t);
                            }
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    // The loader's error is passed on unchanged to the load callback.
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        if(debug){
                            Log.e(TAG,"AdMob NativeAd failed to load with error: " + loadAdError);
                        }
                        try{
                            mediationAdLoadCallback.onFailure(loadAdError);
                        }catch (Throwable t){
                            if(debug){
                                Log.e(TAG,"onAdFailedToLoad GAM listener failed",t);
                            }
                        }
                    }
                    // Click, impression, open and close come through the loader's AdListener and
                    // are relayed to the native callback obtained on success.
                    @Override
                    public void onAdClicked() {
                        if(debug){
                            Log.i(TAG,"onAdClicked");
                        }
                        try {
                            mediationNativeAdCallback.reportAdClicked();
                        }catch (Throwable t){
                            if(debug){
                                Log.e(TAG,"onAdClicked GAM listener failed",t);
                            }
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        if(debug){
                            Log.i(TAG,"onAdImpression");
                        }
                        try {
                            mediationNativeAdCallback.reportAdImpression();
                        }catch (Throwable t){
                            if(debug){
                                Log.e(TAG,"onAdImpression GAM listener failed",t);
                            }
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        if(debug){
                            Log.i(TAG,"onAdOpened");
                        }
                        try{
                            mediationNativeAdCallback.onAdOpened();
                        }catch (Throwable t){
                            if(debug){
                                Log.e(TAG,"onAdOpened GAM listener failed",t);
                            }
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        if(debug){
                            Log.i(TAG,"onAdClosed");
                        }
                        try{
                            mediationNativeAdCallback.onAdClosed();
                        }catch (Throwable t){
                            if(debug){
                                Log.e(TAG,"onAdClosed GAM listener failed",t);
                            }
                        }
                    }
                })
                .withNativeAdOptions(mediationNativeAdConfiguration.getNativeAdOptions())
                .build();

        // A plain request is sent, and loadAd returns before either listener fires.
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}

/*
 * Wraps an AdMob banner so the SDK's mediation layer can drive it through the
 * GNAdCustomEventBanner interface. requestBannerAd reads debug and test-device settings from the
 * mediation bundle, takes the ad unit ID from the parameter string, checks the size, then builds
 * an AdView with this object as its AdListener and starts the load. AdMob callbacks arrive on the
 * AdListener overrides and are forwarded to the listener stored by requestBannerAd, so that
 * request must come first. onPause, onResume and onDestroy act on the AdView only while one
 * exists.
 */
package jp.co.privonia.gnadsdk.mediation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.util.Arrays;

import jp.co.privonia.gnadsdk.banner.GNAdSize;

// AdMob
public class GNAdMediationAdmobAdapter extends AdListener implements GNAdCustomEventBanner {

	// デバッグモード
	private boolean debugMode = false;
	
	// テストデバイスIDの場合
	private String testDeviceId = null;
	
	// 広告View
	private AdView adView = null;
	
	// 広告リスナ
	private GNAdCustomEventBannerListener listener = null;


	// 広告をロードしました。
	@Override
	public void onAdLoaded() {
		if (debugMode) {
			Log.i("GNAdSDK", "[GNAdMediationAdmobAdapter] onAdLoaded");
		}
		// Passes the AdView built in requestBannerAd, so the caller receives the view it should
		// place.
		listener.onAdLoaded(this.adView);
	}

	// 広告のロード中にエラーが発生しました。
	// @param errorCode エラーコード
	public void onAdFailedToLoad(int errorCode) {
		if (debugMode) {
			Log.i("GNAdSDK", "[GNAdMediationAdmobAdapter] onAdFailedToLoad");
		}
		// Forwards AdMob's error code to the mediation listener unchanged.
		listener.onAdFailedToLoad(errorCode);
	}

	// 広告は、ユーザーのスクリーンを埋めています。
	@Override
	public void onAdOpened() {
		if (debugMode) {
			Log.i("GNAdSDK", "[GNAdMediationAdmobAdapter] onAdOpened");
		}
		listener.onAdOpened();
	}
	
	// 広告が閉じられました。
	@Override
	public void onAdClosed() {
		if (debugMode) {
			Log.i("GNAdSDK", "[GNAdMediationAdmobAdapter] onAdClosed");
		}
		// A close is reported as a click first and then as a close, so listeners see both events
		// in that order.
		listener.onAdClicked();
		listener.onAdClosed();
	}

	// ユーザーは、このアプリケーションを離れる、例えば開くとGoogle Playストア、ブラウザ、または電話のアプリケーション。
	public void onAdLeftApplication() {
		if (debugMode) {
			Log.i("GNAdSDK", "[GNAdMediationAdmobAdapter] onAdLeftApplication");
		}
		// Leaving the app is also counted as a click before the leave event is forwarded.
		listener.onAdClicked();
		listener.onAdLeftApplication();
	}

	/**
	 * バナー広告のリクエスト
	 */
	@Override
	public void requestBannerAd(Context appContext, GNAdCustomEventBannerListener listener, String activityPackage, String parameter, GNAdSize targetAdSize, Bundle mediationInfo) {
		String adUnitId;
	
		// デバッグモード
		if (mediationInfo != null){
			// When the bundle is null, the debug flag and test device ID keep whatever an earlier
			// request set.
			debugMode = mediationInfo.getBoolean("DebugMode");
		}
		
		// テストデバイスID設定
		if (mediationInfo != null){
			testDeviceId = mediationInfo.getString("AdmobTestDevice");
		}
		
		// Stored before validation, but the failure paths below report through the parameter
		// directly.
		this.listener = listener;
		
		// 任意パラメータからadUnitIDを取得
		if (parameter == null || parameter.length() == 0) {
			Log.e("GNAdSDK", "[GNAdMediationAdmobAdapter] requestBannerAd : " + activityPackage + " Mediation Parameter AppId is empty.");
			listener.onAdFailedToLoad(1);
			return;
		}
		
		// Only the first comma-separated entry is used, e.g. "abc,xyz" gives "abc"; a parameter of
		// just "," splits to an empty array and falls to the empty-ID branch.
		String[] info = parameter.split(",");
		if (info.length > 0){
			adUnitId = info[0];
		} else {
			adUnitId = "";
		}

		// 広告サイズの指定がおかしい
		if (targetAdSize.w < 0 && targetAdSize.w != AdSize.FULL_WIDTH ||
				targetAdSize.h < 0 && targetAdSize.h != AdSize.AUTO_HEIGHT
				) {
				
			// A negative width passes only as AdMob's FULL_WIDTH sentinel and a negative height
			// only as AUTO_HEIGHT; e.g. 320x-5 is rejected here. Because && binds tighter than ||,
			// each dimension is tested on its own.
			Log.e("GNAdSDK", "[GNAdMediationAdmobAdapter] requestBannerAd : " + activityPackage + " Invalid GNAdSize:" + targetAdSize.w + "x" + targetAdSize.h);
			listener.onAdFailedToLoad(1);
			return;
		} 
		
		// 広告サイズを変換
		AdSize adSize = new AdSize(targetAdSize.w, targetAdSize.h);
		if (debugMode) {
			Log.i("GNAdSDK", "[GNAdMediationAdmobAdapter] requestBannerAd : " + activityPackage + " AdSize=" + adSize.toString() + " adUnitID=" + adUnitId + " start.");
		}
		
		//レイアウトにAdViewを設定
		this.adView = new AdView(appContext.getApplicationContext());
		this.adView.setAdUnitId(adUnitId);
		this.adView.setAdSize(adSize);
		this.adView.setAdListener(this);

		// AdMob Admob Requestを設定
		AdRequest adRequest;
		// setRequestConfiguration is process-wide in MobileAds, so the test IDs apply to every
		// later request; when no ID is configured, the existing global configuration is left
		// untouched.
		if (testDeviceId != null){
			// Test devices are set on the RequestConfiguration since AdRequest.Builder lost addTestDevice.
			MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().setTestDeviceIds(Arrays.asList(
				"B3EEABB8EE11C2BE770B684D95219ECB", // Emulator simulator
				testDeviceId)).build());
			adRequest = new AdRequest.Builder()
				.build();
		} else {
			adRequest = new AdRequest.Builder().build();
		}
		
		// AdRequest リクエストをセット
		this.adView.loadAd(adRequest);
	}
	
	// 終了
	@Override
	public void onDestroy() {
		if (this.adView != null) {
			this.adView.destroy();
			// The listener is cleared only here, when an AdView exists, so that no further
			// callbacks reach the mediation layer after destruction.
			this.adView = null;
			this.listener = null;
		}
	}
	
	// ポーズ
	@Override
	public void onPause() {
		if (this.adView != null) {
			this.adView.pause();
		}
	}
	
	// 再開
	@Override
	public void onResume() {
		if (this.adView != null) {
			this.adView.resume();
		}
	}
}

/*
 * Reads the IAB consent values that a consent tool keeps in the app's default SharedPreferences
 * (the GDPR-applies flag, the TC string and the US privacy string) and turns them into consent and
 * opt-out settings for each ad network. applyPrivacySettings reads the values once and hands them
 * to eight setters, one per mediation network. Each setter runs in its own try/catch, so an
 * exception in one network's calls is logged and the rest still run. The companion builds AdMob
 * requests from the same preference keys. parseUSPrivacyOptOut is the single rule every setter
 * uses to read a sale opt-out from the US privacy string.
 */
package com.example.yourapp

import android.content.Context
import android.os.Bundle
import android.preference.PreferenceManager
import android.util.Log
import com.amazon.admob_adapter.APSAdMobCustomInterstitialEvent
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.MRAIDPolicy
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.ads.mediation.pangle.PangleMediationAdapter
import com.google.android.gms.ads.AdRequest
import com.mbridge.msdk.MBridgeSDK
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.moloco.sdk.publisher.privacy.MolocoPrivacy
import com.unity3d.ads.metadata.MetaData
import com.vungle.ads.VunglePrivacySettings

/**
 * The context is used both to open the default SharedPreferences and as the argument that several
 * SDK calls take.
 */
class MediationPrivacyManager(private val context: Context) {

    companion object {
        private const val TAG = "MediationPrivacy"
        
        /**
         * AdMob用のAdRequestを作成（プライバシーと拡張バンドルを自動設定）
         */
        fun createAdRequest(context: Context, bundle: Bundle? = null): AdRequest {
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
            // A missing key gives 0, so GDPR is treated as not applying until the value 1 is
            // stored.
            val gdprApplies = sharedPreferences.getInt("IABTCF_gdprApplies", 0)
            // getString returns a nullable String, so the elvis fallback keeps both strings
            // non-null for the length checks below.
            val tcString = sharedPreferences.getString("IABTCF_TCString", "") ?: ""
            val uspString = sharedPreferences.getString("IABUSPrivacy_String", "") ?: ""
            
            val adRequestBuilder = AdRequest.Builder()
            
            // プライバシー設定を適用
            if (gdprApplies == 1 || uspString.length > 0) {
                // The privacy bundle is only built when at least one regulation signal exists;
                // with gdprApplies 0 and an empty US string the request carries no AdMob network
                // extras.
                val privacyBundle = Bundle()
                
                if (gdprApplies == 1) {
                    // The gdpr value written here is always 1, since this branch runs only when
                    // gdprApplies equals 1; the TC string is passed as is, even when empty.
                    privacyBundle.putInt("gdpr", gdprApplies)
                    privacyBundle.putString("consent_string", tcString)
                }
                if (uspString.length > 0) {
                    privacyBundle.putString("us_privacy", uspString)
                }
                
                // AdMob Adapterのプライバシー設定
                adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, privacyBundle)
            }
            
            // 拡張バンドルが提供された場合は、Amazon APS用のcustom event extras bundleを設定
            bundle?.let {
                // The caller's bundle is attached as custom event extras for the APS interstitial
                // event class, separately from the privacy bundle; a null bundle adds nothing.
                adRequestBuilder.addCustomEventExtrasBundle(
                    APSAdMobCustomInterstitialEvent::class.java,
                    it
                )
            }
            
            return adRequestBuilder.build()
        }
        
        /**
         * Reads the third character of the US privacy string as the opt-out-of-sale flag: "1YYN"
         * gives true, "1YNN" gives false, and any string shorter than three characters, the empty
         * one included, gives false.
         */
        private fun parseUSPrivacyOptOut(uspString: String): Boolean {
            if (uspString.length < 3) return false
            return uspString[2] == 'Y'
        }
    }
    
    /**
     * Each call re-reads the preferences, so calling it again after the stored consent changes
     * pushes the new values to every network.
     */
    fun applyPrivacySettings() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        
        // IAB 値を取得
        val gdprApplies = sharedPreferences.getInt("IABTCF_gdprApplies", 0)
        val tcString = sharedPreferences.getString("IABTCF_TCString", "") ?: ""
        val uspString = sharedPreferences.getString("IABUSPrivacy_String", "") ?: ""
        
        Log.d(TAG, "=== Privacy Configuration ===")
        Log.d(TAG, "GDPR適用: $gdprApplies")
        // Only whether the TC string is set is logged, not its content, while the US privacy
        // string is logged in full.
        Log.d(TAG, "TC String: ${if (tcString.length > 0) "設定済み" else "未設定"}")
        Log.d(TAG, "US Privacy: ${if (uspString.length > 0) uspString else "未設定"}")
        
        // 各メディエーターにプライバシー設定を適用
        setAppLovinPrivacy(gdprApplies, tcString, uspString)
        setUnityAdsPrivacy(gdprApplies, tcString, uspString)
        setPanglePrivacy(gdprApplies, tcString, uspString)
        setVunglePrivacy(gdprApplies, tcString, uspString)
        // Amazon gets no TC string; its setter reads the purpose consents key from preferences
        // itself.
        setAmazonPrivacy(gdprApplies, uspString)
        setDTExchangePrivacy(gdprApplies, tcString, uspString)
        setMoLocoPrivacy(gdprApplies, tcString, uspString)
        setMintegralPrivacy(gdprApplies, tcString, uspString)
    }
    
    private fun setAppLovinPrivacy(gdprApplies: Int, tcString: String, uspString: String) {
        try {
            if (gdprApplies == 1) {
                // Consent is inferred from the TC string being non-empty, not from its content:
                // gdprApplies 1 with an empty TC string sets hasUserConsent to false.
                AppLovinPrivacySettings.setHasUserConsent(tcString.length > 0, context)
                Log.d(TAG, "AppLovin GDPR: hasUserConsent=${tcString.length > 0}")
            }
            
            // No CCPA call is made for AppLovin unless a US privacy string is stored; the same
            // guard is used by the other setters.
            if (uspString.length > 0) {
                val doNotSell = parseUSPrivacyOptOut(uspString)
                AppLovinPrivacySettings.setDoNotSell(doNotSell, context)
                Log.d(TAG, "AppLovin CCPA: doNotSell=$doNotSell")
            }
            
            // AppLovinの音声設定（ミュート）
            AppLovinSdk.getInstance(context).settings.isMuted = true
            
            Log.d(TAG, "AppLovin privacy settings applied")
        } catch (e: Exception) {
            // Any exception from the AppLovin calls, the mute setting included, is caught here and
            // only logged, so applyPrivacySettings goes on to Unity Ads.
            Log.d(TAG, "AppLovin not available: ${e.message}")
        }
    }
    
    private fun setUnityAdsPrivacy(gdprApplies: Int, tcString: String, uspString: String) {
        try {
            if (gdprApplies == 1) {
                // A new MetaData object is created and committed per regulation, so GDPR and CCPA
                // values are written in two separate commits.
                val metaData = MetaData(context)
                metaData.set("gdpr.consent", tcString.length > 0)
                metaData.commit()
                Log.d(TAG, "UnityAds GDPR: consent=${tcString.length > 0}")
            }
            
            // UnityAds CCPA設定
            if (uspString.length > 0) {
                val doNotSell = parseUSPrivacyOptOut(uspString)
                val metaData = MetaData(context)
                // Unity's value is the inverse of the opt-out: "1YYN" gives doNotSell true and
                // privacy.consent false.
                metaData.set("privacy.consent", !doNotSell)
                metaData.commit()
                Log.d(TAG, "UnityAds CCPA: privacy.consent=${!doNotSell}")
            }
            
            Log.d(TAG, "UnityAds privacy settings applied")
        } catch (e: Exception) {
            Log.d(TAG, "UnityAds not available: ${e.message}")
        }
    }
    
    private fun setPanglePrivacy(gdprApplies: Int, tcString: String, uspString: String) {
        try {
            // Pangleプライバシー設定
            if (gdprApplies == 1) {
                // Pangle takes integers, so the consent and opt-out booleans are mapped to 1 or 0.
                PangleMediationAdapter.setGDPRConsent(if (tcString.length > 0) 1 else 0)
                Log.d(TAG, "Pangle GDPR: consent=${tcString.length > 0}")
            }
            
            if (uspString.length > 0) {
                val optedOut = parseUSPrivacyOptOut(uspString)
                PangleMediationAdapter.setDoNotSell(if (optedOut) 1 else 0)
                Log.d(TAG, "Pangle CCPA: optedOut=$optedOut")
            }
            
            Log.d(TAG, "Pangle privacy settings configured")
        } catch (e: Exception) {
            Log.d(TAG, "Pangle not available: ${e.message}")
        }
    }
    
    private fun setVunglePrivacy(gdprApplies: Int, tcString: String, uspString: String) {
        try {
            if (gdprApplies == 1) {
                VunglePrivacySettings.setGDPRStatus(tcString.length > 0, "1.0.0")
                Log.d(TAG, "Vungle GDPR: status=${tcString.length > 0}")
            }
            
            if (uspString.length > 0) {
                val optedOut = parseUSPrivacyOptOut(uspString)
                // Vungle's CCPA status is passed as the inverse of the opt-out flag, so true means
                // the user has not opted out.
                VunglePrivacySettings.setCCPAStatus(!optedOut)
                Log.d(TAG, "Vungle CCPA: status=${!optedOut}")
            }
            
            Log.d(TAG, "Vungle privacy settings applied")
        } catch (e: Exception) {
            Log.d(TAG, "Vungle not available: ${e.message}")
        }
    }
    
    private fun setAmazonPrivacy(gdprApplies: Int, uspString: String) {
        try {
            // The branches are checked in order, so when GDPR applies the US privacy string is
            // ignored for Amazon even if present; only with neither signal is geolocation allowed
            // by default.
            val allowGeoLocation = when {
                gdprApplies == 1 -> {
                    // GDPRの場合、IABTCF_PurposeConsentsから取得
                    val purposeConsents = PreferenceManager.getDefaultSharedPreferences(context)
                        .getString("IABTCF_PurposeConsents", "") ?: ""
                    
                    // インデックス1（Purpose 2）の同意状態をチェック
                    if (purposeConsents.getOrNull(1) == '1') {
                        // For example, purpose consents "11000" has '1' at index 1 and allows
                        // geolocation, while "10" or an empty string disallows it because
                        // getOrNull yields '0' or null.
                        Log.d(TAG, "Amazon APS: useGeoLocation=true (GDPR with consent)")
                        true
                    } else {
                        Log.d(TAG, "Amazon APS: useGeoLocation=false (GDPR without consent)")
                        false
                    }
                }
                uspString.length > 0 -> {
                    val allowLocation = !parseUSPrivacyOptOut(uspString)
                    Log.d(TAG, "Amazon APS: useGeoLocation=$allowLocation (CCPA)")
                    allowLocation
                }
                else -> {
                    Log.d(TAG, "Amazon APS: useGeoLocation=true (No privacy regulation)")
                    true
                }
            }
            
            AdRegistration.useGeoLocation(allowGeoLocation)
            // The MRAID policy is set on every successful pass, whatever the consent outcome.
            AdRegistration.setMRAIDPolicy(MRAIDPolicy.CUSTOM)
            Log.d(TAG, "Amazon APS privacy settings applied")
        } catch (e: Exception) {
            Log.d(TAG, "Amazon APS not available: ${e.message}")
        }
    }
    
    private fun setDTExchangePrivacy(gdprApplies: Int, tcString: String, uspString: String) {
        try {
            // Digital Turbine (DT Exchange) プライバシー設定
            if (uspString.length > 0) {
                // Only the raw US privacy string is forwarded; this setter makes no GDPR call, and
                // the GDPR branch below only logs.
                InneractiveAdManager.setUSPrivacyString(uspString)
                Log.d(TAG, "DT Exchange USPrivacy: $uspString")
            }
            
            // GDPR設定の場合はTC Stringが自動的に読み取られる
            if (gdprApplies == 1) {
                Log.d(TAG, "DT Exchange GDPR: applies (TC String自動読み取り)")
            }
            
            Log.d(TAG, "DT Exchange privacy settings applied")
        } catch (e: Exception) {
            Log.d(TAG, "DT Exchange not available: ${e.message}")
        }
    }
    
    private fun setMoLocoPrivacy(gdprApplies: Int, tcString: String, uspString: String) {
        try {
            // GDPR非適用、またはTC Stringがある場合は同意ありとみなす
            val hasUserConsent = !(gdprApplies == 1 && tcString.length <= 0)
            val doNotSell = if (uspString.length > 0) parseUSPrivacyOptOut(uspString) else false
            
            MolocoPrivacy.setPrivacy(
                MolocoPrivacy.PrivacySettings(
                    hasUserConsent,
                    false,
                    doNotSell
                )
            )
            Log.d(TAG, "MoLoco privacy settings applied - GDPR: $hasUserConsent, DoNotSell: $doNotSell")
        } catch (e: Exception) {
            Log.d(TAG, "MoLoco settings error: ${e.message}")
        }
    }
    
    private fun setMintegralPrivacy(gdprApplies: Int, tcString: String, uspString: String) {
        try {
            // The Mintegral SDK instance is fetched first; if that call throws, neither consent
            // nor opt-out is set and only the error is logged.
            val sdk: MBridgeSDK = MBridgeSDKFactory.getMBridgeSDK()
            
            if (gdprApplies == 1) {
                sdk.setConsentStatus(context, if (tcString.length > 0) 1 else 0)
                Log.d(TAG, "Mintegral GDPR: consent=${tcString.length > 0}")
            }
            
            if (uspString.length > 0) {
                val optedOut = parseUSPrivacyOptOut(uspString)
                // The US opt-out flag is passed straight to the do-not-track status, so "1YYN"
                // sets it to true.
                sdk.setDoNotTrackStatus(context, optedOut)
                Log.d(TAG, "Mintegral CCPA: doNotTrack=$optedOut")
            }
            
            Log.d(TAG, "Mintegral privacy settings applied")
        } catch (e: Exception) {
            Log.d(TAG, "Mintegral settings error: ${e.message}")
        }
    }
    
    /**
     * Logs every stored preference whose key starts with IABTCF_ or IABUS, values included; other
     * keys are skipped, and only the header line appears when none match.
     */
    fun debugPrintIABValues() {
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
        
        Log.d(TAG, "=== IAB TCF 2.0 Values ===")
        val allPrefs = sharedPreferences.all
        allPrefs.forEach { (key, value) ->
            if (key.startsWith("IABTCF_") || key.startsWith("IABUS")) {
                Log.d(TAG, "$key = $value")
            }
        }
    }
}

/*
 * Carries an error code, a message and the ad network name for SDK failures, with fixed English
 * messages chosen by code. Constructors that take no network name fill in ADNETWORK_PRIVONIA.
 * Constructors without a message, and the four-argument one when given a null or empty message,
 * look one up through codeMessage. getMessage returns the stored field rather than the Throwable
 * detail, which the constructors never set.
 */
package jp.co.privonia.gnadsdk.common;

/**
 * A checked exception, so callers must declare or catch it unless it is rethrown as in
 * GNBanner.parseBanners.
 */
public class GNSException extends Exception {

    /**
     * Only the four-argument constructor sets the ad source id; every other instance returns "".
     */
    protected String adsourceId = "";
    protected String adnetworkName;
    protected int code;
    protected String message;

    /**
     * Codes are plain ints compared by value in codeMessage; a code without a branch there, such
     * as ERR_MEDIA_URL_BLACKLISTED, gets the generic fallback text.
     */
    public static final int ERR_OTHER = 9001;
    public static final int ERR_STATUS_CODE_IS_NOT_OK = 1011;
    public static final int ERR_NETWORK_ERROR = 1001;
    public static final int ERR_NO_EXISTS_ZONE_INFO = 1101;
    public static final int ERR_NO_EXISTS_ZONE_SOURCES = 1201;
    public static final int ERR_AD_SHOW_LIMIT_OVER = 10531;
    public static final int ERR_AD_SHOW_CANNOT = 10511;
    public static final int ERR_AD_SHOW_PLAYING = 10521;
    public static final int ERR_AD_SHOW_RATE = 10541;
    public static final int ERR_BANNER_APP_ID_IS_REQUIRED = 30001;
    public static final int ERR_BANNER_INVALID_BANNER_DATA = 30002;
    public static final int ERR_BANNER_EMPTY = 30003;
    public static final int ERR_ADNW_INIT_FAILED = 80001;
    public static final int ERR_ADNW_OUT_OF_STOCK = 80011;
    public static final int ERR_ADNW_AD_START_FAILED = 80021;
    public static final int ERR_ADNW_AD_END_FAILED = 80031;
    public static final int ERR_ADNW_INCENTIVE_FAILED = 80041;
    public static final int ERR_ADNW_CERTAIN_TIME_FAILED = 81001;
    public static final int ERR_SDK_ADAPTER_VERSION_COMPATIBILITY = 81011;
    public static final int ERR_ADNW_OTHER = 89001;
    // VAST
    //VastUrl取得失敗
    public static final int ERR_VAST_REQUEST = 20001;
    //VastXml内容不正
    public static final int ERR_VAST_INVALID_XML = 20011;
    //Vastトラッキングイベント送信失敗
    public static final int ERR_VAST_TRACKING_REQUEST = 20021;
    //MediaFile取得失敗
    public static final int ERR_MEDIA_FILE_REQUEST = 21001;
    //MediaFileサイズ上限超え
    public static final int ERR_MEDIA_FILE_MAX_SIZE = 21011;
    //MediaFile URL ブラックリスト
    public static final int ERR_MEDIA_URL_BLACKLISTED = 21012;
    /**
     * The network name used by the constructors that take no adnetworkName.
     */
    public static final String ADNETWORK_PRIVONIA = "ExampleAdNetwork";

    /**
     * Stores the message exactly as given, so null or "" is kept, unlike in the four-argument
     * form.
     */
    public GNSException(String adnetworkName, int code, String message) {
        this.adnetworkName = adnetworkName;
        this.code = code;
        this.message = message;
    }

    public GNSException(String adnetworkName, int code, String message, String adsourceId) {
        this.adnetworkName = adnetworkName;
        this.code = code;
        // For example, new GNSException(name, ERR_BANNER_EMPTY, "", id) has the message "Banner
        // data is empty.".
        if (message != null && !message.equals("")) {
            this.message = message;
        } else {
            this.message = codeMessage(code);
        }
        this.adsourceId = adsourceId;
    }

    /**
     * GNBanner.parseBanners uses this form with the JSON parser's message, which replaces the
     * fixed text for the code.
     */
    public GNSException(int code, String message) {
        this.code = code;
        this.message = message;
        this.adnetworkName = ADNETWORK_PRIVONIA;
    }

    public GNSException(String adnetworkName, int code) {
        this.adnetworkName = adnetworkName;
        this.code = code;
        this.message = codeMessage(code);
    }

    /**
     * For example, new GNSException(ERR_BANNER_INVALID_BANNER_DATA) gives the message "Invalid
     * banner data." and the default network name.
     */
    public GNSException(int code) {
        this.code = code;
        this.message = codeMessage(code);
        this.adnetworkName = ADNETWORK_PRIVONIA;
    }

    public String getAdnetworkName() {
        return this.adnetworkName;
    }

    public String getAdsourceId() {
        return this.adsourceId;
    }

    public int getCode() {
        return this.code;
    }

    /**
     * Overridden because super is never passed a message; without this override getMessage would
     * return null.
     */
    @Override
    public String getMessage() {
        return this.message;
    }

    /**
     * A linear if chain from code to text. It is protected, so a subclass can override it; because
     * constructors call it, that override runs before the subclass's own fields are initialized.
     */
    protected String codeMessage(int code) {
        if (code == GNSException.ERR_NETWORK_ERROR) {
            return "Network error.";
        } else if (code == GNSException.ERR_STATUS_CODE_IS_NOT_OK) {
            return "statuscode is not ok.";
        } else if (code == GNSException.ERR_NO_EXISTS_ZONE_INFO) {
            return "Could not get Zone information.";
        } else if (code == GNSException.ERR_NO_EXISTS_ZONE_SOURCES) {
            return "Could not get Zone Adsource.";
        } else if (code == GNSException.ERR_AD_SHOW_LIMIT_OVER) {
            return "Ad playback limit exceeded.";
        } else if (code == GNSException.ERR_AD_SHOW_CANNOT) {
            return "Ad is not ready.";
        } else if (code == GNSException.ERR_AD_SHOW_PLAYING) {
            return "You are already playing.";
        } else if (code == GNSException.ERR_AD_SHOW_RATE) {
            return "Ad could not be acquired due to ad distribution ratio.";
        } else if (code == GNSException.ERR_BANNER_APP_ID_IS_REQUIRED) {
            return "App Id is required.";
        } else if (code == GNSException.ERR_BANNER_INVALID_BANNER_DATA) {
            return "Invalid banner data.";
        } else if (code == GNSException.ERR_BANNER_EMPTY) {
            return "Banner data is empty.";
        } else if (code == GNSException.ERR_ADNW_INIT_FAILED) {
            return "Failed to initialize ADNW.";
        } else if (code == GNSException.ERR_ADNW_OUT_OF_STOCK) {
            return "ADNW stock outage occurred.";
        } else if (code == GNSException.ERR_ADNW_AD_START_FAILED) {
            return "ADNW ad playback failed.";
        } else if (code == GNSException.ERR_ADNW_AD_END_FAILED) {
            return "ADNW ad playback ended failing.";
        } else if (code == GNSException.ERR_ADNW_INCENTIVE_FAILED) {
            return "I failed to grant ADNW's reward to you.";
        } else if (code == GNSException.ERR_ADNW_CERTAIN_TIME_FAILED) {
            return "ADNW could not be loaded within a certain period of time.";
        } else if (code == GNSException.ERR_SDK_ADAPTER_VERSION_COMPATIBILITY) {
            return "GNAdSDK and adapter version are not compatibility. ";
        } else if (code == GNSException.ERR_ADNW_OTHER) {
            return "An error occurred in ADNW.";
        } else if (code == GNSException.ERR_OTHER) {
            return "An error occurred.";
        } else if (code == GNSException.ERR_VAST_REQUEST) {
            return "The VastUrl request failed.";
        } else if (code == GNSException.ERR_VAST_INVALID_XML) {
            return "The format of VastXml is invalid.";
        } else if (code == GNSException.ERR_VAST_TRACKING_REQUEST) {
            return "Vast tracking event request failed.";
        } else if (code == GNSException.ERR_MEDIA_FILE_REQUEST) {
            return "The MediaFile request failed.";
        } else if (code == GNSException.ERR_MEDIA_FILE_MAX_SIZE) {
            return "MediaFile is larger than the disk cap.";
        } else {
            // Reached by every code not listed above, including negative or unknown values.
            return "An exception error occurred.";
        }
    }
}

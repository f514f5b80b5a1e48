/*
 * Holds the constants the app shares across packages: billing product ids and analytics tap-point
 * names, time spans in milliseconds for the trial, upgrade dialogs and smart pass checks, bundled
 * sound entries, storage directory and backup file names, SharedPreferences file names and keys,
 * deep sleep level tables, and an English HTTP-style date formatter fixed to GMT. Apart from field
 * initializers, the only logic is the LoginType ordinal lookup and the static block that sets the
 * formatter's time zone when the class loads.
 */
package jp.co.evrerio.sleep.common;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import jp.co.evrerio.deepsleep.pokemedi.BuildConfig;
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData;
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData.SoundType;

public class CommonConsts {

	public static final String LOGTAG = "Tracking";
	
	/**
	 * A compile-time false constant, so branches written as if (DEBUG) are dropped by javac and
	 * cost nothing at run time.
	 */
	public static final boolean DEBUG = false;

	/**
	 * 30 days in milliseconds minus one: 30*24*60*60*1000 = 2,592,000,000 is above
	 * Integer.MAX_VALUE (2,147,483,647), so the (long) cast on the first factor is what keeps the
	 * product from overflowing; the result is 2,591,999,999.
	 */
	public static final long TRIAL_RERIOD_TIME = (long)30 * 24 * 60 * 60 * 1000 - 1;

	public static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";   
	
	public static final int ALARM_TITLE_LENGTH = 10;

	/**
	 * The app's API server (Retrofit base URL, ends with "/"): set by the build, which points it at
	 * the server stand-in on this machine.
	 */
	public static final String SERVER_URL = BuildConfig.SERVER_URL;

	public static final String PREMINUM_PURCHASE_ITEM_ID = "premium_yearly";

	public static final String PREMINUM_CAMPAIGN_PURCHASE_ITEM_ID = "premium_yearly_campaign";

	public static final String PREMINUM_MONTHLY_PURCHASE_ITEM_ID = "premium_monthly";

	/**
	 * Where a purchase was started from, for analytics (BillingClientManager), indexed by tap point.
	 */
	public static final String[] BILLING_TAP_POINT_NAMES = {"menu", "promotion_dialog", "promotion_dialog",
			"first_time_free", "first_time_free", "release_promotion", "release_promotion", "sound_buy", "sound_buy",
			"snore_favorite", "common_setting", "common_setting", "smart_pass", "sleep_analysis_index",
			"summary_detail", "report_top", "report_top", "report_top", "record_top", "report_record", "record_top",
			"report_top", "summary_detail", "common_setting", "sleep_analysis", "top", "top", "top",
			"campaign_first_time", "campaign_second_time"};

	/** A monthly member is offered the yearly upgrade this long after joining, then again after RESHOW. */
	public static final long PREF_PREMIUM_UPGRADE_DIALOG_TIME_TO_SHOW = 30L * 24 * 60 * 60 * 1000;

	/**
	 * 14 days = 1,209,600,000 ms; the L suffix keeps the arithmetic in long, as in TIME_TO_SHOW,
	 * whose 2,592,000,000 would not fit in an int.
	 */
	public static final long PREF_PREMIUM_UPGRADE_DIALOG_TIME_TO_RESHOW = 14L * 24 * 60 * 60 * 1000;

	/** How long a smart pass authorisation stays valid without a new check. */
	public static final long SMART_PASS_GRACE_PERIOD_DATE = 7L * 24 * 60 * 60 * 1000;

	/**
	 * One day, 86,400,000 ms.
	 */
	public static final long SMART_PASS_GRACE_PERIOD_DIVISION_DATE = 24L * 60 * 60 * 1000;

	/** Ordinals are the openid_type values the server knows. */
	public enum LoginType {
		/**
		 * Declaration order is part of the contract because valueOf(int) maps by ordinal, so
		 * inserting or reordering constants changes what every stored number means.
		 */
		NONE, FACEBOOK, TWITTER, GOOGLE, LINE, APPLE;

		/**
		 * Overloads the generated valueOf(String) with a range-checked ordinal lookup that never
		 * throws: valueOf(3) gives GOOGLE, while -1 or 6 (one past APPLE) fall back to NONE; each
		 * values() call returns a fresh array copy.
		 */
		public static LoginType valueOf(int ordinal) {
			return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : NONE;
		}
	}

	/**
	 * Seven bundled sounds alternating ALARM and SLEEP_INC entries, with alarm files a006 to a009
	 * and sleep files s006 to s008.
	 */
	public static final OriginalSoundData[] PRESENT_SOUND_ARRARY = {
			new OriginalSoundData("Refreshing", "a006.mp4", SoundType.ALARM),
			new OriginalSoundData("Waves to relax", "s006.mp4", SoundType.SLEEP_INC),
			new OriginalSoundData("Someday in mornig", "a007.mp4", SoundType.ALARM),
			new OriginalSoundData("Urban rain", "s007.mp4", SoundType.SLEEP_INC),
			new OriginalSoundData("Bossa", "a008.mp4", SoundType.ALARM),
			new OriginalSoundData("Rumbling", "s008.mp4", SoundType.SLEEP_INC),
			new OriginalSoundData("Morning in forest", "a009.mp4", SoundType.ALARM),
	};

	/**
	 * A single SLEEP_INC sound kept outside PRESENT_SOUND_ARRARY, continuing its file numbering
	 * with s009.
	 */
	public static final OriginalSoundData REVIEW_PRESENT_SOUND = new OriginalSoundData("Summer night", "s009.mp4", SoundType.SLEEP_INC);

	public static final String PREFIX_ASSETS_FILE = "assets:";

	/**
	 * These directory names each end with a slash, so joining them needs no separator: DIR_NAME +
	 * ALARM_DIR_NAME yields "DeepSleepAlarm/alarm/".
	 */
	public static final String DIR_NAME = "DeepSleepAlarm/";

	public static final String CACHE_DIR_NAME = "cache/";

	public static final String ALARM_DIR_NAME = "alarm/";

	public static final String SLEEP_INCLUDE_DIR_NAME = "sleep/";
	
	public static final String ORIGINSL_SOUND_LIST_FILE_NAME = "list.txt";

	/**
	 * The current full backup and its temporary file are named apart from the OLD_ pair below, so
	 * files of the two pairs never share a name.
	 */
	public static final String BACKUP_FILE_NAME = "full_backup.data";

	public static final String BACKUP_TMP_FILE_NAME = "full_tmp.data";

	public static final String OLD_BACKUP_FILE_NAME = "backup.data";

	public static final String OLD_BACKUP_TMP_FILE_NAME = "tmp.data";

	public static final String ALARM_BACKUP_FILE_NAME = "alarm_backup.data";

	public static final String TRACKING_BACKUP_FILE_NAME = "tracking_backup.data";

	public static final String ALARM_COMMON_BACKUP_FILE_NAME = "alarm_common_backup.data";

	public static final String DROPBOX_APP_KEY = "YOUR_DROPBOX_APP_KEY";

	public static final String DROPBOX_APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

	public final static String DROPBOX_ACCESS_KEY_NAME = "ACCESS_KEY";

	public final static String DROPBOX_ACCESS_SECRET_NAME = "ACCESS_SECRET";

	public final static String DROPBOX_ACCOUNT_PREFS_NAME = "prefs";

	/**
	 * Name of the SharedPreferences file that BaseApplication opens in MODE_PRIVATE to read and
	 * store the language setting.
	 */
	public static final String PREFERENCE_ALARM_COMMON = "alarm_common_preference";
	
	public static final String PREFERENCE_ALARM_SETTING_TUTORIAL_KEY = "alarm_setting_tutorial_key";

	public static final String PREFERENCE_TOP_TUTORIAL_KEY = "top_tutorial_key";

	public static final String PREFERENCE_REPORT_DAILY_TUTORIAL_KEY = "report_daily_tutorial_key";

	public static final String PREFERENCE_TRACKING_DATA = "tracking_data_preference";

	public static final String PREFERENCE_ALRM_SORT_KEY = "alarm_sort_key";

	public static final String PREFERENCE_FIRST_START_KEY = "first_start_key";

	public static final String PREFERENCE_V3_FIRST_START_KEY = "v3_first_start_key";

	public static final String PREFERENCE_VC31_FIRST_START_KEY = "vc31_first_start_key";

	public static final String PREFERENCE_VERSION_CODE_KEY = "version_code_key";

	public static final String PREFERENCE_GCM_REG_ID = "gcm_reg_id";

	public static final String PREFERENCE_REVIEW_KEY = "review_key";

	public static final String PREFERENCE_COMPLETE_REVIEW_KEY_PREFIX = "complete_review_key";

	public static final String PREFERENCE_HIDE_REVIEW_KEY_PREFIX = "hide_review_key";

	public static final String PREFERENCE_REVIEW_DATE_KEY = "review_date_key";

	public static final String PREFERENCE_3DAYS_REUSE_NOTIFICATION_KEY = "3days_reuse_notification_key";

	public static final String PREFERENCE_3DAYS_REUSE_NOTIFICATION_DATE_KEY = "3days_reuse_notification_date_key";

	public static final String PREFERENCE_WEEK_REUSE_NOTIFICATION_DATE_KEY = "week_reuse_notification_date_key";

	public static final String PREFERENCE_TIPS_REUSE_NOTIFICATION_COUNT_KEY = "tips_reuse_notification_count_key";

	public static final String PREFERENCE_TIPS_REUSE_NOTIFICATION_DATE_KEY = "tips_reuse_notification_date_key";

	public static final String PREFERENCE_SNS_PRESENT_DATE_KEY = "sns_present_date_key";



	public static final String PREFERENCE_PROMOTION_SNS_3DAYS_DATE_KEY = "promotion_sns_3days_date_key";

	public static final String PREFERENCE_PROMOTION_SNS_3DAYS_POST_KEY = "promotion_sns_3days_post_key";

	public static final String PREFERENCE_PROMOTION_SNS_3DAYS_NO_THANK_YOU_KEY = "promotion_sns_3days_no_thank_you_key";

	public static final String PREFERENCE_PROMOTION_SNS_10DAYS_DATE_KEY = "promotion_sns_10days_date_key";

	public static final String PREFERENCE_PROMOTION_SNS_10DAYS_NO_THANK_YOU_KEY = "promotion_sns_10days_no_thank_you_key";

	public static final String PREFERENCE_PROMOTION_MONTH_END_DATE_KEY = "promotion_month_end_date_key";

	public static final String PREFERENCE_PROMOTION_MONTH_END_SNS_DATE_KEY = "promotion_month_end_sns_date_key";



	public static final String PREFERENCE_SNS_POST_LAST_DATE_KEY = "sns_post_last_date_key";

	public static final String PREFERENCE_SLEEP_SOUND_PRISET_DATE_KEY = "sleep_sound_priset_key";

	public static final String PREFERENCE_LAST_TRACKING_DATA_RECORD_DATE_KEY = "last_tracking_data_record_date_key";

	public static final String PREFERENCE_VERSON_CHECK_LAST_MODIFIED_DATE_KEY = "verson_check_last_modified_date_key";

	public static final String PREFERENCE_GROWTH_HACK_MESSAGE_LAST_MODIFIED_DATE_KEY = "growth_hack_message_last_modified_date_key";

	public static final String PREFERENCE_TRIAL_PERIOD_START_DATE_KEY_PREFIX = "trial_period_start_date_key";

	public static final String PREFERENCE_TRIAL_TIME_OVER_DIALOG_SHOW_KEY_PREFIX = "trial_time_over_dialog_show_key";

	public static final String PREFERENCE_INFO_LAST_MODIFIED_DATE_KEY_PREFIX = "info_last_modified_date_key";

	public static final String PREFERENCE_INFO_USER_READ_KEY_PREFIX = "info_user_read_key";

	public static final String PREFERENCE_PRESENT_CAMPAIGN_MSG_KEY = "present_campaign_msg_key";

	public static final String PREFERENCE_PREV_LANGUAGE_KEY = "prev_language_key";


	/**
	 * Lies in 0..4, the index range of both five-entry tables below; used as an index it selects
	 * 600 from DEEP_SLEEP_VALUE and 550 from SMART_DEEP_SLEEP_VALUE.
	 */
	public static final int DEEP_SLEEP_VALUE_DEFAULT = 2;

	/**
	 * Five ascending levels; SMART_DEEP_SLEEP_VALUE has the same length and first entry but rises
	 * more slowly, ending at 800 instead of 1000.
	 */
	public static final int[] DEEP_SLEEP_VALUE = {400, 500, 600, 800, 1000};
	
	public static final int[] SMART_DEEP_SLEEP_VALUE = {400, 450, 550, 650, 800};
	
	
	public static final String PREFERENCE_TRACKING_DATA_AIRPLANE_MODE_KEY = "airplane";
	
	public static final String PREFERENCE_TRACKING_DATA_SMART_ALRM_KEY = "smart_alarm";
	
	public static final String PREFERENCE_TRACKING_DATA_SMART_ALRM_ID_KEY = "smart_alarm_id";

	public static final String PREFERENCE_TRACKING_DATA_TRACKING_LOCK_FLAG_KEY = "tracking_lock";

	public static final String PREFERENCE_TRACKING_DATA_SILENT_MODE_KEY = "silent";

	public static final String PREFERENCE_TRACKING_DATA_AUTO_TRACKING_FLAG_KEY = "auto_tracking";

	public static final String PREFERENCE_TRACKING_DATA_SNOOZE_COUNT_KEY = "snooze_count";

	public final static String PREFERENCE_TRACKING_DATA_COUNT_KEY = "tracking_data_count_key";

	public final static String PREFERENCE_TRACKING_DATA_PRESENT_COUNT_KEY = "tracking_data_present_count_key";

	public final static String PREFERENCE_TRACKING_DATA_CURRENT_COUNT_KEY = "tracking_data_current_count_key";

	public final static String PREFERENCE_TRACKING_DATA_START_DATE_KEY = "tracking_start_date";

	/**
	 * The stored strings here and two lines below read "tracking_date" while the constant names
	 * say DATA; saved values are found by the literal string, so editing it would leave existing
	 * entries unread.
	 */
	public static final String PREFERENCE_TRACKING_DATA_DATA_KEY_PREFIX = "tracking_date_";

	public static final String PREFERENCE_TRACKING_DATA_DATA_INDEX_KEY = "tracking_data_index";

	public static final String PREFERENCE_TRACKING_DATA_LAST_SAVE_VALUE_TIME_KEY_PREFIX = "tracking_date_last_save_value_time";


	public static final String EXTRA_ALARM_ID_KEY = "alarm_id";
	/**
	 * Package-private pattern for HTTP dates: weekday, day, month name, four-digit year, 24-hour
	 * time and zone name.
	 */
	static final String HTTPDATEFORMAT = "EEE, dd MMM yyyy HH:mm:ss z";

	/**
	 * Locale.ENGLISH keeps weekday and month names in English whatever the device language; this
	 * one instance is shared, and SimpleDateFormat keeps mutable state, so use from several
	 * threads at once needs outside synchronization.
	 */
	public static final SimpleDateFormat DATEFORMAT = new SimpleDateFormat(HTTPDATEFORMAT, Locale.ENGLISH);

	static final TimeZone GMTTIMEZONE = TimeZone.getTimeZone("GMT");

	static {

		// Static initializers run in textual order, so GMTTIMEZONE is already set here; once this
		// has run at class load, DATEFORMAT formats and parses in GMT and its z field prints GMT.
		DATEFORMAT.setTimeZone(GMTTIMEZONE);
	}
}

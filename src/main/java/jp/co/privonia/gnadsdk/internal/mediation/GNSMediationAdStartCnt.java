/*
 * Counts video ad playback starts per mediation id in preferences, under keys built from the id,
 * within a time window that restarts once it has passed. recordStart and getStartCount use the
 * same expiry test, so a read after expiry gives 0, matching the reset recordStart would do.
 */
package jp.co.privonia.gnadsdk.internal.mediation;

import android.content.Context;

public class GNSMediationAdStartCnt {

	private GNSMediationAdStartCnt() {
	}

	/**
	 * Recording video advertisement playback start count
	 */
	public static void recordStart(Context context, String mediationId, long durationMin) {
		String key_first_unixtime = mediationId + "_start_cnt_first_unixtime";
		String key_cnt = mediationId + "_start_cnt";

		// durationMin is added directly to a millisecond timestamp. Example: first=1000,
		// durationMin=500, now=1600 gives 1500<1600, so the window restarts with count 1. A
		// non-positive duration never restarts it.
		if (durationMin > 0 &&
				GNSPrefUtil.getLong(context, key_first_unixtime, 0L) + durationMin < System.currentTimeMillis()) {
			GNSPrefUtil.putLong(context, key_first_unixtime, System.currentTimeMillis());
			GNSPrefUtil.putInt(context, key_cnt, 1);
		} else {
			GNSPrefUtil.putInt(context, key_cnt, GNSPrefUtil.getInt(context, key_cnt, 0) + 1);
		}
	}

	public static int getStartCount(Context context, String mediationId, long durationMin) {
		String key_first_unixtime = mediationId + "_start_cnt_first_unixtime";
		String key_cnt = mediationId + "_start_cnt";

		if (durationMin > 0 &&
				GNSPrefUtil.getLong(context, key_first_unixtime, 0L) + durationMin < System.currentTimeMillis()) {
			return 0;
		} else {
			return GNSPrefUtil.getInt(context, key_cnt, 0);
		}
	}
}

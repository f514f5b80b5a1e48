package jp.co.evrerio.sleep.util.jsonbean;

import java.util.Random;

public class AdRate {

    private static final Random RANDOM = new Random();

    public enum AdType {
        PRIVONIA,
        FIVE,
        FLUCT,
        ADMOB;
        /**
         * Overload taking an ordinal. Any index below 0 or past ADMOB falls back to PRIVONIA instead
         * of throwing.
         */
        public static AdType valueOf(int value) {
            AdType[] values = AdType.values();
            if (value < 0 || values.length <= value) return AdType.PRIVONIA;
            return values[value];
        }
    }

    /**
     * Each array holds weights by AdType ordinal: 0 PRIVONIA, 1 FIVE, 2 FLUCT. With only three
     * entries ADMOB is never picked, and the defaults always give PRIVONIA.
     */
    public class ADNetworkRate {
        // top
        public float top_banner[] = new float[]{1.0f, 0.0f, 0.0f};
        public float top_interstitial[] = new float[]{1.0f, 0.0f, 0.0f};
        public float top_open_interstitial[] = new float[]{1.0f, 0.0f, 0.0f};
        // アラーム - 目覚まし設定
        public float alarm_settings[] = new float[]{1.0f, 0.0f, 0.0f};
        // アラーム - 目覚ましサウンド設定
        public float rull_sound_settings[] = new float[]{1.0f, 0.0f, 0.0f};
        // アラーム - サウンド追加
        public float sound_download[] = new float[]{1.0f, 0.0f, 0.0f};
        // アラームが鳴る時
        public float alarm_banner[] = new float[]{1.0f, 0.0f, 0.0f};
        public float after_alarm[] = new float[]{1.0f, 0.0f, 0.0f};
        // 睡眠記録
        public float after_record[] = new float[]{1.0f, 0.0f, 0.0f};
        public float after_record_inter[] = new float[]{1.0f, 0.0f, 0.0f};
        public float tab_bar_record[] = new float[]{1.0f, 0.0f, 0.0f};
        public float tab_bar_calender[] = new float[]{1.0f, 0.0f, 0.0f};

        // レポート(カレンダー)
        public float report_detail[] = new float[]{1.0f, 0.0f, 0.0f};
        // いびき詳細
        public float snore_detail[] = new float[]{1.0f, 0.0f, 0.0f};
        // 睡眠分析
        public float sleep_analysis[] = new float[]{1.0f, 0.0f, 0.0f};

        // サウンドライブラリ
        public float sound_library[] = new float[]{1.0f, 0.0f, 0.0f};

        // top
        public AdType getAdTypeTopBanner() {return getAdType(top_banner);}
        public AdType getAdTypeTopInterstitial() {return getAdType(top_interstitial);}
        public AdType getAdTypeTopOpenInterstitial() {return getAdType(top_open_interstitial);}
        // アラーム - 目覚まし設定
        public AdType getAdTypeAlarmSettings() {return getAdType(alarm_settings);}
        // アラーム - 目覚ましサウンド設定
        public AdType getAdTypeRullSoundSettings() {return getAdType(rull_sound_settings);}
        // アラーム - サウンド追加
        public AdType getAdTypeSoundDownload() {return getAdType(sound_download);}
        // アラームが鳴る時
        public AdType getAdTypeAlarmBanner() {return getAdType(alarm_banner);}
        public AdType getAdTypeAfterAlarm() {return getAdType(after_alarm);}
        // 睡眠記録
        public AdType getAdTypeAfterRecord() {return getAdType(after_record);}
        public AdType getAdTypeAfterRecordInter() {return getAdType(after_record_inter);}
        public AdType getAdTypeTabBarRecord() {return getAdType(tab_bar_record);}
        public AdType getAdTypeTabBarCalender() {return getAdType(tab_bar_calender);}
        // レポート(カレンダー)
        public AdType getAdTypeReportDetail() {return getAdType(report_detail);}
        // いびき詳細
        public AdType getAdTypeSnoreDetail() {return getAdType(snore_detail);}
        // 睡眠分析
        public AdType getAdTypeSleepAnalysis() {return getAdType(sleep_analysis);}

        // サウンドライブラリ
        public AdType getAdTypeSoundLibrary() {return getAdType(sound_library);}

        /**
         * Weights are divided by their sum, so they need not add to 1: {3, 1, 0} picks PRIVONIA 75%
         * and FIVE 25%. An empty or all-zero array falls through to PRIVONIA.
         */
        public AdType getAdType(float[] rate)
        {
            float total = 0.0f;
            for (float value : rate) {
                total += value;
            }
            Random random = RANDOM;
            float value = random.nextFloat();
            int index = 0;
            float cur = 0.0f;
            for (float r : rate) {
                float v = r / total;
                // The range is half-open, [cur, cur + v), so zero-weight entries are never chosen.
                if (cur <= value && value < cur + v) {
                    return AdType.valueOf(index);
                }
                cur += v;
                index++;
            }
            // Reached when no range matched, for example when float rounding leaves the summed
            // shares just below the drawn value.
            return AdType.valueOf(0);
        }
    }

    /**
     * These are counts per screen, not weight arrays like ADNetworkRate.
     */
    public class ADInterstitialCount {
        // top
        public int top = 4;
        public int top_open = 0;
        // alarm
        public int after_alarm = 4;
        // sleep_record
        public int after_record = 4;
        public int after_record_inter = 0;
        public int tab_bar = 3;
        // レポート(カレンダー)
        public int report_detail = 1;
        // いびき詳細
        public int snore_detail = 1;
        // 睡眠分析
        public int sleep_analysis = 4;
        // サウンドライブラリ
        public int sound_library = 4;
    }

    /**
     * Both are non-static inner classes, so each is created from this AdRate instance and bound to
     * it.
     */
    public ADNetworkRate network_rate = new ADNetworkRate();
    public ADInterstitialCount interstitial = new ADInterstitialCount();

}

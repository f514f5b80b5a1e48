/*
 * Snore summary; the three volume-level times sum into the snoring rate.
 */
package jp.co.evrerio.sleep.util.jsonbean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Locale;

public class Snore implements Serializable {

    public int id;
    public List<Short> snore_count_array;
    public List<Short> snore_value_array;
    public int avg_volume;
    public int max_volume;
    public long small_volume_time;
    public long mid_volume_time;
    public long big_volume_time;
    public int is_recording;

    // 一時的な値
    public transient boolean existRecordedSnoreData;

    public Snore()
    {
    }

    public long getTotaSnoreTime()
    {
        return big_volume_time + mid_volume_time + small_volume_time;
    }

    /**
     * Percentage of sleepTime spent snoring, formatted to two decimals then rounded half-up to
     * one: 1234 of 10000 gives 12.34, then 12.3. Locale.JAPANESE keeps a dot for BigDecimal; a
     * sleepTime of 0 yields a non-numeric string and BigDecimal throws.
     */
    public float snoreRate(long sleepTime)
    {
        return new BigDecimal(String.format(Locale.JAPANESE, "%.2f", ((float) (getTotaSnoreTime() * 100) / sleepTime))).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
    }
}

package jp.co.evrerio.sleep.tracking;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.evrerio.sleep.alarm.Alarm;

import jp.co.evrerio.sleep.util.jsonbean.Snore;

/**
 * One night's record: a row of the tracking table with its 10-second movement values. It travels
 * in Bundles and through Gson (backup, sync), so field names are the stored and sent names.
 * fallingAsleepDuration, arousal* and bodyMovement are filled by CommonUtil.calcArousal
 * and are not stored.
 */
public class TrackingData implements Serializable {

    public int id;
    public long start_date;
    public long end_date;
    public long tracking_start_date;
    public long tracking_end_date;
    public int snooze_cnt;
    public int self_rate;
    public long deep_sleep_time;
    public int rem_slepp_sensitivity;
    public boolean active = true;
    public long timestamp;
    public boolean delete_flag;
    public String report_id;
    public String company_id;
    public String company_pds_id;
    public boolean auto_record;
    public boolean auto_recovery;
    public boolean wake_by_alarm;
    public Long alarm_time;
    public List<String> sleep_memo = new ArrayList<>();
    public Snore snore;
    public List<Short> accelerometer_values = new ArrayList<>();

    /** Set by SyncService before a report is sent. */
    public String user_id;
    public String user_key;
    public String device_id;
    public Map<String, Object> common_settings;
    public List<Alarm> alarm_list;

    public long fallingAsleepDuration = -1;
    public int arousalCount;
    public int realArousalCount = -1;
    public boolean[] arousalValue;
    public long bodyMovement;

    /** One gap in tracking that the restore alarm closed (TrackingService). */
    public static class TrackingReturnLog {
        public long start_date;
        public long end_date;
    }

    /** One entry of the event log (tracking and alarm events, sent by ApiManager.sendEventLog). */
    public static class TrackingEventLog {
        public long timestamp;
        public int event_id;
        public int repord_id = -1;
        public int alarm_index = -1;
        public String alarm_time;
        public int repeat_at_week;

        public String getEventId() {
            return String.valueOf(event_id);
        }
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public long getStartDate() { return start_date; }
    public void setStartDate(long startDate) { start_date = startDate; }
    public long getEndDate() { return end_date; }
    public void setEndDate(long endDate) { end_date = endDate; }
    public long getTrackingStartDate() { return tracking_start_date; }
    public void setTrackingStartDate(long date) { tracking_start_date = date; }
    public long getTrackingEndDate() { return tracking_end_date; }
    public void setTrackingEndDate(long date) { tracking_end_date = date; }
    public int getSnooze_cnt() { return snooze_cnt; }
    public void setSnooze_cnt(int count) { snooze_cnt = count; }
    public int getSelf_rate() { return self_rate; }
    public void setSelf_rate(int rate) { self_rate = rate; }
    public long getDeep_sleep_time() { return deep_sleep_time; }
    public void setDeep_sleep_time(long time) { deep_sleep_time = time; }
    public int getRem_slepp_sensitivity() { return rem_slepp_sensitivity; }
    public void setRem_slepp_sensitivity(int sensitivity) { rem_slepp_sensitivity = sensitivity; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public List<Short> getAccelerometerValuesList() { return accelerometer_values; }
    public void setAccelerometerValuesList(List<Short> values) { accelerometer_values = values; }

    /** The user moved the start or end away from the tracked times. */
    public boolean isEdited() {
        return start_date != tracking_start_date || end_date != tracking_end_date;
    }

    public boolean isExistSleepMemo() {
        return sleep_memo != null && !sleep_memo.isEmpty();
    }

    /** The time of falling asleep, -1 when calcArousal found none. */
    public long getFallingAsleep() {
        return fallingAsleepDuration == -1 ? -1 : start_date + fallingAsleepDuration;
    }

    /** From falling asleep to the end, -1 when falling asleep is unknown. */
    public long getSleepTime() {
        long fallingAsleep = getFallingAsleep();
        return fallingAsleep == -1 ? -1 : end_date - fallingAsleep;
    }

    /** Percent of the time in bed spent asleep (awake minutes taken out), 0 when unknown. */
    public float getSleepEfficiency() {
        long sleepTime = getSleepTime();
        if (sleepTime == -1 || end_date <= start_date) {
            return 0;
        }
        long awake = realArousalCount == -1 ? 0 : realArousalCount * 60 * 1000L;
        return Math.max(0, sleepTime - awake) * 100f / (end_date - start_date);
    }
}

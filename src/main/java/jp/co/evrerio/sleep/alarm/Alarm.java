/*
 * Holds one alarm's settings as public fields with plain getters and setters, and moves them
 * across Parcels in a fixed field order. Three values live twice: as typed fields (m_type,
 * m_actionType, m_repeatAtWeek) and as int mirrors, and only setType, setActionType and
 * setDaysOfWeek keep the two in step. createFromParcel goes through those setters, so a parcelled
 * alarm comes back with its mirrors filled even though the mirrors are never written. The nested
 * DaysOfWeek packs repeat days into a seven-bit mask and turns that mask into labels or a count of
 * days until the next set day.
 */
package jp.co.evrerio.sleep.alarm;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * One alarm: a row of the alarm table, a Parcelable extra ("intent.extra.alarm", or raw parcel
 * bytes in "intent.extra.alarm_raw") and a Gson bean in backups and sync. The int fields type,
 * actionType, actionType2 and repeatAtWeek mirror the enums for Gson; BackupUtil rebuilds the
 * enums from them.
 */
public class Alarm implements Parcelable {

    public enum AlarmType {
        NORMAL, NAP;

        public static AlarmType valueOf(int ordinal) {
            // Out-of-range input falls back to NORMAL, so 5 and -1 both give NORMAL instead of
            // throwing. This overloads the built-in valueOf(String).
            return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : NORMAL;
        }
    }

    /**
     * The stop action list of the settings ends with RANDOM, which it sends as -1; the database
     * and backups keep ordinal(). valueOf(int) takes both.
     */
    public enum AlarmStopActionType {
        /**
         * Only RANDOM has an index that differs from its ordinal (-1 against 4); the other four
         * share both numbers.
         */
        NONE(0), OSTRACIZED(1), CALC(2), SHAKE(3), RANDOM(-1);

        private final int mIndex;

        AlarmStopActionType(int index) {
            mIndex = index;
        }

        public int index() {
            return mIndex;
        }

        public static AlarmStopActionType valueOf(int index) {
            for (AlarmStopActionType type : values()) {
                // Matches either numbering and returns the first hit in declaration order: -1 and
                // 4 both give RANDOM, 2 gives CALC, and any other value, such as the -2 default of
                // actionType2, gives NONE.
                if (type.mIndex == index || type.ordinal() == index) {
                    return type;
                }
            }
            return NONE;
        }

        public String toString(Context context) {
            String[] names = context.getResources().getStringArray(
                    jp.co.evrerio.deepsleep.pokemedi.R.array.setting_alarm_stop_action_array);
            // Picks the label by ordinal, not by index; if the array is shorter, for example four
            // entries, RANDOM falls back to its enum name.
            return ordinal() < names.length ? names[ordinal()] : name();
        }
    }

    /**
     * Days of the week as bits: bit 0 is Monday ... bit 6 is Sunday.
     */
    public static final class DaysOfWeek {

        /**
         * Maps each bit position to its Calendar constant, which is also the index into
         * getShortWeekdays().
         */
        private static final int[] DAY_MAP = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY,
                Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};

        private int mDays;

        public DaysOfWeek(int days) {
            mDays = days;
        }

        public String toString(Context context) {
            return toString(context, false);
        }

        /**
         * Joins short weekday names from the default locale with commas and no spaces, Monday
         * first. Mask 33 (bits 0 and 5) gives Monday then Saturday, and an empty mask gives an
         * empty string.
         */
        public String toString(Context context, boolean showNever) {
            StringBuilder ret = new StringBuilder();
            String[] dayList = new DateFormatSymbols().getShortWeekdays();
            for (int i = 0; i < 7; i++) {
                if (isSet(i)) {
                    if (ret.length() > 0) {
                        ret.append(",");
                    }
                    ret.append(dayList[DAY_MAP[i]]);
                }
            }
            return ret.toString();
        }

        private boolean isSet(int day) {
            // For bits 0 to 6 the masked value is positive, so > 0 is a plain set test.
            return (mDays & (1 << day)) > 0;
        }

        /**
         * day is a bit position from 0 to 6, as used by isSet, not a Calendar constant.
         */
        public void set(int day, boolean set) {
            if (set) {
                mDays |= (1 << day);
            } else {
                mDays &= ~(1 << day);
            }
        }

        public void set(DaysOfWeek dow) {
            // Copies the mask value, so later changes to dow do not reach this object.
            mDays = dow.mDays;
        }

        public int getCoded() {
            return mDays;
        }

        public boolean[] getBooleanArray() {
            boolean[] ret = new boolean[7];
            for (int i = 0; i < 7; i++) {
                ret[i] = isSet(i);
            }
            return ret;
        }

        public boolean isRepeatSet() {
            return mDays != 0;
        }

        /**
         * Days from c to the next set day (0 when c's day is set), -1 when no day is set.
         */
        public int getNextAlarm(Calendar c) {
            if (mDays == 0) {
                return -1;
            }
            // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, and adding 5 mod 7 turns Monday into 0
            // and Sunday into 6 to match the bits. On a Wednesday (4) today is 2; with only Monday
            // set, the search tries 2, 3, 4, 5, 6, 0 and returns 5.
            int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            int dayCount = 0;
            for (; dayCount < 7; dayCount++) {
                if (isSet((today + dayCount) % 7)) {
                    break;
                }
            }
            // If mDays is non-zero but has only bits above 6, no day matches and 7 is returned.
            return dayCount;
        }
    }

    public int id;
    public boolean active;
    public String title = "";
    public int timeOfHour;
    public int timeOfMinute;
    public int timerOfHour;
    public int timerOfMinute;
    public long time;
    public String soundResourceUri = "";
    /**
     * Defaults for a new alarm: volume 7, 30 for untilMaxVolumeTime, 300 for soundSecond and 5
     * snooze minutes. createFromParcel overwrites all of them.
     */
    public int soundVolume = 7;
    public int untilMaxVolumeTime = 30;
    public boolean vibration = true;
    public int vibrationStartOffset;
    public int soundSecond = 300;
    public int snoozeMinutes = 5;
    public boolean smartAlarm;
    public boolean quickAlarm;
    public boolean holiday;
    public boolean includeHoliday;
    public boolean speechClock;
    public AlarmType m_type = AlarmType.NORMAL;
    public AlarmStopActionType m_actionType = AlarmStopActionType.NONE;
    public DaysOfWeek m_repeatAtWeek = new DaysOfWeek(0);
    /**
     * The int mirrors change only through setType, setActionType and setDaysOfWeek, so assigning
     * m_type, m_actionType or m_repeatAtWeek directly leaves them stale.
     */
    public int type;
    public int actionType;
    /**
     * -2 matches no index or ordinal, so it reads back as NONE until setActionType runs.
     */
    public int actionType2 = -2;
    public int repeatAtWeek;

    /**
     * Only id is required; every other field keeps its default until set.
     */
    public Alarm(int id) {
        this.id = id;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getTimeOfHour() { return timeOfHour; }
    public void setTimeOfHour(int hour) { timeOfHour = hour; }
    public int getTimeOfMinute() { return timeOfMinute; }
    public void setTimeOfMinute(int minute) { timeOfMinute = minute; }
    public int getTimerOfHour() { return timerOfHour; }
    public void setTimerOfHour(int hour) { timerOfHour = hour; }
    public int getTimerOfMinute() { return timerOfMinute; }
    public void setTimerOfMinute(int minute) { timerOfMinute = minute; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public String getSoundResourceUri() { return soundResourceUri; }
    public void setSoundResourceUri(String uri) { soundResourceUri = uri; }
    public int getSoundVolume() { return soundVolume; }
    public void setSoundVolume(int volume) { soundVolume = volume; }
    public int getUntilMaxVolumeTime() { return untilMaxVolumeTime; }
    public void setUntilMaxVolumeTime(int seconds) { untilMaxVolumeTime = seconds; }
    public boolean isVibration() { return vibration; }
    public void setVibration(boolean vibration) { this.vibration = vibration; }
    public int getVibrationStartOffset() { return vibrationStartOffset; }
    public void setVibrationStartOffset(int seconds) { vibrationStartOffset = seconds; }
    public int getSoundSecond() { return soundSecond; }
    public void setSoundSecond(int seconds) { soundSecond = seconds; }
    public int getSnoozeMinutes() { return snoozeMinutes; }
    public void setSnoozeMinutes(int minutes) { snoozeMinutes = minutes; }
    public boolean isSmartAlarm() { return smartAlarm; }
    public void setSmartAlarm(boolean smartAlarm) { this.smartAlarm = smartAlarm; }
    public boolean isQuickAlarm() { return quickAlarm; }
    public void setQuickAlarm(boolean quickAlarm) { this.quickAlarm = quickAlarm; }
    public boolean isHoliday() { return holiday; }
    public void setHoliday(boolean holiday) { this.holiday = holiday; }
    public boolean isIncludeHoliday() { return includeHoliday; }
    public void setIncludeHoliday(boolean includeHoliday) { this.includeHoliday = includeHoliday; }
    public boolean isSpeechClock() { return speechClock; }
    public void setSpeechClock(boolean speechClock) { this.speechClock = speechClock; }

    public AlarmType getType() { return m_type; }

    public void setType(AlarmType type) {
        m_type = type;
        // Keeps the int mirror in step with the enum.
        this.type = type.ordinal();
    }

    public AlarmStopActionType getActionType() { return m_actionType; }

    public void setActionType(AlarmStopActionType actionType) {
        m_actionType = actionType;
        // Stores both numberings, so RANDOM gives actionType 4 and actionType2 -1.
        this.actionType = actionType.ordinal();
        actionType2 = actionType.index();
    }

    public DaysOfWeek getDaysOfWeek() { return m_repeatAtWeek; }

    public void setDaysOfWeek(DaysOfWeek daysOfWeek) {
        // Keeps the same object, not a copy: later set() calls on it change m_repeatAtWeek but not
        // the repeatAtWeek int.
        m_repeatAtWeek = daysOfWeek;
        repeatAtWeek = daysOfWeek.getCoded();
    }

    public String getTimeAsString(Context context) {
        // Uses today's date with the alarm's hour and minute, and formats only the clock part:
        // 13:05 shows as 1:05 PM when the device uses 12-hour time.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, timeOfHour);
        c.set(Calendar.MINUTE, timeOfMinute);
        return (String) DateFormat.format(DateFormat.is24HourFormat(context) ? "kk:mm" : "h:mm aa", c);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // The write order here must match createFromParcel exactly. Booleans go out as 1 or 0 and
        // the enums as ordinals; the int mirrors are not written, because reading rebuilds them
        // through the setters.
        p.writeInt(id);
        p.writeInt(active ? 1 : 0);
        p.writeString(title);
        p.writeInt(timeOfHour);
        p.writeInt(timeOfMinute);
        p.writeInt(timerOfHour);
        p.writeInt(timerOfMinute);
        p.writeLong(time);
        p.writeString(soundResourceUri);
        p.writeInt(soundVolume);
        p.writeInt(untilMaxVolumeTime);
        p.writeInt(vibration ? 1 : 0);
        p.writeInt(vibrationStartOffset);
        p.writeInt(soundSecond);
        p.writeInt(snoozeMinutes);
        p.writeInt(smartAlarm ? 1 : 0);
        p.writeInt(quickAlarm ? 1 : 0);
        p.writeInt(holiday ? 1 : 0);
        p.writeInt(includeHoliday ? 1 : 0);
        p.writeInt(speechClock ? 1 : 0);
        p.writeInt(m_type.ordinal());
        p.writeInt(m_actionType.ordinal());
        p.writeInt(m_repeatAtWeek.getCoded());
    }

    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel p) {
            Alarm alarm = new Alarm(p.readInt());
            // Any value other than 1 reads as false.
            alarm.active = p.readInt() == 1;
            alarm.title = p.readString();
            alarm.timeOfHour = p.readInt();
            alarm.timeOfMinute = p.readInt();
            alarm.timerOfHour = p.readInt();
            alarm.timerOfMinute = p.readInt();
            alarm.time = p.readLong();
            alarm.soundResourceUri = p.readString();
            alarm.soundVolume = p.readInt();
            alarm.untilMaxVolumeTime = p.readInt();
            alarm.vibration = p.readInt() == 1;
            alarm.vibrationStartOffset = p.readInt();
            alarm.soundSecond = p.readInt();
            alarm.snoozeMinutes = p.readInt();
            alarm.smartAlarm = p.readInt() == 1;
            alarm.quickAlarm = p.readInt() == 1;
            alarm.holiday = p.readInt() == 1;
            alarm.includeHoliday = p.readInt() == 1;
            alarm.speechClock = p.readInt() == 1;
            // Going through the setters fills type, actionType, actionType2 and repeatAtWeek. The
            // ordinal written for the action type reads back correctly because valueOf accepts
            // ordinals, so RANDOM's 4 returns RANDOM.
            alarm.setType(AlarmType.valueOf(p.readInt()));
            alarm.setActionType(AlarmStopActionType.valueOf(p.readInt()));
            alarm.setDaysOfWeek(new DaysOfWeek(p.readInt()));
            return alarm;
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };
}

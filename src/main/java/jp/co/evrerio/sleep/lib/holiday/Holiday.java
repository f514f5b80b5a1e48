/*
 * Names the Japanese public holiday that falls on a given date. queryHoliday first asks
 * fixedHoliday, which knows the fixed-date, Monday-rule and equinox holidays. If none applies, it
 * checks for a substitute holiday and then for a day squeezed between two holidays. All checks use
 * a Calendar in the default time zone.
 */
package jp.co.evrerio.sleep.lib.holiday;

import java.util.Calendar;
import java.util.Date;

/**
 * Japanese public holidays (current law), for alarms set to skip holidays.
 */
public class Holiday {

    /** The holiday's name, or null when date is no public holiday. */
    public static String queryHoliday(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        String name = fixedHoliday(c);
        if (name != null) {
            return name;
        }
        // 振替休日: the first non-holiday after a holiday on Sunday
        Calendar d = (Calendar) c.clone();
        d.add(Calendar.DAY_OF_MONTH, -1);
        // Walks back over the unbroken run of fixed holidays just before the date; if any of them
        // falls on a Sunday, the date is its substitute. Example: with May 3 on a Sunday, May 6
        // walks back over May 5, May 4 and May 3, and finds the Sunday.
        while (fixedHoliday(d) != null) {
            if (d.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                return "振替休日";
            }
            d.add(Calendar.DAY_OF_MONTH, -1);
        }
        // 国民の休日: a day between two holidays
        Calendar before = (Calendar) c.clone();
        before.add(Calendar.DAY_OF_MONTH, -1);
        Calendar after = (Calendar) c.clone();
        after.add(Calendar.DAY_OF_MONTH, 1);
        // Only fixed holidays count as neighbours here, so a day next to a substitute holiday is
        // not named.
        if (fixedHoliday(before) != null && fixedHoliday(after) != null) {
            return "国民の休日";
        }
        return null;
    }

    private static String fixedHoliday(Calendar c) {
        int year = c.get(Calendar.YEAR);
        // Calendar months count from 0, so 1 is added to match the case labels.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        boolean monday = c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
        // Gives which occurrence of its weekday the day is within the month. Days 8 to 14 give 2,
        // so a Monday among them is the second Monday.
        int week = (day - 1) / 7 + 1;
        switch (month) {
            case 1:
                if (day == 1) return "元日";
                if (monday && week == 2) return "成人の日";
                break;
            case 2:
                if (day == 11) return "建国記念の日";
                if (day == 23 && year >= 2020) return "天皇誕生日";
                break;
            case 3:
                if (day == equinoxDay(year, 20.8431)) return "春分の日";
                break;
            case 4:
                if (day == 29) return "昭和の日";
                break;
            case 5:
                if (day == 3) return "憲法記念日";
                if (day == 4) return "みどりの日";
                if (day == 5) return "こどもの日";
                break;
            case 7:
                if (monday && week == 3) return "海の日";
                break;
            case 8:
                if (day == 11) return "山の日";
                break;
            case 9:
                if (monday && week == 3) return "敬老の日";
                if (day == equinoxDay(year, 23.2488)) return "秋分の日";
                break;
            case 10:
                if (monday && week == 2) return "スポーツの日";
                break;
            case 11:
                if (day == 3) return "文化の日";
                if (day == 23) return "勤労感謝の日";
                break;
            default:
                break;
        }
        return null;
    }

    /** Day of the equinox (1980-2099 approximation). */
    private static int equinoxDay(int year, double base) {
        // Example for 2024: the spring base gives 20.8431 + 0.242194 * 44 = 31.50, truncated to
        // 31, minus 44 / 4 = 11, so March 20. The autumn base gives 33 - 11 = 22, so September 22.
        return (int) (base + 0.242194 * (year - 1980)) - (year - 1980) / 4;
    }
}

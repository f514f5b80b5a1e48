/*
 * Checks the holiday name that Holiday.queryHoliday returns for a date, including substitute
 * holidays and the holiday squeezed between two others, and checks the null it returns on ordinary
 * days.
 */
package jp.co.evrerio.sleep.lib.holiday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class HolidayTest {

    /**
     * Takes a 1-based month and subtracts one for Calendar. clear() and the fixed 7:00 make the
     * result independent of the current time.
     */
    private static Date day(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, 7, 0);
        return c.getTime();
    }

    @Test
    public void movedAndBridgedHolidaysCount() {
        assertEquals("振替休日", Holiday.queryHoliday(day(2024, 2, 12)));   // 2/11 was a Sunday
        assertEquals("国民の休日", Holiday.queryHoliday(day(2026, 9, 22)));  // between 敬老の日 and 秋分の日
        assertEquals("春分の日", Holiday.queryHoliday(day(2024, 3, 20)));
        assertEquals("成人の日", Holiday.queryHoliday(day(2025, 1, 13)));
        // The day after the substitute holiday and the Monday a week before the second-Monday
        // holiday both return null.
        assertNull(Holiday.queryHoliday(day(2024, 2, 13)));
        assertNull(Holiday.queryHoliday(day(2025, 1, 6)));
    }
}

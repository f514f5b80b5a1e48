/*
 * Notification settings: a schedule of start and end day pairs, a time string and a message.
 */
package jp.co.evrerio.sleep.util.jsonbean;

import java.util.ArrayList;
import java.util.List;

public class SmartPassNotificationSettings {
    public class StartEndDay {
        public int start;
        public int end;
    }

    public List<StartEndDay> schedule;
    public String time;
    public String message;

    /**
     * Defaults to one schedule entry with start and end both 1 and time 9:00; message stays null.
     */
    public SmartPassNotificationSettings()
    {
        StartEndDay day = new StartEndDay();
        day.start = 1;
        day.end = 1;
        this.time = "9:00";
        this.schedule = new ArrayList<>();
        this.schedule.add(day);
    }
}

/*
 * Serializable holder of a sleep diary's name, sex, birthday and from/to dates, with public fields
 * and no checks.
 */
package jp.co.evrerio.sleep.setting;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 睡眠日記の情報を保持するクラス.
 */
public class SleepDiaryData implements Serializable {
    public String name;
    public int sex;
    public Calendar birthday;
    public Calendar fromDate;
    public Calendar toDate;
}

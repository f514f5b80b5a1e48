/*
 * Holds one day's sleep figures keyed by year and day of year, with fields for repayment,
 * over-repayment, shortfall and accumulated sleep debt.
 */
package jp.co.evrerio.sleep.sleepanalysis;

import org.joda.time.DateTime;

public class SleepDebt {
    public int year;
    public int dayOfYear;
    public DateTime dateTime;
    public int sleepMillis;
    public int bestSleepMin;
    /**
     * repayment, overRepayment, shortfall and sleepDebtMillis are not set by any constructor and
     * stay 0 until other code assigns them.
     */
    public int repayment;
    public int overRepayment;
    public int shortfall;
    public int sleepDebtMillis;

    SleepDebt() {}

    /**
     * Leaves dateTime null; only the DateTime constructor sets it.
     */
    SleepDebt(int year, int day, int sleepMillis, int bestSleepMin) {
        this.year = year;
        this.dayOfYear = day;
        this.sleepMillis = sleepMillis;
        this.bestSleepMin = bestSleepMin;
    }

    public SleepDebt(DateTime dt, int sleepMillis, int bestSleepMin) {
        this.dateTime = dt;
        this.year = dt.getYear();
        this.dayOfYear = dt.getDayOfYear();
        this.sleepMillis = sleepMillis;
        this.bestSleepMin = bestSleepMin;
    }

}

/*
 * Campaign id plus start and end dates, all plain strings.
 */
package jp.co.evrerio.sleep.util.jsonbean;

public class Campaign {
    public String id;
    public String startDate;
    public String endDate;
}

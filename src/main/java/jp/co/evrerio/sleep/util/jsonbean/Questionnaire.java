/*
 * Questionnaire entry with string dates, and int type and version defaulting to 0.
 */
package jp.co.evrerio.sleep.util.jsonbean;

public class Questionnaire {
    public String title;
    public int type;
    public String url;
    public String startDate;
    public String endDate;
    public int version;
    public String message;

}

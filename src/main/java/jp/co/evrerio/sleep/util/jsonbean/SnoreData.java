/*
 * Snore recording entry with user, device and report ids, a file path, audio data, favorite fields
 * and nullable start and end dates.
 */
package jp.co.evrerio.sleep.util.jsonbean;

public class SnoreData {

    public String user_key;
    public long timestamp;
    public String path;
    public String device_id;
    public String report_id;
    public Double amplitude;
    public int id;
    public int snoreCount;
    public int favorite_flag;
    public String favorite_id;
    public String audio_data;
    public Long start_date;
    public Long end_date;
    // 一時的な使用
    // snore_list.jsonに含めない為、transientで修飾する
    public transient long recordingTime;
}

/*
 * Three video URLs: url and record_url default to empty strings, sleep_detail_url to null.
 */
package jp.co.evrerio.sleep.util.jsonbean;

public class ExplanatoryVideoSettings {
    // 睡眠画面の「睡眠計測に関して」の部分
    public String url = "";
    // 睡眠画面の「睡眠記録でできること」の部分
    public String record_url = "";
    // 睡眠詳細画面の「睡眠詳細に関して」の部分
    public String sleep_detail_url;
}

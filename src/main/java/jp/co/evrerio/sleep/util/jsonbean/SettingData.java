/*
 * Response carrying a user's device and app details together with common settings as an untyped
 * map and a list of Alarm objects.
 */
package jp.co.evrerio.sleep.util.jsonbean;

import java.util.List;
import java.util.Map;

import jp.co.evrerio.sleep.alarm.Alarm;

public class SettingData extends BaseHttpResponse {

    public String user_key;
    public String device_id;
    public String app_version;
    public String device_name;
    public String model_name;
    public String os_version;
    public Integer os_type;
    public Integer platform_type;
    public Map<String, Object> common_settings;
    public List<Alarm> alarm_list;

}

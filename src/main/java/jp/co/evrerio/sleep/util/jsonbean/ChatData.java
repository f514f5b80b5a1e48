/*
 * Outgoing chat payload bundling the user key, device and app details, message content or image,
 * an app list and boxed type codes.
 */
package jp.co.evrerio.sleep.util.jsonbean;

import java.util.List;

public class ChatData {

    public String user_key;
    public String device_id;
    public String app_version;
    public String device_name;
    public String model_name;
    public String os_version;
    public String content;
    public String content_image;
    public List<String> app_list;
    public Integer image_type;
    public Integer content_type;
    public Integer platform_type;
    public Integer os_type;
}

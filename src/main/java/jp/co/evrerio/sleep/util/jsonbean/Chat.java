/*
 * One chat message with id, content, sender name, date and time strings, and boxed type codes.
 */
package jp.co.evrerio.sleep.util.jsonbean;

public class Chat {

    public String id;
    public String content;
    public String sender_name;
    public String date_string;
    public String time_string;

    public Integer content_type;
    public Integer send_type;
    public Integer sender_type;
}

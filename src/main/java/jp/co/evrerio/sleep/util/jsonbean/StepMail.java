/*
 * Message texts in three title and message pairs, plus an on/off flag.
 */
package jp.co.evrerio.sleep.util.jsonbean;

public class StepMail {

    public String e_title;
    public String e_message;
    public String u_title;
    public String u_message;
    public String title;
    public String message;
    public boolean onoff;
}

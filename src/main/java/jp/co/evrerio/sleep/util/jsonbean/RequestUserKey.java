/*
 * Adds OpenID type, uid and an IdPass to RequestSerialKey's fields.
 */
package jp.co.evrerio.sleep.util.jsonbean;

public class RequestUserKey extends RequestSerialKey {

    public int openid_type;
    public String openid_uid;
    public IdPass pass_list;

}

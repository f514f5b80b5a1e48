/*
 * Request fields: language, device id and token, a device type flag, and platform type.
 */
package jp.co.evrerio.sleep.util.jsonbean;

public class RequestSerialKey {

    public String lang;
    public String device_id;
    public String device_token;
    public int device_type; // アカウント登録時の新デバイスと旧デバイスを判別するフラグ 旧：デバイスID、新：デバイスID + デバイストークン
    public Integer platform_type;// 0:android, 1:ios
}

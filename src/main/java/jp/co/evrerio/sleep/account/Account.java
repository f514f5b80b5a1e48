/*
 * Carries an account record from an HTTP response as public fields, with helpers over those
 * fields. Four intensity flags encode one life-strength choice: the value 1 marks the chosen flag
 * and 2 marks the others. The billing helpers search, rank and remove billing_info entries, and
 * most of them skip entries whose order_id is null. isPlayPass builds on getFirstBillingInfo's
 * ranking. isExistDeviceInfo searches device_info by token.
 */
package jp.co.evrerio.sleep.account;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import jp.co.evrerio.sleep.util.jsonbean.BaseHttpResponse;
import jp.co.evrerio.sleep.util.jsonbean.IdPass;

/**
 * 管理画面のユーザー情報
 */

public class Account extends BaseHttpResponse {

    /**
     * 管理画面のユーザーキー
     */
    public String user_key;

    /**
     * 管理画面のユーザー名
     */
    public String user_name;

    /**
     * 管理画面のユーザーメールアドレス
     */
    public String mail_address;

    /**
     * 管理画面ユーザー性別
     */
    public Integer gender;

    /**
     * 生年
     */
    public Integer birth_y;

    /**
     * 生年月
     */
    public Integer birth_m;

    /**
     * 管理画面ユーザー職業
     */
    public Integer job;

    /**
     * 管理画面ユーザー生活の強さ強
     */
    public Integer intensity1;

    /**
     * 管理画面ユーザー生活の強さ中
     */
    public Integer intensity2;

    /**
     * 管理画面ユーザー生活の強さ弱
     */
    public Integer intensity3;

    /**
     * 管理画面ユーザー生活の強さ無し(弱)
     */
    public Integer intensity4;

    /**
     * 課金状態
     */
    public Integer billing_status;

    /**
     * 課金情報
     */
    public List<BillingInfo> billing_info;

    /**
     * 管理画面ユーザー地域
     */
    public String area1;

    /**
     * 管理画面ユーザー完全住所
     */
    public String full_area1;

    public String area2;

    /**
     * 管理画面ユーザー完全住所
     */
    public String full_area2;

    public Double lat;

    public Double lng;

    public Integer has_pass;

    /**
     * ログイン種別
     */
    public Integer openid_type;
    public Integer is_member;
    public String picture_url;
    public String openid_uid;

    public List<String> corp_user_id;

    public IdPass pass_list;

    /**
     * 利用デバイスのリスト
     */
    public List<DeviceInfo> device_info;

    /**
     * 生活の起伏を返却する
     */
    public int getLifeStrength() {
        // The first flag equal to 1 wins, so with intensity2 = 1 and intensity4 = 1 the result is
        // 1. The result is -1 when no flag is 1, including when all are null.
        if (intensity1 != null && intensity1 == 1) {
            return 0;
        } else if (intensity2 != null && intensity2 == 1) {
            return 1;
        } else if (intensity3 != null && intensity3 == 1) {
            return 2;
        } else if (intensity4 != null && intensity4 == 1) {
            return 3;
        } else {
            return -1;
        }
    }

    /**
     * All four flags are reset to 2 before one is set to 1. setLifeStrength(2) leaves only
     * intensity3 = 1, and getLifeStrength then returns 2. A value outside 0 to 3 leaves all four
     * at 2, which reads back as -1.
     */
    public void setLifeStrength(int l) {
        intensity1 = 2;
        intensity2 = 2;
        intensity3 = 2;
        intensity4 = 2;
        if (l == 0) {
            intensity1 = 1;
        }
        if (l == 1) {
            intensity2 = 1;
        }
        if (l == 2) {
            intensity3 = 1;
        }
        if (l == 3) {
            intensity4 = 1;
        }

    }

    /**
     * パラメータに指定されたtype文字列が登録されているか判定する。
     */
    public boolean isExistSameType(String type) {
        if (billing_info == null || billing_info.isEmpty()) {
            return false;
        }

        // type must not be null. Codes 2 and 5 are folded into 1 on both sides, so a query for "2"
        // matches a stored "5".
        if (type.equals("2") || type.equals("5")) {
            // 2と5は1と同じ種別として判定する
            type = "1";
        }

        for (BillingInfo info : billing_info) {
            if (info.order_id == null) {
                continue;
            }

            String item_type = info.item_type;
            // Every entry that has an order id must have a non-null item_type, because it is
            // dereferenced here.
            if (item_type.equals("2") || item_type.equals("5")) {
                // 2と5は1と同じ種別として判定する
                item_type = "1";
            }

            if (item_type.equals(type)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Returns true if any entry's order_id exactly equals orderId. Entries with a null order id
     * never match.
     */
    public boolean isExistOrderId(String orderId) {
        if (billing_info == null || billing_info.isEmpty()) {
            return false;
        }
        for (BillingInfo info : billing_info) {
            if (info.order_id == null) {
                continue;
            }
            if (info.order_id.equals(orderId)) {
                return true;
            }
        }

        return false;
    }

    public BillingInfo getFirstBillingInfo() {
        if (billing_info == null || billing_info.isEmpty()) {
            return null;
        }
        // The copy is sorted, so billing_info keeps its own order.
        List<BillingInfo> newList = new ArrayList<BillingInfo>(billing_info);

        // Whenever the first entry's device_type is numerically smaller, the comparator returns 1.
        // So an entry with device "1" sorts after one with device "2". Otherwise the entries are
        // ordered by ascending numeric item_type. A null first item_type counts as equal, and a
        // null second item_type puts the first entry after it. A device_type or item_type that is
        // unparseable or null makes the pair compare as equal.
        Collections.sort(newList, new Comparator<BillingInfo>() {
            @Override
            public int compare(BillingInfo billingInfo, BillingInfo t1) {
                try {
                    int billingInfo_device = Integer.parseInt(billingInfo.device_type);
                    int t1_device = Integer.parseInt(t1.device_type);
                    if (billingInfo_device < t1_device) {
                        return 1;
                    } else if (billingInfo.item_type == null) {
                        return 0;
                    } else if (t1.item_type == null) {
                        return 1;
                    } else {
                        int billingInfo_type = Integer.parseInt(billingInfo.item_type);
                        int t1_type = Integer.parseInt(t1.item_type);
                        return billingInfo_type - t1_type;
                    }
                } catch (NumberFormatException ex) {
                    return 0;
                }
            }
        });
        // The head of the sorted copy is the entry the rest of the class treats as primary.
        return newList.get(0);
    }


    /**
     * 再生パス所持しているかどうかを返す
     *
     * @return true:購入済み、false:未購入
     */
    public boolean isPlayPass() {
        BillingInfo info = getFirstBillingInfo();
        // A play pass means the primary entry's item_type is "3". An empty billing list gives
        // false.
        return (info != null && info.item_type != null && !info.item_type.isEmpty() && info.item_type.equals("3"));
    }

    /**
     * Removes only the first entry whose order_id equals subscriptionId. When that removal empties
     * the list, billing_status is set to 0.
     */
    public void deleteBillingInfo(String subscriptionId) {
        if (billing_info == null || billing_info.isEmpty()) {
            return;
        }
        BillingInfo target = null;
        for(BillingInfo info: billing_info){
            if(info.order_id == null){continue;}
            if(info.order_id.equals(subscriptionId)){
                target = info;
                break;
            }
        }

        if (target != null) {
            billing_info.remove(target);
            if (billing_info.size() == 0) {
                billing_status = 0;
            }
        }
    }

    /**
     * Every device entry's token must be non-null, because equals is called on it. A null or empty
     * list gives false.
     */
    public boolean isExistDeviceInfo(String deviceToken) {

        boolean result = false;

        if (device_info == null || device_info.isEmpty()) {
            result = false;

        } else {
            for (DeviceInfo info : device_info) {
                if (info.getDevice_token().equals(deviceToken)) {
                    result = true;
                    break;
                }
            }

        }
        return result;
    }

    /**
     * One billing record. Its codes are kept as strings and parsed as numbers only when the
     * billing list is sorted.
     */
    public static class BillingInfo implements Serializable {
        public String item_type;
        public String order_id;
        public String device_type;
    }
}

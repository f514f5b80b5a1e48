/*
 * Holds one mediation source entry for a zone: its asset id, adapter class name, impression URLs
 * and a raw JSON parameter string. parseSources turns a JSON array of source objects into these
 * entries and appends each one to the given zone's sources list. toBundle later flattens one
 * entry's parameter JSON into a Bundle of strings. The zone type is taken from the owning zone
 * only when a source carries a class key; otherwise it keeps the constructor default.
 */
package jp.co.privonia.gnadsdk.internal.mediation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.privonia.gnadsdk.common.GNAdLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * ZoneInfoSourceのModel
 *
 *
 */
class GNSZoneInfoSource {
    public GNSZoneInfo.ZoneType zoneType;                             // ZoneType
    public String className;                                          // クラス名
    /**
     * Class name exactly as received; className is this value with the adapter and ad-type
     * suffixes removed.
     */
    public String rawClassName;
    public String assetId;                                            // アセットID
    public ArrayList<String> impressionUrls;                          // インプレッションURL
    public String parameters;

    /**
     * Keys that toBundle reads from the parameter JSON again, after its generic copy loop.
     */
    public static String externalLinkIdKey = "external_link_id";
    public static String externalLinkMediaIdKey = "external_link_media_id";
    /**
     * Suffixes removed, in this order, from the received class name to form className. replaceAll
     * treats them as regex patterns, but they contain no special characters.
     */
    public static String adapterSuffix = "GNSAdapter";
    public static String rewardVideoSuffix = "RewardVideoAd";
    public static String fullscreenInterstitialSuffix = "FullscreenInterstitialAd";

    public GNSZoneInfoSource() {

        zoneType = GNSZoneInfo.ZoneType.RewardVideo;

        initFields();
    }

    /**
     * Strings start empty rather than null and the impression list starts empty, so a source whose
     * JSON lacks a key still has usable defaults.
     */
    private void initFields() {
        // 各変数の初期化
        assetId = "";
        impressionUrls = new ArrayList<String>();
        parameters = "";
        className = "";
        rawClassName = "";
    }

    /**
     * parameter Bundleを返す
     */
    public Bundle toBundle() {
        // With no parameters the Bundle comes back empty and does not even carry asid.
        Bundle bundle = new Bundle();

        // parameter設定があった場合のみ
        if (!TextUtils.isEmpty(this.parameters)) {
            bundle.putString("asid", this.assetId);

            try {
                // Any JSON error here, including a missing key, is swallowed. Keys already put
                // stay in the Bundle, so a partial Bundle can be returned.
                JSONObject parameterJson = new JSONObject(this.parameters);
                Iterator<String> iterator = parameterJson.keys();
                String key = null;

                while (iterator.hasNext()) {
                    key = iterator.next();
                    // Values are read with getString, so a numeric value such as 5 is stored as
                    // the string "5".
                    bundle.putString(key, parameterJson.getString(key));
                }

                // 追加部分
                key = externalLinkIdKey;
                // The loop has already copied these two keys if they were present. Reading them
                // again means that a parameter JSON lacking either key throws, which ends the
                // method with whatever had been put so far.
                bundle.putString(key, parameterJson.getString(key));
                key = externalLinkMediaIdKey;
                bundle.putString(key, parameterJson.getString(key));
            } catch (Exception e) {
                // エラーログを出さない

            }
        }

        return bundle;
    }

    /**
     * JSON配列をパースしてGNSZoneInfoSourceをzoneInfoに追加する
     */
    public static void parseSources(Context context, String uid, GNSZoneInfo zoneInfo, String json, GNAdLogger logger, boolean isReward) {
        try {
            if (!TextUtils.isEmpty(json)) {
                // パース処理
                JSONArray jsonArr = new JSONArray(json);
                int jsonArrLen = jsonArr.length();

                // Each element is read as a string and parsed again as an object, so an element
                // can be a nested object or a string holding JSON text. Empty strings are skipped
                // and add no source.
                for (int i = 0; i < jsonArrLen; i++) {
                    String jsonString = jsonArr.getString(i);

                    if (!TextUtils.isEmpty(jsonString)) {
                        JSONObject jsonObj = new JSONObject(jsonString);
                        Iterator<?> jsonObjKeys = jsonObj.keys();

                        // GNSZoneInfoSourceオブジェクト毎に新規生成
                        GNSZoneInfoSource zoneInfoSource = new GNSZoneInfoSource();

                        // Keys other than asid, class, imps and parameter are ignored. A missing
                        // key just leaves the constructor default in place.
                        while (jsonObjKeys.hasNext()) {
                            String jsonObjKey = (String) jsonObjKeys.next();

                            // asid
                            if ("asid".equals(jsonObjKey)) {
                                zoneInfoSource.assetId = jsonObj.getString(jsonObjKey);
                                // class
                            } else if ("class".equals(jsonObjKey)) {
                                zoneInfoSource.zoneType = zoneInfo.zoneType;
                                zoneInfoSource.rawClassName = jsonObj.getString(jsonObjKey);
                                // Example: "FooRewardVideoAdGNSAdapter" loses "GNSAdapter" and
                                // then "RewardVideoAd", leaving className "Foo".
                                zoneInfoSource.className=zoneInfoSource.rawClassName
                                        .replaceAll(adapterSuffix, "")
                                        .replaceAll(rewardVideoSuffix, "")
                                        .replaceAll(fullscreenInterstitialSuffix, "");

                                // imps
                            } else if ("imps".equals(jsonObjKey)) {
                                // The imps value is read as a string and parsed as an array. Each
                                // entry is logged and appended in array order.
                                JSONArray jsonImpsArr = new JSONArray(jsonObj
                                        .getString(jsonObjKey));

                                for (int j = 0; j < jsonImpsArr.length(); j++) {
                                    logger.debug("ZoneInfoSource", "imps[" + j + "]=" + jsonImpsArr.getString(j));
                                    zoneInfoSource.impressionUrls.add(jsonImpsArr.getString(j));
                                }

                            } else if ("parameter".equals(jsonObjKey)) {
                                // parameter 追加
                                String parameter = jsonObj.getString(jsonObjKey);
                                zoneInfoSource.parameters = parameter != null ? parameter : "";
                            }
                        }

                        // 作成したGNSZoneInfoSourceオブジェクトをZoneInfoの変数に追加する
                        zoneInfo.sources.add(zoneInfoSource);
                    }
                }

                // The isReward flag only decides whether a separator line is logged after parsing.
                if (!isReward) {
                    logger.debug("ZoneInfoSource", "----------------------------------------------------");
                }
            }

        } catch (JSONException e) {
            // A JSON error stops parsing of the remaining elements. Sources already added to the
            // zone stay there, while the source being built at the time is dropped.
            logger.debug_e("ZoneInfoSource", "getGNSZoneInfoSource>JSONException");
            logger.debug_e("ZoneInfoSource", e);
        }
    }
}

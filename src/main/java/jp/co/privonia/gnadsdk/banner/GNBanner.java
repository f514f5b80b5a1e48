/*
 * Holds one banner ad's settings and HTML, and turns the server's JSON zone response into a list
 * of these objects. parseBanners walks the "ads" array, decodes each js_tag and wraps it in a
 * full-height HTML page, then either refreshes an existing list entry through update or appends a
 * new one, so the caller's list is reused across refreshes. update clamps the refresh interval and
 * scans the HTML for tag-type markers. When it finds the mediation marker, parseMediation reads
 * the URL-encoded JSON between two markers to fill the class name, parameter and label. Failures
 * reach the caller as GNSException even though parseBanners declares no checked exception.
 */
package jp.co.privonia.gnadsdk.banner;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import jp.co.privonia.gnadsdk.common.GNSException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * バナー広告のHTMLを保持するクラス.
 *
 */
class GNBanner {

    /**
     * バナーの自動更新秒数(ミリ秒).
     */
    int cycleMillis;

    /**
     * These are filled by parseMediation; update resets them to empty strings first, so a banner
     * refreshed with ordinary HTML loses any earlier mediation data.
     */
    private String mediationClassName = "";
    private String mediationParameter = "";
    private String mediationLabel = "";

    /**
     * tagType is 0 when no marker is found, 1 for the ydn marker and 2 for parsed mediation;
     * adapterType is 3 only for the AdMob adapter class name and 0 otherwise.
     */
    private int tagType = 0;
    private int adapterType = 0;

    GNBrowserType browserType;

    /**
     * バナーHTML.
     */
    String bannerHtml;

    /**
     * 空白チェック(ESC)を有効にするか.
     */
    boolean detectBlank;

    /**
     * Set only by the second constructor and never by update, so entries reused by parseBanners
     * keep their value and entries it creates leave it null.
     */
    String jsUrl;

    /**
     * GNBannerの新しいインスタンスを初期化します.
     *
     * @param cycle      バナー自動更新 秒数
     * @param browser    ブラウザタイプ
     * @param bannerHtml バナーHTML
     * @param isUseBlank 空白検出
     */
    protected GNBanner(int cycle, int browser, String bannerHtml, boolean isUseBlank) {
        update(cycle, browser, bannerHtml, isUseBlank);
    }

    /**
     * GNBannerの新しいインスタンスを初期化します.
     *
     * @param jsUrl      JS URL
     * @param cycle      バナー自動更新 秒数
     * @param browser    ブラウザタイプ
     * @param bannerHtml バナーHTML
     * @param isUseBlank 空白検出
     */
    protected GNBanner(String jsUrl, int cycle, int browser, String bannerHtml, boolean isUseBlank) {
        // Assigned here because update does not set it.
        this.jsUrl = jsUrl;
        update(cycle, browser, bannerHtml, isUseBlank);
    }

    /**
     * バナーデータの値を設定します.
     *
     * @param cycle      バナー自動更新 秒数
     * @param browser    ブラウザタイプ
     * @param bannerHtml バナーHTML
     * @param isUseBlank 空白検出
     */
    private void update(int cycle, int browser, String bannerHtml, boolean isUseBlank) {
        // 自動更新間隔
        int scycle = cycle;
        // Clamp the seconds: negatives become 0, 1 to 14 become 15, and above 120 becomes 120; for
        // example 10 gives 15000 ms, 200 gives 120000 ms and 30 gives 30000 ms.
        if (scycle < 0) {
            scycle = 0;
        } else if ((scycle > 0) && (scycle < 15)) {
            scycle = 15;
        } else if (scycle > 120) {
            scycle = 120;
        }
        // Zero is kept as zero rather than scaled, so a zero or negative cycle yields cycleMillis
        // 0.
        this.cycleMillis = (scycle > 0) ? scycle * 1000 : 0;

        // ブラウザタイプ
        browserType = GNBrowserType.fromId(browser);

        // バナーHTML
        this.bannerHtml = bannerHtml;

        // 空白チェック(ESC)を有効にするか
        this.detectBlank = isUseBlank;

        mediationClassName = "";
        mediationParameter = "";
        mediationLabel = "";

        tagType = 0;
        adapterType = 0;

        // タグ種別判定
        int indexType = bannerHtml.indexOf("privonia_sdk_tagtype_");
        // Without the common prefix no tag type applies, and the values reset above stay.
        if (indexType == -1) {
            return;
        }
        // Both specific markers are searched from the first prefix position onward; ydn is checked
        // first, so HTML containing both markers is treated as ydn.
        if (bannerHtml.indexOf("privonia_sdk_tagtype_ydn", indexType) != -1) {
            setTagType(1);
            setAdapterType(0);
        } else if (bannerHtml.indexOf("privonia_sdk_tagtype_mediation", indexType) != -1) {
            parseMediation(bannerHtml);
        }
    }

    public void setAdapterType(int adpterType) {
        adapterType = adpterType;
    }

    public int getAdapterType() {
        return adapterType;
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
    }

    public int getTagType() {
        return tagType;
    }

    public void setMediationLabel(String label) {
        mediationLabel = label;
    }

    public String getMediationLabel() {
        return mediationLabel;
    }

    public void setMediationParameter(String parameter) {
        mediationParameter = parameter;
    }

    public String getMediationParameter() {
        return mediationParameter;
    }

    public String getMediationClassName() {
        return mediationClassName;
    }

    /**
     * バナーデータの値を設定します.
     *
     * @param bannerData バナーデータ(JSON)
     * @param banners    バナー情報リスト
     */
    static ArrayList<GNBanner> parseBanners(String bannerData, ArrayList<GNBanner> banners) {
        // The outer catch hands every throwable, including the checked GNSException, to
        // sneakyThrow so that it reaches the caller unchanged without a throws clause.
        try {
            // バナーデータ[JSONObject]を生成
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(bannerData);
            } catch (JSONException e) {
                throw new GNSException(GNSException.ERR_BANNER_INVALID_BANNER_DATA, e.getMessage());
            }

            // 広告情報[JSONArray]を生成
            JSONArray jsonArray = null;
            try {
                jsonArray = jsonObject.getJSONArray("ads");
            } catch (JSONException e) {
                throw new GNSException(GNSException.ERR_BANNER_INVALID_BANNER_DATA, e.getMessage());
            }

            // 広告情報数。広告情報無しの場合例外
            int length = jsonArray.length();
            // An empty array throws before the list is touched, so the caller's old banners
            // survive.
            if (length < 1) {
                throw new GNSException(GNSException.ERR_BANNER_EMPTY);
            }

            // count is the list size before this call; indexes below it reuse existing objects,
            // later ones are appended, and the loop below trims the excess. For example, 3 old
            // entries and 2 ads update entries 0 and 1, then remove index 2.
            int count = banners.size();
            try {
                for (int index = 0; index < length; index++) {
                    jsonObject = jsonArray.getJSONObject(index);

                    String jsTag = jsonObject.getString("js_tag");
                    jsTag = URLDecoder.decode(jsTag, "UTF-8");
                    // %% is a literal percent sign in the format; the decoded tag is substituted
                    // through %s, so percent signs inside it are not read as format specifiers.
                    jsTag = String.format("<html>"
                            + "<head><style type=\"text/css\">html, body{height: 100%%;}"
                            + " body{padding: 0px; margin: 0px;}"
                            + "img{width:100%%; height: auto;} </style></head>"
                            + "<body>%s</body></html>", jsTag);

                    // バナー自動更新秒
                    int cycle = jsonObject.getInt("cycle");
                    // ブラウザタイプ
                    int browser = jsonObject.getInt("browser_type");
                    // 空白チェック(ESC)を有効にするか
                    boolean isBlank = jsonObject.getBoolean("detectblank");
                    if (index < count) {

                        // A missing key or bad encoding at a later index throws after the earlier
                        // indexes were already updated or appended.
                        banners.get(index).update(cycle, browser, jsTag, isBlank);
                    } else {

                        GNBanner banner = new GNBanner(cycle, browser, jsTag, isBlank);
                        banners.add(banner);
                    }
                }

                // ゾーン広告過去データ削除
                for (; count > length; count--) {
                    // Removes from the end so the remaining indexes stay aligned with the ads
                    // array.
                    banners.remove(count - 1);
                }
            } catch (JSONException e) {
                throw new GNSException(GNSException.ERR_BANNER_INVALID_BANNER_DATA, e.getMessage());
            } catch (UnsupportedEncodingException e) {
                throw new GNSException(GNSException.ERR_BANNER_INVALID_BANNER_DATA, e.getMessage());
            }

            return banners;
        } catch (Throwable thrown) {
            // 検査例外を宣言せずに呼び出し元へそのまま送出する
            throw sneakyThrow(thrown);
        }
    }

    private void parseMediation(String bannerHtml) {
        String taglabel = "privonia_sdk_tagtype_mediation";
        // split drops trailing empty strings, so more than two pieces requires the marker to
        // appear at least twice with text after the second. For example, "a" + marker +
        // "%7B...%7D" + marker + "b" gives three pieces, and the middle one is the JSON.
        String[] mediationdata = bannerHtml.split(taglabel);
        if (mediationdata.length > 2) {
            JSONObject json = null;
            String encodtext = mediationdata[1];
            try {
                encodtext = URLDecoder.decode(encodtext, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.w("GNBanner", "error: urldecode mediation json!");
                encodtext = null;
            }
            try {
                // If this throws JSONException, json stays null and the banner keeps tag type 0.
                json = new JSONObject(encodtext);
            } catch (JSONException e) {
                Log.w("GNBanner", "error: new mediation json object!");
            }
            if (json != null) {
                // Each key is read under its own guard, so a missing key leaves only that field at
                // its reset value.
                try {
                    mediationClassName = json.getString("class");
                } catch (JSONException e) {
                }

                try {
                    setMediationParameter(json.getString("parameter"));
                } catch (JSONException e) {
                }
                try {
                    setMediationLabel(json.getString("label"));
                } catch (JSONException e) {
                }

                // The mediation tag type is set whenever the JSON parsed, even without "class";
                // the class name then stays "" and the adapter type is 0.
                setTagType(2);
                if (mediationClassName.equals("jp.co.privonia.gnadsdk.mediation.GNAdMediationAdmobAdapter")) {
                    setAdapterType(3);
                } else {
                    setAdapterType(0);
                }
            }
        }
    }

    /**
     * Relies on erasure: the cast to T is unchecked and removed, so the original throwable is
     * thrown as is. The RuntimeException return type only lets callers write "throw
     * sneakyThrow(...)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

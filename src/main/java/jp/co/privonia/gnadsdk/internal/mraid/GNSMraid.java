/*
 * Drives the MRAID JavaScript bridge in an ad WebView by loading javascript: URLs that call
 * window.mraidbridge methods. initialize queues, on the handler's thread, the max-size report, the
 * ready event, a switch to the default state and a first position report. The status field gates
 * every bridge call: while it is NONE nothing is sent, and setState is the only method that
 * changes it. Window and screen measurements come from a GNSMraidWindowMetrics instance built on
 * the same WebView.
 */
package jp.co.privonia.gnadsdk.internal.mraid;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.webkit.WebView;

import jp.co.privonia.gnadsdk.common.GNAdLogger;

import org.json.JSONObject;

/**
 * MRAIDのブリッジ(Java->JS)
 *
 */
public class GNSMraid {

    /**
     * WebViewStatus
     *
     */
    public static enum WebViewStatus {
        /* 初期状態 Mraid.initializeが呼ばれていない */
        NONE,
        /* ローディング状態 */
        LOADING,
        /* 初期状態 */
        DEFAULT,
        /* リサイズ状態 */
        RESIZED,
        /* 広告表示状態 */
        EXPANDED,
        /* 非表示状態 */
        HIDDEN
    }

    /* logTag */
    private String logTag;

    /* Context */
    private Context context;
    /* MraidコントローラWebView */
    private WebView webView;
    /* WebViewの現在状態 */
    private WebViewStatus status;
    /* 位置情報 */
    private int [] lastPosition = new int [4];
    /**
     * After updatePosition, currentPosition points at the metrics object's own array, while
     * lastPosition keeps a separate copy of the values last sent.
     */
    private int [] currentPosition = new int [4];

    private GNSMraidWindowMetrics windowMetrics;
    private GNSMraid self;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * this object, and that thread must have one.
     */
    private final Handler handler = new Handler();
    private GNAdLogger logger;

    public GNSMraid(Context ctxt, WebView wv, GNAdLogger lgr, String pLogTag) {

        this.webView = wv;
        this.context = ctxt;
        this.self = this; // インナークラスから呼べる_selfをセットする
        this.logger = lgr;
        this.status = WebViewStatus.NONE;
        this.windowMetrics = new GNSMraidWindowMetrics(this.context, this.webView);
        this.logTag = pLogTag;
    }

    /**
     * MRAID初期処理
     */
    public void initialize() {
        // callBridge sends nothing while status is NONE. The max-size and ready calls queued here
        // therefore reach the page only if setState has already moved status away from NONE. The
        // position report runs after DEFAULT is set.
        this.handler.post(new Runnable() {

            @Override
            public void run() {

                // 広告の最大サイズセット
                self.updateMaxSize();
                // MRAID準備完了イベント発火
                self.notifyReady();
                // MRAID状態にDefaultをセット
                self.setState(WebViewStatus.DEFAULT);
                // MRAID位置セット
                self.updatePosition();
            }
        });
    }

    public void updatePosition() {

        // 位置情報更新
        this.windowMetrics.updateWindowPosition();

        // 現在の情報を保持
        this.currentPosition = this.windowMetrics.getWindowDip();

        // 前回の位置情報と異なる場合、または前回のサイズが0でない場合に位置情報を更新する
        if(this.lastPosition[0] != this.currentPosition[0] ||
                this.lastPosition[1] != this.currentPosition[1] ||
                this.lastPosition[2] != 0 ||
                this.lastPosition[2] != this.currentPosition[2] ||
                this.lastPosition[3] != 0 ||
                this.lastPosition[3] != this.currentPosition[3] ){

            // 今回の位置情報を保持
            this.lastPosition[0] = this.currentPosition[0];
            this.lastPosition[1] = this.currentPosition[1];
            this.lastPosition[2] = this.currentPosition[2];
            this.lastPosition[3] = this.currentPosition[3];

            // 位置変更のイベントを通知
            this.callBridge("setCurrentPosition",	this.lastPosition[0] + ","
                                                    + this.lastPosition[1] + ","
                                                    + this.lastPosition[2] + ","
                                                    + this.lastPosition[3]);

        }
    }

    /**
     * 広告の最大サイズを通知
     */
    public void updateMaxSize() {

        // Screenサイズ取得
        this.windowMetrics.updateScreenSize();
        Point screenSizeDip = this.windowMetrics.getScreenSizeDip();

        // The Point belongs to the metrics object and is sent as width,height in dip.
        if(screenSizeDip != null) {
            // 広告の最大サイズ情報をセット
            this.callBridge("setMaxSize", screenSizeDip.x + "," + screenSizeDip.y);
        }
    }

    /**
     * 準備完了通知
     */
    public void notifyReady() {

        this.callBridge("notifyReadyEvent");
    }

    /**
     * ブリッジイベント呼び出し
     */
    public void callBridge(String methodName) {

        // A call made while status is NONE is dropped, not queued.
        if(this.status != WebViewStatus.NONE) {
            this.logger.i(getLogTag(), "javascript:window.mraidbridge." + methodName + "();");
            this.webView.loadUrl("javascript:window.mraidbridge." + methodName + "();");
        }
    }

    /**
     * ブリッジイベント呼び出し
     */
    public void callBridge(String methodName, String arg) {

        if(this.status != WebViewStatus.NONE) {
            // arg is pasted into the script as-is, so it must already be valid JavaScript.
            // setState quotes its string with JSONObject.quote, while numbers and booleans are
            // passed bare.
            this.logger.i(getLogTag(), "javascript:window.mraidbridge." + methodName + "(" + arg + ");");
            this.webView.loadUrl("javascript:window.mraidbridge." + methodName + "(" + arg + ");");
        }
    }

    /**
     * ViewStateを通知
     */
    public void setViewable(Boolean viewable) {

        // A null Boolean makes toString throw a NullPointerException.
        this.callBridge("setIsViewable",	viewable.toString());
    }

    /**
     * Mraidの現在の状態をセットする
     */
    public void setState(WebViewStatus status) {

        String state = null;
        // Status is stored before the mapping. Setting NONE therefore sends nothing, and from then
        // on every bridge call is silenced.
        this.status = status;

        if(status == WebViewStatus.LOADING) {
            state = "loading";
        } else if(status == WebViewStatus.DEFAULT) {
            state = "default";
        } else if(status == WebViewStatus.RESIZED) {
            state = "resized";
        } else if(status == WebViewStatus.EXPANDED) {
            state = "expanded";
        } else if(status == WebViewStatus.HIDDEN) {
            state = "hidden";
        }

        if(state != null) {
            this.callBridge("setState", JSONObject.quote(state));
        }
    }

    public String getLogTag() {
        return  this.logTag + ">" + "GNSMraid";
    }
}

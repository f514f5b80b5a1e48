/*
 * Measures the WebView's on-screen rectangle and the default display's size in pixels, and keeps
 * dip copies of both for the MRAID bridge. Each update method overwrites the same arrays and Point
 * in place. The getters therefore hand out live objects that change on the next update.
 */
package jp.co.privonia.gnadsdk.internal.mraid;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import jp.co.privonia.gnadsdk.common.GNUtil;

// JS向けに必要な広告表示領域用Rect
public class GNSMraidWindowMetrics {

    public GNSMraidWindowMetrics(Context ctxt, WebView wv) {

        this.webView = wv;
        this.context = ctxt;
    }

    /* Context */
    private Context context;
    /* MraidコントローラWebView */
    private WebView webView;
    /* デバイスのスクリーン最大サイズ(raw) */
    private Point screenSize = new Point();
    /* デバイスのスクリーン最大サイズ(dip) */
    private Point screenSizeDip = new Point();
    /* 広告の現在位置情報 */
    private int [] windowRaw = new int [4];
    /* 広告の現在位置情報(dip) */
    private int [] windowDip = new int [4];

    /* WindowManager */
    private WindowManager windowManager;

    public int [] getWindowDip() {
        return this.windowDip;
    }

    public Point getScreenSizeDip() {
        return this.screenSizeDip;
    }

    /**
     * Webview表示サイズ取得
     */
    public void updateWindowPosition() {

        // Viewの位置情報が欲しい
        int [] location = new int [2];

        // getLocationOnScreen fills x and y in screen pixels. Width and height come from the
        // view's laid-out size, which is 0 before layout.
        this.webView.getLocationOnScreen(location);
        this.windowRaw[0] = location[0];
        this.windowRaw[1] = location[1];

        this.windowRaw[2] = this.webView.getWidth();
        this.windowRaw[3] = this.webView.getHeight();

        // Each pixel value is converted to dip on its own through GNUtil.pxToDp, in the order x,
        // y, width, height.
        this.windowDip[0] = GNUtil.pxToDp(this.windowRaw[0], this.context);
        this.windowDip[1] = GNUtil.pxToDp(this.windowRaw[1], this.context);
        this.windowDip[2] = GNUtil.pxToDp(this.windowRaw[2], this.context);
        this.windowDip[3] = GNUtil.pxToDp(this.windowRaw[3], this.context);
    }

    /**
     * スクリーンサイズ更新
     */
    public void updateScreenSize() {

        this.windowManager = (WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);

        Display disp = null;
        disp = this.windowManager.getDefaultDisplay();
        // Display.getSize writes the display's pixel size into screenSize, and both axes are then
        // converted to dip in place.
        disp.getSize(this.screenSize);
        this.screenSizeDip.x = GNUtil.pxToDp(this.screenSize.x, this.context);
        this.screenSizeDip.y = GNUtil.pxToDp(this.screenSize.y, this.context);
    }

}

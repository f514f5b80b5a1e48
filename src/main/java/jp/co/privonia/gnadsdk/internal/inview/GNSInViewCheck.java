/*
 * Polls once a second, on the thread whose Looper the Handler uses, whether a view is on screen
 * with enough of its area showing, and reports the result to a GNSInViewCheckListener. Each tick,
 * checkRunnable calls checkInView, which needs the view to be attached and VISIBLE up its whole
 * View ancestry. It then calls checkViewSize, which compares the visible-rect area in dp against
 * two percentage thresholds with hysteresis. The constructor sets both thresholds and starts the
 * timer. startTimer and stopTimer check checkHandler first, so repeated calls do nothing extra,
 * and stopTimer sends a final false if the view was last reported in view.
 */
package jp.co.privonia.gnadsdk.internal.inview;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewParent;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNUtil;

public class GNSInViewCheck {
    private String logTag = "GNSInViewCheck";
    private Context context;
    private View view;
    private GNAdLogger logger;

    // 画面計測関連
    private Handler checkHandler;

    // 画面表示するかどうか.活性化条件
    private int inViewMinSizeProportion;
    // 画面非表示するかどうか.非活性化条件
    private int outViewMinSizeProportion;

    /**
     * Last state the listener accepted; it changes only when onChangeInView returns true, so a
     * refused notification is sent again on the next tick.
     */
    private Boolean isInView = false;
    // 状態が変わらなくても次回の判定結果を通知するかどうか
    private Boolean needsNotify = true;
    /**
     * Size test result with hysteresis; it carries over between ticks and is left unchanged while
     * the view is detached or hidden, because checkViewSize is skipped then.
     */
    private Boolean isViewSizeStatus = false;
    /**
     * Visible area divided by full area, from 0 to 1, set by each size check that reaches the area
     * step; it stays 0 until the first such check.
     */
    private float viewableRatio = 0;

    // ログ有効化
    private final Boolean debugLogEnabled = false;

    /**
     * May be null; ticks then only log a warning and isInView is not updated.
     */
    private GNSInViewCheckListener listener = null;

    public GNSInViewCheck(Context context,
                          View view,
                          GNAdLogger logger,
                          int inViewMinSizeProportion,
                          float outViewMinSizeProportion,
                          Boolean enableInViewLog) {
        this.context = context;
        this.view = view;
        this.logger = logger;

        // InViewか判定処理を開始
        this.logger.debug_i(logTag, "GNSInViewCheck inViewMinSizeProportion(Ratio)=" + inViewMinSizeProportion);
        // The in threshold arrives as a percentage and becomes a 0–1 ratio (50 becomes 0.5) for
        // setInViewDisplayRatio, while the out value is passed on unchanged and is therefore read
        // as a 0–1 ratio.
        float inViewDisplayRatio = (float) inViewMinSizeProportion / 100;
        // The in threshold must be set first because setOutViewDisplayRatio clamps the out
        // threshold to it; outViewMinSizeProportion is still 0 here, so the conflict check inside
        // setInViewDisplayRatio cannot fire. Example: 50 and 0.8 give 50 and 80, and 80 is then
        // lowered to 50.
        setInViewDisplayRatio(inViewDisplayRatio);
        setOutViewDisplayRatio(outViewMinSizeProportion);
        // Posts the first check at once; needsNotify is true, so the first tick that has a
        // listener reports the measured state even if it did not change.
        startTimer();
    }

    // InViewを判定.(True or False)
    // 1秒間隔で呼び出される.
    private Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            Boolean measuredInView = checkInView();

            Boolean isChangedInView = isInView != measuredInView;
            // The listener is called when the measured state differs from the last accepted one or
            // a forced report is pending. Example: isInView false, measured true, listener returns
            // false: isInView stays false and the same call repeats a second later.
            if (isChangedInView || needsNotify) {
                if (listener != null) {
                    Boolean isNotified = listener.onChangeInView(measuredInView);
                    if (isNotified) {
                        needsNotify = false;
                        isInView = measuredInView;
                    }
                } else {
                    logger.w(logTag, "GNSInViewCheckListener is null");
                }
            }
            // Re-posted on every tick, so the loop ends only through stopTimer's removeCallbacks.
            checkHandler.postDelayed(this, 1000);
        }
   };

    // inViewの判定チェック
    private Boolean checkInView() {
        logDebug("===================inViewCheck===================");

        Boolean isViewable = false;

        // A view with no parent or root counts as not viewable and is not measured.
        if (null != view.getParent() && null != view.getRootView()) {
            // Viewがtreeに表示されているか判定
            Boolean visibleFlg = isViewVisible(view);
            if (visibleFlg) {
                // 表示されていた場合は縦横のサイズの計測をする
                checkViewSize();
                isViewable = isViewSizeStatus;
            }
        }

        logDebug("IsViewableFlg = " + isViewable);

        return isViewable;
    }

    private void checkViewSize() {
        // Sizes are converted to dp to match the dp visible rect; a zero width or height goes to
        // the else branch and forces false.
        int viewWidth = GNUtil.pxToDp(view.getWidth(), context);
        int viewHeight = GNUtil.pxToDp(view.getHeight(), context);

        logDebug("viewWidth: " + viewWidth);
        logDebug("viewHeight: " + viewHeight);

        // viewとmarginのサイズをチェック
        if ((0 < viewWidth) && (0 < viewHeight)) {
            Rect globalVisibleRect = new Rect();
            // getGlobalVisibleRect returns false when no part of the view is on screen, which
            // clears the status at once without checking the out threshold.
            boolean getGlobalVisibleRect = view.getGlobalVisibleRect(globalVisibleRect);
            if (!getGlobalVisibleRect) {
                logChange("isViewSizeStatus = false: getGlobalVisibleRect is false", true);
                isViewSizeStatus = false;
                return;
            }
            int globalVisibleRectTop = GNUtil.pxToDp(globalVisibleRect.top, context);
            int globalVisibleRectBottom = GNUtil.pxToDp(globalVisibleRect.bottom, context);
            int globalVisibleRectRight = GNUtil.pxToDp(globalVisibleRect.right, context);
            int globalVisibleRectLeft = GNUtil.pxToDp(globalVisibleRect.left, context);

            logDebug("globalVisibleRectTop: " + globalVisibleRectTop);
            logDebug("globalVisibleRectBottom: " + globalVisibleRectBottom);
            logDebug("globalVisibleRectLeft: " + globalVisibleRectLeft);
            logDebug("globalVisibleRectRight: " + globalVisibleRectRight);

            logDebug("viewAbleWidth Check is true");

            // Visible area in dp², taken from the clipped on-screen rectangle.
            int viewAbleSize = (globalVisibleRectBottom - globalVisibleRectTop) * (globalVisibleRectRight - globalVisibleRectLeft);
            int viewSize = viewWidth * viewHeight;

            // Thresholds as areas: a 100×50 dp view (5000) with in 50 and out 30 gives a
            // viewAbleMinSize of 2500 and a viewUnAbleMinSize of 1500.
            int viewAbleMinSize = (int) (inViewMinSizeProportion * viewSize * 0.01);  // InViewの判定条件
            int viewUnAbleMinSize = (int) (outViewMinSizeProportion * viewSize * 0.01); // OutViewの判定条件

            logDebug("viewAbleSize: " + viewAbleSize);
            logDebug("viewAbleMinSize: " + viewAbleMinSize);
            logDebug("viewUnAbleMinSize: " + viewUnAbleMinSize);

            // ViewRatio
            viewableRatio = (float) viewAbleSize / viewSize;
            if (viewableRatio > 1) {
                viewableRatio = 1;
            }
            logDebug("viewAbleRatio: " + viewableRatio);
            // Hysteresis: the status turns true only at or above the in area and turns false only
            // below the out area, and between them it keeps its value. With the numbers above, a
            // visible area of 2000 leaves true as true and false as false.
            if (!isViewSizeStatus && viewAbleSize >= viewAbleMinSize) {
                logChange("isViewSizeStatus = true", false);
                isViewSizeStatus = true;
            } else if (isViewSizeStatus && viewAbleSize < viewUnAbleMinSize) {
                isViewSizeStatus = false;
            }
        }
        else {
            logChange("isViewSizeStatus = false: AdSize is 0dp", true);
            isViewSizeStatus = false;
        }
    }


    /**
     * True only if this view and every View ancestor are VISIBLE; an INVISIBLE or GONE ancestor
     * gives false, and the walk stops at the first parent that is not a View.
     */
    private Boolean isViewVisible(View aView) {
        boolean ret = false;
        if (aView.getVisibility() == View.VISIBLE) {
            ret = true;
            ViewParent parent = aView.getParent();
            if (null != parent && parent instanceof View) {
                View parentView = (View) parent;
                ret = isViewVisible(parentView);
            }
        }
        return ret;
    }

    /**
     * Returns the ratio from the most recent size check, which can be up to one tick old.
     */
    public float getViewableRatio() {
        return viewableRatio;
    }

    /**
     * Measures now without the attachment and visibility checks, and can also change
     * isViewSizeStatus, which the next tick then uses.
     */
    public float refreshViewableRatio() {
        checkViewSize();
        return viewableRatio;
    }

    /**
     * リスナーを解除する。<br>
     */
    public void clearListener() {
        // Stops notifications without stopping the timer; ticks keep measuring and log a warning.
        listener = null;
    }


    /**
     * 画面計測を開始する。<br>
     */
    public void startTimer() {
        // タイマーが既に開始されている場合は何もしない
        if (null == checkHandler) {
            logger.i(logTag, "startInViewCheckTimer");
            // Forcing a notification makes the first result after a restart reach the listener,
            // even if it equals the state before stopTimer.
            needsNotify = true;
            // new Handler() binds to the calling thread's Looper, so every check runs on the
            // thread that called startTimer.
            checkHandler = new Handler();
            checkHandler.post(checkRunnable);
        }
    }

    /**
     * 画面計測を停止する。<br>
     */
    public void stopTimer() {
        if (checkHandler != null) {
            // Setting checkHandler to null lets a later startTimer create a new handler and
            // restart the loop.
            checkHandler.removeCallbacks(checkRunnable);
            checkHandler = null;

            // 非表示通知を出す。
            if (isInView) {
                if (listener != null) {
                    logger.i(logTag, "stopInViewCheckTimer: isInView = false");
                    // The listener's return value is ignored here, and isInView is cleared either
                    // way, so a restart begins from out of view.
                    listener.onChangeInView(false);
                } else {
                    logger.w(logTag, "stopInViewCheckTimer: GNSInViewCheckListener is null");
                }
                isInView = false;
            } else {
                logger.i(logTag, "stopInViewCheckTimer");
            }
        }
    }

    /**
     * Viewの画面に対して表示領域をパスレイシオで指定し、サイズを判定する。設定されたratioに対して大きい=>ture 小さい=>false
     *
     * @param inViewDisplayRatio 0-1.0の範囲の小数点1桁で指定. 範囲外の場合は0.5で設定.
     */
    public void setInViewDisplayRatio(float inViewDisplayRatio) {

        logger.debug_i(logTag, "setInViewDisplayRatio inViewDisplayRatio=" + inViewDisplayRatio);

        // Turns the 0–1 ratio into an integer percentage by truncating: 0.55 gives 55, and 1.2
        // gives 120, which the range check replaces with 50.
        inViewMinSizeProportion = (int) (inViewDisplayRatio * 100);
        logger.debug_i(logTag, "setInViewDisplayRatio before mInViewMinSizeProportion(Ratio)=" + inViewMinSizeProportion);

        // 範囲外の場合は50として扱う
        if (inViewMinSizeProportion > 100) {
            logger.debug_w(logTag, "setInViewDisplayRatio (Out of range) 100 < mInViewMinSizeProportion(Ratio):" + inViewMinSizeProportion
                    + " to default:50");
            inViewMinSizeProportion = 50;
        } else if (inViewMinSizeProportion < 0) {
            logger.debug_w(logTag, "setInViewDisplayRatio (Out of range) 0 > mInViewMinSizeProportion(Ratio):" + inViewMinSizeProportion
                    + " to default:50");
            inViewMinSizeProportion = 50;
        }

        logger.debug_i(logTag, "setInViewDisplayRatio mInViewMinSizeProportion(Ratio)=" + inViewMinSizeProportion);

        // OutViewの条件がInViewの条件より大きい矛盾を解消する
        if (outViewMinSizeProportion > inViewMinSizeProportion) {
            logger.debug_w(logTag, "setInViewDisplayRatio (Conflict resolution) mOutViewMinSizeProportion(Ratio):" + outViewMinSizeProportion  +
                    " > mInViewMinSizeProportion(Ratio):" + inViewMinSizeProportion);
            this.outViewMinSizeProportion = inViewMinSizeProportion;
        }
    }

    /**
     * Viewの画面に対して表示領域をパスレイシオで指定し、サイズを判定する。設定されたratioに対して大きい=>ture 小さい=>false
     *
     * @param outViewDisplayRatio 0-1.0の範囲の小数点1桁で指定 範囲外の場合は0.5で設定
     */
    public void setOutViewDisplayRatio(float outViewDisplayRatio) {

        logger.debug_i(logTag, "setOutViewDisplayRatio outViewDisplayRatio=" + outViewDisplayRatio);

        // 引数は0.3のような小数点1桁なので、mInViewMinSizeProportionと合わせるために100をかける
        int outViewMinSizeProportion = (int) (outViewDisplayRatio * 100);
        logger.debug_i(logTag, "setOutViewDisplayRatio before outViewMinSizeProportion(Ratio)=" + outViewMinSizeProportion);

        // 範囲外の場合は50として扱う
        if (outViewMinSizeProportion > 100) {
            logger.debug_w(logTag, "setOutViewDisplayRatio (Out of range) 100 < outViewMinSizeProportion(Ratio):" + outViewMinSizeProportion
                    + " to default:50");
            outViewMinSizeProportion = 50;
        } else if (outViewMinSizeProportion < 0) {
            logger.debug_w(logTag, "setOutViewDisplayRatio (Out of range) 0 > outViewMinSizeProportion(Ratio):" + outViewMinSizeProportion
                    + " to default:50");
            outViewMinSizeProportion = 50;
        }

        // OutViewの条件がInViewの条件より大きい場合はInViewの条件に合わせる
        if (outViewMinSizeProportion > inViewMinSizeProportion) {
            logger.debug_w(logTag, "setOutViewDisplayRatio (Conflict resolution) outViewMinSizeProportion(Ratio):" + outViewMinSizeProportion
                    + " > InViewMinSizeProportion(Ratio):" + inViewMinSizeProportion);
            this.outViewMinSizeProportion = inViewMinSizeProportion;
        } else {
            this.outViewMinSizeProportion = outViewMinSizeProportion;
        }

        logger.debug_i(logTag, "setOutViewDisplayRatio mOutViewMinSizeProportion(Ratio)=" + this.outViewMinSizeProportion);
    }

    /**
     * InView状態の変化を通知するリスナーを設定する。
     *
     * @param listener 通知先のリスナー
     */
    public void setListener(GNSInViewCheckListener listener) {
        this.listener = listener;
    }

    public GNSInViewCheckListener getListener() {
        return this.listener;
    }

    private void logDebug(String message) {
        if (debugLogEnabled) {
            logger.i(logTag, message);
        }
    }

    private void logChange(String message, Boolean newFlg) {
        // Logs when debug logging is on, when the message's flag equals the last accepted state,
        // or while a forced notification is pending.
        if (debugLogEnabled || newFlg == isInView || needsNotify) {
            logger.i(logTag, message);
        }
    }


}

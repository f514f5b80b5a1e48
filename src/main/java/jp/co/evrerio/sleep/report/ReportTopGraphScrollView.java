/*
 * A horizontal scroll view that hands its touch gestures and scroll animation to a
 * ViewAllScrollViewListener once one is set. A GestureDetector turns touches into press, drag and
 * fling callbacks that call the listener's all* methods. Layout, scroll changes and animation
 * frames are reported to the listener as well. The public Scroller methods and thisComputeScroll
 * move this view with its own Scroller. Without a listener the view behaves as a plain
 * HorizontalScrollView.
 */
package jp.co.evrerio.sleep.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

/**
 * 一覧の全行のグラフを一緒に横スクロールさせるScrollView
 * 操作はViewAllScrollViewListenerを通して全行に伝える
 */
public class ReportTopGraphScrollView extends HorizontalScrollView {

    private ViewAllScrollViewListener mListener;
    private Scroller mScroller;
    private GestureDetector mGestureDetector;

    public ReportTopGraphScrollView(Context context) {
        super(context);
        init(context);
    }

    public ReportTopGraphScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        // These callbacks call mListener without a null check; the detector only receives events
        // when a listener is set.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mListener.allScrollerAbortAnimation();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x. It is positive when the finger
                // moves left, which scrolls toward larger x.
                mListener.allScrollBy((int) distanceX, 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Negated because a leftward fling has a negative velocity but must move toward
                // larger scroll x.
                mListener.allFiling((int) -velocityX, 0);
                return true;
            }
        });
    }

    public void setAllScrollViewListener(ViewAllScrollViewListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // タップ中の行の上で始まったドラッグも、押した位置からスクロールさせる
        if (mListener != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The press reaches the detector even when a child goes on to handle the touch, so
            // onDown stops any running animation at once.
            mGestureDetector.onTouchEvent(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mListener == null) {
            return super.onTouchEvent(ev);
        }
        mGestureDetector.onTouchEvent(ev);
        // Consumed without calling super, so HorizontalScrollView's own dragging and flinging
        // never run while a listener is set.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mListener != null) {
            // Runs after every layout pass, so each relayout jumps back to the listener's
            // position.
            scrollTo(mListener.onInitScroll(), 0);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onScrollChanged(l);
        }
    }

    @Override
    public void computeScroll() {
        if (mListener != null) {
            mListener.allComputeScroll();
        } else {
            // Without a listener, HorizontalScrollView's standard scroll animation runs.
            super.computeScroll();
        }
    }

    public void ScrollerStartScroll(int startX, int startY, int dx, int dy) {
        mScroller.startScroll(startX, startY, dx, dy);
        invalidate();
    }

    public void ScrollerAbortAnimation() {
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
    }

    public void fling(int velocityX, int velocityY) {
        // Largest scroll x: the child's width minus the view's width, and at least 0. A child 1000
        // wide in a view 300 wide gives 700. The vertical range is 0, so only x moves.
        int maxX = getChildCount() == 0 ? 0 : Math.max(0, getChildAt(0).getWidth() - getWidth());
        mScroller.fling(getScrollX(), getScrollY(), velocityX, velocityY, 0, maxX, 0, 0);
        invalidate();
    }

    public void thisComputeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            // Requests another frame, which calls computeScroll again until the Scroller reports
            // that it is finished.
            postInvalidate();
        }
    }
}

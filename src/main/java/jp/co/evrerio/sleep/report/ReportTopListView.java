/*
 * A ListView that decides in onInterceptTouchEvent whether a gesture belongs to it or to its
 * children. The down point is recorded, and each move is measured from that point. A vertical move
 * past the threshold is taken for list scrolling. A horizontal one is left to the child for the
 * rest of the gesture, until the finger lifts or the gesture is cancelled.
 */
package jp.co.evrerio.sleep.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 睡眠時間・起床時間等のグラフリスト表示
 */
public class ReportTopListView extends ListView {
    
    public ReportTopListView(Context context) {
        super(context);
        initView();
    }

    public ReportTopListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    
    private void initView(){
        setVerticalFadingEdgeEnabled(true);
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // The platform's scaled distance before a movement counts as a drag; both axes are tested
        // against it.
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    private static final int INVALID_POINTER = -1;
    /**
     * Position of the last motion event.
     */
    private float mLastMotionY;
    private float mLastMotionX;
    /**
     * True once a horizontal drag has been detected.
     */
    private boolean mIsBeingDragged;
    /**
     * ID of the active pointer.
     */
    private int mActivePointerId = INVALID_POINTER;
    /**
     * Distance to travel before a drag may begin
     */
    private int mTouchSlop;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /*
         * Vertical moves are intercepted so the list scrolls; horizontal
         * drags are left to the children.
         */
        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                if (mActivePointerId != INVALID_POINTER) {
                    if (mIsBeingDragged) {
                        return false;
                    }
                    final float x = ev.getX();
                    final float y = ev.getY();
                    // Half the distance from the down point is compared with the slop, so the
                    // finger must travel more than twice the slop. With a slop of 8 px, 18 px
                    // gives 9 and counts, while 17 px gives 8 and does not.
                    final int yDiff = (int) (0.5f * Math.abs(y - mLastMotionY));
                    final int xDiff = (int) (0.5f * Math.abs(x - mLastMotionX));

                    // Horizontal is tested first, so a diagonal move past the slop on both axes
                    // goes to the children, and every later move is then left alone.
                    if (xDiff > mTouchSlop) {
                        mIsBeingDragged = true;
                        return false;
                    }
                    if (yDiff > mTouchSlop) {
                        return true;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                mLastMotionY = ev.getY();
                mLastMotionX = x;
                mActivePointerId = ev.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                /* Release the drag */
                mIsBeingDragged = false;
                mActivePointerId = INVALID_POINTER;
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }
}

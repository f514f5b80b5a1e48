/*
 * Detects a downward pull gesture on a vertical layout and reports it to an OnPullListener. The
 * pull starts once a touch has moved down further than the system touch slop and the listener
 * allows it. From then on, each new y goes to onDrag, and releaseDrag is called on up or cancel. A
 * second, sortable listener takes priority: it may claim events during interception, and while it
 * reports isDragged every touch event goes to it. Interception and onTouchEvent share the drag
 * flag and last-touch coordinates, so a pull can start from either path.
 */
package jp.co.evrerio.sleep.top;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class PullAlarmListScrollView extends LinearLayout {

    /**
     * Asked for permission through avilableDrag before a pull starts, then receives startDrag,
     * onDrag and releaseDrag.
     */
    private OnPullListener pullListener;
    private OnSortableTouchListener mTouchListener;

    public void setOnPullListener(OnPullListener l) {
        this.pullListener = l;
    }
    /**
     * This overload takes the sortable listener; View's own
     * setOnTouchListener(View.OnTouchListener) is a different method and is left as is.
     */
    public void setOnTouchListener(OnSortableTouchListener l) {
        this.mTouchListener = l;
    }

    /**
     * True from the move that starts a pull until up or cancel; while it is true, every MOVE is
     * intercepted.
     */
    private boolean mIsBeingDragged = false;

    /**
     * Origin for the slop test: the y of the down event, or the last reported y during a pull.
     */
    private float mLastMotionY;
    private float mLastMotionX;

    private static final int INVALID_POINTER = -1;

    /**
     * Set on down and cleared on up or cancel; interception only runs the slop test while it holds
     * a pointer id.
     */
    private int mActivePointerId = INVALID_POINTER;
    private int mTouchSlop;

    public interface OnPullListener {
        public boolean avilableDrag();

        public void startDrag(float y);

        public void releaseDrag();

        public void onDrag(float y);
    }

    public PullAlarmListScrollView(Context context) {
        super(context);
        initScrollView();
    }

    public PullAlarmListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollView();
    }

    private void initScrollView() {
        setFocusable(true);
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        setWillNotDraw(false);
        // Touch slop in pixels, already scaled for screen density.
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }
    
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /*
         * This method JUST determines whether we want to intercept the motion. If we return true,
         * onTouchEvent will be called and the pull is reported to the listener there.
         */
        final int action = ev.getAction();

        // The sortable listener gets the first look, and when it claims the event this view
        // intercepts whatever the pull state.
        if ((mTouchListener != null) && mTouchListener.onInterceptTouchEvent(ev)) {
            return true;
        }

        if ((action == MotionEvent.ACTION_MOVE) && (mIsBeingDragged)) {
            return true;
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_MOVE: {
                /*
                 * mIsBeingDragged == false, otherwise the shortcut would have caught it. Check
                 * whether the user has moved far enough from his original down touch.
                 */

                /*
                 * Locally do absolute value. mLastMotionY is set to the y value of the down event.
                 */
                if (mActivePointerId != INVALID_POINTER) {
                    final float x = ev.getX();
                    final float y = ev.getY();
                    final int xDiff = (int) Math.abs(x - mLastMotionX);
                    final int yDiff = (int) Math.abs(y - mLastMotionY);
                    // Only downward movement counts. Example with slop 16 and down at y=100: a
                    // move to 110 gives 10, which is too small; a move to 120 gives 20, so a pull
                    // starts if the listener allows it. mLastMotionY is not moved here, so a
                    // refused pull is checked again on every later move.
                    if ((y - mLastMotionY) > 0 && yDiff > mTouchSlop) {
                        if ((pullListener != null) && (pullListener.avilableDrag())) {
                            mIsBeingDragged = true;
                            // Returning true after this sends the rest of the gesture to
                            // onTouchEvent, which reports onDrag and releaseDrag.
                            pullListener.startDrag(y);
                        }
                    }
                }

                break;
            }

            case MotionEvent.ACTION_DOWN: {
                /*
                 * Remember location of down touch. ACTION_DOWN always refers to pointer index 0.
                 */
                final float x = ev.getX();
                final float y = ev.getY();
                mLastMotionX = x;
                mLastMotionY = y;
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

        /*
         * The only time we want to intercept motion events is if we are in the drag mode.
         */
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While the sortable listener is dragging, it consumes everything and the pull logic is
        // skipped.
        if((mTouchListener != null)&&(mTouchListener.isDragged())) {
            return mTouchListener.onTouchEvent(ev);
        }

        // A down on a screen edge is refused, so this view gets no more of that gesture.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getEdgeFlags() != 0) {
            return false;
        }

        final int action = ev.getAction();

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                /* Remember where the motion event started */
                final float x = ev.getX();
                final float y = ev.getY();
                mLastMotionX = x;
                mLastMotionY = y;
                mActivePointerId = ev.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (mIsBeingDragged) {
                    // Report the pull position to the listener
                    final float x = ev.getX();
                    final float y = ev.getY();
                    // Tracked on every move during a pull, so onDrag always receives the latest y.
                    mLastMotionX = x;
                    mLastMotionY = y;
                    if(pullListener != null) {
                        pullListener.onDrag(y);
                    }
                } else {
                    // Reached when no child took the down, so events arrive here directly; it uses
                    // the same slop test as interception.
                    final float x = ev.getX();
                    final float y = ev.getY();
                    final int xDiff = (int) Math.abs(x - mLastMotionX);
                    final int yDiff = (int) Math.abs(y - mLastMotionY);
                    if ((y - mLastMotionY) > 0 && yDiff > mTouchSlop) {
                        if (pullListener != null && pullListener.avilableDrag()) {
                            mIsBeingDragged = true;
                            mLastMotionX = x;
                            mLastMotionY = y;
                            pullListener.startDrag(y);
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // releaseDrag fires only if a pull was actually started.
                if (mIsBeingDragged) {
                    mActivePointerId = INVALID_POINTER;
                    mIsBeingDragged = false;
                    if (pullListener != null) {
                        pullListener.releaseDrag();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mActivePointerId = INVALID_POINTER;
                    mIsBeingDragged = false;
                    if (pullListener != null) {
                        pullListener.releaseDrag();
                    }
                }
                break;
        }

        // Returning true keeps the whole gesture coming to this view after the down.
        return true;
    }

    public interface OnSortableTouchListener {
        public boolean onTouchEvent(MotionEvent e);
        public boolean onInterceptTouchEvent(MotionEvent e);
        public boolean isDragged();
    }

}

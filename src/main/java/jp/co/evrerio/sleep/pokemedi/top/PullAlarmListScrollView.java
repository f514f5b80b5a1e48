package jp.co.evrerio.sleep.pokemedi.top;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Detects a downward pull that starts when the touch moves past touch slop. It reports the drag
 * through OnPullListener. An optional OnSortableTouchListener gets the first chance at every
 * event.
 */
public class PullAlarmListScrollView extends LinearLayout {
    
    private OnSortableTouchListener  mTouchListener;

    /**
     * This overloads View.setOnTouchListener with another listener type. A View.OnTouchListener
     * passed to the inherited method does not set this field.
     */
    public void setOnTouchListener(OnSortableTouchListener listener) {
        this.mTouchListener = listener;
    }

    public interface OnSortableTouchListener {
        boolean onTouchEvent(MotionEvent ev);
        boolean onInterceptTouchEvent(MotionEvent ev);
        boolean isDragged();
    }

    private OnPullListener pullListener;

    public void setOnPullListener(OnPullListener listener) {
        this.pullListener = listener;
    }

    public interface OnPullListener {
        public boolean avilableDrag();
        public void startDrag(float y);
        public void onDrag(float y);
        public void releaseDrag();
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
        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
    }

    private float mLastMotionX;
    private float mLastMotionY;
    private boolean mIsBeingDragged = false;
    private int mTouchSlop;
    private static final int INVALID_POINTER = -1;
    private int mActivePointerId = INVALID_POINTER;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /*
         * This method JUST determines whether we want to intercept the motion.
         * If we return true, onMotionEvent will be called and we do the
         * actual scrolling there.
         */

        /*
         * Shortcut the most recurring case: the user is in the dragging
         * state and he is moving his finger. We want to intercept this
         * motion.
         */
        final int action = ev.getAction();

        // The sortable listener can claim the gesture before any pull logic runs.
        if(mTouchListener != null && mTouchListener.onInterceptTouchEvent(ev)) {
            return true;
        }

        // The raw action is compared here. Once dragging, every move is intercepted without
        // checking slop again.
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
                * Locally do absolute value. mLastMotionY is set to the y value
                * of the down event.
                */
                final int activePointerId = mActivePointerId;
                // The pointer id is set only by a down seen here. Without one there is no start
                // point to measure from.
                if (activePointerId == INVALID_POINTER) {
                    // If we don't have a valid id, the touch down wasn't on
                    // us.
                    break;
                }

                final float x = ev.getX();
                final float y = ev.getY();
                final int xDiff = (int) Math.abs(x - mLastMotionX);
                final int yDiff = (int) Math.abs(y - mLastMotionY);
                
                // Only downward motion counts, and it must move past touch slop.
                if(y - mLastMotionY > 0) {//下方向のドラッグのみ
                    if (yDiff > mTouchSlop) {
                        if( pullListener != null && pullListener.avilableDrag()) {
                            mIsBeingDragged = true;
                            pullListener.startDrag(y);
                        }
                    }
                }
                break;
            }
            // Pointer-indexed actions match none of these cases.
            case MotionEvent.ACTION_DOWN:{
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

            case MotionEvent.ACTION_UP:{
                // Release the drag
                mIsBeingDragged = false;
                mActivePointerId = INVALID_POINTER;
                break;
            }

            case MotionEvent.ACTION_CANCEL:{
                mIsBeingDragged = false;
                mActivePointerId = INVALID_POINTER;
                break;
            }
        }

        /*
         * The only time we want to intercept motion events is if we are in the
         * drag mode.
         */
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean touchHandle = false;
        // While the sortable listener is dragging, it receives every event and the pull logic is
        // skipped.
        if(mTouchListener != null && mTouchListener.isDragged()) {
            touchHandle = mTouchListener.onTouchEvent(ev);
            return touchHandle;
        }

        // Ignores down events that begin at a screen edge.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && (ev.getEdgeFlags() != 0)) {
            return false;
        }

        final int action = ev.getAction();

         final float x;
        final float y;
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:{
                /*
                 * Remember where the motion event started
                 */
                x = ev.getX();
                y = ev.getY();
                mLastMotionX = x;
                mLastMotionY = y;
                mActivePointerId = ev.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_MOVE:{
                if (mIsBeingDragged) {
                    // Scroll to follow the motion event
                    x = ev.getX();
                    y = ev.getY();

                    mLastMotionX = x;
                    mLastMotionY = y;
                    if( pullListener != null) {
                        pullListener.onDrag(y);
                    }
                }
                else {
                    x = ev.getX();
                    y = ev.getY();

                    final int xDiff = (int) Math.abs(x - mLastMotionX);
                    final int yDiff = (int) Math.abs(y - mLastMotionY);
                    if(y - mLastMotionY > 0) {//下方向のドラッグのみ
                        if (yDiff > mTouchSlop) {
                            if( pullListener != null && pullListener.avilableDrag()) {
                                mIsBeingDragged = true;
                                // The start point moves to where the pull began, so later onDrag
                                // values continue from startDrag's y.
                                mLastMotionX = x;
                                mLastMotionY = y;
                                pullListener.startDrag(mLastMotionY);
                            }
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    mActivePointerId = INVALID_POINTER;
                    // The drag has ended
                    mIsBeingDragged = false;
                    if( pullListener != null) {
                        pullListener.releaseDrag();
                    }
                }
                break;

            // Cancel ends the drag the same way as up.
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mActivePointerId = INVALID_POINTER;
                    // The drag has ended
                    mIsBeingDragged = false;
                    if( pullListener != null) {
                        pullListener.releaseDrag();
                    }
                }
                break;
        }
        // Always consumes the event, so later events of the gesture keep arriving here.
        return true;
    }
}

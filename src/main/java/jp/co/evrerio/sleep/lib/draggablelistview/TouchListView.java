/*
 * Lets the rows of a list be reordered by a drag that starts on a row's grabber view. On the
 * press, onInterceptTouchEvent checks whether the touch landed inside the grabber of the row under
 * the finger. If it did, it records that row in mDragPos and claims the gesture, so onTouchEvent
 * receives the rest of it. On release, onTouchEvent passes the pressed and released row positions
 * to the DropListener, and release or cancel resets mDragPos. No row moves inside this view; any
 * reordering is left to the listener.
 */
package jp.co.evrerio.sleep.lib.draggablelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * A ListView whose rows are reordered by dragging: a touch that starts on a row's grabber view
 * (the app:grabber id) and is lifted over another row hands both positions to the DropListener.
 */
public class TouchListView extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    private final int mGrabberId;
    private DropListener mDropListener;
    /**
     * Position of the row whose grabber was pressed, or INVALID_POSITION when no drag is running;
     * onTouchEvent uses it to decide whether events go to the ListView.
     */
    private int mDragPos = INVALID_POSITION;

    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TouchListView);
        // This is 0 when the attribute is absent, which switches drag detection off in
        // onInterceptTouchEvent.
        mGrabberId = a.getResourceId(R.styleable.TouchListView_grabber, 0);
        a.recycle();
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mDropListener != null && mGrabberId != 0 && ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int pos = pointToPosition(x, y);
            if (pos != INVALID_POSITION) {
                View row = getChildAt(pos - getFirstVisiblePosition());
                View grabber = row.findViewById(mGrabberId);
                if (grabber != null) {
                    Rect r = new Rect();
                    grabber.getHitRect(r);
                    // getHitRect gives the grabber's bounds relative to its parent. Offsetting by
                    // the row's left and top turns them into list coordinates, the same space as
                    // the touch point, when that parent is the row itself.
                    r.offset(row.getLeft(), row.getTop());
                    if (r.contains(x, y)) {
                        mDragPos = pos;
                        // Returning true takes the gesture away from the rows, so this event and
                        // the ones after it arrive in onTouchEvent.
                        return true;
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragPos == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_UP) {
            int to = pointToPosition((int) ev.getX(), (int) ev.getY());
            // Releasing outside any row, or on the starting row, ends the drag without calling the
            // listener.
            if (to != INVALID_POSITION && to != mDragPos) {
                mDropListener.drop(mDragPos, to);
            }
            mDragPos = INVALID_POSITION;
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mDragPos = INVALID_POSITION;
        }
        // Every event of a drag is consumed, so the list neither scrolls nor clicks a row while a
        // drag runs.
        return true;
    }
}

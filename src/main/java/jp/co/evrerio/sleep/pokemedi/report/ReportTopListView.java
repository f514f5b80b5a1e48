package jp.co.evrerio.sleep.pokemedi.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView that leaves horizontal drags to its children and takes vertical drags for itself.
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
        mTouchSlop = configuration.getScaledTouchSlop();
	}

	///////////////////////
	// scroll view			//
	///////////////////////////
    /**
     * Touch slop
     */
    private int mTouchSlop;
    private static final int INVALID_POINTER = -1;

    /**
     * Position of the last motion event.
     */
    private float mLastMotionY;
    private float mLastMotionX;

    /**
     * ID of the active pointer. This is used to retain consistency during
     * drags/flings if multiple pointers are used.
     */
    private int mActivePointerId = INVALID_POINTER;


    private boolean mIsBeingDragged;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        /*
         * This method JUST determines whether we want to intercept the motion.
         * If we return true, onTouchEvent will be called and the actual
         * scrolling is done there.
         */
       final int action = ev.getAction();

       switch (action & MotionEvent.ACTION_MASK) {
           case MotionEvent.ACTION_MOVE: {
               /*
               * Locally do absolute value. mLastMotionY is set to the y value
               * of the down event.
               */
              final int activePointerId = mActivePointerId;
              if (activePointerId == INVALID_POINTER) {
                  // If we don't have a valid id, the touch down wasn't on
                  // content.
                  break;
              }
              // After a horizontal drag is recognised the list stops intercepting until up or
              // cancel resets the flag.
              if(mIsBeingDragged){
                  return false;
              }


              final float x = ev.getX();
              final float y = ev.getY();
              // Distances are halved before comparing with the slop, so a move must exceed twice
              // the slop, e.g. over 32 px for a slop of 16; horizontal is tested first and wins
              // when both exceed.
              final int yDiff = (int) (Math.abs(y - mLastMotionY)*0.5);
              final int xDiff = (int) (Math.abs(x - mLastMotionX)*0.5);
              if(xDiff > mTouchSlop){
                  mIsBeingDragged = true;
                  return false;
              }else if (yDiff > mTouchSlop) {
                  mIsBeingDragged = false;
                  // Returning true takes the rest of the gesture for the list's own scrolling.
                  return true;
              }
              break;
          }

          case MotionEvent.ACTION_DOWN: {
              final float x = ev.getX();
              final float y = ev.getY();
              // Remember location of down touch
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
          case MotionEvent.ACTION_POINTER_UP:
              break;
       }

      // For every case not returned above, ListView's own decision applies.
      return super.onInterceptTouchEvent(ev);
    }


}

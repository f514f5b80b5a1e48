/*
 * A ListView that runs every touch through a GestureDetector and reports a single tap-up to the
 * listener given to setOnClickListener; other gestures fall through to normal list handling. When
 * its height shrinks while the last item is visible, it scrolls that item back into view before
 * the next draw.
 */
package jp.co.evrerio.sleep.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

public class CustomListView extends ListView implements GestureDetector.OnGestureListener {

   private GestureDetector ges;
   //Implementation of GestureDetector.OnGestureListener
   public boolean onDown(MotionEvent motionEvent) {
	   return false;
   }

   public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
	   return false;
   }

   public void onLongPress(MotionEvent motionEvent) {
   }

   public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
	   return false;
   }

   public void onShowPress(MotionEvent motionEvent) {
   }

   public boolean onSingleTapUp(MotionEvent motionEvent) {
	   // Called unconditionally, so setOnClickListener must have been called before the user can
	   // tap.
	   myClickListener.onClick(this);
	   return true;
   }
	public CustomListView(Context context) {
		super(context);
        ges = new GestureDetector(context, this);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
        ges = new GestureDetector(context, this);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        ges = new GestureDetector(context, this);
	}
	
	private View.OnClickListener myClickListener; 
	@Override
	public void setOnClickListener(View.OnClickListener listener){
		// Stores the listener instead of passing it to View, so clicks come only from the gesture
		// detector's single tap-up.
		myClickListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e){
		// Only a single tap-up makes the detector return true here, so scrolling and flinging
		// still reach the ListView.
		if (ges.onTouchEvent(e)) {
			return true;
		}
		else {
			return super.onTouchEvent(e);
		}
	}

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Read before super changes the size, while it still reflects the old layout.
        final int lastPosition = getLastVisiblePosition();

        super.onSizeChanged(w, h, oldw, oldh);

        // Runs only when the view got shorter and the last row was on screen; e.g. with 20 rows
        // and lastPosition 19, row 19 is selected again.
        if (h < oldh && lastPosition == getCount() - 1) {
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                @Override
                public boolean onPreDraw() {
                    setSelection(lastPosition);
                    // Removes itself so the selection happens on one draw only.
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    
                    return true;
                }
            });
        }
    }
}

/*
 * Draws a horizontal pill-shaped bar, opaque green when active and half-transparent green
 * otherwise.
 */
package jp.co.evrerio.sleep.pokemedi.report;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ReportTopGraphView extends View {
	private boolean active;
	public ReportTopGraphView(Context context) {
		super(context);

		initView();
	}

	public ReportTopGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView();
	}

	/**
	 * The flag is read only in onDraw, so a new color appears at the next redraw.
	 */
	public void setActive(boolean flag){
		active = flag;
	}

	private void initView(){

	}
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

		Paint brush1 = new Paint();
		brush1.setColor(active ? Color.parseColor("#00ff00") : Color.parseColor("#8000ff00"));
		brush1.setStyle(Paint.Style.STROKE);
		brush1.setStrokeWidth(getHeight());
		brush1.setStrokeCap(Paint.Cap.ROUND);
		brush1.setAntiAlias(true);

		Path path = new Path();
		// The stroke is as wide as the view is tall, and the path is inset by half the height at
		// each end, so the round caps reach exactly the edges. A view 20 px tall and 200 px wide
		// draws from x=10 to x=190.
		path.moveTo(getHeight()/2, getHeight()/2);
		path.lineTo(getWidth()-getHeight()/2, getHeight()/2);
		canvas.drawPath(path, brush1);
    }
}

/*
 * Draws a row of hour labels in translucent white 10-dp text: 0 through 23, then 0 through 23
 * again, and a final 0. The width is split into 49 equal slots, one label per slot.
 */
package jp.co.evrerio.sleep.pokemedi.report;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ReportTopGraphTimeView extends View{
	private Paint mBrush;
	private float density;
	public ReportTopGraphTimeView(Context context) {
		super(context);
		initView();
	}

	public ReportTopGraphTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView(){
		density = getResources().getDisplayMetrics().density;
		mBrush = new Paint();
		mBrush.setColor(Color.parseColor("#33ffffff"));
		mBrush.setTextSize(10 * density);
		 mBrush.setAntiAlias(true);
	}


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float oneWidth = width / (float)49;
        //文字感覚
        // 文字盤の幅に対する文字の場所を求める
        Paint.FontMetrics fontMetrics = mBrush.getFontMetrics();
        for (int i= 0; i <= 48 ; i++) {
        	float oneTextWidth = mBrush.measureText("" + (i % 24));
	        // Centers each label in its slot. At a width of 490 each slot is 10 px, so label i
	        // starts at 10i + 5 minus half its measured width.
	        float x = i*oneWidth + oneWidth / 2 - oneTextWidth / 2;
	        // Sets the baseline so the glyph box, from ascent to descent, sits centered on the
	        // view's vertical middle.
	        float y = height / 2 + (fontMetrics.descent - fontMetrics.ascent) / 2  - fontMetrics.descent;
			canvas.drawText(""+(i % 24), x, y, mBrush);
        }
    }
}

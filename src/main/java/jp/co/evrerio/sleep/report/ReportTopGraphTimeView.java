/*
 * Draws a row of hour labels under a graph: 49 equal-width cells labelled 0–23, 0–23, 0, each
 * centred horizontally in its cell and vertically in the view.
 */
package jp.co.evrerio.sleep.report;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * グラフ下の時間表示View
 * 
 * 
 */
public class ReportTopGraphTimeView extends View {

	private Paint mBrush;
	private float density;

	public ReportTopGraphTimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initView();
	}

	public ReportTopGraphTimeView(Context context) {
		// 親クラスのコンストラクタを呼ぶ
		super(context);
		this.initView();
	}

	private void initView() {
		density = getResources().getDisplayMetrics().density;
		// 描画用パラメーター初期化
		mBrush = new Paint();
		mBrush.setColor(Color.parseColor("#33ffffff"));
		mBrush.setTextSize(9*density);
		mBrush.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = this.getWidth();
		int h = this.getHeight();

		// For example, w = 490 gives cells 10 px wide, and label i is centred at i*10+5.
		float width_per_4h = (float) w / (49.0f);

		Paint.FontMetrics fm = mBrush.getFontMetrics();

		// 1時間おきに時間を表示
		for (int i = 0; i <= 48; i++) {

			int hour = i % 24;
			// The baseline is placed so the text's ascent-to-descent box sits centred on the
			// view's middle.
			float by = (h / 2) + (fm.descent - fm.ascent) / 2
					- fm.descent;
			float bx = i * width_per_4h + width_per_4h / 2 - mBrush.measureText("" + hour)/2;
			
			canvas.drawText("" + hour, bx, by, mBrush);
		}
	}
}

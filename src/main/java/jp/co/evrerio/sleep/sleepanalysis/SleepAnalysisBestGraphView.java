/*
 * Draws one horizontal bar that fills the whole view in the given color. The bar is rendered into
 * an offscreen bitmap on the first onDraw, and later draws only copy that bitmap, so the color in
 * effect at the first draw is the one shown. The stored trackingData and the active flag are set
 * but not read when drawing.
 */
package jp.co.evrerio.sleep.sleepanalysis;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import jp.co.evrerio.sleep.tracking.TrackingData;

public class SleepAnalysisBestGraphView extends View {

    private TrackingData trackingData;
    private int color;

    private boolean active;
    private Bitmap offScreen;

    public SleepAnalysisBestGraphView(Context context) {
        super(context);
        initView();
    }

    public SleepAnalysisBestGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SleepAnalysisBestGraphView(Context context, TrackingData trackingData, int color) {
        super(context);

        initView();

        this.trackingData = trackingData;
        this.color = color;
    }

    private void initView() {
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setColor(int color) {
        this.color = color;
    }


    private void drawCached(Canvas canvas) {

        if (offScreen == null) {
            // The bitmap takes the canvas size at the first draw and is kept for the life of the
            // view.
            offScreen = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas offCanvas = new Canvas(offScreen);

            Paint brush = new Paint();
            brush.setStyle(Paint.Style.STROKE);
            // The path runs along the vertical center and the stroke is as wide as the view is
            // tall, so it reaches half the height above and below the line. For example, with
            // height 20 the line sits at y=10 and the stroke covers y=0..20, filling the view.
            brush.setStrokeWidth(getHeight());
            brush.setAntiAlias(true);

            Path _path = new Path();

            _path.moveTo(0, getHeight() / 2f);
            _path.lineTo(getWidth(), getHeight() / 2f);
            _path.close();

            brush.setColor(color);

            offCanvas.drawPath(_path, brush);
        }
        canvas.drawBitmap(offScreen, 0, 0, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawCached(canvas);
    }
}

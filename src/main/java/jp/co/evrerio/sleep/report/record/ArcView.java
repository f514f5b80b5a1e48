/*
 * Draws a single arc whose sweep, in degrees, is set through setAngle, and whose colour and
 * thickness come from setParams.
 */
package jp.co.evrerio.sleep.report.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 割合を円弧で表示するView（角度はAnimationArcViewで変える）
 */
public class ArcView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private float mAngle;

    public ArcView(Context context) {
        super(context);
    }

    public ArcView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setParams(int color, int strokeWidth) {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public float getAngle() {
        return mAngle;
    }

    public void setAngle(float angle) {
        // Does not redraw; callers invalidate afterwards, as AnimationArcView does.
        mAngle = angle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = mPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        // The arc sits in the largest centred square, inset by half the stroke width so that the
        // stroke's outer edge stays inside the view.
        mRect.set(left + half, top + half, left + size - half, top + size - half);
        // 12時の位置から時計回りに描く
        canvas.drawArc(mRect, -90, mAngle, false, mPaint);
    }
}

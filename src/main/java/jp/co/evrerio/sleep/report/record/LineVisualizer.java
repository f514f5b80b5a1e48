/*
 * Draws audio bytes as a stepped line. It reads one 4-byte frame every 16000 bytes, averages its
 * two little-endian 16-bit samples, multiplies by 40 and clamps the result to the short range.
 * Each result becomes a horizontal segment across an equal share of the width, offset from the
 * vertical centre.
 */
package jp.co.evrerio.sleep.report.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LineVisualizer extends BaseVisualizer {

    private Rect rect = new Rect();
    private float[] points;
    private float strokeWidth = 0.005f;

    public LineVisualizer(Context context) {
        super(context);
    }

    public LineVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
    }

    public void setByte(byte[] bytes) {
        this.bytes = bytes;
        invalidate();
    }

    public void setStrokeWidth(int level) {


        if (level > 10) {
            // Levels 1 to 10 map to 0.5% to 5% of the view height, and other values are clamped;
            // level 4 on a 200 px view gives a 4 px line.
            strokeWidth = 0.049999997f;
        } else if (level < 1) {
            strokeWidth = 0.005f;
        } else {
            strokeWidth = level * 0.005f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {


        if (bytes != null) {

            // The points buffer is kept between draws and replaced only when too small. Under
            // 16000 bytes there are no segments and nothing is drawn.
            if (points == null || points.length < bytes.length / 16000 * 4) {
                points = new float[bytes.length / 16000 * 4];
            }

            paint.setStrokeWidth(getHeight() * strokeWidth);

            rect.set(0, 0, getWidth(), getHeight());

            for (int i = 0; i < bytes.length / 16000; i++) {
                byte[] bytes = new byte[]{
                        this.bytes[i * 16000],
                        this.bytes[i * 16000 + 1]
                };
                byte[] bytes2 = new byte[]{this.bytes[i * 16000 + 2],
                        this.bytes[i * 16000 + 3]};

                short a = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, ((ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getShort() + ByteBuffer.wrap(bytes2).order(ByteOrder.LITTLE_ENDIAN).getShort()) / 2) * 40));
                // With 64000 bytes there are 4 segments, so on a 400 px view segment i runs from
                // 100i to 100(i+1). The y offset is at most a third of the height, and positive
                // values fall below centre.
                points[i * 4] = (i * rect.width()) / (this.bytes.length / 16000);
                points[i * 4 + 1] = (rect.height() / 2) + ((rect.height() / 3) * a) / Short.MAX_VALUE;
                points[i * 4 + 2] = (rect.width() * (i + 1)) / (this.bytes.length / 16000);
                points[i * 4 + 3] = (rect.height() / 2) + (a * (rect.height() / 3)) / Short.MAX_VALUE;
            }
            canvas.drawLines(points, 0, bytes.length / 16000 * 4, paint);
        }
        super.onDraw(canvas);
    }
}

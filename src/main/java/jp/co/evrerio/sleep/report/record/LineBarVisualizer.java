/*
 * Draws audio bytes as mirrored vertical bars around a centre line. setByte stores the buffer and
 * requests a redraw. onDraw splits the buffer into up to density equal slots and reads the first
 * 4-byte frame of each slot as two little-endian 16-bit samples. It then draws a bar above and
 * below centre, sized by their scaled average. setDensity clamps the bar count and adjusts the
 * centre line's stroke.
 */
package jp.co.evrerio.sleep.report.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class LineBarVisualizer extends BaseVisualizer {

    private float density;
    private Paint middleLine;
    private int gap;

    public LineBarVisualizer(Context context) {
        super(context);
    }

    public LineBarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineBarVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        density = 50f;
        gap = 4;
        middleLine = new Paint();
        middleLine.setColor(Color.BLUE);

    }

    public void setByte(byte[] bytes) {
        this.bytes = bytes;
        invalidate();
    }

    /**
     * The stroke and gap adjustment looks at the new density passed in.
     */
    public void setDensity(float density) {

        /**
         * 密度が高い場合は色々と調整
         */
        if (density > 180) {
            middleLine.setStrokeWidth(1);
            gap = 1;
        } else {
            // A stroke width of 0 draws the centre line as a hairline.
            middleLine.setStrokeWidth(0);
            gap = 4;
        }

        this.density = density;
        // For example, 300 gives 250 bars with stroke 1 and gap 0, while 200 keeps 200 bars with
        // stroke 1 and gap 1.
        if (density > 256) {
            this.density = 250;
            gap = 0;
        } else if (density <= 10) {
            this.density = 10;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        middleLine.setColor(color);

        if (bytes == null) {
            return;
        }

        // Never more bars than there are four-byte groups.
        float density = this.density;
        if (this.density > bytes.length / 4) {
            density = bytes.length / 4;
        }

        float w = (float) getWidth() / density;
        // Bytes per slot, rounded down to a multiple of 4 so each index falls on a frame boundary.
        // 4000 bytes at density 50 give div 80, so bar i reads bytes 80i to 80i+3. A buffer under
        // 4 bytes makes density 0, and only the centre line is drawn.
        int div = (int) ((float) bytes.length / density);
        div = div / 4 * 4;
        canvas.drawLine(0, getHeight() / 2, getWidth(), getHeight() / 2, middleLine);
        paint.setStrokeWidth(2);
        for (int i = 0; i < density; i++) {

            int index = i * div;
            if (index > bytes.length - 4) {
                continue;
            }
            byte[] bytes = new byte[]{
                    this.bytes[index],
                    this.bytes[index + 1]
            };
            byte[] bytes2 = new byte[]{this.bytes[index + 2],
                    this.bytes[index + 3]};

            // The magnitude of the mean of two little-endian 16-bit samples times 40, capped at
            // Short.MAX_VALUE.
            short a = (short) Math.min(Math.abs((ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getShort() + ByteBuffer.wrap(bytes2).order(ByteOrder.LITTLE_ENDIAN).getShort()) / 2) * 40, Short.MAX_VALUE);

            // y grows downward, so findTop lies below centre and findBottom above it; an amplitude
            // of Short.MAX_VALUE reaches both edges.
            int findTop = getHeight() / 2 + ((Math.abs(a) * (getHeight() / 2)) / Short.MAX_VALUE);
            int findBottom = getHeight() / 2 - ((Math.abs(a) * (getHeight() / 2)) / Short.MAX_VALUE);

            // Each bar sits at the centre of its slot of width w.
            float start = (float) i * w + (w / 2);
            float stop = start;

            canvas.drawLine(start, findBottom, stop, getHeight() / 2, paint);
            canvas.drawLine(start, findTop, stop, getHeight() / 2, paint);

        }
        super.onDraw(canvas);
    }
}

/*
 * Stand-in (stubs/) for Ringdroid's WaveformView (com.ringdroid; an app's source, no Maven artifact): a plain
 * view that draws a SoundFile's frame gains as vertical lines about the middle, one pixel per frame, in one colour.
 */
package com.ringdroid;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ringdroid.soundfile.SoundFile;

public class WaveformView extends View {
    public interface WaveformListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float x);

        void waveformDraw();

        void waveformZoomIn();

        void waveformZoomOut();
    }

    private final Paint mLinePaint = new Paint();
    private SoundFile mSoundFile;
    private int mOffset;
    private WaveformListener mListener;

    public WaveformView(Context context) {
        this(context, null);
    }

    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLinePaint.setAntiAlias(false);
    }

    public void setSoundFile(SoundFile soundFile) {
        mSoundFile = soundFile;
        invalidate();
    }

    public void setColor(int color) {
        mLinePaint.setColor(color);
        invalidate();
    }

    public void setListener(WaveformListener listener) {
        mListener = listener;
    }

    /** Line widths follow the screen density. */
    public void recomputeHeights(float density) {
        mLinePaint.setStrokeWidth(density);
        invalidate();
    }

    /** The last position (frame) there is to show. */
    public int maxPos() {
        return mSoundFile == null ? 0 : mSoundFile.getNumFrames();
    }

    /** Only the offset (first frame drawn) matters to a view that draws no selection. */
    public void setParameters(int start, int end, int offset) {
        mOffset = offset;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mListener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mListener.waveformTouchStart(event.getX());
                break;
            case MotionEvent.ACTION_MOVE:
                mListener.waveformTouchMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                mListener.waveformTouchEnd();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mSoundFile != null) {
            int[] gains = mSoundFile.getFrameGains();
            float middle = getHeight() / 2f;
            for (int x = 0; x < getWidth() && mOffset + x < gains.length; x++) {
                float half = gains[mOffset + x] / 32768f * middle;
                canvas.drawLine(x, middle - half, x, middle + half, mLinePaint);
            }
        }
        if (mListener != null) {
            mListener.waveformDraw();
        }
    }
}

/*
 * Base for views that draw the waveform of audio playing in a given audio session. setPlayer
 * attaches an android Visualizer to the session; each captured waveform is stored in bytes and
 * triggers a redraw. bytes stays null until the first capture arrives. The Visualizer is released
 * when the view is detached from the window or when another session is set.
 */
package jp.co.evrerio.sleep.report.record;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * 再生中の音声の波形を受け取って描画するViewの基底クラス
 */
public abstract class BaseVisualizer extends View {

    protected byte[] bytes;
    protected Paint paint = new Paint();
    protected int color = Color.BLUE;
    private Visualizer visualizer;

    public BaseVisualizer(Context context) {
        super(context);
        init();
    }

    public BaseVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setColor(int color) {
        this.color = color;
        this.paint.setColor(this.color);
    }

    /**
     * MediaPlayerのオーディオセッションの波形を受け取る
     */
    public void setPlayer(int audioSessionId) {
        releaseVisualizer();
        visualizer = new Visualizer(audioSessionId);
        // The capture size can only be changed while the Visualizer is disabled.
        visualizer.setEnabled(false);
        visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
        // Captures at half the maximum rate and requests waveform data only; the FFT callback is
        // left empty.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                BaseVisualizer.this.bytes = waveform;
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseVisualizer();
        super.onDetachedFromWindow();
    }

    private void releaseVisualizer() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
            visualizer.release();
            visualizer = null;
        }
    }

    /**
     * Called from each constructor, before a subclass's own field initializers run.
     */
    protected abstract void init();
}

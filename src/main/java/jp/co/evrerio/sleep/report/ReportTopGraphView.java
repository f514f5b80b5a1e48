/*
 * Draws one night's TrackingData as a horizontal band chart and caches it in a bitmap. onDraw
 * calls drawCached, which on its first call paints a full-width background band. It then paints
 * runs of true arousal flags in SLEEP mode, or runs of snore readings sorted into three loudness
 * levels otherwise, each run in its own colour. Every band is a path along the vertical centre,
 * stroked as thick as the view is tall, so it fills the full height between its two x positions.
 * Later draws only copy the cached bitmap.
 */
package jp.co.evrerio.sleep.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import jp.co.evrerio.sleep.tracking.TrackingData;

/**
 * グラフイメージ表示View
 */
public class ReportTopGraphView extends View {
    /**
     * Chooses the plotted series and the background colour. The one- and two-argument constructors
     * leave it null, which sends drawCached down the non-SLEEP branches.
     */
    private ReportTopFragment.ToggleButtonState mToggleButtonState;

    public ReportTopGraphView(Context context) {
        super(context);
        initView();
    }

    public ReportTopGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Only this constructor sets trackingData and the mode. drawCached reads trackingData without a
     * null check, so it must be set before the first draw.
     */
    public ReportTopGraphView(Context context, TrackingData trackingData, ReportTopFragment.ToggleButtonState toggleButtonState) {
        super(context);
        initView();
        this.trackingData = trackingData;
        this.mToggleButtonState = toggleButtonState;
    }

    private void initView() {
    }

    /**
     * The rendered chart, created on the first draw at that canvas's size and reused by every
     * later draw. It is never cleared here, so data or mode changes made after the first draw do
     * not appear.
     */
    private Bitmap map;

    private TrackingData trackingData;
    private boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }

    private void drawCached(Canvas canvas) {
        if (map == null) {

            map = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas inner = new Canvas(map);

            boolean[] snore_value_array = trackingData.arousalValue;
            if (ReportTopFragment.ToggleButtonState.SLEEP == mToggleButtonState) {
                snore_value_array = trackingData.arousalValue;
            }

            Paint paint = new Paint();
            paint.setStyle(Paint.Style.STROKE);
            // A stroke as thick as the view is tall turns a centred line into a rectangle covering
            // the full height; every segment below uses the same trick.
            paint.setStrokeWidth(getHeight());
            paint.setAntiAlias(true);

            Path line = new Path();
            line.moveTo(0, getHeight() / 2);
            line.lineTo(getWidth(), getHeight() / 2);
            line.close();
            if (ReportTopFragment.ToggleButtonState.SLEEP == mToggleButtonState) {
                paint.setColor(Color.parseColor("#00ff00"));
            } else {
                paint.setColor(Color.parseColor("#38ffffff"));
            }

            inner.drawPath(line, paint);

            // This is the recording length in seconds, so step is the width of one minute, and
            // each array entry advances x by that much. For example, 8 hours is 28800 s, so a 960
            // px view gives step = 960 / 28800 * 60 = 2 px.
            float time = (float) (trackingData.end_date - trackingData.start_date) / 1000;
            float step = (float) getWidth() / time * 60f;

            if (snore_value_array != null) {

                if (snore_value_array.length == 0) {
                    step = (float) getWidth();
                }

                Paint graph_paint = new Paint();
                graph_paint.setStyle(Paint.Style.STROKE);
                graph_paint.setStrokeWidth(getHeight());
                graph_paint.setAntiAlias(true);

                if (
                        ReportTopFragment.ToggleButtonState.SLEEP == mToggleButtonState
                        ) {

                    Path path = null;
                    float cur_step = 0;

                    graph_paint.setColor(Color.parseColor("#2F6D4E"));
                    // Consecutive true entries merge into one segment. The first true opens a path
                    // at the current x, and the next false closes and draws it there, so a run of
                    // k trues spans k * step pixels.
                    for (boolean snore_value : snore_value_array) {
                        if (snore_value) {
                            if (path == null) {
                                path = new Path();
                                path.moveTo(cur_step, getHeight() / 2);
                            }
                        } else {
                            if (path != null) {
                                path.lineTo(cur_step, getHeight() / 2);
                                path.close();
                                inner.drawPath(path, graph_paint);

                                path = null;
                            }
                        }
                        cur_step += step;

                        if (cur_step > getWidth()) {
                            cur_step = getWidth();
                        }
                    }

                    // Draws a run that is still open because the array ended on true.
                    if (path != null) {
                        path.lineTo(cur_step, getHeight() / 2);
                        path.close();
                        inner.drawPath(path, graph_paint);
                    }
                } else {

                    if (trackingData.snore != null) {

                        Path path = null;
                        float cur_step = 0;
                        // The previous sample's level. Starting at -1, the quiet level, means no
                        // path opens until the first reading above the lowest threshold.
                        int _snoreLevel = -1;
                        int snoreLevel = -1;

                        int snoreColor = 0;
                        // color of the segment currently being built
                        int pathColor = 0;

                        for (Short snore : trackingData.snore.snore_value_array) {


                            // Buckets each reading into level 0, 1 or 2 from loudest down, or -1
                            // for quiet. Quiet gets colour 0, which is fully transparent, so quiet
                            // runs draw nothing visible.
                            if (snore > 350.00000000000006) {
                                snoreLevel = 0;
                                snoreColor=Color.parseColor("#ff6f00");
                            } else if (snore > 110.0) {
                                snoreLevel = 1;
                                snoreColor=Color.parseColor("#ffa000");
                            } else if (snore > 60.0) {
                                snoreLevel = 2;
                                snoreColor=Color.parseColor("#8cb833");
                            } else {
                                snoreLevel = -1;
                                snoreColor = 0;
                            }

                            // A level change ends the current run: it is drawn to this x in
                            // pathColor, the colour chosen when the run began, and a new run
                            // starts here. For example, levels -1, 2, 2, 0 with step 2 open a
                            // level-2 run at x 2, then draw it from 2 to 6 when the 0 arrives.
                            if (_snoreLevel != snoreLevel) {

                                if (path == null) {
                                    path = new Path();
                                    path.moveTo(cur_step, getHeight() / 2);
                                } else {
                                    path.lineTo(cur_step, getHeight() / 2);
                                    path.close();
                                    graph_paint.setColor(pathColor);
                                    inner.drawPath(path, graph_paint);
                                    path = new Path();
                                    path.moveTo(cur_step, getHeight() / 2);
                                }
                                pathColor = snoreColor;
                            }
                            cur_step += step;
                            if (cur_step > getWidth()) {
                                cur_step = getWidth();
                            }

                            _snoreLevel = snoreLevel;
                        }

                        // Draws the last run up to the final x; a quiet final run has colour 0 and
                        // shows nothing.
                        if (path != null) {
                            path.lineTo(cur_step, getHeight() / 2);
                            path.close();
                            graph_paint.setColor(pathColor);
                            inner.drawPath(path, graph_paint);
                        }
                    }
                }
            }
        }

        canvas.drawBitmap(map, 0, 0, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCached(canvas);
    }
}

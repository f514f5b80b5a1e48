/*
 * Marks the wake-up times of alarm-ended records on a horizontal time axis. The list constructor
 * turns each such record's end date into minutes since local midnight. onDraw maps each minute to
 * an x position from the view's center and adds a short segment for it to one path, which is then
 * stroked as tall as the view. Views built without a list keep an empty minute list.
 */
package jp.co.evrerio.sleep.sleepanalysis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.tracking.TrackingData;

import org.joda.time.DateTime;

public class SleepAnalysisBestGraphWakeView extends View {

    private Paint brush;
    private Path path;
    /**
     * Holds minutes since midnight (0..1439), one per record whose wake_by_alarm is set, in list
     * order.
     */
    private ArrayList<Integer> endMinutes;

    public SleepAnalysisBestGraphWakeView(Context context) {
        super(context);
        initView();
    }

    public SleepAnalysisBestGraphWakeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SleepAnalysisBestGraphWakeView(Context context, List<TrackingData> _list) {
        super(context);

        initView();

        if (_list != null) {
            for (TrackingData data : _list) {
                if (data.wake_by_alarm) {
                    DateTime end = new DateTime(data.getEndDate());
                    // Converts milliseconds into whole minutes, dropping seconds. For example,
                    // 07:30:45 is 27045000 ms, and dividing by 60000 gives 450.
                    int min = end.getMillisOfDay() / (60 * 1000);
                    endMinutes.add(min);
                }
            }
        }

    }

    private void initView() {
        // The list is created here, before any constructor uses it, so the list constructor can
        // add to it and the other constructors leave it empty.
        endMinutes = new ArrayList<>();

        brush = new Paint();
        brush.setColor(ResourcesCompat.getColor(getResources(), R.color.sleep_analysis_graph_wake_up, null));
        brush.setAntiAlias(true);
        brush.setStyle(Paint.Style.STROKE);

        path = new Path();
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        brush.setStrokeWidth((float)getHeight());

        int width = getWidth();
        int height = getHeight();

        // For example, a width of 2940 gives 1 px per minute, so minute 450 lands at x = 1470 +
        // 450 = 1920, because the axis starts at the center.
        float onePix = width / 2940f;// width per minute

        float startX = width / 2f;
        float centerY = height / 2f;
        // The half-length of each marker is an eighth of the height, kept to at least 1 px and at
        // least half a minute's width. For example, height 16 gives 2, and onePix 1 gives a floor
        // of 0.5, so the segment spans x 1918..1922.
        float size = height / 8f;

        if (size < 1) {
            size = 1;
        }

        float minSize = onePix / 2f;
        if (size < minSize) {
            size = minSize;
        }

        for (Integer min: endMinutes) {
            float totalX = startX + onePix * min;
            path.moveTo(totalX-size, centerY);
            path.lineTo(totalX+size, centerY);
            path.close();
        }

        path.close();

        canvas.drawPath(path, brush);
    }
}

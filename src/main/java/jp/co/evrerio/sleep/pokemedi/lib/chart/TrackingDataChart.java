/*
 * Draws a smoothed line chart of accelerometer readings over a tracking session, with a
 * translucent fill below the line. initExecute must run first: it styles the renderer, builds a
 * dataset holding one empty series and returns the view. update groups the readings into buckets
 * of at most 60 samples and keeps each bucket's clamped maximum. It then sets the Y limits from
 * those maxima, adds time labels along the X axis at a step chosen from the session length, and
 * replaces the series contents. rePaint redraws the view, and update returns false only for long
 * sessions whose buckets are nearly all clamped.
 */
package jp.co.evrerio.sleep.pokemedi.lib.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.CommonConsts;
import jp.co.evrerio.sleep.tracking.TrackingData;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class TrackingDataChart extends AbstractChart {

    private String[] mTitles;
    /**
     * Created in initExecute and reused by every update call, so update must not run before
     * initExecute.
     */
    private XYMultipleSeriesDataset mDataset;
    private XYMultipleSeriesRenderer mRenderer;
    private GraphicalView mGraphView;

    /**
     * initExecute 実行開始
     *
     * @param context
     * @return
     */
    public GraphicalView initExecute(Context context) {
        // タイトル利用してないので無視する
        mTitles = new String[]{"tracking"};
        // ラインプロットのカラー グラフ種類分カラーを送る
        int[] colors = new int[1];
        // buildRenderer gets one color entry, one per plotted series; the loop below styles
        // however many series renderers it returns.
        mRenderer = this.buildRenderer(colors);
        int length = mRenderer.getSeriesRendererCount();

        int line_storke_width = context.getResources().getDimensionPixelSize(R.dimen.daily_graph_line_storke);
        for (int i = 0; i < length; i++) {
            ((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setFillPoints(true);
            ((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setLineWidth(line_storke_width);
            ((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setFillBelowLine(true);
            ((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setFillBelowLineColor(Color.parseColor("#600179ba"));
        }
        // Zero automatic labels on both axes, so the only X labels are the text labels that update
        // adds at aligned times.
        mRenderer.setYLabels(0);
        mRenderer.setXLabels(0);
        mRenderer.setXLabelsAlign(Paint.Align.CENTER);
        mRenderer.setLabelsTextSize(context.getResources().getDimensionPixelSize(R.dimen.graph_label_size));
        mRenderer.setZoomButtonsVisible(false);
        // zoom無効
        mRenderer.setZoomEnabled(false, false);
        // pan 無効
        mRenderer.setPanEnabled(false, false);
        // Y軸のグリッド表示有効
        mRenderer.setShowGridY(true);
        // axes軸表示有効
        mRenderer.setShowAxes(true);
        // カスタム表示有効
        mRenderer.setShowCustomTextGrid(true);
        // axesカラー
        mRenderer.setAxesColor(Color.parseColor("#00cccccc"));
        // グリッドカラー
        mRenderer.setGridColor(Color.parseColor("#19ffffff"));
        // ラベルのカラー
        mRenderer.setXLabelsColor(context.getResources().getColor(R.color.report_base_text));
        int label_text_size = context.getResources().getDimensionPixelSize(R.dimen.graph_label_size);
        mRenderer.setLabelsTextSize(label_text_size);
        // Labels stay hidden until update finds at least one reading.
        mRenderer.setShowLabels(false);
        // 線を滑らかに アンチエイリアスの設定
        mRenderer.setAntialiasing(true);
        int side_width = context.getResources().getDimensionPixelSize(R.dimen.daily_side_margin);
        int corrente_width = context.getResources().getDimensionPixelSize(R.dimen.daily_graph_correction);
        int bottom_height = context.getResources().getDimensionPixelSize(R.dimen.daily_graph_bottom_margin);

        // レンダラーの形状修正
        mRenderer.setLegendHeight(corrente_width);
        // 上下左右のmargin top/left/bottom/right
        mRenderer.setMargins(new int[]{0, side_width, bottom_height, side_width});
        // グラフ全体の背景色
        mRenderer.setMarginsColor(Color.parseColor("#00ffffff"));

        List<double[]> x = new ArrayList<double[]>();
        List<double[]> values = new ArrayList<double[]>();
        // One empty series keeps the dataset and renderer in step; update clears and refills this
        // series rather than adding another.
        x.add(new double[]{});
        values.add(new double[]{});

        mDataset = buildDataset(mTitles, x, values);  // ラインプロットと同じ
        // 0.33 is the curve smoothness passed to the cubic line chart.
        mGraphView = ChartFactory.getCubeLineChartView(context, mDataset, mRenderer, 0.33f);

        return mGraphView;
    }


    /**
     * rePaint repaint
     */
    public void rePaint() {
        // Null until initExecute has run, in which case nothing is redrawn.
        if (mGraphView != null) {
            mGraphView.repaint();
        }
    }


    /**
     * update dataの更新
     *
     * @param tracking_data data
     */
    public boolean update(TrackingData tracking_data) {
        // Pads the readings to at least two values and reduces them to bucket maxima. It then
        // derives the axis limits, line color and X labels from those maxima and the start and end
        // times.
        List<double[]> x = new ArrayList<double[]>();
        List<double[]> values = new ArrayList<double[]>();

        List<Short> tracking_data_value;
        if (tracking_data.getAccelerometerValuesList().size() == 0) {
            // データが１つも取れなかった
            tracking_data_value = new ArrayList<Short>();
            // With no readings, two -100 points keep a two-point series in place; the line color
            // is set to 0 further down for this case.
            tracking_data_value.add((short) -100);
            tracking_data_value.add((short) -100);
        } else if (tracking_data.getAccelerometerValuesList().size() == 1) {
            // A single reading is appended again to the list returned by the getter so there are
            // two points to draw.
            tracking_data_value = tracking_data.getAccelerometerValuesList();
            tracking_data_value.add(tracking_data_value.get(0));
        } else {
            tracking_data_value = tracking_data.getAccelerometerValuesList();
        }

        // ６０個ずつを上限にまとめてサンプリングする
        int convergence_count = tracking_data_value.size() / 60 + (tracking_data_value.size() % 60 == 0 ? 0 : 1);
        // Bucket size is the sample count divided by 60, rounded up and capped at 60. For example,
        // 150 samples give 3 per bucket and 50 points, 7200 give 120 capped to 60 and 120 points,
        // and 2 give 1 per bucket and 2 points.
        if (convergence_count > 60) {
            convergence_count = 60;
        }

        // Each sample counts as 10 seconds, so every point sits at the start time plus 10 s times
        // the samples consumed so far, that is at the end of its bucket.
        long tracking_time = tracking_data.getTrackingStartDate();
        // X軸値
        double[] x_value = new double[tracking_data_value.size() / convergence_count + (tracking_data_value.size() % convergence_count == 0 ? 0 : 1)];
        // Y軸値
        double[] y_value = new double[tracking_data_value.size() / convergence_count + (tracking_data_value.size() % convergence_count == 0 ? 0 : 1)];
        // Starts high so the first bucket's maximum replaces it; there is always at least one
        // bucket because the list holds two or more values.
        long axisMin = Integer.MAX_VALUE;
        long axisMax = 0;
        int index = 0;

        long averageV = 0;
        int maxCount = 0;
        boolean stat_flag = true;
        // i advances only in the inner loop, which stops at the bucket size or the list end, so
        // the last bucket may be shorter and sc records its real length.
        for (int i = 0; i < tracking_data_value.size(); ) {
            long max = 0;
            int sc = 0;
            for (int s = 0; s < convergence_count && i < tracking_data_value.size(); s++, i++, sc++) {
                if (max < tracking_data_value.get(i)) {
                    max = tracking_data_value.get(i);
                }
            }
            tracking_time = tracking_time + 10000 * sc;  // X軸１０秒刻み
            // Bucket maxima are clamped to 1500, and each clamp is counted for the saturation
            // check below.
            if (max > 1500) {
                max = 1500;
                maxCount++;
            }
            x_value[index] = tracking_time;
            y_value[index] = max;

            if (axisMin > max) {
                axisMin = max;
            }
            if (axisMax < max) {
                axisMax = max;
            }

            averageV += max;

            index++;
        }


        // 計測時間が２時間以上 かつ 値の９０％以上が上限値の場合はfalseを返す
        if (tracking_data.getTrackingEndDate() - tracking_data.getTrackingStartDate() >= 2 * 60 * 60 * 1000
                && maxCount / ((float) index) >= 0.9f) {
            // Needs a span of at least 2 hours with 90% or more of the buckets clamped; for
            // example, 648 clamped out of 720 points is exactly 0.9 and yields false.
            stat_flag = false;
        }

        // 平均値の２倍
        averageV = 2 * averageV / index;


        // averageV now holds twice the mean of the bucket maxima; index is at least 1, so the
        // division is defined.
        x.add(x_value);
        values.add(y_value);
        int length = mRenderer.getSeriesRendererCount();
        // Color 0 is used when the list had no readings; otherwise the line is white.
        for (int i = 0; i < length; i++) {
            // データが取れない場合は、デフォルトカラー
            ((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setColor(
                    (tracking_data.getAccelerometerValuesList().size() == 0) ?
                            0 : Color.parseColor("#ffffff"));
        }

        // Y軸の最大値・最小値
        if (averageV < 1600) averageV = 1600;
        // A flat series would give an empty Y range, so the minimum drops to 0. The upper limit is
        // twice the mean but never below 1600, and the minimum is kept at or below 400.
        if (axisMax == axisMin) axisMin = 0;

        if (axisMin > 400) {
            axisMin = 400;
        }
        mRenderer.setYAxisMin(axisMin);
        mRenderer.setYAxisMax(averageV);
        // Text labels from the previous update are removed first. The single Y text label added
        // next has empty text and sits at the value looked up by the sensitivity index.
        mRenderer.clearXTextLabels();
        mRenderer.clearYTextLabels();
        // 睡眠感度のテキスト表示
        mRenderer.addYTextLabel(CommonConsts.DEEP_SLEEP_VALUE[tracking_data.getRem_slepp_sensitivity()], "");

        /********** X軸 日時表示・目盛線 *************/

        // 開始時間
        Calendar start_cal = Calendar.getInstance();
        start_cal.setTimeInMillis(tracking_data.getTrackingStartDate());

        // calc_cal keeps the start day so the first label can tell whether alignment crossed
        // midnight.
        Calendar calc_cal = (Calendar) start_cal.clone();
        long start_time = tracking_data.getTrackingStartDate();
        long end_time = tracking_data.getTrackingEndDate();

        // The label step in minutes grows with session length: under 11 min 1, under 1 h 10, under
        // 2 h 20, under 3 h 30, under 11 h 60, otherwise 120. start_time is pushed forward to the
        // next whole step, and both the 60 and 120 cases align to the next full hour.
        long diff_time = (tracking_data.getTrackingEndDate() - tracking_data.getTrackingStartDate());
        int add_time;
        if (diff_time < 11 * 60 * 1000) {
            add_time = 1;
            if (start_cal.get(Calendar.SECOND) != 0) {
                start_time = start_time + 1 * 60 * 1000;
            }
        } else if (diff_time < 60 * 60 * 1000) {
            add_time = 10;
            if (start_cal.get(Calendar.MINUTE) % 10 != 0) {
                start_time = start_time + (60 * 10 * 1000 - start_cal.get(Calendar.MINUTE) % 10 * 60 * 1000);
            }
        } else if (diff_time < 2 * 60 * 60 * 1000) {
            add_time = 20;
            if (start_cal.get(Calendar.MINUTE) % 20 != 0) {
                start_time = start_time + (60 * 20 * 1000 - start_cal.get(Calendar.MINUTE) % 20 * 60 * 1000);
            }
        } else if (diff_time < 3 * 60 * 60 * 1000) {
            add_time = 30;
            if (start_cal.get(Calendar.MINUTE) % 30 != 0) {
                start_time = start_time + (60 * 30 * 1000 - start_cal.get(Calendar.MINUTE) % 30 * 60 * 1000);
            }
        } else if (diff_time < 11 * 60 * 60 * 1000) {
            add_time = 60;
            if (start_cal.get(Calendar.MINUTE) != 0) {
                start_time = start_time + (60 * 60 * 1000 - start_cal.get(Calendar.MINUTE) * 60 * 1000);
            }
        } else {
            add_time = 120;
            if (start_cal.get(Calendar.MINUTE) != 0) {
                start_time = start_time + (60 * 60 * 1000 - start_cal.get(Calendar.MINUTE) * 60 * 1000);
            }
        }
        // Removes the original seconds and milliseconds to finish the round-up. Example: a
        // 90-minute session starting at 23:47:15.200 uses step 20; 47 % 20 = 7, so 13 min are
        // added giving 00:00:15.200, and subtracting 15.2 s leaves 00:00:00.
        start_time = start_time - (start_cal.get(Calendar.SECOND) * 1000 + start_cal.get(Calendar.MILLISECOND));
        start_cal.setTimeInMillis(start_time);

        // 日付が変わった場合は表示
        if (calc_cal.get(Calendar.DAY_OF_MONTH) != start_cal.get(Calendar.DAY_OF_MONTH)) {
            // If rounding moved into the next day, clearing calc_cal makes the first label show
            // the date too.
            calc_cal = null;
        }
        // 一定間隔でX軸のラベルを表示する
        for (; tracking_data.getTrackingStartDate() != 0 && (end_time - start_time) >= 0; start_time = start_time + (add_time * 60 * 1000)) {
            // Labels run from the aligned start up to and including end_time, one per step; a zero
            // start date yields no labels.
            start_cal.setTimeInMillis(start_time);
            String x_line = "";
            // The date line is added whenever the day differs from the previous label's day, so it
            // appears on the first label after midnight.
            if (calc_cal != null && (calc_cal.get(Calendar.DAY_OF_MONTH) == start_cal.get(Calendar.DAY_OF_MONTH))) {
                x_line = DateFormat.format("kk:mm", start_time).toString();
            } else {
                x_line = DateFormat.format("kk:mm\nMM/dd", start_time).toString();
            }
            calc_cal = (Calendar) start_cal.clone();
            mRenderer.addXTextLabel(start_time, x_line);
        }

        // Axis labels appear only when readings exist.
        if (tracking_data.getAccelerometerValuesList().size() == 0) {
            // データが取れていない場合軸や数字を表示しない
            mRenderer.setShowLabels(false);
        } else {
            mRenderer.setShowLabels(true);
        }

        // 初期グラフをクリア
        for (int i = 0; i < length; i++) {
            // Old points are cleared from the existing series, and the new arrays are written into
            // series index 0.
            XYSeries series = mDataset.getSeriesAt(i);
            series.clear();
        }
        setXYSeries(mDataset, x, values, 0);
        // グラフのアニメーションをするか
        return stat_flag;
    }
}

/*
 * Draws the live waveform during tracking as a smoothed, filled line. The dataset, renderer and
 * view are kept in fields so they can be refilled as samples arrive. initExecute must run first:
 * it builds an empty series with a transparent line, adds a grid line at the deep-sleep level for
 * the user's sensitivity setting, and returns the view. Each update rebuilds every point from the
 * full sample list, rescales the y axis and replaces the series; the caller then calls rePaint to
 * redraw.
 */
package jp.co.evrerio.sleep.lib.chart;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.CommonConsts;
import jp.co.evrerio.sleep.util.CommonUtil;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * トラッキングの波形のグラフを作成する 計測中グラフ
 *
 */
public class TestTrackingDataChart extends AbstractChart {
    // グラフ生成後に動かすために必要なのでメンバ変数としておく
    private String[] mTitles;
    private XYMultipleSeriesDataset mDataset;
    private XYMultipleSeriesRenderer mRenderer;
    private GraphicalView mGraphView;

    /**
     * 初期化を行う 初期の値をグラフに書き込み、その後updateで追加で値を書き込む
     *
     * @param context コンテキスト
     * @return 初期化されたグラフ
     */
    public GraphicalView initExecute(Context context) {
        // The sensitivity setting is stored as a string, defaulting to "2", and is parsed to index
        // CommonConsts.DEEP_SLEEP_VALUE. A non-numeric value throws NumberFormatException and an
        // index past the array throws ArrayIndexOutOfBoundsException.
        String setting_rem = CommonUtil.getSharedPreferences(context, "alarm_common_preference").getString(context.getString(R.string.setting_tracking_rem_sleep_sensitivity_key), "2");
        int rem_id = Integer.parseInt(setting_rem);

        mTitles = new String[]{"tracking"};

        // The line starts transparent so the empty chart shows nothing; update later switches it
        // to white.
        mRenderer = buildRenderer(new int[]{Color.TRANSPARENT});
        int length = mRenderer.getSeriesRendererCount();
        int line_width = context.getResources().getDimensionPixelSize(R.dimen.daily_graph_line_storke);
        for (int i = 0; i < length; i++) {
            ((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setFillPoints(true);
            ((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setLineWidth(line_width);
            ((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setPointStyle(PointStyle.POINT);
            ((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setFillBelowLine(true);
            ((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setFillBelowLineColor(Color.parseColor("#600179ba"));
        }
        mRenderer.setYLabels(0);
        mRenderer.setXLabels(0);
        mRenderer.setXLabelsAlign(Paint.Align.CENTER);
        mRenderer.setLabelsTextSize(context.getResources().getDimensionPixelSize(R.dimen.graph_label_size));
        mRenderer.setZoomButtonsVisible(false);
        mRenderer.setZoomEnabled(false, false);
        mRenderer.setPanEnabled(false, false);


        mRenderer.setShowGridY(true);
        mRenderer.setShowAxes(true);
        mRenderer.setShowCustomTextGrid(true);
        mRenderer.setAxesColor(Color.parseColor("#00cccccc"));
        mRenderer.setGridColor(Color.parseColor("#19ffffff"));
        mRenderer.setShowLabels(false);


        int label_width = context.getResources().getDimensionPixelSize(R.dimen.graph_label_size);
        mRenderer.setLabelsTextSize(label_width);

        // With the custom text grid on, an empty label at the deep-sleep value draws a single
        // horizontal guide at that level.
        mRenderer.addYTextLabel(CommonConsts.DEEP_SLEEP_VALUE[rem_id], "");

        int sides = context.getResources().getDimensionPixelSize(R.dimen.daily_side_margin);//左右マージン
        int legend_height = context.getResources().getDimensionPixelSize(R.dimen.daily_graph_correction);//レジェンドの高さ
        int bottom = context.getResources().getDimensionPixelSize(R.dimen.daily_graph_bottom_margin);//下マージン
        int[] margins = new int[]{0, sides, bottom, sides};
        mRenderer.setLegendHeight(legend_height);	//レジェンドの高さ
        mRenderer.setMargins(margins);

        mRenderer.setMarginsColor(Color.parseColor("#00ffffff"));

        List<double[]> x_value = new ArrayList<>();
        List<double[]> y_value = new ArrayList<>();

        double[] x_point = new double[]{};
        double[] y_point = new double[]{};

        x_value.add(x_point);
        y_value.add(y_point);

        mDataset = buildDataset(mTitles, x_value, y_value);

        // 0.33f is the curve smoothness passed to the cubic line chart.
        mGraphView = ChartFactory.getCubeLineChartView(context, mDataset, mRenderer, 0.33f);

        return mGraphView;
    }

    /**
     * グラフの再描画を行う
     */
    public void rePaint() {
        if (mGraphView != null) {
            mGraphView.repaint();
        }
    }

    /**
     * グラフの値を更新する
     *
     * @param tracking_data_value 値
     */
    public void update(List<Short> tracking_data_value) {
        List<double[]> x_value = new ArrayList<>();
        List<double[]> y_value = new ArrayList<>();

        // With no samples the chart is left unchanged. A single sample is duplicated into the
        // caller's own list so the line has two points.
        if (tracking_data_value.size() == 0) {
            return;
        }
        if (tracking_data_value.size() == 1) {
            tracking_data_value.add(tracking_data_value.get(0));
        }

        double[] x_point = new double[tracking_data_value.size()];
        double[] y_point = new double[tracking_data_value.size()];

        int i = 0;
        int date_index = 0;
        long min = 2147483647;
        long max = 0;
        long all_num = 0;
        long ticket = 0;
        for (i = 0, date_index = 0; i < tracking_data_value.size(); i++, date_index++) {

            // Samples are spaced 1000 x units apart, one per list index.
            x_point[date_index] = i * 1000;

            long value = tracking_data_value.get(i);
            // Values above 10000 are capped before they count toward min, max and the sum.
            if (value > 10000) {
                value = 10000;
            }
            y_point[date_index] = value;
            if (min > value) {
                min = value;
            }
            if (max < value) {
                max = value;
            }
            all_num += value;
        }
        // The y maximum is twice the mean, at least 1600: samples 1000 and 3000 give (4000*2)/2 =
        // 4000. date_index is at least 2 here, so there is no division by zero.
        ticket = (all_num * 2) / date_index;
        x_value.add(x_point);
        y_value.add(y_point);

        int length = mRenderer.getSeriesRendererCount();

        for (i = 0; i < length; i++) {
            ((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setColor(Color.parseColor("#ffffff"));
        }

        if (ticket < 1600) ticket = 1600;
        long tmp_min = 0;
        // The y minimum is 0 when all samples are equal, else the smallest sample capped at 400: a
        // min of 250 stays 250, a min of 900 becomes 400.
        if (max == min) {
            tmp_min = 0;
        } else {
            tmp_min = min > 400 ? 400 : min;
        }
        mRenderer.setYAxisMin(tmp_min);
        mRenderer.setYAxisMax(ticket);
        mRenderer.setShowLabels(true);

        // Old points are cleared from every series before setXYSeries refills them starting at
        // index 0; nothing is repainted here.
        for (i = 0; i < length; i++) {
            mDataset.getSeriesAt(i).clear();
        }

        setXYSeries(mDataset, x_value, y_value, 0);
    }
}

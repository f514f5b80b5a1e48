/*
 * Turns a night's per-minute snore amplitudes into a scrollable AChartEngine combined chart and
 * handles taps on it. initExecute converts each sample to a dB-like value and places sample i at x
 * = (i+1)·60000 ms from the tracking start. It groups consecutive samples of the same volume band
 * into filled line series and optionally adds one scatter point as a selection marker. It also
 * places clock labels on round times and returns a GraphicalView whose click handler finds the
 * nearest minute and matching SnoreData. The chart must be built by initExecute first, because
 * update, zoomUpdate and rePaint reuse the dataset, renderer, xMax and view it stores in fields.
 */
package jp.co.evrerio.sleep.lib.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.view.View;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.report.record.ArcView;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.jsonbean.SnoreData;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.CombinedXYChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;

public class TrackingDataSnoreChart extends AbstractChart {

    /**
     * Callback for the host screen: onSelectSnore receives the episode picked by a tap, and
     * sendSnoreXValues receives the minute x offsets once the series are built.
     */
    public interface OnSelectSnoreListener {
        public void onSelectSnore(SnoreData snoreData);
        public void sendSnoreXValues(List<Long> snoreXValues);
    }

    private XYMultipleSeriesDataset mDataset;
    private XYMultipleSeriesRenderer mRenderer;
    private OnSelectSnoreListener mListener;
    /**
     * X offsets in ms from tracking start, one per sample, in sample order. The click handler
     * searches them by distance. Nothing here clears the list, so each initExecute call on one
     * instance appends another set.
     */
    private List<Long> snoreXValue = new ArrayList<>();
    /**
     * X of the last sample; used as the right pan limit and the right edge in update and
     * zoomUpdate.
     */
    private long xMax;
    private GraphicalView mGraphView;
    /**
     * Set by the pan listener once a drag passes the movement threshold; the click handler reads
     * it and resets it so a drag does not also count as a tap.
     */
    private boolean isPanEnables;
    /**
     * Double.MIN_VALUE is the smallest positive double, used here as an "unset" marker for the x
     * seen when a drag starts.
     */
    double prevX = Double.MIN_VALUE;

    /**
     * Returns null when the sample array is null, without creating a view or listeners. Otherwise
     * the series list ends up as the empty base series, one filled series per colour run, and, if
     * scatterIndex matched a sample, one marker series last. CombinedXYChart types are assigned in
     * that same order.
     */
    @SuppressWarnings("deprecation")
    public GraphicalView initExecute(final Context context, final TrackingData tracking_data, final List<SnoreData> snoreDataList, final int scatterIndex, final OnSelectSnoreListener listener, boolean isPan){
        mListener = listener;

        String[] titles = new String[]{"snore"};
        // One transparent renderer for the single empty base series created below, which keeps
        // index 0 so addSeriesCount starts counting at 1.
        mRenderer = buildRenderer(new int[]{Color.TRANSPARENT});
        mRenderer.setYLabels(0);
        mRenderer.setXLabels(0);
        mRenderer.setXLabelsAlign(Paint.Align.CENTER);
        mRenderer.setLabelsTextSize(context.getResources().getDimensionPixelSize(R.dimen.graph_label_size));
        mRenderer.setZoomButtonsVisible(false);
        mRenderer.setZoomEnabled(false, false);
        // Only horizontal panning is ever enabled, and only when isPan is true; zoomUpdate can
        // switch it later.
        mRenderer.setPanEnabled(isPan, false);
        mRenderer.setShowGrid(false);
        mRenderer.setShowGrid(false);
        mRenderer.setShowAxes(false);
        mRenderer.setShowCustomTextGridX(true);
        mRenderer.setGridColor(Color.parseColor("#20ffffff"));
        mRenderer.setXLabelsColor(context.getResources().getColor(R.color.report_base_text));
        int labelTextSize = context.getResources().getDimensionPixelSize(R.dimen.graph_label_size);
        mRenderer.setLabelsTextSize(labelTextSize);
        mRenderer.setShowLabels(false);
        mRenderer.setAntialiasing(true);
        int topMargin = 0;
        int leftMargin = context.getResources().getDimensionPixelSize(R.dimen.report_record_graph_side_margin);
        int rightMargin = leftMargin;
        int bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.report_record_graph_bottom_margin);
        mRenderer.setLegendHeight(context.getResources().getDimensionPixelSize(R.dimen.report_record_graph_correction));
        // AChartEngine takes margins in the order top, left, bottom, right.
        mRenderer.setMargins(new int[]{topMargin, leftMargin, bottomMargin, rightMargin});
        mRenderer.setMarginsColor(Color.parseColor("#00ffffff"));

        List<double[]> x = new ArrayList<>();
        List<double[]> values = new ArrayList<>();

        x.add(new double[]{});
        values.add(new double[]{});

        mDataset = buildDataset(titles, x, values);
        setXYSeries(mDataset, x, values, 0);

        // Visible range is 45 up to the top of the scale, 20·log10(3250)+6 ≈ 76.24, which is the
        // clamped maximum of 650 plus headroom. Samples below about 36 map under 45 and sit below
        // the bottom edge.
        mRenderer.setYAxisMin(45);
        // dB正規化用座標軸
        mRenderer.setYAxisMax(20 * Math.log10(3250) + 6);

        if (tracking_data.snore.snore_value_array == null) {
            return null;
        }

        // A lone sample is duplicated so the loop below sees a first and a last point and produces
        // a series. This appends to the caller's list in place.
        if (tracking_data.snore.snore_value_array.size() == 1) {
            Short dummy_value_s = 0;
            tracking_data.snore.snore_value_array.add(tracking_data.snore.snore_value_array.get(0));
        }

        // シリーズ数
        int addSeriesCount;
        if (tracking_data.snore.snore_value_array.size() > 1) {
            // 今の色
            int currentColor = -1;
            // X軸の色変化限界
            List<Double> plotXValues = new ArrayList<>();
            List<Double> plotValues = new ArrayList<>();
            // Empties the base series before real data is added, so the base series contributes
            // nothing visible.
            for (XYSeries series1 : mDataset.getSeries()) {
                series1.clear();
            }
            x.clear();
            values.clear();
            plotXValues.clear();
            plotValues.clear();
            Short value_s;
            // 計測開始時刻を原点とするX
            long plotXlongValue = 0;
            // The -1 sentinels stay in place unless scatterIndex equals some loop index; they gate
            // the marker series further down.
            long scatterXValue = -1;
            double scatterYValue = -1;
            addSeriesCount = 1;
            int snore_array_size = tracking_data.snore.snore_value_array.size();
            for (int i = 0; i < snore_array_size; i++) {
                // Each sample is clamped to 650 and turned into 20·log10(v/10000/0.00002), which
                // equals 20·log10(5v). For example, v=100 gives 20·log10(500) ≈ 53.98, and v=650
                // gives about 70.24. A zero sample gives negative infinity, which falls into the
                // lowest band.
                value_s = tracking_data.snore.snore_value_array.get(i);
                // グラフ表現の極大の丸め込み
                if (value_s > 650)
                    value_s = 650;
                // dB正規化
                double ampExpY = 20 * Math.log10(value_s / 10000.0 / 0.00002);
                // X値は+=
                plotXlongValue += 60000L;
                // 表示色決め
                int plotColor;
                // Bands by raw value: up to 60 (5v≤300) is "none", up to about 110 is "small", up
                // to 350 is "mid", and anything above is "big". For example, v=100 → 53.98 dB
                // lands in "small".
                if (ampExpY <= 20 * Math.log10(300))
                    plotColor = context.getResources().getColor(R.color.report_record_snore_none_volume);
                else if (ampExpY <= 20 * Math.log10(549.9999999999999))
                    plotColor = context.getResources().getColor(R.color.report_record_snore_small_volume);
                else if (ampExpY <= 20 * Math.log10(1750))
                    plotColor = context.getResources().getColor(R.color.report_record_snore_mid_volume);
                else
                    plotColor = context.getResources().getColor(R.color.report_record_snore_big_volume);
                // Incremented before use, so the first sample sits at 60000 and never at 0. update
                // and zoomUpdate recompute x as scatterIndex·60000+60000 and rely on this.
                snoreXValue.add(plotXlongValue);

                if (scatterIndex == i) {
                    scatterXValue = plotXlongValue;
                    scatterYValue = ampExpY;
                }

                // 最初の処理
                if (i == 0) {
                    plotXValues.add((double) plotXlongValue);
                    plotValues.add(ampExpY);
                    currentColor = plotColor;
                }
                // 最後の処理
                else if (i == snore_array_size - 1) {
                    // This branch is tested before the colour-change branch, so the final sample
                    // always joins the current run and takes its colour. That also keeps get(i+1)
                    // below in range.
                    xMax = plotXlongValue;
                    plotXValues.add((double) plotXlongValue);
                    plotValues.add(ampExpY);
                    double[] plotXarray = new double[plotXValues.size()];
                    for(int j = 0; j < plotXValues.size(); j++){
                        plotXarray[j] = plotXValues.get(j);
                    }
                    x.add(plotXarray);
                    double[] plotYarray = new double[plotValues.size()];
                    for(int j = 0; j < plotValues.size(); j++){
                        plotYarray[j] = plotValues.get(j);
                    }
                    values.add(plotYarray);
                    // Each run becomes its own series drawn with a transparent, zero-width line
                    // and filled below in the run's colour. Only the fill is visible.
                    addXYSeries(mDataset, titles, x, values, 0);
                    addSeriesCount += 1;
                    XYSeriesRenderer lineRenderer2 = new XYSeriesRenderer();
                    lineRenderer2.setColor(Color.TRANSPARENT);
                    lineRenderer2.setLineWidth(0f);
                    lineRenderer2.setFillBelowLine(true);
                    lineRenderer2.setFillBelowLineColor(currentColor);
                    mRenderer.addSeriesRenderer(lineRenderer2);
                }
                // 色が同じで無い時の処理
                else if (plotColor != currentColor) {
                    // The point where the colour changes is appended to the closing run, so
                    // adjacent fills share an edge. When the new band is not "none", the next
                    // sample at x+60000 is appended too, so the old colour's fill extends one
                    // minute further.
                    plotXValues.add((double) plotXlongValue);
                    plotValues.add(ampExpY);
                    // 音が無い場合はY値を変化させない
                    if (plotColor != context.getResources().getColor(R.color.report_record_snore_none_volume)) {
                        // In range because the last index is handled by the earlier branch.
                        Short value2_s = tracking_data.snore.snore_value_array.get(i + 1);
                        if (value2_s > 650)
                            value2_s = 650;
                        double value2_outY = 20 * Math.log10(value2_s / 10000.0 / 0.00002);
                        plotXValues.add((double) plotXlongValue + 60000.0);
                        plotValues.add(value2_outY);
                    }
                    double[] plotXarray = new double[plotXValues.size()];
                    for(int j = 0; j < plotXValues.size(); j++){
                        plotXarray[j] = plotXValues.get(j);
                    }
                    x.add(plotXarray);
                    double[] plotYarray = new double[plotValues.size()];
                    for(int j = 0; j < plotValues.size(); j++){
                        plotYarray[j] = plotValues.get(j);
                    }
                    values.add(plotYarray);
                    addXYSeries(mDataset, titles, x, values, 0);
                    addSeriesCount += 1;
                    XYSeriesRenderer lineRenderer2 = new XYSeriesRenderer();
                    lineRenderer2.setColor(Color.TRANSPARENT);
                    lineRenderer2.setLineWidth(0f);
                    lineRenderer2.setFillBelowLine(true);
                    lineRenderer2.setFillBelowLineColor(currentColor);
                    mRenderer.addSeriesRenderer(lineRenderer2);
                    // The lists are reset so the next addXYSeries call sees only the new run,
                    // which restarts at the current point in the new colour.
                    x.clear();
                    values.clear();
                    plotXValues.clear();
                    plotValues.clear();
                    plotXValues.add((double)plotXlongValue);
                    plotValues.add(ampExpY);
                    currentColor = plotColor;
                }
                // 色が同じ時の処理
                else {
                    plotXValues.add((double) plotXlongValue);
                    plotValues.add(ampExpY);
                }

            }

            // Pan is bounded from the first sample (60000) to the last; the y entries are unused
            // because vertical panning is off.
            double[] panXlimit = new double[]{60000, xMax, 0, 0};
            mRenderer.setPanLimits(panXlimit);

            // The listener gets the shared field list itself, not a copy.
            if(mListener != null) {
                mListener.sendSnoreXValues(snoreXValue);
            }

            x.clear();
            values.clear();
            plotXValues.clear();
            plotValues.clear();
            // The marker is added only when scatterIndex matched a sample. It uses a default
            // renderer and is appended last, which update and zoomUpdate depend on when they fetch
            // the last series.
            if(scatterIndex > -1 && scatterXValue != -1 && scatterYValue != -1){
                double[] plotXarray = new double[]{scatterXValue};
                double[] plotYarray = new double[]{scatterYValue};
                x.add(plotXarray);
                values.add(plotYarray);
                XYSeriesRenderer lineRenderer2 = new XYSeriesRenderer();
                mRenderer.addSeriesRenderer(lineRenderer2);
                addXYSeries(mDataset, titles, x, values, 0);
                addSeriesCount += 1;
            }

            {
                // Label alignment: spanMin is the offset from the start to the first round
                // boundary for the bucket the recording length falls in. For example, a start at
                // 23:37:20.500 with 5 h of recording uses the hourly case: (60−37) min = 1,380,000
                // ms, minus 20,500 ms gives 1,359,500 ms, which is 00:00:00.
                long sleepTime = tracking_data.getTrackingEndDate() - tracking_data.getTrackingStartDate();
                Calendar tCal = Calendar.getInstance();
                tCal.setTimeInMillis(tracking_data.getTrackingStartDate());
                long spanMin = 0;
                long xLabelValue = tracking_data.getTrackingEndDate() - tracking_data.getTrackingStartDate();
                // Buckets are under 11 min (per minute), under 1 h (10 min), under 2 h (20 min),
                // under 3 h (30 min), under 11 h (hourly), and longer (hour-aligned, then 2-hour
                // steps below).
                if (xLabelValue < 11 * 60 * 1000L) {
                    if (tCal.get(Calendar.SECOND) == 0) {
                        spanMin = 0;
                    } else {
                        spanMin = 60 * 1000L;
                    }
                    spanMin = spanMin - (tCal.get(Calendar.SECOND) * 1000 + tCal.get(Calendar.MILLISECOND));
                    spanMin = spanMin + xLabelValue * 0;
                } else if (xLabelValue < 60 * 60 * 1000L) {
                    if (tCal.get(Calendar.MINUTE) % 10 == 0) {
                        spanMin = 0;
                    } else {
                        spanMin = (10 * 60 * 1000 - (tCal.get(Calendar.MINUTE) % 10 * 60 * 1000));
                    }
                    spanMin = spanMin - (tCal.get(Calendar.SECOND) * 1000 + tCal.get(Calendar.MILLISECOND));
                    spanMin = spanMin + xLabelValue * 0;
                } else if (xLabelValue < 2 * 60 * 60 * 1000L) {
                    if (tCal.get(Calendar.MINUTE) % 20 == 0) {
                        spanMin = 0;
                    } else {
                        spanMin = (20 * 60 * 1000 - (tCal.get(Calendar.MINUTE) % 20 * 60 * 1000));
                    }
                    spanMin = spanMin - (tCal.get(Calendar.SECOND) * 1000 + tCal.get(Calendar.MILLISECOND));
                    spanMin = spanMin + xLabelValue * 0;
                } else if (xLabelValue < 3 * 60 * 60 * 1000L) {
                    if (tCal.get(Calendar.MINUTE) % 30 == 0) {
                        spanMin = 0;
                    } else {
                        spanMin = (30 * 60 * 1000 - (tCal.get(Calendar.MINUTE) % 30 * 60 * 1000));
                    }
                    spanMin = spanMin - (tCal.get(Calendar.SECOND) * 1000 + tCal.get(Calendar.MILLISECOND));
                    spanMin = spanMin + xLabelValue * 0;
                } else if (xLabelValue < 11 * 60 * 60 * 1000L) {
                    if (tCal.get(Calendar.MINUTE) == 0) {
                        spanMin = 0;
                    } else {
                        spanMin = (60 * 60 * 1000 - (tCal.get(Calendar.MINUTE) * 60 * 1000));
                    }
                    spanMin = spanMin - (tCal.get(Calendar.SECOND) * 1000 + tCal.get(Calendar.MILLISECOND));
                    spanMin = spanMin + xLabelValue * 0;
                } else {
                    if (tCal.get(Calendar.MINUTE) == 0) {
                        spanMin = 0;
                    } else {
                        spanMin = (60 * 60 * 1000 - (tCal.get(Calendar.MINUTE) * 60 * 1000));
                    }
                    spanMin = spanMin - (tCal.get(Calendar.SECOND) * 1000 + tCal.get(Calendar.MILLISECOND));
                    spanMin = spanMin + xLabelValue * 0;
                }

                // `before` starts as the start time only when the first label is in the same
                // month, so the first label shows a date whenever the month differs.
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(spanMin + tracking_data.getTrackingStartDate());
                Calendar before = null;
                if (tCal.get(Calendar.MONTH) == cal.get(Calendar.MONTH))
                    before = tCal;
                long add = spanMin;
                // A zero start date produces no labels. Labels continue while the offset stays
                // within the recording length, with the last one allowed exactly at the end.
                while (tracking_data.getTrackingStartDate() != 0 && sleepTime - add >= 0) {
                    cal.setTimeInMillis(add + tracking_data.getTrackingStartDate());
                    String dStr;
                    // The date line is added whenever the day differs from the previous label. In
                    // the example above, 00:00 falls on the next day after a 23:37 start and is
                    // shown as "00:00" with the date beneath it.
                    if (before != null && before.get(Calendar.DATE) == cal.get(Calendar.DATE)) {
                        dStr = DateFormat.format("kk:mm", cal).toString();
                    } else {
                        dStr = DateFormat.format("kk:mm\nMM/dd", cal).toString();
                    }
                    before = (Calendar) cal.clone();
                    // Labels sit at offsets from the tracking start on the same axis as the
                    // samples, whose x counts from the start as well.
                    mRenderer.addXTextLabel(add, dStr);
                    if (xLabelValue < 11 * 60 * 1000L) {
                        add = add + 1 * 60 * 1000L;
                    } else if (xLabelValue < 60 * 60 * 1000L) {
                        add = add + 10 * 60 * 1000L;
                    } else if (xLabelValue < 2 * 60 * 60 * 1000L) {
                        add = add + 20 * 60 * 1000L;
                    } else if (xLabelValue < 3 * 60 * 60 * 1000L) {
                        add = add + 30 * 60 * 1000L;
                    } else if (xLabelValue < 11 * 60 * 60 * 1000L) {
                        add = add + 60 * 60 * 1000L;
                    } else {
                        add = add + 2 * 60 * 60 * 1000L;
                    }
                }
            }
            if (tracking_data.snore.snore_value_array.size() == 0) {
                mRenderer.setShowLabels(false);
            } else {
                mRenderer.setShowLabels(true);
            }
        }else {
            addSeriesCount = 1;
        }

        CombinedXYChart.XYCombinedChartDef[] types;
        types = new CombinedXYChart.XYCombinedChartDef[addSeriesCount];
        // The last slot is typed "Scatter" whenever scatterIndex > -1; every other series is drawn
        // as "Line".
        for(int i = 0; i < addSeriesCount; i ++){
            // 選択マーク付加
            if(i == addSeriesCount - 1 && scatterIndex > -1) {
                types[i] = new CombinedXYChart.XYCombinedChartDef("Scatter", i);
            } else {
                types[i] = new CombinedXYChart.XYCombinedChartDef("Line", i);
            }
        }
        // A white oval rasterised at its own size and a play icon scaled to 22 dp square are
        // passed to the chart factory. The chart is then taken back out of the returned intent's
        // "chart" extra.
        Bitmap base = getBitmapFromDrawableRes(context, R.drawable.shape_oval_white);
        int plotTopIconSize = ArcView.dp2px(context, 22);
        Bitmap plot = BitmapFactory.decodeResource(context.getResources(), R.drawable.controller_play);
        plot = Bitmap.createScaledBitmap(plot, plotTopIconSize, plotTopIconSize, false);
        CombinedXYChart chart = (CombinedXYChart)ChartFactory.getCombinedXYChartIntent(context, mDataset, mRenderer, types, null, base, plot)
                .getSerializableExtra("chart");

        mGraphView = new GraphicalView(context, chart);
        mGraphView.addPanListener(new PanListener() {
            @Override
            public void panApplied() {
                // The first callback after a reset only records where the drag began. Later
                // callbacks flag a pan once the x moved more than 1% of the visible width. For
                // example, with a 3,600,000 ms window the threshold is 36,000 ms.
                if(mRenderer.isPanXEnabled()){
                    double xy2[] = mGraphView.toRealPoint(0);
                    double dx = Math.abs(prevX - xy2[0]);   //差分
                    double dxMax =  mRenderer.getXAxisMax() - mRenderer.getXAxisMin(); //表示領域の横範囲
                    if(prevX == Double.MIN_VALUE){              //初回
                        prevX = xy2[0];                         //パン処理前
                        return;
                    }
                    if(Math.abs(prevX - xy2[0]) > dxMax/100.0){ //範囲の一定以上動かした場合はパン有効
                        isPanEnables = true;
                    }
                }
            }
        });

        // Taps are only handled when a marker index was requested.
        if (scatterIndex > -1 ) {
            mRenderer.setClickEnabled(true);
            mGraphView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap clears the drag origin, so the next drag measures from a fresh
                    // start.
                    prevX = Double.MIN_VALUE;
                    if (isPanEnables) {
                        isPanEnables = false;
                        return;
                    }
                    // Nearest-minute search: the best distance starts at the record's full
                    // duration, and only strictly closer x values replace it. Ties keep the
                    // earlier minute, and if none is closer the first minute (index 0) stays
                    // selected.
                    double xy[] = mGraphView.toRealPoint(0);
                    SnoreData selectedSnoreData = null;
                    int select = 0;
                    long fromStartDateDiff = tracking_data.getEndDate() - tracking_data.getStartDate();
                    for(int i = 0; i < snoreXValue.size(); i++){
                        if( fromStartDateDiff > Math.abs(snoreXValue.get(i) - (long) xy[0])){
                            fromStartDateDiff = Math.abs(snoreXValue.get(i) - (long) xy[0]);
                            select = i;
                        }
                    }

                    // Converted back to absolute time so it can be compared with episode start and
                    // end dates.
                    long selectDateMillis = snoreXValue.get(select) + tracking_data.getTrackingStartDate();
                    // Without episodes or a listener the tap ends here, after the minute was
                    // computed but before anything is reported.
                    if (snoreDataList == null || snoreDataList.size() == 0 || mListener == null) {
                        return;
                    }

                    for (SnoreData sd : snoreDataList) {
                    }

                    int listIndex = 0;
                    // The scan relies on snoreDataList being in ascending start_date order. It
                    // stops at the first episode containing the time or starting after it. For
                    // example, at 02:10 with the previous episode ending 02:05 and the next
                    // starting 02:20, 5 min ≤ 10 min, so the previous one is chosen; a tie also
                    // goes to the previous.
                    for (SnoreData sd : snoreDataList) {
                        if(sd.start_date <= selectDateMillis && sd.end_date > selectDateMillis) {
                            selectedSnoreData = sd;
                            break;
                        } else if (sd.start_date > selectDateMillis){
                            // 前後で近い方を選択
                            if(listIndex > 0 &&  (selectDateMillis - snoreDataList.get(listIndex-1).end_date) <= sd.start_date - selectDateMillis){
                                selectedSnoreData = snoreDataList.get(listIndex-1);
                                break;
                            } else {
                                selectedSnoreData = sd;
                                break;
                            }
                        }
                        listIndex ++;
                    }
                    // When the time is after every episode start without being inside one, the
                    // last episode in the list is used.
                    if (selectedSnoreData == null) {
                        selectedSnoreData = snoreDataList.get(snoreDataList.size() - 1);
                    }
                    if (selectedSnoreData == null) {
                        return;
                    }
                    mListener.onSelectSnore(selectedSnoreData);
                    long l = (selectedSnoreData.start_date - tracking_data.getTrackingStartDate()) / (60 * 1000L);
                }
            });
        }

        return mGraphView;
    }

    /**
     * Does nothing before initExecute has created the view.
     */
    public void rePaint(){
        if (mGraphView != null)
            mGraphView.repaint();
    }

    /**
     * scatterIndexは、グラフの点描のX軸インデックス。（binNum). もし-1なら点描は更新しない。
     */
    public void update(TrackingData trackingData, int scatterIndex, double limitPlotLength){
        // A negative scatterIndex leaves the marker and the visible range unchanged and only
        // repaints.
        if(scatterIndex > -1) {
            Short value_s = trackingData.snore.snore_value_array.get(scatterIndex);
            // グラフ表現の極大の丸め込み
            if (value_s > 650)
                value_s = 650;
            // dB正規化
            double outYdB = 20 * Math.log10(value_s / 10000.0 / 0.00002);
            // Takes the last series as the marker series. That holds only if initExecute added a
            // marker, that is, it was given a scatterIndex matching a sample.
            XYSeries scatterSerise = mDataset.getSeriesAt(mDataset.getSeriesCount() - 1);
            scatterSerise.clear();
            long scatterXValue = scatterIndex * 60000 + 60000;
            scatterSerise.add(scatterXValue, outYdB);
            // Scrolls only when the marker leaves the window. Off the left edge, the window starts
            // at the marker and spans limitPlotLength, capped at xMax. Off the right edge, the
            // window ends at the marker. For example, a marker at 7,260,000 with window
            // 60,000–3,660,000 and length 3,600,000 becomes 3,660,000–7,260,000.
            if (scatterXValue < mRenderer.getXAxisMin()) {
                mRenderer.setXAxisMin(scatterXValue);
                if (scatterXValue + limitPlotLength > xMax)
                    mRenderer.setXAxisMax(xMax);
                else
                    mRenderer.setXAxisMax(scatterXValue + limitPlotLength);
            } else if (scatterXValue > mRenderer.getXAxisMax()) {
                mRenderer.setXAxisMax(scatterXValue);
                if (scatterXValue - limitPlotLength < 0)
                    mRenderer.setXAxisMin(60000);
                else
                    mRenderer.setXAxisMin(scatterXValue - limitPlotLength);
            }
        }
        rePaint();
    }

    /**
     * Moves the marker the same way as update, then resets the window for the chosen zoom length.
     */
    public void zoomUpdate(TrackingData trackingData, int scatterIndex, double limitPlotLength){
        if(scatterIndex > -1) {
            Short value_s = trackingData.snore.snore_value_array.get(scatterIndex);
            // グラフ表現の極大の丸め込み
            if (value_s > 650)
                value_s = 650;
            // dB正規化
            double outYdB = 20 * Math.log10(value_s / 10000.0 / 0.00002);
            XYSeries scatterSeries = mDataset.getSeriesAt(mDataset.getSeriesCount() - 1);
            scatterSeries.clear();
            long scatterXValue = scatterIndex * 60000 + 60000;
            scatterSeries.add(scatterXValue, outYdB);
        }
        // Exact matches for 1 h and 3 h in ms get a window centred on the marker with panning on.
        // For example, index 20 with 1 h gives 1,260,000 − 1,800,000 < 0, so the window becomes
        // 60,000–3,660,000 (capped at xMax). With scatterIndex −1 the centre is also negative and
        // the window starts at the first minute. Any other length shows the whole night with
        // panning off.
        if (limitPlotLength == 3600000.0  || limitPlotLength == 10800000.0) {
            // 1時間・3時間表示の場合は選択点を中心に表示範囲を設定する
            // パンもできる
            double minXValue = scatterIndex * 60000 + 60000 - limitPlotLength / 2.0;
            if (minXValue < 0)
                minXValue = 60000;
            double maxXValue = minXValue + limitPlotLength;
            if(maxXValue > xMax)
                maxXValue = xMax;
            mRenderer.setXAxisMin(minXValue);
            mRenderer.setXAxisMax(maxXValue);
            mRenderer.setPanEnabled(true, false);
        } else {
            mRenderer.setXAxisMin(60000);
            mRenderer.setXAxisMax(xMax);
            mRenderer.setPanEnabled(false, false);
        }
        rePaint();
    }

    public void setListener(OnSelectSnoreListener listener) {
        mListener = listener;
    }

    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap. A drawable without an
     * intrinsic size reports −1, which Bitmap.createBitmap rejects.
     */
    private Bitmap getBitmapFromDrawableRes(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}

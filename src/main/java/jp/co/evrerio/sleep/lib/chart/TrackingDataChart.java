/*
 * Draws one night of sleep tracking as two stacked AChartEngine views: a smoothed, filled line of
 * movement peaks and a bar chart that flags arousal minutes. Both initExecute and
 * initExecuteArousal must run before update, because update writes into the renderers and datasets
 * they create. In one pass over the 10-second accelerometer records, update builds plot points and
 * 6-record (one-minute) arousal buckets. It then gives both charts the same Y range, flags arousal
 * buckets with a weighted 11-bucket window, adds time-of-day X labels and reports whether the
 * night counts as out of range. rePaint redraws only the line view.
 */
package jp.co.evrerio.sleep.lib.chart;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.common.CommonConsts;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.CommonUtil;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Keeps the renderer and dataset pair for each chart between the init calls and update; each init
 * call replaces its pair.
 */
public class TrackingDataChart extends AbstractChart{

	/**
	 * Line chart view from initExecute. It is the only view rePaint refreshes, because the bar
	 * view is returned but never stored.
	 */
	private GraphicalView mGraphView;

    /**
     * Series in this dataset and in the arousal dataset are cleared and refilled by each update.
     */
    private XYMultipleSeriesDataset mDataset;
    private XYMultipleSeriesRenderer mRenderer;
    private String[] mTitles;

    
    /**
     * Bar chart state from initExecuteArousal. update sets its Y range to match the line chart so
     * the bars line up with the line.
     */
    private XYMultipleSeriesDataset mArousalDataset;
    private XYMultipleSeriesRenderer mArousalRenderer;

	/**
	 * Multiplier read from the arousal threshold setting. It scales every term of the weighted
	 * arousal sum, so a larger value flags arousals more easily.
	 */
	private int mAarousalThreshold;


    private SharedPreferences settingPreference;

	public TrackingDataChart()
	{
	}


	/**
	 * Reads the threshold setting (default 7; a non-numeric value makes parseInt throw) and styles
	 * a filled line renderer with zoom and pan off. It starts from an empty series so the view can
	 * be laid out before any data exists.
	 */
	public GraphicalView initExecute(Context context)
	{

        settingPreference = CommonUtil.getSharedPreferences(context,"alarm_common_preference");
        String aarousal_threshold = settingPreference.getString(context.getString(R.string.setting_common_arousal_threshold_key),"7");
        mAarousalThreshold = Integer.parseInt(aarousal_threshold);

        mTitles = new String[]{"tracking"};

        int colors[] = { 0 };
        mRenderer = buildRenderer(colors);
        int length = mRenderer.getSeriesRendererCount();
        int storke_width = context.getResources().getDimensionPixelSize(R.dimen.daily_graph_line_storke);
        for (int i = 0; i < length; i++) {
        	((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setFillPoints(true);
            ((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setLineWidth(storke_width);
            ((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setFillBelowLine(true);
        	((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i)).setFillBelowLineColor(Color.parseColor("#600179ba"));

        }
        // Automatic labels are off on both axes. update supplies time-of-day X labels by hand and
        // an unlabeled Y label at the deep-sleep level.
        mRenderer.setYLabels(0);
	    mRenderer.setXLabels(0);
	    mRenderer.setXLabelsAlign(Paint.Align.CENTER);

	    mRenderer.setLabelsTextSize(context.getResources().getDimensionPixelSize(R.dimen.graph_label_size));

	    mRenderer.setZoomButtonsVisible(false);
	    mRenderer.setZoomEnabled(false, false);
	    mRenderer.setPanEnabled(false, false);
	    mRenderer.setShowGridY(true);
	    mRenderer.setShowAxes(true);
	    // Custom text labels draw grid lines; this is how the Y label added in update appears as a
	    // line.
	    mRenderer.setShowCustomTextGrid(true);
	    


        mRenderer.setAxesColor(Color.parseColor("#00cccccc"));


        mRenderer.setGridColor(Color.parseColor("#19ffffff"));

	    mRenderer.setXLabelsColor(context.getResources().getColor(R.color.report_base_text));

	    int label_font = context.getResources().getDimensionPixelSize(R.dimen.graph_label_size);
	    mRenderer.setLabelsTextSize(label_font);

	    // Labels stay hidden until update finds real samples.
	    mRenderer.setShowLabels(false);

	    mRenderer.setAntialiasing(true);

	    // 0 top, 1 right, 2 bottom, 3 left
        int side_margin = context.getResources().getDimensionPixelSize(R.dimen.daily_side_margin);
        int graph_correction = context.getResources().getDimensionPixelSize(R.dimen.daily_graph_correction);
        int bottom_margin = context.getResources().getDimensionPixelSize(R.dimen.daily_graph_bottom_margin);

        // Same margin layout as the arousal chart, so the two views overlay with matching plot
        // areas.
        int[] margins = new int[] {0, side_margin, bottom_margin, side_margin};
        mRenderer.setLegendHeight(graph_correction);
	    mRenderer.setMargins(margins);


        mRenderer.setMarginsColor(Color.parseColor("#00ffffff"));
	    List<double[]> times = new ArrayList<double[]>();
	    List<double[]> test = new ArrayList<double[]>();
        // One empty array per series lets buildDataset create a series with no points.
        times.add(new double[0]);
        test.add(new double[0]);
	    XYMultipleSeriesDataset dataset = buildDataset(mTitles, times, test);
        mDataset = dataset;
        // The last argument is the curve smoothness of the cubic line.
        mGraphView = ChartFactory.getCubeLineChartView(context, dataset, mRenderer, (float)0.33);

    	return mGraphView;

	}

    /**
     * Must also run before update, which writes into mArousalRenderer and mArousalDataset. The bar
     * renderer has no grid, no axes and no spacing between bars, so consecutive flagged minutes
     * form one solid block.
     */
    public GraphicalView initExecuteArousal(Context context)
    {

        String[] arousal_titles = new String[]{"Arousal"};


        List<double[]> times = new ArrayList<double[]>();
        List<double[]> test = new ArrayList<double[]>();
        times.add(new double[0]);
        test.add(new double[0]);


        int arousal_color = Color.parseColor("#a0ff0000");

        mArousalRenderer = buildBarRenderer(new int[] { arousal_color});



        mArousalRenderer.setXLabels(0);
        mArousalRenderer.setYLabels(0);
        mArousalRenderer.setShowGrid(false);
        mArousalRenderer.setShowAxes(false);
        mArousalRenderer.setPanEnabled(false, false);
        mArousalRenderer.setZoomEnabled(false, false);
        mArousalRenderer.setBarSpacing(0.0);

        // 0 top, 1 right, 2 bottom, 3 left
        int side_margin = context.getResources().getDimensionPixelSize(R.dimen.daily_side_margin);
        int graph_correction = context.getResources().getDimensionPixelSize(R.dimen.daily_graph_correction);
        int bottom_margin = context.getResources().getDimensionPixelSize(R.dimen.daily_graph_bottom_margin);

        // Margins match initExecute so each bar sits under the same time as the line above it.
        int[] margins = new int[] {0, side_margin, bottom_margin, side_margin};
        mArousalRenderer.setLegendHeight(graph_correction);
        mArousalRenderer.setMargins(margins);


        mArousalRenderer.setMarginsColor(Color.parseColor("#00ffffff"));

        XYMultipleSeriesDataset dataset = buildDataset(arousal_titles, times, test);

        mArousalDataset = dataset;

        // The view is not stored, so rePaint does not refresh it.
        return ChartFactory.getBarChartView(context, dataset, mArousalRenderer, BarChart.Type.DEFAULT);
    }


    /**
     * Does nothing if initExecute has not run.
     */
    public void rePaint(){
    	if(mGraphView != null) mGraphView.repaint();
    }

    /** Arousal判定の閾値 */
    private static final float DEFINE_VALUE = 5.3350f;

    /** Arousal用の減衰値 */
    private static final float[] AROUSAL_VALUES = {
        0.287f,  0.299f,  0.366f,  0.360f,  0.591f,
        0.640f,  0.277f,  0.142f,  0.131f,  0.092f,
        0.126f };


	/**
	 * Rebuilds both series from one tracking record. It returns true unless the record is at least
	 * two hours long and at least 90% of its plot points exceeded 1500. Every renderer and dataset
	 * field is used without a null check, so both init methods must have run.
	 */
	public boolean update(TrackingData tracking_data)
    {
        List<double[]>       times   = new ArrayList<double[]>();
        List<double[]>     arousal_times   = new ArrayList<double[]>();

        List<double[]>       net_data   = new ArrayList<double[]>();
        List<double[]> arousal_data   = new ArrayList<double[]>();

        List<Short> accelerometer_values            = new ArrayList<Short>();


        // An empty list gets two -100 placeholders and a single value is duplicated, so there are
        // always at least two records. This makes the main loop run at least once and keeps the
        // later division by time_index away from zero.
        if (tracking_data.getAccelerometerValuesList().size() == 0) {
            accelerometer_values.add((short)-100);
            accelerometer_values.add((short)-100);
        } else if (tracking_data.getAccelerometerValuesList().size() == 1) {
            accelerometer_values = tracking_data.getAccelerometerValuesList();
            accelerometer_values.add(accelerometer_values.get(0));
        } else {
            accelerometer_values = tracking_data.getAccelerometerValuesList();
        }


        // Number of 10-second records implied by the timestamps, one fewer than duration/10s. For
        // example, 8 hours (28,800,000 ms) gives (28,800,000-10,000)/10,000 = 2879. If the list is
        // larger its size wins; records past the end of the list count as zero.
        long sensor_record_count = tracking_data.getTrackingEndDate()-tracking_data.getTrackingStartDate();
        sensor_record_count -= 10*1000;
        sensor_record_count /= (10*1000);
        if (sensor_record_count < accelerometer_values.size()) {
            sensor_record_count = accelerometer_values.size();
        }

        // グラフあたりのサンプルカウント
        int sample_counter  = (int)( (sensor_record_count/60) + ( (sensor_record_count%60) ==0 ? 0:1 ));
        // sample_counter is the number of records per plot point, ceil(count/60), which gives
        // about 60 points; for 2879 records it is 48. It is capped at 60 records (ten minutes), so
        // recordings over 3600 records get more than 60 points.
        if ( sample_counter > 60  ) {sample_counter = 60;}


        // 時刻合わせ
        long time_counter = tracking_data.getTrackingStartDate();
        // Advances one minute per completed 6-record bucket, independently of time_counter, which
        // advances per plot point.
        long arousal_time_counter = tracking_data.getTrackingStartDate();

        // 時刻配列サイズを作成
        int time_array_size = (int) ( (sensor_record_count / sample_counter ) + ( (sensor_record_count%sample_counter) ==0 ? 0:1 ) )+1;
        // Sized as ceil(count/sample_counter) plot points plus one slot for the closing point
        // written after the loop; 2879/48 gives 60+1 = 61.
        double time_array[]     = new double[time_array_size];
        double data_array[]     = new double[time_array_size];


        // One bucket per full 6 records; leftover records that don't fill a bucket are dropped, so
        // 2879/6 gives 479 buckets.
        int arousal_size = (int)(sensor_record_count/6);
        double arousal_time_array[]        = new double[arousal_size];
        short arousal_value_array[]        = new short[arousal_size];
        double arousal_array[]             = new double[arousal_size];

        long max_value = 0;
        // Starts at the int maximum so the first point always becomes the minimum.
        long min_value = 2147483647;
        long first_time = 0;


        int time_index = 0;
        int sensor_record_index = 0;

        long arousal_max = 0;


        int arousal_sample_counter = 0;
        int arousal_counter = 0;

        // Index of the first bucket in the current run of buckets below the deep-sleep level, or
        // -1 while no run is open.
        int sleep_position = -1;


        long value_average = 0;
        long value_sum = 0;
        int out_of_range_timer = 0;

        // Latches to true once a run reaches three buckets; after that, run tracking stops.
        boolean isLightSleep = false;


        /***
         * アウトオブレンジ判定
         */

        while(sensor_record_index < sensor_record_count) {
            long max_value_tmp = 0;


            int sample_counter_tmp = 0;
            // 1サンプルの場合
            while(sample_counter_tmp < sample_counter && sensor_record_index < sensor_record_count) {

                // Stops at a bucket boundary as well as at a plot-point boundary.
                // arousal_sample_counter carries over between plot points, so one bucket can span
                // two of them.
                while(arousal_sample_counter < 6 && sample_counter_tmp < sample_counter && sensor_record_index < sensor_record_count) {

                    // Indices past the end of the list come from the timestamp-based count and
                    // leave both maxima unchanged.
                    if (sensor_record_index < accelerometer_values.size()) {

                        if (arousal_max < accelerometer_values.get(sensor_record_index)) {
                            arousal_max = accelerometer_values.get(sensor_record_index);
                        }

                        if (max_value_tmp < accelerometer_values.get(sensor_record_index)) {
                            max_value_tmp = accelerometer_values.get(sensor_record_index);
                        }

                    }

                    sample_counter_tmp++;
                    arousal_sample_counter++;
                    sensor_record_index++;
                }


                // アラウザル値検出
                if (arousal_sample_counter == 6) {
                    // Each bucket is stamped with its start time, so the first bucket sits at the
                    // tracking start date.
                    arousal_time_array[arousal_counter] = arousal_time_counter;

                    arousal_time_counter += 10*1000L*arousal_sample_counter;


                    // Clamped to 1500, the same ceiling used to normalise values in the weighted
                    // sum.
                    if (arousal_max>1500) {
                        arousal_max = 1500;
                    }


                    // A quiet bucket opens a run and a louder one closes it. A third consecutive
                    // quiet bucket (index difference 2) sets isLightSleep and leaves
                    // sleep_position at the run's first bucket. For example, quiet buckets 4, 5
                    // and 6 give sleep_position 4 and latch at 6.
                    if (isLightSleep == false) {
                        if (sleep_position == -1) {
                            if (CommonConsts.DEEP_SLEEP_VALUE[tracking_data.getRem_slepp_sensitivity()] > arousal_max){
                                sleep_position = arousal_counter;
                            }
                        } else {
                            if (CommonConsts.DEEP_SLEEP_VALUE[tracking_data.getRem_slepp_sensitivity()] > arousal_max){
                                if (arousal_counter - sleep_position >= 2) {
                                    isLightSleep = true;
                                }

                            } else {
                                sleep_position = -1;
                            }
                        }
                    }


                    arousal_value_array[arousal_counter] = (short)arousal_max;
                    // Double.MAX_VALUE means "not yet flagged"; these entries become min_value
                    // after detection.
                    arousal_array[arousal_counter] = Double.MAX_VALUE;
                    arousal_counter++;
                    arousal_max = 0;
                    arousal_sample_counter = 0;
                }
            }

            // Each plot point is stamped at its end time, so the first point sits one plot
            // interval after the start date.
            time_counter += sample_counter_tmp*10*1000L;

            // 最初の時刻を保存
            if (time_index == 0) {
                first_time = time_counter;
            }

            // A point whose peak exceeded 1500 is counted toward the out-of-range decision and
            // drawn at 1500.
            if (max_value_tmp>1500) {
                out_of_range_timer++;
                max_value_tmp = 1500;
            }

            // データ配列へ保存
            time_array[time_index]  = time_counter;
            data_array[time_index]  = max_value_tmp;

            if ( min_value > max_value_tmp) {
                min_value = max_value_tmp;
            }

            if ( max_value < max_value_tmp) {
                max_value = max_value_tmp;
            }

            value_average += max_value_tmp;
            time_index++;
        }




        // Only a recording of at least two hours with at least 90% of its points over 1500 clears
        // the flag. Anything shorter returns true whatever its values.
        if (    tracking_data.getTrackingEndDate() - tracking_data.getTrackingStartDate() >= 60 * 1000 * 120    // 2時間以上かつ
                && ( (float) out_of_range_timer / (float) time_index >= 0.9f ) // 9割以上がレンジアウト の場合
        ) {
            // 本データを使う
            out_of_range_timer = 0;
        } else {
            // レンジアウト
            out_of_range_timer = 1;
        }

        // The Y ceiling is twice the mean plotted peak, never below 1600. A mean of 500 gives
        // 1000, which is raised to 1600.
        value_sum = value_average * 2;
        value_average = value_sum / time_index;


        int color = 0;
        // With no real samples the colour stays 0, which is fully transparent, so the -100
        // placeholders are not seen.
        if(tracking_data.getAccelerometerValuesList().size() != 0) color = Color.parseColor("#ffffff");

        int length = mRenderer.getSeriesRendererCount();

        for (int i=0;i<length;i++) {
            ((XYSeriesRenderer)mRenderer.getSeriesRendererAt(i)).setColor(color);
        }

        if (value_average < 1600) {
            value_average = 1600;
        }


        // A flat series starts the axis at 0; otherwise the floor is the lowest peak, capped at
        // 400.
        if (max_value == min_value) {
            min_value = 0;
        } else if ( min_value > 400 ) {
            min_value = 400;
        }


        // The reserved last slot adds a point back at the tracking start date, at the axis floor.
        time_array[time_index]  = tracking_data.getTrackingStartDate();
        data_array[time_index]  = min_value;


        times.add(time_array);
        arousal_times.add(arousal_time_array);

        net_data.add(data_array);
        arousal_data.add(arousal_array);

        // Both charts share this Y range so the arousal bars line up with the line chart.
        mRenderer.setYAxisMin(min_value);
        mRenderer.setYAxisMax(value_average);
        mArousalRenderer.setYAxisMin(min_value);
        mArousalRenderer.setYAxisMax(value_average);



        // An empty label at the deep-sleep level for the chosen sensitivity; with the custom text
        // grid on, it shows as a horizontal line.
        mRenderer.addYTextLabel(CommonConsts.DEEP_SLEEP_VALUE[tracking_data.getRem_slepp_sensitivity()], "");


        double matched_data_tmp = 0;

        boolean isArousal = false;
        // Only buckets with five neighbours on each side are scored, so j runs from 5 to
        // arousal_size-6. The first and last five buckets are never flagged by this loop.
        for (int j=0; j<arousal_size; j++) {

            matched_data_tmp = 0;

            if ( j-5 < 0  ) {
                continue;
            }

            if (j+5 >= arousal_size ) {
                continue;
            }

            // 前後5件の加重和でアラウザルを判定
            for (int i=j-5, index=0; i<=j+5; i++, index++) {

                // Each term is threshold × (value/1500) × weight, and the weights sum to 3.311.
                // With the default threshold 7, an even value v is flagged when 7×v/1500×3.311 >
                // 5.335, that is, when v is above about 345.
                double tmp = mAarousalThreshold * (double)arousal_value_array[i] / 1500.0 * AROUSAL_VALUES[index];
                matched_data_tmp += tmp;
            }


            if ( (matched_data_tmp-DEFINE_VALUE) > 0 ) {


                // A flag before index 10 also flags every bucket from 0 up to it and sets
                // isArousal. A first flag at index 10 or later marks only that bucket and leaves
                // isArousal false.
                if (isArousal == false && j < 10) {
                    for (int i=0; i<=j; i++) {
                        // value_average+1000 is above the Y ceiling, so flagged bars reach past
                        // the top of the plot.
                        arousal_array[i] = value_average+1000;
                    }
                    isArousal = true;
                }
                arousal_array[j] = value_average+1000;
            }
        }

        // If nothing was flagged before bucket 10, a completed quiet run whose first bucket is
        // before 59 flags buckets 0 through that first bucket.
        if (isArousal == false) {
            if (sleep_position!=-1) {
                if (isLightSleep && sleep_position < 59) {
                    for (int i=0; i<=sleep_position; i++) {
                        arousal_array[i] = value_average+1000;
                    }
                }
            }
        }

        // Unflagged buckets drop to the axis floor, which gives bars with no visible height.
        for (int i=0; i<arousal_size; i++){
            if (arousal_array[i] == Double.MAX_VALUE) {
                arousal_array[i] = min_value;
            }
        }



        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(first_time);
        Calendar cal = (Calendar)startCal.clone();

        long tmp_date = tracking_data.getTrackingEndDate();


        // Labels are aligned from first_time, the end of the first plot point, not from the start
        // date.
        long start_timer = first_time;

        long time_diff = tracking_data.getTrackingEndDate() - tracking_data.getTrackingStartDate();

        int time_step = 0;

        int current_timer = 0;


        // 目盛りの開始時刻を区切りに合わせる
        if (time_diff<11*60*1000) {
            // Under 11 minutes, labels come every minute, rounded up to the next whole minute.
            current_timer = startCal.get(Calendar.SECOND);
            if (current_timer!=0) {
                start_timer += 60*1000;
            }
            time_step = 1;
        } else if (time_diff<60*60*1000) {

            // Rounds up to the next multiple of the step. For example, 23:07 with a 10-minute step
            // adds 10-7 = 3 minutes, giving 23:10.
            current_timer = startCal.get(Calendar.MINUTE);
            current_timer = current_timer%10;
            if (current_timer!=0) {
                start_timer += 10*60*1000 - current_timer*60000;
            }

            time_step = 10;
        } else if (time_diff<120*60*1000) {

            // 2時間未満
            current_timer = startCal.get(Calendar.MINUTE);
            current_timer = current_timer%20;
            if (current_timer!=0) {
                start_timer += 20*60*1000 - current_timer*60000;
            }

            time_step = 20;
        } else if (time_diff<180*60*1000) {

            // 3時間未満
            current_timer = startCal.get(Calendar.MINUTE);
            current_timer = current_timer%30;
            if (current_timer!=0) {
                start_timer += 30*60*1000 - current_timer*60000;
            }
            time_step = 30;

        } else {
            // 3時間以上
            current_timer = startCal.get(Calendar.MINUTE);
            if (current_timer!=0) {
                start_timer += 60*60*1000 - current_timer*60000;
            }

            // Three hours and longer round to the next hour, with 60-minute steps under 11 hours
            // and 120-minute steps from 11 hours on.
            if ( time_diff < 11*60*60*1000 ) {

                time_step = 60;
            } else {

                time_step = 120;
            }


        }

        long date_timer = start_timer;
        // Dropping seconds and milliseconds completes the alignment. For example, a first_time of
        // 23:07:40 over 2.5 hours becomes 23:30:40 and then 23:30:00.
        date_timer -= startCal.get(Calendar.SECOND)*1000 + startCal.get(Calendar.MILLISECOND);
        startCal.setTimeInMillis(date_timer);


        // cal holds the previous label's day. Setting it to null makes the first label carry a
        // date when the alignment crossed midnight.
        if ( cal.get(Calendar.DAY_OF_MONTH) != startCal.get(Calendar.DAY_OF_MONTH) ) {
            cal = null;
        }

        // Labels run up to and including the end date; a start date of zero produces no labels.
        while ( tracking_data.getTrackingStartDate() != 0 && tmp_date-date_timer >= 0){

            String date = "";


            startCal.setTimeInMillis(date_timer);

            // The date line is added to the first label after a day change, or whenever cal is
            // null.
            if ( cal == null || cal.get(Calendar.DAY_OF_MONTH) != startCal.get(Calendar.DAY_OF_MONTH) ) {
                date = DateFormat.format("kk:mm\nMM/dd", date_timer).toString();
            } else {
                date = DateFormat.format("kk:mm", date_timer).toString();
            }


            cal = (Calendar)startCal.clone();


            mRenderer.addXTextLabel((double)date_timer, date);
            // time_step is in minutes.
            date_timer += 1000*60*time_step;

        }

        // Labels are shown only when real samples exist.
        if(tracking_data.getAccelerometerValuesList().size() == 0) {
            mRenderer.setShowLabels(false);
        } else {
            mRenderer.setShowLabels(true);
        }



        /*
         * グラフ描画
         */
        for (int i=0;i<length;i++) {
            // Both datasets are cleared using the line renderer's series count, so each must hold
            // at least that many series.
            mDataset.getSeriesAt(i).clear();
            mArousalDataset.getSeriesAt(i).clear();


        }

        /*
         *  結果にわたす
         */
        setXYSeries(mDataset, times, net_data, 0);
        // The arousal series uses the bucket start times and the flag values built above.
        setXYSeries(mArousalDataset, arousal_times, arousal_data, 0);


        // true means out of range, under the rule applied after the main loop.
        return (out_of_range_timer==1);
    }

}

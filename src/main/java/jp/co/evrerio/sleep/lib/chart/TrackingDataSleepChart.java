/*
 * Turns one sleep-tracking session into two AChartEngine charts: a filled cubic line of
 * accelerometer peaks and a bar chart marking arousal minutes. Both init methods build the
 * renderers and empty datasets; update then fills them and needs both to have run first, since it
 * writes to both renderers and datasets. update groups samples into chart points of up to 60
 * samples and into one-minute blocks of six. It scans the minute blocks for a 20-minute
 * low-movement run and scores each minute against its neighbours for arousal. It also sets axis
 * ranges and time labels.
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

public class TrackingDataSleepChart extends AbstractChart {
	// 比較値.
	private static final float DEFINE_VALUE = 5.335f;
	// 覚醒値.
	private static final float[] AROUSAL_VALUES = { 0.287f, 0.299f, 0.366f,
			0.360f, 0.591f, 0.640f, 0.277f, 0.142f, 0.131f, 0.092f, 0.126f };

	private XYMultipleSeriesDataset mDataset;
	private XYMultipleSeriesRenderer mRenderer;

	private GraphicalView mGraphView;

	private String[] mTitles;

	// 覚醒グラフ用.
	private XYMultipleSeriesDataset mArousalDataset;
	private XYMultipleSeriesRenderer mArousalRenderer;

	/**
	 * Multiplier read from the settings in initExecute and applied to every minute peak in the
	 * arousal score of update.
	 */
	private int mAarousalThreshold;
	private SharedPreferences settingPreference;

	@Override
	public GraphicalView initExecute(Context context) {

		settingPreference = CommonUtil.getSharedPreferences(context,
				"alarm_common_preference");
		// The setting is stored as a string, so it is parsed here; "7" is used when no value is
		// stored.
		mAarousalThreshold = Integer
				.parseInt(settingPreference.getString(context
						.getString(R.string.setting_common_arousal_threshold_key),
						"7"));
		mTitles = new String[] { "tracking" };
		mRenderer = buildRenderer(new int[] { context.getResources().getColor(
				R.color.report_record_sleep) });
		int length = mRenderer.getSeriesRendererCount();
		int lineWidth = context.getResources().getDimensionPixelSize(
				R.dimen.report_record_graph_line_storke);

		// 折線設定
		for (int i = 0; i < length; i++) {
			((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i))
					.setFillPoints(true);
			((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i))
					.setLineWidth(lineWidth);
			((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i))
					.setFillBelowLine(true);
			((XYSeriesRenderer) mRenderer.getSeriesRendererAt(i))
					.setFillBelowLineColor(Color.parseColor("#00ff00"));

		}

		mRenderer.setYLabels(0);
		mRenderer.setXLabels(0);
		mRenderer.setXLabelsAlign(Paint.Align.CENTER);
		mRenderer.setLabelsTextSize(context.getResources().getDimensionPixelSize(R.dimen.graph_label_size));
		mRenderer.setZoomButtonsVisible(false);
		mRenderer.setZoomEnabled(false, false);
		mRenderer.setPanEnabled(false, false);
		mRenderer.setShowGrid(false);
		mRenderer.setShowAxes(false);
		mRenderer.setShowCustomTextGridX(true);

		mRenderer.setGridColor(Color.parseColor("#20ffffff"));
		mRenderer.setXLabelsColor(context.getResources().getColor(
				R.color.report_base_text));

		// ラベルテキストサイズ
		int textSize = context.getResources().getDimensionPixelSize(
				R.dimen.graph_label_size);
		mRenderer.setLabelsTextSize(textSize);
		mRenderer.setShowLabels(false);
		mRenderer.setAntialiasing(true);

		int sideSize = context.getResources().getDimensionPixelSize(
				R.dimen.report_record_graph_side_margin);
		int legendSize = context.getResources().getDimensionPixelSize(
				R.dimen.report_record_graph_correction);
		int bottomSize = context.getResources().getDimensionPixelSize(
				R.dimen.report_record_graph_bottom_margin);

		mRenderer.setLegendHeight(legendSize);
		mRenderer.setMargins(new int[] { 0, sideSize, bottomSize, sideSize });
		mRenderer.setMarginsColor(Color.parseColor("#00ffffff"));
		// Each chart starts with one empty series so the view can be built before any tracking
		// data exists.
		List<double[]> x = new ArrayList<double[]>();
		List<double[]> value = new ArrayList<double[]>();
		x.add(new double[] {});
		value.add(new double[] {});

		mDataset = buildDataset(mTitles, x, value);
		// 折れ線グラフをViewとして取得
		mGraphView = ChartFactory.getCubeLineChartView(context,
				mDataset, mRenderer, 0.33f);

		return mGraphView;
	}

	/**
	 * Builds the arousal bar chart with the same margins as the line chart and zero bar spacing.
	 * This lets its bars line up under the line chart's time span.
	 */
	public GraphicalView initExecuteArousal(Context context) {
		String[] titles = new String[] { "Arousal" };

		List<double[]> x = new ArrayList<double[]>();
		List<double[]> amplitudes = new ArrayList<double[]>();
		x.add(new double[] {});
		amplitudes.add(new double[] {});
		// 棒グラフ生成
		mArousalRenderer = buildBarRenderer(new int[] { Color.parseColor("#a0ff0000") });
		mArousalRenderer.setXLabels(0);
		mArousalRenderer.setYLabels(0);
		mArousalRenderer.setShowGrid(false);
		mArousalRenderer.setShowAxes(false);
		mArousalRenderer.setPanEnabled(false, false);
		mArousalRenderer.setZoomEnabled(false, false);
		mArousalRenderer.setBarSpacing(0);
		// 余白関連の設定
		int sideSize = context.getResources().getDimensionPixelSize(
				R.dimen.report_record_graph_side_margin);
		int legendSize = context.getResources().getDimensionPixelSize(
				R.dimen.report_record_graph_correction);
		int bottomSize = context.getResources().getDimensionPixelSize(
				R.dimen.report_record_graph_bottom_margin);
		mArousalRenderer.setLegendHeight(legendSize);
		mArousalRenderer
				.setMargins(new int[] { 0, sideSize, bottomSize, sideSize });
		mArousalRenderer.setMarginsColor(Color.parseColor("#00ffffff"));
		mArousalDataset = buildDataset(titles, x, amplitudes);
		GraphicalView arousalView = ChartFactory.getBarChartView(context,
				mArousalDataset, mArousalRenderer, BarChart.Type.DEFAULT);

		return arousalView;
	}

	/**
	 * Repaints only the line chart; the arousal view returned by initExecuteArousal is not touched
	 * here.
	 */
	public void rePaint() {
		if (mGraphView != null) {
			mGraphView.repaint();
		}
	}

	/**
	 * Returns false only for sessions of two hours or more where at least 90% of chart points hit
	 * the 1500 clip; otherwise true.
	 */
	public boolean update(TrackingData tracking_data) {
		List<double[]> dataTime = new ArrayList<double[]>();
		List<double[]> arDataTime = new ArrayList<double[]>();
		List<double[]> values = new ArrayList<double[]>();
		List<double[]> arValues = new ArrayList<double[]>();
		final short arousalThreshold = 1500;
		List<Short> list;
		// グラフ用の加速度リスト作成.
		// 計測データが0件の時は0以下の値(-100)を2データ追加する.
		if (tracking_data.getAccelerometerValuesList().size() == 0) {
			// With no samples, two below-zero values keep num at least 2, so later divisions by
			// index never see zero.
			list = new ArrayList<Short>();
			short notData = -100;
			list.add(notData);
			list.add(notData);
		} else if (tracking_data.getAccelerometerValuesList().size() == 1) {
			// A single sample is doubled for the same reason: the list must hold at least two
			// entries.
			list = tracking_data.getAccelerometerValuesList();
			list.add(list.get(0));
		} else {
			list = tracking_data.getAccelerometerValuesList();
		}

		// 深い睡眠の値を下回り始めたインデックス.
		int deepSleepIndex = -1;
		boolean assessment = false;

		final int tracking_period = 10000;
		final int arousal_period = 30000;

		// アクセロレータの数.
		long num = (tracking_data.getTrackingEndDate()
				- tracking_data.getTrackingStartDate() - tracking_period)
				/ tracking_period;
		// Samples are expected every 10 s; num is that expected count, raised to the list size
		// when the list is longer.
		if (num < list.size()) {
			num = list.size();
		}
		// データの間隔.
		int shift = (int) (num / 60 + (((num % 60) == 0) ? 0 : 1));
		// shift is ceil(num / 60), capped at 60. An 8-hour session gives num = 2879 and shift =
		// 48; a 12-hour one gives num = 4319 and shift = 60.
		int shift_max = 60;

		if (shift > shift_max) {
			shift = shift_max;
		}
		long time = tracking_data.getTrackingStartDate();
		long arousaltime = tracking_data.getTrackingStartDate();
		// アクセロレータデータを 1/6にしたデータの数.
		int arousalnum = (int) (num / 6);
		// index
		int count = 0;
		// グラフデータのindex.
		int index = 0;
		// 最小値.
		long min_data = Integer.MAX_VALUE;
		// 最大値.
		long max_value = 0;
		// 6回分の加速度データの最大値.
		long max_data = 0;
		int count_s = 0;
		// time_shift is the number of chart points, ceil(num / shift). That is 60 for 2879 samples
		// and 72 for 4319.
		int time_shift = (int) (num / shift + (((num % shift) == 0) ? 0 : 1));
		// The extra slot holds the baseline point written after the loop.
		double[] value = new double[time_shift + 1];
		double[] arTime = new double[arousalnum];
		double[] timeData = new double[time_shift + 1];
		short[] arData = new short[arousalnum];
		int arIndex = 0;
		double[] arousal_data = new double[arousalnum];
		boolean arousalFlag = false;
		int su = 0;
		long sum = 0;
		// 上限値を超えたデータの数.
		int overCount = 0;

		// Each outer pass builds one chart point from up to shift samples. count_s keeps running
		// across passes, so a six-sample minute can span two chart points.
		while (count < num) {
			long max = 0;
			su = 0;
			// 1データを加速度shift回分の最大値で設定する.
			while (su < shift && count < num) {
				while (count_s < 6 && su < shift && count < num) {
					// Expected samples beyond the end of the list still advance the counters but
					// add nothing, so they count as zero.
					if (count < list.size()) {
						// 6回の加速度データから最大値取得.
						if (max_data < list.get(count)) {
							max_data = list.get(count);
						}
						// 1データの最大値を取得.
						if (max < list.get(count)) {
							max = list.get(count);
						}
					}
					count++;
					count_s++;
					su++;
				}
				// A full minute of six samples was read. Its peak, clipped to 1500, becomes one
				// arousal entry.
				if (count_s == 6) {
					// The bar sits 30 s into its 60 s window.
					arTime[arIndex] = arousaltime + arousal_period;
					arousaltime += 10000 * count_s;
					if (max_data > arousalThreshold) {
						max_data = arousalThreshold;
					}
					// 最低音が20個存在するか判断.
					if (!assessment) {
						// deepSleepIndex marks where the current run of minutes below the
						// sensitivity's deep-sleep value began. Any minute at or above it resets
						// the run. Once a run spans 20 minutes, assessment freezes it.
						if (deepSleepIndex == -1) {
							if (CommonConsts.DEEP_SLEEP_VALUE[tracking_data.getRem_slepp_sensitivity()] > max_data) {
								deepSleepIndex = arIndex;
							}
						} else if (CommonConsts.DEEP_SLEEP_VALUE[tracking_data.getRem_slepp_sensitivity()] <= max_data) {
							deepSleepIndex = -1;
						} else if (arIndex - deepSleepIndex >= 20 - 1) {
							assessment = true;
						}
					}
					arData[arIndex] = (short) max_data;
					// Placeholder meaning "not scored yet"; it is replaced with the baseline later
					// unless the minute is flagged.
					arousal_data[arIndex] = Double.MAX_VALUE;
					arIndex++;
					max_data = 0;
					count_s = 0;
				}
			}
			time += 10000 * su;

			// Points above 1500 are clipped and counted; overCount feeds the return value.
			if (max > arousalThreshold) {
				overCount++;
				max = arousalThreshold;
			}
			timeData[index] = time;
			value[index] = max;
			if (min_data > max) {
				min_data = max;
			}
			if (max_value < max) {
				max_value = max;
			}
			sum += max;
			index++;
		}

		boolean result;
		if ((tracking_data.getTrackingEndDate() - tracking_data
				.getTrackingStartDate()) >= 7200000L
				&& ((float) overCount / (float) index) >= 0.9f) {
			result = false;
		} else {
			result = true;
		}
		long arousal_val = 0;
		// Y maximum is twice the mean point value, at least 1600. For example, a mean of 1000
		// gives 2000.
		arousal_val = sum * 2 / index;
		int arousalDefaultValue = 1600;
		int length = mRenderer.getSeriesRendererCount();
		if (arousal_val < arousalDefaultValue) {
			arousal_val = arousalDefaultValue;
		}
		long min = arousalDefaultValue / 4;
		// A flat trace starts the Y axis at 0; otherwise the minimum is capped at 400, a quarter
		// of 1600.
		if (max_value == min_data) {
			min_data = 0;
		} else if (min_data > min) {
			min_data = min;
		}
		// The spare slot gets a point at the session start with the baseline value.
		timeData[index] = tracking_data.getTrackingStartDate();
		value[index] = min_data;
		dataTime.add(timeData);
		arDataTime.add(arTime);
		values.add(value);
		arValues.add(arousal_data);

		mRenderer.setYAxisMin(min_data);
		mRenderer.setYAxisMax(arousal_val);

		mArousalRenderer.setXAxisMin(tracking_data.getTrackingStartDate());
		mArousalRenderer.setXAxisMax(time);
		mArousalRenderer.setYAxisMin(min_data);
		mArousalRenderer.setYAxisMax(arousal_val);
		// Adds an empty-text Y label at the deep-sleep threshold for the chosen sensitivity.
		mRenderer.addYTextLabel(
				CommonConsts.DEEP_SLEEP_VALUE[tracking_data
						.getRem_slepp_sensitivity()], "");
		boolean isSetArousal1stChecker = false;
		// Flagged bars are 1000 above the Y maximum set above, so they reach past the top of the
		// plot.
		long arousalAmplitude = arousal_val + 1000;
		final int arousalBreakTime = 20;
		// 覚醒が終わったインデックス.
		int arousalEndIndex = -1;

		for (int c = 0; c < arousalnum; c++) {
			// Only minutes with five neighbours on each side are scored; the first and last five
			// keep the placeholder.
			if ((c - 5) < 0 || (c + 5) >= arousalnum) {
				continue;
			}
			double aStudy = 0;
			// Sums the 11 neighbouring minute peaks, each scaled by the setting / 1500 and one
			// weight. With the setting 7 the weights total 3.311. A steady peak above about 345
			// then scores past 5.335.
			for (int d = c - 5, a = 0; d <= c + 5; d++, a++) {
				// 定数をかけた覚醒値を加算.
				aStudy += (double) mAarousalThreshold * arData[d]
						/ arousalThreshold * AROUSAL_VALUES[a];
			}
			// 比較値.
			if (aStudy - DEFINE_VALUE > 0) {
				// Only an arousal run that starts before minute 20 sets arousalFlag. Its first
				// unflagged minute becomes arousalEndIndex.
				if (!isSetArousal1stChecker && c < arousalBreakTime) {
					isSetArousal1stChecker = true;
					arousalFlag = true;
				}
				arousal_data[c] = arousalAmplitude;
			} else {
				if (arousalFlag) {
					arousalEndIndex = c;
					arousalFlag = false;
				}
			}
		}
		// Bars before the end of that early arousal run are cleared to the baseline. Without such
		// a run, bars before a confirmed 20-minute deep-sleep run are cleared instead.
		if (arousalEndIndex != -1) {
			for (int i = 0; i < arousalEndIndex; i++) {
				arousal_data[i] = min_data;
			}
		} else if (deepSleepIndex != -1 && assessment == true) {
			for (int i = 0; i < deepSleepIndex; i++) {
				arousal_data[i] = min_data;
			}
		}
		// Remaining placeholders, including the unscored edge minutes, drop to the baseline.
		for (int i = 0; i < arousalnum; i++) {
			if (arousal_data[i] == Double.MAX_VALUE) {
				arousal_data[i] = min_data;
			}
		}

		Calendar label_calendar = Calendar.getInstance();
		label_calendar.setTimeInMillis(tracking_data.getTrackingStartDate());
		int step = 1;
		int start_shift = 1;
		long labelTime = tracking_data.getTrackingStartDate();
		long endLabel = tracking_data.getTrackingEndDate();
		Calendar before = (Calendar) label_calendar.clone();
		// The label step grows with session length: 1 minute under 11 minutes, then 10, 20, 30 and
		// 60 minutes, and 120 from 11 hours up. The first label is rounded up to a multiple of the
		// step.
		if ((tracking_data.getTrackingEndDate() - tracking_data
				.getTrackingStartDate()) < 660000L) {
			if (label_calendar.get(Calendar.SECOND) != 0) {
				labelTime += 60000L * start_shift;
			}
		} else if ((tracking_data.getTrackingEndDate() - tracking_data
				.getTrackingStartDate()) < 3600000L) {
			step = 10;
			start_shift = label_calendar.get(Calendar.MINUTE) % step;
			if (start_shift != 0) {
				start_shift = start_shift * 60000;
				// For a 45-minute session starting 23:47:30, the minute remainder is 7. The label
				// moves 3 minutes to 23:50:30, then drops to 23:50:00 below.
				labelTime += 60000L * step - start_shift;
			}
		} else if ((tracking_data.getTrackingEndDate() - tracking_data
				.getTrackingStartDate()) < 7200000L) {
			step = 20;
			start_shift = label_calendar.get(Calendar.MINUTE) % step;
			if (start_shift != 0) {
				start_shift = start_shift * 60000;
				labelTime += 60000L * step - start_shift;
			}
		} else if ((tracking_data.getTrackingEndDate() - tracking_data
				.getTrackingStartDate()) < 10800000L) {
			step = 30;
			start_shift = label_calendar.get(Calendar.MINUTE) % step;
			if (start_shift != 0) {
				start_shift = start_shift * 60000;
				labelTime += 60000L * step - start_shift;
			}
		} else if ((tracking_data.getTrackingEndDate() - tracking_data
				.getTrackingStartDate()) < 39600000L) {
			step = 60;
			start_shift = label_calendar.get(Calendar.MINUTE);
			if (start_shift != 0) {
				// The 60- and 120-minute steps start at the next full hour, not at a multiple of
				// the step.
				labelTime += 3600000L - start_shift * 60000L;
			}
		} else {
			step = 120;
			start_shift = label_calendar.get(Calendar.MINUTE);
			if (start_shift != 0) {
				labelTime += 3600000L - start_shift * 60000L;
			}
		}
		// Seconds and milliseconds of the start time are removed so labels land on whole minutes.
		labelTime -= (label_calendar.get(Calendar.SECOND) * 1000 + label_calendar
				.get(Calendar.MILLISECOND));
		label_calendar.setTimeInMillis(labelTime);
		// When the first label falls on a different day from the start, it prints the date too.
		if (before.get(Calendar.DAY_OF_MONTH) != label_calendar
				.get(Calendar.DAY_OF_MONTH)) {
			before = null;
		}
		mRenderer.clearXTextLabels();
		// A start time of 0 yields no labels. Otherwise, labels run up to and including the end
		// time, and the date is added each time the day changes.
		while (tracking_data.getTrackingStartDate() != 0
				&& endLabel - labelTime >= 0) {
			label_calendar.setTimeInMillis(labelTime);
			String labelText;
			if (before == null
					|| before.get(Calendar.DAY_OF_MONTH) != label_calendar
							.get(Calendar.DAY_OF_MONTH)) {
				labelText = DateFormat.format("kk:mm\nMM/dd", labelTime)
						.toString();
			} else {
				labelText = DateFormat.format("kk:mm", labelTime).toString();
			}
			before = (Calendar) label_calendar.clone();
			mRenderer.addXTextLabel(labelTime, labelText);
			labelTime += step * 60000L;
		}

		// 計測データが0件の時はラベルを表示しない.
		if (tracking_data.getAccelerometerValuesList().size() == 0) {
			mRenderer.setShowLabels(false);
		} else {
			mRenderer.setShowLabels(true);
		}

		// length comes from the line renderer. The arousal dataset is cleared with the same
		// indices, assuming it has as many series.
		for (int i = 0; i < length; i++) {
			mDataset.getSeriesAt(i).clear();
			mArousalDataset.getSeriesAt(i).clear();
		}

		// Both charts get new data only after all ranges and labels are set.
		setXYSeries(mDataset, dataTime, values, 0);
		setXYSeries(mArousalDataset, arDataTime, arValues, 0);
		return result;

	}

}

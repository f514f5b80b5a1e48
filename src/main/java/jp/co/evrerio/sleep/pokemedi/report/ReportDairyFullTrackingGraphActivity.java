/*
 * Shows one stored tracking session on a full screen. The session id comes from the intent. Under
 * the database lock the code reads the session, attaches its accelerometer values and gets its
 * same-day sequence number. It then fills the date and weekday header and the "#n" label, and
 * setGraph draws the chart and the deep-sleep percentage. The window background follows the screen
 * orientation in onStart and onConfigurationChanged, and onStop clears it.
 */
package jp.co.evrerio.sleep.pokemedi.report;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.lib.chart.TrackingDataChart;
import jp.co.evrerio.sleep.report.ReportBaseActivity;
import jp.co.evrerio.sleep.tracking.TrackingData;

import org.achartengine.GraphicalView;

public class ReportDairyFullTrackingGraphActivity extends ReportBaseActivity{

	private TextView dateTextView;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_tracking_graph);

		Intent intent = getIntent();
		// A missing extra gives -1, which is passed straight to getTrackingData. The result is
		// used on the next lines without a check, so callers must supply the id of a stored
		// session.
		int tracking_id = intent.getIntExtra("tracking_id", -1);
		TrackingData mTrackingData;
		int no;
		// All three reads share one connection and run while holding SleepDataDatabase.lock_obj.
		// The other report screens take the same lock around their database work. The connection
		// is closed before the lock is released.
		synchronized (SleepDataDatabase.lock_obj) {
			SleepDataDatabase db = new SleepDataDatabase(this);
			mTrackingData = db.getTrackingData(tracking_id);
			// The session row and its sample values are read separately. Attaching the samples
			// here is what lets the chart in setGraph draw them.
			mTrackingData.setAccelerometerValuesList(db.getTrackingDataValue(mTrackingData.getId()));
			no = db.getTrackingDataSameDayNo(mTrackingData);
			db.close();
		}

		TextView startDateTextView = (TextView)findViewById(R.id.report_daily_start_date_text);
		TextView startWeekTextView = (TextView)findViewById(R.id.report_daily_start_week_text);
		TextView endDateTextView = (TextView)findViewById(R.id.report_daily_end_date_text);
		TextView endWeekTextView = (TextView)findViewById(R.id.report_daily_end_week_text);
		TextView noTextView = (TextView)findViewById(R.id.report_daily_no_text);

		Calendar start_tracking_cal = Calendar.getInstance();
		start_tracking_cal.setTimeInMillis(mTrackingData.getStartDate());
		Calendar end_tracking_cal = Calendar.getInstance();
		end_tracking_cal.setTimeInMillis(mTrackingData.getEndDate());

		String start_date_str = (String) DateFormat.format("M'" + getString(R.string.label_month) + "'d'" + getString(R.string.label_day) + "'", end_tracking_cal);
		String start_week_str = (String) DateFormat.format("(E)", end_tracking_cal);

		startDateTextView.setText(start_date_str);
		startWeekTextView.setText(start_week_str);

		// Saturday and Sunday each get their own colour. Every other weekday uses the base text
		// colour.
		if(end_tracking_cal.get(Calendar.DAY_OF_WEEK)== Calendar.SATURDAY) {
			startWeekTextView.setTextColor(getResources().getColor(R.color.report_day_saturday));
		} else if(end_tracking_cal.get(Calendar.DAY_OF_WEEK)== Calendar.SUNDAY) {
			startWeekTextView.setTextColor(getResources().getColor(R.color.report_day_sunday));
		} else {
			startWeekTextView.setTextColor(getResources().getColor(R.color.report_base_text));
		}


		// A sequence number of 0 hides the label entirely. Any other value is shown with a hash,
		// for example 2 becomes "#2".
		if( no == 0 ) {
			noTextView.setVisibility(View.GONE);
		} else {
			noTextView.setText("#" + no);
			noTextView.setVisibility(View.VISIBLE);
		}

		long deep_sleep_time = mTrackingData.getDeep_sleep_time();

		// The deep-sleep time is read from the loaded session and passed on, so setGraph works
		// only from values fetched in onCreate.
		setGraph(mTrackingData, deep_sleep_time);
	}

	/**
	 * グラフ
	 * @param trackingData データ
	 * @param deep_sleep_time 深い眠りの時間
	 */
	private void setGraph(TrackingData trackingData, long deep_sleep_time) {
		TextView deepSleepRateTextView = (TextView)findViewById(R.id.full_tracking_graph_deep_sleep_rate);
		ViewGroup graphChartLayout = (ViewGroup)findViewById(R.id.full_tracking_graph_chart_layout);

		// initExecute must create the view before update feeds it the session data. The view is
		// then placed into the layout below.
		TrackingDataChart tracking_chart = new TrackingDataChart();
		GraphicalView graphView = tracking_chart.initExecute(this);
		tracking_chart.update(trackingData);

		if (graphView != null) {
			graphView.toBitmap();
			// Index 1 places the chart after the layout's first child rather than at the top.
			graphChartLayout.addView(graphView, 1);
		}

		String rate_str;

		// A deep-sleep time of -1 means it is not available, and the rate shows "-".
		if(deep_sleep_time == -1) {
			rate_str = "-";
		} else {
			// The percentage uses the tracking start and end stamps, not the start and end dates
			// used for the header in onCreate.
			long sleep_time = trackingData.getTrackingEndDate() - trackingData.getTrackingStartDate();
			// The duration is rounded down to a whole 10 s and the result is truncated to an
			// integer percent. For example, 28,803,500 ms becomes 28,800,000 ms. A deep-sleep time
			// of 7,200,000 ms then gives 25%.
			// A duration under 10 s has no whole 10 s to divide by, so the rate shows "-".
			long rounded_sleep_time = sleep_time - sleep_time % 10000;
			rate_str = rounded_sleep_time == 0 ? "-" : (100 * deep_sleep_time / rounded_sleep_time) + "%";
		}

		deepSleepRateTextView.setText(rate_str);
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();

		// onStart and onConfigurationChanged make the same choice. Landscape uses background_l and
		// portrait uses background. Any other orientation leaves the current background unchanged.
		Window w = getWindow();
		Configuration c = getResources().getConfiguration();
		if( c.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			w.setBackgroundDrawableResource(R.drawable.background_l);
		} else if( c.orientation == Configuration.ORIENTATION_PORTRAIT) {
			w.setBackgroundDrawableResource(R.drawable.background);
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		Window w = getWindow();
		if( newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			w.setBackgroundDrawableResource(R.drawable.background_l);
		} else if( newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			w.setBackgroundDrawableResource(R.drawable.background);
		}
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		// onStart sets the background again whenever the activity becomes visible, so clearing it
		// here does not leave the screen blank on return.
		super.onStop();

		//背景画像を除去
		getWindow().setBackgroundDrawable(null);
	}
}

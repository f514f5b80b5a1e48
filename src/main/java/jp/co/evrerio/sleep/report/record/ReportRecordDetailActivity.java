/*
 * Shows one recorded sleep session. onCreate loads the session and its accelerometer samples using
 * the id passed in the intent, and closes the screen if the id is missing or no row is found. It
 * then fills the header date, the duration and start/end labels, and the sleep chart. A two-page
 * ViewPager passes the same loaded TrackingData to a list page and a radar page through fragment
 * arguments. When an edit started from the list page returns RESULT_OK with request code 1,
 * onActivityResult reloads the session, refreshes the labels and the list page, and broadcasts the
 * new end date. Every database access here is wrapped in the shared SleepDataDatabase lock.
 */
package jp.co.evrerio.sleep.report.record;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Calendar;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.alarm.AlarmKlaxon;
import jp.co.evrerio.sleep.common.BaseActivity;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.lib.chart.TrackingDataSleepChart;
import jp.co.evrerio.sleep.lib.pageindicator.PageIndicator;
import jp.co.evrerio.sleep.top.JsonLoadManager;
import jp.co.evrerio.sleep.top.daiwa.DaiwaCollabManager;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.tracking.TrackingService;
import jp.co.evrerio.sleep.util.AdUtil;
import jp.co.evrerio.sleep.util.CommonUtil;
import jp.co.evrerio.sleep.util.DialogUtil;
import jp.co.evrerio.sleep.util.jsonbean.ExplanatoryVideoSettings;

import org.achartengine.GraphicalView;

public class ReportRecordDetailActivity extends BaseActivity {
	/**
	 * The session on screen. onActivityResult replaces it after an edit, and each pager page
	 * receives it by serialization.
	 */
	private TrackingData trackingData;
	private AdManagerInterstitialAd mPublisherInterstitialAd;
	private SharedPreferences mDefaultPreferences;
	public final static String TRACKINGDATA_ID_KEY = "TRACKINGDATA_ID_KEY";
	/**
	 * Kept so that onActivityResult can query the same session again after it has been edited.
	 */
	private int trackingId;
	private boolean isEdit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_record_detail);
		mDefaultPreferences = CommonUtil.getDefaultSharedPreferences(this);

		/**
		 * IDから睡眠データを取得
		 */
		Intent intent = getIntent();
		if(intent != null){
			// -1 is the default when the extra is absent, so it also means that no id was given.
			trackingId = intent.getIntExtra(TRACKINGDATA_ID_KEY, -1);
			if(trackingId == -1){
				finish();
				return;
			}
			// Holding the shared lock stops this open/query/close sequence from interleaving with
			// other code that locks SleepDataDatabase.lock_obj.
			synchronized(SleepDataDatabase.lock_obj) {
				SleepDataDatabase mHelper = new SleepDataDatabase(this);
				trackingData = mHelper.getTrackingData(trackingId);
				if(trackingData != null){
					// A second query fetches the samples and attaches them to the session. This is
					// skipped when no session row was found.
					trackingData.setAccelerometerValuesList(mHelper.getTrackingDataValue(trackingData.getId()));
				}
				mHelper.close();
			}
		}
		// Also covers a null intent, where trackingData was never assigned.
		if(this.trackingData == null){
			finish();
			return;
		}

		CommonUtil.firebaseAnalyticsLogByPreimum(this, "SleepDetail");
		/**
		 * ヘッダーの取得
		 */
		setHeaderDate();
		/**
		 * 睡眠時間
		 */
		Calendar calendar = Calendar.getInstance();
		TextView graphSleepTime = (TextView)findViewById(R.id.report_record_detail_graph_sleep_time);
		TextView graphSleepStart = (TextView)findViewById(R.id.report_record_detail_graph_sleep_start);
		TextView graphSleepEnd = (TextView)findViewById(R.id.report_record_detail_graph_sleep_end);
		// Duration is end minus start in milliseconds. For example, 27,000,000 ms formats as
		// "7h30m".
		graphSleepTime.setText(getHourMinuteString(trackingData.getEndDate() - trackingData.getStartDate()));
		calendar.setTimeInMillis(trackingData.getStartDate());
		// kk is the 1–24 hour field of the platform DateFormat, so midnight shows as 24:xx rather
		// than 00:xx.
		graphSleepStart.setText(DateFormat.format("kk:mm", calendar));
		calendar.setTimeInMillis(trackingData.getEndDate());
		graphSleepEnd.setText(DateFormat.format("kk:mm", calendar));
		/**
		 * 睡眠グラフ表示
		 */
		setSleepGraph();
		/*
		 * back
		 */
		findViewById(R.id.report_record_detail_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		/*
		 * ViewPagerの設定
		 */
        ViewPager viewPager = (ViewPager)findViewById(R.id.report_record_detail_viewPager);
        // Kept in a field so that onActivityResult can reach the list page and reload it.
        mAdpter = new CustomPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mAdpter);
        PageIndicator indicator = (PageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

		setInterstitialAd();
		setExplanatoryVideoLayout();

		//レポートデータの表示 debug demostaging版のみ
		if("release".equals("debug") || "release".equals("demostaging")){
			DaiwaCollabManager.Companion.getReportData(this, this.trackingData,
					(data) -> {
						new AlertDialog.Builder(this).setTitle("Report Data").setItems(data.split(","), null).setPositiveButton("OK", null).show();
						return null;
					},
					() -> null);
		}
	}

	private void setExplanatoryVideoLayout(){
		Button btnVideo = (Button)findViewById(R.id.report_record_detail_explanatory_video_button);
		SharedPreferences pref = CommonUtil.getSharedPreferences(this, "alarm_common_preference");
		// The video button appears only when CommonUtil.isJa passes and
		// explanatory_video_button_key is true, which is its default. Otherwise the button is
		// removed from the layout.
		if(CommonUtil.isJa(this) && pref.getBoolean("explanatory_video_button_key", true)) {
			btnVideo.setVisibility(View.VISIBLE);
			btnVideo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showExplanatoryVideoConfirmDialog();
				}});
		} else{
			btnVideo.setVisibility(View.GONE);
		}
	}

	private void showExplanatoryVideoConfirmDialog(){
		SharedPreferences defaultPreferences = CommonUtil.getDefaultSharedPreferences(this);
		String json = defaultPreferences.getString(JsonLoadManager.JsonFile.EXPLANATORY_VIDEO.getPreferenceName(), "");
		// An empty string means no explanatory-video settings JSON has been stored, so an error
		// dialog replaces the confirm dialog.
		if(json.isEmpty()){//設定情報なし
			DialogUtil.showErrorSimpleFragmentDialog(this, "showExplanatoryVideoError", "", getString(R.string.explanatory_video_confim_dialog_error_msg));
		} else {
			ReportRecordDetailActivity.ExplanatoryVideoConfirmDialogFragment dialog = new ReportRecordDetailActivity.ExplanatoryVideoConfirmDialogFragment();
			dialog.show(getSupportFragmentManager(), ReportRecordDetailActivity.ExplanatoryVideoConfirmDialogFragment.class.getName());
		}
	}

	/**
	 * Static, so the framework can re-create the dialog through its no-argument constructor after
	 * a configuration change.
	 */
	public static class ExplanatoryVideoConfirmDialogFragment extends DialogFragment {
	  	@Override
	  	public void onCreate(Bundle savedInstanceState) {
	  		super.onCreate(savedInstanceState);
	  	}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder class for convenient dialog construction
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.sleep_detail_explanatory_video_confim_dialog_title)
					.setMessage(R.string.sleep_detail_explanatory_video_confim_dialog_message)
					.setPositiveButton(R.string.label_yes, (dialog, id) -> {
						// The settings JSON is read again at click time instead of being passed
						// in, so the fragment needs no arguments.
						String json = CommonUtil.getDefaultSharedPreferences(getActivity()).getString(JsonLoadManager.JsonFile.EXPLANATORY_VIDEO.getPreferenceName(), "");
						Gson gson = new Gson();
						ExplanatoryVideoSettings data = gson.fromJson(json, new TypeToken<ExplanatoryVideoSettings>(){}.getType());
						// The empty catch swallows any failure to open the URL, such as no app
						// handling ACTION_VIEW. The analytics event below is logged either way.
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.sleep_detail_url)));
						} catch(Exception e) {
						}

						// Obtain the FirebaseAnalytics instance.
						FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
						mFirebaseAnalytics.logEvent("showExplanatoryVideo_SleepDetail", null);

					})
					.setNegativeButton(R.string.label_no, (dialog, id) -> {
						// User cancelled the dialog
					});
			// Create the AlertDialog object and return it
			return builder.create();
		}

		@Override
        public void onDismiss( DialogInterface dialog ) {
            super.onDismiss( dialog );
        }
	}

	private void loadPublisherInterstitialAd(){
		// No interstitial is requested while the tracking service is running.
		if(CommonUtil.isServiceRunning(this, TrackingService.class)) return;
		AdRequest adRequest = new AdRequest.Builder().build();
		// FiveAdが未初期化なら初期化
		if (!FiveAd.isInitialized()) {
			FiveAdConfig config = new FiveAdConfig("YOUR_FIVE_APP_ID");
			FiveAd.initialize(this.getApplicationContext(), config);
		}
		final String id = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
		final String slotId = "YOUR_FIVE_SLOT_ID";
		AdUtil.setAdmobInterstitialAd(this, id, slotId);
	}

	private CustomPagerAdapter mAdpter;
    /**
     * Two fixed pages: position 0 is the detail list and position 1 is the radar view. Any other
     * position falls back to the list.
     */
    private class CustomPagerAdapter extends FragmentPagerAdapter {
        // 表示するタブ（ページ）の数
        private int count = 2;

        CustomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        // ビューを生成して返す
        @Override
        public Fragment getItem(int position) {
        	Fragment f = null;
            switch (position) {
            case 0:
                f = new ReportRecordDetailListFragment();
            	break;
            case 1:
                f = new ReportRecordDetailRadarFragment();
            	break;
            default:
                f = new ReportRecordDetailListFragment();
            }

			Bundle args = new Bundle();
			// Under TRACKINGDATA_ID_KEY each page gets the whole session object, not its id. The
			// pages read it back with getSerializable.
			args.putSerializable(TRACKINGDATA_ID_KEY, trackingData);
			f.setArguments(args);
			return f;
        }

        // タブ（ページ）の数
        @Override
        public int getCount() {
            return count;
        }

        // タブ（ページ）のタイトル文字列
        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Check which request we're responding to
    	if (requestCode == 1) {
    		// Make sure the request was successful
    		if (resultCode == RESULT_OK) {
    			// Passes the edit on to the screen that started this one.
    			setResult(RESULT_OK);
    			isEdit = true;

    			/**
    			 * IDから睡眠データを取得
    			 */
				synchronized(SleepDataDatabase.lock_obj) {
    			SleepDataDatabase mHelper = new SleepDataDatabase(this);
    			trackingData = mHelper.getTrackingData(trackingId);
				// Like onCreate, this reloads the samples along with the edited session row.
				trackingData.setAccelerometerValuesList(mHelper.getTrackingDataValue(trackingData.getId()));
				mHelper.close();
				}
    			Calendar calendar = Calendar.getInstance();
    			TextView graphSleepTime = (TextView)findViewById(R.id.report_record_detail_graph_sleep_time);
    			TextView graphSleepStart = (TextView)findViewById(R.id.report_record_detail_graph_sleep_start);
    			TextView graphSleepEnd = (TextView)findViewById(R.id.report_record_detail_graph_sleep_end);
    			graphSleepTime.setText(getHourMinuteString(trackingData.getEndDate() - trackingData.getStartDate()));
    			calendar.setTimeInMillis(trackingData.getStartDate());
    			graphSleepStart.setText(DateFormat.format("kk:mm", calendar));
    			calendar.setTimeInMillis(trackingData.getEndDate());
    			graphSleepEnd.setText(DateFormat.format("kk:mm", calendar));
            	if(mAdpter != null){
        	        ViewPager viewPager = (ViewPager)findViewById(R.id.report_record_detail_viewPager);
        			// FragmentPagerAdapter.instantiateItem returns the page-0 fragment it already
        			// holds when one exists. Its arguments are swapped for the new session and it
        			// redraws through reload.
        			ReportRecordDetailListFragment list = (ReportRecordDetailListFragment)mAdpter.instantiateItem(viewPager, 0);
        			Bundle args = new Bundle();
        			args.putSerializable(ReportRecordDetailListFragment.TRACKINGDATA_ID_KEY, ReportRecordDetailActivity.this.trackingData);
        			list.setArguments(args);
        			list.reload();
            	}

            	//負債情報変更を反映
            	Intent intent = new Intent("jp.co.evrerio.deepsleep.pokemedi_ACTION_SLEEP_DEBT_UPDATE");
            	intent.putExtra("endDate", trackingData.getEndDate());
            	sendBroadcast(intent);
    		}
    	}
    }

    private void setInterstitialAd() {
		if("GooglePlay".equals("GooglePlay")){
		/**
		 * ad_exclude_keyが無しならInterstitialを表示
		 * Premiumでも非表示
		 * 詳細:0回 この画面に遷移した阿賀数をカウント
		 */
		if(mDefaultPreferences.getBoolean("ad_exclude_key", false) == false && 
				!CommonUtil.isBillingPremium(this) &&
				CommonUtil.getAdRate(this).interstitial.report_detail != 0 && 
				!CommonUtil.isServiceRunning(this, AlarmKlaxon.class)){
			// Reached only when ads are not excluded, the user is not premium, the report_detail
			// rate is non-zero and the alarm is not sounding. The counter cycles from 0 to
			// report_detail-1, and an ad loads only when it reads 0. With report_detail 3, visits
			// see 0,1,2,0…, so the first visit and every third one after it request an ad.
			int detailCount = mDefaultPreferences.getInt("detail_interstitial_count_key", 0);
			if(detailCount == 0){
				loadPublisherInterstitialAd();
			}
			detailCount ++;
			if(detailCount >= CommonUtil.getAdRate(this).interstitial.report_detail){	//次回は表示する
				detailCount = 0;
			}
			// commit writes synchronously, so the next visit reads the updated count.
			mDefaultPreferences.edit().putInt("detail_interstitial_count_key", detailCount).commit();
		}
		}
	}

	private void setHeaderDate(){
        Calendar calendar = Calendar.getInstance();
        // The header is dated by the end of the session, not its start.
        calendar.setTimeInMillis(this.trackingData.getEndDate());
        
        String tmpDate = DateUtils.formatDateTime(this, trackingData.getEndDate(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        
        TextView dateView = (TextView)findViewById(R.id.report_record_detail_date);
        TextView weekDayView = (TextView)findViewById(R.id.report_record_detail_weekday);
        TextView dateNoView = (TextView)findViewById(R.id.report_record_detail_date_no);
        dateView.setText(tmpDate);
        weekDayView.setText((String)DateFormat.format("(E)", calendar));
        
		// Saturday and Sunday get their own colours; every other day uses the base text colour.
		if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY){
			weekDayView.setTextColor(getResources().getColor(R.color.report_day_saturday));
		}else if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
			weekDayView.setTextColor(getResources().getColor(R.color.report_day_sunday));
		}else{
			weekDayView.setTextColor(getResources().getColor(R.color.report_base_text));
		}

		synchronized(SleepDataDatabase.lock_obj) {
		SleepDataDatabase sleepDataDatabase = new SleepDataDatabase(this);
		// A result of 0 hides the number label. Any other value n shows as "#n", for example "#2".
		int noN = sleepDataDatabase.getTrackingDataSameDayNo(trackingData);
		if(noN == 0) {
			dateNoView.setVisibility(View.GONE);
		} else {
			String noTxt = "#" + noN;
			dateNoView.setText(noTxt);
			dateNoView.setVisibility(View.VISIBLE);
		}
		sleepDataDatabase.close();
		}
	}

	private void setSleepGraph(){
		ViewGroup graphBase = (ViewGroup)findViewById(R.id.report_record_detail_sleep_graph_base);
    	TrackingDataSleepChart timeVariationChart = new TrackingDataSleepChart();
        // Both chart views are created before update supplies the data, and each is added only
        // when non-null.
        GraphicalView chartView = timeVariationChart.initExecute(this);
        GraphicalView arousalView = timeVariationChart.initExecuteArousal(this);
    	if(chartView != null){
    		// Inserted at the front of graphBase, ahead of any children the layout already has.
    		graphBase.addView(chartView, 0);
    	}
    	if(arousalView != null){
    		graphBase.addView(arousalView, 1);
    	}
    	// Data is set only after the views are attached, and the same chart object drives both
    	// views.
    	timeVariationChart.update(trackingData);	//trackingDataを設定
	}

	/**
	 * Truncates to whole minutes. Hours show when above zero or when the whole value is zero, and
	 * minutes show only when non-zero. For example, 27,000,000 ms gives "7h30m", 7,200,000 gives
	 * "2h", 90,000 gives "1m" and 30,000 gives "0h".
	 */
	private String getHourMinuteString(long diff){
    	String timeString = "";
        int diffSecond = (int)(diff / 1000);
        int hour = diffSecond / 3600;
        int minute = (diffSecond % 3600) / 60;
        if(hour > 0 || (hour == 0 && minute == 0)){
        	timeString += hour + "h";
        }
        if(minute != 0){
        	timeString += minute + "m";
        }
        return timeString;
    }
}

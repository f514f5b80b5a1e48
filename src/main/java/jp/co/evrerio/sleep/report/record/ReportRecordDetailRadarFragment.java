/*
 * Builds the view for one sleep record's radar chart and for help dialogs on each chart axis. The
 * record comes in through the fragment arguments. It is appended to the earlier records read from
 * SleepDataDatabase, and the rate list computed from those records is drawn by RadarChartViwe
 * under the rate_set labels. The caution text shows when the record is active but the rate at
 * index 3 comes back as -1. Each of the six buttons opens a dialog titled with one rate_set label.
 */
package jp.co.evrerio.sleep.report.record;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.report.RadarChartViwe;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.CommonUtil;

public class ReportRecordDetailRadarFragment extends Fragment {
	/**
	 * Holds the database rows for earlier records plus the clicked record appended as the last
	 * element, so the newest entry is always the one being shown.
	 */
	private List<TrackingData> trackingDataListUntilLimit30; // グラフの描画用に、表示対象のトラッキングデータも含めて取得する
	private List<Integer> rateList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.report_record_detail_radar, container, false);

		TextView caution = view.findViewById(R.id.report_record_detail_radar_caution);

		// The arguments must carry a TrackingData under this key; missing arguments throw a
		// NullPointerException here.
		TrackingData clickedData = (TrackingData)getArguments().getSerializable("TRACKINGDATA_ID_KEY");
		// The shared lock is held across opening, reading and closing, so other holders of
		// lock_obj cannot interleave database work with this read.
		synchronized(SleepDataDatabase.lock_obj){
			SleepDataDatabase db = new SleepDataDatabase(getActivity());
			trackingDataListUntilLimit30 = db.getTrackingDataListUntilLimit30(clickedData.getEndDate());
			trackingDataListUntilLimit30.add(clickedData);
			db.close();
		}

		// Ideal sleep time falls back to "420" when unset; a non-numeric stored value makes
		// parseInt throw.
		final long alarmIdealHMin = Integer.parseInt(CommonUtil.getSharedPreferences(getActivity(), "alarm_common_preference").getString(getString(R.string.setting_common_alarm_ideal_sleep_time_key), "420"));

		ViewGroup vg_layout = view.findViewById(R.id.radarChartViweLayout);
		List<String> rateSetsList = Arrays.asList(getResources().getStringArray(R.array.rate_set));

		final RadarChartViwe radarChartViwe = new RadarChartViwe(getActivity());
		vg_layout.addView(radarChartViwe, 0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		radarChartViwe.setLayoutParams(params);
		// 表示するデータの取得

		if(clickedData.isActive()){
			int lastExistDataIndex = trackingDataListUntilLimit30.size() - 1;
			List<TrackingData> calcTargetTrackingDataList = new ArrayList<>();
			int dataNumberCount = 0;
			// Walks backwards from the clicked record and keeps at most 31 active records.
			// Inserting at index 0 keeps chronological order, so the clicked record, which is
			// active in this branch, ends up last. For example, 40 records with 35 active leave
			// the 31 most recent active ones.
			for(int i = lastExistDataIndex; i >= 0 && dataNumberCount < 31; i--){
				TrackingData trackingData = trackingDataListUntilLimit30.get(i);
				if(trackingData.isActive()){
					calcTargetTrackingDataList.add(0, trackingData);
					dataNumberCount++;
				}
			}

			// The index size()-1 points at the clicked record, per the ordering above.
			rateList = CommonUtil.calcSleepRate(calcTargetTrackingDataList, clickedData, calcTargetTrackingDataList.size() - 1, alarmIdealHMin);
		}else{
			// An inactive record gets six -1 rates, one per chart axis, and the caution stays
			// hidden.
			rateList = new ArrayList<>();

			for(int i = 0; i < 6; i++){
				rateList.add(-1);
			}
		}

		radarChartViwe.setChartBitmap(rateList, rateSetsList, 5);
		if(clickedData.isActive() && rateList.get(3) == -1){
			caution.setVisibility(View.VISIBLE);
		}else {
			caution.setVisibility(View.INVISIBLE);
		}

		final String[] rateSetsLabels = getResources().getStringArray(R.array.rate_set);
		view.findViewById(R.id.btn1).setOnClickListener(view1 -> {
			// When oneClickEvent returns false, the tap is ignored and no dialog opens; the other
			// five buttons use the same guard.
			if (!CommonUtil.oneClickEvent()) return;
			// Titles follow rate_set indices that differ from the button numbers: btn1→3, btn2→4,
			// btn3→2, btn4→5, btn5→1, btn6→0.
			new AlertDialog.Builder(requireContext())
					.setTitle(rateSetsLabels[3])
					.setMessage(R.string.help_radar_chart_bedtime_rythm)
					.setNegativeButton(R.string.label_close, (dialogInterface, i) -> {
					}).show();
		});
		view.findViewById(R.id.btn2).setOnClickListener(view1 -> {
			if (!CommonUtil.oneClickEvent()) return;
			new AlertDialog.Builder(requireContext())
					.setTitle(rateSetsLabels[4])
					.setMessage(R.string.help_radar_chart_wakeup_rythm)
					.setNegativeButton(R.string.label_close, (dialogInterface, i) -> {
					}).show();
		});
		view.findViewById(R.id.btn3).setOnClickListener(view1 -> {
			if (!CommonUtil.oneClickEvent()) return;
			new AlertDialog.Builder(requireContext())
					.setTitle(rateSetsLabels[2])
					.setMessage(R.string.help_radar_chart_beauty)
					.setNegativeButton(R.string.label_close, (dialogInterface, i) -> {
					}).show();
		});
		view.findViewById(R.id.btn4).setOnClickListener(view1 -> {
			if (!CommonUtil.oneClickEvent()) return;
			new AlertDialog.Builder(requireContext())
					.setTitle(rateSetsLabels[5])
					.setMessage(R.string.help_radar_chart_health)
					.setNegativeButton(R.string.label_close, (dialogInterface, i) -> {
					}).show();
		});
		view.findViewById(R.id.btn5).setOnClickListener(view1 -> {
			if (!CommonUtil.oneClickEvent()) return;
			new AlertDialog.Builder(requireContext())
					.setTitle(rateSetsLabels[1])
					.setMessage(R.string.help_radar_chart_light_sleep)
					.setNegativeButton(R.string.label_close, (dialogInterface, i) -> {
					}).show();
		});
		view.findViewById(R.id.btn6).setOnClickListener(view1 -> {
			if (!CommonUtil.oneClickEvent()) return;
			new AlertDialog.Builder(requireContext())
					.setTitle(rateSetsLabels[0])
					.setMessage(R.string.help_radar_chart_deep_sleep)
					.setNegativeButton(R.string.label_close, (dialogInterface, i) -> {
					}).show();
		});

		return view;
	}
}

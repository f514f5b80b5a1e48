/*
 * Shows one month of sleep tracking records. Each night's sleep span is drawn on a timeline that
 * all list rows share, above the month's average sleep length, bedtime and wake time. mCurrentDate
 * is the shared state and always points at the first day of the shown month. The month buttons,
 * the month picker dialog and the result from ReportMonthlyActivity all change it and then call
 * setReportTop. setReportTop reloads trackingDataList from SleepDataDatabase and rebuilds the
 * per-day list and the averages. Row taps and long presses open managed dialogs through showDialog
 * with a Bundle that holds the row's TrackingData. The dialog handlers write to the database,
 * change the matching list entry in place and notify the adapter.
 */
package jp.co.evrerio.sleep.pokemedi.report;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.pokemedi.util.DateTimeUtil;

import net.simonvt.datepicker.DatePicker;

public class ReportTopActivity extends ReportBaseActivity {
	/**
	 * The month on screen, always set to day 1. Navigation changes this object in place. A copy is
	 * retained across configuration changes.
	 */
	private Calendar mCurrentDate;
	private View mPrevMonth, mNextMonth;
	private TextView mSelectMonth;
	/**
	 * The month's records in the order the database returns them. getDateMargeTrackingList reads
	 * them with one forward cursor and moves it only when a record's end day equals the day being
	 * built, so it expects ascending end dates. Its entries are the same objects that
	 * date_marge_tracking_list holds.
	 */
	private List<TrackingData> trackingDataList;
	/**
	 * The adapter's backing list. It is refilled in place with clear and addAll, never replaced,
	 * so the adapter keeps seeing it. Dialog handlers change its entries directly.
	 */
	private List<TrackingData> date_marge_tracking_list;
	private SleepGraphListAdapter adapter;
	/**
	 * Screen density, used to turn the 14dp unit-label size into pixels in setSleepAvgStats.
	 */
	private float density;
	private ListView m_sleep_graph_list;
	/**
	 * Row position of today's entry. getDateMargeTrackingList sets it as a side effect, and
	 * setGraphListView reads it afterwards.
	 */
	private int init_list_index;

	/**
	 * 分析をしない場合のダイアログ
	 */
	private static final int DIALOG_NO_DATA = 0;
	/**
	 * 分析を削除するダイアログ
	 */
	private static final int DIALOG_DELETE = 1;
	/**
	 * アクションを選択するダイアログ
	 */
	private static final int DIALOG_ACTION_SELECT = 2;
	/**
	 * アクティブ選択ダイアログ
	 */
	private static final int DIALOG_ACTIVE_SELECT = 3;
	/**
	 * 月選択ダイアログ
	 */
	private static final int DIALOG_SELECT_MONTH = 4;

	/**
	 * 状態イメージを取得 IDの配列
	 */
	private static final int[] rate_icon_id_array = {
			R.drawable.meza_kibun06_offb,
			R.drawable.meza_kibun01_offb,
			R.drawable.meza_kibun02_offb,
			R.drawable.meza_kibun03_offb,
			R.drawable.meza_kibun04_offb,
			R.drawable.meza_kibun05_offb,
	};

	/**
	 * Restores the shown month or defaults to the current one, then builds the screen.
	 * onCreateFlag is set last so the onResume that follows creation does not load everything a
	 * second time.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_top);

        // Non-null only after a configuration change. It is the clone returned by
        // onRetainCustomNonConfigurationInstance, so the user stays on the month they were
        // viewing.
        mCurrentDate = (Calendar)getLastCustomNonConfigurationInstance();
        if (mCurrentDate == null) {
        	mCurrentDate = Calendar.getInstance();
		    mCurrentDate.setTimeInMillis(System.currentTimeMillis());
		    // Pinning day 1 means add(Calendar.MONTH, ±1) never clamps a day such as the 31st into
		    // a shorter month. Without it, later month steps would drift.
		    mCurrentDate.set(Calendar.DAY_OF_MONTH, 1);
        }

        density = getResources().getDisplayMetrics().density;

        setReportTop();

        setBackButton();

        setReportMonthlyButton();

        onCreateFlag = true;
	}

	/**
	 * trackingDataList must be loaded first, because setGraphListView (through
	 * getDateMargeTrackingList) and setSleepAvgStats both read it. The three button setters
	 * refresh labels and visibility from mCurrentDate on every call.
	 */
	private void setReportTop() {
        trackingDataList = getTrackingDataList();
        setSelectMothButton();
        setPrevMothButton();
        setNextMothButton();
        setGraphListView();
        setSleepAvgStats();
	}


	/**
	 * BackButtonリスナー
	 */
	private void setBackButton() {
        View button = findViewById(R.id.back);
        button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
        });
	}


	/**
	 * 月単位のレポートボタン
	 */
	private void setReportMonthlyButton() {
		View report_monthly_button = findViewById(R.id.report_top_monthly_report);
		report_monthly_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReportTopActivity.this, ReportMonthlyActivity.class);
				// Passes the first day of the shown month in milliseconds. A picked date comes
				// back through onActivityResult under request code 0.
				intent.putExtra("date", mCurrentDate.getTimeInMillis());

				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * データ件数  & 一ヶ月の睡眠平均算出
	 */
	private void setSleepAvgStats() {
		TextView avgSleepTimeTextView = (TextView) findViewById(R.id.report_top_sleep_time_avg_text);
		TextView avgBedTimeTextView = (TextView) findViewById(R.id.report_top_bedtime_avg_text);
		TextView avgWakeUpTimeTextView = (TextView) findViewById(R.id.report_top_wakeup_time_avg_text);
		long avg_sleep_time = 0;
		long avg_start_sleep_time = 0;
		long avg_wake_up_time = 0;
		int active_count = 0;
		int datetime_active_count = 0;

		for(int i=0; i<trackingDataList.size(); i++) {
			TrackingData tracking_data = trackingDataList.get(i);
			/* データなし or 非アクティブデータ は除外対象とする */
			if(tracking_data.getStartDate() == 0 ||!tracking_data.isActive()) continue;

			Calendar start_tracking_cal = Calendar.getInstance();
			start_tracking_cal.setTimeInMillis(tracking_data.getStartDate());
			Calendar end_tracking_cal = Calendar.getInstance();
			end_tracking_cal.setTimeInMillis(tracking_data.getEndDate());
			avg_sleep_time += (end_tracking_cal.getTimeInMillis() - start_tracking_cal.getTimeInMillis());

			int start = start_tracking_cal.get(Calendar.HOUR_OF_DAY);
			// Hours 0–11 are counted as 24–35, so a bedtime just after midnight is averaged next
			// to late-evening ones. For example, 01:30 becomes 1530 minutes instead of 90.
			avg_start_sleep_time += (long)(((start < 12) ? (start + 24) : start) * 60 )+ start_tracking_cal.get(Calendar.MINUTE);
			// Wake time is plain minutes since midnight with no shift, e.g. 07:15 becomes 435.
			avg_wake_up_time += (long) (end_tracking_cal.get(Calendar.HOUR_OF_DAY) * 60 + 		end_tracking_cal.get(Calendar.MINUTE));

			// Takes in the following records whose end day-of-month matches this one. It advances
			// i so the outer loop does not count them again, which makes one run of same-day
			// records count as a single day.
			for(int j=i+1; j<trackingDataList.size(); j++) {
				TrackingData tmp_tracking_data = trackingDataList.get(j);
				Calendar tmp_s_cal = Calendar.getInstance();
				tmp_s_cal.setTimeInMillis(tmp_tracking_data.getStartDate());
				Calendar tmp_e_cal = Calendar.getInstance();
				tmp_e_cal.setTimeInMillis(tmp_tracking_data.getEndDate());

				// Only day-of-month is compared, which is enough because every record here belongs
				// to the same month.
				if(end_tracking_cal.get(Calendar.DAY_OF_MONTH) != tmp_e_cal.get(Calendar.DAY_OF_MONTH)) {
					break;
				}

				// A skipped record still advances i so the outer loop does not revisit it.
				if(tmp_tracking_data.getStartDate() == 0 || !tmp_tracking_data.isActive()) {
					i++;
					continue;
				}
				avg_sleep_time += (tmp_e_cal.getTimeInMillis() - tmp_s_cal.getTimeInMillis());

				start = tmp_s_cal.get(Calendar.HOUR_OF_DAY);
				avg_start_sleep_time += (long)(((start < 12) ? (start + 24) : start) * 60 ) + tmp_s_cal.get(Calendar.MINUTE);
				avg_wake_up_time += (long) (tmp_e_cal.get(Calendar.HOUR_OF_DAY) * 60 + tmp_e_cal.get(Calendar.MINUTE));
				i++;
				active_count++;
			}
			// active_count counts records, including the one that started the run.
			// datetime_active_count counts days.
			active_count++;
			datetime_active_count++;
		}

		// The days counter only rises together with active_count, so when active_count is non-zero
		// the divisions below never divide by zero.
		if(active_count == 0) {
			String no_data = getString(R.string.report_top_no_data_label);
			avgSleepTimeTextView.setText(no_data);
			avgBedTimeTextView.setText(no_data);
			avgWakeUpTimeTextView.setText(no_data);
		} else {
			avg_sleep_time = avg_sleep_time/datetime_active_count;
			// Example: bedtimes 23:00 (1380) and 02:00 (26*60 = 1560) average to 1470. That is
			// 24:30, which the next step brings back to 30, i.e. 00:30. After that step the value
			// always lies in 0–1439.
			avg_start_sleep_time = avg_start_sleep_time/active_count;
			/* 正午前の就寝時刻は24時間加算しているので、平均が24時を超えた場合は戻す */
			if((avg_start_sleep_time / 60) >= 24) {
				avg_start_sleep_time = avg_start_sleep_time - (24*60);
			}
			avg_wake_up_time = avg_wake_up_time/active_count;

			// Two separate span objects are built because one span instance can mark only one
			// range. They style only the "h" and "min" suffixes: bold sans-serif at 14dp in
			// pixels, white when not pressed.
			TextAppearanceSpan cyanTextAppearanceSpan = new TextAppearanceSpan("sans-serif", Typeface.BOLD, (int)(14*density), new ColorStateList(new int[][]{{-android.R.attr.state_pressed}},new int[]{Color.parseColor("#ffffff")}), null);
			TextAppearanceSpan cyanTextAppearanceSpan2 = new TextAppearanceSpan("sans-serif", Typeface.BOLD, (int)(14*density), new ColorStateList(new int[][]{{-android.R.attr.state_pressed}},new int[]{Color.parseColor("#ffffff")}), null);

			SpannableStringBuilder sb = new SpannableStringBuilder(); 
			// Millisecond average split into hours and minutes. For example, 27,000,000 ms gives 7
			// and 30, shown as "7h30min".
			int hour = (int)(avg_sleep_time / (1000 * 60 * 60));
			int minute = (int)((avg_sleep_time % (1000 * 60 * 60))/(1000 * 60));
			// Hours are printed when non-zero, or when both parts are zero so the text reads "0h"
			// rather than empty. Minutes alone are printed for averages under an hour, e.g.
			// "45min".
			if((hour != 0 ) || (hour == 0 && minute == 0)) {
				sb.length();
				sb.append(hour +"");
				int start = sb.length();
				sb.append("h");
				sb.setSpan(cyanTextAppearanceSpan, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			if(minute != 0) {
				sb.length();
				sb.append(minute +"");
				int start = sb.length();
				sb.append("min");
				sb.setSpan(cyanTextAppearanceSpan2, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			avgSleepTimeTextView.setText(sb);
			// Both values are minutes since midnight, which getTimeStringForMinute turns into
			// display text.
			avgBedTimeTextView.setText(DateTimeUtil.getTimeStringForMinute((int)avg_start_sleep_time, this));
			avgWakeUpTimeTextView.setText(DateTimeUtil.getTimeStringForMinute((int)avg_wake_up_time, this));
		}
	}


	/**
	 * 睡眠トラッキンググラフのリスト描画
	 */
	private void setGraphListView() {
		if(m_sleep_graph_list == null) {
			m_sleep_graph_list = (ListView)findViewById(R.id.sleep_graph_list);
			m_sleep_graph_list.setScrollingCacheEnabled(false);
			m_sleep_graph_list.setVerticalFadingEdgeEnabled(true);
			m_sleep_graph_list.setCacheColorHint(Color.parseColor("#023e66"));
			m_sleep_graph_list.setFadingEdgeLength(6);
		}
		if(adapter == null) {
			//選択月の睡眠データの日付マージリスト(一覧表示用)
			date_marge_tracking_list = getDateMargeTrackingList();
			adapter = new SleepGraphListAdapter(this, date_marge_tracking_list);
			m_sleep_graph_list.setAdapter(adapter);
		} else {
			date_marge_tracking_list.clear();
			date_marge_tracking_list.addAll(getDateMargeTrackingList());
			adapter.notifyDataSetChanged();
		}

		//今月の場合、本日の位置を初期表示する
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(System.currentTimeMillis());
		// Only the current month jumps to today's row. init_list_index is filled by the
		// getDateMargeTrackingList call above, so this must come after it.
		if(today.get(Calendar.YEAR) == mCurrentDate.get(Calendar.YEAR)
				&& today.get(Calendar.MONTH) == mCurrentDate.get(Calendar.MONTH)) {
			m_sleep_graph_list.setSelection(init_list_index);
		} else {
			m_sleep_graph_list.setSelection(0);
		}
	}


	/**
	 * 選択月の日付マージリストを取る、
	 * 日付情報だけのリストを作成しDatabaseから取得した睡眠データリストをマージする(情報のないものを表示するのに必要)
	 */
	private List<TrackingData> getDateMargeTrackingList() {
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(System.currentTimeMillis());

		//月の日数
		int maxDate = mCurrentDate.getActualMaximum(Calendar.DAY_OF_MONTH);
		int tracking_cnt = 0;
		List<TrackingData> dm_tracking_list = new ArrayList<TrackingData>();
		for(int i=0; i<maxDate; i++) {
			TrackingData dummy_data = new TrackingData();
			dummy_data.setId(-1);
			// The clone keeps mCurrentDate's time of day. The placeholder's end date is later used
			// to match dialogs by day and as the "time" extra for ReportLogAddActivity.
			Calendar dummy_cal = (Calendar)mCurrentDate.clone();
			dummy_cal.set(Calendar.DAY_OF_MONTH, (i+1));
			dummy_data.setEndDate(dummy_cal.getTimeInMillis());

			// Once the cursor has passed every record, every remaining day becomes a placeholder.
			if(trackingDataList.size() <= tracking_cnt) {
				dm_tracking_list.add(dummy_data);
				/* 本日の場合、初期表示indexを保持 */
				if(dummy_cal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
					init_list_index = dm_tracking_list.size()-1;
				}
				continue;
			}
			TrackingData data = trackingDataList.get(tracking_cnt);
			Calendar end_tracking_cal = Calendar.getInstance();
			end_tracking_cal.setTimeInMillis(data.getEndDate());


			// データがある場合
			if(end_tracking_cal.get(Calendar.DAY_OF_MONTH) == (i+1)) {
				dm_tracking_list.add(data);
				/* 本日の場合、初期表示indexを保持 */
				if(end_tracking_cal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
					init_list_index = dm_tracking_list.size()-1;
				}
				tracking_cnt++;
				/* 同じ日のデータを続けて追加 */
				for(int j=tracking_cnt; j<trackingDataList.size(); j++) {
					data = trackingDataList.get(j);
					end_tracking_cal = Calendar.getInstance();
					end_tracking_cal.setTimeInMillis(data.getEndDate());
					if(end_tracking_cal.get(Calendar.DAY_OF_MONTH) != (i+1)) {
						break;
					}
					dm_tracking_list.add(data);
					/* 本日の場合、初期表示indexを保持 */
					if(end_tracking_cal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
						init_list_index = dm_tracking_list.size()-1;
					}
					tracking_cnt++;
				}
				continue;
			}

			dm_tracking_list.add(dummy_data);
			/* 本日の場合、初期表示indexを保持 */
			if(dummy_cal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
				init_list_index = dm_tracking_list.size()-1;
			}
		}
		return dm_tracking_list;
	}


	/**
	 * Databaseから月単位で睡眠データを取得
	 */
	private List<TrackingData> getTrackingDataList() {
		synchronized(SleepDataDatabase.lock_obj) {
			SleepDataDatabase db = new SleepDataDatabase(this);
			List<TrackingData> t_list = db.getMonthlyTrackingDataList(mCurrentDate, false);
			db.close();
			return t_list;
		}
	}


	/**
	 * 月単位選択ボタン
	 */
	private void setSelectMothButton() {
		if(mSelectMonth == null) {
			mSelectMonth = (TextView)findViewById(R.id.report_top_month_select);
			mSelectMonth.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ReportTopActivity.this.removeDialog(DIALOG_SELECT_MONTH);
					ReportTopActivity.this.showDialog(DIALOG_SELECT_MONTH);
				}
			});
		}
		// Formats the shown month with the app's year-month pattern.
		mSelectMonth.setText(DateFormat.format(getString(R.string.ym_date_format), mCurrentDate));
	}


	/**
	 * 前月ボタン
	 */
	private void setPrevMothButton() {
        if(mPrevMonth == null) {
	        mPrevMonth = (View)findViewById(R.id.report_top_prev);
	        mPrevMonth.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCurrentDate.add(Calendar.MONTH, -1);
					setReportTop();
				}
	        });
        }

        //1970年1月より前には移動できないようにする
        if(mCurrentDate.get(Calendar.YEAR) == 1970 && mCurrentDate.get(Calendar.MONTH) == 0) {
        	mPrevMonth.setVisibility(View.INVISIBLE);
        } else {
        	mPrevMonth.setVisibility(View.VISIBLE);
        }
	}


	/**
	 * 次月ボタン
	 */
	private void setNextMothButton() {
        if(mNextMonth == null) {
	        mNextMonth = (View)findViewById(R.id.report_top_next);
	    	mNextMonth.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mCurrentDate.add(Calendar.MONTH, 1);
					setReportTop();
				}
	        });
        }

    	//現在より未来には移動できないようにする
    	Calendar cur_cal = Calendar.getInstance();
    	cur_cal.setTimeInMillis(System.currentTimeMillis());
        if(mCurrentDate.get(Calendar.YEAR) >= cur_cal.get(Calendar.YEAR)
        		&& mCurrentDate.get(Calendar.MONTH) >= cur_cal.get(Calendar.MONTH)) {
        	mNextMonth.setVisibility(View.INVISIBLE);
        } else {
        	mNextMonth.setVisibility(View.VISIBLE);
        }
	}


	@Override
	protected void onStart() {
        super.onStart();
		Window window = getWindow();
		Configuration config = getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			window.setBackgroundDrawableResource(R.drawable.background_l);
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			window.setBackgroundDrawableResource(R.drawable.background);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		if(!onCreateFlag) {
	        trackingDataList = getTrackingDataList();
			date_marge_tracking_list.clear();
			date_marge_tracking_list.addAll(getDateMargeTrackingList());
			adapter.notifyDataSetChanged();
			setSleepAvgStats();
		} else {
			onCreateFlag = false;
		}
	}



	/**
	 * True only between onCreate and the first onResume that follows it.
	 */
	private boolean onCreateFlag;

	@Override
	protected void onStop() {
		super.onStop();
		// Drops the window background while stopped. onStart sets it again.
		getWindow().setBackgroundDrawable(null);
	}


    @Override
    public Object onRetainCustomNonConfigurationInstance() {
    	return mCurrentDate.clone();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 0) {
			if (resultCode == RESULT_OK) {
				//カレンダーで日付を選んで戻ってきたとき再度初期化
				long dateTime = data.getLongExtra("date", 0);
				mCurrentDate.setTimeInMillis(dateTime);
				mCurrentDate.set(Calendar.DAY_OF_MONTH, 1);
				setReportTop();
			}
		}
    }


	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = super.onCreateDialog(id, args);
		if(id == DIALOG_NO_DATA || id == DIALOG_DELETE || id == DIALOG_ACTIVE_SELECT) {
			TrackingData dummy_data; //Bundleで渡された元のtrackingDataを保持
			TrackingData tmp_tracking_data = (TrackingData)args.getSerializable("tracking_data");
			dummy_data = tmp_tracking_data;
			for(TrackingData td : date_marge_tracking_list) {
				if(tmp_tracking_data.getId() != -1) {
					if(tmp_tracking_data.getId() == td.getId()) {
						tmp_tracking_data = td;
						break;
					}
					continue;
				}

				// A placeholder is matched only against other placeholders.
				if(td.getId() != -1) continue;

				Calendar tmp_td_cal = Calendar.getInstance();
				tmp_td_cal.setTimeInMillis(tmp_tracking_data.getEndDate());
				Calendar td_cal = Calendar.getInstance();
				td_cal.setTimeInMillis(td.getEndDate());
				if(tmp_td_cal.get(Calendar.DAY_OF_MONTH) != td_cal.get(Calendar.DAY_OF_MONTH)) continue;

				tmp_tracking_data = td;
				break;
			}
			// Final copy so the button listeners below can capture it.
			final TrackingData tracking_data = tmp_tracking_data;

			if(id == DIALOG_DELETE) {
				dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_tracking_data_delete_title))
				.setMessage(R.string.dialog_tracking_data_delete_msg)
				.setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//tracking_dataはDIALOG_NO_DATA、DIALOG_DELETE、DIALOG_ACTIVE_SELECT共通
						tracking_data.setActive(dummy_data.isActive());
						synchronized(SleepDataDatabase.lock_obj) {
							SleepDataDatabase db = new SleepDataDatabase(ReportTopActivity.this);
							db.deleteTrackingData(tracking_data.getId());
							db.close();
						}
						// Counts entries until it reaches another saved record ending on the same
						// day-of-month as the deleted one. Placeholders and the deleted record
						// itself are stepped over. If the count reaches the list size, no other
						// record shares that day.
						int i=0;
						for(TrackingData td : date_marge_tracking_list) {
							if(td.getId() == -1 || td.getId() == tracking_data.getId()) {
								//ダミーと自身は除外する
								i++;
								continue;
							}
							Calendar tmp_td_cal = Calendar.getInstance();
							tmp_td_cal.setTimeInMillis(tracking_data.getEndDate());
							Calendar td_cal = Calendar.getInstance();
							td_cal.setTimeInMillis(td.getEndDate());
							if(tmp_td_cal.get(Calendar.DAY_OF_MONTH) == td_cal.get(Calendar.DAY_OF_MONTH)) break;
							i++;
						}
						//その日に睡眠データが一つもない(ダミーにする)
						if(i == date_marge_tracking_list.size()) {
							tracking_data.setId(-1);
							tracking_data.setStartDate(0);
						} else {
							date_marge_tracking_list.remove(tracking_data);
							trackingDataList.remove(tracking_data);
						}
						setSleepAvgStats();
						adapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton(R.string.label_cancel, null)
				.create();
			} else if(id == DIALOG_NO_DATA) {
				// Item 0 means no record for the day and item 1 means one exists, preselected from
				// the entry's id. Choosing item 0 deletes the record and turns the entry into a
				// placeholder. Choosing item 1 inserts the entry with an empty accelerometer list
				// and stores the returned id. Picking the already-selected item only dismisses.
				int select_itme = tracking_data.getId() == -1 ? 0 : 1;
				dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_tracking_data_no_data_title))
				.setSingleChoiceItems(R.array.no_data_set, select_itme, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(select_itme != which) {
							if(which == 0) {
								synchronized(SleepDataDatabase.lock_obj) {
									SleepDataDatabase db = new SleepDataDatabase(ReportTopActivity.this);
									db.deleteTrackingData(tracking_data.getId());
									db.close();
								}
								tracking_data.setId(-1);
							} else {
								tracking_data.setAccelerometerValuesList(new ArrayList<>());
								int id;
								synchronized(SleepDataDatabase.lock_obj) {
									SleepDataDatabase db = new SleepDataDatabase(ReportTopActivity.this);
									id = db.insertTrackingData(tracking_data);
									db.close();
								}
								tracking_data.setId(id);
							}
							adapter.notifyDataSetChanged();
						}
						dialog.dismiss();
					}
				})
		        .setNegativeButton(R.string.label_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
		        })
		        .create();
			} else if(id == DIALOG_ACTIVE_SELECT) {
				// Item 0 is active and item 1 is inactive. A change is written with
				// activeTrackingData, and the averages are recomputed because inactive records are
				// left out of them.
				int select_itme = tracking_data.isActive() ? 0 : 1;
				dialog = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.dialog_tracking_data_active_title))
				.setSingleChoiceItems(R.array.tracking_data_active_set, select_itme, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(select_itme != which) {
							tracking_data.setActive((which == 0) ? true : false);
							synchronized(SleepDataDatabase.lock_obj) {
								SleepDataDatabase db = new SleepDataDatabase(ReportTopActivity.this);
								db.activeTrackingData(tracking_data.getId(), tracking_data.isActive());
								db.close();
							}
							setSleepAvgStats();
							adapter.notifyDataSetChanged();
						}
						dialog.dismiss();
					}
				})
		        .setNegativeButton(R.string.label_cancel, null)
		        .create();
			}

		} else if(id == DIALOG_ACTION_SELECT) {
			// The same Bundle is forwarded so the follow-up dialog resolves the same record. Item
			// 0 opens the active dialog, item 1 opens ReportLogAddActivity at the record's end
			// time, and any other item opens the delete dialog. Each follow-up is removed first so
			// that onCreateDialog runs again with the new arguments instead of showing a cached
			// dialog.
			final Bundle bundle = args;
			dialog = new AlertDialog.Builder(this)
            .setTitle(this.getString(R.string.dialog_tracking_data_action_title))
            .setItems(R.array.tracking_data_action_set1,
                  new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0) {
							ReportTopActivity.this.removeDialog(DIALOG_ACTIVE_SELECT);
							ReportTopActivity.this.showDialog(DIALOG_ACTIVE_SELECT, bundle);
						} else if(which == 1) {
							TrackingData td = (TrackingData)bundle.getSerializable("tracking_data");
							Intent intent = new Intent(ReportTopActivity.this, ReportLogAddActivity.class);
							intent.putExtra("time", td.getEndDate());
				    		startActivity(intent);
						} else {
							ReportTopActivity.this.removeDialog(DIALOG_DELETE);
							ReportTopActivity.this.showDialog(DIALOG_DELETE, bundle);
						}
						dialog.dismiss();
					}
		 		}	
		    )
            .setNegativeButton(R.string.label_cancel, null)
            .create();
		} else if(id == DIALOG_SELECT_MONTH) {
			// Pattern with a 4-wide year and a 2-wide, 1-based month, each followed by its label
			// string.
			String TIME_FORMAT = "%4d" + getString(R.string.label_year) + "%2d"+ getString(R.string.label_month);

			final View view = getLayoutInflater().inflate(R.layout.date_picker_dialog2, null);
			int year = mCurrentDate.get(Calendar.YEAR);
			int month = mCurrentDate.get(Calendar.MONTH);
			TextView time = (TextView)view.findViewById(R.id.time);
			time.setText(String.format(TIME_FORMAT,year, (month + 1)));

			final DatePicker dPicker = (DatePicker) view.findViewById(R.id.datepicker);
			// Hiding the day spinner leaves only year and month to pick. setMaxDate stops the
			// picker from going past the present moment.
			dPicker.findViewById(R.id.day).setVisibility(View.GONE);
			dPicker.updateDate(year, month, 1);
			Calendar cur_cal = Calendar.getInstance();
			cur_cal.setTimeInMillis(System.currentTimeMillis());
			dPicker.setMaxDate(cur_cal.getTimeInMillis());
			
			// Hides the soft keyboard whenever this focus-holder view takes focus, e.g. after
			// leaving a spinner's text field.
			View dummy = view.findViewById(R.id.dummyFoucus);
			dummy.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean flag) {
					if(flag) {
						// キーボード隠す
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
				}
			});

			dialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.dialog_tracking_data_month_select_title))
			.setView(view)
			.setPositiveButton(R.string.label_set, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Sets day 1 of the picked month. set(year, month, day) keeps the current time
					// of day.
					mCurrentDate.set(dPicker.getYear(), dPicker.getMonth(), 1);
					setReportTop();
				}
			})
	        .setNegativeButton(R.string.label_cancel, null)
	        .create();

		}
		return dialog;
	}

	/**
	 * 各睡眠トラッキング日単位リストアダプター
	 *
	 * 使いまわすのでholderパターンで実装
	 */
	public class SleepGraphListAdapter extends ArrayAdapter<TrackingData> {
		private float density;
		private int one_hour_width;
		private LinearLayout.LayoutParams mOneHourLp;
		private ViewGroup.LayoutParams mGraphLp;
		private LayoutInflater inflater;
		private int cur_horizontal_position; //現在の表示位置


		/**
		 * コンストラクター
		 * @param objects トラッキングデータリスト
		 */
		public SleepGraphListAdapter(Context context, List<TrackingData> objects) {
			super(context, 0, objects);
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			//取り敢えずデフォルト描画Viewを作りサイズを算出
			LinearLayout dateLayoutRoot = (LinearLayout) inflater.inflate(R.layout.report_top_sleep_list_itme, null).findViewById(R.id.report_top_list_item_root);
			measureView(dateLayoutRoot);

			//アイテム総幅から一時間の幅を算出
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			int display_width = wm.getDefaultDisplay().getWidth();
			density = context.getResources().getDisplayMetrics().density;
			int graph_layout_width = display_width - dateLayoutRoot.getMeasuredWidth();

			//一時間の幅
			int space = context.getResources().getDimensionPixelSize(R.dimen.daily_time_grahp_space);


			//グラフ領域に49時間分以上の余裕がある場合
			if(space * 49 < graph_layout_width) {
				one_hour_width = graph_layout_width / 49;
			} else {
				one_hour_width = space;
			}

			mOneHourLp = new LinearLayout.LayoutParams(one_hour_width, LinearLayout.LayoutParams.WRAP_CONTENT);
			mOneHourLp.gravity = Gravity.CENTER_VERTICAL;

			// Width of the tap target covering the whole 49-hour timeline, at the measured row
			// height.
			mGraphLp = new FrameLayout.LayoutParams(one_hour_width * 49, dateLayoutRoot.getMeasuredHeight());

			/* スクロールビューの表示位置を初期化 */
			cur_horizontal_position = (21 * one_hour_width);
		}

		/**
		 * Measures a view before it is attached. Height comes from its layout params against an
		 * empty parent spec. Width is exact when a fixed width is given, otherwise unconstrained,
		 * so the measured width is the content's natural width.
		 */
		private void measureView(View child) {
		    ViewGroup.LayoutParams p = child.getLayoutParams();
		    if (p == null) {
		        p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		    }

		    int childHeightSpec = ViewGroup.getChildMeasureSpec(0, 0, p.height);
		    int lpWidth = p.width;
		    int childWidthSpec;
		    if (lpWidth > 0) {
		        childWidthSpec = View.MeasureSpec.makeMeasureSpec(lpWidth, View.MeasureSpec.EXACTLY);
		    } else {
		        childWidthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		    }
		    child.measure(childWidthSpec, childHeightSpec);
		}

		/**
		 * Stored as the row's tag. The scroll-sync callbacks read it back from every visible
		 * child.
		 */
		class ViewHolder{
			TextView dayTextView;
			TextView weekTextView;
			TextView sleepTimeTextView;
			TextView snoozeTextView;
			TextView noDataTextView;
			ImageView todayImageView;
			ViewGroup day_layout;
			ViewGroup sleep_stats_text_layout;
			FrameLayout graph_layout;
			ViewGroup graph_click_layout;
			ReportTopGraphScrollView scrollView;
			ImageView rateIcon;
		}


		/**
		 * データがない日のクリック
		 */
		View.OnClickListener noDataOnClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("tracking_data", (TrackingData)v.getTag());
				ReportTopActivity.this.removeDialog(DIALOG_NO_DATA);
				ReportTopActivity.this.showDialog(DIALOG_NO_DATA, bundle);
			}
		};

		/**
		 * データのアクション選択ロングクリック
		 */
		View.OnLongClickListener dataDeleteOnLongClickListener = new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("tracking_data", (TrackingData)v.getTag());
				ReportTopActivity.this.removeDialog(DIALOG_ACTION_SELECT);
				ReportTopActivity.this.showDialog(DIALOG_ACTION_SELECT, bundle);
				return true;
			}
		};

		/**
		 * グラフクリック
		 */
		View.OnClickListener graphOnClickListener = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				TrackingData td = (TrackingData)v.getTag();

				if(td.getId() == -1) {
					Intent intent = new Intent(ReportTopActivity.this, ReportLogAddActivity.class);
					intent.putExtra("time", td.getEndDate());
		    		startActivity(intent);
				} else {
					Intent intent = new Intent(ReportTopActivity.this, ReportDairyActivity.class);
					intent.putExtra("tracking_id", td.getId());
		    		startActivity(intent);
				}
			}
		};
		/**
		 * Rows are recycled through the ViewHolder tag. Everything that depends on the data (tags,
		 * texts, colors, scroll offset, graph, clickability) is reset on every bind, because a
		 * recycled row still carries the previous item's state.
		 */
		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.report_top_sleep_list_itme, null);

				holder = new ViewHolder();

				/**
				 * コンポーネント関連
				 */
				holder.dayTextView = (TextView)convertView.findViewById(R.id.report_top_date_list_itme_day);
				holder.weekTextView = (TextView)convertView.findViewById(R.id.report_top_date_list_itme_week);

				holder.sleepTimeTextView = (TextView)convertView.findViewById(R.id.report_top_date_list_itme_sleep_time);
				holder.snoozeTextView = (TextView)convertView.findViewById(R.id.report_top_date_list_itme_snooze);
				holder.noDataTextView = (TextView)convertView.findViewById(R.id.report_top_date_list_itme_no_data_label);
				holder.todayImageView = (ImageView)convertView.findViewById(R.id.reportTopTodayArrow);
				holder.day_layout = (ViewGroup)convertView.findViewById(R.id.report_top_date_list);
				holder.sleep_stats_text_layout = (ViewGroup)convertView.findViewById(R.id.report_top_date_list_itme_sleep_stats_text_layout);
				holder.graph_click_layout =  (ViewGroup)convertView.findViewById(R.id.report_top_sleep_list_item_click_layout);
				holder.graph_click_layout.setLayoutParams(mGraphLp);
				holder.rateIcon = (ImageView)convertView.findViewById(R.id.report_top_rate);
				holder.graph_layout = (FrameLayout)convertView.findViewById(R.id.report_top_sleep_graph_layout);

				holder.day_layout.setOnClickListener(noDataOnClickListener);
				holder.graph_click_layout.setOnClickListener(graphOnClickListener);
				holder.graph_click_layout.setOnLongClickListener(dataDeleteOnLongClickListener);


				holder.scrollView = (ReportTopGraphScrollView)convertView.findViewById(R.id.reportTopGraphScrollView1);
				// Each callback loops over the list's currently attached children and applies the
				// same scroll or fling to every child's scroll view, including the one that
				// started it, so all rows stay aligned. It assumes every child carries a
				// ViewHolder tag.
				holder.scrollView.setAllScrollViewListener(new ViewAllScrollViewListener(){
					@Override
					public void allScrollerStartScroll(int scrollX, int scrollY, int dx, int dy) {
						int count = parent.getChildCount();
						for (int i = 0; i < count; ++i) {
							ViewHolder h = (ViewHolder)parent.getChildAt(i).getTag();
							h.scrollView.ScrollerStartScroll(scrollX, scrollY, dx, dy);
						}
					}
					@Override
					public void allScrollerAbortAnimation() {
						int count = parent.getChildCount();
						for (int i = 0; i < count; ++i) {
							ViewHolder h = (ViewHolder)parent.getChildAt(i).getTag();
							h.scrollView.ScrollerAbortAnimation();
						}
					}
					@Override
					public void allScrollBy(int x, int y)  {
						int count = parent.getChildCount();
						for (int i = 0; i < count; ++i) {
							ViewHolder h = (ViewHolder)parent.getChildAt(i).getTag();
							h.scrollView.scrollBy(x, y);
						}
					}
					@Override
					public void allFiling(int velocityX, int velocityY){
						int count = parent.getChildCount();
						for (int i = 0; i < count; ++i) {
							ViewHolder h = (ViewHolder)parent.getChildAt(i).getTag();
							h.scrollView.fling(velocityX, velocityY);
						}
					}
					@Override
					public void allComputeScroll() {
						int count = parent.getChildCount();
						for (int i = 0; i < count; ++i) {
							ViewHolder h = (ViewHolder)parent.getChildAt(i).getTag();
							h.scrollView.thisComputeScroll();
						}
					}
					@Override
					public int onInitScroll() {
						return cur_horizontal_position;
					}

					@Override
					public void onScrollChanged(int position) {
						cur_horizontal_position = position;
					}
				});


				//時間軸の幅を調整

				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)((ReportTopGraphTimeView)convertView.findViewById(R.id.report_top_sleep_hour_layout)).getLayoutParams();
				lp.width = (one_hour_width * 49);

				holder.noDataTextView.setTextColor(Color.parseColor("#33ffffff"));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// アイテムを設定
			TrackingData tracking_data = getItem(position);

			// Tags are reset on each bind because the shared click listeners read the record from
			// the tapped view.
			holder.day_layout.setTag(tracking_data);
			holder.graph_click_layout.setTag(tracking_data);

			Calendar tmp_cal = Calendar.getInstance();
			tmp_cal.setTimeInMillis(tracking_data.getEndDate());
			holder.dayTextView.setText("" + tmp_cal.get(Calendar.DAY_OF_MONTH));
			DateFormatSymbols dfs = new DateFormatSymbols(Locale.ENGLISH);
			// getShortWeekdays is indexed by Calendar.DAY_OF_WEEK (1–7), giving e.g. "MON" in
			// upper case.
			holder.weekTextView.setText(dfs.getShortWeekdays()[tmp_cal.get(Calendar.DAY_OF_WEEK)].toUpperCase(Locale.ENGLISH));
			Calendar today = Calendar.getInstance();
			if(today.get(Calendar.YEAR) == tmp_cal.get(Calendar.YEAR)
					&& today.get(Calendar.MONTH) == tmp_cal.get(Calendar.MONTH)
						&& today.get(Calendar.DAY_OF_MONTH) == tmp_cal.get(Calendar.DAY_OF_MONTH)) {
				holder.todayImageView.setImageResource(R.drawable.report_top_today);
			} else {
				holder.todayImageView.setImageDrawable(null);
			}

			holder.day_layout.setBackgroundResource(R.drawable.selector_report_day_week_day);
			if(tmp_cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
				holder.dayTextView.setTextColor(ReportTopActivity.this.getResources().getColor(R.color.report_day_saturday));
				holder.weekTextView.setTextColor(ReportTopActivity.this.getResources().getColor(R.color.report_day_saturday));
			} else if(tmp_cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)  {
				holder.dayTextView.setTextColor(ReportTopActivity.this.getResources().getColor(R.color.report_day_sunday));
				holder.weekTextView.setTextColor(ReportTopActivity.this.getResources().getColor(R.color.report_day_sunday));
			} else {
				holder.dayTextView.setTextColor(Color.WHITE);
				holder.weekTextView.setTextColor(Color.WHITE);
			}
			
			// Puts a recycled or new row at the shared offset so it lines up with the rows already
			// shown.
			holder.scrollView.scrollTo(cur_horizontal_position, 0);

    		// Cleared on each bind, otherwise a recycled row would keep the previous day's bar.
    		holder.graph_layout.removeAllViews();
	    	// Placeholder rows: tapping the day opens the no-data dialog, tapping the graph opens
	    	// log entry, and there is no long press.
	    	if(tracking_data.getId() == -1) { //未分析データである場合
	    		holder.sleep_stats_text_layout.setVisibility(View.GONE);
				holder.noDataTextView.setVisibility(View.VISIBLE);
				holder.noDataTextView.setText(getContext().getString(R.string.report_top_no_data_label));
				holder.day_layout.setClickable(true);
				holder.graph_click_layout.setLongClickable(false);
				holder.graph_click_layout.setClickable(true);
			} else {
		   		if(tracking_data.getStartDate() != 0) {
		   			ReportTopGraphView graph = new ReportTopGraphView(getContext());
			    	Calendar start_tracking_cal = Calendar.getInstance();
			    	start_tracking_cal.setTimeInMillis(tracking_data.getStartDate());
					Calendar end_tracking_cal = Calendar.getInstance();
					end_tracking_cal.setTimeInMillis(tracking_data.getEndDate());

					/* 開始時刻は終了日の前日0時より前にならないようにする */
					Calendar limit_start_cal = (Calendar)end_tracking_cal.clone();

					limit_start_cal.set(Calendar.HOUR_OF_DAY, 0);
					limit_start_cal.set(Calendar.MINUTE, 0);
					limit_start_cal.set(Calendar.SECOND, 0);
					limit_start_cal.set(Calendar.MILLISECOND, 0);
					limit_start_cal.add(Calendar.DAY_OF_MONTH, -1);
					if(start_tracking_cal.before(limit_start_cal)) {
						start_tracking_cal = limit_start_cal;
					}

					/* 目盛をずらさないといけない場合 */
					int left_margin = 0;
					// The bar's left offset. A start on the end day adds 24 hours. Example at 30px
					// per hour: a start at 23:30 the day before gives 690 + 15 + 15 = 720. A start
					// at 01:00 on the end day gives 720 + 30 + 15 = 765.
					if(start_tracking_cal.get(Calendar.DAY_OF_MONTH) == end_tracking_cal.get(Calendar.DAY_OF_MONTH)) {
						left_margin = (one_hour_width * 24);
					}

					left_margin += (start_tracking_cal.get(Calendar.HOUR_OF_DAY) * one_hour_width 
							+ start_tracking_cal.get(Calendar.MINUTE) * one_hour_width / 60
							+ one_hour_width / 2); //最後の1/2は微調整

					long diff_time = (end_tracking_cal.getTimeInMillis() - start_tracking_cal.getTimeInMillis());
					int diff_hour = (int)(diff_time / (1000 * 60 * 60));
					int diff_miunte = (int)((diff_time % (1000 * 60 * 60)) / (1000 * 60));

					// Width from the clamped duration, e.g. 7h30 at 30px per hour gives 210 + 15 =
					// 225px. It never falls below 25dp.
					int graph_width = (one_hour_width * diff_hour ) + (one_hour_width * diff_miunte / 60);
					if(graph_width < (int)(25*density) ) { //最小幅 25dp
						graph_width =(int)(25*density);
					}

			    	android.widget.FrameLayout.LayoutParams g_lp = new FrameLayout.LayoutParams(graph_width, ViewGroup.LayoutParams.MATCH_PARENT);
			    	g_lp.leftMargin = left_margin;
			    	g_lp.gravity = Gravity.TOP | Gravity.LEFT;
			    	graph.setLayoutParams(g_lp);
			    	graph.setActive(tracking_data.isActive());
		    		holder.graph_layout.addView(graph);
		    		// Sleep longer than 24 hours reads "24+h". Otherwise minutes become a single
		    		// tenths digit: 7h30 gives 30 × 10 / 60 = 5, shown as "7.5h".
		    		holder.sleepTimeTextView.setText((tracking_data.getEndDate() - tracking_data.getStartDate() > (24 * 60 * 60 * 1000)) ? "24+h" : diff_hour + "." +(diff_miunte * 10 /60)+ "h");
		    		holder.snoozeTextView.setText(tracking_data.getSnooze_cnt() + getString(R.string.label_count));
		    		// Indexes the six-entry icon array, so the self-rating must be in the range
		    		// 0–5.
		    		holder.rateIcon.setImageResource(rate_icon_id_array[tracking_data.getSelf_rate()]);
		    		holder.sleep_stats_text_layout.setVisibility(View.VISIBLE);
		    		holder.noDataTextView.setVisibility(View.GONE);
		    		// Saved rows: the day column is not clickable, tapping the graph opens the
		    		// daily report, and a long press opens the action menu.
		    		holder.day_layout.setClickable(false);
		    		holder.graph_click_layout.setLongClickable(true);
					holder.graph_click_layout.setClickable(true);
		    	} else {
		    		// A saved record with start 0 shows the all-night label. Only the day column
		    		// responds, opening the no-data dialog.
		    		holder.sleep_stats_text_layout.setVisibility(View.GONE);
					holder.noDataTextView.setVisibility(View.VISIBLE);
					holder.noDataTextView.setText(getContext().getString(R.string.report_top_all_night_label));
					holder.day_layout.setClickable(true);
					holder.graph_click_layout.setLongClickable(false);
					holder.graph_click_layout.setClickable(false);
			   	}
		   	}
			return convertView;
		}
	}
}

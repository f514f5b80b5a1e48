/*
 * Renders a printable sleep report as a fixed 1191×1684 bitmap. The constructor reads an arousal
 * threshold preference and the screen density. GenerateImage then paints the header: icon, title,
 * creation date, and a credit line repeated at the top and bottom edges. Below that it paints the
 * person's name, sex and age, and two stacked tables of seven day-rows each, covering 14
 * consecutive days from the diary's start date. Each row spans noon of the previous day to noon of
 * its own day. Tracking entries are walked once, in list order, with one index shared by all rows,
 * so they must be in chronological order to land on the right rows.
 */
package jp.co.evrerio.sleep.report;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;

import java.util.Calendar;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.setting.SleepDiaryData;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.CommonUtil;

public class CreateSleepReport {

	private int mAarousalThreshold;
	private static final float[] AROUSAL_VALUES = { 0.287f, 0.299f, 0.366f,
			0.360f, 0.591f, 0.640f, 0.277f, 0.142f, 0.131f, 0.092f, 0.126f };
	private static final float DEFINE_VALUE = 5.335f;

	private List<String> label_list;
	private List<Float> list;
	private int mMaxValue = 5;
	private boolean real_flag;
	private float density;
	private Context mContext;

	// コンストラクタ
	public CreateSleepReport(Context context) {
		mContext = context;

		// 閾値の値を取得する
		SharedPreferences pref = jp.co.evrerio.sleep.util.CommonUtil
				.getSharedPreferences(context,
						"alarm_common_preference");
		// The threshold is stored as a string preference and parsed here; a missing key yields 7,
		// and a non-numeric stored string makes Integer.parseInt throw NumberFormatException, so
		// construction fails.
		mAarousalThreshold = Integer.parseInt(pref.getString(
				context.getString(R.string.setting_common_arousal_threshold_key), "7"));

		getDensity(context);
	}
	
	private void getDensity(Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics() ;//ディスプレイの画素密度取得用
        density = metrics.density ;
	}
	
	
	/**
	 * Completed years between birthday and now: the year difference is reduced by one while this
	 * year's birthday is still ahead. For a birthday on month 5 day 20 checked on month 5 day 10
	 * exactly 24 calendar years later, the months match and 10 < 20, so the result is 23.
	 */
	private int getAge(Calendar birthday) {
	    Calendar today = Calendar.getInstance();
	    today.setTimeInMillis(System.currentTimeMillis());
	 
	    int age = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
	    if (today.get(Calendar.MONTH) < birthday.get(Calendar.MONTH)) {
	        age--;
	    } else if (today.get(Calendar.MONTH) == birthday.get(Calendar.MONTH)
	            && today.get(Calendar.DAY_OF_MONTH) < birthday.get(Calendar.DAY_OF_MONTH)) {
	        age--;
	    }
	 
	    return age;
	}

	/**
	 * レポート画像を生成する
	 * 
	 * @param list トラッキングデータ
	 * @param diaryData 睡眠日誌データ
	 * @return レポート画像
	 */
	public Bitmap GenerateImage(List<TrackingData> list,
			SleepDiaryData diaryData) {
		String name = diaryData.name;
		String sex = mContext.getString((diaryData.sex == 0) ? R.string.sleep_report_male : R.string.sleep_report_female);
		int age =  getAge(diaryData.birthday);
		// Fixed pixel size regardless of screen density; every layout value below is derived from
		// these dimensions and the paint font metrics.
		Bitmap bitmap = Bitmap.createBitmap(1191, 1684, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// background clear
		canvas.drawColor(Color.WHITE);

		// paint setting
		int color = Color.parseColor("#1186cd");

		
		
		Paint text_paint_title = new Paint();
		text_paint_title.setColor(color);
		// スタイルを設定
		text_paint_title.setStyle(Paint.Style.FILL_AND_STROKE);
		// テキストサイズを設定
		int text_size = 60;
		text_paint_title.setTextSize(text_size);
		text_paint_title.setAntiAlias(true);

		Paint text_paint_Small = new Paint();
		text_paint_Small.setColor(color);
		// スタイルを設定
		text_paint_Small.setStyle(Paint.Style.FILL_AND_STROKE);
		// テキストサイズを設定
		int text_Small_size = 20;
		text_paint_Small.setTextSize(text_Small_size);
		text_paint_Small.setAntiAlias(true);

		Paint text_paint = new Paint();
		text_paint.setColor(color);
		// スタイルを設定
		text_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// テキストサイズを設定
		int textSize = 24;
		text_paint.setTextSize(textSize);
		text_paint.setAntiAlias(true);

		Paint text_paint_footer = new Paint();
		text_paint_footer.setColor(color);
		// スタイルを設定
		text_paint_footer.setStyle(Paint.Style.FILL_AND_STROKE);
		// テキストサイズを設定
		textSize = 21;
		text_paint_footer.setTextSize(textSize);
		text_paint_footer.setAntiAlias(true);

		// ペイントオブジェクトの生成
		Paint paint_line = new Paint();
		paint_line.setColor(Color.BLACK);
		// ペイントのスタイル(枠線、あるいは塗りつぶし)を設定
		paint_line.setStyle(Paint.Style.FILL);
		// 枠線の幅を指定
		paint_line.setStrokeWidth(1);

		Paint rectpPaint = new Paint();
		color = Color.parseColor("#3f4fcfff");
		rectpPaint.setColor(color);
		// スタイルを設定
		rectpPaint.setStyle(Paint.Style.FILL);

		// Page margin of 4% of the width: (int)(1191 × 0.04) = 47 px.
		int margin = (int) (bitmap.getWidth() * 0.04f);

		Paint.FontMetrics fontMetrics = text_paint_title.getFontMetrics();
		float SetX = margin;// 横の座標
		float SetY = margin;// 縦の座標
		float top = fontMetrics.ascent;// 一番上
		float baseline = fontMetrics.descent;// 中心基準線
		float bottom = fontMetrics.bottom;// 一番下

		// Ascent is negative, so subtracting it moves the baseline down until the top of the title
		// glyphs sits at the margin.
		SetY -= fontMetrics.ascent;

		// アイコン
		Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
				R.drawable.icon);
		// Title line height; the icon is scaled to 80% of it and offset by 10% so it is centred on
		// the title line, and the title text starts one line-height right of the margin.
		int size = (int) (fontMetrics.descent - fontMetrics.ascent);
		icon = Bitmap.createScaledBitmap(icon, (int) (size * 0.8f),
				(int) (size * 0.8f), false);
		// アイコン描画
		canvas.drawBitmap(icon, margin, margin + (size * 0.1f), null);

		float title_margin;

		String moji = mContext.getString(R.string.sleep_report_title);
		title_margin = margin + size;

		canvas.drawText(moji, title_margin, SetY, text_paint_title);

		// 最後の文言表示
		fontMetrics = text_paint_footer.getFontMetrics();
		// The credit line is drawn twice, horizontally centred: first with its top 6 px below the
		// upper edge, then with its bottom 6 px above the lower edge.
		SetY = 6;// 縦の座標
		top = fontMetrics.ascent;// 一番上
		baseline = fontMetrics.descent;// 中心基準線
		bottom = fontMetrics.bottom;// 一番下

		moji = "Powerd by  " + mContext.getString(R.string.app_name_short);
		float unit_width = text_paint_footer.measureText(moji);
		SetX = (bitmap.getWidth() - unit_width) / 2;
		SetY -= top;
		canvas.drawText(moji, SetX, SetY, text_paint_footer);

		SetY = bitmap.getHeight() - bottom - 6;
		canvas.drawText(moji, SetX, SetY, text_paint_footer);

		// 作成日表示
		fontMetrics = text_paint_footer.getFontMetrics();
		SetY = margin;
		SetY -= fontMetrics.ascent;
		moji = mContext.getString(R.string.sleep_report_date_created)
				+ DateFormat.format(
						mContext.getString(R.string.full_date_format),
						System.currentTimeMillis()).toString();
		unit_width = text_paint_footer.measureText(moji);
		// Right-aligned so the creation-date text ends at the right margin, on the same top line
		// as the title.
		SetX = bitmap.getWidth() - margin - unit_width;
		canvas.drawText(moji, SetX, SetY, text_paint_footer);

		// 名前を描画（タイトル行の下に配置する）
		fontMetrics = text_paint_title.getFontMetrics();
		top = fontMetrics.ascent;// 一番上
		baseline = fontMetrics.descent;// 中心基準線
		bottom = fontMetrics.bottom;// 一番下
		SetX = margin;
		// Puts the name line below the title: title baseline plus another title-line height, the
		// descent-to-bottom gap and 24 px.
		SetY = margin - top;
		SetY += -top + bottom - baseline + 24;

		// The title paint is reused at size 28 for the name line, so the underline width measured
		// below uses this smaller size.
		text_paint_title.setTextSize(28);
		moji = name + "　" + sex + "　" + age + "歳";

		canvas.drawText(moji, SetX, SetY, text_paint_title);
		// 下線を引く
		SetY += bottom - baseline + 12;
		unit_width = text_paint_title.measureText(moji);
		canvas.drawLine(SetX, SetY, SetX + unit_width, SetY, paint_line);
		SetY += 2;

		// The left 20% holds date labels and the rest is 24 hourly columns. With width 1191 − 2 ×
		// 47 = 1097, the date column is 219.4 px and one hour (mso) is 877.6 / 24 ≈ 36.57 px.
		float width = bitmap.getWidth() - margin * 2;
		float unit_of_hour = width * 0.2f;// 日付欄の幅
		float mso = (width - unit_of_hour) / 24f;// 1時間の幅

		fontMetrics = text_paint_Small.getFontMetrics();
		float table_head_height = -fontMetrics.ascent + fontMetrics.descent;
		int space = 6;
		// Row height: each table gets half the height left below the name line, minus two
		// hour-label lines, two margins and a 6 px gap, shared among seven rows.
		float table_graph_height_1px = ((bitmap.getHeight() - SetY) / 2f
				- table_head_height * 2 - margin * 2 - space) / 7;

		// Cloned because the loop advances this calendar one day per row; adding to fromDate
		// directly would change the diary data.
		Calendar calendar = (Calendar) diaryData.fromDate.clone();
		// This list index carries across all 14 rows and both tables and is never reset, so an
		// entry is seen again only when a row stops at it with break.
		int start_index_1page = 0;
		// Two tables of seven rows; SetY, calendar and the list index continue from the first
		// table into the second.
		for (int pagenum = 0; pagenum < 2; pagenum++) {
			fontMetrics = text_paint_Small.getFontMetrics();
			// 時間のヘッダー作成
			top = fontMetrics.ascent;// 一番上
			baseline = fontMetrics.descent;// 中心基準線
			bottom = fontMetrics.bottom;// 一番下

			SetX = margin + unit_of_hour;// 横の座標
			SetY += -top + margin;
			// Thirteen hour labels, every two hours from noon to noon, centred on alternate hour
			// lines (spacing 2 × mso).
			String[] str = { "12", "14", "16", "18", "20", "22", "24", "2",
					"4", "6", "8", "10", "12" };
			for (String data : str) {
				moji = data;
				unit_width = text_paint_Small.measureText(moji);
				canvas.drawText(moji, SetX - unit_width / 2, SetY, text_paint_Small);
				SetX += mso * 2;
			}
			SetY += bottom - baseline + 3;

			// グラフの枠をつける
			float table_startY = SetY;
			float table_endY = SetY + table_graph_height_1px * 7;
			// 左
			canvas.drawLine(margin, SetY, margin, table_endY, paint_line);
			// 右
			canvas.drawLine(bitmap.getWidth() - margin, SetY, bitmap.getWidth()
					- margin, table_endY, paint_line);
			// 中央
			canvas.drawLine(margin + unit_of_hour, SetY, margin + unit_of_hour,
					table_endY, paint_line);

			fontMetrics = text_paint.getFontMetrics();

			for (int i = 0; i < 7; i++) {
				// The weekday name follows the device locale; the date sits just above the row's
				// vertical centre and the total sleep time just below it.
				moji = DateFormat.format("M月d日(E)", calendar).toString();
				unit_width = text_paint.measureText(moji);
				float hight_px = table_graph_height_1px;
				float center_y = table_startY + hight_px / 2f;

				bottom = fontMetrics.bottom;
				baseline = fontMetrics.descent;
				SetY = center_y - (bottom - baseline) - 6;
				canvas.drawText(moji,
						margin + unit_of_hour / 2 - unit_width / 2, SetY,
						text_paint);

				// 前日の12時から24時間を1日分とする
				Calendar calendarTo = (Calendar) calendar.clone();

				// The row window starts at 12:00 of the previous day and ends 24 hours later;
				// calendarTo is the start and calendarFrom the end.
				calendarTo.add(Calendar.DATE, -1);
				calendarTo.set(Calendar.HOUR_OF_DAY, 12);
				calendarTo.set(Calendar.MINUTE, 0);
				calendarTo.set(Calendar.SECOND, 0);
				calendarTo.set(Calendar.MILLISECOND, 0);

				Calendar calendarFrom = (Calendar) calendarTo.clone();
				calendarFrom.add(Calendar.HOUR_OF_DAY, 24);
				TrackingData bedTimeData = null;
				int androusal = 0;
				int sleep_minutes = 0;
				// Rows after the diary's end date get only their label and grid, and consume no
				// entries.
				if (calendar.after(diaryData.toDate) == false) {
					for (; start_index_1page < list.size(); start_index_1page++) {
						TrackingData data = list.get(start_index_1page);
						CommonUtil.calcArousal(data);
						Calendar start_calendar = Calendar.getInstance();
						start_calendar.setTimeInMillis(data.getStartDate());

						Calendar end_calendar = Calendar.getInstance();
						end_calendar.setTimeInMillis(data.getEndDate());

						boolean end_calendar_in_flag = false;
						{
							// An entry belongs to this row if its end lies in the window, its
							// start lies in the window, or it spans the whole window; both bounds
							// are inclusive.
							if ((end_calendar.after(calendarTo) || end_calendar
									.equals(calendarTo))
									&& (end_calendar.before(calendarFrom) || end_calendar
											.equals(calendarFrom))) {
								end_calendar_in_flag = true;
							}
						}
						if (end_calendar_in_flag == false) {
							if ((start_calendar.after(calendarTo) || start_calendar
									.equals(calendarTo))
									&& (start_calendar.before(calendarFrom) || start_calendar
											.equals(calendarFrom))) {
								end_calendar_in_flag = true;
							}
						}
						if (end_calendar_in_flag == false) {
							if (start_calendar.before(calendarTo)
									&& end_calendar.after(calendarFrom)) {
								end_calendar_in_flag = true;
							}
						}
						if (end_calendar_in_flag !=false) {
							// An entry starting before the window is clipped to the grid's left
							// edge; otherwise the offset from the window start is scaled at 877.6
							// px per 86,400,000 ms, so a 22:00 start (10 h after noon) lands about
							// 365.7 px into the grid.
							float start_px = (margin + unit_of_hour);
							if (!start_calendar.before(calendarTo)) {
								long diff = start_calendar.getTimeInMillis()
										- calendarTo.getTimeInMillis();
								// 24時間で何ピクセル？
								float pixel24h = width - unit_of_hour;
								start_px += diff * pixel24h
										/ (60f * 60 * 24 * 1000);
							}
							// The bar end is clipped to the right margin unless the entry ends
							// inside the window, in which case the time left until the window end
							// is subtracted at the same scale.
							float end_px = (float) (bitmap.getWidth() - margin);
							if (end_calendar.before(calendarFrom)) {
								// 終了を補正
								long diff = calendarFrom.getTimeInMillis()
										- end_calendar.getTimeInMillis();
								float pixel24h = width - unit_of_hour;
								end_px -= diff * pixel24h
										/ (60f * 60 * 24 * 1000);
							}

							float top_px = table_startY;
							// Bars fill the top three fifths of the row; the bedtime line is
							// written in the strip below.
							float bottom_px = top_px + table_graph_height_1px * 3f / 5f;
							canvas.drawRect(start_px, top_px, end_px,
									bottom_px, rectpPaint);
							// 最も長いデータの就寝・起床時刻を表示する
							if (bedTimeData == null
									|| bedTimeData.getEndDate() - bedTimeData.getStartDate()
									< data.getEndDate() - data.getStartDate()) {
								bedTimeData = data;
							}

							androusal += data.arousalCount;
							// An entry running past the window end stays at the current index so
							// the next row draws its remainder; its minutes are added only on the
							// row where it ends.
							if (end_calendar.after(calendarFrom)) {
								// 境界をまたいでいるので次の日へ
								break;
							}
							long get_diff = end_calendar.getTimeInMillis()
									- start_calendar.getTimeInMillis();
							// Whole minutes only; leftover seconds of each entry are dropped
							// before summing.
							get_diff = get_diff / (1000 * 60);
							sleep_minutes += (int) get_diff;
						} else {
							// A non-overlapping entry that ends at or after the window start lies
							// wholly after this row and is left for later rows; one that ended
							// before the window is passed over for good.
							if (!end_calendar.before(calendarTo)) {
								// まだ先のデータなので次の日へ
								break;
							}
						}
					}
				}
				// Shown as hours and minutes, e.g. 450 minutes gives 7 and 30. A non-zero sum
				// means at least one entry overlapped, so bedTimeData is set.
				if (sleep_minutes != 0) {
					int h = sleep_minutes / 60;
					int m = sleep_minutes % 60;
					String sum_text = String.format("%s%s%s%s", h,
							mContext.getString(R.string.label_hour_time), m,
							mContext.getString(R.string.label_minitue));
					float txt_sm = text_paint.measureText(sum_text);
					SetY = center_y + 6 - fontMetrics.ascent;
					canvas.drawText(sum_text, margin + unit_of_hour / 2 - txt_sm
							/ 2, SetY, text_paint);
					
					Calendar startCalendar = Calendar.getInstance();
					startCalendar.setTimeInMillis(bedTimeData.getStartDate());
					
					Calendar endCalendar = Calendar.getInstance();
					endCalendar.setTimeInMillis(bedTimeData.getEndDate());
					
					String time_txt = mContext.getString(R.string.report_daily_bedtime_label)+ " :"
							+ DateFormat.format("kk:mm", startCalendar).toString() +
							"  " +mContext.getString(R.string.report_daily_wakeup_time_label)  +
							" :"+ DateFormat.format("kk:mm", endCalendar).toString()+
							"  " +mContext.getString(R.string.arousal_count) + " :" + androusal;
					fontMetrics = text_paint_footer.getFontMetrics();
					float start_px = margin + unit_of_hour;
					float bartop = table_startY;
					float textleft = start_px + 6;
					// The text top sits 4 px under the bar area; adding the negative ascent back
					// turns that into the baseline.
					float texttop = table_graph_height_1px * 3f / 5f + bartop + 4 - fontMetrics.ascent;
					canvas.drawText(time_txt, textleft, texttop,
							text_paint_footer);
				}

				// 行の上端
				canvas.drawLine(margin, table_startY, bitmap.getWidth() - margin, table_startY,
						paint_line);

				// バーの下端
				SetY = table_startY + table_graph_height_1px * 3f / 5f;
				canvas.drawLine(margin + unit_of_hour, SetY, bitmap.getWidth() - margin, SetY,
						paint_line);

				// Hour lines span only the bar area: 24 lines from the grid's left edge at mso
				// spacing, with the right frame line closing the last hour.
				float sx = margin + unit_of_hour;
				for (int l = 0; l < 24; l++) {
					canvas.drawLine(sx, table_startY, sx, SetY,
							paint_line);
					sx += mso;
				}

				// After the seventh row, SetY holds the table bottom used for the closing line and
				// the lower hour labels.
				SetY = table_startY + table_graph_height_1px;

				table_startY = SetY;
				calendar.add(Calendar.DATE, 1);
			}

			canvas.drawLine(margin, SetY, bitmap.getWidth() - margin, SetY,
					paint_line);
			fontMetrics = text_paint_Small.getFontMetrics();
			top = fontMetrics.ascent;// 一番上
			baseline = fontMetrics.descent;// 中心基準線
			bottom = fontMetrics.bottom;// 一番下
			SetY += -top + 3;
			// 下側の時間を描画
			float start_sx = margin + unit_of_hour;
			for (String s : str) {
				moji = s;
				unit_width = text_paint_Small.measureText(moji);
				canvas.drawText(moji, (start_sx - unit_width / 2), SetY, text_paint_Small);
				start_sx += mso * 2;
			}
			// Leaves a margin below the lower hour labels before the second table's header.
			SetY += bottom - baseline + margin;
		}

		return bitmap;
	}

}

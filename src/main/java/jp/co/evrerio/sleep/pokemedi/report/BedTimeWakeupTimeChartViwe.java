/*
 * Draws a 24-hour clock chart of when tracked sleep sessions began and ended. setChartBitmap
 * stores the session list, which must be set before the view first draws because onDraw walks it.
 * Every onDraw renders a fresh view-sized bitmap through GenerateImage. The day is cut into 120
 * twelve-minute slots running clockwise from midnight at the top, and each slot is a short radial
 * bar coloured by whether sessions started, ended, or both in it. Hour dots, three-hourly labels,
 * a light lower and dark upper half-disc, and sun and moon icons complete the face.
 */
package jp.co.evrerio.sleep.pokemedi.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.tracking.TrackingData;

public class BedTimeWakeupTimeChartViwe extends View {
	/**
	 * Slots per hour; across 24 hours this gives 120 slots of 12 minutes each, so it must divide
	 * 60 evenly.
	 */
	private static final int HOUR_SPLIT_COUNT = 5;
	private static final int DAY_SPLIT_COUNT = (HOUR_SPLIT_COUNT * 24);
	private static final int HOUR_SPLIT_MINUTES = (60 / HOUR_SPLIT_COUNT);

	private Bitmap chart;
	private float density;
	private int mAavgStartSleepTime;
	private int mAvgWakeUpTime;
	private List<TrackingData> mTrackingDataList;

	public BedTimeWakeupTimeChartViwe(Context context) {
		super(context);
		getDensity(context);
	}

	public BedTimeWakeupTimeChartViwe(Context context, AttributeSet attrs) {
		super(context, attrs);
		getDensity(context);
	}

	private void getDensity(Context ctx) {
		density = ctx.getResources().getDisplayMetrics().density;
	}

	public void setChartBitmap(List<TrackingData> lm, int avg_start_sleep_time, int avg_wake_up_time) {
		mTrackingDataList = lm;
		mAavgStartSleepTime = avg_start_sleep_time;
		mAvgWakeUpTime = avg_wake_up_time;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The bitmap is rebuilt on every draw and is exactly as wide as the view, so the
		// horizontal offset below is 0; the centring comes from the translate inside
		// GenerateImage.
		chart = GenerateImage(getWidth(), getHeight());
		canvas.drawBitmap(chart, (getWidth() - chart.getWidth()) / 2, 0, null);
	}

	private android.graphics.Bitmap GenerateImage(int width, int height) {
		//////////////////////////////////////
		// 外周の円弧のペイント
		final Paint baseBarPaint = new Paint();
		baseBarPaint.setColor(Color.parseColor("#d5d5d5"));
		baseBarPaint.setStyle(Paint.Style.STROKE);
		baseBarPaint.setStrokeWidth(3f * density);
		baseBarPaint.setAntiAlias(true);

		final Paint baseTimeLabel = new Paint();
		baseTimeLabel.setColor(getResources().getColor(R.color.report_base_text));
		baseTimeLabel.setStyle(Paint.Style.FILL);
		baseTimeLabel.setAntiAlias(true);

		final Paint avgLabel = new Paint();
		avgLabel.setColor(getResources().getColor(R.color.report_base_text));
		avgLabel.setStyle(Paint.Style.STROKE);
		avgLabel.setAntiAlias(true);

		//////////////////////////////////////
		// 外周円弧補助用の点のペイント
		final Paint baseDot = new Paint();
		baseDot.setColor(Color.parseColor("#4cffffff"));
		baseDot.setStyle(Paint.Style.FILL);
		baseDot.setAntiAlias(true);

		//////////////////////////////////////
		// 昼夜情報
		final Paint wakeArc = new Paint();
		wakeArc.setColor(Color.parseColor("#19ffffff"));
		wakeArc.setStyle(Paint.Style.FILL);
		wakeArc.setAntiAlias(true);

		final Paint bedArc = new Paint();
		bedArc.setColor(Color.parseColor("#19000000"));
		bedArc.setStyle(Paint.Style.FILL);
		bedArc.setAntiAlias(true);
		// 各ペイントはここまで
		//////////////////////////////////////

		int view_height = height;
		int width_or_height;
		int tracking_count = 0;

		if (width < height) width_or_height = width;
		else width_or_height = view_height;
		// The radius budget is half the shorter side, and every length below is in units of
		// maxline/100; for example, a 400x600 view gives maxline 200 and unit 2.
		int maxline = width_or_height / 2;


		Bitmap rankdata = Bitmap.createBitmap(width, view_height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(rankdata);
		// Moves the origin to the centre so all geometry below is polar around (0,0).
		canvas.translate(width / 2, view_height / 2);

		float unit = maxline / 100f;
		float textSize = unit * 10;
		baseTimeLabel.setTextSize(textSize);
		avgLabel.setTextSize(textSize * 0.8f);
		// The bar thickness is the circumference at radius 30 units split into 120 slots: with
		// unit 2 that is 2π·60/120 ≈ 3.14 px.
		baseBarPaint.setStrokeWidth((float) (Math.PI * 2 * unit * 30 / DAY_SPLIT_COUNT));

		Paint.FontMetrics fontMetrics = baseTimeLabel.getFontMetrics();
		// 上位4bit: 開始時刻の件数, 下位4bit: 終了時刻の件数
		byte[] barValueArray = new byte[DAY_SPLIT_COUNT];
		Calendar startTrackingCal = Calendar.getInstance();
		Calendar endTrackingCal = Calendar.getInstance();

		// Each session's start and end become a minute of the day and then a slot: 23:30 gives
		// 1410/12 = slot 117, and 06:05 gives 365/12 = slot 30. Times are read in the device's
		// default time zone.
		for (int i = 0; i < mTrackingDataList.size(); i++) {
			TrackingData trackingData = mTrackingDataList.get(i);
			startTrackingCal.setTimeInMillis(trackingData.getStartDate());
			endTrackingCal.setTimeInMillis(trackingData.getEndDate());

			int startMinute = startTrackingCal.get(Calendar.HOUR_OF_DAY) * 60 +
					startTrackingCal.get(Calendar.MINUTE);
			int endMinute = endTrackingCal.get(Calendar.HOUR_OF_DAY) * 60 +
					endTrackingCal.get(Calendar.MINUTE);
			// 分をバーのインデックスに変換
			startMinute /= HOUR_SPLIT_MINUTES;
			endMinute /= HOUR_SPLIT_MINUTES;
			// Only sessions with an id other than -1, a nonzero start time and the active flag are
			// counted; the slot indices computed above are used only inside this check.
			if (trackingData.getId() != -1 && // ID
					trackingData.getStartDate() != 0 && // 開始時刻
					trackingData.isActive()) {

				// 開始時刻の件数（最大3）
				int valueLeftOfHistogram = (barValueArray[startMinute] >> 4) & 0x0F;
				// Each nibble saturates at 3, so further sessions in the same slot leave it
				// unchanged and never spill into the other half of the byte. A start and an end in
				// the same slot set both nibbles.
				if (valueLeftOfHistogram < 3) {
					valueLeftOfHistogram++;
					barValueArray[startMinute] = (byte) (
							(barValueArray[startMinute] & 0x0F) | (valueLeftOfHistogram << 4)
					);
				}

				// 終了時刻の件数（最大3）
				int valueRightOfHistogram = barValueArray[endMinute] & 0x0F;
				if (valueRightOfHistogram < 3) {
					valueRightOfHistogram++;
					barValueArray[endMinute] = (byte) (
							(barValueArray[endMinute] & 0xF0) | valueRightOfHistogram
					);
				}
				tracking_count++;
			}
		}

		for (int i = 0; i < DAY_SPLIT_COUNT; i++) {

			// The -π/2 offset puts slot 0 (midnight) at the top, and because canvas y points down,
			// slots run clockwise; for example, slot 30 (06:00) sits at 3 o'clock.
			double degree = -Math.PI / 2;
			double cosval = Math.cos(i * 2d * Math.PI / DAY_SPLIT_COUNT
					// 0時を真上にする
					+ degree);
			double sinval = Math.sin(i * 2d * Math.PI / DAY_SPLIT_COUNT
					// 0時を真上にする
					+ degree);
			float headx = Math.round(unit * 90 * cosval);
			float heady = Math.round(unit * 90 * sinval);

			float path1StartX = Math.round(unit * 60 * cosval);
			float path1StartY = Math.round(unit * 60 * sinval);

			float path1EndX = Math.round(unit * 79 * cosval);
			float path1EndY = Math.round(unit * 79 * sinval);

			// side1 is the start count from the high nibble and side2 is the end count from the
			// low nibble.
			int side1 = (barValueArray[i] >> 4) & 0x0F;
			int side2 = barValueArray[i] & 0x0F;

			// The colour shows which events happened in the slot, not how many: faint white when
			// empty, green for starts only, yellow for ends only, dark red when both occurred.
			if (side1 == 0 && side2 == 0) {
				baseBarPaint.setColor(Color.parseColor("#4cffffff"));
			}
			else if (side1 >= 1 && side2 == 0) {
				//bedTime
				baseBarPaint.setColor(Color.parseColor("#00ff00"));
			}
			else if (side1 == 0 && side2 >= 1) {
				//wakeupTime
				baseBarPaint.setColor(Color.parseColor("#eaff00"));
			}
			else if (side1 != 0 && side2 != 0) {
				baseBarPaint.setColor(Color.parseColor("#813f3f"));
			}

			// Each bar runs radially from 60 to 79 units.
			canvas.drawLine(path1StartX, path1StartY,
					path1EndX, path1EndY
					, baseBarPaint);

			//背景の時刻ラベル
			if (i % HOUR_SPLIT_COUNT == 0) {
				// A label is drawn every 15 slots, that is every three hours (0, 3, … 21). It is
				// shifted left by half its width and its baseline set so the text's vertical
				// middle lands on the point at radius 90. The dot below is drawn once per hour at
				// radius 81.
				if (i % (HOUR_SPLIT_COUNT * 3) == 0) {
					String label_str = new StringBuilder().append(i / HOUR_SPLIT_COUNT).toString();
					float textWidth = baseTimeLabel.measureText(label_str);
					float getTextHeight = (fontMetrics.descent - fontMetrics.ascent);

					// 補正
					float baseX = headx - (textWidth / 2f);
					float baseY = (getTextHeight / 2f) + heady - fontMetrics.descent;

					canvas.drawText(label_str, baseX, baseY, baseTimeLabel);
				}

				//外周補助点のペイント
				canvas.drawCircle(Math.round(unit * 81 * cosval), Math.round(unit * 81 * sinval), 1 * unit, baseDot);
			}
		}

		// A 52-unit disc inside the bars: Android measures angles clockwise from 3 o'clock, so
		// 0–180° fills the lower half in the light paint and 180–360° the upper half in the dark
		// paint.
		RectF oval1 = new RectF(
				-unit * 52
				, -unit * 52
				, (float) 52 * unit
				, (float) 52 * unit);
		canvas.drawArc(oval1, 0.0f, 180.0f, true, wakeArc);
		canvas.drawArc(oval1, 180.0f, 180.0f, true, bedArc);

		Drawable sunDrawable = getResources().getDrawable(R.drawable.sun);
		// The sun is 18 units square, centred horizontally and 20 to 38 units below the centre in
		// the light half; the moon mirrors it above the centre in the dark half.
		sunDrawable.setBounds((int) (-unit * 18 / 2)
				, (int) (unit * 20)
				, (int) (unit * 18 / 2)
				, (int) (unit * 20 + unit * 18));
		sunDrawable.draw(canvas);

		Drawable moonDrawable = getResources().getDrawable(R.drawable.moon);
		moonDrawable.setBounds((int) (-unit * 18 / 2)
				, (int) (-unit * 38)
				, (int) (unit * 18 / 2)
				, (int) (-unit * 20));
		moonDrawable.draw(canvas);

		avgLabel.getFontMetrics();

		return rankdata;
	}
}

/*
 * Draws a 24-hour dial with midnight at the top, where each of 120 twelve-minute slots is a radial
 * tick coloured by whether any tracked sleep began or ended in that slot, with day and night
 * half-discs inside. setChartBitmap must run before the view is drawn, because onDraw rebuilds the
 * whole bitmap from mTrackingDataList on every pass. GenerateImage lays everything out in units of
 * one hundredth of half the shorter view side, so the dial scales to the view.
 */
package jp.co.evrerio.sleep.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.Calendar;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;
import jp.co.evrerio.sleep.tracking.TrackingData;

/**
 * 就寝、起床時間トラッキングチャート
 */
public class BedTimeWakeupTimeChartViwe extends View {

    private Bitmap chart;
    private int mAavgStartSleepTime;
    private int mAvgWakeUpTime;
    private float density;
    private List<TrackingData> mTrackingDataList;

    // 1日当たりの分割数(12分)
    private static final int DAY_SPLIT_COUNT = 24 * 5;

    // 1時間当たりの分割数(5個)
    private static final int HOUR_SPLIT_COUNT = 60 / 12;

    /**
     * Minutes per slot: 60 / 5 = 12.
     */
    private static final int HOUR_SPLIT_MINUTES = 60 / HOUR_SPLIT_COUNT;

    public BedTimeWakeupTimeChartViwe(Context context) {
        super(context);
        getDensity(context);
    }
    public BedTimeWakeupTimeChartViwe(Context context, AttributeSet attr){
        super(context, attr);
        getDensity(context);
    }

    private void getDensity(Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
    }

    public void setChartBitmap(List<TrackingData> trackingData, int avg_start_sleep_time, int avg_wake_up_time) {
        mTrackingDataList = trackingData;
        mAavgStartSleepTime = avg_start_sleep_time;
        mAvgWakeUpTime = avg_wake_up_time;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmap is as wide as the view, so the horizontal offset below is 0.
        chart = GenerateImage(getWidth(), getHeight());
        canvas.drawBitmap(
                chart,
                (getWidth() - chart.getWidth()) / 2,
                0,
                null);
    }

    /**
     * チャート画像を生成する
     */
    private Bitmap GenerateImage(int width, int height){

        // ドーナツの線用のペイント
        Paint strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor("#d5d5d5"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3.0f * density);
        strokePaint.setAntiAlias(true);

        // テキストペイント
        Paint textPaint = new Paint();
        textPaint.setColor(getResources().getColor(R.color.report_base_text));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        Paint textPaint2 = new Paint();
        textPaint2.setColor(getResources().getColor(R.color.report_base_text));
        textPaint2.setStyle(Paint.Style.STROKE);
        textPaint2.setAntiAlias(true);

        // ドットパイント
        Paint dotPaint = new Paint();
        dotPaint.setColor(Color.parseColor("#4cffffff"));
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setAntiAlias(true);

        // 昼背景ペイント
        Paint skyPaint1 = new Paint();
        skyPaint1.setColor(Color.parseColor("#19ffffff"));
        skyPaint1.setStyle(Paint.Style.FILL);
        skyPaint1.setAntiAlias(true);

        //夜背景ペイント
        Paint skyPaint2 = new Paint();
        skyPaint2.setColor(Color.parseColor("#19000000"));
        skyPaint2.setStyle(Paint.Style.FILL);
        skyPaint2.setAntiAlias(true);

        //画面幅を算出
        int mWidth = width < height ? width : height;
        mWidth /= 2;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.translate(width / 2, height / 2);

        float offset = 100f;
        float scale = mWidth / offset;
        double r = 60f * scale;

        // 時刻の文字サイズ
        float textSize = 10f * scale;

        textPaint.setTextSize(textSize);
        textPaint2.setTextSize(textSize * 0.8f);
        // Half of one slot's arc length at the inner radius (2 * pi * r / 120), so ticks leave
        // gaps; for r = 180 this is about 4.71 px.
        strokePaint.setStrokeWidth((float) ((r * Math.PI) / DAY_SPLIT_COUNT));

        // 文字を縦方向に中央寄せにするための補正分
        Paint.FontMetrics fm = textPaint.getFontMetrics();

        // 各分割の起床・就寝の回数の配列
        // 1バイトに12分毎の状態を圧縮して格納。バイナリ配列の上位4bitに就寝時の回数、下位4bitに起床時の回数を格納。
        byte minutes[] = new byte[DAY_SPLIT_COUNT];

        // 12分毎のトラッキングデータの数をカウントする。
        Calendar startCal = Calendar.getInstance();
        Calendar endCal = Calendar.getInstance();
        for (int i = 0; i < mTrackingDataList.size(); i++) {
            TrackingData data = mTrackingDataList.get(i);
            startCal.setTimeInMillis(data.getStartDate());
            endCal.setTimeInMillis(data.getEndDate());
            // Only the time of day is used, so a minute-of-day such as 23:30 = 1410 maps to slot
            // 1410 / 12 = 117.
            int sleep_min = startCal.get(Calendar.HOUR_OF_DAY) * 60 + startCal.get(Calendar.MINUTE);
            int wakeup_min = endCal.get(Calendar.HOUR_OF_DAY) * 60 + endCal.get(Calendar.MINUTE);
            int sleep_index = sleep_min / HOUR_SPLIT_MINUTES;
            int wakeup_index = wakeup_min / HOUR_SPLIT_MINUTES;

            // Entries with id -1, a zero start or an inactive flag add nothing to the counts.
            if(data.getId() == -1 || data.getStartDate() == 0 || !data.isActive()) {
                // 未入力分はスキップ
                continue;
            }

            // Each nibble is capped at 3, so the high nibble never reaches the byte's sign bit and
            // the shifts read it back unchanged; for example, 0x21 means two sleeps and one
            // wake-up.
            if (((minutes[sleep_index] >> 4) & 0x0f) < 3) {
                // 就寝時の回数が+1
                minutes[sleep_index] = (byte) ((((minutes[sleep_index] >> 4) & 0x0f) + 1) << 4 | (minutes[sleep_index] & 0x0f));
            }
            // Wake-ups go in the low nibble with the same cap of 3.
            if ((minutes[wakeup_index] & 0x0f) < 3) {
                // 起床時の回数が+1
                minutes[wakeup_index] = (byte) (minutes[wakeup_index] & 0xf0 | ((minutes[wakeup_index] & 0x0f) + 1));
            }
        }

        // 1周分の線を描く
        for (int i = 0; i < DAY_SPLIT_COUNT; i++) {
            // 最初を12時にするために補正角度を引く
            double angle = (i * 2 * Math.PI) / DAY_SPLIT_COUNT + (-(Math.PI/2));

            // 原点はCanvasの中心(math.cos)なので、anglの基点は3時方向(0度)
            double x = Math.cos(angle);
            double y = Math.sin(angle);

            // 1分割あたりの時刻の位置
            float linePosX = Math.round((scale * 90f) * x);
            float linePosY = Math.round((scale * 90f) * y);

            // ドーナツの線開始
            float startX = Math.round(r * x);
            float startY = Math.round(r * y);
            float endX = Math.round((scale * 79f) * x);
            float endY = Math.round((scale * 79f) * y);

            // 起床・就寝回数の取り出し
            int sleepTimes = (minutes[i] >> 4) & 0x0f;
            int wakeupTimes = minutes[i] & 0x0f;

            // 1分割あたりのの分布で色を変える
            if (sleepTimes == 0 && wakeupTimes == 0) {
                // 就寝・起床の回数ともに0
                strokePaint.setColor(Color.parseColor("#4cffffff")); // 何も無い所
            } else if (sleepTimes >= 1 && wakeupTimes == 0) {
                // 就寝の回数のみ
                strokePaint.setColor(Color.parseColor("#00ff00"));
            } else if(sleepTimes == 0 && wakeupTimes >= 1) {
                // 起床の回数のみ
                strokePaint.setColor(Color.parseColor("#eaff00"));
            } else if(sleepTimes != 0 && wakeupTimes != 0) {
                // 就寝・起床の回数ともに1以上
                strokePaint.setColor(Color.parseColor("#813f3f"));
            }

            // ドーナツの線を描画
            canvas.drawLine(startX, startY, endX, endY, strokePaint);

            // 60分毎の処理　ドット・時刻のテキストを描く
            if(i % HOUR_SPLIT_COUNT == 0) {
                // 3時間毎の処理　時刻のテキストを描く
                if(i % (HOUR_SPLIT_COUNT * 3) == 0) {
                    String text = String.valueOf(i / HOUR_SPLIT_COUNT);
                    float strWidth = textPaint.measureText(text); // 文字列の描画幅を取得する
                    // The label text is i / 5, giving hours 0, 3, ... 21 at slots that are
                    // multiples of 15. The baseline shift centres the glyph box vertically on the
                    // label point.
                    canvas.drawText(text, linePosX - strWidth / 2f, linePosY + ((fm.descent - fm.ascent) / 2) - fm.descent, textPaint);
                }

                // 1時間毎にドットを書く
                float posX = Math.round((scale * 81f) * x);
                float posY = Math.round((scale * 81f) * y);
                float circleRadius = 1.0f * scale;
                canvas.drawCircle(posX, posY, circleRadius, dotPaint);
            }
        }
        // Bounding square, radius 52 units, of the disc inside the tick ring.
        float left = (-scale) * 52f;   // ドーナツの内径(未満)
        float right = scale * 52f;     // ドーナツの内径
        float top = (-scale) * 52f;
        float bottom = scale * 52f;
        RectF rect = new RectF(left, top, right, bottom);

        // 昼背景の画用紙
        canvas.drawArc(rect, 0, 180, true, skyPaint1);

        // 夜背景の画用紙
        canvas.drawArc(rect, 180, 180, true, skyPaint2);

        // 太陽マークの表示
        Drawable image = getResources().getDrawable(R.drawable.sun);
        // Icons are 18 units square and centred horizontally; the sun spans 20 to 38 units below
        // centre, in the day half.
        int drawableSize = 18;
        int clockLeft = (int) (((-scale) * drawableSize) / 2);
        int clockRight = (int) ((scale * drawableSize) / 2);
        int clockTop = (int) (scale * 20);
        int clockBottom = (int) (scale * 20 + scale * drawableSize);
        image.setBounds(clockLeft, clockTop, clockRight, clockBottom);
        image.draw(canvas);

        Drawable moonImage = getResources().getDrawable(R.drawable.moon);

        int clockMoonLeft = (int) (((-scale) * drawableSize) / 2);
        int clockMoonRight = (int) ((scale * drawableSize) / 2);
        // The moon mirrors the sun, spanning 38 to 20 units above centre in the night half.
        int clockMoonTop = (int) ((-scale) * 38);
        int clockMoonBottom = (int) ((-scale) * 20);
        moonImage.setBounds(clockMoonLeft, clockMoonTop, clockMoonRight, clockMoonBottom);
        moonImage.draw(canvas);

        textPaint2.getFontMetrics();

        return bitmap;
    }
}

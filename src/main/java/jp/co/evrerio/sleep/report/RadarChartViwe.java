/*
 * Custom View that draws a radar chart from the values and labels given to setChartBitmap, or from
 * six placeholder values of -1 labelled "Test" if none were set before drawing. onDraw hands the
 * current lists to GenerateImage. It sizes text from the view height and fits the radius to the
 * space left beside the labels. It then moves the origin to the view centre and, for each axis,
 * draws the label, the value and a spoke while collecting polygon points. After the loop the
 * polygons are closed and drawn: four grid rings, the filled data shape and the outer frame.
 */
package jp.co.evrerio.sleep.report;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.evrerio.deepsleep.pokemedi.R;

/**
 * レーダーチャートを作成するクラス
 */
public class RadarChartViwe extends View {

	private List<String> label_list;
	private List<Float> list;
	private int mMaxValue = 5;
	/**
	 * When true, values are shown with one decimal place; otherwise as integers.
	 */
	private boolean real_flag;

	/**
	 * Display density read in the constructors; stroke widths and offsets are scaled by it.
	 */
	private float density;

	@Override
	protected void onDraw(Canvas canvas) {
		// Placeholder data keeps the chart drawable before any data is set; labels are filled only
		// if they are also absent.
		if (list == null) {
			list = new ArrayList<Float>();
			list.add(-1f);
			list.add(-1f);
			list.add(-1f);
			list.add(-1f);
			list.add(-1f);
			list.add(-1f);
			if (label_list == null) {
				label_list = new ArrayList<String>();
				for (int i = 0; i < list.size(); i++) {
					label_list.add("Test");
				}
			}
		}
		GenerateImage(canvas, list, label_list, getWidth(), getHeight(),
				mMaxValue);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 */
	public RadarChartViwe(Context context) {
		super(context);
		getDensity(context);
	}

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 * @param attrs
	 */
	public RadarChartViwe(Context context, AttributeSet attrs) {
		super(context, attrs);
		getDensity(context);
	}

	private void getDensity(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();// ディスプレイの画素密度取得用
		density = metrics.density;
	}

	/**
	 * チャートのデータを設定する
	 * 
	 * @param rank
	 * @param lable
	 * @param max_value
	 */
	public void setChartBitmap(List<Integer> rank, List<String> lable,
			int max_value) {
		// A null rank list keeps the previous values, while labels and maximum are always
		// replaced; real_flag is left as it was.
		if (rank != null) {
			list = new ArrayList<Float>();
			for (int i = 0; i < rank.size(); i++) {
				list.add((float) rank.get(i));
			}
		}

		label_list = lable;

		mMaxValue = max_value;
	}

	/**
	 * チャートのデータを設定する
	 * 
	 * @param rank
	 * @param lable
	 * @param max_value
	 * @param real_flag
	 */
	public void setChartBitmap(List<Float> rank, List<String> lable,
			int max_value, boolean real_flag) {
		// Keeps the caller's list object itself, so changes made to it later appear on the next
		// draw.
		list = rank;
		label_list = lable;
		mMaxValue = max_value;
		this.real_flag = real_flag;
	}

	/**
	 * イメージ生成
	 * 
	 * @param canvas
	 * @param rank
	 * @param lable
	 * @param width
	 * @param height
	 * @param max_value
	 */
	private void GenerateImage(Canvas canvas, List<Float> rank,
			List<String> lable, int width, int height, int max_value) {
		int centerX = width / 2;
		int centerY = height / 2;

		Paint textpaint_graph = new Paint();
		textpaint_graph.setColor(Color.parseColor("#19ffffff"));
		// スタイルを設定
		textpaint_graph.setStyle(Paint.Style.STROKE);
		textpaint_graph.setStrokeWidth(density * 1);
		textpaint_graph.setAntiAlias(true);
		Paint textpaint_base = new Paint();
		textpaint_base.setColor(Color.parseColor("#19000000"));
		// スタイルを設定
		textpaint_base.setStyle(Paint.Style.STROKE);
		textpaint_base.setStrokeWidth(density * 1);
		textpaint_base.setAntiAlias(true);
		Paint textpaint = new Paint();

		textpaint.setColor(getResources().getColor(R.color.report_base_text2)); // 色
		// スタイルを設定
		textpaint.setStyle(Paint.Style.FILL);
		// テキストサイズを設定
		textpaint.setTextSize(density * 12);
		textpaint.setAntiAlias(true);

		Paint textpaint_rank = new Paint();
		textpaint_rank.setColor(getResources()
				.getColor(R.color.report_base_text)); // 色
		// スタイルを設定
		textpaint_rank.setStyle(Paint.Style.FILL);
		// テキストサイズを設定
		textpaint_rank.setTextSize(density * 12);
		textpaint_rank.setAntiAlias(true);

		// チャートを書く基本型作成

		Paint base_paint = new Paint();
		base_paint.setColor(Color.parseColor("#78ccff"));
		// ペイントのスタイル(枠線、あるいは塗りつぶし)を設定
		base_paint.setStyle(Paint.Style.STROKE);
		// 線同士のつなぎ目を滑らかに
		base_paint.setStrokeJoin(Paint.Join.ROUND);
		base_paint.setStrokeWidth(density * 2);
		base_paint.setAntiAlias(true);

		Paint rect_paint_line = new Paint();
		rect_paint_line.setColor(Color.parseColor("#3f4fcfff"));
		// ペイントのスタイル(枠線、あるいは塗りつぶし)を設定
		rect_paint_line.setStyle(Paint.Style.FILL);
		// アンチエイリアスを指定
		rect_paint_line.setAntiAlias(true);

		Paint rank_text = new Paint();
		rank_text.setColor(getResources().getColor(R.color.report_base_text));
		// ペイントのスタイル(枠線、あるいは塗りつぶし)を設定
		rank_text.setStyle(Paint.Style.STROKE);
		rank_text.setStrokeWidth(density * 1);
		// アンチエイリアスを指定
		rank_text.setAntiAlias(true);

        Paint mLabelShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLabelShadowPaint.setStyle(Paint.Style.FILL);
        mLabelShadowPaint.setColor(Color.parseColor("#99666666"));
        mLabelShadowPaint.setMaskFilter(new BlurMaskFilter(density*3, BlurMaskFilter.Blur.NORMAL));
		
		// 高さから文字サイズを算出
		float text_size = height / 12f;
		text_size = text_size * 0.7f;
		textpaint.setTextSize(text_size);
		textpaint_rank.setTextSize(text_size);

		// 文字列の横幅を計算
		float unit_of_text_width = textpaint.measureText(lable.get(2) + "　");

		if (width < unit_of_text_width * 2 + (height - text_size * 2)) {
			// 文字サイズを変更
			text_size = width / 20f;
			text_size = text_size * 0.7f;
			textpaint.setTextSize(text_size);
			textpaint_rank.setTextSize(text_size);
			unit_of_text_width = textpaint.measureText(lable.get(2) + "　");
		}

		// 文字の横幅わかったので描画領域の計算

		// ペイントのフォント幅取得
		Paint.FontMetrics fontMetrics = textpaint.getFontMetrics();
		float top = fontMetrics.ascent;// 一番上
		float baseline = fontMetrics.descent;// 中心基準線
		float x_py = (-top + baseline);

		// x軸の描画領域を算出する
		float xs;// 描画領域幅算出（文字幅も込みにする）
        // The radius is the smaller of two sizes: half the width left after a label on each side
        // and 4 density units, and half the height left after two text lines. E.g. width 600 with
        // 100 px labels at density 2 gives (600 − 200 − 8) / 2 = 196; height 400 with 30 px lines
        // gives 170, so the radius is 170.
        int x_width2 = (int)(width - unit_of_text_width*2-density*4)/2;
		int y_width2 = (int) (((height) - (x_py * 2)) / 2f);
		if (x_width2 >= y_width2) {
			xs = y_width2;
		} else {
			xs = x_width2;
		}

		int step_count = rank.size();

		// Every point below is relative to the view centre; restore undoes the translation after
		// drawing.
		canvas.save();
		// 原点を中心に移動
		canvas.translate(centerX, centerY);

		float xe, ye, max_length, unit_width;

		int max = max_value;

		Path basepath = new Path();
		Path mainpath = new Path();
		// 円の1ステップあたりの幅を求める
		unit_width = xs / max;
		max_length = max * unit_width;

		Path shadowpath = new Path();
		Path basepath_1 = new Path();
		Path basepath_2 = new Path();
		Path basepath_3 = new Path();
		Path basepath_4 = new Path();

		for (int i = 0; i < step_count; i++) {
			// ステップ毎に描画

			// ステップの角度取得（60度の位置から開始）
			double rad = (double) i * 2 * Math.PI / step_count + Math.PI / 3;
			// コサイン
			double cos = Math.cos(rad);
			// サイン
			double sin = Math.sin(rad);

			// ラベル位置取得
			xe = Math.round((density * 2 + max_length) * cos);
			ye = Math.round((density * 2 + max_length) * sin);

			// 数値を取得
			int value = rank.get(i).intValue();
			// ラベル
			String rank_lable = lable.get(i);

			unit_of_text_width = textpaint.measureText("　");

            float rank_text_width = textpaint.measureText(rank_lable);
            // Axis 5's label is replaced by two lines from string resources; its width comes from
            // the second line, and the first is drawn one text line higher.
            if (i==5) {
                rank_text_width = textpaint.measureText(this.getContext().getString(R.string.rate_set_5_2));
            }
			
			float word_pos_x = xe;
			// Labels left of centre are shifted left by their width plus a full-width space so
			// they end before the anchor; others start a space to its right.
			if (xe < 0) {
				// 文字描画位置を左にずらす
				word_pos_x -= rank_text_width + unit_of_text_width;
			} else {
				word_pos_x += unit_of_text_width;
			}
			float word_pos_y = ye;
			if (ye < 0) {
				word_pos_y -= baseline;// 上に描画する場合は文字高さ分ずらす
			} else if (ye > 0) {
				word_pos_y = word_pos_y - top - x_py;// 下に描画する場合は文字高さ分ずらす
			}

            if (i==5) {//改行処理
                word_pos_y -= x_py;
                canvas.drawText(this.getContext().getString(R.string.rate_set_5_1), word_pos_x, word_pos_y, textpaint);
                word_pos_y += x_py;
                canvas.drawText(this.getContext().getString(R.string.rate_set_5_2), word_pos_x, word_pos_y, textpaint);
            } else {
                // 文字を描画
                canvas.drawText(rank_lable, word_pos_x, word_pos_y, textpaint);
            }
			// 数値を描画
			String value_str = "";
			// -1 marks a missing value: it is shown as a dash and plotted at the centre.
			if (value == -1) {
				value_str = "-";
			} else {
				if (real_flag) {
					String str = "";
					float f;
					// Rounds half up to one decimal via a two-decimal string: 3.46 becomes "3.46",
					// then 3.5, shown as "3.5". If parsing fails, the raw value is formatted
					// instead.
					try {
						str = String.format(Locale.JAPANESE, "%.2f", (float) rank
								.get(i));
						// 小数点の丸め合理化
						BigDecimal bd_f = new BigDecimal(str);
						// 小数点第一位で四捨五入
						bd_f = bd_f.setScale(1, BigDecimal.ROUND_HALF_UP);
						f = bd_f.floatValue();
					} catch (NumberFormatException e) {
						f = rank.get(i);
					}
					value_str = String.format(Locale.JAPANESE, "%.1f", f);
				} else {
					value_str = "" + value;
				}
			}
			float vsl = textpaint.measureText(value_str);
			// The value is centred under the label width, one text line below the label baseline.
			canvas.drawText(value_str, word_pos_x
					+ (rank_text_width - vsl) / 2, word_pos_y + x_py, textpaint_rank);

			// 基本枠取得
			xe = Math.round(cos * max_length);
			ye = Math.round(sin * max_length);
			canvas.drawLine(0, 0, xe, ye, textpaint_base);

			float main_x, main_x_1;
			float main_y, main_y_1;
			main_x = Math.round(unit_width * cos
					* (rank.get(i) != -1 ? rank.get(i) : 0));
			main_y = Math.round(unit_width * sin
					* (rank.get(i) != -1 ? rank.get(i) : 0));

			main_x_1 = Math.round(unit_width * cos
					* (rank.get(i) != -1 ? rank.get(i) : 0) + 1*density);
			main_y_1 = Math.round(unit_width * sin
					* (rank.get(i) != -1 ? rank.get(i) : 0) + 1*density);
			// Grid rings sit at 1 to 4 units whatever max_value is; the outer frame at max_value
			// is basepath.
			float base_1_x = Math.round(unit_width * cos * 1);
			float base_1_y = Math.round(unit_width * sin * 1);
			float base_2_x = Math.round(unit_width * cos * 2);
			float base_2_y = Math.round(unit_width * sin * 2);
			float base_3_x = Math.round(unit_width * cos * 3);
			float base_3_y = Math.round(unit_width * sin * 3);
			float base_4_x = Math.round(unit_width * cos * 4);
			float base_4_y = Math.round(unit_width * sin * 4);

			// The first axis starts each path and later axes extend it; close() joins the last
			// point back to the first.
			if( i == 0 ){
				basepath.moveTo(xe, ye);
				mainpath.moveTo(main_x, main_y);
				shadowpath.moveTo(main_x_1, main_y_1);
				basepath_1.moveTo(base_1_x, base_1_y);
				basepath_2.moveTo(base_2_x, base_2_y);
				basepath_3.moveTo(base_3_x, base_3_y);
				basepath_4.moveTo(base_4_x, base_4_y);
			}else{
				basepath.lineTo(xe, ye);
				mainpath.lineTo(main_x, main_y);
				shadowpath.lineTo(main_x_1, main_y_1);
				basepath_1.lineTo(base_1_x, base_1_y);
				basepath_2.lineTo(base_2_x, base_2_y);
				basepath_3.lineTo(base_3_x, base_3_y);
				basepath_4.lineTo(base_4_x, base_4_y);
			}
			

		}
		basepath.close();
		mainpath.close();
		shadowpath.close();
		basepath_1.close();
		basepath_2.close();
		basepath_3.close();
		basepath_4.close();

		// 基本枠を描画
		canvas.drawPath(basepath_1, textpaint_graph);
		canvas.drawPath(basepath_2, textpaint_graph);
		canvas.drawPath(basepath_3, textpaint_graph);
		canvas.drawPath(basepath_4, textpaint_graph);
		// メイン枠描画
		canvas.drawPath(mainpath, rect_paint_line);
		canvas.drawPath(mainpath, base_paint);
		canvas.drawPath(basepath, rank_text);

		canvas.restore();
	}
}

/*
 * Draws a radar chart with one axis per value, centred in the view. Values arrive through either
 * setChartBitmap overload, and onDraw substitutes six -1 placeholders with Test labels when no
 * values were ever set, then paints straight onto the view canvas. GenerateImage sizes the label
 * text, derives the chart radius from the room left for labels, and in one pass per axis draws the
 * name and value labels. The same pass builds the outer polygon, four guide rings and the data
 * polygon, which are stroked and filled after the loop.
 */
package jp.co.evrerio.sleep.pokemedi.report;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import jp.co.evrerio.deepsleep.pokemedi.R;

public class RadarChartViwe extends View {
	private List<Float> list;
	private List<String> label_list;
	private float density;
	/**
	 * The value that reaches the outer polygon; it defaults to 5, which lines up with the four
	 * guide rings fixed at 1 to 4.
	 */
	private int mMaxValue = 5;
	/**
	 * When true, value labels show one decimal place; otherwise they show the integer part.
	 */
	private boolean real_flag;

	public RadarChartViwe(Context context) {
		super(context);
		getDensity(context);
	}

	public RadarChartViwe(Context context, AttributeSet attrs) {
		super(context, attrs);
		getDensity(context);
	}

	private void getDensity(Context ctx) {
		density = ctx.getResources().getDisplayMetrics().density;
	}

	/**
	 * A null rank leaves the earlier values in place, while the labels and maximum are still
	 * replaced; real_flag keeps whatever it was set to before.
	 */
	public void setChartBitmap(List<Integer> rank, List<String> lable, int max_value) {
		if (
				rank != null
				) {


			list = new ArrayList<Float>();

			for (int i = 0; i < rank.size(); i++) {
				list.add((float) rank.get(i));
			}
		}

		label_list = lable;
		mMaxValue = max_value;
	}

	/**
	 * Stores the caller's list reference, so later changes to that list show up on the next draw.
	 */
	public void setChartBitmap(List<Float> rank, List<String> lable, int max_value, boolean real) {
		list = rank;
		label_list = lable;
		mMaxValue = max_value;
		real_flag = real;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Placeholders are used only while no values have ever been set: six axes all at -1, which
		// draw as - labels and collapse the data polygon to the centre. Labels are defaulted only
		// in this branch.
		if (list == null
				) {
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

		GenerateImage(canvas, list, label_list, getWidth(), getHeight(), mMaxValue);
	}

	/**
	 * lable needs an entry for every value and at least three entries, because index 2 is measured
	 * for sizing; axis 5 uses two string resources in place of its label.
	 */
	private void GenerateImage(Canvas canvas, List<Float> rank, List<String> lable, int width, int height, int max_value) {
		int area = (width);
		int area_h = height;
		int center = area / 2;

		// 補助線のペイント
		final Paint brush1 = new Paint();
		brush1.setColor(Color.parseColor("#19ffffff"));
		brush1.setStyle(Paint.Style.STROKE);
		brush1.setStrokeWidth(1 * density);
		brush1.setAntiAlias(true);

		// 補助線のペイント
		final Paint brush1_1 = new Paint();
		brush1_1.setColor(Color.parseColor("#19000000"));
		brush1_1.setStyle(Paint.Style.STROKE);
		brush1_1.setStrokeWidth(1 * density);
		brush1_1.setAntiAlias(true);

		// テキストペイント
		final Paint brush3 = new Paint();
		brush3.setColor(getResources().getColor(R.color.report_base_text2));
		brush3.setStyle(Paint.Style.STROKE);
		brush3.setTextSize(12 * density);
		brush3.setAntiAlias(true);

		// テキストペイント
		final Paint label_paint_1 = new Paint();
		label_paint_1.setColor(getResources().getColor(R.color.report_base_text));
		label_paint_1.setStyle(Paint.Style.STROKE);
		label_paint_1.setTextSize(12 * density);
		label_paint_1.setAntiAlias(true);

		// グラフ外線のペイント
		final Paint brush3_2 = new Paint();
		brush3_2.setColor(Color.parseColor("#78ccff"));
		brush3_2.setStyle(Paint.Style.STROKE);
		brush3_2.setStrokeJoin(Paint.Join.ROUND);
		brush3_2.setStrokeWidth(2 * density);
		brush3_2.setAntiAlias(true);

		// グラフ内面のペイント
		final Paint brush3_1 = new Paint();
		brush3_1.setColor(Color.parseColor("#3f4fcfff"));
		brush3_1.setStyle(Paint.Style.FILL);
		brush3_1.setAntiAlias(true);

		// 外周線のペイント
		final Paint brush4 = new Paint();
		brush4.setColor(getResources().getColor(R.color.report_base_text));
		brush4.setStyle(Paint.Style.STROKE);
		brush4.setStrokeWidth(1 * density);
		brush4.setAntiAlias(true);

		Paint rpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rpaint.setStyle(Paint.Style.FILL);  // 円の内部を塗りつぶすか
		rpaint.setColor(Color.parseColor("#99666666"));
		MaskFilter mrBlur = new BlurMaskFilter(3 * density, BlurMaskFilter.Blur.NORMAL);
		rpaint.setMaskFilter(mrBlur);

		// Label size is tied to view height; for example, a 600 px tall view gives 35 px text and
		// leaves 530 px for the chart vertically.
		float labelTextSize = (height / 12f) * 0.7f;
		float tmp_maxline = height - ((labelTextSize) * 2);

		brush3.setTextSize(labelTextSize);
		label_paint_1.setTextSize(labelTextSize);

		float side_text_size = brush3.measureText(new StringBuilder().append(lable.get(2)).append("　").toString());

		// If two side labels (label 2 plus a full-width space) plus that chart height are wider
		// than the view, the text is rescaled from the width instead; for example, 400 px wide
		// gives 14 px.
		if (area < (side_text_size * 2) + tmp_maxline) {
			int gap;
			if (width < height) gap = height - width;
			else gap = width - height;

			labelTextSize = (area / 20f) * 0.7f;

			brush3.setTextSize(labelTextSize);
			label_paint_1.setTextSize(labelTextSize);

			side_text_size = brush3.measureText(new StringBuilder().append(lable.get(2)).append("　").toString());
		}

		Paint.FontMetrics fontMetrics = brush3.getFontMetrics();
		float textHeight = fontMetrics.descent - fontMetrics.ascent;
		// The radius is the smaller of two halves: the width left after two side labels and 4 dp,
		// and the height left after two text lines.
		int maxline_width = (int) ((area - (side_text_size * 2)) - (4 * density)) / 2;
		int maxline_heigth = (int) ((area_h - (textHeight * 2)) / 2f);
		int maxline;

		if (maxline_width < maxline_heigth)
			maxline = maxline_width;
		else
			maxline = maxline_heigth;

		// The restore at the end undoes this translate, leaving the view canvas at its original
		// origin.
		canvas.save();
		canvas.translate(width / 2, height / 2);

		int n = rank.size();
		// One unit is one value step along an axis, so a value equal to max_value reaches the
		// outer polygon.
		float unit = maxline / (float) max_value;

		Path path1 = new Path();
		Path path3 = new Path();
		Path path4 = new Path();

		Path path_in1 = new Path();
		Path path_in2 = new Path();
		Path path_in3 = new Path();
		Path path_in4 = new Path();

		for (int i = 0; i < n; i++) {

			// Axis 0 starts 60° clockwise from 3 o'clock, and axes are spaced 360/n degrees apart;
			// with six axes they fall at 60°, 120° … 360°.
			double cosval = Math.cos(i * 2 * Math.PI / n + Math.PI / 3);
			double sinval = Math.sin(i * 2 * Math.PI / n + Math.PI / 3);
			// Labels are anchored 2 dp beyond the outer polygon.
			float headx = Math.round((unit * max_value + (2 * density)) * cosval);
			float heady = Math.round((unit * max_value + (2 * density)) * sinval);

			int int_rank_value = rank.get(i).intValue();
			String label_str = lable.get(i);
			// Left-side labels end one full-width space before the anchor, and right-side labels
			// start one space after it. For any nonzero y the baseline is raised by the descent,
			// because ascent + textHeight equals the descent.
			float oneTextWidth = brush3.measureText("　");
			float textWidth;
			if (i == 5)
				textWidth = brush3.measureText(getContext().getString(R.string.rate_set_5_2));
			else
				textWidth = brush3.measureText(label_str);

			// 文字 X補正
			if (headx < 0) headx -= textWidth + oneTextWidth;
			else headx += oneTextWidth;

			// 文字 Y補正
			if (heady < 0) heady -= fontMetrics.descent;
			else if (heady > 0) heady -= fontMetrics.ascent + textHeight;

			// Axis 5 draws two lines, the first one text height higher, and the value below it is
			// centred on the width of the second line.
			if (i == 5) {
				heady -= textHeight;
				canvas.drawText(getContext().getString(R.string.rate_set_5_1), headx, heady, brush3);

				heady += textHeight;
				canvas.drawText(getContext().getString(R.string.rate_set_5_2), headx, heady, brush3);
			} else
				canvas.drawText(label_str, headx, heady, brush3);

			// point rounds half up to one decimal, so 3.25 becomes 3.3. An integer part of -1
			// shows as -, and the non-real mode shows the integer part truncated toward zero.
			float point = new BigDecimal(rank.get(i)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

			if (int_rank_value == -1) {
				label_str = "-";
			} else if (real_flag) {
				label_str = String.format("%.1f", point);
			} else {
				label_str = "" + int_rank_value;
			}

			float valueTextWidth = brush3.measureText(label_str);
			// The value text is centred under the name and drawn one text height lower.
			headx += (textWidth - valueTextWidth) / 2f;
			heady += textHeight;

			canvas.drawText(label_str, headx, heady, label_paint_1);

			float path1X = Math.round((unit * max_value) * cosval);
			float path1Y = Math.round((unit * max_value) * sinval);

			canvas.drawLine(0, 0, path1X, path1Y, brush1_1);

			// A value of -1 puts its point at the centre, and other values scale linearly, so a
			// value above max_value reaches past the outer polygon.
			float path3X = Math.round((rank.get(i) != -1) ? (unit * rank.get(i)) * cosval : 0);
			float path3Y = Math.round((rank.get(i) != -1) ? (unit * rank.get(i)) * sinval : 0);

			float path4X = Math.round(((rank.get(i) != -1) ? (unit * rank.get(i)) * cosval : 0) + (1 * density));
			float path4Y = Math.round(((rank.get(i) != -1) ? (unit * rank.get(i)) * sinval : 0) + (1 * density));

			// The guide rings sit at values 1 to 4 whatever max_value is.
			float path_in1X = Math.round((unit * 1) * cosval);
			float path_in1Y = Math.round((unit * 1) * sinval);

			float path_in2X = Math.round((unit * 2) * cosval);
			float path_in2Y = Math.round((unit * 2) * sinval);

			float path_in3X = Math.round((unit * 3) * cosval);
			float path_in3Y = Math.round((unit * 3) * sinval);

			float path_in4X = Math.round((unit * 4) * cosval);
			float path_in4Y = Math.round((unit * 4) * sinval);

			// Axis 0 starts each polygon, and close() joins the last axis back to it.
			if (i == 0) {
				path1.moveTo(path1X, path1Y);
				path3.moveTo(path3X, path3Y);
				path4.moveTo(path4X, path4Y);

				path_in1.moveTo(path_in1X, path_in1Y);
				path_in2.moveTo(path_in2X, path_in2Y);
				path_in3.moveTo(path_in3X, path_in3Y);
				path_in4.moveTo(path_in4X, path_in4Y);
			} else {
				path1.lineTo(path1X, path1Y);
				path3.lineTo(path3X, path3Y);
				path4.lineTo(path4X, path4Y);

				path_in1.lineTo(path_in1X, path_in1Y);
				path_in2.lineTo(path_in2X, path_in2Y);
				path_in3.lineTo(path_in3X, path_in3Y);
				path_in4.lineTo(path_in4X, path_in4Y);
			}
		}

		path1.close();
		path3.close();
		path4.close();

		path_in1.close();
		path_in2.close();
		path_in3.close();
		path_in4.close();

		// Layering is fixed: guide rings first, then the data fill and its outline, then the outer
		// polygon on top; the spokes were already drawn inside the loop.
		canvas.drawPath(path_in1, brush1);
		canvas.drawPath(path_in2, brush1);
		canvas.drawPath(path_in3, brush1);
		canvas.drawPath(path_in4, brush1);

		canvas.drawPath(path3, brush3_1);

		canvas.drawPath(path3, brush3_2);

		canvas.drawPath(path1, brush4);

		canvas.restore();
	}
}

/*
 * Shared helpers for AChartEngine chart builders. Subclasses override initExecute to return the
 * view and use these methods to build the data and the look. buildDataset adds one XYSeries per
 * x-value array, and setXYSeries later refills those same series in the same order. The
 * buildRenderer variants create one series renderer per color, so the colors must line up index by
 * index with the series.
 */
package jp.co.evrerio.sleep.lib.chart;

import android.content.Context;

import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * グラフ作成クラスの共通処理（データセットとレンダラーの作成）
 */
public abstract class AbstractChart {

	/**
	 * 初期状態のグラフを作る（作るクラスが上書きする）
	 */
	public GraphicalView initExecute(Context context) {
		// Returns null unless a subclass overrides it.
		return null;
	}

	/**
	 * タイトルごとに1つのシリーズを作り、X値とY値を入れる
	 */
	protected XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> xValues,
			List<double[]> yValues) {
		XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
		addXYSeries(dataset, titles, xValues, yValues, 0);
		return dataset;
	}

	/**
	 * X値の配列ごとにシリーズを追加する
	 */
	protected void addXYSeries(XYMultipleSeriesDataset dataset, String[] titles, List<double[]> xValues,
			List<double[]> yValues, int scale) {
		// The number of series comes from xValues. titles and yValues need at least as many
		// entries, or indexing fails.
		for (int i = 0; i < xValues.size(); i++) {
			XYSeries series = new XYSeries(titles[i]);
			addValues(series, xValues.get(i), yValues.get(i));
			dataset.addSeries(series);
		}
	}

	/**
	 * 既存のシリーズに値を入れ直す（呼び出し側でclearしておく）
	 */
	protected void setXYSeries(XYMultipleSeriesDataset dataset, List<double[]> xValues,
			List<double[]> yValues, int scale) {
		for (int i = 0; i < xValues.size(); i++) {
			// Series i must already exist. add only appends, so without an earlier clear the new
			// points join the old ones.
			addValues(dataset.getSeriesAt(i), xValues.get(i), yValues.get(i));
		}
	}

	private void addValues(XYSeries series, double[] xV, double[] yV) {
		// Points pair up by index, with xV's length setting the count. For example, x {0,1} and y
		// {5,7} add (0,5) and (1,7).
		for (int k = 0; k < xV.length; k++) {
			series.add(xV[k], yV[k]);
		}
	}

	protected XYMultipleSeriesRenderer buildRenderer(int[] colors) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		for (int color : colors) {
			XYSeriesRenderer r = new XYSeriesRenderer();
			r.setColor(color);
			renderer.addSeriesRenderer(r);
		}
		return renderer;
	}

	protected XYMultipleSeriesRenderer buildRenderer(int[] colors, PointStyle[] styles) {
		XYMultipleSeriesRenderer renderer = buildRenderer(colors);
		// Each style goes to the renderer made for the color at the same index, so there must not
		// be more styles than colors.
		for (int i = 0; i < styles.length; i++) {
			((XYSeriesRenderer) renderer.getSeriesRendererAt(i)).setPointStyle(styles[i]);
		}
		return renderer;
	}

	protected XYMultipleSeriesRenderer buildBarRenderer(int[] colors) {
		// Bars currently use the same per-color renderers as lines.
		return buildRenderer(colors);
	}

	protected void setChartSettings(XYMultipleSeriesRenderer renderer, double xMin, double xMax,
			double yMin, double yMax, int axesColor, int labelsColor) {
		// These fixed axis ranges set the visible area.
		renderer.setXAxisMin(xMin);
		renderer.setXAxisMax(xMax);
		renderer.setYAxisMin(yMin);
		renderer.setYAxisMax(yMax);
		renderer.setAxesColor(axesColor);
		renderer.setLabelsColor(labelsColor);
	}
}

/*
 * Stand-in (stubs/) for the AChartEngine class of the same name (org.achartengine:achartengine, not served):
 * keeps the series and renderer settings the app gives it so they can be read back; a chart view draws a plain frame.
 */
package org.achartengine.chart;

public enum PointStyle {
    X, CIRCLE, TRIANGLE, SQUARE, DIAMOND, POINT
}

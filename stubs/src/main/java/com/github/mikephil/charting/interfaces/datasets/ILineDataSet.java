/*
 * Stand-in (stubs/) for the MPAndroidChart class of the same name (com.github.PhilJay:MPAndroidChart, not served):
 * keeps what the app gives it so values can be read back; a chart draws a plain frame and its x-axis labels.
 */
package com.github.mikephil.charting.interfaces.datasets;

/** The type the app lists line data sets under; LineDataSet is the one implementation. */
public interface ILineDataSet {
}

/*
 * Stand-in (stubs/) for the MPAndroidChart class of the same name (com.github.PhilJay:MPAndroidChart, not served):
 * keeps what the app gives it so values can be read back; a chart draws a plain frame and its x-axis labels.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }
}

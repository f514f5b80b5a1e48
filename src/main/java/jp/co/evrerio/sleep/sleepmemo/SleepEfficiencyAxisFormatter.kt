/*
 * Labels axis values by index into the given list, where each half of the fixed maximum advances
 * one entry.
 */
package jp.co.evrerio.sleep.sleepmemo

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter

class SleepEfficiencyAxisFormatter(leftYAxisVals: ArrayList<String>,
                                         rightYMax: Float) : IndexAxisValueFormatter(leftYAxisVals) {

    private val leftYAxisVals: ArrayList<String>
    private val rightYMax: Float

    init {
        this.leftYAxisVals = leftYAxisVals
        this.rightYMax = rightYMax
    }

    override fun getFormattedValue(value: Float): String {
        // With rightYMax 100, value 75 gives 1.5, truncated to index 1; indexes outside the list
        // produce an empty label.
        val indey = (value / rightYMax * 2).toInt()
        return if (indey >= 0 && indey < leftYAxisVals.size) {
            leftYAxisVals[indey]
        } else {
            ""
        }
    }

}

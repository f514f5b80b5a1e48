/*
 * Turns an axis value into a label from the given list; each half of the fixed rightYMax selects
 * the next entry.
 */
package jp.co.evrerio.sleep.sleepmemo

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter

class InBedTimeAxisFormatter(leftYAxisVals: ArrayList<String>,
                             rightYMax: Float) : IndexAxisValueFormatter(leftYAxisVals) {

    private val leftYAxisVals: ArrayList<String>
    private val rightYMax: Float

    init {
        this.leftYAxisVals = leftYAxisVals
        this.rightYMax = rightYMax
    }

    override fun getFormattedValue(value: Float): String {
        // For rightYMax 10, value 7 gives 1.4, truncated to index 1; out-of-range indexes return
        // an empty string.
        val indey = (value / rightYMax * 2).toInt()
        return if (indey >= 0 && indey < leftYAxisVals.size) {
            leftYAxisVals[indey]
        } else {
            ""
        }
    }

}

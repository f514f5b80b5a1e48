/*
 * Turns an axis value into a label from the given list, one entry per half of the fixed rightYMax.
 */
package jp.co.evrerio.sleep.sleepmemo

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter

class SleepTimeAxisFormatter(
    leftYAxisVals: ArrayList<String>,
    rightYMax: Float
) : IndexAxisValueFormatter(leftYAxisVals) {

    private val leftYAxisVals: ArrayList<String>
    private val rightYMax: Float

    init {
        this.leftYAxisVals = leftYAxisVals
        this.rightYMax = rightYMax
    }

    override fun getFormattedValue(value: Float): String {
        // With rightYMax 12, value 3 gives 0.5, truncated to index 0; out-of-range indexes return
        // an empty string.
        val indey = (value / rightYMax * 2).toInt()
        return if (indey >= 0 && indey < leftYAxisVals.size) {
            leftYAxisVals[indey]
        } else {
            ""
        }
    }

}

/*
 * Turns an axis value into a label from the given list; each half of the fixed rightYMax selects
 * the next entry.
 */
package jp.co.evrerio.sleep.sleepmemo

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter

class SnorePeakAxisFormatter(leftYAxisVals: ArrayList<String>,
                             rightYMax: Float) : IndexAxisValueFormatter(leftYAxisVals) {

    private val leftYAxisVals: ArrayList<String>
    private val rightYMax: Float

    init {
        this.leftYAxisVals = leftYAxisVals
        this.rightYMax = rightYMax
    }

    override fun getFormattedValue(value: Float): String {
        // With rightYMax 50, value 100 gives 4.0, index 4; indexes outside the list return an
        // empty string.
        val indey = (value / rightYMax * 2).toInt()
        return if (indey >= 0 && indey < leftYAxisVals.size) {
            leftYAxisVals[indey]
        } else {
            ""
        }
    }

}

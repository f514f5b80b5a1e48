/*
 * Labels axis values by index into the given list, scaling by the analysis fragment's
 * snoreTimeLimt, read at every call so the mapping follows its current value.
 */
package jp.co.evrerio.sleep.sleepmemo

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter

class SnoreMidAxisFormatter(leftYAxisVals: ArrayList<String>,
                            fragment: SleepMemoAnalysisFragment) : IndexAxisValueFormatter(leftYAxisVals) {

    private val leftYAxisVals: ArrayList<String>
    private val fragment: SleepMemoAnalysisFragment

    init {
        this.leftYAxisVals = leftYAxisVals
        this.fragment = fragment
    }

    override fun getFormattedValue(value: Float): String {
        // With snoreTimeLimt 20, value 5 gives 0.5, truncated to index 0; indexes outside the list
        // yield an empty label.
        val indey = (value / fragment.snoreTimeLimt * 2).toInt()
        return if (indey >= 0 && indey < leftYAxisVals.size) {
            leftYAxisVals[indey]
        } else {
            ""
        }
    }

}

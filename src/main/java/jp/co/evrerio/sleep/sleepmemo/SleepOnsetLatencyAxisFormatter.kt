/*
 * Maps an axis value to a label from the given list, scaling by a maximum read through a shared
 * float reference at each call, so later changes to it take effect.
 */
package jp.co.evrerio.sleep.sleepmemo

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import kotlin.jvm.internal.Ref

class SleepOnsetLatencyAxisFormatter(leftYAxisVals: ArrayList<String>,
                                     rightYMax: Ref.FloatRef
) : IndexAxisValueFormatter(leftYAxisVals) {

    private val leftYAxisVals: ArrayList<String>
    private val rightYMax: Ref.FloatRef

    init {
        this.leftYAxisVals = leftYAxisVals
        this.rightYMax = rightYMax
    }

    override fun getFormattedValue(value: Float): String {
        // With rightYMax.element 30, value 45 gives 3.0, index 3; indexes outside the list give an
        // empty label.
        val indey = (value / rightYMax.element * 2).toInt()
        return if (indey >= 0 && indey < leftYAxisVals.size) {
            leftYAxisVals[indey]
        } else {
            ""
        }
    }

}

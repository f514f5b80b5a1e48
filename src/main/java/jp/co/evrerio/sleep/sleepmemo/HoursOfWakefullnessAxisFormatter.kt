/*
 * Maps a chart axis value to a label from the given list by scaling it against a maximum read
 * through a shared float reference, so a later change to that maximum alters the labels.
 */
package jp.co.evrerio.sleep.sleepmemo

import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import kotlin.jvm.internal.Ref

class HoursOfWakefullnessAxisFormatter(leftYAxisVals: ArrayList<String>,
                                       rightYMax: Ref.FloatRef) : IndexAxisValueFormatter(leftYAxisVals) {

    private val leftYAxisVals: ArrayList<String>
    private val rightYMax: Ref.FloatRef

    init {
        this.leftYAxisVals = leftYAxisVals
        this.rightYMax = rightYMax
    }

    override fun getFormattedValue(value: Float): String {
        // With rightYMax.element 8, value 4 gives index 1; negative or too-large indexes yield an
        // empty label.
        val indey = (value / rightYMax.element * 2).toInt()
        return if (indey >= 0 && indey < leftYAxisVals.size) {
            leftYAxisVals[indey]
        } else {
            ""
        }
    }

}

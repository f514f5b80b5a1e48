/*
 * Holds one summary entry with an integer category, a name, a value string and an event name.
 */
package jp.co.evrerio.sleep.top

data class TopSummaryData(
    val category:Int,
    val name:String,
    val value:String,
    val eventName:String
)

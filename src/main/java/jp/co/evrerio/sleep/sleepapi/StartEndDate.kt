/*
 * Holds the two bounds of a time range as Long values.
 */
package jp.co.evrerio.sleep.sleepapi

data class StartEndDate(
    val startTime: Long,
    val endTime: Long,
)

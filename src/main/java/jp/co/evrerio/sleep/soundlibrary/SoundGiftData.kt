/*
 * Immutable record of one sound gift entry, with value-based equality and copy.
 */
package jp.co.evrerio.sleep.soundlibrary

data class SoundGiftData(
    val id: String,
    val title: String,
    val file: String,
    val c_id: String,
    val order: Int,
    val type: String
)

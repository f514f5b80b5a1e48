/*
 * Holds the alarm and lullaby category arrays parsed from JSON with kotlinx.serialization, with
 * equality and hashing based on the arrays' contents.
 */
package jp.co.evrerio.sleep.soundlibrary

import kotlinx.serialization.Serializable

@Serializable
data class SoundLibraryCategoryModel(
    // デフォルト値を指定しない＝JSONから出力されなければエラーにする
    var alarm: Array<SoundLibraryCategoryDataModel>?,
    var lull: Array<SoundLibraryCategoryDataModel>?
) {
    // Arrays are compared by content
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SoundLibraryCategoryModel

        if (!alarm.contentEquals(other.alarm)) return false
        if (!lull.contentEquals(other.lull)) return false

        return true
    }

    override fun hashCode(): Int {
        // A null array hashes as 0, and two null arrays count as equal in equals above.
        return alarm.contentHashCode() * 31 + lull.contentHashCode()
    }
}

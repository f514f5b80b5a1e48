/*
 * Holds one sound library category as a kotlinx-serializable record of nullable text fields that
 * default to empty, plus a nullable array of detail entries. Equality and hashing are written by
 * hand so the array is compared by its elements instead of by reference.
 */
package jp.co.evrerio.sleep.soundlibrary

import kotlinx.serialization.Serializable

@Serializable
data class SoundLibraryCategoryDataModel (
    var c_id: String? = "",
    var c_title_ja: String? = "",
    var c_title_en: String? = "",
    var c_position: String? = "",
    var c_image: String? = "",
    var c_free: String? = "",
    var c_present: String? = "",
    var c_new: String? = "",
    var c_list: Array<SoundLibraryDetailDataModel>?
) {
    // c_present is not part of equality or the hash code
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Also rejects null and any object of another runtime class.
        if (javaClass != other?.javaClass) return false

        other as SoundLibraryCategoryDataModel

        if (c_id != other.c_id) return false
        if (c_title_ja != other.c_title_ja) return false
        if (c_title_en != other.c_title_en) return false
        if (c_position != other.c_position) return false
        if (c_image != other.c_image) return false
        if (c_free != other.c_free) return false
        if (c_new != other.c_new) return false
        // Compares elements in order; two null arrays count as equal.
        if (!c_list.contentEquals(other.c_list)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = c_id?.hashCode() ?: 0
        result = 31 * result + (c_title_ja?.hashCode() ?: 0)
        result = 31 * result + (c_title_en?.hashCode() ?: 0)
        result = 31 * result + (c_position?.hashCode() ?: 0)
        result = 31 * result + (c_image?.hashCode() ?: 0)
        result = 31 * result + (c_free?.hashCode() ?: 0)
        result = 31 * result + (c_new?.hashCode() ?: 0)
        // contentHashCode yields 0 for a null array and agrees with contentEquals, so equal
        // objects get equal hashes.
        result = 31 * result + c_list.contentHashCode()
        return result
    }
}

/*
 * Holds one sound library entry's details as a mutable, serializable record; every string defaults
 * to empty and every flag to false.
 */
package jp.co.evrerio.sleep.soundlibrary

import kotlinx.serialization.Serializable

/**
 * Because every property has a default, decoding can omit any field; paid and new are kept as
 * strings, not booleans.
 */
@Serializable
data class SoundLibraryDetailDataModel(
    var id: String = "",
    var title: String = "",
    var credit: String = "",
    var paid: String = "",
    var new: String = "",
    var filename: String = "",
    var path: String = "",
    var download: Boolean = false,
    var present: Boolean = false,
    // サウンドに対して有料で購入済みかどうか
    var purchased: Boolean = false,
    // サウンドがプレイリストに入っているかどうか
    var inPlaylist: Boolean = false
)

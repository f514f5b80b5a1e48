/*
 * Holds an array of gift entries; the generated equals compares the array by reference.
 */
package jp.co.evrerio.sleep.soundlibrary

data class SoundGiftList(
    val list: Array<SoundGiftData>
)

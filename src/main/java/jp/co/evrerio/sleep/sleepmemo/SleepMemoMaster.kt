/*
 * Serializable record holding an id, a list position defaulting to -1, and three nullable flags.
 */
package jp.co.evrerio.sleep.sleepmemo

import java.io.Serializable

class SleepMemoMaster: Serializable {
    var isSelected: Boolean? = null
    var id: String = ""
    var list_position: Int = -1
    var isAddLayout: Boolean? = null
    var isOther: Boolean? = null
}

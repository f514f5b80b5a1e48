/*
 * Serializable pair of a device ID and device token string.
 */
package jp.co.evrerio.sleep.account

import java.io.Serializable

data class DeviceInfo (
        val device_id: String,
        val device_token: String
): Serializable

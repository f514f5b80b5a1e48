/*
 * Carries mail settings as an HTTP response bean, with empty or zero defaults.
 */
package jp.co.evrerio.sleep.util.jsonbean

/**
 * Only ezine_mail and is_recieve can be reassigned after construction.
 */
data class MailSettings(
    val step_mail: String="",
    val exist_step_mail: String="",
    var ezine_mail: String="",
    var is_recieve:Int=0
):BaseHttpResponse()

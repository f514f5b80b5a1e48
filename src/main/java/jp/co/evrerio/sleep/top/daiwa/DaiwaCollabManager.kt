/*
 * Companion functions read and extend a stored authorization expiry in the default shared
 * preferences. They also send a report's fields to the server's PDS endpoints. Every request
 * carries the same company_id header and shares one callback that accepts only result_code "0".
 * The two dialog fragments each return early when their "hide" preference is set or a copy is
 * already attached under their class-name tag.
 */
package jp.co.evrerio.sleep.top.daiwa

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import jp.co.evrerio.deepsleep.pokemedi.databinding.DaiwaDuplicateBillingDialogBinding
import jp.co.evrerio.deepsleep.pokemedi.databinding.DaiwaPortalLaunchConfirmationDialogBinding
import jp.co.evrerio.sleep.tracking.TrackingData
import jp.co.evrerio.sleep.util.ApiManager
import jp.co.evrerio.sleep.util.CommonUtil
import retrofit2.Call
import retrofit2.Response

/**
 * Collaboration with the Daiwa portal (company "1"): premium by portal authorization, whose expiry
 * is kept in preference_auth_expire_date_key, and the copy of each report in the company's
 * personal data store (PDS) through the server's collabcompany endpoints.
 */
class DaiwaCollabManager {

    companion object {
        private const val COMPANY_ID = "1"
        private const val AUTH_EXPIRE_KEY = "preference_auth_expire_date_key"
        /** A record started from the portal keeps the authorization for this long. */
        private const val AUTH_EXTEND_PERIOD = 30L * 24 * 60 * 60 * 1000

        /** isAuth is true while the stored authorization has not expired. */
        fun checkAuthorizationInformation(context: Context, onResult: (Boolean) -> Unit, onError: () -> Unit) {
            // A missing key reads as 0 and counts as no authorization.
            val expire = CommonUtil.getDefaultSharedPreferences(context).getLong(AUTH_EXPIRE_KEY, 0)
            // Validity includes the exact expiry millisecond. onResult is called synchronously
            // before this function returns.
            onResult(expire != 0L && expire >= CommonUtil.getCurrentTimeMillisDefaultSystemTime(context))
        }

        /** Extends a valid authorization; an expired or missing one stays as it is. */
        fun extendAuthExpireDate(context: Context) {
            val pref = CommonUtil.getDefaultSharedPreferences(context)
            val now = CommonUtil.getCurrentTimeMillisDefaultSystemTime(context)
            val expire = pref.getLong(AUTH_EXPIRE_KEY, 0)
            // Only a valid authorization with less than the full 30 days (2,592,000,000 ms) left
            // is moved to now + 30 days. With 10 days left it becomes 30 days. With 40 days left,
            // or already expired, it is left unchanged.
            if (expire != 0L && expire >= now && expire < now + AUTH_EXTEND_PERIOD) {
                pref.edit().putLong(AUTH_EXPIRE_KEY, now + AUTH_EXTEND_PERIOD).apply()
            }
        }

        fun insertReportData(context: Context, data: TrackingData, onSuccess: (String) -> Unit, onError: () -> Unit) {
            // Success needs a String "id" in json_param; a missing or non-String id goes to
            // onError even with result_code "0".
            ApiManager.getInstance().insertCollabCompanyPds(context, data.end_date, header(), body(data),
                callback({ param -> (param["id"] as? String)?.let { onSuccess(it) } ?: onError() }, onError))
        }

        fun updateReportData(context: Context, data: TrackingData, onSuccess: () -> Unit, onError: () -> Unit) {
            val body = body(data)
            // The record is addressed by data.company_pds_id, sent as "id" alongside the same
            // fields the insert sends.
            body["id"] = data.company_pds_id
            ApiManager.getInstance().updateCollabCompanyPds(context, data.end_date, header(), body,
                callback({ onSuccess() }, onError))
        }

        fun deleteReportData(context: Context, data: TrackingData, onSuccess: () -> Unit, onError: () -> Unit) {
            ApiManager.getInstance().deleteCollabCompanyPds(context, data.company_pds_id, header(),
                callback({ onSuccess() }, onError))
        }

        /** The stored report as "key=value" items joined with ",". */
        fun getReportData(context: Context, data: TrackingData, onSuccess: (String) -> Unit, onError: () -> Unit) {
            ApiManager.getInstance().getCollabCompanyPds(context, data.company_pds_id, header(),
                callback({ param ->
                    val body = param["pds_body"] as? Map<*, *>
                    // pds_body must be a map. For example, {deep_sleep_time=120, end_date=X}
                    // becomes "deep_sleep_time=120,end_date=X", in the map's iteration order.
                    if (body == null) onError() else onSuccess(body.entries.joinToString(",") { "${it.key}=${it.value}" })
                }, onError))
        }

        /**
         * A new map is built on every call, so adding keys for one request cannot leak into
         * another.
         */
        private fun header(): MutableMap<String, Any?> = mutableMapOf("company_id" to COMPANY_ID)

        private fun body(data: TrackingData): MutableMap<String, Any?> = mutableMapOf(
            "start_date" to data.start_date,
            "end_date" to data.end_date,
            "tracking_start_date" to data.tracking_start_date,
            "tracking_end_date" to data.tracking_end_date,
            "deep_sleep_time" to data.deep_sleep_time)

        /** result_code "0" calls onSuccess with json_param; anything else, or no answer, onError. */
        private fun callback(onSuccess: (Map<String, Any>) -> Unit, onError: () -> Unit) =
            object : ApiManager.ResponseCallback<Map<String, Map<String, Any>>> {
                override fun onResponse(call: Call<Map<String, Map<String, Any>>>, response: Response<Map<String, Map<String, Any>>>) {
                    // A non-success status or a body without "json_param" goes to onError.
                    val param = if (response.isSuccessful) response.body()?.get("json_param") else null
                    if (param != null && param["result_code"] == "0") onSuccess(param) else onError()
                }

                override fun onFailure() {
                    onError()
                }
            }
    }

    /**
     * Told when the portal authorization grants premium while a store subscription runs as well:
     * the positive button opens the store's subscription management for that product type.
     */
    class DaiwaDuplicateBillingFragment : DialogFragment() {
        companion object {
            private const val SHOW_KEY = "daiwa_duplicate_billing_dialog_hide_key"

            fun showDialog(activity: FragmentActivity, premType: String) {
                // A checked "don't show again" box skips the dialog, and the tag lookup keeps a
                // second copy from being added.
                if (CommonUtil.getDefaultSharedPreferences(activity).getBoolean(SHOW_KEY, false)) return
                val fm = activity.supportFragmentManager
                if (fm.findFragmentByTag(DaiwaDuplicateBillingFragment::class.java.name) != null) return
                val f = DaiwaDuplicateBillingFragment()
                f.arguments = Bundle().apply { putString("premType", premType) }
                // commitAllowingStateLoss lets this run even after the activity has saved its
                // state, at the cost of the dialog possibly being lost on restore.
                fm.beginTransaction().add(f, DaiwaDuplicateBillingFragment::class.java.name).commitAllowingStateLoss()
            }
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val binding = DaiwaDuplicateBillingDialogBinding.inflate(layoutInflater)
            val pref = CommonUtil.getDefaultSharedPreferences(requireContext())
            // The preference follows the checkbox on every change, so unticking it before closing
            // shows the dialog again next time.
            binding.nextTimeDispCheck.setOnCheckedChangeListener { _, isChecked -> pref.edit().putBoolean(SHOW_KEY, isChecked).apply() }
            binding.positiveButton.setOnClickListener {
                dismiss()
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions")))
            }
            binding.negativeButton.setOnClickListener { dismiss() }
            // The dialog uses only the inflated layout; its buttons are the layout's own views,
            // not AlertDialog buttons.
            return AlertDialog.Builder(requireActivity()).setView(binding.root).create()
        }
    }

    /**
     * Shown on the premium screen while the portal authorization is valid: recording started now
     * counts for the portal (start_record_with_portal_launch_key) until the user declines.
     */
    class DaiwaPortalLaunchConfirmationFragment : DialogFragment() {
        companion object {
            private const val SHOW_KEY = "daiwa_portal_launch_confirmation_hide_key"

            fun showDialog(activity: FragmentActivity) {
                val pref = CommonUtil.getDefaultSharedPreferences(activity)
                val expire = pref.getLong(AUTH_EXPIRE_KEY, 0)
                // Same inclusive expiry test as checkAuthorizationInformation; an expired or
                // missing authorization, or the hide flag, shows nothing.
                if (expire == 0L || expire < CommonUtil.getCurrentTimeMillisDefaultSystemTime(activity)
                    || pref.getBoolean(SHOW_KEY, false)) return
                val fm = activity.supportFragmentManager
                if (fm.findFragmentByTag(DaiwaPortalLaunchConfirmationFragment::class.java.name) != null) return
                fm.beginTransaction().add(DaiwaPortalLaunchConfirmationFragment(), DaiwaPortalLaunchConfirmationFragment::class.java.name).commitAllowingStateLoss()
            }
        }

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val binding = DaiwaPortalLaunchConfirmationDialogBinding.inflate(layoutInflater)
            val pref = CommonUtil.getDefaultSharedPreferences(requireContext())
            binding.nextTimeDispCheck.setOnCheckedChangeListener { _, isChecked -> pref.edit().putBoolean(SHOW_KEY, isChecked).apply() }
            binding.positiveButton.setOnClickListener { dismiss() }
            binding.negativeButton.setOnClickListener {
                dismiss()
                // Declining closes the hosting activity as well as the dialog.
                requireActivity().finish()
            }
            return AlertDialog.Builder(requireActivity()).setView(binding.root).create()
        }
    }
}

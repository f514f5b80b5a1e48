/*
 * Deletes the user's account after a confirmation checkbox and dialog, then registers the device
 * as a fresh user. Tapping delete runs getAcountTying, which reads the account's link info and
 * calls deleteAccount. deleteAccount either launches the Sign in with Apple web view, whose result
 * arrives in getDeleteAppleIdContent, or calls the delete API directly. Both success paths run the
 * same local cleanup: withdraw, force-stop sync, and clear report ids under the database lock.
 * Both then call getSerialKey, which fetches a new user key, stores the login, restarts sync and
 * finishes the host activity with RESULT_OK. A progress dialog is shown before each request, and
 * failures end in error dialogs.
 */
package jp.co.evrerio.sleep.top

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Process
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.deepsleep.pokemedi.databinding.FragmentDeleteAccountBinding
import jp.co.evrerio.sleep.common.BaseApplication
import jp.co.evrerio.sleep.db.SleepDataDatabase
import jp.co.evrerio.sleep.util.ApiManager
import jp.co.evrerio.sleep.util.CommonUtil
import jp.co.evrerio.sleep.util.DialogUtil
import jp.co.evrerio.sleep.util.ToastUtil
import jp.co.evrerio.sleep.util.jsonbean.BaseHttpResponse
import jp.co.evrerio.sleep.util.jsonbean.OpneIdLink
import jp.co.evrerio.sleep.util.jsonbean.UserKeyWrapper

import retrofit2.Call
import retrofit2.Response

class DeleteAccountFragment : Fragment() {

    private var _binding: FragmentDeleteAccountBinding? = null
    /**
     * Non-null view of _binding; reading it while _binding is null throws, so it is only usable
     * from onCreateView on.
     */
    private val binding get() = _binding!!

    /**
     * Registered as a property initializer because an activity result launcher must be registered
     * before the fragment reaches the started state. The "code" extra selects the outcome. "0"
     * means deleted and repeats the cleanup of the API path. "1" is an Apple login error, "2" a
     * server error, "3" or a missing extra means no network, and "-1" means cancelled. Any other
     * string matches no branch and shows nothing.
     */
    private val getDeleteAppleIdContent =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            val activity: FragmentActivity? = activity
            // If the fragment is detached when the result arrives, nothing runs, not even the
            // progress dialog dismissal.
            if (activity != null) {
                DialogUtil.ProgressDialogFragment.dissmisDialog(activity)
                if (result.resultCode == AppCompatActivity.RESULT_OK) {
                    val intent = result.data
                    // A missing result code is handled like a network error
                    val code = intent?.getStringExtra("code") ?: "3"
                    when (code) {
                        "0" -> {
                            CommonUtil.withdraw(activity)
                            CommonUtil.forceStopSync(activity)
                            // Writes go through the shared SleepDataDatabase.lock_obj so they do
                            // not interleave with other code that locks the same object.
                            synchronized(SleepDataDatabase.lock_obj) {
                                SleepDataDatabase(activity).updateRemoveReportIdTrackingData()
                            }
                            ToastUtil.showToast(
                                activity,
                                getString(R.string.delete_jukusui_account_complete)
                            )
                            // The progress dialog was dismissed above; getSerialKey shows its own
                            // before requesting the new key.
                            getSerialKey()
                        }
                        "1" -> {
                            DialogUtil.showSimpleFragmentDialog(
                                activity,
                                "error",
                                android.R.drawable.ic_dialog_alert,
                                R.string.title_error,
                                R.string.apple_login_error
                            )
                        }
                        "2" -> {
                            DialogUtil.showSimpleFragmentDialog(
                                activity,
                                "error",
                                android.R.drawable.ic_dialog_alert,
                                R.string.title_error,
                                R.string.dialog_server_error
                            )
                        }
                        "3" -> {
                            DialogUtil.showSimpleFragmentDialog(
                                activity,
                                "error",
                                android.R.drawable.ic_dialog_alert,
                                R.string.title_error,
                                R.string.dialog_no_network
                            )
                        }
                        "-1" -> {
                            DialogUtil.showSimpleFragmentDialog(
                                activity,
                                "error",
                                android.R.drawable.ic_dialog_alert,
                                -1,
                                R.string.delete_jukusui_account_cancel
                            )
                        }
                    }
                } else {
                    // Any result other than RESULT_OK, for example the web view activity finishing
                    // without setting one, is reported as a cancellation.
                    DialogUtil.showSimpleFragmentDialog(
                        activity,
                        "error",
                        android.R.drawable.ic_dialog_alert,
                        0,
                        R.string.delete_jukusui_account_cancel
                    )
                }
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDeleteAccountBinding.inflate(inflater, container, false)
        binding.root.setBackgroundResource(R.drawable.background)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val checkBox: CheckBox = view.findViewById(R.id.deleteConfrimCheck)
        // Delete starts disabled and follows the checkbox state, so the confirmation dialog is
        // reachable only while the box is ticked.
        binding.deleteButton.isEnabled = false

        checkBox.setOnCheckedChangeListener { _, isChecked ->
            binding.deleteButton.isEnabled = isChecked
        }

        binding.toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.back, null)
        binding.toolbar.setNavigationOnClickListener {
            // When CommonUtil.oneClickEvent() returns false the tap is ignored; the delete button
            // uses the same guard.
            if (!CommonUtil.oneClickEvent()) return@setNavigationOnClickListener
            val fm: FragmentManager = parentFragmentManager
            // Back navigation pops the parent manager's back stack instead of finishing the
            // activity.
            fm.popBackStack()
        }

        binding.deleteButton.setOnClickListener {
            if (!CommonUtil.oneClickEvent()) return@setOnClickListener
            val builder: AlertDialog.Builder = AlertDialog.Builder(activity as Context)
            // Only the positive button continues; it first looks up account links to decide which
            // deletion path applies.
            builder.setMessage(R.string.delete_jukusui_account_confim_dialog_message)
                .setPositiveButton(R.string.delete_jukusui_account_confim_dialog_positive_button_label) { dialog: DialogInterface?, which: Int ->
                    getAcountTying()
                }
                .setNegativeButton(R.string.label_cancel) { dialog: DialogInterface?, which: Int -> }
            builder.show()
        }
    }

    /**
     * With isAppleId true, deletion happens in the web view activity and its outcome is handled by
     * getDeleteAppleIdContent. With false, the delete API is called and handled in the callback
     * below. In both cases the progress dialog shown here stays up until a result handler
     * dismisses it.
     */
    fun deleteAccount(isAppleId: Boolean) {
        DialogUtil.ProgressDialogFragment.showDialog(
            activity,
            getString(R.string.progress_dialog_message)
        )
        if (isAppleId) {
            getDeleteAppleIdContent.launch(
                Intent(
                    requireActivity(),
                    DeleteAccountSignInWithAppleWebViewActivity::class.java
                )
            )
        } else {
            ApiManager.getInstance()
                .deleteAccount(
                    requireActivity(),
                    object : ApiManager.ResponseCallback<Map<String, BaseHttpResponse>> {
                        override fun onResponse(
                            call: Call<Map<String, BaseHttpResponse>>,
                            response: Response<Map<String, BaseHttpResponse>>
                        ) {
                            // The anonymous callback has no activity of its own, so this reads the
                            // fragment's current activity, which is null once it is detached.
                            val activity: FragmentActivity? = activity
                            if (activity != null) {
                                if (response.isSuccessful) {
                                    // Only a "json_param" entry whose result_code is exactly "0"
                                    // counts as a deletion; a missing entry or any other code goes
                                    // to the server error dialog.
                                    val response_param: BaseHttpResponse? = response.body()!!["json_param"]
                                    if (response_param != null
                                        && response_param.result_code != null
                                        && response_param.result_code == "0") {
                                        // Same cleanup order as the Apple "0" branch: withdraw,
                                        // stop sync, then clear report ids, before a new key is
                                        // fetched.
                                        CommonUtil.withdraw(activity)
                                        CommonUtil.forceStopSync(activity)
                                        synchronized(SleepDataDatabase.lock_obj) {
                                            SleepDataDatabase(activity).updateRemoveReportIdTrackingData()
                                        }
                                        ToastUtil.showToast(
                                            activity,
                                            getString(
                                                R.string.delete_jukusui_account_complete
                                            )
                                        )
                                        // The progress dialog is not dismissed on this path;
                                        // getSerialKey shows it again and dismisses it when its
                                        // own request returns.
                                        getSerialKey()
                                    } else {
                                        DialogUtil.ProgressDialogFragment.dissmisDialog(activity)
                                        DialogUtil.showSimpleFragmentDialog(
                                            activity,
                                            "error",
                                            android.R.drawable.ic_dialog_alert,
                                            R.string.title_error,
                                            R.string.dialog_server_error
                                        )
                                    }
                                } else {
                                    DialogUtil.ProgressDialogFragment.dissmisDialog(activity)
                                    DialogUtil.showSimpleFragmentDialog(
                                        activity,
                                        "error",
                                        android.R.drawable.ic_dialog_alert,
                                        R.string.title_error,
                                        R.string.dialog_server_error
                                    )
                                }
                            }
                        }

                        // A transport failure is reported as no network, separate from the server
                        // error shown for HTTP or result code failures.
                        override fun onFailure() {
                            val activity: FragmentActivity? = activity
                            if (activity != null) {
                                DialogUtil.ProgressDialogFragment.dissmisDialog(activity)
                                DialogUtil.showSimpleFragmentDialog(
                                    activity,
                                    "error",
                                    android.R.drawable.ic_dialog_alert,
                                    R.string.title_error,
                                    R.string.dialog_no_network
                                )
                            }
                        }
                    })
        }
    }

    /**
     * Requests a new user key once the account is gone. The chain only reaches the RESULT_OK
     * finish when the reply is successful and result_code is "0". Every other outcome shows a
     * dialog whose retry calls getSerialKey again and whose other button kills the process. The
     * user therefore cannot stay on this screen without a new key.
     */
    fun getSerialKey() {
        val activity: FragmentActivity? = activity
        if (activity != null) {
            DialogUtil.ProgressDialogFragment.showDialog(
                activity,
                getString(R.string.progress_dialog_message)
            )
            ApiManager.getInstance()
                .getSerialKey(
                    activity,
                    object : ApiManager.ResponseCallback<UserKeyWrapper?> {
                        override fun onResponse(
                            call: Call<UserKeyWrapper?>,
                            response: Response<UserKeyWrapper?>
                        ) {
                            // Qualified with the fragment label because this code runs inside the
                            // anonymous callback object.
                            val activity: FragmentActivity? = this@DeleteAccountFragment.activity
                            if (activity != null) {
                                DialogUtil.ProgressDialogFragment.dissmisDialog(activity)
                                if (response.isSuccessful) {
                                    val userKeyWrapper: UserKeyWrapper = response.body()!!
                                    val response_param: UserKeyWrapper.UserKey =
                                        userKeyWrapper.json_param
                                    if (response_param.result_code != null
                                        && response_param.result_code == "0") {
                                        // Stores the returned user_key and id as the current
                                        // login; the last argument is passed as false.
                                        CommonUtil.setLogin(
                                            activity,
                                            response_param.user_key,
                                            response_param.id,
                                            false
                                        )
                                        CommonUtil
                                            .getDefaultSharedPreferences(activity)
                                            .edit()
                                            .putBoolean("first_boot_login_flag_key", true)
                                            .apply()
                                        CommonUtil.startSettingSync(activity)
                                        val baseApplication: BaseApplication = activity.application as BaseApplication
                                        baseApplication.startSyncService()
                                        // Broadcasts a sync count of 0 so that listeners reset
                                        // their pending-sync display for the new account.
                                        val intent = Intent("jp.co.evrerio.deepsleep.pokemedi_SYNC_DATA_COUNT")
                                        intent.putExtra("count", 0)
                                        // setPackage limits delivery to receivers inside this
                                        // app's own package.
                                        intent.setPackage(activity.packageName)
                                        activity.sendBroadcast(intent)
                                        activity.setResult(AppCompatActivity.RESULT_OK)
                                        activity.finish()
                                        // This return skips the retry dialog below, which
                                        // unsuccessful responses and non-"0" result codes both
                                        // fall through to.
                                        return
                                    }
                                }
                                val alertDialogBuilder =
                                    AlertDialog.Builder(activity)
                                alertDialogBuilder.setMessage(R.string.dialog_server_error)
                                    .setPositiveButton(R.string.dialog_no_network_retry) { dialog: DialogInterface?, which: Int -> getSerialKey() }
                                    .setNegativeButton(R.string.dialog_no_network_finish_app) { dialog: DialogInterface?, which: Int -> Process.killProcess(Process.myPid()) }
                                    .show()
                            }
                        }

                        override fun onFailure() {
                            val activity: FragmentActivity? = this@DeleteAccountFragment.activity
                            if (activity != null) {
                                DialogUtil.ProgressDialogFragment.dissmisDialog(activity)
                                val alertDialogBuilder =
                                    AlertDialog.Builder(activity)
                                alertDialogBuilder.setMessage(R.string.dialog_server_error)
                                    .setPositiveButton(R.string.dialog_no_network_retry) { dialog: DialogInterface?, which: Int -> getSerialKey() }
                                    .setNegativeButton(R.string.dialog_no_network_finish_app) { dialog: DialogInterface?, which: Int -> Process.killProcess(Process.myPid()) }
                                    .show()
                            }
                        }
                    })
        }
    }

    /**
     * Looks up the account's OpenID link info to pick the deletion path. A missing json_param or
     * result_code shows the no-network error dialog. A result_code of "0" calls deleteAccount. Any
     * other code only dismisses the progress dialog, and the user stays on this screen. An HTTP
     * error shows a toast and pops back to the previous screen.
     */
    fun getAcountTying() {
        DialogUtil.ProgressDialogFragment.showDialog(
            activity,
            getString(R.string.progress_dialog_message)
        )
        ApiManager.getInstance()
            .getLink(
                activity as Context,
                object : ApiManager.ResponseCallback<Map<String, OpneIdLink>> {
                    override fun onResponse(
                        call: Call<Map<String, OpneIdLink>>,
                        response: Response<Map<String, OpneIdLink>>
                    ) {
                        // If the fragment is detached by the time the reply arrives, the reply is
                        // dropped and the progress dialog is left as it is.
                        if (activity == null) return
                        DialogUtil.ProgressDialogFragment.dissmisDialog(activity)
                        if (response.isSuccessful) {
                            val json_param: OpneIdLink? = response.body()!!["json_param"]
                            if (json_param == null || json_param?.result_code == null) {
                                DialogUtil.BaseErrorDialogFragment.showDialog(
                                    activity,
                                    R.string.title_error,
                                    R.string.dialog_no_network
                                )
                                return
                            }
                            val openIdLink: OpneIdLink = json_param!!
                            val linkInfo = openIdLink.link_info

                            if (openIdLink.result_code == "0") {
                                // Only link_apple exactly 1 selects the Apple path; null, 0 or any
                                // other value uses the regular delete API. For example, link_apple
                                // = 0 leads to deleteAccount(false).
                                val isAppleId =
                                    linkInfo.link_apple != null && linkInfo.link_apple == 1
                                deleteAccount(isAppleId)
                            }
                        } else {
                            ToastUtil.showToast(activity as Context, R.string.dialog_server_error)
                            // After the server error toast, popping the back stack leaves the
                            // delete screen without attempting deletion.
                            val fragmentManager: FragmentManager = fragmentManager!!
                            fragmentManager.popBackStack()
                        }
                    }

                    override fun onFailure() {
                        // Network failure of the link lookup ends the flow here with the
                        // no-network error dialog; nothing is deleted.
                        DialogUtil.ProgressDialogFragment.dissmisDialog(activity)
                        DialogUtil.BaseErrorDialogFragment.showDialog(
                            activity,
                            R.string.title_error,
                            R.string.dialog_no_network
                        )
                    }
                })
    }
}

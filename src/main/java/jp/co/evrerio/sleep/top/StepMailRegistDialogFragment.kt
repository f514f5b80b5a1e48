/*
 * Shows a full-screen, non-cancelable dialog that collects an email address and sends it to one of
 * three server calls through ApiManager, choosing the call from the fragment arguments. With no
 * arguments it shows the step-mail texts stored as JSON and registers a new address. With a
 * MailSettings whose ezine_mail is non-empty it edits that newsletter address and its receive
 * flag, and otherwise it registers with the account address prefilled. onCreateView sets the texts
 * and listeners, and the click handler validates the address and dispatches to a request method.
 * Each request callback acts only when its call is still the one held in requestApiCall: it checks
 * for result_code 0.0, shows a toast and hands a new MailSettings to the hosting BaseTopActivity.
 */
package jp.co.evrerio.sleep.top

import android.app.Dialog
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.sleep.account.Account
import jp.co.evrerio.sleep.util.ApiManager
import jp.co.evrerio.sleep.util.CommonUtil
import jp.co.evrerio.sleep.util.DialogUtil
import jp.co.evrerio.sleep.util.ToastUtil
import jp.co.evrerio.sleep.util.jsonbean.MailSettings
import jp.co.evrerio.sleep.util.jsonbean.StepMail

import retrofit2.Call
import retrofit2.Response

//ステップメール登録ダイアログ
class StepMailRegistDialogFragment : DialogFragment() {

    // メール入力
    private lateinit var mailEditText: EditText

    // メール入力エラー用
    private lateinit var mailErrorTextView: TextView

    // 送信ボタン
    private lateinit var stepMailRegistButton: Button

    // キャンセルボタン
    private lateinit var cancelButton: Button

    // 実行中のAPIリクエスト
    private var requestApiCall: Call<Map<String?, Map<String?, Any?>?>>? = null

    // 現在登録されているメルマガアドレス
    private var currentEzineMail: String? = null

    /**
     * Builds a bare dialog with EdgeDialogTheme and no title bar; its size and background are set
     * later, in onActivityCreated, once the window exists.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(requireActivity(), R.style.EdgeDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    /**
     * Makes the window fill the screen with a transparent, undimmed background, so only the
     * inflated layout is visible. Because back presses and outside touches cannot close it, the
     * send and cancel buttons are the only ways out.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog = getDialog()!!
        dialog.window!!.setLayout(MATCH_PARENT, MATCH_PARENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setDimAmount(0.0f)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view =
            inflater.inflate(R.layout.step_mail_regist, container, false)

        // Only on API 34 and above: the left, top and right padding come from all system bars,
        // while the bottom padding comes from the navigation bar inset alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            val rootLayout = view.findViewById<View>(R.id.mainRootLayout)
            ViewCompat.setOnApplyWindowInsetsListener(rootLayout) { v, windowInsets ->
                val systemBars =
                    windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
                val navigationBar =
                    windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars())

                // Pad the root layout so it is not drawn under the system bars.
                v.setPadding(
                    systemBars.left,
                    systemBars.top,
                    systemBars.right,
                    navigationBar.bottom
                )

                // Return the insets unconsumed.
                windowInsets
            }
        }
        // Loads the STEP_MAIL JSON from the default preferences and parses it with Gson into
        // StepMail; the anonymous TypeToken supplies the target type. Its fields are only used for
        // the title and message texts below.
        val commonPrefs: SharedPreferences =
            CommonUtil.getDefaultSharedPreferences(activity)
        val json = commonPrefs.getString(
            JsonLoadManager.JsonFile.STEP_MAIL.preferenceName, ""
        )
        val jsonGson = Gson()
        val typeToken: TypeToken<StepMail> = object : TypeToken<StepMail>() {}
        val stepMail = jsonGson.fromJson<StepMail>(json, typeToken.getType())

        // Reads mailSettings and account from the arguments, using the typed getSerializable on
        // API 33 and above and the untyped form with a cast below that. Both stay null when there
        // are no arguments, and that case selects the first-run mode.
        val param_mailSettings: MailSettings?
        val account: Account?
        if (getArguments() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                param_mailSettings = requireArguments().getSerializable(
                    "mailSettings",
                    MailSettings::class.java
                )
            } else {
                param_mailSettings =
                    requireArguments().getSerializable("mailSettings") as MailSettings?
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                account = requireArguments().getSerializable("account", Account::class.java)
            } else {
                account = requireArguments().getSerializable("account") as Account?
            }
        } else {
            param_mailSettings = null
            account = null
        }

        // These lateinit fields must be assigned here, before the listeners below can run, because
        // the click handler reads mailEditText and mailErrorTextView.
        val titleTextView = view.findViewById<TextView>(R.id.titleLabel)
        val messageLabel = view.findViewById<TextView>(R.id.messageLabel)
        mailEditText = view.findViewById<EditText>(R.id.mailEditText)
        mailErrorTextView = view.findViewById<TextView>(R.id.mailErrorTextView)
        stepMailRegistButton = view.findViewById<Button>(R.id.stepMailRegistButton)
        cancelButton = view.findViewById<Button>(R.id.cancelButton)

        if (getArguments() == null) {
            titleTextView.setText(stepMail.title)
            messageLabel.setText(stepMail.message)
            cancelButton.setText(R.string.step_mail_cancel_button)
        } else {
            // Update mode reveals the extra label, checkbox and title, and prefills the current
            // address. Saving that address in currentEzineMail lets the click handler reject a
            // resubmission of the same address.
            if (param_mailSettings != null && param_mailSettings.ezine_mail.length > 0) {
                titleTextView.setText(stepMail.u_title)
                messageLabel.setText(stepMail.u_message)
                stepMailRegistButton.setText(R.string.step_mail_change_ezine_address_button)
                cancelButton.setText(R.string.label_close)
                val mailEditingMessageTextView =
                    view.findViewById<TextView>(R.id.messageUpdateLabel)
                val updateEzineReceiveCheckBox =
                    view.findViewById<CheckBox>(R.id.ezineReceiveCheck)
                val updateEzineTitleTextView =
                    view.findViewById<TextView>(R.id.updateEzineMailTitle)

                mailEditingMessageTextView.setVisibility(View.VISIBLE)
                updateEzineReceiveCheckBox.setVisibility(View.VISIBLE)
                updateEzineTitleTextView.setVisibility(View.VISIBLE)

                mailEditText.setText(param_mailSettings.ezine_mail)
                currentEzineMail = param_mailSettings.ezine_mail
                // The checked state is set before the listener is attached, so showing the stored
                // flag does not send a request. A later toggle writes 1 or 0 into is_recieve and
                // calls updatetepMail with the address passed in.
                updateEzineReceiveCheckBox.setChecked(param_mailSettings.is_recieve == 1)
                updateEzineReceiveCheckBox.setOnCheckedChangeListener { _, isChecked ->
                    param_mailSettings.is_recieve = if (isChecked) 1 else 0
                    this.updatetepMail(
                        param_mailSettings.ezine_mail,
                        isChecked
                    )
                }
            } else {
                titleTextView.setText(stepMail.e_title)
                messageLabel.setText(stepMail.e_message)
                cancelButton.setText(R.string.step_mail_cancel2_button)

                // Prefills the account's address only when it is non-null and non-empty; otherwise
                // the field stays as inflated.
                val stepMailAddress = account?.mail_address
                if (stepMailAddress != null && stepMailAddress.length > 0) {
                    mailEditText.setText(stepMailAddress)
                }
            }
        }
        // oneClickEvent gates repeated taps. The checks then run in order (empty, bad format,
        // unchanged address), and each one shows its own error text and stops.
        stepMailRegistButton.setOnClickListener(View.OnClickListener {
            if (!CommonUtil.oneClickEvent()) {
                return@OnClickListener
            }
            val mail = mailEditText.getText().toString().trim()
            if (TextUtils.isEmpty(mail)) {
                mailErrorTextView.setVisibility(View.VISIBLE)
                mailErrorTextView.setText(getString(R.string.error_mail_address_empty))
                return@OnClickListener
            }

            // A badly formed address also clears the field, whereas an empty one leaves it as it
            // is.
            if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
                mailErrorTextView.setVisibility(View.VISIBLE)
                mailErrorTextView.setText(getString(R.string.error_mail_address_invalid))
                mailEditText.setText("")
                return@OnClickListener
            }

            if (!currentEzineMail.isNullOrEmpty() && currentEzineMail == mail) {
                mailErrorTextView.setVisibility(View.VISIBLE)
                mailErrorTextView.setText(getString(R.string.error_mail_address_new))
                return@OnClickListener
            }

            // Dispatch uses the same conditions as the text setup above, so the request always
            // matches the mode the user sees.
            if (getArguments() == null) {
                this.registStepMail(mail)
            } else {
                if (param_mailSettings != null && param_mailSettings.ezine_mail.length > 0) {

                    // Before the change request is sent, the checkbox listener is removed so that
                    // setChecked(true) does not fire an update of its own. A new listener is then
                    // attached that uses currentEzineMail, which follows the address last saved
                    // successfully. The new address is sent with receive set to true.
                    val updateEzineReceiveCheckBox =
                        view.findViewById<CheckBox>(R.id.ezineReceiveCheck)
                    updateEzineReceiveCheckBox.setOnCheckedChangeListener(null)
                    updateEzineReceiveCheckBox.setChecked(true)
                    updateEzineReceiveCheckBox.setOnCheckedChangeListener { _, isChecked ->
                        param_mailSettings.is_recieve = if (isChecked) 1 else 0
                        this.updatetepMail(
                            currentEzineMail ?: param_mailSettings.ezine_mail,
                            isChecked
                        )
                    }
                    this.updatetepMail(mail, true)
                } else {
                    this.registExistStepMail(mail)
                }
            }
        })

        // Closes the dialog. Only in first-run mode does it also store first_step_mail_key as
        // true, give the activity a MailSettings with empty strings and flag 0, and show the first
        // alarm setup when permissionCheck returns false.
        cancelButton.setOnClickListener(View.OnClickListener {
            if (!CommonUtil.oneClickEvent()) {
                return@OnClickListener
            }
            dismiss()
            if (getArguments() == null) {
                val commonPrefs: SharedPreferences =
                    CommonUtil.getDefaultSharedPreferences(activity)
                commonPrefs.edit().putBoolean("first_step_mail_key", true).apply()

                val baseTopActivity = activity as BaseTopActivity?
                val defaultMailSettings = MailSettings("", "", "", 0)

                baseTopActivity?.mailSettings = defaultMailSettings

                if (!baseTopActivity!!.permissionCheck()) {
                    baseTopActivity.showFirstAlarmSet()
                }
            }
        })

        return view
    }

    /**
     * Shows the progress dialog, starts registStepMailCall and stores the call in requestApiCall,
     * so that only the response to this call is handled.
     */
    private fun registStepMail(mail: String) {
        DialogUtil.ProgressDialogFragment.showDialog(
            getActivity(),
            this.getString(R.string.progress_dialog_message)
        )

        this.requestApiCall = ApiManager.getInstance()
            .registStepMailCall(
                getContext(),
                mail,
                object : ApiManager.ResponseCallback<Map<String, Map<String, Any>>> {
                    override fun onResponse(
                        call: Call<Map<String, Map<String, Any>>>,
                        response: Response<Map<String, Map<String, Any>>>
                    ) {
                        // The progress dialog is dismissed before the other checks, so it closes
                        // even when the response is then ignored. A response is ignored when the
                        // fragment has no activity, or when a newer request has replaced
                        // requestApiCall.
                        DialogUtil.ProgressDialogFragment.dissmisDialog(
                            getActivity()
                        )
                        if (getActivity() == null) return
                        if (requestApiCall != null && requestApiCall == call) {
                            var isSheetError = true

                            // Success needs an HTTP success status, a json_param map and a
                            // result_code equal to 0.0. Gson reads JSON numbers in an untyped map
                            // as Double, so a server value of 0 compares equal to 0.0.
                            if (response.isSuccessful()) {
                                val body = response.body()

                                @Suppress("UNCHECKED_CAST")
                                val json =
                                    (body as Map<String, Any>)

                                val jsonParam =
                                    json["json_param"] as Map<String, Any>?

                                if (jsonParam != null) {
                                    if (jsonParam["result_code"] != null && jsonParam["result_code"] == 0.0) {
                                        //メール登録完了
                                        val commonPrefs: SharedPreferences =
                                            CommonUtil.getDefaultSharedPreferences(getActivity())
                                        commonPrefs.edit().putBoolean("first_step_mail_key", true)
                                            .apply()
                                        ToastUtil.showToast(
                                            getActivity(),
                                            R.string.step_mail_regist_complete
                                        )

                                        // On success the dialog closes, and the activity gets
                                        // MailSettings with the address in the first field and
                                        // flag 1. The alarm setup follows the same permissionCheck
                                        // rule as the cancel path.
                                        dismiss()
                                        val baseTopActivity =
                                            getActivity() as BaseTopActivity?
                                        val defaultMailSettings = MailSettings(
                                            mail,
                                            "",
                                            "",
                                            1
                                        )

                                        baseTopActivity?.mailSettings = defaultMailSettings

                                        if (!baseTopActivity!!.permissionCheck()) {
                                            baseTopActivity.showFirstAlarmSet()
                                        }
                                        isSheetError = false
                                    }
                                }
                            }

                            // Any other outcome, such as a non-success status, a missing
                            // json_param or a non-zero result_code, shows the server error dialog
                            // and leaves this dialog open so the user can try again.
                            if (isSheetError == true) {
                                DialogUtil.showSimpleFragmentDialog(
                                    getActivity(),
                                    "error",
                                    android.R.drawable.ic_dialog_alert, R.string.title_error,
                                    R.string.dialog_server_error
                                )
                            }
                        }
                    }

                    // Closes the progress dialog and reports a network error. Unlike onResponse,
                    // it does not compare the call with requestApiCall.
                    override fun onFailure() {
                        // エラーをダイアログで通知
                        DialogUtil.ProgressDialogFragment.dissmisDialog(
                            getActivity()
                        )
                        DialogUtil.showSimpleFragmentDialog(
                            getActivity(),
                            "error",
                            android.R.drawable.ic_dialog_alert,
                            R.string.title_error,
                            R.string.dialog_no_network
                        )
                    }
                })
    }

    /**
     * Follows the same flow as registStepMail, but sends registExistStepMailCall. On success it
     * writes no preference, puts the address in the second MailSettings field and skips the alarm
     * setup.
     */
    private fun registExistStepMail(mail: String) {
        DialogUtil.ProgressDialogFragment.showDialog(
            getActivity(),
            this.getString(R.string.progress_dialog_message)
        )

        this.requestApiCall = ApiManager.getInstance()
            .registExistStepMailCall(
                getContext(),
                mail,
                object : ApiManager.ResponseCallback<Map<String, Map<String, Any>>> {
                    override fun onResponse(
                        call: Call<Map<String, Map<String, Any>>>,
                        response: Response<Map<String, Map<String, Any>>>
                    ) {
                        DialogUtil.ProgressDialogFragment.dissmisDialog(
                            getActivity()
                        )
                        if (getActivity() == null) return
                        if (requestApiCall != null && requestApiCall == call) {
                            var isSheetError = true

                            if (response.isSuccessful()) {
                                val body = response.body()

                                @Suppress("UNCHECKED_CAST")
                                val json =
                                    (body as Map<String, Any>)

                                val jsonParam =
                                    json["json_param"] as Map<String, Any>?

                                if (jsonParam != null) {
                                    if (jsonParam["result_code"] != null && jsonParam["result_code"] == 0.0) {
                                        //メール登録完了

                                        ToastUtil.showToast(
                                            getActivity(),
                                            R.string.step_mail_regist_complete
                                        )
                                        dismiss()
                                        // This cast is non-null, unlike the nullable cast in
                                        // registStepMail.
                                        val baseTopActivity =
                                            getActivity() as BaseTopActivity
                                        baseTopActivity.mailSettings =
                                            MailSettings("", mail, "", 1)

                                        isSheetError = false
                                    }
                                }
                            }

                            if (isSheetError == true) {
                                DialogUtil.showSimpleFragmentDialog(
                                    getActivity(),
                                    "error",
                                    android.R.drawable.ic_dialog_alert, R.string.title_error,
                                    R.string.dialog_server_error
                                )
                            }
                        }
                    }

                    override fun onFailure() {
                        // エラーをダイアログで通知
                        DialogUtil.ProgressDialogFragment.dissmisDialog(
                            getActivity()
                        )
                        DialogUtil.showSimpleFragmentDialog(
                            getActivity(),
                            "error",
                            android.R.drawable.ic_dialog_alert,
                            R.string.title_error,
                            R.string.dialog_no_network
                        )
                    }
                })
    }

    /**
     * Sends the address and receive flag through updateEzine. On success the dialog stays open, so
     * the user can keep editing the address or toggling the checkbox.
     */
    private fun updatetepMail(mail: String, isCehcked: Boolean) {
        DialogUtil.ProgressDialogFragment.showDialog(
            getActivity(),
            this.getString(R.string.progress_dialog_message)
        )
        this.requestApiCall = ApiManager.getInstance()
            .updateEzine(
                getContext(),
                mail,
                isCehcked,
                object : ApiManager.ResponseCallback<Map<String, Map<String, Any>>> {
                    override fun onResponse(
                        call: Call<Map<String, Map<String, Any>>>,
                        response: Response<Map<String, Map<String, Any>>>
                    ) {
                        DialogUtil.ProgressDialogFragment.dissmisDialog(
                            getActivity()
                        )
                        // Only the latest request's response is applied. If the checkbox is
                        // toggled twice before the first reply arrives, the first reply only
                        // dismisses the progress dialog.
                        if (requestApiCall != null && requestApiCall == call) {
                            var isSheetError = true

                            if (response.isSuccessful()) {
                                val body = response.body()

                                @Suppress("UNCHECKED_CAST")
                                val json =
                                    (body as Map<String, Any>)

                                val jsonParam =
                                    json["json_param"] as Map<String, Any>?

                                if (jsonParam != null) {
                                    if (jsonParam["result_code"] != null && jsonParam["result_code"] == 0.0) {
                                        //メルマガ設定更新完了
                                        ToastUtil.showToast(
                                            getActivity(),
                                            R.string.step_mail_ezine_edit_complete
                                        )
                                        // Storing the saved address means the duplicate check
                                        // rejects it on the next send. It also means the
                                        // re-attached checkbox listener sends this address.
                                        currentEzineMail = mail
                                        // The address goes into the third MailSettings field, with
                                        // the last field set from isCehcked.
                                        val baseTopActivity =
                                            getActivity() as BaseTopActivity?
                                        val defaultMailSettings = MailSettings(
                                            "",
                                            "",
                                            mail,
                                            if (isCehcked) 1 else 0
                                        )

                                        baseTopActivity?.mailSettings = defaultMailSettings
                                        isSheetError = false
                                    }
                                }
                            }

                            if (isSheetError == true) {
                                DialogUtil.showSimpleFragmentDialog(
                                    getActivity(),
                                    "error",
                                    android.R.drawable.ic_dialog_alert, R.string.title_error,
                                    R.string.dialog_server_error
                                )
                            }
                        }
                    }

                    override fun onFailure() {
                        // エラーをダイアログで通知
                        DialogUtil.ProgressDialogFragment.dissmisDialog(
                            getActivity()
                        )
                        DialogUtil.showSimpleFragmentDialog(
                            getActivity(),
                            "error",
                            android.R.drawable.ic_dialog_alert,
                            R.string.title_error,
                            R.string.dialog_no_network
                        )
                    }
                })
    }

    companion object {
        const val TAG: String = "MailRegistDialogFragment"
    }
}

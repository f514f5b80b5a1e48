/*
 * Shows a full-screen, non-cancelable consent dialog that displays the terms of service or the
 * privacy policy in an embedded WebView and reports the user's choice to its host. The host
 * context becomes the listener in onAttach. onCreateView reads a stored flag to pick one of two
 * wordings, wires the tabs, buttons and WebView clients, then opens the terms tab. Agreeing
 * notifies the listener, dismisses the dialog and stores a preference flag, while disagreeing only
 * notifies and dismisses.
 */
package jp.co.evrerio.sleep.top

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.edit
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.sleep.util.CommonUtil

class TermsPrivacyDialog : DialogFragment() {
    interface TermsPrivacyDialogListener {
        fun onAgree()
        fun onDisagree()
    }

    /**
     * Set in onAttach. The button handlers call it with safe calls, so when it is null the
     * callback is skipped but the dialog still closes.
     */
    private var listener: TermsPrivacyDialogListener? = null

    /**
     * These four views are assigned in onCreateView. updateTabSelection, loadTerms, loadPrivacy
     * and the WebView clients read them, so none of those may run before the view is created.
     */
    private lateinit var termsTab: TextView
    private lateinit var privacyTab: TextView
    private lateinit var webView: WebView
    private lateinit var progressBar: ProgressBar

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Uses the EdgeDialogTheme style and drops the title bar. Size, background and dimming are
        // set afterwards in onActivityCreated.
        val dialog = Dialog(requireActivity(), R.style.EdgeDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog: Dialog = dialog!!
        val window = dialog.window!!
        // Fills the whole screen with a transparent background and no dimming, so the inflated
        // layout supplies all visuals.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setDimAmount(0.0f)
        // Neither back nor an outside tap closes the dialog, so it can be left only through the
        // agree or disagree button, and the disagree button is hidden for the existing-user
        // wording.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_terms_privacy, container, false)
        // Only on API 34 and above does this pad the root, so content clears the system bars at
        // the top and sides and the navigation bar at the bottom. Returning the insets passes them
        // on unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                val navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars())
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, navigationBars.bottom)
                insets
            }
        }

        // Selects the wording. True gives the new-user title and agree text and keeps the
        // description and disagree button. False, also used when the key was never written, gives
        // the existing-user title and agree text and hides both.
        val newKey = CommonUtil.getDefaultSharedPreferences(getContext()).getBoolean("consent_dialog_new_key", false)

        termsTab = view.findViewById(R.id.tab_terms)
        privacyTab = view.findViewById(R.id.tab_privacy)
        progressBar = view.findViewById(R.id.progressBar)
        // The chrome client reports progress on a 0 to 100 scale, and the bar stays hidden until a
        // load starts.
        progressBar.max = 100
        progressBar.visibility = View.GONE

        webView = view.findViewById(R.id.webview_content)

        // Hosts matching this list may open inside the WebView, and handleUrlLoading blocks every
        // other link navigation.
        val allowedDomains = listOf("sleepapp.example")

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progressBar.progress = newProgress
                // The bar is hidden once loading reaches 100 and shown for any lower value, so a
                // value of 40 shows it at 40.
                if (newProgress == 100) {
                    progressBar.visibility = View.GONE
                } else {
                    progressBar.visibility = View.VISIBLE
                }
            }
        }
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // Hides the bar even if the last progress callback stopped below 100.
                progressBar.visibility = View.GONE
            }

            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // For API 24 and above
                val url = request?.url.toString()
                return handleUrlLoading(view, url, allowedDomains)
            }

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // For API 23 and below
                url?.let { return handleUrlLoading(view, it, allowedDomains) }
                // A null URL is not intercepted, and the WebView handles it itself.
                return false
            }
        }
        // The clients are installed before any page loads, so the terms page loaded below already
        // drives the progress bar.
        webView.loadUrl("about:blank")

        val title = view.findViewById<TextView>(R.id.consentTitle)
        if (newKey) {
            title.text = getString(R.string.consent_dialog_terms_privacy_title)
        } else  {
            title.text = getString(R.string.consent_dialog_existing_users_terms_privacy_title)
        }
        val description = view.findViewById<TextView>(R.id.consentDescription)
        if (!newKey) {
            description.visibility = View.GONE;
        }
        val buttonAgree = view.findViewById<Button>(R.id.button_agree)
        if (newKey) {
            buttonAgree.text = getString(R.string.consent_dialog_agree)
        } else  {
            buttonAgree.text = getString(R.string.consent_dialog_existing_users_agree)
        }
        val buttonDisagree = view.findViewById<Button>(R.id.button_disagree)
        if (!newKey) {
            buttonDisagree.visibility = View.GONE;
        }

        // Each tab restyles both tabs and then loads its own page, replacing whatever the WebView
        // currently shows.
        termsTab.setOnClickListener {
            updateTabSelection(true)
            loadTerms()
        }

        privacyTab.setOnClickListener {
            updateTabSelection(false)
            loadPrivacy()
        }

        // The callback and dismissal run before the flag is written. The flag is stored under a
        // different key from the one read above to choose the wording.
        buttonAgree.setOnClickListener {
            listener?.onAgree()
            dismiss()

            CommonUtil.getDefaultSharedPreferences(context)
                .edit {
                    putBoolean("consent_dialog_show_key", true)
                    apply()
                }
        }

        buttonDisagree.setOnClickListener {
            listener?.onDisagree()
            dismiss()
        }

        // The dialog opens on the terms tab.
        updateTabSelection(true)
        loadTerms()

        return view
    }

    // Helper function to handle URL loading logic
    private fun handleUrlLoading(view: WebView?, url: String, allowedDomains: List<String>): Boolean {
        // Returns false to let the WebView load the URL and true to consume it. A host ending with
        // a listed entry returns false, and any other host returns true.
        val host = Uri.parse(url).host
        return if (!host.isNullOrBlank()) {
            if (allowedDomains.any { host.endsWith(it) }) {
                // Allow loading in WebView for allowed domains
                false
            } else {
                true // Consume the event, preventing WebView from loading it
            }
        } else {
            // No host (e.g., mailto:, tel:): consume the event as well
            true
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the listener. Otherwise the cast failure is rethrown with a
        // message naming the context, so attaching to any other host fails at once.
        try {
            listener = context as TermsPrivacyDialogListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement TermsPrivacyDialogListener")
        }
    }

    /**
     * Gives the chosen tab the selected background and text color and the other tab the unselected
     * ones. The colors are resolved without a theme.
     */
    private fun updateTabSelection(isTermsSelected: Boolean) {
        if (isTermsSelected) {
            termsTab.setBackgroundResource(R.drawable.consent_dialog_tab_selected_background)
            termsTab.setTextColor(resources.getColor(R.color.consent_tab_text_selected, null))
            privacyTab.setBackgroundResource(R.drawable.consent_dialog_tab_unselected_background)
            privacyTab.setTextColor(resources.getColor(R.color.consent_tab_text_unselected, null))
        } else {
            termsTab.setBackgroundResource(R.drawable.consent_dialog_tab_unselected_background)
            termsTab.setTextColor(resources.getColor(R.color.consent_tab_text_unselected, null))
            privacyTab.setBackgroundResource(R.drawable.consent_dialog_tab_selected_background)
            privacyTab.setTextColor(resources.getColor(R.color.consent_tab_text_selected, null))
        }
    }

    private fun loadTerms() {
        // Shows the bar immediately, before the first progress callback arrives, and loads the URL
        // held in a string resource.
        progressBar.visibility = View.VISIBLE
        webView.loadUrl(getString(R.string.terms_of_service_url))
    }

    /**
     * Works the same as loadTerms but uses the privacy policy URL resource.
     */
    private fun loadPrivacy() {
        progressBar.visibility = View.VISIBLE
        webView.loadUrl(getString(R.string.privacy_policy_url))
    }

}

/*
 * Shows a full-screen campaign banner dialog that is built from a JSON string map, and only while
 * the map's end date is still in the future. The companion's showDialog stores the JSON in the
 * fragment arguments and posts the add transaction through BaseActivity. It adds nothing if a
 * fragment with this class's tag is already attached. onViewCreated parses the map, requires the
 * endDate, imageUrl and url keys, and dismisses the dialog when one is missing, unparsable or
 * already reached. Otherwise it loads imageUrl into the banner button, whose tap opens url and
 * logs an analytics event. onCreateDialog makes the window untitled, transparent and full-screen.
 */
package jp.co.evrerio.sleep.top

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageButton

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.squareup.picasso.NetworkPolicy

import java.text.ParseException
import java.text.SimpleDateFormat

import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.sleep.common.BaseActivity
import jp.co.evrerio.sleep.common.BaseApplication

import org.joda.time.DateTime

class CampaignBannerDialogFragment : DialogFragment() {

    companion object {
        fun showDialog(activity:FragmentActivity, json:String){
            val fm = activity.supportFragmentManager
            // The class name serves as the fragment tag, so a second call while a banner is still
            // attached returns without stacking a duplicate dialog.
            if(fm.findFragmentByTag(CampaignBannerDialogFragment::class.java.name) != null) {
                return
            }
            val f = CampaignBannerDialogFragment()
            val args = Bundle()
            args.putString("json", json)
            f.arguments = args
            (activity as BaseActivity).post {
                fm.beginTransaction().add(f, CampaignBannerDialogFragment::class.java.name).commit()
            }
        }
    }

    private var mView: View? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        mView = inflater.inflate(R.layout.campaign_banner_dialog, null, false)
        return mView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if(arguments == null) {
            return
        }
        val json = requireArguments().getString("json") ?: return

        val gson = Gson()
        val type = object : TypeToken<Map<String, String>>() {

        }.type
        val map = gson.fromJson<Map<String, String>>(json, type)

        // endDate is parsed with this pattern in the device's default time zone and locale; text
        // that does not match raises ParseException, handled below.
        val format = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")

        if(map.containsKey("endDate") && map.containsKey("imageUrl") && map.containsKey("url")) {
            try {
                val endDateTime = DateTime(format.parse(map["endDate"]))
                // A banner is kept only while the current instant is strictly before endDate;
                // equal or past closes it at once.
                if(endDateTime.isBeforeNow || endDateTime.isEqualNow) {
                    dismiss()
                    return
                }
            } catch (e: ParseException) {
                dismiss()
                return
            }

        } else {
            dismiss()
            return
        }


        val bannerButton = view.findViewById<ImageButton>(R.id.bannerButton)
        bannerButton.setOnClickListener {
            // Exceptions from opening the URL are swallowed; the event is logged only if
            // startActivity returned, and the dialog closes either way.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(map["url"])))
                FirebaseAnalytics.getInstance(requireContext()).logEvent("campaign_interstitial", Bundle())
            } catch (e: Exception) {
            }
            dismiss()
        }
        BaseApplication.getInstance().getPicasso()
                .load(map["imageUrl"])
                .networkPolicy(NetworkPolicy.NO_STORE)
                .into(bannerButton)


        view.findViewById<ImageButton>(R.id.bannerCloseButton).setOnClickListener {
            dismiss()
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // A window feature has to be requested before the dialog's content is set, so it is done
        // here before the fragment attaches its view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        )
        return dialog
    }
}

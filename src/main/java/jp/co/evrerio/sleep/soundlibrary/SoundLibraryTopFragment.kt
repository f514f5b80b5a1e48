/*
 * Shows the sound library's top screen: a pager of category fragments with one or two pages, a
 * toggle that switches between the alarm page and the sleep-inducing page, a loading and error
 * state, and an occasional interstitial ad. onViewCreated reads the "from" argument, starts the
 * category download through the activity-scoped view model when no JSON is cached, and then
 * observes isJsonDownloaded. On success it either hands the gift arguments to
 * SoundLibraryActivity.showSoundList or installs the pager adapter. On failure it offers retry
 * dialogs. setCategoryButtons keeps the toggle's look matched to the current page, and
 * setInterstitialAd advances a counter kept in shared preferences.
 */
package jp.co.evrerio.sleep.soundlibrary

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.five_corp.ad.FiveAd
import com.five_corp.ad.FiveAdConfig
import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.deepsleep.pokemedi.databinding.FragmentSoundLibraryTopBinding
import jp.co.evrerio.sleep.alarm.AlarmKlaxon
import jp.co.evrerio.sleep.setting.InducingSoundSettingActivity
import jp.co.evrerio.sleep.top.BaseTopActivity
import jp.co.evrerio.sleep.tracking.TrackingService
import jp.co.evrerio.sleep.util.AdUtil
import jp.co.evrerio.sleep.util.CommonUtil
import kotlinx.serialization.ExperimentalSerializationApi

@OptIn(ExperimentalSerializationApi::class)
class SoundLibraryTopFragment : Fragment() {

    /**
     * Scoped to the activity, so the downloaded JSON and the load flag outlive this fragment's
     * view and are shared with other fragments in the same activity.
     */
    private val activityViewModel: SoundLibraryViewModel by activityViewModels()
    private var _binding: FragmentSoundLibraryTopBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws
     * because _binding is null.
     */
    val binding: FragmentSoundLibraryTopBinding get() = _binding!!
    /**
     * Stays true on this instance after the first onViewCreated, so only later view recreations of
     * the same fragment can reach the ad logic.
     */
    private var isCreated = false
    /**
     * Set from the load observer; while true, both toggle texts ignore taps because the pager is
     * hidden.
     */
    private var isLoadFalied = false
    /**
     * Page count and each page's sound_type depend on the caller's class name passed as from.
     */
    private class CustomPagerAdapter(fm: FragmentManager, lifeCycle: Lifecycle, val from: String) :
        FragmentStateAdapter(fm, lifeCycle) {
        override fun getItemCount(): Int {
            // For example, from SelectAlarmSoundFragment gives one ALARM page, while from
            // BaseTopActivity gives two pages.
            return if (from == SelectAlarmSoundFragment::class.java.simpleName
                || from == InducingSoundSettingActivity::class.java.simpleName
            ) {
                1
            } else {
                2
            }
        }

        override fun createFragment(position: Int): Fragment {
            val fragment = SoundLibraryCategoryFragment()

            val bundle = Bundle()
            // Caller-specific types win over position; only the generic case maps page 0 to ALARM
            // and page 1 to SLEEP_INC, which matches the indexes the toggle handlers use.
            if (from == SelectAlarmSoundFragment::class.java.simpleName) {
                bundle.putString("sound_type", "ALARM")
            } else if (from == InducingSoundSettingActivity::class.java.simpleName) {
                bundle.putString("sound_type", "SLEEP_INC")
            } else if (position == 0) {
                bundle.putString("sound_type", "ALARM")
            } else {
                bundle.putString("sound_type", "SLEEP_INC")
            }
            fragment.setArguments(bundle);

            return fragment
        }

    }

    /**
     * Restyles the toggle whenever the selected page changes.
     */
    private val pageChangeListener: ViewPager2.OnPageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                setCategoryButtons(position)
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSoundLibraryTopBinding.inflate(inflater, container, false)
        return binding.root
    }


    @OptIn(ExperimentalSerializationApi::class)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Skipped on the first view creation and whenever saved state is being restored, so the ad
        // path runs only when this instance rebuilds its view afresh, such as when it returns from
        // the back stack.
        if (isCreated && savedInstanceState == null) {
            setInterstitialAd()
        }
        isCreated = true

        // A missing argument bundle or key falls back to the BaseTopActivity name, the only value
        // that shows the switch and gives two pages.
        val from = arguments?.getString("from") ?: BaseTopActivity::class.java.simpleName

        binding.layoutSwitch.visibility =
            if (from == BaseTopActivity::class.java.simpleName) View.VISIBLE else View.GONE

        binding.btnBack.setOnClickListener {
            // Debounces repeated taps through CommonUtil.
            if (!CommonUtil.oneClickEvent()) {
                return@setOnClickListener
            }
            activity?.onBackPressed()
        }

        binding.alarmText.setOnClickListener {
            // Ignores the tap when that page is already shown, while loading, or after a failed
            // load, when the pager may have no adapter.
            if (binding.pager.currentItem == 0 || (binding.progressLayout.visibility == View.VISIBLE)  || isLoadFalied) {
                return@setOnClickListener
            }
            // The page callback also calls setCategoryButtons here, and applying the same styles
            // twice changes nothing.
            binding.pager.setCurrentItem(0, false)
            setCategoryButtons(0)
        }

        binding.lullSoundText.setOnClickListener {
            if (binding.pager.currentItem == 1 || (binding.progressLayout.visibility == View.VISIBLE) || isLoadFalied) {
                return@setOnClickListener
            }
            binding.pager.setCurrentItem(1, false)
            setCategoryButtons(1)
        }

        // Fetches only when nothing is cached; the outcome arrives through isJsonDownloaded, which
        // is observed below.
        if (activityViewModel.downloadJson == null) {
            binding.progressLayout.visibility = View.VISIBLE
            activityViewModel.getCategoryListFromServer()
        }

        // On a recreated view, an already-set flag is delivered again, so the pager is rebuilt
        // from cached data without a new request.
        activityViewModel.isJsonDownloaded.observe(viewLifecycleOwner) { isLoadFinished ->
            binding.progressLayout.visibility = View.GONE

            isLoadFalied = !isLoadFinished

            binding.pager.visibility = if (isLoadFinished) View.VISIBLE else View.GONE
            binding.tvConnectError.visibility = if (!isLoadFinished) View.VISIBLE else View.GONE

            if (isLoadFinished) {
                // On the gift path the pager is skipped: type defaults to ALARM and c_id to an
                // empty string, while id and file may be null.
                if (from == SoundGiftInfoFragment::class.java.simpleName && arguments != null) {
                    (requireActivity() as SoundLibraryActivity).showSoundList(
                        requireArguments().getString("type", "ALARM"),
                        requireArguments().getString("c_id", ""),
                        requireArguments().getString("id"),
                        requireArguments().getString("file"),
                        from
                    )
                } else {
                    // A fresh adapter is created each time the observer reports success.
                    binding.pager.adapter =
                        CustomPagerAdapter(childFragmentManager, viewLifecycleOwner.lifecycle, from)
                    // With swiping off, pages change only through the two toggle texts.
                    binding.pager.isUserInputEnabled = false
                    binding.pager.registerOnPageChangeCallback(pageChangeListener)
                }
            } else {
                // The retry handler is attached to the error text only after a failure; a retry
                // reports back through the same observer.
                binding.tvConnectError.setOnClickListener {
                    if (!CommonUtil.oneClickEvent()) {
                        return@setOnClickListener
                    }
                    // The message depends on connectivity, but both dialogs either retry the same
                    // download or finish the activity.
                    if (!CommonUtil.isConnected(requireContext())) {
                        AlertDialog.Builder(requireContext())
                            .setMessage(R.string.dialog_no_network)
                            .setPositiveButton(R.string.dialog_no_network_retry) { _, _ ->
                                binding.progressLayout.visibility = View.VISIBLE
                                activityViewModel.getCategoryListFromServer()
                            }
                            .setNegativeButton(R.string.dialog_no_network_back) { _, _ ->
                                activity?.finish()
                            }
                            .show()
                    } else {
                        AlertDialog.Builder(requireContext())
                            .setMessage(R.string.dialog_server_error)
                            .setPositiveButton(R.string.dialog_no_network_retry) { _, _ ->
                                binding.progressLayout.visibility = View.VISIBLE
                                activityViewModel.getCategoryListFromServer()
                            }
                            .setNegativeButton(R.string.dialog_no_network_back) { _, _ ->
                                activity?.finish()
                            }
                            .show()
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Must run before _binding is cleared, since binding throws once it is null.
        binding.pager.unregisterOnPageChangeCallback(pageChangeListener)
        _binding = null
    }

    /**
     * pos 0 gives the alarm text blue text on the white left shape and the other text white on the
     * transparent right shape; any other pos mirrors this.
     */
    private fun setCategoryButtons(pos: Int) {
        if (pos == 0) {
            binding.alarmText.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.composer_blue_text
                )
            )
            binding.alarmText.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.shape_report_top_layout_switch_button_left_white_round
            )
            binding.lullSoundText.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.composer_white
                )
            )
            binding.lullSoundText.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.shape_report_top_layout_switch_button_right_transparent_round
            )
        } else {
            binding.alarmText.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.composer_white
                )
            )
            binding.alarmText.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.shape_report_top_layout_switch_button_left_transparent_round
            )
            binding.lullSoundText.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.composer_blue_text
                )
            )
            binding.lullSoundText.background = ContextCompat.getDrawable(
                requireContext(),
                R.drawable.shape_report_top_layout_switch_button_right_white_round
            )
        }
    }

    /**
     * The ad is considered only when the exclude preference is off, the user is not premium, the
     * sound library rate is non-zero, and no alarm is sounding.
     */
    private fun setInterstitialAd() {
        val pref = CommonUtil.getDefaultSharedPreferences(requireActivity())
        if (!pref.getBoolean("ad_exclude_key", false)) {
            if (!CommonUtil.isBillingPremium(requireActivity())) {
                if (CommonUtil.getAdRate(requireActivity()).interstitial.sound_library != 0) {
                    // アラームが鳴ってるときは非表示にする
                    if (CommonUtil.isServiceRunning(
                            requireActivity(),
                            AlarmKlaxon::class.java
                        )
                    ) {
                        // Returns before the counter is touched, so the count does not advance
                        // while an alarm plays.
                        return
                    }
                    // The counter cycles from 0 to rate−1 and a request happens only at 0. With a
                    // rate of 3, visits store 1, 2, then 0, so one visit in three requests an ad;
                    // with a rate of 1, every visit does.
                    var count = pref.getInt(INTERSTITIAL_COUNT_KEY, 0)
                    if (count == 0) {
                        // トラッキング中は広告を表示しない
                        if (CommonUtil.isServiceRunning(requireActivity(), TrackingService::class.java)) {
                            // Returns without advancing the counter, so the next visit tries
                            // again.
                            return
                        }
                        // Initializes the FiveAd SDK once per process before the request.
                        if (!FiveAd.isInitialized()) {
                            val config = FiveAdConfig("YOUR_FIVE_AD_APP_ID")
                            FiveAd.initialize(requireActivity().applicationContext, config)
                        }

                        AdUtil.setAdmobInterstitialAd(
                            requireActivity(),
                            "ca-app-pub-0000000000000000/0000000000",
                            "YOUR_FIVE_AD_SLOT_ID"
                        )
                    }

                    // Wraps to 0 once the count reaches the rate.
                    count += 1
                    count =
                        if (count < CommonUtil.getAdRate(requireActivity()).interstitial.sound_library) count else 0
                    // commit writes synchronously, so the next view creation reads the updated
                    // count.
                    pref.edit().putInt(INTERSTITIAL_COUNT_KEY, count).commit()
                }
            }
        }
    }

    companion object {
        private const val INTERSTITIAL_COUNT_KEY = "sound_library_interstitial_count_key"
    }
}

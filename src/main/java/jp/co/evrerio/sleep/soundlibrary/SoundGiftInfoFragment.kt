/*
 * Shows one of five panels, chosen from the fragment's arguments and the sound-gift counters read
 * through SoundLibraryUtil: an initial panel, a list of new sounds, a limit panel, a panel for
 * receiving the next gift, or a seven-step progress panel. In new-sounds mode it asks the view
 * model for the server category list, waits for isJsonDownloaded to become true, and builds
 * soundList from the alarm and lullaby categories. Taps on that list open the sound controller,
 * and the row buttons open SoundLibraryActivity. Closing the fragment, by button or back press,
 * pops the back stack and may ask BaseTopActivity to show the next screen.
 */
package jp.co.evrerio.sleep.soundlibrary

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels

import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.deepsleep.pokemedi.databinding.FragmentSoundGiftInfoBinding
import jp.co.evrerio.sleep.db.GrowthHackDatabase
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData.SoundType
import jp.co.evrerio.sleep.top.BaseTopActivity
import jp.co.evrerio.sleep.util.CommonUtil
import jp.co.evrerio.sleep.util.SoundLibraryUtil

import kotlinx.serialization.ExperimentalSerializationApi

class SoundGiftInfoFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; reading binding outside that window
     * throws.
     */
    private var _binding: FragmentSoundGiftInfoBinding? = null
    private val binding get() = _binding!!

    private val viewModel by viewModels<SoundLibraryViewModel>()
    /**
     * Stays null until getNewSoundList runs, which happens only in new-sounds mode; the adapter
     * and the item click listener both read it.
     */
    private var soundList: ArrayList<IntroductionNewSoundData>? = null

    /**
     * Row model for the new-sounds list; the defaults let convert2Data start from an empty
     * instance and fill every field.
     */
    data class IntroductionNewSoundData(
        var id: String = "",
        var type: OriginalSoundData.SoundType = OriginalSoundData.SoundType.ALARM,
        var title: String = "",
        var path: String = "",
        var filename: String = "",
        var c_id: String? = null,
        var downloaded: Boolean = false,
        var isSelected: Boolean = false,
        var paid: Boolean = false
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        _binding = FragmentSoundGiftInfoBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * The branch order decides the panel: "init" wins over "newSounds", and the limit check runs
     * before the plain progressCnt >= 7 check. For example, progressCnt 7 with 3 of 5 gifts
     * received gives the receive panel, while 5 of 5 gives the limit panel.
     */
    @OptIn(ExperimentalSerializationApi::class)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnClose.setOnClickListener {
            backKeyAction()
        }

        // Registered with this fragment as lifecycle owner and enabled from the start, so every
        // back press while the fragment is active goes to backKeyAction.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    backKeyAction()
                }
            })

        // Stays hidden until showSoundController first slides it in.
        binding.soundController.visibility = View.GONE
        // These three values are read once here and used only by the last three branches.
        val soundGiftList = SoundLibraryUtil.readSoundGiftList(requireContext())
        val progressCnt = SoundLibraryUtil.getSoundGiftProgressCount(requireContext())
        val receivedCnt = SoundLibraryUtil.getSoundGiftReceivedCount(requireContext())
        if (arguments?.getBoolean("init", false) == true) {
            // Records through SoundLibraryUtil that the initial panel has been shown.
            SoundLibraryUtil.setSoundGiftInitShowed(requireContext())
            binding.initLayout.visibility = View.VISIBLE
            binding.infoLayout.visibility = View.GONE
            binding.compLayout.visibility = View.GONE
            binding.limitLayout.visibility = View.GONE
            binding.newSoundsLayout.visibility = View.GONE
        } else if (arguments?.getBoolean("newSounds", false) == true) {
            binding.initLayout.visibility = View.GONE
            binding.infoLayout.visibility = View.GONE
            binding.compLayout.visibility = View.GONE
            binding.limitLayout.visibility = View.GONE
            binding.newSoundsLayout.visibility = View.VISIBLE
            // reset
            CommonUtil.getDefaultSharedPreferences(requireContext()).edit()
                .putBoolean("introduction_new_sound_show", false)
                .apply()
            // Initialized only in this mode, which is also the only mode in which
            // showSoundController can be reached.
            binding.soundController.initialize()

            // The bar stays visible until the observer below receives true; false values leave it
            // showing.
            binding.progressBar.visibility = View.VISIBLE
            viewModel.getCategoryListFromServer()
            // Runs on every true value, and each run rebuilds soundList and attaches a new
            // adapter.
            viewModel.isJsonDownloaded.observe(viewLifecycleOwner) {
                if (it) {
                    // Must run before getNewSoundList, which reads the view model's alarm and
                    // lullaby category lists.
                    viewModel.updateCategoryList()
                    getNewSoundList()
                    binding.progressBar.visibility = View.GONE
                    soundList?.let {
                        binding.listView.adapter = CustomListViewAdapter(requireContext(), it)
                    }
                }
            }

            binding.btnSoundLibrary.setOnClickListener {
                // When CommonUtil.oneClickEvent returns false, the tap is dropped; the same guard
                // appears on the other click handlers.
                if (!CommonUtil.oneClickEvent()) {
                    return@setOnClickListener
                }
                activity?.let {
                    // Removes this fragment from the back stack before the library screen starts.
                    it.supportFragmentManager.popBackStack()
                }
                val intent = Intent(requireContext(), SoundLibraryActivity::class.java)
                startActivity(intent)
            }

            // The position indexes soundList directly, which matches the rows because the adapter
            // is built from the same list.
            binding.listView.setOnItemClickListener { parent, view, position, id ->
                if (!CommonUtil.oneClickEvent()) {
                    return@setOnItemClickListener
                }
                soundList?.let { it ->
                    val item = it[position]
                    showSoundController(item)
                }
            }

        } else if (progressCnt >= 7 && receivedCnt >= soundGiftList.list.size) {
            // Limit panel: at least seven progress steps and a received count that has reached the
            // size of the gift list.
            binding.initLayout.visibility = View.GONE
            binding.infoLayout.visibility = View.GONE
            binding.compLayout.visibility = View.GONE
            binding.limitLayout.visibility = View.VISIBLE
            binding.newSoundsLayout.visibility = View.GONE
        } else if (progressCnt >= 7) {
            // Receive panel: seven or more steps, but gifts remain.
            binding.initLayout.visibility = View.GONE
            binding.infoLayout.visibility = View.GONE
            binding.compLayout.visibility = View.VISIBLE
            binding.limitLayout.visibility = View.GONE
            binding.newSoundsLayout.visibility = View.GONE

            // Takes the first gift whose order equals receivedCnt + 1; for example, receivedCnt 2
            // selects the gift with order 3.
            var currentGift: SoundGiftData? = null
            soundGiftList.list.forEach {
                if (currentGift == null && it.order == receivedCnt + 1) {
                    // 受け取る
                    currentGift = it
                }
            }
            // With no matching gift, the download button is disabled and both labels read "Error".
            if (currentGift == null) {
                binding.dlButton.isEnabled = false
                binding.soundTitle.text = "Error"
                binding.soundType.text = "Error"
            } else {
                // Type "s" uses entry 1 of sound_type_array, and any other type uses entry 0.
                val typeArray = resources.getStringArray(R.array.sound_type_array)
                binding.soundTitle.text = currentGift!!.title
                if (currentGift!!.type == "s") {
                    binding.soundType.text = "${typeArray[1]}:"
                } else {
                    binding.soundType.text = "${typeArray[0]}:"
                }
            }
            // Attached even when currentGift is null; the let below then does nothing.
            binding.dlButton.setOnClickListener {
                if (!CommonUtil.oneClickEvent()) {
                    return@setOnClickListener
                }
                currentGift?.let {
                    val growthHackDatabase = GrowthHackDatabase(requireContext())
                    // Stores the gift's file as a present, mapping type "s" to SLEEP_INC and
                    // anything else to ALARM.
                    growthHackDatabase.insertPresent(
                        it.file,
                        if (it.type == "s") OriginalSoundData.SoundType.SLEEP_INC else OriginalSoundData.SoundType.ALARM
                    )
                    // カウントをリセットして受け取ったカウントを+1
                    SoundLibraryUtil.setSoundGiftProgressCount(requireContext(), 0)
                    // Because progress goes back to 0, the next opening falls into the progress
                    // panel, unless every gift has now been received.
                    SoundLibraryUtil.setSoundGiftReceivedCount(requireContext(), receivedCnt + 1)

                    activity?.let {
                        it.supportFragmentManager.popBackStack()
                    }
                    val intent = Intent(requireContext(), SoundLibraryActivity::class.java)
                    // The extras carry the source as this class's simple name, plus the gift's id,
                    // category id, file and type name, for SoundLibraryActivity.
                    intent.putExtra("from", SoundGiftInfoFragment::class.simpleName)
                    intent.putExtra("id", it.id)
                    intent.putExtra("c_id", it.c_id)
                    intent.putExtra("file", it.file)
                    intent.putExtra("type", if (it.type == "s") "SLEEP_INC" else "ALARM")
                    startActivity(intent)
                    // Called only after both counters have been written.
                    CommonUtil.startSettingSync(requireContext())
                }

            }
        } else {
            // Progress panel: fewer than seven steps.
            binding.initLayout.visibility = View.GONE
            binding.infoLayout.visibility = View.VISIBLE
            binding.compLayout.visibility = View.GONE
            binding.limitLayout.visibility = View.GONE
            binding.newSoundsLayout.visibility = View.GONE

            // プログレス処理
            binding.progress1.imageTintList =
                ColorStateList.valueOf(if (progressCnt > 0) Color.parseColor("#679DBC") else Color.parseColor(
                    "#88679DBC"
                ))
            // Dots 1 to 6 are drawn in the solid color when progressCnt exceeds the dot's index
            // minus one, and in the alpha-reduced color otherwise; progressCnt 3 fills dots 1 to
            // 3.
            binding.progress2.imageTintList =
                ColorStateList.valueOf(if (progressCnt > 1) Color.parseColor("#679DBC") else Color.parseColor(
                    "#88679DBC"
                ))
            binding.progress3.imageTintList =
                ColorStateList.valueOf(if (progressCnt > 2) Color.parseColor("#679DBC") else Color.parseColor(
                    "#88679DBC"
                ))
            binding.progress4.imageTintList =
                ColorStateList.valueOf(if (progressCnt > 3) Color.parseColor("#679DBC") else Color.parseColor(
                    "#88679DBC"
                ))
            binding.progress5.imageTintList =
                ColorStateList.valueOf(if (progressCnt > 4) Color.parseColor("#679DBC") else Color.parseColor(
                    "#88679DBC"
                ))
            binding.progress6.imageTintList =
                ColorStateList.valueOf(if (progressCnt > 5) Color.parseColor("#679DBC") else Color.parseColor(
                    "#88679DBC"
                ))
            // Dot 7 and the treasure box are always dim here, because reaching seven steps moves
            // the screen to another panel.
            binding.progress7.imageTintList = ColorStateList.valueOf(Color.parseColor("#88679DBC"))
            binding.treasureBox.imageTintList =
                ColorStateList.valueOf(Color.parseColor("#88679DBC"))
            // Six steps uses the one-remaining message; otherwise the remaining count 7 -
            // progressCnt is formatted in, so progressCnt 4 shows 3.
            binding.msg.text = if (progressCnt == 6) getString(R.string.sound_gift_info_dialog_progress_one_msg) else getString(
                R.string.sound_gift_info_dialog_progress_msg, 7 - progressCnt
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view binding so the fragment does not hold the destroyed view hierarchy.
        _binding = null
    }

    /**
     * Shared by the close button and the back press. After popping, it chains the next screen: the
     * initial panel leads to the new-sound introduction, the new-sounds panel leads to the present
     * campaign, and other panels just close.
     */
    private fun backKeyAction() {
        // クローズ時の処理
        activity?.let {
            it.supportFragmentManager.popBackStack()
        }
        if (arguments?.getBoolean("init", false) == true) {
            (activity as? BaseTopActivity)?.showIntroductionNewSound()
        } else if (arguments?.getBoolean("newSounds", false) == true) {
            (activity as? BaseTopActivity)?.showPresentCampaign()
        }
    }

    private fun getNewSoundList() {
        // Always starts from an empty list, so repeated observer calls do not accumulate entries.
        soundList = ArrayList()

        // Only entries whose new flag equals "1" are taken, and a null category id becomes an
        // empty string.
        viewModel.categoryAlarmList.forEach { item ->
            item.c_list?.forEach { soundData ->
                if (soundData.new == "1") {
                    val newSoundData = convert2Data(soundData, item.c_id.orEmpty(), SoundType.ALARM)
                    // Duplicates are matched by id across both categories; alarm sounds are
                    // scanned first, so an id found in both keeps its ALARM entry.
                    var isDuplicated = false
                    soundList!!.forEach {
                        if (newSoundData.id == it.id) {
                            isDuplicated = true
                        }
                    }
                    if (!isDuplicated) {
                        soundList!!.add(newSoundData)
                    }
                }
            }
        }
        viewModel.categoryLullList.forEach { item ->
            item.c_list?.forEach { soundData ->
                if (soundData.new == "1") {
                    // Same filtering as the alarm loop, but entries are typed SLEEP_INC.
                    val newSoundData = convert2Data(soundData, item.c_id.orEmpty(), SoundType.SLEEP_INC)
                    var isDuplicated = false
                    soundList!!.forEach {
                        if (newSoundData.id == it.id) {
                            isDuplicated = true
                        }
                    }
                    if (!isDuplicated) {
                        soundList!!.add(newSoundData)
                    }
                }
            }
        }
    }

    /**
     * Declared inner so rows can call the fragment's showSoundController, getString and activity.
     */
    inner class CustomListViewAdapter(
        context: Context,
        soundList: ArrayList<IntroductionNewSoundData>
    ) :
        ArrayAdapter<IntroductionNewSoundData>(context, 0, soundList) {

        /**
         * Obtained from the context passed in, and used to create new row views in getView.
         */
        private val inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        /**
         * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
         */
        inner class ViewHolder {
            var type: TextView? = null
            var title: TextView? = null
            var btnPlay: View? = null
            var btnDownload: View? = null
        }

        /**
         * Reuses convertView when the list offers one; otherwise it inflates a row and stores a
         * new ViewHolder as its tag.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // 再利用可能かチェック
            val view: View?
            val holder: ViewHolder

            if (convertView == null) {
                // Viewを作る
                holder = ViewHolder()
                view = inflater.inflate(
                    R.layout.list_introduction_new_sound_item,
                    parent,
                    false
                )
                view?.let {
                    holder.type = it.findViewById(R.id.tvType)
                    holder.title = it.findViewById(R.id.tvTitle)
                    holder.btnPlay = it.findViewById(R.id.btnPlay)
                    holder.btnDownload = it.findViewById(R.id.btnDownload)
                }
                view?.tag = holder
            } else {
                // 再利用するからViewHolderを取得
                view = convertView
                // The tag was set when this row view was first created above.
                holder = view.tag as ViewHolder
            }

            getItem(position)?.let {
                // Unpaid sounds get the "free" label prefixed to the type name.
                if (it.paid) {
                    holder.type?.text = it.type.getName(context)
                } else {
                    holder.type?.text =
                        "${getString(R.string.sound_library_free)}:${it.type.getName(context)}"
                }
                holder.title?.text = it.title
                // The play button starts playback at once, unlike a row tap, which only loads the
                // controller.
                holder.btnPlay?.setOnClickListener { item ->
                    showSoundController(it, true)
                }
                // Unlike the gift flow, this passes the sound's filename as "file" and the enum
                // name as "type".
                holder.btnDownload?.setOnClickListener { item ->
                    activity?.let { akt ->
                        akt.supportFragmentManager.popBackStack()
                    }
                    val intent = Intent(requireContext(), SoundLibraryActivity::class.java)
                    intent.putExtra("from", SoundGiftInfoFragment::class.simpleName)
                    intent.putExtra("id", it.id)
                    intent.putExtra("c_id", it.c_id)
                    intent.putExtra("file", it.filename)
                    intent.putExtra("type", it.type.name)
                    startActivity(intent)
                }
            }

            // The returned view is the inflated or recycled row.
            return view!!
        }

    }

    /**
     * Copies one server entry into a row; paid is true only when the entry's paid value equals
     * "1".
     */
    private fun convert2Data(
        data: SoundLibraryDetailDataModel,
        c_id: String,
        type: SoundType
    ): IntroductionNewSoundData {
        return IntroductionNewSoundData().also {
            it.id = data.id
            it.c_id = c_id
            it.type = type
            it.title = data.title
            it.filename = data.filename
            it.path = data.path
            it.downloaded = data.download
            it.paid = data.paid == "1"
        }

    }

    private fun showSoundController(
        itemData: IntroductionNewSoundData,
        autoStart: Boolean = false
    ) {
        // Uses the filename by default, switching to the stored path only for downloaded items
        // that have a non-empty path.
        var path = itemData.filename
        if (itemData.downloaded && itemData.path.isNotEmpty()) {
            // ダウンロード済みかつパスがある場合のみパスを再生
            path = itemData.path
        }

        // Slides in only on the first call; later calls replace the controller's data while it
        // stays on screen.
        if (binding.soundController.visibility != View.VISIBLE) {
            binding.soundController.visibility = View.VISIBLE
            binding.soundController.slideIn()
        }
        // The path, title and autoStart flag go to the controller, with autoStart false unless the
        // row's play button called this.
        binding.soundController.setData(
            path,
            itemData.title,
            autoStart
        )
    }
}

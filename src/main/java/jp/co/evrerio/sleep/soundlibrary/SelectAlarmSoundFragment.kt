/*
 * Lets the user pick the sound for one alarm, either a single sound or a shuffle set of several
 * sounds, and delete added sounds from that list. The fragment reads the alarm id and the starting
 * path from its arguments once. It then asks SelectAlarmSoundViewModel to build the list on an IO
 * coroutine and sets a fresh CustomListAdapter every time listLiveData posts. Taps in the adapter
 * change the view model's mode flags (isShuffle, isEditing, isDeleteScreen) and each
 * SoundResource's isSelect, then post the same list again so the rows rebind. On leaving, the view
 * model writes the shuffle targets to SleepDataDatabase before the chosen path is handed to
 * SoundLibraryActivity and the activity finishes.
 */
package jp.co.evrerio.sleep.soundlibrary

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.deepsleep.pokemedi.databinding.FragmentSelectAlarmSoundBinding
import jp.co.evrerio.deepsleep.pokemedi.databinding.ListSelectAlarmSoundItemBinding
import jp.co.evrerio.sleep.db.SleepDataDatabase
import jp.co.evrerio.sleep.report.record.ArcView
import jp.co.evrerio.sleep.setting.SoundResource
import jp.co.evrerio.sleep.setting.SoundResource.SoundResouceType
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData
import jp.co.evrerio.sleep.util.CommonUtil
import jp.co.evrerio.sleep.util.SoundLibraryUtil
import jp.co.evrerio.sleep.util.ToastUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shares SoundLibraryViewModel with the activity to hear when the alarm list must be reloaded and
 * to ask for a category refresh. Its own view model keeps the mode flags and paths across view
 * rebuilds.
 */
class SelectAlarmSoundFragment : Fragment() {
    private val activityViewModel: SoundLibraryViewModel by activityViewModels()

    private val viewModel: SelectAlarmSoundViewModel by viewModels()

    private var _binding: FragmentSelectAlarmSoundBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; reading it outside that window throws.
     */
    private val binding get() = _binding!!

    /**
     * Built in createSlideAnim and shared by all rows. The plain pair slides the trash button in
     * and shifts the text left when a delete screen opens. The Rev pair plays that movement back
     * when it closes.
     */
    private var slideInAnim: TranslateAnimation? = null
    private var slideOutAnim: TranslateAnimation? = null
    private var slideInAnimRev: TranslateAnimation? = null
    private var slideOutAnimRev: TranslateAnimation? = null

    /**
     * Kept so a new message cancels the one still showing instead of queueing behind it.
     */
    private var toast: Toast? = null

    /**
     * Back first leaves edit mode, restoring the header, the buttons and the normal single
     * selection. Only a back press outside edit mode saves the shuffle targets, returns
     * currentSoundResPath and finishes. actionForRandomSoundTarget runs first so it reads the
     * selection while listLiveData still holds it.
     */
    private fun backKeyAction() {
        if (viewModel.isEditing) {
            viewModel.isEditing = false
            viewModel.isDeleteScreen = false
            viewModel.clearSelectToNormalAndPost()
            binding.headerText.text = getString(R.string.select_alarm_title)
            binding.btnShuffle.visibility = View.VISIBLE
            binding.btnEdit.visibility = View.VISIBLE
            binding.btnDone.visibility = View.GONE
        } else {
            viewModel.actionForRandomSoundTarget(requireContext())
            (activity as? SoundLibraryActivity)?.setSelectAlarmResult(viewModel.currentSoundResPath)
            activity?.finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so the system back key reaches
        // backKeyAction only while the fragment is active, just as btnBack does.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    backKeyAction()
                }
            },
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentSelectAlarmSoundBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // isFirst is cleared at the end of onViewCreated, so the arguments are read only on the
        // first view creation. After a view rebuild, paths the user has already changed are kept.
        if (viewModel.isFirst) {
            viewModel.alarmId = arguments?.getInt("alarm_id", -1) ?: -1
            // preSoundResPath keeps the path the screen opened with, so turning shuffle off can
            // return to it. The default asset path is used when no path was passed.
            viewModel.preSoundResPath =
                arguments?.getString("sound_res_path") ?: "assets:alarm/a001.mp4"
            viewModel.currentSoundResPath = viewModel.preSoundResPath
        }

        binding.btnBack.setOnClickListener {
            // When CommonUtil.oneClickEvent() returns false, the tap is dropped.
            if (!CommonUtil.oneClickEvent()) {
                return@setOnClickListener
            }
            backKeyAction()
        }

        binding.btnShuffle.setOnClickListener {
            if (!CommonUtil.oneClickEvent()) {
                return@setOnClickListener
            }

            // check playable count
            if (!viewModel.isShuffle && viewModel.playableCnt < 2) {
                showToast(R.string.play_sound_random_caution_msg)
                return@setOnClickListener
            }

            viewModel.isShuffle = !viewModel.isShuffle
            binding.tvRandom.visibility = if (viewModel.isShuffle) View.VISIBLE else View.GONE

            if (viewModel.isShuffle) {
                binding.btnShuffle.setImageResource(R.drawable.shuffle_on)
                // Shuffle starts with every playable row checked. The path becomes the "random:"
                // marker that backKeyAction and clearSelectToNormalAndPost test for.
                viewModel.selectAtShuffleInitAndPost(requireContext())
                viewModel.currentSoundResPath = "random:"
            } else {
                binding.btnShuffle.setImageResource(R.drawable.shuffle_off)
                // Turning shuffle off falls back to the opening path. If the screen opened in
                // shuffle, that path is "random:" as well, so the default asset path replaces it.
                viewModel.currentSoundResPath = viewModel.preSoundResPath
                if (viewModel.currentSoundResPath == "random:") {
                    viewModel.currentSoundResPath = "assets:alarm/a001.mp4"
                }
                viewModel.clearSelectToNormalAndPost()
            }
        }

        binding.btnEdit.setOnClickListener {
            if (!CommonUtil.oneClickEvent()) {
                return@setOnClickListener
            }

            // Entering edit mode drops shuffle and clears every checkmark. In edit mode, isSelect
            // marks the row whose delete screen is open rather than the chosen sound.
            viewModel.isEditing = true

            if (viewModel.isShuffle) {
                viewModel.isShuffle = false
                binding.btnShuffle.setImageResource(R.drawable.shuffle_off)
                binding.tvRandom.visibility = View.GONE
            }

            // Shuffle is off now, so the "random:" marker is replaced by the default path;
            // preSoundResPath is left unchanged.
            if (viewModel.currentSoundResPath == "random:") {
                viewModel.currentSoundResPath = "assets:alarm/a001.mp4"
            }

            viewModel.clearSelectAllAndPost()

            binding.headerText.text = getString(R.string.label_edit)
            binding.btnShuffle.visibility = View.GONE
            binding.btnEdit.visibility = View.GONE
            binding.btnDone.visibility = View.VISIBLE

            // The player stays hidden for the whole edit session, since row taps are ignored while
            // isEditing is true.
            binding.soundController.hideView()
        }

        // Rebuilds the edit-mode header and buttons after a view rebuild, because isEditing lives
        // in the view model and outlives the views.
        binding.btnDone.visibility = if (viewModel.isEditing) View.VISIBLE else View.GONE
        if (viewModel.isEditing) {
            binding.headerText.text = getString(R.string.label_edit)
            binding.btnShuffle.visibility = View.GONE
            binding.btnEdit.visibility = View.GONE
        }
        // Does the same steps as backKeyAction in edit mode, but without the click debounce.
        binding.btnDone.setOnClickListener {
            viewModel.isEditing = false
            viewModel.isDeleteScreen = false
            viewModel.clearSelectToNormalAndPost()
            binding.headerText.text = getString(R.string.select_alarm_title)
            binding.btnShuffle.visibility = View.VISIBLE
            binding.btnEdit.visibility = View.VISIBLE
            binding.btnDone.visibility = View.GONE
        }

        // Derives the shuffle state from the path. This covers both opening with "random:" and a
        // view rebuild while shuffle is on.
        if (viewModel.currentSoundResPath == "random:") {
            binding.btnShuffle.setImageResource(R.drawable.shuffle_on)
            viewModel.isShuffle = true
        }
        binding.tvRandom.visibility =
            if (viewModel.currentSoundResPath == "random:") View.VISIBLE else View.GONE

        // Built before the list is requested, so rows bound later find the animations set.
        createSlideAnim()

        // The player starts hidden and appears on the first row tap that plays a sound.
        binding.soundController.visibility = View.GONE
        binding.soundController.initialize()

        // getListData posts from a background coroutine. The observer below receives this first
        // list and every later repost of the same list.
        viewModel.getListData(requireContext())
        viewModel.listLiveData.observe(viewLifecycleOwner) { list ->
            if (list.count { viewModel.isPlayable(requireContext(), it) } < 2) {
                binding.btnShuffle.imageAlpha = 127 // half alpha
            } else {
                binding.btnShuffle.imageAlpha = 255
            }

            // A new adapter on every post redraws all rows; this is how flag changes made in the
            // view model reach the screen.
            val layoutManager = LinearLayoutManager(requireContext())
            binding.listView.setHasFixedSize(true)
            binding.listView.layoutManager = layoutManager
            binding.listView.adapter = CustomListAdapter(list)
        }

        // When the shared isUpdateAlarmList turns true, the list is rebuilt and the flag is
        // lowered, so the same event is handled once.
        activityViewModel.isUpdateAlarmList.observe(viewLifecycleOwner) { it ->
            if (!it) {
                return@observe
            }

            viewModel.getListData(requireContext())
            activityViewModel.updateAlarmList(false)
        }

        // Cleared last, so the argument read above happens only once per view model.
        viewModel.isFirst = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Released with the view, so binding throws until the next onCreateView.
        _binding = null
    }

    override fun onPause() {
        super.onPause()
        // Stops playback whenever the fragment pauses.
        binding.soundController.stop()
    }

    /**
     * Cancels the previous toast first. If making or showing the platform toast throws, ToastUtil
     * shows the message instead.
     */
    private fun showToast(res: Int) {
        try {
            toast?.cancel()
            toast = Toast.makeText(requireContext(), res, Toast.LENGTH_LONG)
            toast?.show()
        } catch (ex: Exception) {
            ToastUtil.cancelToast()
            ToastUtil.showToast(requireContext(), res)
        }
    }

    private fun createSlideAnim() {
        // The slide distance comes from ArcView.dp2px(context, 88). fillAfter holds the forward
        // pair at their end, so the trash button stays in and the text stays shifted until the Rev
        // pair plays.
        val width = ArcView.dp2px(context, 88)

        slideInAnim = TranslateAnimation(width.toFloat(), 0f, 0f, 0f).apply {
            fillAfter = true
        }
        slideInAnim?.duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()

        slideOutAnim = TranslateAnimation(0f, -width.toFloat(), 0f, 0f).apply {
            fillAfter = true
        }
        slideOutAnim?.duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()

        slideInAnimRev = TranslateAnimation(0f, width.toFloat(), 0f, 0f)
        slideInAnimRev?.duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()

        slideOutAnimRev = TranslateAnimation(-width.toFloat(), 0f, 0f, 0f)
        slideOutAnimRev?.duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
    }

    /**
     * Holds the row binding so onBindViewHolder can reach every view of the row.
     */
    class CusotmViewHolder(
        var binding: ListSelectAlarmSoundItemBinding,
    ) : RecyclerView.ViewHolder(binding.root)

    /**
     * Inner so rows can use the fragment's view models, binding and animations. getListData always
     * appends an all-null SoundResource, and the last position is drawn as the add-sound row.
     */
    inner class CustomListAdapter(
        private val listData: ArrayList<SoundResource>,
    ) : RecyclerView.Adapter<CusotmViewHolder>() {
        override fun getItemCount() = listData.size

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int,
        ): CusotmViewHolder {
            val binding = ListSelectAlarmSoundItemBinding.inflate(
                LayoutInflater.from(
                    parent.context,
                ),
                parent,
                false,
            )
            return CusotmViewHolder(binding)
        }

        /**
         * Maps the source type to its label. Any other type, including the null type of the add
         * row, yields an empty string.
         */
        private fun setCredit(item: SoundResource): String {
            return when (item.type) {
                SoundResouceType.ORIGINAL -> getString(R.string.jukusui_original)
                SoundResouceType.ALARM -> getString(R.string.preset_alarm)
                SoundResouceType.RINGTONE -> getString(R.string.preset_ringtone)
                SoundResouceType.NOTIFICATION -> getString(R.string.preset_notification)
                SoundResouceType.DEVICE -> getString(R.string.sound_res_label_device)
                else -> ""
            }
        }

        override fun onBindViewHolder(
            holder: CusotmViewHolder,
            position: Int,
        ) {
            // Closes the open delete screen. The selected row is rebound so its reverse animation
            // plays, and that animation's end clears the selection. If no row is selected, the
            // selection is cleared and reposted at once.
            fun closeDeleteScreen() {
                viewModel.isDeleteScreen = false
                val selectPos = viewModel.getSelectPosition()

                // getSelectPosition gives -1 for no selection or no list, which falls to the else
                // branch.
                if (selectPos in 0..<listData.size) {
                    binding.listView.adapter?.notifyItemChanged(selectPos)
                } else {
                    viewModel.clearSelectAllAndPost()
                }
            }

            // item is captured at bind time, while the listeners read
            // holder.bindingAdapterPosition again when they are clicked.
            val item = listData[holder.bindingAdapterPosition]

            // The remove button opens the delete screen for this row. It marks the row selected
            // without a post and rebinds only this row, so the trash button slides in. A tap on
            // another row's remove button while the screen is open closes it instead.
            holder.binding.btnRemove.setOnClickListener {
                if (viewModel.isDeleteScreen) {
                    closeDeleteScreen()
                    return@setOnClickListener
                }

                viewModel.isDeleteScreen = true
                viewModel.updateSelect(holder.bindingAdapterPosition)
                binding.listView.adapter?.notifyItemChanged(holder.bindingAdapterPosition)
                binding.soundController.hideView()
            }

            // Deleting is refused while any other alarm uses this path, either directly or among
            // its shuffle targets.
            holder.binding.btnTrash.setOnClickListener {
                if (!CommonUtil.oneClickEvent()) {
                    return@setOnClickListener
                }

                if (viewModel.isExistInOtherAlarm(requireContext(), item.path)) {
                    AlertDialog.Builder(requireActivity())
                        .setTitle(R.string.label_delete)
                        .setMessage(R.string.is_exist_in_other_alarm_caution)
                        .setNegativeButton(R.string.label_close, null)
                        .show()
                    return@setOnClickListener
                }

                AlertDialog.Builder(requireActivity())
                    .setTitle(R.string.label_delete)
                    .setMessage(R.string.delete_alarm_sound)
                    .setPositiveButton(R.string.label_yes) { _, _ ->
                        viewModel.isDeleteScreen = false
                        // ORIGINAL sounds also lose their download record and file, so the
                        // activity's category list is refreshed afterwards.
                        viewModel.deleteListDataAndPost(requireContext(), item)

                        if (item.type == SoundResouceType.ORIGINAL) {
                            activityViewModel.updateCategoryList()
                        }
                    }
                    .setNegativeButton(R.string.label_cancel, null)
                    .show()
            }

            // Unchecking is allowed only while more than two playable rows are checked, so at
            // least two remain: with three it succeeds, with two it is refused. A refused click
            // has already toggled the box, so it is re-checked by hand. Neither path posts, so
            // only this checkbox changes on screen.
            holder.binding.checkBoxShuffle.setOnClickListener {
                if (item.isSelect) {
                    if (viewModel.isSelectedCountMoreThan2(requireContext())) {
                        viewModel.updateSelect(holder.bindingAdapterPosition, false)
                    } else {
                        showToast(R.string.play_sound_random_caution_msg)
                        holder.binding.checkBoxShuffle.isChecked = true
                    }
                } else {
                    viewModel.updateSelect(holder.bindingAdapterPosition)
                }
            }

            // Shown only on the last row; opens the activity's sound library.
            holder.binding.btnAddSound.setOnClickListener {
                if (!CommonUtil.oneClickEvent()) {
                    return@setOnClickListener
                }

                (activity as? SoundLibraryActivity)?.showSoundLibrary(true)
            }

            // A row tap first closes an open delete screen, then does nothing while editing, then
            // only previews in shuffle, and otherwise selects the sound.
            holder.binding.main.setOnClickListener {
                if (viewModel.isDeleteScreen) {
                    closeDeleteScreen()
                    return@setOnClickListener
                }

                if (viewModel.isEditing) {
                    return@setOnClickListener
                }

                // In shuffle, a tap only previews the sound; the checkbox, not the row, changes
                // the shuffle set.
                if (viewModel.isShuffle) {
                    if (binding.soundController.visibility != View.VISIBLE) {
                        binding.soundController.visibility = View.VISIBLE
                        binding.soundController.slideIn()
                    }
                    binding.soundController.setData(item.path, item.title)
                    return@setOnClickListener
                }

                // 通常選択
                if (viewModel.isPlayable(requireContext(), item)) {
                    // A playable tap becomes the single selection. updateSelect in radio mode
                    // clears every other row and posts, so the check mark moves.
                    viewModel.currentSoundResPath = item.path
                    viewModel.updateSelect(
                        holder.bindingAdapterPosition,
                        isSelect = true,
                        isRadioAndPost = true,
                    )

                    if (binding.soundController.visibility != View.VISIBLE) {
                        binding.soundController.visibility = View.VISIBLE
                        binding.soundController.slideIn()
                    }
                    binding.soundController.setData(item.path, item.title)
                } else {
                    // The player is cleared instead of loading a sound that isPlayable rejects.
                    binding.soundController.clear()
                    showToast(R.string.cannot_play_sound)
                }
            }

            // controll visibility
            holder.binding.main.visibility =
                if (holder.bindingAdapterPosition == listData.size - 1) View.GONE else View.VISIBLE
            holder.binding.divider.visibility =
                if (holder.bindingAdapterPosition == listData.size - 1) View.GONE else View.VISIBLE
            holder.binding.layoutAddSound.visibility =
                if (holder.bindingAdapterPosition == listData.size - 1) View.VISIBLE else View.GONE

            holder.binding.tvTitle.text = item.title
            holder.binding.tvCredit.text = setCredit(item)

            // In edit mode the trash button shows on the selected row, and the remove button on
            // every row except the default sound's.
            if (viewModel.isEditing) {
                holder.binding.btnAddSound.visibility = View.GONE
                holder.binding.layoutButtons.visibility = View.GONE

                holder.binding.btnTrash.visibility = if (item.isSelect) View.VISIBLE else View.GONE
                holder.binding.btnRemove.visibility =
                    if (item.path != "assets:alarm/a001.mp4") View.VISIBLE else View.GONE

                // With the delete screen open, the selected row hides its remove button, slides
                // trash in and slides title and credit out.
                if (viewModel.isDeleteScreen) {
                    if (item.isSelect) {
                        // どれかのアイテムが選択されてるならそれでいい -> それだけ消す
                        holder.binding.btnRemove.visibility = View.GONE
                        slideInAnim?.let {
                            holder.binding.btnTrash.startAnimation(it)
                        }
                        slideOutAnim?.let {
                            holder.binding.tvTitle.startAnimation(it)
                            holder.binding.tvCredit.startAnimation(it)
                        }
                    }
                } else {
                    // The delete screen has closed but the row is still selected, so the movement
                    // is reversed. The end of that animation clears all selections, and this
                    // branch is not entered again.
                    if (item.isSelect) {
                        // 削除スクリーンからきたばかり -> 戻す
                        holder.binding.btnRemove.visibility = View.VISIBLE
                        slideOutAnimRev?.let {
                            holder.binding.tvTitle.startAnimation(it)
                            holder.binding.tvCredit.startAnimation(it)
                        }
                        // The end listener clears the held fillAfter offsets and then calls
                        // clearSelectAllAndPost, which rebinds every row with nothing selected.
                        slideInAnimRev?.also {
                            it.setAnimationListener(
                                object : Animation.AnimationListener {
                                    override fun onAnimationEnd(p0: Animation) {
                                        holder.binding.tvTitle.clearAnimation()
                                        holder.binding.tvCredit.clearAnimation()
                                        holder.binding.btnTrash.clearAnimation()
                                        viewModel.clearSelectAllAndPost()
                                    }

                                    override fun onAnimationStart(p0: Animation) {}

                                    override fun onAnimationRepeat(p0: Animation) {}

                                },
                            )
                            holder.binding.btnTrash.startAnimation(it)
                        }
                    }
                }
            } else if (viewModel.isShuffle) {
                // shuffle
                holder.binding.btnRemove.visibility = View.GONE
                // In shuffle, playable rows show a checkbox mirroring isSelect. Rows that
                // isPlayable rejects show the unplayable mark instead and cannot be checked.
                holder.binding.layoutButtons.visibility = View.VISIBLE
                holder.binding.btnSelect.visibility = View.GONE
                holder.binding.btnUnplayable.visibility =
                    if (!viewModel.isPlayable(requireContext(), item)) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                holder.binding.checkBoxShuffle.visibility =
                    if (viewModel.isPlayable(requireContext(), item)) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                holder.binding.checkBoxShuffle.isChecked = item.isSelect

                holder.binding.btnTrash.visibility = View.GONE
                holder.binding.btnAddSound.visibility =
                    if (holder.bindingAdapterPosition == listData.size - 1) View.VISIBLE else View.GONE
            } else {
                // 通常
                holder.binding.btnRemove.visibility = View.GONE
                holder.binding.btnTrash.visibility = View.GONE
                // In normal mode, the selected mark shows only on a row that is both selected and
                // playable.
                holder.binding.layoutButtons.visibility = View.VISIBLE

                holder.binding.btnSelect.visibility =
                    if (item.isSelect && viewModel.isPlayable(requireContext(), item)) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                holder.binding.btnUnplayable.visibility =
                    if (!viewModel.isPlayable(requireContext(), item)) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                holder.binding.checkBoxShuffle.visibility = View.GONE
                holder.binding.btnAddSound.visibility =
                    if (holder.bindingAdapterPosition == listData.size - 1) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Holds the list and the screen modes. The same ArrayList is mutated and reposted, so each
     * post makes the fragment build a new adapter over the same items.
     */
    class SelectAlarmSoundViewModel : ViewModel() {
        var listLiveData = MutableLiveData<ArrayList<SoundResource>>()
        var isShuffle = false
        var isEditing = false
        var isDeleteScreen = false
        var alarmId = -1
        var playableCnt = 0
        /**
         * Both are set in onViewCreated before any use. currentSoundResPath holds "random:" while
         * shuffle is chosen and is the path returned on leaving.
         */
        lateinit var preSoundResPath: String
        lateinit var currentSoundResPath: String
        var isFirst = true

        /**
         * Strictly more than two: three checked playable rows give true, two give false.
         */
        fun isSelectedCountMoreThan2(context: Context) =
            (listLiveData.value?.count { it.isSelect && isPlayable(context, it) } ?: 0) > 2

        /**
         * A null or blank path is never playable, which excludes the add row. Only ORIGINAL sounds
         * can be rejected: with premium billing every one plays, and otherwise a paid one plays
         * only if purchased.
         */
        fun isPlayable(
            context: Context,
            item: SoundResource,
        ): Boolean {
            if (item.path.isNullOrBlank()) {
                return false
            }
            return if (item.type == SoundResouceType.ORIGINAL) {
                if (CommonUtil.isBillingPremium(context)) {
                    true
                } else {
                    if (item.isPaid()) {
                        item.isPurchased()
                    } else {
                        true
                    }
                }
            } else {
                true
            }
        }

        /**
         * Checks every alarm except this one. A path counts as in use on a direct match with
         * soundResourceUri, or, for alarms set to "random:", when it is among that alarm's stored
         * random targets.
         */
        fun isExistInOtherAlarm(
            context: Context,
            path: String,
        ): Boolean {
            val alarmList = synchronized(SleepDataDatabase.lock_obj) {
                SleepDataDatabase(context).alarmList
            }
            alarmList.filterNot { it.id == alarmId }.forEach { alarm ->
                if (alarm.soundResourceUri == path) {
                    return true
                }
                if (alarm.soundResourceUri == "random:") {
                    synchronized(SleepDataDatabase.lock_obj) {
                        val db = SleepDataDatabase(context)
                        if (db.getRandomSoundTargets(alarm.id).contains(path)) {
                            return true
                        }
                    }
                }
            }
            return false
        }

        /**
         * Copies the path, the shuffle flag and the currently checked paths on the calling thread
         * before the IO coroutine starts, so a rebuild keeps the user's shuffle set.
         */
        fun getListData(context: Context) {
            val selectedPath = currentSoundResPath
            val shuffle = isShuffle
            val prevShuffleTargets = listLiveData.value?.filter {
                it.isSelect
            }?.map { it.path } ?: arrayListOf()
            viewModelScope.launch(Dispatchers.IO) {
                val list = ArrayList<SoundResource>()

                // デフォルトアラーム音
                val defaultSound = SoundResource(
                    context.getString(R.string.defalut_alarm_sound_title),
                    SoundResouceType.ORIGINAL,
                    "assets:alarm/a001.mp4",
                    context.getString(R.string.jukusui_original),
                    context.getString(R.string.jukusui_original),
                )
                // The default sound is always the first row.
                defaultSound.isSelect = defaultSound.path == selectedPath
                list.add(defaultSound)

                // 追加済みのアラーム音
                synchronized(SleepDataDatabase.lock_obj) {
                    SleepDataDatabase(context).getAvailableAlarmSoundList()
                }.toCollection(ArrayList()).forEach { uriString ->
                    val sound =
                        SoundLibraryUtil.getSoundResourceFromPath(
                            context,
                            uriString,
                            OriginalSoundData.SoundType.ALARM,
                        )

                    // A stored path that no longer resolves to a sound is deleted from the
                    // database instead of being listed.
                    sound?.also { soundItem ->
                        val isSelect =
                            (soundItem.path == selectedPath) && isPlayable(context, soundItem)
                        soundItem.isSelect = isSelect
                        list.add(soundItem)
                    } ?: run {
                        // 音が途中で消された場合
                        synchronized(SleepDataDatabase.lock_obj) {
                            val db = SleepDataDatabase(context)
                            db.deleteAvailableAlarmSound(uriString)
                        }
                    }
                }

                // 以前選択されていたものを探す
                if (shuffle) {

                    // Existing checkmarks take priority, and only when there are none are this
                    // alarm's targets read from the database. If neither gives a playable checked
                    // row, every playable ORIGINAL row is checked.
                    val shuffleTargets =
                        prevShuffleTargets.ifEmpty {
                            synchronized(SleepDataDatabase.lock_obj) {
                                val db = SleepDataDatabase(context)
                                db.getRandomSoundTargets(alarmId)
                            }
                        }
                    list.forEach {
                        it.isSelect = shuffleTargets.contains(it.path) && isPlayable(context, it)
                    }
                    if (!list.any { it.isSelect }) {
                        list.forEach {
                            // ShuffleTargetIsEmpty
                            it.isSelect =
                                isPlayable(context, it) && it.type == SoundResouceType.ORIGINAL
                        }
                    }
                } else {
                    // Nothing is selected in single mode, for example when the current sound is no
                    // longer playable. The default row is checked, and if the path was not changed
                    // while loading, both paths move to the default on the main thread.
                    if (!list.any { it.isSelect }) {
                        defaultSound.isSelect = true

                        withContext(Dispatchers.Main) {
                            if (currentSoundResPath == selectedPath) {
                                preSoundResPath = "assets:alarm/a001.mp4"
                                currentSoundResPath = "assets:alarm/a001.mp4"
                            }
                        }

                        // DefaultSoundSelect
                    }
                }

                // Counted before the add row is appended, so it holds only real sounds.
                playableCnt = list.count { isPlayable(context, it) }

                // This all-null item is the add-sound row that the adapter draws last.
                list.add(SoundResource(null, null, null, null, null)) // add button

                // postValue, since this runs off the main thread.
                listLiveData.postValue(list)
            }
        }

        /**
         * Runs on the caller's thread. It removes the stored path and, for ORIGINAL sounds, the
         * download record and the file. Either path that pointed at the deleted sound is reset to
         * the default.
         */
        fun deleteListDataAndPost(
            context: Context,
            itemData: SoundResource,
        ) {
            synchronized(SleepDataDatabase.lock_obj) {
                val db = SleepDataDatabase(context)

                // uri削除
                itemData.path?.let {
                    db.deleteAvailableAlarmSound(it)
                }

                // db削除
                if (itemData.type == SoundResouceType.ORIGINAL) {
                    itemData.songId?.let {
                        db.deleteDownloadSound(it)
                    }
                }
            }

            // ファイルを削除する
            if (itemData.type == SoundResouceType.ORIGINAL) {
                SoundLibraryUtil.deleteOriginalSoundFile(
                    context,
                    itemData.path,
                    OriginalSoundData.SoundType.ALARM,
                )
            }

            if (itemData.path == preSoundResPath) {
                preSoundResPath = "assets:alarm/a001.mp4"
            }

            if (itemData.path == currentSoundResPath) {
                currentSoundResPath = "assets:alarm/a001.mp4"
            }

            listLiveData.value?.also { data ->
                data.remove(itemData)
                // playableCnt is recounted after removal so the shuffle button's check uses the
                // new count.
                playableCnt = data.count { isPlayable(context, it) }
                listLiveData.postValue(data)
            }
        }

        /**
         * Checks every playable row; the add row's null path keeps it unchecked.
         */
        fun selectAtShuffleInitAndPost(context: Context) {
            listLiveData.value?.also { data ->
                data.forEach {
                    it.isSelect = !it.path.isNullOrBlank() && isPlayable(context, it)
                }
                listLiveData.postValue(data)
            }
        }

        /**
         * Returns to single selection. "random:" becomes the opening path, and each row is checked
         * when its path equals currentSoundResPath.
         */
        fun clearSelectToNormalAndPost() {
            if (currentSoundResPath == "random:") {
                currentSoundResPath = preSoundResPath
            }
            listLiveData.value?.also { data ->
                data.forEach {
                    it.isSelect = it.path == currentSoundResPath
                }
                listLiveData.postValue(data)
            }
        }

        /**
         * Used when entering edit mode and when a delete screen ends.
         */
        fun clearSelectAllAndPost() {
            listLiveData.value?.also { data ->
                data.forEach { it.isSelect = false }
                listLiveData.postValue(data)
            }
        }

        /**
         * Radio mode sets position to isSelect, sets every other row to false, and posts.
         * Otherwise only position changes and nothing posts, so the caller must redraw the row
         * itself, as the remove button does with notifyItemChanged.
         */
        fun updateSelect(
            position: Int,
            isSelect: Boolean = true,
            isRadioAndPost: Boolean = false,
        ) {
            listLiveData.value?.also {
                if (isRadioAndPost) {
                    it.forEachIndexed { index, soundResource ->
                        soundResource.isSelect = if (index == position) isSelect else false
                    }
                    listLiveData.postValue(it)
                } else {
                    it[position].isSelect = isSelect
                }
            }
        }

        /**
         * Index of the last selected row, or -1 when none is selected or there is no list.
         */
        fun getSelectPosition() = listLiveData.value?.indexOfLast { it.isSelect } ?: -1

        /**
         * Called on leaving the screen. In shuffle, the temporary targets stored under id -1 are
         * cleared and the checked paths are saved as this alarm's targets. Otherwise this alarm's
         * stored targets are removed. With no list loaded, nothing is written in shuffle.
         */
        fun actionForRandomSoundTarget(context: Context) {
            if (currentSoundResPath == "random:") {
                val targets = listLiveData.value?.filter {
                    it.isSelect && !it.path.isNullOrBlank()
                }?.map { it.path!! }?.toTypedArray() ?: return
                deleteRandomSoundTargetsByTemporary(context)
                synchronized(SleepDataDatabase.lock_obj) {
                    val db = SleepDataDatabase(context)
                    db.insertRandomSoundTargets(alarmId, targets)
                }
            } else {
                synchronized(SleepDataDatabase.lock_obj) {
                    val db = SleepDataDatabase(context)
                    db.deleteRandomSoundTargetsByAramId(alarmId)
                }
            }
        }

        /**
         * Targets stored under alarm id -1 are removed; -1 is also the alarmId used when no alarm
         * id was passed.
         */
        fun deleteRandomSoundTargetsByTemporary(context: Context) {
            synchronized(SleepDataDatabase.lock_obj) {
                val db = SleepDataDatabase(context)
                db.deleteRandomSoundTargetsByAramId(-1)
            }
        }
    }
}

/*
 * Shows the sleep-sound playlist stored in SleepDataDatabase as a RecyclerView list, lets the user
 * play a row through the sound controller, toggle shuffle, and in edit mode delete or drag-reorder
 * rows. SelectLullSoundViewModel loads the playlist into listLiveData, adding a blank ListDataItem
 * as the last row, and the fragment's observer builds a fresh CustomListAdapter on every posted
 * list. The adapter picks each row's buttons and slide animations from the ViewModel flags
 * isEditing, isDeleteScreen and isShuffle. Dragging goes through mItemTouchHelperCallback, which
 * moves the adapter row and then asks the ViewModel to reorder both its list and the database.
 */
package jp.co.evrerio.sleep.soundlibrary

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.deepsleep.pokemedi.databinding.FragmentSelectLullSoundBinding
import jp.co.evrerio.deepsleep.pokemedi.databinding.ListSelectLullSoundItemBinding
import jp.co.evrerio.sleep.db.SleepDataDatabase
import jp.co.evrerio.sleep.report.record.ArcView
import jp.co.evrerio.sleep.setting.SoundResource
import jp.co.evrerio.sleep.setting.sound.OriginalSoundData
import jp.co.evrerio.sleep.util.CommonUtil
import jp.co.evrerio.sleep.util.SoundLibraryUtil
import jp.co.evrerio.sleep.util.ToastUtil

class SelectLullSoundFragment : Fragment() {
    /**
     * Created in onViewCreated before any adapter exists, so it is ready when a row's sort handle
     * calls startDrag.
     */
    private lateinit var mItemTouchHelper: ItemTouchHelper
    /**
     * Adapter positions of the most recent single onMove step, not of the whole drag.
     */
    private var movedFromPosition: Int = 0
    private var movedToPosition: Int = 0
    /**
     * Set in onMove just before changePositionAndPost posts the reordered list; the observer sees
     * it, clears it and skips rebuilding the adapter, so the row being dragged is not rebound
     * halfway through the gesture.
     */
    private var isMoveing: Boolean = false
    // Binding
    private var _binding: FragmentSelectLullSoundBinding? = null
    /**
     * Only valid between onCreateView and onDestroyView; reading it outside that window throws a
     * NullPointerException.
     */
    private val binding get() = _binding!!

    /**
     * The four animations are built once in createSlideAnim and shared by every row, so one
     * Animation object can be running on several views at once.
     */
    private var slideInAnim: TranslateAnimation? = null
    private var slideOutAnim: TranslateAnimation? = null
    private var slideInAnimRev: TranslateAnimation? = null
    private var slideOutAnimRev: TranslateAnimation? = null

    /**
     * Kept so showToast can cancel the previous toast before showing the next one.
     */
    private var toast: Toast? = null
    /**
     * Activity-scoped model shared with the rest of the sound library; here it only signals
     * playlist reloads and is asked to refresh the category list.
     */
    private val activityViewModel: SoundLibraryViewModel by activityViewModels()
    private val viewModel: SelectLullSoundViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tied to this fragment's lifecycle and always enabled, so while the fragment is started,
        // system back always goes through backKeyAction instead of the default handling.
        requireActivity().onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    backKeyAction()
                }
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentSelectLullSoundBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val sharedPref =
            CommonUtil.getSharedPreferences(activity, "alarm_common_preference")
        // The preference overwrites whatever shuffle value the ViewModel held, so the stored
        // setting wins every time the view is created.
        viewModel.isShuffle = sharedPref.getBoolean("sleep_sound_shuffle_key", false)
        // Only the "on" image is set here; when shuffle is off the button keeps the image it
        // already has.
        if (viewModel.isShuffle) {
            binding.btnShuffle.setImageResource(R.drawable.shuffle_on)
        }
        binding.tvRandom.visibility = if (viewModel.isShuffle) {
            View.VISIBLE
        } else {
            View.GONE
        }

        mItemTouchHelper = ItemTouchHelper(mItemTouchHelperCallback)
        mItemTouchHelper.attachToRecyclerView(binding.listView)

        // 戻る
        binding.btnBack.setOnClickListener {
            // Each click handler below returns early when CommonUtil.oneClickEvent() returns
            // false, so the tap is ignored.
            if (!CommonUtil.oneClickEvent()) {
                return@setOnClickListener
            }
            backKeyAction()
        }

        // シャッフル
        binding.btnShuffle.setOnClickListener {
            if (!CommonUtil.oneClickEvent()) {
                return@setOnClickListener
            }
            // Does nothing while no list has been posted yet.
            val list = viewModel.listLiveData.value
            list?.let {
                val count = list.filter { it.isPlayable }.size
                // Turning shuffle on needs at least three playable rows, but turning it off is
                // always allowed. Example: with 2 playable rows and shuffle on, the caution toast
                // is shown and shuffle is still switched off.
                if (count < 3) {
                    // 再生可能なのが3つ未満の場合はシャッフル不可
                    showToast(R.string.play_lull_sound_random_caution_msg)
                    if (!viewModel.isShuffle) {
                        return@setOnClickListener
                    }
                }
                viewModel.isShuffle = !viewModel.isShuffle
                // Saves the new state under the same key that onViewCreated reads.
                sharedPref.edit()
                    .putBoolean("sleep_sound_shuffle_key", viewModel.isShuffle)
                    .apply()

                binding.tvRandom.visibility = if (viewModel.isShuffle) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
                if (viewModel.isShuffle) {
                    binding.btnShuffle.setImageResource(R.drawable.shuffle_on)
                } else {
                    binding.btnShuffle.setImageResource(R.drawable.shuffle_off)
                }
                // A full rebind is needed because every non-edit row shows or hides its position
                // number depending on isShuffle.
                binding.listView.adapter?.notifyDataSetChanged()
            }
        }

        // 編集
        binding.btnEdit.setOnClickListener {
            if (!CommonUtil.oneClickEvent()) {
                return@setOnClickListener
            }
            // Entering edit mode always turns shuffle off and saves that, so shuffle is not
            // restored when editing ends.
            viewModel.isEditing = true
            viewModel.isShuffle = false
            sharedPref.edit().putBoolean("sleep_sound_shuffle_key", viewModel.isShuffle).apply()

            // Posting the cleared list makes the observer build a new adapter, so every row is
            // rebound in edit mode.
            viewModel.clearSelectAllAndPost()
            binding.headerText.text = getString(R.string.edit_playlist)
            binding.btnShuffle.visibility = View.GONE
            binding.btnEdit.visibility = View.GONE
            binding.btnDone.visibility = View.VISIBLE
            binding.soundController.hideView()
            binding.btnShuffle.setImageResource(R.drawable.shuffle_off)
            binding.tvRandom.visibility = if (viewModel.isShuffle) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        // 完了
        binding.btnDone.visibility = if (viewModel.isEditing) View.VISIBLE else View.GONE
        if (viewModel.isEditing) {
            binding.headerText.text = getString(R.string.edit_playlist)
            binding.btnShuffle.visibility = View.GONE
            binding.btnEdit.visibility = View.GONE
        }
        // Does the same as the editing branch of backKeyAction; the post from
        // clearSelectAllAndPost rebuilds the rows without edit controls.
        binding.btnDone.setOnClickListener {
            viewModel.isEditing = false
            viewModel.isDeleteScreen = false
            viewModel.clearSelectAllAndPost()
            binding.headerText.text = getString(R.string.sound_res_label_play_list)
            binding.btnShuffle.visibility = View.VISIBLE
            binding.btnEdit.visibility = View.VISIBLE
            binding.btnDone.visibility = View.GONE
        }

        createSlideAnim()

        // The controller stays hidden until the first tap on a playable row slides it in.
        binding.soundController.visibility = View.GONE
        binding.soundController.initialize()

        // Loads the list synchronously and posts it; the observer registered next still gets that
        // value, because LiveData hands its latest value to an observer once it becomes active.
        viewModel.getListData(requireContext())
        viewModel.listLiveData.observe(viewLifecycleOwner) {
            // The blank last row is never playable, so it is never counted. Example: 2 real rows,
            // one playable, gives count 1, so the empty message is hidden and shuffle is dimmed.
            val count = it.filter{ it.isPlayable }.size
            binding.tvEmptyMsg.visibility = if (count == 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
            if (count < 3) {
                // 128 of 255 alpha dims the shuffle button when shuffle cannot be turned on.
                binding.btnShuffle.imageAlpha = 128
            } else {
                binding.btnShuffle.imageAlpha = 255
            }
            if (isMoveing) {
                isMoveing = false
                return@observe
            }
            // Each posted list, including ones posted only to clear the selection, gets a new
            // layout manager and adapter, so the scroll position is reset.
            val layoutManager = LinearLayoutManager(requireContext())
            binding.listView.setHasFixedSize(true)
            binding.listView.layoutManager = layoutManager
            binding.listView.adapter = CustomListAdapter(it)
        }

        activityViewModel.isUpdatePlayList.observe(viewLifecycleOwner) {
            // Reloads only on a true value; setting the flag back to false triggers this observer
            // again, and that call returns here.
            if (!it) {
                return@observe
            }

            viewModel.getListData(requireContext())
            activityViewModel.updatePlayList(false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onPause() {
        super.onPause()

        // Stops playback whenever the fragment leaves the foreground.
        binding.soundController.stop()
    }

    private fun showToast(res: Int) {
        // Cancelling first stops toasts from queuing. If creating or showing the toast throws, the
        // message is shown through ToastUtil.
        try {
            toast?.cancel()
            toast = Toast.makeText(requireContext(), res, Toast.LENGTH_LONG)
            toast?.show()
        } catch (e: Exception) {
            ToastUtil.cancelToast()
            ToastUtil.showToast(requireContext(), res)
        }
    }


    /**
     * In edit mode, back only leaves edit mode; otherwise it finishes the whole activity.
     */
    private fun backKeyAction() {
        if (viewModel.isEditing) {
            viewModel.isEditing = false
            viewModel.isDeleteScreen = false
            viewModel.clearSelectAllAndPost()
            binding.headerText.text = getString(R.string.sound_res_label_play_list)
            binding.btnShuffle.visibility = View.VISIBLE
            binding.btnEdit.visibility = View.VISIBLE
            binding.btnDone.visibility = View.GONE
        } else {
            activity?.finish()
        }
    }

    private fun createSlideAnim() {
        // Every animation moves only along x, by 88dp converted to pixels.
        val translate = ArcView.dp2px(context, 88)
        // Slides a view in from 88dp to the right; fillAfter leaves it at its layout position once
        // done.
        slideInAnim = TranslateAnimation(
            translate.toFloat(),
            0f,
            0f,
            0f,
        ).apply {
            this.fillAfter = true
        }
        slideInAnim!!.duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()

        // Slides a view 88dp to the left; fillAfter keeps title and credit shifted after the
        // animation ends, clearing the space taken by the trash button.
        slideOutAnim = TranslateAnimation(
            0f,
            0f - translate,
            0f,
            0f,
        ).apply {
            this.fillAfter = true
        }
        slideOutAnim!!.duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()

        // Reverse of slideInAnim without fillAfter, so the trash button snaps back once the
        // animation ends.
        slideInAnimRev = TranslateAnimation(
            0f,
            translate.toFloat(),
            0f,
            0f,
        )
        slideInAnimRev!!.duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()

        // Reverse of slideOutAnim, sliding title and credit back from their shifted position.
        slideOutAnimRev = TranslateAnimation(
            0f - translate,
            0f,
            0f,
            0f,
        )
        slideOutAnimRev!!.duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
    }

    /**
     * listData is the same ArrayList held in listLiveData, so in-place changes in the ViewModel,
     * such as changePositionAndPost, are seen by this adapter without a rebuild.
     */
    inner class CustomListAdapter(private val listData: ArrayList<ListDataItem>) :
        RecyclerView.Adapter<CusotmViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CusotmViewHolder {
            val itemBinding = ListSelectLullSoundItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false,
            )
            return CusotmViewHolder(itemBinding)
        }

        override fun getItemCount(): Int {
            return listData.size
        }

        /**
         * Reads the row through bindingAdapterPosition; item is captured at bind time and is what
         * the trash dialog and play tap later act on.
         */
        @SuppressLint("ClickableViewAccessibility")
        override fun onBindViewHolder(holder: CusotmViewHolder, position: Int) {
            val adapterPosition = holder.bindingAdapterPosition
            val item = listData[adapterPosition]
            holder.binding.btnRemove.setOnClickListener {
                if (!CommonUtil.oneClickEvent()) {
                    return@setOnClickListener
                }
                // The first remove tap marks this row selected and rebinds only it, so only that
                // row runs the slide-in; any later remove tap while a row is selected closes the
                // delete view.
                if (viewModel.isDeleteScreen) {
                    closeDeleteScreen()
                } else {
                    viewModel.isDeleteScreen = true
                    // Uses the default non-radio mode, which sets the flag without posting, so the
                    // explicit notifyItemChanged below is what redraws the row.
                    viewModel.updateSelect(holder.bindingAdapterPosition)
                    binding.listView.adapter?.notifyItemChanged(holder.bindingAdapterPosition)
                    binding.soundController.hideView()
                }
            }
            holder.binding.btnTrash.setOnClickListener {
                if (!CommonUtil.oneClickEvent()) {
                    return@setOnClickListener
                }
                val alertDialogBuilder = AlertDialog.Builder(requireContext())
                alertDialogBuilder
                    .setTitle(item.title)
                    .setMessage(R.string.delete_lull_sound)
                    .setPositiveButton(R.string.label_yes) { _, _ ->
                        viewModel.isDeleteScreen = false
                        // The ViewModel posts the shortened list, and the observer rebuilds the
                        // adapter.
                        viewModel.deleteListDataAndPost(requireContext(), item)
                        // ダウンロードした音声の場合は、カテゴリ一覧を更新する
                        if (item.songId != null) {
                            activityViewModel.updateCategoryList()
                        }
                    }
                    .setNegativeButton(R.string.label_cancel, null)
                    .show()
            }
            holder.binding.btnAddSound.setOnClickListener {
                if (!CommonUtil.oneClickEvent()) {
                    return@setOnClickListener
                }
                // Does nothing when the host activity is not a SoundLibraryActivity.
                val activity = this@SelectLullSoundFragment.activity as? SoundLibraryActivity
                activity?.showSoundLibrary(true)
            }
            holder.binding.main.setOnClickListener {
                if (!CommonUtil.oneClickEvent()) {
                    return@setOnClickListener
                }

                // Tap order: first close an open delete view, then ignore taps in edit mode, and
                // only then play the row.
                if (viewModel.isDeleteScreen) {
                    closeDeleteScreen()
                    return@setOnClickListener
                }

                if (viewModel.isEditing) {
                    // 編集モードの時は何もしない
                    return@setOnClickListener
                }

                if (item.isPlayable) {
                    // Slides the controller in only on its first appearance; later taps just swap
                    // the track.
                    if (binding.soundController.visibility != View.VISIBLE) {
                        binding.soundController.visibility = View.VISIBLE
                        binding.soundController.slideIn()
                    }
                    binding.soundController.setData(item.path, item.title)
                } else {
                    // An unplayable row, for example a paid sound that is not purchased, clears
                    // the controller and shows a toast instead of playing.
                    binding.soundController.clear()
                    showToast(R.string.cannot_play_sound)
                }
            }
            // Long-press dragging is turned off in the callback, so touching the sort handle is
            // the only way to start a drag; every touch on it is consumed.
            holder.binding.btnSort.setOnTouchListener { _, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {
                    mItemTouchHelper.startDrag(holder)
                }
                true
            }

            // 末尾
            holder.binding.main.visibility =
                if (holder.bindingAdapterPosition == listData.size - 1) View.GONE else View.VISIBLE
            holder.binding.divider.visibility =
                if (holder.bindingAdapterPosition == listData.size - 1) View.GONE else View.VISIBLE
            // Shown 1-based, so the first row reads "1".
            holder.binding.tvPosition.text = (holder.bindingAdapterPosition + 1).toString()
            holder.binding.layoutAddSound.visibility =
                if (holder.bindingAdapterPosition == listData.size - 1) View.VISIBLE else View.GONE
            holder.binding.tvTitle.text = item.title
            holder.binding.tvCredit.text = item.credit
            if (viewModel.isEditing) {
                holder.binding.btnAddSound.visibility = View.GONE
                holder.binding.tvPosition.visibility = View.GONE
                holder.binding.layoutButtons.visibility = View.GONE

                // Edit mode: a selected row shows the trash button, and every other row shows the
                // remove button.
                holder.binding.btnTrash.visibility =
                    if (item.isSelect) View.VISIBLE else View.GONE
                holder.binding.btnRemove.visibility =
                    if (item.isSelect) View.GONE else View.VISIBLE

                // While the delete view is open, sort handles are hidden. The selected row slides
                // its trash button in and pushes title and credit left, where fillAfter keeps
                // them.
                if (viewModel.isDeleteScreen) {
                    holder.binding.btnSort.visibility = View.GONE
                    if (item.isSelect) {
                        // 選択されている場合はトラッシュボタンをスライドイン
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
                    // A row still selected once isDeleteScreen is false is being closed by
                    // closeDeleteScreen, so its slide-in is reversed here.
                    if (item.isSelect) {
                        // 選択されている場合はトラッシュアイコンをスライドアウト
                        holder.binding.btnRemove.visibility = View.VISIBLE
                        holder.binding.btnSort.visibility = View.GONE
                        slideOutAnimRev?.let {
                            holder.binding.tvTitle.startAnimation(it)
                            holder.binding.tvCredit.startAnimation(it)
                        }
                        slideInAnimRev?.let {
                            // The listener is replaced on the shared animation at each such bind,
                            // so only the latest bound row's handler runs when it ends.
                            it.setAnimationListener(object : Animation.AnimationListener {
                                override fun onAnimationStart(p0: Animation?) {
                                }

                                override fun onAnimationEnd(p0: Animation?) {
                                    holder.binding.tvTitle.clearAnimation()
                                    holder.binding.tvCredit.clearAnimation()
                                    holder.binding.btnTrash.clearAnimation()
                                    // Checked again because edit mode may have ended while the
                                    // animation ran; clearing and posting then rebuilds the list
                                    // with sort handles back.
                                    if (viewModel.isEditing) {
                                        holder.binding.btnTrash.visibility = View.GONE
                                        holder.binding.btnSort.visibility = View.VISIBLE
                                        viewModel.clearSelectAllAndPost()
                                    }
                                }

                                override fun onAnimationRepeat(p0: Animation?) {
                                }
                            })
                            holder.binding.btnTrash.startAnimation(it)
                        }
                    } else {
                        // Edit mode with no delete view: only the drag handle and the remove
                        // button show.
                        holder.binding.btnSort.visibility = View.VISIBLE
                    }
                }
            } else {
                // The two non-edit branches differ only in the position number, which is made
                // INVISIBLE under shuffle so the row layout does not shift.
                if (viewModel.isShuffle) {
                    holder.binding.tvPosition.visibility = View.INVISIBLE
                    holder.binding.btnRemove.visibility = View.GONE
                    holder.binding.layoutButtons.visibility = View.VISIBLE
                    holder.binding.btnUnplayable.visibility =
                        if (item.isPlayable) View.GONE else View.VISIBLE
                    holder.binding.btnSort.visibility = View.GONE
                    holder.binding.btnTrash.visibility = View.GONE
                    holder.binding.btnAddSound.visibility = View.VISIBLE
                } else {
                    holder.binding.tvPosition.visibility = View.VISIBLE
                    holder.binding.btnRemove.visibility = View.GONE
                    holder.binding.layoutButtons.visibility = View.VISIBLE
                    holder.binding.btnUnplayable.visibility =
                        if (item.isPlayable) View.GONE else View.VISIBLE
                    holder.binding.btnSort.visibility = View.GONE
                    holder.binding.btnTrash.visibility = View.GONE
                    holder.binding.btnAddSound.visibility = View.VISIBLE
                }
            }
        }

        /**
         * getSelectPosition gives -1 when nothing is selected. In that case, or for an
         * out-of-range index, the list is cleared and reposted instead of rebinding a single row.
         */
        private fun closeDeleteScreen() {
            viewModel.isDeleteScreen = false

            // 押されたボタンを表示状態に戻す
            val position = viewModel.getSelectPosition()
            if (position < 0 || position >= listData.size) {
                viewModel.clearSelectAllAndPost()
                return
            }
            // Rebinding the selected row while isDeleteScreen is false runs the reverse slide in
            // onBindViewHolder.
            binding.listView.adapter?.notifyItemChanged(position)
        }
    }

    /**
     * Allows dragging up and down only; swipe directions are 0, so onSwiped is never reached.
     */
    private val mItemTouchHelperCallback: ItemTouchHelper.SimpleCallback =
        object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN,0
        ) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder,
            ):Boolean {
                // Before any list has been posted, the move is accepted with no change.
                val listData = viewModel.listLiveData.value ?: return true
                movedFromPosition = viewHolder.bindingAdapterPosition
                movedToPosition = target.bindingAdapterPosition

                // No reorder is done when the target is the blank last row, so that row always
                // stays last.
                if (movedToPosition == listData.size - 1) {
                    return true
                }

                // Example: dragging row 0 one step down gives notifyItemMoved(0, 1) and then
                // changePositionAndPost(0, 1), which turns [A, B, +] into [B, A, +] and updates
                // the database to match.
                isMoveing = true
                binding.listView.adapter?.notifyItemMoved(movedFromPosition, movedToPosition)
                context?.let {
                    viewModel.changePositionAndPost(it, movedFromPosition, movedToPosition)
                }
                return true
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }

            // Dragging starts only from the sort handle's touch listener.
            override fun isLongPressDragEnabled(): Boolean {
                return false
            }
        }

    class CusotmViewHolder(itemBinding: ListSelectLullSoundItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        /**
         * Holds the row binding so onBindViewHolder can reach every view of the row.
         */
        var binding: ListSelectLullSoundItemBinding = itemBinding
    }

    /**
     * A ListDataItem with all defaults is the blank "add more" row. Equality compares all six
     * fields, which matters for list.remove in deleteListDataAndPost.
     */
    data class ListDataItem(
        var title: String = "",
        var credit: String = "",
        var path: String = "",
        var isSelect: Boolean = false,
        var isPlayable: Boolean = false,  // 再生可能かどうか
        var songId: String? = null
    )

    class SelectLullSoundViewModel : ViewModel() {
        /**
         * The three flags live only in memory; shuffle is also saved to preferences by the
         * fragment.
         */
        var isDeleteScreen = false  // 安眠サウンド選択画面で削除ボタンを表示しているかどうか
        var isEditing = false
        var isShuffle = false
        var listLiveData: MutableLiveData<ArrayList<ListDataItem>> = MutableLiveData()


        /**
         * プレイリストリストを再更新
         */
        fun getListData(context: Context) {
            // Builds the list on the calling thread; reading the database and creating
            // SleepDataDatabase happen under SleepDataDatabase.lock_obj.
            val listData = ArrayList<ListDataItem>()

            val list = synchronized(SleepDataDatabase.lock_obj) {
                val sleepData = SleepDataDatabase(context)
                sleepData.getPlayList().toCollection(ArrayList())
            }

            list.forEach { path ->
                val sound = SoundLibraryUtil.getSoundResourceFromPath(
                    context,
                    path,
                    OriginalSoundData.SoundType.SLEEP_INC
                )
                // Paths that no longer resolve to a sound are dropped from the shown list only,
                // not from the database.
                sound
                    ?: return@forEach // プレイリストに登録されているファイルが見つからなかった場合はスキップ

                val title = sound.title
                val credit = when (sound.type) {
                    SoundResource.SoundResouceType.ORIGINAL -> context.getString(R.string.sound_res_label_download_sleep)
                    SoundResource.SoundResouceType.ALARM -> context.getString(R.string.sound_res_label_default_alarm)
                    SoundResource.SoundResouceType.RINGTONE -> context.getString(R.string.sound_res_label_default_rington)
                    SoundResource.SoundResouceType.NOTIFICATION -> context.getString(R.string.sound_res_label_default_notification)
                    SoundResource.SoundResouceType.DEVICE -> context.getString(R.string.sound_res_label_device)
                    else -> ""
                }
                // Example: an ORIGINAL sound that is paid, with no premium billing, is playable
                // only when isPurchased() is true; ALARM or DEVICE sounds are always playable.
                val isAdded = if (sound.type != SoundResource.SoundResouceType.ORIGINAL) {
                    true // オリジナル以外の音源は常に再生可能
                } else {
                    if (CommonUtil.isBillingPremium(context) || !sound.isPaid()) {
                        true
                    } else {
                        sound.isPurchased() // 購入済みかどうか
                    }
                }
                listData.add(
                    ListDataItem(
                        title,
                        credit,
                        path,
                        false,
                        isAdded,
                        sound.songId
                    )
                )
            }

            // 最後に「もっと追加」ボタンを追加
            listData.add(ListDataItem())
            // postValue updates the value later on the main thread, so listLiveData.value is not
            // yet the new list when this method returns.
            listLiveData.postValue(listData)
        }

        /**
         * プレイリストからの削除
         */
        fun deleteListDataAndPost(context: Context, itemData: ListDataItem) {
            // Database rows are deleted under the lock. The sound file is deleted afterwards,
            // outside the lock, and only for downloaded sounds.
            synchronized(SleepDataDatabase.lock_obj) {
                val sleepData = SleepDataDatabase(context)
                sleepData.deletePlayList(itemData.path)
                // ダウンロード音源の場合、ダウンロード音源から削除
                if (itemData.songId != null) {
                    sleepData.deleteDownloadSound(itemData.songId)
                }
            }
            // ダウンロード音源の場合はDBだけでなく音源自体を削除
            if (itemData.songId != null) {
                SoundLibraryUtil.deleteOriginalSoundFile(context, itemData.path, OriginalSoundData.SoundType.SLEEP_INC)
            }
            // Removes the first element equal to itemData in all fields and reposts the same list
            // instance, so the observer rebuilds the adapter.
            listLiveData.value?.let { list ->
                list.remove(itemData)
                listLiveData.postValue(list)
            }
        }

        /**
         * In radio mode every other row is deselected and the list is posted; otherwise only the
         * flag at position is set with no post. position must be a valid index, or the list access
         * throws.
         */
        fun updateSelect(position: Int, isSelect: Boolean = true, isRadioAndPost: Boolean = false) {
            listLiveData.value?.let { data ->
                if (isRadioAndPost) {
                    data.forEachIndexed { index, listDataItem ->
                        listDataItem.isSelect = if (index == position) isSelect else false
                    }
                    listLiveData.postValue(data)
                } else {
                    data[position].isSelect = isSelect
                }
            }
        }

        /**
         * Returns the last selected index, or -1 when nothing is selected or no list has been
         * posted.
         */
        fun getSelectPosition(): Int {
            var selectPosition = -1
            listLiveData.value?.let { listData ->
                listData.forEachIndexed { index, listDataItem ->
                    if (listDataItem.isSelect) {
                        selectPosition = index
                    }
                }
            }
            return selectPosition
        }

        /**
         * Posts the same instance even when nothing changed, which always triggers the observer
         * and a new adapter.
         */
        fun clearSelectAllAndPost() {
            listLiveData.value?.let { listData ->
                listData.forEach {
                    it.isSelect = false
                }
                listLiveData.postValue(listData)
            }
        }

        /**
         * Reorders the list in place. Example: from=2, to=0 turns [A, B, C, +] into [C, A, B, +],
         * then replacePlayList(2, 0) is applied in the database under the lock.
         */
        fun changePositionAndPost(context: Context, from: Int, to: Int) {
            listLiveData.value?.let { listData ->
                val data = listData.removeAt(from)
                listData.add(to, data)
                synchronized(SleepDataDatabase.lock_obj) {
                    val sleepData = SleepDataDatabase(context)
                    sleepData.replacePlayList(from, to)
                }
                listLiveData.postValue(listData)
            }
        }
    }
}

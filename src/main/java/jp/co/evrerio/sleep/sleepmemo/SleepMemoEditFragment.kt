/*
 * Lets the user manage a list of sleep memo labels: add one by typing or from a preset screen,
 * reorder by dragging, and delete, with a confirmation when records use the label. The nested view
 * model reads labels from SleepDataDatabase under its lock, appends a non-stored "add" row while
 * fewer than 120 labels exist, and publishes the list through listLiveData. The fragment observes
 * that list and either builds the adapter, rebuilds it after a preset update, or just refreshes
 * it. Row clicks and the drag callback call back into the view model, which writes to the database
 * and sets isEdited. When the view is destroyed, the list is compared with the snapshot taken at
 * first load, and a timestamp update plus sync run only if ids or positions differ.
 */
package jp.co.evrerio.sleep.sleepmemo

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputFilter
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Locale

import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.deepsleep.pokemedi.databinding.FragmentSleepMemoEditBinding
import jp.co.evrerio.sleep.common.BaseActivity
import jp.co.evrerio.sleep.db.SleepDataDatabase
import jp.co.evrerio.sleep.report.record.ArcView
import jp.co.evrerio.sleep.util.CommonUtil
import jp.co.evrerio.sleep.util.GrapheneLengthFilter
import jp.co.evrerio.sleep.util.grapheneLength
import jp.co.evrerio.sleep.util.SleepMemoUtil
import jp.co.evrerio.sleep.util.ToastUtil

import kotlinx.coroutines.launch

/**
 * Hosts the edit list; the activity-scoped shared view model carries unselected presets and update
 * signals to and from SleepMemoPresetFragment.
 */
class SleepMemoEditFragment : Fragment() {
    /**
     * Not private because DeleteFragment reaches it through parentFragment to delete data and
     * masters.
     */
    val viewModel: SleepMemoEditViewModl by viewModels()
    /**
     * Activity scope lets the preset screen, pushed into the same container, see the same instance
     * and signal back through isUpdateEdit.
     */
    private val sleepMemoSharedViewModel: SleepMemoSharedViewModel by activityViewModels()


    /**
     * Non-null only between onCreateView and onDestroyView; the binding getter throws outside that
     * window.
     */
    private var _binding: FragmentSleepMemoEditBinding? = null
    private val binding get() = _binding!!
    /**
     * Holds the add row's field while manual input is open; manualEdit sets it and hiddenKeyBoard
     * clears it, and while it is set the remove toggle is ignored and sort buttons are disabled.
     */
    var editText: EditText? = null //入力したモノ

    /**
     * Used in delete mode with fillAfter, so the trash button stays slid in and the title stays
     * shifted after the animation ends.
     */
    var slideInAnim: TranslateAnimation? = null //選択の状態でのアニメーション
    var slideOutAnim: TranslateAnimation? = null
    /**
     * The reverse pair runs when a row is still marked selected but delete mode is off; it has no
     * fillAfter, and its end listener restores the normal row.
     */
    var slideInAnimRev: TranslateAnimation? = null //非選択状態からのアニメーション
    var slideOutAnimRev: TranslateAnimation? = null
    /**
     * Set by onMove so the next list emission skips notifyDataSetChanged, because notifyItemMoved
     * has already moved the row on screen.
     */
    private var isMoving: Boolean = false

    private lateinit var mItemTouchHelper: ItemTouchHelper
    /**
     * Last source and target positions from onMove, passed straight to changePosition.
     */
    private var movedFrom: Int = 0
    private var movedTo: Int = 0

    /**
     * Grapheme limit for a label, enforced by the input filter while typing and checked again when
     * Done is pressed.
     */
    private val maxLength = 20

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSleepMemoEditBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //共通設定からきたかどうか
        arguments?.let { args ->
            viewModel.isFromCommonSettings = args.getBoolean("from_common_settings", false)
        }

        // Hides the activity's main tab while this screen is open from common settings;
        // onDestroyView shows it again.
        if (viewModel.isFromCommonSettings) {
            (activity as BaseActivity?)?.findViewById<View>(R.id.mainTab)?.visibility =
                View.GONE
        }

        // Long-press drag is disabled in the callback, so dragging starts only when the sort
        // button is touched.
        mItemTouchHelper = ItemTouchHelper(mItemTouchHelperCallback).apply {
            attachToRecyclerView(binding.sleepMemoListPull)
        }

        // Distance, converted from 88 dp, that the trash button and the title slide in the row
        // animations.
        val distance = ArcView.dp2px(context, 88)

        // Moves from +distance to 0, so the trash button slides in from the right.
        slideInAnim = TranslateAnimation(distance.toFloat(), 0f, 0f, 0f).apply {
            fillAfter = true
        }.also {
            it.duration =
                resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
        }
        // Moves from 0 to -distance, shifting the title left to make room for the trash button.
        slideOutAnim = TranslateAnimation(0f, -distance.toFloat(), 0f, 0f).apply {
            fillAfter = true
        }.also {
            it.duration =
                resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
        }

        //非選択状態からの変化マニメーション
        slideInAnimRev = TranslateAnimation(0f, distance.toFloat(), 0f, 0f).apply {
        }.also {
            it.duration =
                resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
        }
        // Moves the title from -distance back to 0, undoing slideOutAnim.
        slideOutAnimRev = TranslateAnimation(-distance.toFloat(), 0f, 0f, 0f).apply {
        }.also {
            it.duration =
                resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
        }
        // Pops the back stack; onDestroyView then runs the sync check.
        binding.btnBack.setOnClickListener {
            this.activity?.supportFragmentManager?.popBackStack()
        }

        // Each emission is either the same list instance mutated in place (add, delete, move,
        // select) or a new list read from the database (updateListLiveData).
        viewModel.listLiveData.observe(viewLifecycleOwner) {
            // The first emission creates the adapter, which keeps the list instance it was given,
            // so later in-place changes show after a notify.
            if (binding.sleepMemoListPull.adapter == null) { //adapterをセットされてなかったらセットする
                val llm = LinearLayoutManager(requireContext())
                binding.sleepMemoListPull.setHasFixedSize(true)
                binding.sleepMemoListPull.layoutManager = llm
                binding.sleepMemoListPull.adapter =
                    SleepMemoEditListAdapter(it)

            } else {//ドラック＆ドロップで位置が変わった時はアップデートしない
                // A drag already moved the row on screen, so the flag is consumed and no refresh
                // runs.
                if (isMoving) {
                    isMoving = false
                } else if (viewModel.isFromPreset) { //プリセットから追加された時はアップデートではなく作り直す
                    viewModel.isFromPreset = false
                    binding.sleepMemoListPull.adapter =
                        SleepMemoEditListAdapter(it)
                } else {
                    // In-place changes (add, delete, select) only need a full redraw.
                    binding.sleepMemoListPull.adapter?.notifyDataSetChanged()
                }
            }


            //メモの数
            if (it.last().isAddLayout == true) {
                binding.masterCount.text = "${it.size - 1}/120"
            } else {
                binding.masterCount.text = "${it.size}/120"
            }
        }

        //アップデートがあったら
        sleepMemoSharedViewModel.isUpdateEdit.observe(viewLifecycleOwner) {
            if (it) {
                viewModel.isFromPreset = true //アップデート
                viewModel.isEdited = true
                viewModel.updateListLiveData() //更新
                // Reset so the true value is not delivered again when a new observer subscribes.
                sleepMemoSharedViewModel.updateEdit(false) //初期化
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared first; the steps below use only the view model and context.
        _binding = null

        if (viewModel.isFromCommonSettings) {
            // 親ActivityのmainTabを表示
            (activity as BaseActivity?)?.findViewById<View>(R.id.mainTab)?.visibility =
                View.VISIBLE
        }

        //閉じた時にもし入力欄があれば入力を終える
        if (editText != null) {
            // Hides the keyboard and clears editText so no input stays open after the view is
            // gone.
            hiddenKeyBoard(editText!!)
        }

        //変更があれば同期を発動
        if (viewModel.isEdited) {
            // Reset so a later destroy of the same view model does not sync again for the same
            // edits.
            viewModel.isEdited = false
            var isChanged = false
            viewModel.listLiveData.value?.let { ArrayList(it) }?.let {
                // The add row is taken off a copy of the live list before comparing, because the
                // snapshot never had one.
                if (it.last().isAddLayout == true) {
                    it.remove(it.last())
                }

                // Any size change counts as a change; otherwise each row is compared by id and
                // list_position. A snapshot [A, B] against a current [B, A] differs at index 0, so
                // a sync runs.
                if (it.size != viewModel.oldSleepMemoMasterList.size) {
                    isChanged = true
                } else {
                    for (i in it.indices) {
                        if (it[i].id != viewModel.oldSleepMemoMasterList[i].id || it[i].list_position != viewModel.oldSleepMemoMasterList[i].list_position) {
                            isChanged = true
                        }
                    }
                }
            }
            if (isChanged) {
                // Records the change time before the sync is started.
                SleepMemoUtil.setSleepMemoMasterTimestamp(
                    requireContext(),
                    CommonUtil.getCurrentTimeMillis(requireContext())
                )

                CommonUtil.startSync(requireContext())
            }
        }
    }

    // 未選択のプリセットを取得
    fun getUnselectedPreset(): ArrayList<String> {
        // Returns each preset string from the resource array that is not already a label id; the
        // add row is skipped. Presets [p1, p2, p3] with labels [p2, custom] give [p1, p3]. If the
        // list has no value yet, the result is empty.
        val presetArray =
            requireContext().resources.getStringArray(R.array.sleep_memo_default_array)
        val unselectedPresets = ArrayList<String>()
        viewModel.listLiveData.value?.let { sleepMemoMasterList ->
            val isSelectedPresets = ArrayList<String?>()
            for (i in sleepMemoMasterList.indices) {
                //含まれる空じゃない場合
                if (sleepMemoMasterList[i].isAddLayout != true) {
                    isSelectedPresets.add(sleepMemoMasterList[i].id)
                }
            }

            presetArray.forEach {
                if (!isSelectedPresets.contains(it)) {
                    unselectedPresets.add(it)
                }
            }
        }

        return unselectedPresets
    }

    // キーボードを表示
    private fun showKeyboard(view: View) {
        // キーボードのフォーカスを要求
        if (view.requestFocus()) {
            // Runs only if focus was granted; the 200 ms delay lets the field become visible and
            // focused before the soft input is requested.
            Handler(Looper.getMainLooper()).postDelayed({ //少し遅らせて表示する
                val systemService =
                    requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                systemService.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
            }, 200)
        }
    }

    // キーボードを非表示
    private fun hiddenKeyBoard(view: View) {
        // Also ends manual input by clearing editText, which re-enables sorting and the remove
        // toggle on the next bind.
        val systemService =
            requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        systemService.hideSoftInputFromWindow(view.windowToken, 0)
        editText = null //入力しているのをなしに
    }

    // ViewModel
    class SleepMemoEditViewModl(application: Application) :
        AndroidViewModel(application) {
        /**
         * Ends with one row whose isAddLayout is true while fewer than 120 labels exist; that row
         * is never written to the database.
         */
        var listLiveData = MutableLiveData<ArrayList<SleepMemoMaster>>()
        /**
         * True while delete mode is shown; any click on another part of a row turns it off and
         * redraws.
         */
        var isDeleteScreen = false //削除画面に移ったかどうか
        /**
         * Tells onMove that the last slot is the add row and must not receive a dragged label.
         */
        var isExistAddLayout = false //SleepMemoMasterにストレージされるモノじゃないので位置をキープする用

        var isFromCommonSettings = false //共通設定からきたかどうか

        /**
         * Set by every database write here and by the shared update observer; onDestroyView checks
         * it to decide whether to compare and sync.
         */
        var isEdited = false // 編集されたかどうか(同期呼び出する時に必要なので)
        /**
         * Copy of the database list at first load, without the add row; onDestroyView compares
         * against it.
         */
        var oldSleepMemoMasterList = ArrayList<SleepMemoMaster>()

        /**
         * Tells the observer to rebuild the adapter for a newly loaded list instead of only
         * notifying.
         */
        var isFromPreset = false //表示用のデータを作り直すもの

        init {
            // The snapshot is taken only here, once per view model.
            updateListLiveData(true)
        }

        /**
         * Reads labels under the database lock inside viewModelScope, appends the add row when
         * there are fewer than 120, and posts the new list. With 119 labels the posted list has
         * 120 entries, the last being the add row.
         */
        fun updateListLiveData(isInit: Boolean = false) {
            viewModelScope.launch {
                synchronized(SleepDataDatabase.lock_obj) {
                    val sleepMemoMaster =
                        SleepDataDatabase(getApplication()).getSleepMemoMaster()

                    if (isInit) {
                        // Copied before the add row is appended, so the snapshot holds stored
                        // labels only.
                        oldSleepMemoMasterList = ArrayList(sleepMemoMaster)
                    }

                    //上限がある
                    if (sleepMemoMaster.size < 120) {
                        val addRow = SleepMemoMaster()
                        addRow.isAddLayout = true

                        sleepMemoMaster.add(addRow)
                        isExistAddLayout = true
                    }

                    listLiveData.postValue(sleepMemoMaster)
                }
            }

        }

        // SleepMemoMaster一個消す
        fun deleteSleepMemoMaster(master: SleepMemoMaster) {
            // Deletes by id in the database, removes the row from the live list, makes sure an add
            // row exists, leaves delete mode, and reposts the same instance. At 120 labels there
            // is no add row, so deleting one leaves 119 and appends it.
            if (listLiveData.value != null) {
                synchronized(SleepDataDatabase.lock_obj) {
                    SleepDataDatabase(getApplication()).deleteFromSleepMemoMaster(master.id)

                }
                listLiveData.value?.remove(master)

                //終わりがAddLayoutじゃない場合
                if (!isExistAddLayout) {
                    val addRow = SleepMemoMaster()
                    addRow.isAddLayout = true
                    listLiveData.value?.add(addRow)
                    isExistAddLayout = true
                }

                isDeleteScreen = false
                // Reposting the same instance makes the observer take the notify branch.
                listLiveData.postValue(listLiveData.value)

                isEdited = true
            }
        }

        // SleepMemoを消す
        fun deleteSleepMemoData(memoId: String) {
            // Removes memoId from the sleep_memo list of each tracking record the database returns
            // for it and writes each list back; isEdited is set only when at least one record was
            // changed.
            synchronized(SleepDataDatabase.lock_obj) {
                val db = SleepDataDatabase(getApplication())

                val list = db.getTrackingDataListBySleepMemo(memoId, -1, false)
                for (data in list) {
                    data.sleep_memo.remove(memoId)
                    db.updateSleepMemoTrackingData(data.id, data.sleep_memo)
                }


                if (list.isNotEmpty()) {
                    isEdited = true
                }
            }
        }


        //Master削除モード用
        fun updateSelected(position: Int) {
            // Flips isSelected on one row, treating null as unselected, and reposts the same list;
            // two calls on one row restore it.
            viewModelScope.launch {
                listLiveData.value?.let {
                    it[position].isSelected =
                        it[position].isSelected != true

                    listLiveData.postValue(it)
                }
            }
        }


        // 位置の交換
        fun changePosition(from: Int, to: Int) {
            // Moves one row by removal and reinsertion: from 0 to 2 on [A, B, C, D] gives [B, C,
            // A, D]. The whole list is then passed to the database to store positions.
            listLiveData.value?.let {
                it.add(to, it.removeAt(from))

                synchronized(SleepDataDatabase.lock_obj) {
                    SleepDataDatabase(getApplication()).updateSleepMemoMasterListPosition(it)

                }
                listLiveData.postValue(it)

                isEdited = true
            }
        }

        fun addSleepMemoMaster(memo: String) { //入力し終わったらmasterListに追加
            // Strips the add row, appends the new label, re-adds the add row only if the list is
            // still under 120, then inserts the label and reposts. With 119 labels, the new label
            // makes 120, so no add row is re-added and isExistAddLayout becomes false.
            listLiveData.value?.let { mastrList ->
                if (mastrList.last().isAddLayout == true) {
                    mastrList.remove(mastrList.last())
                }

                val sleepMemoMaster = SleepMemoMaster()
                sleepMemoMaster.id = memo
                mastrList.add(sleepMemoMaster)
                //上限がある
                if (mastrList.size < 120) {
                    val addRow = SleepMemoMaster()
                    addRow.isAddLayout = true
                    mastrList.add(addRow)
                    isExistAddLayout = true
                } else {
                    isExistAddLayout = false
                }

                synchronized(SleepDataDatabase.lock_obj) {
                    SleepDataDatabase(getApplication()).insertSleepMemoMaster(memo)

                }
                isEdited = true

                listLiveData.postValue(mastrList)
            }
        }
    }

    // Adapter
    inner class SleepMemoEditListAdapter(private val masterList: List<SleepMemoMaster>) :
        RecyclerView.Adapter<CusotmViewHolder>() {
        /**
         * Draws the exact list instance it was built with; as an inner class it reads the
         * fragment's view model, binding and editText.
         */
        private val inflater: LayoutInflater
        /**
         * Kept so a new message cancels the one still on screen.
         */
        private var toast: Toast? = null

        init {
            inflater =
                requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        override fun getItemCount(): Int {
            return masterList.size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): CusotmViewHolder {
            val itemView =
                inflater.inflate(R.layout.list_sleep_memo_edit_item, parent, false)
            return CusotmViewHolder(itemView)
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onBindViewHolder(holder: CusotmViewHolder, position: Int) {
            val sleepMemoMaster = masterList[position] //対応するメモデータ

            //ラベル削除ボタン
            holder.removeIcon.setOnClickListener {
                // Ignored when CommonUtil.oneClickEvent() returns false or while manual input is
                // open.
                if (!CommonUtil.oneClickEvent() || editText != null) {
                    return@setOnClickListener
                }

                //クリックされると表示が変わる
                if (!viewModel.isDeleteScreen) {
                    // Entering delete mode also marks this row selected, so it binds with the
                    // trash button; leaving only clears the flag and redraws.
                    viewModel.isDeleteScreen = true
                    viewModel.updateSelected(holder.bindingAdapterPosition)
                } else {
                    viewModel.isDeleteScreen = false
                    binding.sleepMemoListPull.adapter?.notifyDataSetChanged()
                }
            }

            //ラベル
            holder.standardLayout.setOnClickListener {
                //クリックされると表示が変わる
                if (viewModel.isDeleteScreen) {
                    // Clicking the label leaves delete mode; outside it, only an open manual input
                    // is closed.
                    viewModel.isDeleteScreen = false
                    binding.sleepMemoListPull.adapter?.notifyDataSetChanged()
                } else { //シンプルなアイテムが選択される
                    editText?.let { editText ->
                        hiddenKeyBoard(editText) //手入力途中だったものは消す
                        binding.sleepMemoListPull.adapter?.notifyDataSetChanged() //手入力途中だったら、選択の表示も消す
                    }
                }
            }

            //インジケータ
            holder.footer.setOnClickListener {
                //クリックされると表示が変わる
                if (viewModel.isDeleteScreen) {
                    // Same handling as the label for the footer area.
                    viewModel.isDeleteScreen = false
                    binding.sleepMemoListPull.adapter?.notifyDataSetChanged()
                } else {
                    editText?.let { editText ->
                        hiddenKeyBoard(editText)
                        binding.sleepMemoListPull.adapter?.notifyDataSetChanged()
                    }
                }
            }


            //インジケータ
            holder.footer.visibility = if (position == masterList.size - 1) {
                View.VISIBLE
            } else {
                View.GONE
            }

            // The add row: it shows the add title, and its click starts input either by typing or
            // via the preset screen.
            if (position == masterList.size - 1 && sleepMemoMaster.isAddLayout == true) { //AddLayoutなら
                holder.standardLayout.visibility = View.GONE
                holder.addLayout.visibility = View.VISIBLE
                holder.addTitle.visibility = View.VISIBLE
                holder.addTitle.text =
                    getString(R.string.sleep_memo_edit_add)
                holder.editText.visibility = View.GONE

                holder.addLayout.setOnClickListener {

                    if (!CommonUtil.oneClickEvent()) {
                        return@setOnClickListener
                    }

                    // A second click while the field is open does nothing.
                    if (holder.editText.visibility == View.VISIBLE) {
                        return@setOnClickListener
                    }

                    //クリックされると表示が変わる
                    if (viewModel.isDeleteScreen) {
                        // The first click in delete mode only leaves that mode.
                        viewModel.isDeleteScreen = false
                        binding.sleepMemoListPull.adapter?.notifyDataSetChanged()
                        return@setOnClickListener
                    }

                    val unselectedPresets: ArrayList<String> =
                        getUnselectedPreset()

                    // プリセットがない場合
                    if (unselectedPresets.size == 0) { //アラートダイアログを出さず、そのまま入力も開始
                        // With no presets left there is nothing to choose, so typing starts at
                        // once.
                        manualEdit(holder)
                    } else { //手入力かプリセットからの選択かを選んでもらう
                        AlertDialog.Builder(activity)
                            .setTitle(R.string.sleep_memo_edit_add)
                            .setPositiveButton(getString(R.string.sleep_memo_edit_select_input)) { _: DialogInterface, _: Int ->
                                manualEdit(holder)
                            }
                            .setNegativeButton(R.string.sleep_memo_edit_select_preset) { _: DialogInterface, _: Int ->

                                val fragmentManager = requireActivity().supportFragmentManager

                                // Replaces the container with the preset screen and adds it to the
                                // back stack, so Back returns here; any earlier preset fragment
                                // with the same tag is removed first.
                                val transaction = fragmentManager.beginTransaction()
                                // 既に前回のpresetダイアログがあれば消す
                                val fragment = fragmentManager.findFragmentByTag(
                                    SleepMemoPresetFragment::class.java.name
                                )
                                if (fragment != null) {
                                    transaction.remove(fragment)
                                }

                                // Transactionの設定
                                transaction.setCustomAnimations(
                                    R.anim.slide_in_bottom,
                                    R.anim.slide_out_top,
                                    R.anim.slide_in_bottom,
                                    R.anim.slide_out_top
                                )

                                //NewInstance
                                val newFragment = SleepMemoPresetFragment()

                                //内容をsetしておく
                                sleepMemoSharedViewModel.unselectedPresets = (
                                    unselectedPresets
                                )

                                // 実行
                                transaction.replace(
                                    R.id.container,
                                    newFragment,
                                    SleepMemoPresetFragment::class.java.name
                                )
                                transaction.addToBackStack(SleepMemoEditFragment::class.java.name)
                                // Commits even if the activity state has already been saved.
                                transaction.commitAllowingStateLoss()
                            }
                            .show()
                    }

                }

                // On Done, a non-blank entry must fit the grapheme limit, not match the reserved
                // no-memo text in Japanese or English, and not equal any existing id. Returning
                // true after a toast keeps the field open so it can be corrected.
                holder.editText.setOnEditorActionListener { textView: TextView, actionId: Int, _: KeyEvent? ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (textView.text != null && textView.text.isNotBlank()) {
                            // The filter blocks typing past 20, but this still rejects text that
                            // reaches the field another way, such as 21 graphemes.
                            if (textView.text.grapheneLength() > maxLength) {
                                showToast(R.string.sleep_memo_edit_limit_exceeded_toast)
                                return@setOnEditorActionListener true
                            }

                            //予約されている言葉だったら表示しない
                            if (textView.text.toString()
                                    .equals(
                                        SleepMemoUtil.getLocalizedString(
                                            requireContext(),
                                            R.string.sleep_memo_no_memo,
                                            Locale.JAPANESE
                                        )
                                    )
                                ||
                                textView.text.toString()
                                    .equals(
                                        SleepMemoUtil.getLocalizedString(
                                            requireContext(),
                                            R.string.sleep_memo_no_memo,
                                            Locale.ENGLISH
                                        )
                                    )
                            ) {
                                showToast(R.string.sleep_memo_edit_reserved_toast)
                                return@setOnEditorActionListener true
                            }

                            //同一の言葉があったら表示しない
                            viewModel.listLiveData.value?.let {
                                for (i in it) {
                                    if (textView.text.toString() == i.id) {
                                        showToast(R.string.sleep_memo_edit_same_toast)
                                        return@setOnEditorActionListener true
                                    }
                                }
                            }

                            // Success closes input and shows the typed text on this row until the
                            // repost redraws the list with the new label above a fresh add row.
                            hiddenKeyBoard(holder.editText)
                            holder.editText.visibility = View.GONE
                            holder.addTitle.visibility = View.VISIBLE //addTitleが変わるべき

                            holder.addTitle.text = textView.text
                            viewModel.addSleepMemoMaster(textView.text.toString()) //sleepMemoMasterに追加

                            // 未選択のプリセットをセット
                            sleepMemoSharedViewModel.updateSelect()

                            // False lets the Done action continue past this listener.
                            return@setOnEditorActionListener false
                        } else {
                            //何も書かれていなければ入力を終える
                            holder.editText.visibility = View.GONE
                            // A blank entry just closes the field without adding anything.
                            holder.addTitle.visibility = View.VISIBLE

                            hiddenKeyBoard(holder.editText)
                            return@setOnEditorActionListener true
                        }
                    }
                    // Other editor actions are left to default handling.
                    false
                }
            } else if (viewModel.isDeleteScreen && sleepMemoMaster.isSelected == true) {
                // A selected row in delete mode: title shifted out, trash button slid in, and no
                // sort handle or remove icon.
                holder.standardLayout.visibility =
                    if (position == masterList.size - 1 && sleepMemoMaster.isAddLayout == true) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                holder.addLayout.visibility = View.GONE
                holder.title.text = sleepMemoMaster.id
                holder.sortButton.visibility = View.GONE

                holder.trashButton.visibility =
                    if (sleepMemoMaster.isSelected == true) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }

                // If the database returns any tracking record for this label, a confirmation
                // dialog is shown, and it also clears the label from those records; otherwise the
                // master is deleted at once.
                holder.trashButton.setOnClickListener {
                    //このmasterを使ってるSleepRecordがあったら確認的なダイアログを出す
                    if (SleepDataDatabase(requireContext()).getTrackingDataListBySleepMemo(
                            sleepMemoMaster.id,
                            1,
                            false
                        ).size > 0
                    ) {
                        // Shown through childFragmentManager so DeleteFragment's parentFragment is
                        // this fragment, which its click handler relies on.
                        val childFragmentManager = childFragmentManager
                        val transaction = childFragmentManager.beginTransaction()

                        // 既に前回の削除ダイアログがあれば消す
                        val fragment = childFragmentManager.findFragmentByTag(
                            DeleteFragment::class.java.name
                        )
                        if (fragment != null) {
                            transaction.remove(fragment)
                        }

                        val bundle = Bundle()
                        // Passed in the arguments so the dialog can read it back after being
                        // recreated.
                        bundle.putSerializable("master", sleepMemoMaster)

                        val newFragment = DeleteFragment()
                        newFragment.arguments = bundle
                        newFragment.show(transaction, DeleteFragment::class.java.name)
                        return@setOnClickListener
                    }
                    // Deletes the master, leaves delete mode and refreshes the shared presets,
                    // since a deleted preset becomes selectable again.
                    viewModel.deleteSleepMemoMaster(sleepMemoMaster)

                    // 未選択のプリセットをセット
                    sleepMemoSharedViewModel.updateSelect()
                }
                holder.removeIcon.visibility = View.INVISIBLE //表示が非表示になる

                // Both animations use fillAfter, so the shifted layout stays after they end.
                slideInAnim?.let { //IN アニメーション
                    holder.trashButton.startAnimation(it)
                }
                slideOutAnim?.let { //out アニメーション
                    holder.title.startAnimation(it)
                }
            } else { //シンプルな表示 (ドラック & ドロップで位置移動できる)
                // A normal row, which can be dragged by its sort handle.
                holder.standardLayout.visibility = View.VISIBLE
                holder.addLayout.visibility = View.GONE
                holder.title.text = sleepMemoMaster.id

                //ドラック & ドロップで位置移動
                holder.sortButton.setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_DOWN) {
                        // Starts a drag only on touch down and consumes every touch on the handle.
                        mItemTouchHelper.startDrag(holder)
                    }
                    true
                }

                // A row still marked selected after delete mode was left: the reverse animations
                // play, and the end listener restores the normal row and calls updateSelected to
                // clear the mark.
                if (sleepMemoMaster.isSelected == true) { //選択状態
                    holder.sortButton.visibility = View.GONE
                    holder.trashButton.visibility = View.VISIBLE
                    holder.removeIcon.visibility = View.INVISIBLE

                    slideOutAnimRev?.let { //out アニメーション
                        holder.title.startAnimation(it)
                    }

                    slideInAnimRev?.let { //IN アニメーション
                        it.setAnimationListener(object : Animation.AnimationListener {
                            override fun onAnimationStart(animation: Animation?) {}
                            override fun onAnimationEnd(animation: Animation?) {
                                holder.sortButton.visibility = View.VISIBLE
                                holder.trashButton.visibility = View.GONE
                                holder.removeIcon.visibility = View.VISIBLE

                                holder.title.clearAnimation()
                                holder.trashButton.clearAnimation()

                                viewModel.updateSelected(holder.bindingAdapterPosition)
                            }

                            override fun onAnimationRepeat(animation: Animation?) {}
                        })
                        holder.trashButton.startAnimation(it)
                    }

                } else { //非選択状態
                    holder.sortButton.visibility = View.VISIBLE
                    holder.trashButton.visibility = View.GONE
                    holder.removeIcon.visibility = View.VISIBLE
                }

                //削除画面か手入力中はソートボタンを無効にする
                holder.sortButton.isEnabled =
                    if (viewModel.isDeleteScreen || editText != null) {
                        false
                    } else {
                        true
                    }
            }
        }

        /**
         * Cancels any toast from this adapter before showing the new one; on any exception it
         * falls back to ToastUtil.
         */
        private fun showToast(id: Int) {
            try {
                if (toast != null) {
                    toast!!.cancel()
                }
                toast = Toast.makeText(requireContext(), id, Toast.LENGTH_LONG)
                toast!!.show()
            } catch (e: Exception) {
                ToastUtil.cancelToast()
                ToastUtil.showToast(requireContext(), id)
            }
        }

        private fun manualEdit(holder: CusotmViewHolder) {
            // Set first so the other handlers see input in progress; the field is cleared and
            // limited to maxLength graphemes before the keyboard is requested.
            editText = holder.editText
            holder.addTitle.visibility = View.GONE
            holder.editText.visibility = View.VISIBLE
            holder.editText.setText(null)

            //条件を追加
            holder.editText.filters =
                arrayOf<InputFilter>(GrapheneLengthFilter(maxLength))

            showKeyboard(holder.editText)
        }
    }

    /**
     * Holds both layouts of a row; onBindViewHolder shows either the label layout or the add
     * layout.
     */
    class CusotmViewHolder(var parent: View) : RecyclerView.ViewHolder(parent) {
        //standardLayout
        var standardLayout: View = itemView.findViewById(R.id.listStandardLayout)
        var title: TextView = itemView.findViewById(R.id.memoTitle)
        var sortButton: ImageView = itemView.findViewById(R.id.sortButton)
        var trashButton: View = itemView.findViewById(R.id.btnTrash)
        var removeIcon: View = itemView.findViewById(R.id.btnRemove)

        /**
         * Views for the add row: its title and the field used for manual input.
         */
        var addLayout: View = itemView.findViewById(R.id.listAddLayout)
        var addTitle: TextView = itemView.findViewById(R.id.addTitle)
        var editText: EditText = itemView.findViewById(R.id.editText)

        /**
         * Footer area, shown only on the last row.
         */
        var footer: View = itemView.findViewById(R.id.footer)
    }

    // 確認ダイアログ
    class DeleteFragment : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // On yes, returns silently if the master argument is missing, clears the label from
            // the tracking data, deletes the master, and signals the shared view model to refresh
            // presets and the report. The parentFragment cast needs the dialog to be shown from
            // SleepMemoEditFragment's childFragmentManager.
            return AlertDialog.Builder(activity)
                .setMessage(R.string.sleep_memo_delete_message)
                .setPositiveButton(getString(R.string.label_yes)) { _: DialogInterface, _: Int ->
                    val sleepMemoMaster =
                        arguments?.getSerializable("master") as SleepMemoMaster?
                            ?: return@setPositiveButton
                    val fragment = parentFragment as SleepMemoEditFragment

                    //SleepMemoのデータの中身から消す
                    fragment.viewModel.deleteSleepMemoData(sleepMemoMaster.id)

                    //本体を消す
                    fragment.viewModel.deleteSleepMemoMaster(sleepMemoMaster)

                    // 未選択のプリセットをセット
                    fragment.sleepMemoSharedViewModel.updateSelect()
                    fragment.sleepMemoSharedViewModel.updateReport()
                }
                .setNegativeButton(R.string.label_cancel, null)
                .create()
        }
    }

    //ドラックアンドドロップの為に
    private val mItemTouchHelperCallback: ItemTouchHelper.SimpleCallback =
        object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or
                    ItemTouchHelper.DOWN, 0
        ) {

            //ドラック&ドロップはどこでも可能ではない
            override fun isLongPressDragEnabled(): Boolean {
                // Disabled so only a touch on the sort button starts a drag.
                return false
            }

            // Moves one step per call: the adapter row moves on screen and the view model moves
            // the list entry and stores positions.
            override fun onMove(
                recyclerView: RecyclerView,
                source: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                viewModel.listLiveData.value?.let {
                    movedFrom = source.bindingAdapterPosition
                    movedTo = target.bindingAdapterPosition

                    //空いているところにはいけないようにする
                    if (viewModel.isExistAddLayout && movedTo == it.size - 1) {
                        return true
                    }
                    // Set before changePosition posts, so the observer skips its refresh for this
                    // move.
                    isMoving = true

                    binding.sleepMemoListPull.adapter?.notifyItemMoved(movedFrom, movedTo)

                    viewModel.changePosition(movedFrom, movedTo) //内部でも位置を変化する


                    // Tells other screens through the shared view model that the order changed.
                    sleepMemoSharedViewModel.updateSelect()
                    sleepMemoSharedViewModel.updateReport()
                }
                return true
            }

            // The swipe direction passed to the callback is 0, so this is never reached.
            override fun onSwiped(
                viewHolder: RecyclerView.ViewHolder,
                direction: Int
            ) {
            }
        }

}

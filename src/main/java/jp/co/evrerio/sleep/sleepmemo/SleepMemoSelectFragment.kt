/*
 * Shows a list of sleep memos to pick from and acts on the picks according to the screen that
 * opened it, whose simple class name is kept in `from`. The nested view model reads memo masters
 * from SleepDataDatabase under its shared lock, filters and pre-ticks them for that caller,
 * appends a blank footer entry and posts the list through listLiveData. The fragment observes that
 * list to build or refresh the adapter. Taps change the isSelected flags of that same list; the
 * done button then copies them into selectMemos and either stores them for logging and sends a
 * broadcast, or writes them to a tracking record. For the analysis and filter callers a single tap
 * hands the pick to the activity-scoped SleepMemoSharedViewModel and closes the screen, and that
 * shared model also signals through isUpdateSelect when the list must be reloaded.
 */
package jp.co.evrerio.sleep.sleepmemo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.deepsleep.pokemedi.databinding.FragmentSleepMemoSelectBinding
import jp.co.evrerio.sleep.common.BaseActivity
import jp.co.evrerio.sleep.common.BaseApplication
import jp.co.evrerio.sleep.db.SleepDataDatabase
import jp.co.evrerio.sleep.report.ReportReocrdFragment
import jp.co.evrerio.sleep.report.record.ReportRecordTopFragment
import jp.co.evrerio.sleep.top.BaseTopActivity
import jp.co.evrerio.sleep.tracking.TrackingData
import jp.co.evrerio.sleep.util.CommonUtil
import jp.co.evrerio.sleep.util.DialogUtil
import jp.co.evrerio.sleep.util.SleepMemoUtil
import jp.co.evrerio.sleep.util.StatisticsUtil
import kotlinx.coroutines.launch

class SleepMemoSelectFragment : Fragment() {

    /**
     * Holds the screen's caller, tracking record, selection sets and loaded list; the fragment
     * sets the caller fields before it calls updateList.
     */
    class SleepMemoSelectViewModel : ViewModel() {

        var from: String? = null
        /**
         * -1 means no tracking record; both getTrackingData and onViewCreated check for it.
         */
        var trackingId: Int = -1
        var trackingData: TrackingData? = null
        var selectMemos: MutableSet<String> = mutableSetOf()
        /**
         * Filled only on the first load (isInit), and never cleared in this code; the done button
         * compares against it to skip writing an unchanged selection.
         */
        var oldMemos: MutableSet<String> = mutableSetOf()
        var analysisMemoId: String? = null
        var comparisonMemoId: String? = null
        var isAnalysis: Boolean = false
        /**
         * The last element is always the blank SleepMemoMaster footer added in updateList; getView
         * and the item click listener both recognise it by position.
         */
        var listLiveData: MutableLiveData<ArrayList<SleepMemoMaster>> = MutableLiveData()

        /**
         * All reading and filtering runs under SleepDataDatabase.lock_obj, and the result goes out
         * with postValue, so listLiveData.value still holds the previous list until the posted
         * value arrives. isInit is true only on the first call, so oldMemos records the stored
         * selection once.
         */
        fun updateList(context: Context, isInit: Boolean = false) {
            viewModelScope.launch {
                // Rebuilt from scratch here; only the ReportRecordTopFragment branch refills it,
                // and other callers get it from the done button.
                selectMemos.clear()
                synchronized(SleepDataDatabase.lock_obj) {
                    val database = SleepDataDatabase(context)
                    val list = database.sleepMemoMaster

                    when (from) {
                        ReportRecordTopFragment::class.simpleName -> {
                            // Ticks every memo already stored on the tracking record; for example,
                            // a record holding [A, C] with masters A, B, C ticks A and C and adds
                            // both to selectMemos.
                            val trackingData = database.getTrackingData(trackingId)
                            list.forEach {
                                if (trackingData.sleep_memo.contains(it.id)) {
                                    selectMemos.add(it.id)
                                    if (isInit) {
                                        oldMemos.add(it.id)
                                    }
                                    it.isSelected = true
                                }
                            }
                        }

                        ReportReocrdFragment::class.simpleName -> {
                            // 該当データが1個以上存在するもののみ表示
                            val deleteList = ArrayList<SleepMemoMaster>()
                            list.forEach {
                                // A memo whose query returns an empty list is dropped, so the
                                // filter never offers a memo that matches no record.
                                val trackingDataList = database.getTrackingDataListBySleepMemo(it.id, 1, false, false)
                                if (trackingDataList.size == 0) {
                                    deleteList.add(it)
                                }
                            }
                            // Removal waits for a second loop because removing from the ArrayList
                            // inside its own forEach would throw ConcurrentModificationException.
                            deleteList.forEach {
                                list.remove(it)
                            }
                        }

                        SleepMemoAnalysisFragment::class.simpleName -> {
                            // In analysis mode the memo currently chosen for comparison is
                            // removed, so one memo cannot be on both sides.
                            if (isAnalysis) {
                                // 比較対象のメモは除外
                                var deleteTarget: SleepMemoMaster? = null
                                list.forEach {
                                    if (it.id == comparisonMemoId) {
                                        deleteTarget = it
                                    }
                                }
                                deleteTarget?.let {
                                    list.remove(it)
                                }
                            } else {
                                // 比較対象にはメモなし、分析対象以外の項目が含まれる
                                // メモなしのデータを含むか
                                if (database.isExistTrackingDataWithoutSleepMemo()) {
                                    val master = SleepMemoMaster().apply {
                                        id = context.getString(R.string.sleep_memo_other_than_analysis)
                                        isOther = true
                                    }
                                    list.add(0, master)
                                    // メモなしデータを含む
                                    val noMemo = SleepMemoMaster().apply {
                                        id = context.getString(R.string.sleep_memo_no_memo)
                                    }
                                    // A null comparisonMemoId is how the click listener stores a
                                    // no-memo pick, so in that case the no-memo entry starts
                                    // ticked.
                                    if (comparisonMemoId == null) {
                                        noMemo.isSelected = true
                                    }
                                    list.add(0, noMemo)
                                } else {
                                    // 分析対象以外のメモとして該当データが存在するか
                                    val dataList = database.getTrackingDataListOtherThanSleepMemo(analysisMemoId, 1, false)
                                    if (dataList.isNotEmpty()) {
                                        val master = SleepMemoMaster().apply {
                                            id = context.getString(R.string.sleep_memo_other_than_analysis)
                                            isOther = true
                                        }
                                        list.add(0, master)
                                    }
                                }
                                // The analysis memo itself cannot be picked as its own comparison,
                                // so it is removed.
                                var deleteTarget: SleepMemoMaster? = null
                                list.forEach {
                                    if (it.id == analysisMemoId) {
                                        deleteTarget = it
                                    }
                                }
                                deleteTarget?.let {
                                    list.remove(it)
                                }
                            }

                            // 該当データが1個以上存在するもののみ表示
                            val deleteList = mutableListOf<SleepMemoMaster>()
                            list.forEach {
                                // The synthetic entries skip the data check, the no-memo entry by
                                // its id and the other entry by isOther, so they are not dropped
                                // for having no records under their label.
                                if (it.id != context.getString(R.string.sleep_memo_no_memo) && it.isOther != true) {
                                    val trackingDataList = database.getTrackingDataListBySleepMemo(it.id, 1, false)
                                    if (trackingDataList.size == 0) {
                                        deleteList.add(it)
                                    }
                                }
                            }
                            deleteList.forEach {
                                list.remove(it)
                            }

                            // && binds before ||, so analysis mode ticks analysisMemoId and
                            // comparison mode ticks comparisonMemoId; the no-memo entry was
                            // already ticked above.
                            list.forEach {
                                if (isAnalysis && it.id == analysisMemoId || !isAnalysis && it.id == comparisonMemoId) {
                                    it.isSelected = true
                                }
                            }
                        }
                    }

                    // The footer placeholder is appended for every caller and must stay last,
                    // because it is identified only by its position.
                    list.add(SleepMemoMaster())
                    listLiveData.postValue(list)
                }
            }
        }

        /**
         * Does nothing when trackingId is -1, which leaves trackingData as it was.
         */
        fun getTrackingData(context: Context) {
            if(trackingId == -1){
                return
            }
            synchronized(SleepDataDatabase.lock_obj) {
                val database = SleepDataDatabase(context)
                trackingData = database.getTrackingData(trackingId)
            }
        }

        /**
         * Writes selectMemos as the tracking record's memo list, so callers must fill selectMemos
         * first, as the done button does. The record is loaded if needed, and the method returns
         * without writing when it is still null.
         */
        fun updateDb(context: Context) {
            if (trackingData == null) {
                getTrackingData(context)
            }

            if (trackingData == null) {
                return
            }

            synchronized(SleepDataDatabase.lock_obj) {
                val database = SleepDataDatabase(context)
                database.updateSleepMemoTrackingData(
                    trackingId, selectMemos.toList()
                )
            }
        }
    }

    /**
     * The fragment-scoped model holds this screen's state; the activity-scoped shared model
     * carries the caller's parameters in and the results out.
     */
    private val viewModel: SleepMemoSelectViewModel by viewModels()
    private val sleepMemoSharedViewModel: SleepMemoSharedViewModel by activityViewModels()

    private var _binding: FragmentSleepMemoSelectBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!

    /**
     * Set when the shared model asks for a reload. The next posted list then gets a new adapter,
     * because the old adapter still wraps the previous list instance.
     */
    private var isFragmentResult = false

    /**
     * Kept so that a repeated limit warning cancels the earlier toast instead of queueing another.
     */
    private var toast: Toast? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding =
            FragmentSleepMemoSelectBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A "from" argument wins; only when it is absent are the caller, trackingId and isAnalysis
        // copied from the shared model.
        viewModel.from = arguments?.getString("from")
        if(viewModel.from == null) {
            viewModel.from = sleepMemoSharedViewModel.from
            viewModel.trackingId = sleepMemoSharedViewModel.trackingId
            viewModel.isAnalysis = sleepMemoSharedViewModel.isAnalysis
        }

        // The tab bar stays only for the analysis caller; onDestroyView restores it under the same
        // condition, so the two checks must match.
        if(viewModel.from != SleepMemoAnalysisFragment::class.simpleName) {
            (activity as BaseActivity?)?.findViewById<View>(R.id.mainTab)?.visibility = View.GONE
        }

        // The stored value picks the split between lv0 and lv1 and defaults to "1" (0.3 / 0.7);
        // any value other than "0", "1" or "2" keeps the layout's own weights.
        val heightType = CommonUtil.getSharedPreferences(context, "alarm_common_preference").getString(
            getString(R.string.setting_common_sleep_memo_list_height_key), "1")

        when (heightType) {
            "0" -> {
                (binding.lv0.layoutParams as LinearLayout.LayoutParams).weight = 0.6f
                (binding.lv1.layoutParams as LinearLayout.LayoutParams).weight = 0.4f
            }
            "1" -> {
                (binding.lv0.layoutParams as LinearLayout.LayoutParams).weight = 0.3f
                (binding.lv1.layoutParams as LinearLayout.LayoutParams).weight = 0.7f
            }
            "2" -> {
                (binding.lv0.layoutParams as LinearLayout.LayoutParams).weight = 0.0f
                (binding.lv1.layoutParams as LinearLayout.LayoutParams).weight = 1.0f
            }
        }

        // Per-caller setup runs before the first load. A null caller, or ReportRecordTopFragment
        // without a tracking id, closes the screen and returns before any listener or observer is
        // attached.
        when (viewModel.from) {
            BaseTopActivity::class.simpleName -> {
                // Clears the stored logging selection so that done stores only fresh picks.
                SleepMemoUtil.clearSelectMemosForLogging(requireContext())
            }

            ReportRecordTopFragment::class.simpleName -> {
                if(viewModel.trackingId == -1){
                    activity?.supportFragmentManager?.popBackStack()
                    return
                }
                viewModel.getTrackingData(requireContext())
            }

            SleepMemoAnalysisFragment::class.simpleName -> {
                // These callers act on a single tap, so the done and edit buttons are hidden.
                binding.layoutDone.visibility = View.GONE
                binding.btnEdit.visibility = View.GONE
                viewModel.analysisMemoId = sleepMemoSharedViewModel.analysisMemoId
                viewModel.comparisonMemoId = sleepMemoSharedViewModel.comparisonMemoId
                if (viewModel.isAnalysis) {
                    binding.title.text = getString(R.string.sleep_memo_analysis_target)
                } else {
                    binding.title.text = getString(R.string.sleep_memo_comparison_target)
                }
            }

            ReportReocrdFragment::class.simpleName -> {
                binding.title.setText(R.string.sleep_memo_filter_title)
                binding.btnEdit.visibility = View.GONE
                binding.layoutDone.visibility = View.GONE
                binding.btnHelp.visibility = View.VISIBLE
            }

            null -> {
                activity?.supportFragmentManager?.popBackStack()
                return
            }
        }

        // The first load passes isInit = true so that oldMemos captures the stored selection.
        viewModel.updateList(requireContext(), true)

        binding.btnCancel.setOnClickListener {
            // 画面終了
            activity?.supportFragmentManager?.popBackStack()
        }

        binding.btnEdit.setOnClickListener {
            // Each handler here goes on only when CommonUtil.oneClickEvent() returns true.
            if (!CommonUtil.oneClickEvent()) {
                return@setOnClickListener
            }

            // For the report-settings caller, the edit, done and list actions are all gated by
            // StatisticsUtil.isStatisticsAvailable; when the check fails, a value is stored on the
            // application and the premium dialog is shown instead.
            if(viewModel.from == ReportRecordTopFragment::class.simpleName && !StatisticsUtil.isStatisticsAvailable(requireContext())) {
                (requireActivity().application as BaseApplication).analyticsBillingRoteType = 17
                showNoBillingDialog()
                return@setOnClickListener
            }

            requireActivity().apply {
                supportFragmentManager.beginTransaction().run {
                    // An existing edit fragment with the same tag is removed in the same
                    // transaction before rootLayout is replaced, and the transaction goes on the
                    // back stack so back returns here.
                    val fragment = supportFragmentManager.findFragmentByTag(
                        SleepMemoEditFragment::class.java.name
                    )
                    fragment?.let {
                        remove(it)
                    }

                    val newFragment = SleepMemoEditFragment()
                    replace(R.id.rootLayout, newFragment, SleepMemoEditFragment::class.java.name)
                    addToBackStack(SleepMemoEditFragment::class.java.name)
                    commitAllowingStateLoss()
                }
            }
        }

        binding.btnHelp.setOnClickListener {
            AlertDialog.Builder(requireActivity())
                .setMessage(R.string.sleep_memo_select_filter_help)
                .setNegativeButton(R.string.label_close, null).show()
        }

        binding.btnDone.setOnClickListener {
            if (CommonUtil.oneClickEvent()) {
                if(viewModel.from == ReportRecordTopFragment::class.simpleName && !StatisticsUtil.isStatisticsAvailable(requireContext())) {
                    (requireActivity().application as BaseApplication).analyticsBillingRoteType = 17
                    showNoBillingDialog()
                    return@setOnClickListener
                }

                // The displayed list's isSelected flags are the source of truth for taps, and a
                // null flag counts as unselected.
                viewModel.selectMemos.clear()
                viewModel.listLiveData.value?.forEach {
                    if (it.isSelected == true) {
                        viewModel.selectMemos.add(it.id)
                    }
                }

                when (viewModel.from) {
                    BaseTopActivity::class.simpleName -> {
                        // Preferenceの更新
                        if (viewModel.selectMemos.isNotEmpty()) {
                            SleepMemoUtil.setSelectMemosForLogging(
                                requireContext(),
                                viewModel.selectMemos
                            )
                        }

                        val intent = Intent(
                            "jp.co.evrerio.deepsleep.pokemedi_START_LOGGING_WITH_SLEEP_MEMO"
                        )
                        // setPackage limits delivery to receivers in this app's own package.
                        intent.setPackage(requireContext().packageName)
                        requireActivity().sendBroadcast(intent)
                    }

                    ReportRecordTopFragment::class.simpleName -> {
                        // レポートの設定からのメモ管理は更新がなければ更新しない
                        var isUpdate = false
                        // Writes only when the selection differs from oldMemos, checking size
                        // first and then membership. For example, old {A, B} and new {A, C} have
                        // the same size but C is not in old, so it updates; new {B, A} does not.
                        if (viewModel.oldMemos.size != viewModel.selectMemos.size) {
                            isUpdate = true
                        } else {
                            viewModel.selectMemos.forEach {
                                if (!viewModel.oldMemos.contains(it)) {
                                    // メモを選択しなおしている
                                    isUpdate = true
                                }
                            }
                        }
                        if (isUpdate) {
                            // データを更新
                            viewModel.updateDb(requireContext())
                            // After the database write, a sync is started and the shared model is
                            // told to refresh the report.
                            CommonUtil.startSync(context)

                            sleepMemoSharedViewModel.updateReport()
                        }
                    }
                }
                // 画面終了
                activity?.supportFragmentManager?.popBackStack()
            }
        }

        // リスト選択
        binding.listView.setOnItemClickListener { _, _, position, _ ->
            viewModel.listLiveData.value?.apply {
                // Taps on the footer (the last position) are ignored.
                if (CommonUtil.oneClickEvent() && position != size-1) {
                    if(viewModel.from == ReportRecordTopFragment::class.simpleName && !StatisticsUtil.isStatisticsAvailable(requireContext())) {
                        (requireActivity().application as BaseApplication).analyticsBillingRoteType = 17
                        showNoBillingDialog()
                        return@setOnItemClickListener
                    }

                    if(viewModel.from == SleepMemoAnalysisFragment::class.simpleName) {
                        // 分析/比較対象は単一選択
                        if (get(position).isSelected != true) {
                            forEach {
                                it.isSelected = false
                            }
                            get(position).isSelected = true
                            // Reassigning the same list fires the observer, which only calls
                            // notifyDataSetChanged.
                            viewModel.listLiveData.value = this

                            var selectMemoId: String? = get(position).id
                            // The no-memo entry is passed on as a null id.
                            if (selectMemoId == getString(R.string.sleep_memo_no_memo)) {
                                selectMemoId = null
                            }

                            // Only an analysis pick is saved as the last selected memo.
                            if (sleepMemoSharedViewModel.isAnalysis) {
                                sleepMemoSharedViewModel.analysisMemoId = selectMemoId
                                SleepMemoUtil.setLastSelectedMemo(requireContext(), selectMemoId)
                            } else {
                                sleepMemoSharedViewModel.comparisonMemoId = selectMemoId
                            }
                            // Tells the shared model whether the other-than-analysis entry was
                            // chosen.
                            sleepMemoSharedViewModel.isTargetComparisonOtherThanAnalysis = get(position).isOther == true
                            sleepMemoSharedViewModel.updateSleepMemoAnalysis()

                            // 画面を閉じる
                            activity?.supportFragmentManager?.popBackStack()
                        }
                    } else if(viewModel.from == ReportReocrdFragment::class.simpleName) {
                        // The filter is single-select and applies even when the tapped entry is
                        // already ticked.
                        forEach {
                            it.isSelected = false
                        }
                        get(position).isSelected = true
                        viewModel.listLiveData.value = this
                        sleepMemoSharedViewModel.filterMemoId = get(position).id
                        sleepMemoSharedViewModel.updateMemoFilter()
                        activity?.supportFragmentManager?.popBackStack()
                    } else {
                        // 選択数取得
                        var count = 0
                        // Counts the ticked entries; the footer is never ticked.
                        viewModel.listLiveData.value?.forEach {
                            if (it.isSelected == true) {
                                count++
                            }
                        }
                        // && binds before ||, so a ticked entry can always be unticked, while an
                        // unticked entry can be ticked only while fewer than 10 are ticked. With
                        // 10 ticked, tapping an eleventh shows the toast; tapping a ticked one
                        // leaves 9.
                        if (get(position).isSelected != null && get(position).isSelected != false || count < 10) {
                            get(position).isSelected = (get(position).isSelected != true)
                            viewModel.listLiveData.value = this
                        } else {
                            // 選択数が上限に達しているとき
                            toast?.cancel()
                            toast = Toast.makeText(requireContext(), R.string.sleep_memo_select_limit_over_toast, Toast.LENGTH_LONG)
                            toast?.show()
                        }
                    }
                }
            }
        }

        // The first emission, or the first after a reload request, builds a new adapter around the
        // posted list; other emissions come from taps reassigning the same list and only notify.
        viewModel.listLiveData.observe(viewLifecycleOwner) { list ->
            if (binding.listView.adapter != null && !isFragmentResult) {
                (binding.listView.adapter as SleepMemoSelectListAdapter).notifyDataSetChanged()
            } else {
                binding.listView.adapter = SleepMemoSelectListAdapter(
                    requireContext(), list
                )
                isFragmentResult = false
            }
        }

        // Calls updateSelect(false) before reloading; false values are ignored by this observer.
        sleepMemoSharedViewModel.isUpdateSelect.observe(viewLifecycleOwner) { isUpdate ->
            if (isUpdate) {
                sleepMemoSharedViewModel.updateSelect(false)
                isFragmentResult = true
                viewModel.updateList(requireContext())
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is dropped here; the tab bar is restored for non-analysis callers.
        _binding = null

        if(viewModel.from != SleepMemoAnalysisFragment::class.simpleName) {
            (activity as BaseActivity?)?.findViewById<View>(R.id.mainTab)?.visibility = View.VISIBLE
        }
    }

    /**
     * Premium users get no dialog; everyone else gets the promotion dialog, shown at once on the
     * child manager through showNow.
     */
    private fun showNoBillingDialog(){
        if(CommonUtil.isBillingPremium(requireContext())){
            return
        }
        val dialog = DialogUtil.LockPremiumPromotionFragment()
        dialog.showNow(childFragmentManager, DialogUtil.LockPremiumPromotionFragment::class.java.name)
    }

    /**
     * Wraps the same ArrayList the view model posts, so in-place flag changes appear after
     * notifyDataSetChanged. Resource id 0 is passed because getView inflates its own layout.
     */
    private class SleepMemoSelectListAdapter(
        context: Context,
        sleepMemoList: ArrayList<SleepMemoMaster>
    ) :
        ArrayAdapter<SleepMemoMaster>(context, 0, sleepMemoList) {

        private val inflater: LayoutInflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        /**
         * Rows are recycled through the ViewHolder kept in the view's tag. The last row shows only
         * the footer; every other row shows the check and the memo id.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView
            val holder: ViewHolder
            if (convertView == null) {
                holder = ViewHolder()
                convertView = inflater.inflate(R.layout.list_sleep_memo_select_item, parent, false)
                convertView?.let {
                    holder.main = it.findViewById(R.id.main)
                    holder.check = it.findViewById(R.id.listCheck)
                    holder.title = it.findViewById(R.id.listTitle)
                    holder.footer = it.findViewById(R.id.footer)
                    holder.divider = it.findViewById(R.id.divider)
                }
                convertView?.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }
            if (position == count - 1) {
                convertView?.isClickable = true
                holder.main?.visibility = View.GONE
                holder.footer?.visibility = View.VISIBLE
                holder.divider?.visibility = View.GONE
            } else {
                convertView?.isClickable = false
                holder.main?.visibility = View.VISIBLE
                holder.footer?.visibility = View.GONE
                getItem(position)?.apply {
                    if (this.isSelected == true) {
                        // INVISIBLE, unlike GONE, keeps the check's space so the titles stay
                        // aligned.
                        holder.check?.visibility = View.VISIBLE
                    } else {
                        holder.check?.visibility = View.INVISIBLE
                    }
                    // The id itself is the shown text; the synthetic entries use localized strings
                    // as their ids.
                    holder.title?.text = this.id
                    // The divider appears only under the other-than-analysis entry.
                    holder.divider?.visibility = if (this.isOther == true) View.VISIBLE else View.GONE
                }
            }
            return convertView!!
        }

        /**
         * Caches a row's views so findViewById runs only when the row is inflated.
         */
        inner class ViewHolder {
            var main: View? = null
            var check: ImageView? = null
            var title: TextView? = null
            var footer: View? = null
            var divider: View? = null
        }
    }
}

/*
 * Compares sleep and snore statistics between two groups of tracking records: those tagged with an
 * analysis memo, and a comparison group that is another memo, all records of memos other than the
 * analysis memo, or records with no memo. The nested ViewModel loads the memo list and saved
 * preferences in its init block. It then queries the latest sampleCount records for each side
 * under the database lock, computes percentage changes, and posts the comparison result followed
 * by the analysis result through LiveData. The fragment picks the starting memo pair, observes
 * those results, and rebuilds either five sleep charts or six snore charts on the same chart
 * views. Memo changes go out to SleepMemoSelectFragment and come back through the activity-scoped
 * SleepMemoSharedViewModel, while graph mode and sample count are saved through SleepMemoUtil so
 * the next visit restores them.
 */
package jp.co.evrerio.sleep.sleepmemo

import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter

import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.deepsleep.pokemedi.databinding.FragmentSleepMemoAnalysisBinding
import jp.co.evrerio.sleep.PremiumIntroductionActivity
import jp.co.evrerio.sleep.common.BaseApplication
import jp.co.evrerio.sleep.db.SleepDataDatabase
import jp.co.evrerio.sleep.tracking.TrackingData
import jp.co.evrerio.sleep.util.CommonUtil
import jp.co.evrerio.sleep.util.DateTimeUtil
import jp.co.evrerio.sleep.util.SleepMemoUtil
import jp.co.evrerio.sleep.util.StatisticsUtil

import kotlin.jvm.internal.Ref
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

import kotlinx.coroutines.launch

/**
 * One layout serves both graph modes. The chart rows chart0 to chart5 and their title, ratio and
 * value labels are refilled by whichever create method belongs to the active mode, so a row's
 * meaning depends on selectGraphIndex at draw time.
 */
class SleepMemoAnalysisFragment : Fragment() {

    /**
     * Backing field for the view binding, set in onCreateView. The binding getter throws through
     * !! whenever this is null, so listeners and chart code must only read binding after the view
     * has been inflated.
     */
    private var _binding: FragmentSleepMemoAnalysisBinding? = null
    private val binding get() = _binding!!

    /**
     * Fragment-scoped model holding the chosen memo pair, sample count, graph mode and computed
     * results. Because it outlives the view, these values are still present when the view is
     * recreated after returning from the back stack.
     */
    private val viewModel: SleepMemoAnalysisViewModel by viewModels()
    /**
     * Activity-scoped model shared with SleepMemoSelectFragment. This fragment writes the current
     * pair and the edited slot into it before opening the selector, and reads the chosen memo back
     * when isUpdateSleepMemoAnalysis turns true.
     */
    private val sleepMemoSharedViewModel: SleepMemoSharedViewModel by activityViewModels()
    /**
     * Hour ceiling for the snore-time charts. createGraphSnoreTotal sets it, and the loud, medium
     * and quiet snore charts then use it for their bar caps, axis maximum and label lookup. It
     * stays 0 until the first snore-total chart has been drawn.
     */
    var snoreTimeLimt = 0f

    /**
     * The layout is inflated with attachToParent false because the fragment manager attaches the
     * returned root view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentSleepMemoAnalysisBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Wires every control, then takes one of two paths. It either chooses the memo pair and starts
     * the first load, or, when the ViewModel found no memos or no memo-tagged tracking record, it
     * shows the empty state.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnBack.setOnClickListener {
            if (CommonUtil.oneClickEvent()) {
                activity?.finish()
            }
        }

        binding.topInfo.setOnClickListener {
            if (!CommonUtil.oneClickEvent()) return@setOnClickListener
            AlertDialog.Builder(requireActivity())
                .setMessage(R.string.sleep_memo_analysis_info)
                .setNegativeButton(R.string.label_close, null)
                .show()
        }

        // 試用期間
        val leftDays = StatisticsUtil.getTrialLeftDays(requireContext())
        // Premium users never see the trial label. Free users see the days left while leftDays is
        // zero or more. Once leftDays goes negative the hosting activity is finished, but finish()
        // does not return from this method, so the setup below still runs.
        if (CommonUtil.isBillingPremium(requireContext())) {
            binding.tvTrial.visibility = View.GONE
        } else if (leftDays >= 0) {
            binding.tvTrial.visibility = View.VISIBLE
            // statistics_trial_msg receives leftDays as its only format argument, for example 3
            // when three trial days remain.
            binding.tvTrial.text = String.format(getString(R.string.statistics_trial_msg), leftDays)
            // Tapping the trial label offers a purchase button that leads to showNoBillingDialog,
            // which does nothing for users who have become premium in the meantime.
            binding.tvTrial.setOnClickListener {
                AlertDialog.Builder(requireActivity())
                    .setMessage(R.string.sleep_memo_trial_dialog_msg)
                    .setPositiveButton(R.string.label_purchase) { _, _ -> showNoBillingDialog() }
                    .setNegativeButton(R.string.label_close, null)
                    .show()
            }
        } else {
            activity?.finish()
        }

        // Both conditions are filled by the ViewModel init block. The data branch needs at least
        // one memo in masterList and at least one tracking record that carries a memo.
        if (viewModel.isExistTrackingDataWithSleepMemo && viewModel.masterList.size != 0) {
            binding.tvNodataMsg.visibility = View.GONE

            // A memoId argument from the launching screen takes priority over the stored choice.
            // It is also saved as the last selection so that a later visit without an argument
            // reopens it.
            val targetMemo = arguments?.getString("memoId")
            if (targetMemo != null) {
                viewModel.targetAnalysis = targetMemo
                SleepMemoUtil.setLastSelectedMemo(requireContext(), targetMemo)
            } else {
                // Without an argument, the stored last selection is reused only if it still has
                // tracking records. An empty or null value goes straight to the fallback search
                // below.
                val lastTagetMemo = SleepMemoUtil.getLastSelectedMemo(requireContext())
                if (lastTagetMemo.isNullOrEmpty()) {
                    // 最後の選択メモがなければ、トラッキングデータのあるメモになる
                    for (memo in viewModel.masterList) {
                        if (isExistTrackingDataBySleepMemo(memo.id)) {
                            viewModel.targetAnalysis = memo.id
                        }
                    }
                    // それでもデフォルトメモ選択できなかったら、メモリストからデフォルト選択する
                    if (viewModel.targetAnalysis == null) {
                        viewModel.targetAnalysis = viewModel.masterList[0].id
                    }
                } else {
                    // A stored memo whose records have all gone falls through to the same search
                    // as the empty case.
                    if (isExistTrackingDataBySleepMemo(lastTagetMemo)) {
                        viewModel.targetAnalysis = lastTagetMemo
                    } else {
                        // 最後の選択メモにトラッキングデータがなければデフォルト動作
                        for (memo in viewModel.masterList) {
                            if (isExistTrackingDataBySleepMemo(memo.id)) {
                                viewModel.targetAnalysis = memo.id
                            }
                        }
                        // それでもデフォルトメモ選択できなかったら、メモリストからデフォルト選択する
                        if (viewModel.targetAnalysis == null) {
                            viewModel.targetAnalysis = viewModel.masterList[0].id
                        }
                        // The stale stored selection is cleared, so later visits skip the
                        // tracking-record check for it and go directly to the fallback search.
                        SleepMemoUtil.setLastSelectedMemo(requireContext(), null)
                    }
                }
            }
            // The comparison always starts, or is reset on view recreation, as the 'other than
            // analysis' choice. The stored string is only display text. The flag makes
            // getTrackingAndAnalysisData query records of memos other than targetAnalysis instead
            // of treating the text as a memo id.
            viewModel.targetComparison = getString(R.string.sleep_memo_other_than_analysis)
            viewModel.isTargetComparisonOtherThanAnalysis = true

            binding.tvAnalysisMemo.setOnClickListener {
                if (!CommonUtil.oneClickEvent()) return@setOnClickListener

                // The selector is placed into R.id.container2 through the activity's fragment
                // manager, not a child manager, so it sits alongside this fragment rather than
                // inside it.
                val fm = requireActivity().supportFragmentManager
                val transaction = fm.beginTransaction()

                // An earlier selector found by the same tag is removed in the same transaction
                // before the new instance replaces the container contents.
                val fragment = fm.findFragmentByTag(SleepMemoSelectFragment::class.java.name)
                if (fragment != null) {
                    transaction.remove(fragment)
                }
                // The arguments are enter, exit, pop-enter and pop-exit animations. Opening and
                // popping therefore use the same slide pair.
                transaction.setCustomAnimations(
                    R.anim.slide_in_bottom,
                    R.anim.slide_out_top,
                    R.anim.slide_in_bottom,
                    R.anim.slide_out_top
                )
                val newFragment = SleepMemoSelectFragment()
                // The shared model is filled before commit so that the select screen reads the
                // current pair. isAnalysis = true marks that the analysis slot is being edited.
                sleepMemoSharedViewModel.from = SleepMemoAnalysisFragment::class.simpleName
                sleepMemoSharedViewModel.analysisMemoId = viewModel.targetAnalysis
                sleepMemoSharedViewModel.comparisonMemoId = viewModel.targetComparison
                sleepMemoSharedViewModel.isAnalysis = true
                // Because the selector is on the back stack, Back returns here. The
                // isUpdateSleepMemoAnalysis observer then applies whatever the selector stored.
                transaction.addToBackStack(SleepMemoSelectFragment::class.java.name)
                transaction.replace(R.id.container2, newFragment, SleepMemoSelectFragment::class.java.name)
                transaction.commit()
            }

            // Same flow as the analysis row, except that isAnalysis = false tells the selector and
            // the observer below that the comparison slot is being edited.
            binding.tvComparisonMemo.setOnClickListener {
                if (!CommonUtil.oneClickEvent()) return@setOnClickListener

                val fm = requireActivity().supportFragmentManager
                val transaction = fm.beginTransaction()

                val fragment = fm.findFragmentByTag(SleepMemoSelectFragment::class.java.name)
                if (fragment != null) {
                    transaction.remove(fragment)
                }
                transaction.setCustomAnimations(
                    R.anim.slide_in_bottom,
                    R.anim.slide_out_top,
                    R.anim.slide_in_bottom,
                    R.anim.slide_out_top
                )
                val newFragment = SleepMemoSelectFragment()
                sleepMemoSharedViewModel.from = SleepMemoAnalysisFragment::class.simpleName
                sleepMemoSharedViewModel.analysisMemoId = viewModel.targetAnalysis
                sleepMemoSharedViewModel.comparisonMemoId = viewModel.targetComparison
                sleepMemoSharedViewModel.isAnalysis = false
                transaction.addToBackStack(SleepMemoSelectFragment::class.java.name)
                transaction.replace(R.id.container2, newFragment, SleepMemoSelectFragment::class.java.name)
                transaction.commit()
            }

            binding.tvSampleCount.setOnClickListener {
                if (!CommonUtil.oneClickEvent()) return@setOnClickListener

                // IntRef is a mutable box shared by the two dialog lambdas. A list tap writes it
                // and OK reads it, so Cancel leaves sampleCount and the stored preference
                // unchanged.
                val index = Ref.IntRef().apply {
                    element = viewModel.sampleCount
                }
                // List positions map inversely to counts. The checked position is 7 - sampleCount,
                // and a tap at position which stores 7 - which. With the default count 5 the
                // checked position is 2, and tapping position 0 stores 7.
                AlertDialog.Builder(requireContext())
                    .setTitle(getString(R.string.sleep_memo_sample_dialog_title))
                    .setSingleChoiceItems(
                        resources.getStringArray(R.array.sleep_memo_sample_array),
                        7 - viewModel.sampleCount,
                        { _, which ->
                            index.element = 7 - which
                        })
                    .setPositiveButton(R.string.label_ok) { _, _ ->
                        viewModel.sampleCount = index.element

                        // The new count is set before reloading so both queries use it as their
                        // limit. It is then saved so the ViewModel init restores it on the next
                        // visit.
                        viewModel.updateSleepMemoAnalysisData()

                        SleepMemoUtil.setSleepMemoAnalysisLastSampleCount(requireContext(), index.element)
                    }
                    .setNegativeButton(R.string.label_cancel, null)
                    .show()
            }

            binding.btnSleep.setOnClickListener {
                if (CommonUtil.oneClickEvent()) {
                    // Tapping the already active tab returns early, so the charts are not cleared,
                    // rebuilt and re-animated for nothing.
                    if (viewModel.selectGraphIndex == 0) {
                        return@setOnClickListener
                    }
                    viewModel.selectGraphIndex = 0
                    // The choice is saved for the next ViewModel init. The charts for the new mode
                    // are rebuilt from the current LiveData values without a new database query,
                    // and then the tab styling follows.
                    SleepMemoUtil.setSleepMemoAnalysisSelectedGraph(requireContext(), 0)
                    setGraphSection()
                    setGraphSelectButton()
                }
            }

            binding.btnSnore.setOnClickListener {
                if (CommonUtil.oneClickEvent()) {
                    if (viewModel.selectGraphIndex == 1) {
                        return@setOnClickListener
                    }
                    viewModel.selectGraphIndex = 1
                    SleepMemoUtil.setSleepMemoAnalysisSelectedGraph(requireContext(), 1)
                    setGraphSection()
                    setGraphSelectButton()
                }
            }

            // Receives results from SleepMemoSelectFragment. LiveData redelivers its latest value
            // to a new observer, so the flag is set back to false after handling. Without that
            // reset, a recreated view would apply the same choice and reload again.
            sleepMemoSharedViewModel.isUpdateSleepMemoAnalysis.observe(viewLifecycleOwner) { isUpdate ->
                if (!isUpdate) return@observe
                // Only the slot that was edited is copied back. For the comparison slot, the
                // 'other than analysis' flag travels with it, because the comparison text alone
                // does not decide which query runs.
                if (sleepMemoSharedViewModel.isAnalysis) {
                    viewModel.targetAnalysis = sleepMemoSharedViewModel.analysisMemoId
                } else {
                    viewModel.targetComparison = sleepMemoSharedViewModel.comparisonMemoId
                    viewModel.isTargetComparisonOtherThanAnalysis = sleepMemoSharedViewModel.isTargetComparisonOtherThanAnalysis
                }
                viewModel.updateSleepMemoAnalysisData()
                sleepMemoSharedViewModel.updateSleepMemoAnalysis(false)
            }

            // Redraws the labels and charts on each analysis result. updateSleepMemoAnalysisData
            // posts comparisonLiveData first, so its value is already set when this runs. Each
            // chart method reads both LiveData values directly.
            viewModel.analysisLiveData.observe(viewLifecycleOwner) { data ->
                setTargetDataSection()
                setGraphSection()
            }

            // Tab styling is applied from the restored selectGraphIndex before the first load.
            // Charts are only drawn once results arrive through the analysis observer.
            setGraphSelectButton()
            viewModel.updateSleepMemoAnalysisData()
        } else {
            // No click listeners are attached in this branch, so the memo and sample rows stay
            // inactive. The count 5 shown matches the ViewModel's default sampleCount.
            binding.tvAnalysisMemo.text = "-"
            binding.tvComparisonMemo.text = getString(R.string.sleep_memo_no_memo)
            val sampleCount = 5
            binding.tvSampleCount.text = String.format(getString(R.string.sleep_memo_latest_count), sampleCount)
            binding.tvNodataMsg.visibility = View.VISIBLE
            binding.layoutExistData.visibility = View.GONE
        }
    }

    /**
     * Styles the two-segment switch. The active side gets a white rounded background with blue
     * text, and the inactive side a transparent background with white text. Index 0 marks the
     * sleep side as active, and any other value marks the snore side.
     */
    private fun setGraphSelectButton() {
        if (viewModel.selectGraphIndex == 0) {
            binding.btnSleep.setTextColor(ContextCompat.getColor(requireContext(), R.color.composer_blue_text))
            binding.btnSleep.background = ContextCompat.getDrawable(requireContext(), R.drawable.shape_report_top_layout_switch_button_left_white_round)
            binding.btnSnore.setTextColor(ContextCompat.getColor(requireContext(), R.color.composer_white))
            binding.btnSnore.background = ContextCompat.getDrawable(requireContext(), R.drawable.shape_report_top_layout_switch_button_right_transparent_round)
        } else {
            binding.btnSleep.setTextColor(ContextCompat.getColor(requireContext(), R.color.composer_white))
            binding.btnSleep.background = ContextCompat.getDrawable(requireContext(), R.drawable.shape_report_top_layout_switch_button_left_transparent_round)
            binding.btnSnore.setTextColor(ContextCompat.getColor(requireContext(), R.color.composer_blue_text))
            binding.btnSnore.background = ContextCompat.getDrawable(requireContext(), R.drawable.shape_report_top_layout_switch_button_right_white_round)
        }
    }

    /**
     * Shows targetAnalysis, which holds a memo id, and the comparison text as they are, falling
     * back to the no-memo label when either is null. The sample count is also shown through
     * sleep_memo_latest_count.
     */
    private fun setTargetDataSection() {
        if (viewModel.targetAnalysis == null) {
            binding.tvAnalysisMemo.text = getString(R.string.sleep_memo_no_memo)
        } else {
            binding.tvAnalysisMemo.text = viewModel.targetAnalysis
        }
        if (viewModel.targetComparison == null) {
            binding.tvComparisonMemo.text = getString(R.string.sleep_memo_no_memo)
        } else {
            binding.tvComparisonMemo.text = viewModel.targetComparison
        }

        binding.tvSampleCount.text = String.format(getString(R.string.sleep_memo_latest_count), viewModel.sampleCount)
    }

    /**
     * Sleep mode fills chart0 to chart4 and hides the sixth row, while snore mode fills chart0 to
     * chart5. In snore mode createGraphSnoreTotal must run before the loud, medium and quiet
     * charts, because it sets snoreTimeLimt, which those three use.
     */
    private fun setGraphSection() {
        if (viewModel.selectGraphIndex == 0) {
            binding.layoutGraph5.visibility = View.GONE

            createGraphInBedTime()
            createGraphSleepTime()
            createGraphSleepEfficiency()
            createGraphSleepOnsetLatency()
            createGraphHoursOfWakefullness()
        } else {
            binding.layoutGraph5.visibility = View.VISIBLE

            createGraphSnoreTotal()
            createGraphSnoreBig()
            createGraphSnoreMid()
            createGraphSnoreSmall()
            createGraphSnoreRate()
            createGraphSnorePeak()
        }
    }

    /**
     * Resets a chart before its data is replaced. clear() drops the previous mode's data,
     * left-axis and x-axis labels are hidden, touch is turned off, and every rebuild replays a 300
     * ms vertical animation. Scale labels come from the right axis, which each create method
     * configures.
     */
    private fun setGraphCommonSettings(chart: HorizontalBarChart) {
        chart.clear()
        chart.axisLeft.setDrawLabels(false)
        chart.axisLeft.setDrawAxisLine(false)
        chart.axisLeft.setDrawGridLines(false)
        chart.xAxis.setDrawLabels(false)
        chart.xAxis.setDrawGridLines(false)
        chart.xAxis.setDrawAxisLine(true)
        chart.description.isEnabled = false
        chart.legend.isEnabled = false
        chart.setTouchEnabled(false)
        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM_INSIDE
        chart.animateY(300)
    }

    /**
     * Turns a percentage change into a label, clamped to plus or minus 999 so large ratios stay
     * short. For example, 5 gives 5%↑, -20 gives 20%↓, 0 gives 0%, and 60000 gives 999%↑.
     */
    private fun getRatioString(ratio: Int): String {
        val ratio = if (ratio > 999) 999 else if (ratio < -999) -999 else ratio

        return when {
            ratio == 0 -> {
                "0%"
            }
            ratio > 0 -> {
                "${abs(ratio)}%↑"
            }
            else -> {
                "${abs(ratio)}%↓"
            }
        }
    }

    /**
     * Draws the in-bed time pair on chart0 and draws nothing until both LiveData values exist.
     * Entry x=0 is the comparison and x=1 the analysis, so with the two-color list the comparison
     * bar is blue and the analysis bar green. Minutes become hours capped at 12: 780 min is 13 h,
     * drawn as 12, while the text still shows the full time.
     */
    private fun createGraphInBedTime() {
        val analysisData = viewModel.analysisLiveData.value ?: return
        val comparisonData = viewModel.comparisonLiveData.value ?: return
        val chart = binding.chart0

        setGraphCommonSettings(chart)
        binding.tvGraphTitle0.text = getString(R.string.bed_time_label)
        binding.tvRatio0.text = getRatioString(analysisData.bedTimeRatio)
        binding.tvYAxis0a.text = DateTimeUtil.minToHMinString(analysisData.bedTime)
        binding.tvYAxis0b.text = DateTimeUtil.minToHMinString(comparisonData.bedTime)

        val barEntries = ArrayList<BarEntry>()
        var maxValue: Float
        maxValue = (comparisonData.bedTime / 60.0f).coerceAtMost(12.0f)
        barEntries.add(BarEntry(0f, maxValue))
        maxValue = (analysisData.bedTime / 60.0f).coerceAtMost(12.0f)
        barEntries.add(BarEntry(1f, maxValue))

        val barDataSet = BarDataSet(barEntries, "Bar InBedTime").apply {
            setColors(listOf(
                ResourcesCompat.getColor(resources, R.color.sleep_analysis_blue, null),
                ResourcesCompat.getColor(resources, R.color.sleep_analysis_green, null)
            ))
            setDrawValues(false)
            axisDependency = YAxis.AxisDependency.RIGHT
        }
        val data = BarData(barDataSet)
        // Bars sit at x=0 and x=1, so a width of 0.7 leaves a gap between the two.
        data.barWidth = 0.7f

        binding.chart0.axisRight.apply {
            setDrawLabels(true)
            setDrawAxisLine(false)
            setDrawGridLines(true)
            axisMinimum = 0f
            axisMaximum = 12f
            setTextColor(ResourcesCompat.getColor(resources, android.R.color.white, null))
            // Forcing exactly three labels places them at 0, 6 and 12. The float template prints
            // the upper two as 6.0h and 12.0h.
            setLabelCount(3, true)
            val maxYAxis = 12f
            val yLabels = arrayListOf("0h", "${maxYAxis / 2}h", "${maxYAxis}h")
            // Three fixed labels: 0, half and the axis maximum
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    // Dividing by half the maximum maps 0, 6 and 12 to slots 0, 1 and 2. Any value
                    // rounding to a slot outside that range gets an empty label.
                    val index = (value / (maxYAxis / 2)).roundToInt()
                    return if (index in yLabels.indices) yLabels[index] else ""
                }
            }
        }

        binding.chart0.data = data
        binding.chart0.invalidate()
    }

    /**
     * Draws the sleep-time pair on chart1. When a side has no sleep data its text shows the
     * no-data label, but its bar is still built from sleepTime. Bars use the same 12-hour cap and
     * axis as the in-bed chart.
     */
    private fun createGraphSleepTime() {
        val analysisData = viewModel.analysisLiveData.value ?: return
        val comparisonData = viewModel.comparisonLiveData.value ?: return
        val chart = binding.chart1

        setGraphCommonSettings(chart)
        binding.tvGraphTitle1.text = getString(R.string.sleep_time_label)
        binding.tvRatio1.text = getRatioString(analysisData.sleepTimeRatio)
        if (analysisData.isExistSleepData) {
            binding.tvYAxis1a.text = DateTimeUtil.minToHMinString(analysisData.sleepTime)
        } else {
            binding.tvYAxis1a.text = getString(R.string.report_top_no_data_label)
        }
        if (comparisonData.isExistSleepData) {
            binding.tvYAxis1b.text = DateTimeUtil.minToHMinString(comparisonData.sleepTime)
        } else {
            binding.tvYAxis1b.text = getString(R.string.report_top_no_data_label)
        }

        val barEntries = ArrayList<BarEntry>()
        var maxValue: Float
        maxValue = (comparisonData.sleepTime / 60.0f).coerceAtMost(12.0f)
        barEntries.add(BarEntry(0f, maxValue))
        maxValue = (analysisData.sleepTime / 60.0f).coerceAtMost(12.0f)
        barEntries.add(BarEntry(1f, maxValue))

        val barDataSet = BarDataSet(barEntries, "Bar SleepTime").apply {
            setColors(listOf(
                ResourcesCompat.getColor(resources, R.color.sleep_analysis_blue, null),
                ResourcesCompat.getColor(resources, R.color.sleep_analysis_green, null)
            ))
            setDrawValues(false)
            axisDependency = YAxis.AxisDependency.RIGHT
        }
        val data = BarData(barDataSet)
        data.barWidth = 0.7f

        binding.chart1.axisRight.apply {
            setDrawLabels(true)
            setDrawAxisLine(false)
            setDrawGridLines(true)
            axisMinimum = 0f
            axisMaximum = 12f
            setTextColor(ResourcesCompat.getColor(resources, android.R.color.white, null))
            setLabelCount(3, true)
            val maxYAxis = 12f
            val yLabels = arrayListOf("0h", "${maxYAxis / 2}h", "${maxYAxis}h")
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    val index = (value / (maxYAxis / 2)).roundToInt()
                    return if (index in yLabels.indices) yLabels[index] else ""
                }
            }
        }

        binding.chart1.data = data
        binding.chart1.invalidate()
    }

    /**
     * Draws sleep efficiency on chart2 as percentages capped at 100. The axis is fixed at 0 to 100
     * with labels 0%, 50% and 100%, the halves truncated to integers through toInt.
     */
    private fun createGraphSleepEfficiency() {
        val analysisData = viewModel.analysisLiveData.value ?: return
        val comparisonData = viewModel.comparisonLiveData.value ?: return
        val chart = binding.chart2

        setGraphCommonSettings(chart)
        binding.tvGraphTitle2.text = getString(R.string.statistics_sleep_efficiency)
        binding.tvRatio2.text = getRatioString(analysisData.sleepEfficiencyRatio)
        if (analysisData.isExistSleepData) {
            binding.tvYAxis2a.text = "${analysisData.sleepEfficiency}%"
        } else {
            binding.tvYAxis2a.text = getString(R.string.report_top_no_data_label)
        }
        if (comparisonData.isExistSleepData) {
            binding.tvYAxis2b.text = "${comparisonData.sleepEfficiency}%"
        } else {
            binding.tvYAxis2b.text = getString(R.string.report_top_no_data_label)
        }

        val barEntries = ArrayList<BarEntry>()
        var maxValue: Float
        maxValue = comparisonData.sleepEfficiency.toFloat().coerceAtMost(100.0f)
        barEntries.add(BarEntry(0f, maxValue))
        maxValue = analysisData.sleepEfficiency.toFloat().coerceAtMost(100.0f)
        barEntries.add(BarEntry(1f, maxValue))

        val barDataSet = BarDataSet(barEntries, "Bar SleepEfficiency").apply {
            setColors(listOf(
                ResourcesCompat.getColor(resources, R.color.sleep_analysis_blue, null),
                ResourcesCompat.getColor(resources, R.color.sleep_analysis_green, null)
            ))
            setDrawValues(false)
            axisDependency = YAxis.AxisDependency.RIGHT
        }
        val data = BarData(barDataSet)
        data.barWidth = 0.7f

        binding.chart2.axisRight.apply {
            setDrawLabels(true)
            setDrawAxisLine(false)
            setDrawGridLines(true)
            axisMinimum = 0f
            axisMaximum = 100f
            setTextColor(ResourcesCompat.getColor(resources, android.R.color.white, null))
            setLabelCount(3, true)
            val maxYAxis = 100f
            val yLabels = arrayListOf("0%", "${(maxYAxis / 2).toInt()}%", "${maxYAxis.toInt()}%")
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    val index = (value / (maxYAxis / 2)).roundToInt()
                    return if (index in yLabels.indices) yLabels[index] else ""
                }
            }
        }

        binding.chart2.data = data
        binding.chart2.invalidate()
    }

    /**
     * Draws sleep onset latency on chart3. Each value is capped at graphUnit (60 minutes), and
     * unlike the fixed-scale charts, the axis maximum follows the larger of the two capped bars.
     */
    private fun createGraphSleepOnsetLatency() {
        val analysisData = viewModel.analysisLiveData.value ?: return
        val comparisonData = viewModel.comparisonLiveData.value ?: return
        val chart = binding.chart3

        setGraphCommonSettings(chart)
        binding.tvGraphTitle3.text = getString(R.string.sleep_memo_sleep_onset_latency)
        binding.tvRatio3.text = getRatioString(analysisData.sleepOnsetLatencyRatio)
        if (analysisData.isExistSleepData) {
            binding.tvYAxis3a.text = DateTimeUtil.minToHMinString(analysisData.sleepOnsetLatency.toLong())
        } else {
            binding.tvYAxis3a.text = getString(R.string.report_top_no_data_label)
        }
        if (comparisonData.isExistSleepData) {
            binding.tvYAxis3b.text = DateTimeUtil.minToHMinString(comparisonData.sleepOnsetLatency.toLong())
        } else {
            binding.tvYAxis3b.text = getString(R.string.report_top_no_data_label)
        }

        var graphUnit = 60f
        var maxYAxis = 0f
        val barEntries = ArrayList<BarEntry>()
        var maxValue: Float
        maxValue = comparisonData.sleepOnsetLatency.toFloat().coerceAtMost(graphUnit)
        maxYAxis = maxYAxis.coerceAtLeast(maxValue)
        barEntries.add(BarEntry(0f, maxValue))
        maxValue = analysisData.sleepOnsetLatency.toFloat().coerceAtMost(graphUnit)
        barEntries.add(BarEntry(1f, maxValue))
        maxYAxis = maxYAxis.coerceAtLeast(maxValue)

        // When both values are 0 the axis would have zero height, so it falls back to the
        // 60-minute unit.
        if (maxYAxis == 0f) {
            maxYAxis = graphUnit
        }
        // Round the axis maximum up to the next multiple of 10
        if (maxYAxis % 10 > 0f) {
            // For example, a larger bar of 23 gives 2 * 10 + 10 = 30, with labels 0min., 15min.
            // and 30min. A value of 40 is already a multiple and stays 40.
            maxYAxis = (((maxYAxis / 10).toInt() * 10) + 10).toFloat()
        }

        val barDataSet = BarDataSet(barEntries, "Bar SleepOnsetLatency").apply {
            setColors(listOf(
                ResourcesCompat.getColor(resources, R.color.sleep_analysis_blue, null),
                ResourcesCompat.getColor(resources, R.color.sleep_analysis_green, null)
            ))
            setDrawValues(false)
            axisDependency = YAxis.AxisDependency.RIGHT
        }
        val data = BarData(barDataSet)
        data.barWidth = 0.7f

        binding.chart3.axisRight.apply {
            setDrawLabels(true)
            setDrawAxisLine(false)
            setDrawGridLines(true)
            axisMinimum = 0f
            axisMaximum = maxYAxis
            setTextColor(ResourcesCompat.getColor(resources, android.R.color.white, null))
            setLabelCount(3, true)
            val yLabels = arrayListOf("0min.", "${(maxYAxis / 2).toInt()}min.", "${maxYAxis.toInt()}min.")
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    val index = (value / (maxYAxis / 2)).roundToInt()
                    return if (index in yLabels.indices) yLabels[index] else ""
                }
            }
        }

        binding.chart3.data = data
        binding.chart3.invalidate()
    }

    /**
     * Draws awake time on chart4 with the same dynamic axis as the onset chart but a 180-minute
     * cap. For example, 125 rounds up to 130, with labels 0min., 65min. and 130min. Both values at
     * 0 give a 180 axis.
     */
    private fun createGraphHoursOfWakefullness() {
        val analysisData = viewModel.analysisLiveData.value ?: return
        val comparisonData = viewModel.comparisonLiveData.value ?: return
        val chart = binding.chart4

        setGraphCommonSettings(chart)
        binding.tvGraphTitle4.text = getString(R.string.sleep_memo_hours_of_wakefulness)
        binding.tvRatio4.text = getRatioString(analysisData.awakingTimeRatio)
        if (analysisData.isExistSleepData) {
            binding.tvYAxis4a.text = "${analysisData.awakingTime}min"
        } else {
            binding.tvYAxis4a.text = getString(R.string.report_top_no_data_label)
        }
        if (comparisonData.isExistSleepData) {
            binding.tvYAxis4b.text = "${comparisonData.awakingTime}min"
        } else {
            binding.tvYAxis4b.text = getString(R.string.report_top_no_data_label)
        }

        var graphUnit = 180f
        var maxYAxis = 0f
        val barEntries = ArrayList<BarEntry>()
        var maxValue: Float
        maxValue = comparisonData.awakingTime.toFloat().coerceAtMost(graphUnit)
        maxYAxis = maxYAxis.coerceAtLeast(maxValue)
        barEntries.add(BarEntry(0f, maxValue))
        maxValue = analysisData.awakingTime.toFloat().coerceAtMost(graphUnit)
        barEntries.add(BarEntry(1f, maxValue))
        maxYAxis = maxYAxis.coerceAtLeast(maxValue)

        if (maxYAxis == 0f) {
            maxYAxis = graphUnit
        }
        // Round the axis maximum up to the next multiple of 10
        if (maxYAxis % 10 > 0f) {
            maxYAxis = (((maxYAxis / 10).toInt() * 10) + 10).toFloat()
        }

        val barDataSet = BarDataSet(barEntries, "Bar HoursOfWakefullness").apply {
            setColors(listOf(
                ResourcesCompat.getColor(resources, R.color.sleep_analysis_blue, null),
                ResourcesCompat.getColor(resources, R.color.sleep_analysis_green, null)
            ))
            setDrawValues(false)
            axisDependency = YAxis.AxisDependency.RIGHT
        }
        val data = BarData(barDataSet)
        data.barWidth = 0.7f

        binding.chart4.axisRight.apply {
            setDrawLabels(true)
            setDrawAxisLine(false)
            setDrawGridLines(true)
            axisMinimum = 0f
            axisMaximum = maxYAxis
            setTextColor(ResourcesCompat.getColor(resources, android.R.color.white, null))
            setLabelCount(3, true)
            val yLabels = arrayListOf("0min.", "${(maxYAxis / 2).toInt()}min.", "${maxYAxis.toInt()}min.")
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    val index = (value / (maxYAxis / 2)).roundToInt()
                    return if (index in yLabels.indices) yLabels[index] else ""
                }
            }
        }

        binding.chart4.data = data
        binding.chart4.invalidate()
    }

    /**
     * Draws total snore time on chart0 and fixes the hour ceiling that the next three snore charts
     * reuse within the same pass.
     */
    private fun createGraphSnoreTotal() {
        val analysisData = viewModel.analysisLiveData.value ?: return
        val comparisonData = viewModel.comparisonLiveData.value ?: return
        val chart = binding.chart0

        setGraphCommonSettings(chart)
        binding.tvGraphTitle0.text = getString(R.string.sleep_memo_snore_total)
        binding.tvRatio0.text = getRatioString(analysisData.snoreTimeRatio)
        if (analysisData.isExistSnoreData) {
            binding.tvYAxis0a.text = DateTimeUtil.minToHMinString(analysisData.snoreTime)
        } else {
            binding.tvYAxis0a.text = getString(R.string.report_top_no_data_label)
        }
        if (comparisonData.isExistSnoreData) {
            binding.tvYAxis0b.text = DateTimeUtil.minToHMinString(comparisonData.snoreTime)
        } else {
            binding.tvYAxis0b.text = getString(R.string.report_top_no_data_label)
        }

        // Shared hour limit for all snore time graphs
        snoreTimeLimt = (max(analysisData.snoreTime, comparisonData.snoreTime) / 60.0f).toInt() + 1f
        snoreTimeLimt = snoreTimeLimt.coerceAtMost(6f)
        val barEntries = ArrayList<BarEntry>()
        var maxValue: Float
        maxValue = (comparisonData.snoreTime / 60.0f).coerceAtMost(snoreTimeLimt)
        barEntries.add(BarEntry(0f, maxValue))
        maxValue = (analysisData.snoreTime / 60.0f).coerceAtMost(snoreTimeLimt)
        barEntries.add(BarEntry(1f, maxValue))

        val barDataSet = BarDataSet(barEntries, "Bar SnoreTotal").apply {
            setColors(listOf(
                ResourcesCompat.getColor(resources, R.color.sleep_analysis_blue, null),
                ResourcesCompat.getColor(resources, R.color.sleep_analysis_green, null)
            ))
            setDrawValues(false)
            axisDependency = YAxis.AxisDependency.RIGHT
        }
        val data = BarData(barDataSet)
        data.barWidth = 0.7f

        binding.chart0.axisRight.apply {
            setDrawLabels(true)
            setDrawAxisLine(false)
            setDrawGridLines(true)
            axisMinimum = 0f
            axisMaximum = snoreTimeLimt
            setTextColor(ResourcesCompat.getColor(resources, android.R.color.white, null))
            setLabelCount(3, true)
            val maxYAxis = snoreTimeLimt
            val yLabels = arrayListOf("0h", "${maxYAxis / 2}h", "${maxYAxis}h")
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    // This formatter reads the field snoreTimeLimt when labels are drawn, not the
                    // local copy. If a later pass changes the field, the slot that a value maps to
                    // on this chart changes with it.
                    val index = (value / (snoreTimeLimt / 2)).roundToInt()
                    return if (index in yLabels.indices) yLabels[index] else ""
                }
            }
        }

        binding.chart0.data = data
        binding.chart0.invalidate()
    }

    /**
     * Draws loud snore time on chart1. Bars and axis use snoreTimeLimt from createGraphSnoreTotal.
     * While that field is still 0, coerceAtMost(0f) flattens every bar to 0.
     */
    private fun createGraphSnoreBig() {
        val analysisData = viewModel.analysisLiveData.value ?: return
        val comparisonData = viewModel.comparisonLiveData.value ?: return
        val chart = binding.chart1

        setGraphCommonSettings(chart)
        binding.tvGraphTitle1.text = getString(R.string.sleep_memo_snore_big)
        binding.tvRatio1.text = getRatioString(analysisData.snoreBigTimeRatio)
        if (analysisData.isExistSnoreData) {
            binding.tvYAxis1a.text = DateTimeUtil.minToHMinString(analysisData.snoreBigTime)
        } else {
            binding.tvYAxis1a.text = getString(R.string.report_top_no_data_label)
        }
        if (comparisonData.isExistSnoreData) {
            binding.tvYAxis1b.text = DateTimeUtil.minToHMinString(comparisonData.snoreBigTime)
        } else {
            binding.tvYAxis1b.text = getString(R.string.report_top_no_data_label)
        }

        val barEntries = ArrayList<BarEntry>()
        var maxValue: Float
        maxValue = (comparisonData.snoreBigTime / 60.0f).coerceAtMost(snoreTimeLimt)
        barEntries.add(BarEntry(0f, maxValue))
        maxValue = (analysisData.snoreBigTime / 60.0f).coerceAtMost(snoreTimeLimt)
        barEntries.add(BarEntry(1f, maxValue))

        val barDataSet = BarDataSet(barEntries, "Bar SnoreLoud").apply {
            setColors(listOf(
                ResourcesCompat.getColor(resources, R.color.sleep_analysis_blue, null),
                ResourcesCompat.getColor(resources, R.color.sleep_analysis_green, null)
            ))
            setDrawValues(false)
            axisDependency = YAxis.AxisDependency.RIGHT
        }
        val data = BarData(barDataSet)
        data.barWidth = 0.7f

        binding.chart1.axisRight.apply {
            setDrawLabels(true)
            setDrawAxisLine(false)
            setDrawGridLines(true)
            axisMinimum = 0f
            axisMaximum = snoreTimeLimt
            setTextColor(ResourcesCompat.getColor(resources, android.R.color.white, null))
            setLabelCount(3, true)
            val maxYAxis = snoreTimeLimt
            val yLabels = arrayListOf("0h", "${maxYAxis / 2}h", "${maxYAxis}h")
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    val index = (value / (snoreTimeLimt / 2)).roundToInt()
                    return if (index in yLabels.indices) yLabels[index] else ""
                }
            }
        }

        binding.chart1.data = data
        binding.chart1.invalidate()
    }

    /**
     * Draws medium snore time on chart2 with the same shared hour ceiling and labels as the loud
     * snore chart.
     */
    private fun createGraphSnoreMid() {
        val analysisData = viewModel.analysisLiveData.value ?: return
        val comparisonData = viewModel.comparisonLiveData.value ?: return
        val chart = binding.chart2

        setGraphCommonSettings(chart)
        binding.tvGraphTitle2.text = getString(R.string.sleep_memo_snore_mid)
        binding.tvRatio2.text = getRatioString(analysisData.snoreMidTimeRatio)
        if (analysisData.isExistSnoreData) {
            binding.tvYAxis2a.text = DateTimeUtil.minToHMinString(analysisData.snoreMidTime)
        } else {
            binding.tvYAxis2a.text = getString(R.string.report_top_no_data_label)
        }
        if (comparisonData.isExistSnoreData) {
            binding.tvYAxis2b.text = DateTimeUtil.minToHMinString(comparisonData.snoreMidTime)
        } else {
            binding.tvYAxis2b.text = getString(R.string.report_top_no_data_label)
        }

        val barEntries = ArrayList<BarEntry>()
        var maxValue: Float
        maxValue = (comparisonData.snoreMidTime / 60.0f).coerceAtMost(snoreTimeLimt)
        barEntries.add(BarEntry(0f, maxValue))
        maxValue = (analysisData.snoreMidTime / 60.0f).coerceAtMost(snoreTimeLimt)
        barEntries.add(BarEntry(1f, maxValue))

        val barDataSet = BarDataSet(barEntries, "Bar SnoreMidium").apply {
            setColors(listOf(
                ResourcesCompat.getColor(resources, R.color.sleep_analysis_blue, null),
                ResourcesCompat.getColor(resources, R.color.sleep_analysis_green, null)
            ))
            setDrawValues(false)
            axisDependency = YAxis.AxisDependency.RIGHT
        }
        val data = BarData(barDataSet)
        data.barWidth = 0.7f

        binding.chart2.axisRight.apply {
            setDrawLabels(true)
            setDrawAxisLine(false)
            setDrawGridLines(true)
            axisMinimum = 0f
            axisMaximum = snoreTimeLimt
            setTextColor(ResourcesCompat.getColor(resources, android.R.color.white, null))
            setLabelCount(3, true)
            val maxYAxis = snoreTimeLimt
            val yLabels = arrayListOf("0h", "${maxYAxis / 2}h", "${maxYAxis}h")
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    val index = (value / (snoreTimeLimt / 2)).roundToInt()
                    return if (index in yLabels.indices) yLabels[index] else ""
                }
            }
        }

        binding.chart2.data = data
        binding.chart2.invalidate()
    }

    /**
     * Draws quiet snore time on chart3 with the same shared hour ceiling. The half label prints as
     * a float, for example 1.0h for a 2 h ceiling.
     */
    private fun createGraphSnoreSmall() {
        val analysisData = viewModel.analysisLiveData.value ?: return
        val comparisonData = viewModel.comparisonLiveData.value ?: return
        val chart = binding.chart3

        setGraphCommonSettings(chart)
        binding.tvGraphTitle3.text = getString(R.string.sleep_memo_snore_small)
        binding.tvRatio3.text = getRatioString(analysisData.snoreSmallTimeRatio)
        if (analysisData.isExistSnoreData) {
            binding.tvYAxis3a.text = DateTimeUtil.minToHMinString(analysisData.snoreSmallTime)
        } else {
            binding.tvYAxis3a.text = getString(R.string.report_top_no_data_label)
        }
        if (comparisonData.isExistSnoreData) {
            binding.tvYAxis3b.text = DateTimeUtil.minToHMinString(comparisonData.snoreSmallTime)
        } else {
            binding.tvYAxis3b.text = getString(R.string.report_top_no_data_label)
        }

        val barEntries = ArrayList<BarEntry>()
        var maxValue: Float
        maxValue = (comparisonData.snoreSmallTime / 60.0f).coerceAtMost(snoreTimeLimt)
        barEntries.add(BarEntry(0f, maxValue))
        maxValue = (analysisData.snoreSmallTime / 60.0f).coerceAtMost(snoreTimeLimt)
        barEntries.add(BarEntry(1f, maxValue))

        val barDataSet = BarDataSet(barEntries, "Bar SnoreQuite").apply {
            setColors(listOf(
                ResourcesCompat.getColor(resources, R.color.sleep_analysis_blue, null),
                ResourcesCompat.getColor(resources, R.color.sleep_analysis_green, null)
            ))
            setDrawValues(false)
            axisDependency = YAxis.AxisDependency.RIGHT
        }
        val data = BarData(barDataSet)
        data.barWidth = 0.7f

        binding.chart3.axisRight.apply {
            setDrawLabels(true)
            setDrawAxisLine(false)
            setDrawGridLines(true)
            axisMinimum = 0f
            axisMaximum = snoreTimeLimt
            setTextColor(ResourcesCompat.getColor(resources, android.R.color.white, null))
            setLabelCount(3, true)
            val maxYAxis = snoreTimeLimt
            val yLabels = arrayListOf("0h", "${maxYAxis / 2}h", "${maxYAxis}h")
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    val index = (value / (snoreTimeLimt / 2)).roundToInt()
                    return if (index in yLabels.indices) yLabels[index] else ""
                }
            }
        }

        binding.chart3.data = data
        binding.chart3.invalidate()
    }

    /**
     * Draws snoring rate on chart4 as percentages capped at 100 on a fixed 0 to 100 axis. The text
     * shows the no-data label when a side has no snore data.
     */
    private fun createGraphSnoreRate() {
        val analysisData = viewModel.analysisLiveData.value ?: return
        val comparisonData = viewModel.comparisonLiveData.value ?: return
        val chart = binding.chart4

        setGraphCommonSettings(chart)
        binding.tvGraphTitle4.text = getString(R.string.statistics_snoring_rate)
        binding.tvRatio4.text = getRatioString(analysisData.snoreRateRatio)
        if (analysisData.isExistSnoreData) {
            binding.tvYAxis4a.text = "${analysisData.snoreRate}%"
        } else {
            binding.tvYAxis4a.text = getString(R.string.report_top_no_data_label)
        }
        if (comparisonData.isExistSnoreData) {
            binding.tvYAxis4b.text = "${comparisonData.snoreRate}%"
        } else {
            binding.tvYAxis4b.text = getString(R.string.report_top_no_data_label)
        }

        val barEntries = ArrayList<BarEntry>()
        var maxValue: Float
        maxValue = comparisonData.snoreRate.toFloat().coerceAtMost(100.0f)
        barEntries.add(BarEntry(0f, maxValue))
        maxValue = analysisData.snoreRate.toFloat().coerceAtMost(100.0f)
        barEntries.add(BarEntry(1f, maxValue))

        val barDataSet = BarDataSet(barEntries, "Bar SnoreRate").apply {
            setColors(listOf(
                ResourcesCompat.getColor(resources, R.color.sleep_analysis_blue, null),
                ResourcesCompat.getColor(resources, R.color.sleep_analysis_green, null)
            ))
            setDrawValues(false)
            axisDependency = YAxis.AxisDependency.RIGHT
        }
        val data = BarData(barDataSet)
        data.barWidth = 0.7f

        binding.chart4.axisRight.apply {
            setDrawLabels(true)
            setDrawAxisLine(false)
            setDrawGridLines(true)
            axisMinimum = 0f
            axisMaximum = 100f
            setTextColor(ResourcesCompat.getColor(resources, android.R.color.white, null))
            setLabelCount(3, true)
            val maxYAxis = 100f
            val yLabels = arrayListOf("0%", "${(maxYAxis / 2).toInt()}%", "${maxYAxis.toInt()}%")
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    val index = (value / (maxYAxis / 2)).roundToInt()
                    return if (index in yLabels.indices) yLabels[index] else ""
                }
            }
        }

        binding.chart4.data = data
        binding.chart4.invalidate()
    }

    /**
     * Draws peak snore volume on chart5, the row that is visible only in snore mode. Values are
     * capped at 100 on a fixed 0 to 100 axis.
     */
    private fun createGraphSnorePeak() {
        val analysisData = viewModel.analysisLiveData.value ?: return
        val comparisonData = viewModel.comparisonLiveData.value ?: return
        val chart = binding.chart5

        setGraphCommonSettings(chart)
        binding.tvGraphTitle5.text = getString(R.string.statistics_epic_volume)
        binding.tvRatio5.text = getRatioString(analysisData.peakSnoreVolRatio)
        if (analysisData.isExistSnoreData) {
            binding.tvYAxis5a.text = "${analysisData.peakSnoreVol}dB"
        } else {
            binding.tvYAxis5a.text = getString(R.string.report_top_no_data_label)
        }
        if (comparisonData.isExistSnoreData) {
            binding.tvYAxis5b.text = "${comparisonData.peakSnoreVol}dB"
        } else {
            binding.tvYAxis5b.text = getString(R.string.report_top_no_data_label)
        }

        val barEntries = ArrayList<BarEntry>()
        var maxValue: Float
        maxValue = comparisonData.peakSnoreVol.toFloat().coerceAtMost(100.0f)
        barEntries.add(BarEntry(0f, maxValue))
        maxValue = analysisData.peakSnoreVol.toFloat().coerceAtMost(100.0f)
        barEntries.add(BarEntry(1f, maxValue))

        val barDataSet = BarDataSet(barEntries, "Bar SnoreRate").apply {
            setColors(listOf(
                ResourcesCompat.getColor(resources, R.color.sleep_analysis_blue, null),
                ResourcesCompat.getColor(resources, R.color.sleep_analysis_green, null)
            ))
            setDrawValues(false)
            axisDependency = YAxis.AxisDependency.RIGHT
        }
        val data = BarData(barDataSet)
        data.barWidth = 0.7f

        binding.chart5.axisRight.apply {
            setDrawLabels(true)
            setDrawAxisLine(false)
            setDrawGridLines(true)
            axisMinimum = 0f
            axisMaximum = 100f
            setTextColor(ResourcesCompat.getColor(resources, android.R.color.white, null))
            setLabelCount(3, true)
            val maxYAxis = 100f
            val yLabels = arrayListOf("0db", "${(maxYAxis / 2).toInt()}db", "${maxYAxis.toInt()}db")
            valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(value: Float): String {
                    val index = (value / (maxYAxis / 2)).roundToInt()
                    return if (index in yLabels.indices) yLabels[index] else ""
                }
            }
        }

        binding.chart5.data = data
        binding.chart5.invalidate()
    }

    /**
     * Asks for at most one record tagged with memoId and reports whether any came back. It runs on
     * the calling thread inside synchronized on SleepDataDatabase.lock_obj, as every query in this
     * file does.
     */
    private fun isExistTrackingDataBySleepMemo(memoId: String?): Boolean {
        synchronized(SleepDataDatabase.lock_obj) {
            val db = SleepDataDatabase(requireContext())
            return db.getTrackingDataListBySleepMemo(memoId,1, false).size > 0
        }
    }

    /**
     * For non-premium users, sets analyticsBillingRoteType on the application object and then
     * opens PremiumIntroductionActivity. Premium users get no action.
     */
    private fun showNoBillingDialog() {
        if (CommonUtil.isBillingPremium(requireContext())) return

        (requireActivity().application as BaseApplication).analyticsBillingRoteType = 25
        startActivity(Intent(activity, PremiumIntroductionActivity::class.java))
    }

    /**
     * Holds the selection state and results across view recreation. Init loads the memo list and
     * preferences. updateSleepMemoAnalysisData reads both record groups and posts the results,
     * which the fragment observes.
     */
    class SleepMemoAnalysisViewModel(application: Application) : AndroidViewModel(application) {

        /**
         * Memo master records from getSleepMemoMaster, replaced in init. onViewCreated reads index
         * 0 as the last-resort analysis memo.
         */
        var masterList = ArrayList<SleepMemoMaster>()
        /**
         * Memo id for the analysis side. null selects records without a memo.
         */
        var targetAnalysis: String? = null
        /**
         * Either a memo id or the 'other than analysis' display text. It is used as an id only
         * when isTargetComparisonOtherThanAnalysis is false or targetAnalysis is null.
         */
        var targetComparison: String? = null
        var isTargetComparisonOtherThanAnalysis = false
        var isExistTrackingDataWithSleepMemo = false
        /**
         * The last-fetched tracking lists for each side, replaced by every query in
         * getTrackingAndAnalysisData.
         */
        private var analysisTrackingDataList: List<TrackingData> = ArrayList()
        private var comparisonTrackingDataList: List<TrackingData> = ArrayList()
        /**
         * Query limit for both sides. It is 5 until init reads the stored value, and the sample
         * dialog can change it.
         */
        var sampleCount = 5
        /**
         * After each update, the analysis result also carries ratio fields computed against the
         * comparison. The comparison result's ratio fields are not filled here.
         */
        var analysisLiveData = MutableLiveData<SleepMemoAnalysisData>()
        var comparisonLiveData = MutableLiveData<SleepMemoAnalysisData>()
        /**
         * 0 shows the sleep charts and 1 the snore charts. Init restores it from SleepMemoUtil.
         */
        var selectGraphIndex = 0

        /**
         * No dispatcher is given, so the coroutine runs on viewModelScope's main dispatcher and
         * the database reads inside it run there too. Each call reloads both sides with the
         * current targets and sampleCount.
         */
        fun updateSleepMemoAnalysisData() {
            viewModelScope.launch {
                val analysisData = getTrackingAndAnalysisData(targetAnalysis, true)
                val comparisonData = getTrackingAndAnalysisData(targetComparison, false)

                // Percentage change against the comparison; 0.1 avoids division by zero
                val analysisBedTime = analysisData.bedTime.toDouble() + 0.1
                val comparisonBedTime = comparisonData.bedTime.toDouble() + 0.1
                // Worked examples: 420 against 400 gives 420.1 / 400.1 * 100 - 100 = 4.99, which
                // toInt truncates to 4. 0 against 0 gives 0. 60 against 0 gives 60000, which
                // getRatioString then clamps to 999. Negative results also truncate toward zero,
                // so -4.99 becomes -4.
                analysisData.bedTimeRatio = (((analysisBedTime / comparisonBedTime) * 100) - 100).toInt()
                analysisData.sleepTimeRatio = ((((analysisData.sleepTime.toDouble() + 0.1) / (comparisonData.sleepTime.toDouble() + 0.1)) * 100) - 100).toInt()
                analysisData.sleepEfficiencyRatio = ((((analysisData.sleepEfficiency.toDouble() + 0.1) / (comparisonData.sleepEfficiency.toDouble() + 0.1)) * 100) - 100).toInt()
                analysisData.sleepOnsetLatencyRatio = ((((analysisData.sleepOnsetLatency.toDouble() + 0.1) / (comparisonData.sleepOnsetLatency.toDouble() + 0.1)) * 100) - 100).toInt()
                analysisData.awakingTimeRatio = ((((analysisData.awakingTime.toDouble() + 0.1) / (comparisonData.awakingTime.toDouble() + 0.1)) * 100) - 100).toInt()
                analysisData.snoreTimeRatio = ((((analysisData.snoreTime.toDouble() + 0.1) / (comparisonData.snoreTime.toDouble() + 0.1)) * 100) - 100).toInt()
                analysisData.snoreRateRatio = ((((analysisData.snoreRate.toDouble() + 0.1) / (comparisonData.snoreRate.toDouble() + 0.1)) * 100) - 100).toInt()
                analysisData.peakSnoreVolRatio = ((((analysisData.peakSnoreVol.toDouble() + 0.1) / (comparisonData.peakSnoreVol.toDouble() + 0.1)) * 100) - 100).toInt()

                analysisData.snoreSmallTimeRatio = ((((analysisData.snoreSmallTime.toDouble() + 0.1) / (comparisonData.snoreSmallTime.toDouble() + 0.1)) * 100) - 100).toInt()
                analysisData.snoreMidTimeRatio = ((((analysisData.snoreMidTime.toDouble() + 0.1) / (comparisonData.snoreMidTime.toDouble() + 0.1)) * 100) - 100).toInt()
                analysisData.snoreBigTimeRatio = ((((analysisData.snoreBigTime.toDouble() + 0.1) / (comparisonData.snoreBigTime.toDouble() + 0.1)) * 100) - 100).toInt()

                // Comparison is posted before analysis, so when the analysis observer fires,
                // comparisonLiveData already holds the matching result. postValue delivers both
                // values on the main thread in this order.
                comparisonLiveData.postValue(comparisonData)
                analysisLiveData.postValue(analysisData)
            }
        }

        /**
         * Chooses one of three queries, each limited to sampleCount. A null id reads records
         * without a memo. The comparison side with the 'other than' flag and a set targetAnalysis
         * reads records of other memos. Every other case reads records tagged with sleepMemoId.
         * result is assigned in every branch inside the lock, so the final !! always finds a
         * value.
         */
        private fun getTrackingAndAnalysisData(sleepMemoId: String?, isAnlysis: Boolean): SleepMemoAnalysisData {
            val db = SleepDataDatabase(getApplication())
            var result: SleepMemoAnalysisData? = null

            // Both sides can take this path. A null analysis or comparison target means records
            // that carry no memo.
            if (sleepMemoId == null) {
                synchronized(SleepDataDatabase.lock_obj) {
                    if (isAnlysis) {
                        analysisTrackingDataList =
                            db.getTrackingDataListWithoutSleepMemo(sampleCount, true)
                        result = SleepMemoUtil.getSleepMemoAnalysisData(
                            getApplication(),
                            analysisTrackingDataList
                        )
                    } else {
                        comparisonTrackingDataList =
                            db.getTrackingDataListWithoutSleepMemo(sampleCount, true)
                        result = SleepMemoUtil.getSleepMemoAnalysisData(
                            getApplication(),
                            comparisonTrackingDataList
                        )
                    }
                }
                return result!!
            } else {
                // メモが選択されていても、「以外」がメモ画面で選択された場合は、アナライズ指定されていない他メモで比較する
                synchronized(SleepDataDatabase.lock_obj) {
                    // When targetAnalysis is null this branch is skipped even with the flag set.
                    // sleepMemoId, which then holds the display text, is passed to
                    // getTrackingDataListBySleepMemo as if it were an id.
                    if (!isAnlysis && isTargetComparisonOtherThanAnalysis && targetAnalysis != null) {
                        comparisonTrackingDataList = db.getTrackingDataListOtherThanSleepMemo(targetAnalysis!!, sampleCount, true)
                        result = SleepMemoUtil.getSleepMemoAnalysisData(getApplication(), comparisonTrackingDataList)
                    } else {
                        // The same query serves both sides. isAnlysis only decides which stored
                        // list receives the records.
                        val trackingDataList = db.getTrackingDataListBySleepMemo(sleepMemoId, sampleCount, true)
                        if (isAnlysis) {
                            analysisTrackingDataList = trackingDataList
                        } else {
                            comparisonTrackingDataList = trackingDataList
                        }
                        result = SleepMemoUtil.getSleepMemoAnalysisData(getApplication(), trackingDataList)
                    }
                }
                return result!!
            }
        }

        private fun debugLogcat() {}

        /**
         * Runs when the fragment first reads viewModel. It restores sample count and graph mode,
         * then loads the memo list and whether any tracking record carries a memo. viewModelScope
         * uses Dispatchers.Main.immediate and this block never suspends, so when created on the
         * main thread it finishes before onViewCreated reads these fields.
         */
        init {
            viewModelScope.launch {
                sampleCount = SleepMemoUtil.getSleepMemoAnalysisLastSampleCount(application)
                selectGraphIndex = SleepMemoUtil.getSleepMemoAnalysisSelectedGraph(application)
                synchronized(SleepDataDatabase.lock_obj) {
                    val db = SleepDataDatabase(getApplication())
                    masterList = db.getSleepMemoMaster()
                    isExistTrackingDataWithSleepMemo = db.isExistTrackingDataWithSleepMemo()
                }
            }
        }
    }
}

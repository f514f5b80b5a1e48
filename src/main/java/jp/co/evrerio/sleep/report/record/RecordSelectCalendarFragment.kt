/*
 * Shows a month-paged calendar for choosing a day that has a sleep record, then passes that day's
 * first tracking entry id to the activity-scoped SleepMemoSharedViewModel and closes itself.
 * onViewCreated reads the date list and the selected time from the arguments and sets the range
 * from the month of the first listed date to the current month. It then installs the day binders
 * through configureBinders before calling setup, and wires the arrow buttons and a year-month
 * picker dialog. Only days found in dateList are drawn in bold and respond to taps, and a tap
 * loads that day's data from SleepDataDatabase. The main tab is hidden while the view exists and
 * shown again in onDestroyView.
 */
package jp.co.evrerio.sleep.report.record

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import com.kizitonwose.calendar.core.CalendarDay
import com.kizitonwose.calendar.core.CalendarMonth
import com.kizitonwose.calendar.core.DayPosition
import com.kizitonwose.calendar.core.daysOfWeek
import com.kizitonwose.calendar.core.nextMonth
import com.kizitonwose.calendar.core.previousMonth
import com.kizitonwose.calendar.view.MonthDayBinder
import com.kizitonwose.calendar.view.MonthHeaderFooterBinder
import com.kizitonwose.calendar.view.ViewContainer

import java.time.DayOfWeek
import java.time.LocalDate
import java.time.YearMonth
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Date

import jp.co.evrerio.deepsleep.pokemedi.R
import jp.co.evrerio.deepsleep.pokemedi.databinding.FragmentSelectCalendarBinding
import jp.co.evrerio.deepsleep.pokemedi.databinding.SelectCalendarDayBinding
import jp.co.evrerio.sleep.common.BaseActivity
import jp.co.evrerio.sleep.db.SleepDataDatabase
import jp.co.evrerio.sleep.sleepmemo.SleepMemoSharedViewModel
import jp.co.evrerio.sleep.util.CommonUtil

class RecordSelectCalendarFragment : Fragment() {

    /**
     * Argument keys. The date list must hold strings in the exact yyyyMMdd form, because day cells
     * match against it by string equality and its first entry sets the earliest month.
     */
    companion object {
        // 0. 登録日（yyyyMMdd) リスト
        const val keyDateList: String = "keyDateList"

        // 1. 選択日 ミリ秒 Long
        const val keySelectedDate: String = "keySelectedDate"
    }

    /**
     * Throws a NullPointerException if read before onCreateView or after onDestroyView, because
     * the backing field is null then.
     */
    val binding get() = _binding!!

    // This property is only valid between onCreateView and onDestroyView.
    private var _binding: FragmentSelectCalendarBinding? = null
    private val sleepMemoSharedViewModel: SleepMemoSharedViewModel by activityViewModels()

    /**
     * Searched with contains once for every bound day cell, so each lookup scans the whole list.
     */
    private var dateList: ArrayList<String> = arrayListOf()
        set(value) {
            field = value
        }

    /**
     * Defaults to the current time and is replaced only by a positive argument value; its year and
     * month choose the month shown first.
     */
    private var selectedCal: Calendar = Calendar.getInstance()

    /**
     * Both bound the calendar range and are set again in onViewCreated; startMonth also gives the
     * picker dialog its minimum date.
     */
    private var startMonth = YearMonth.now()
    private var endMonth = YearMonth.now()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentSelectCalendarBinding.inflate(inflater, container, false)
        val root: LinearLayout = binding.root
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as BaseActivity?)?.findViewById<View>(R.id.mainTab)?.visibility = View.GONE

        arguments?.let { args ->
            args.getStringArrayList(keyDateList)?.let {
                dateList = it
            }

            // getLong returns 0 when the key is absent, so the takeIf check skips a missing value,
            // and also zero or negative ones.
            args.getLong(keySelectedDate).takeIf { it > 0 }?.let {
                selectedCal.timeInMillis = it
            }
        }

        // With no recorded dates there is nothing to select, so the fragment pops itself before
        // dateList[0] is read or the calendar is set up.
        if (dateList.size == 0){
            activity?.supportFragmentManager?.popBackStack()
            return
        }

        val daysOfWeek = daysOfWeek()

        // カレンダーに表示される最初の月。記録の最初の日の月から現在の月まで。
        val sd = LocalDate.parse(dateList[0], DateTimeFormatter.BASIC_ISO_DATE)
        // For example "20230315" parses with BASIC_ISO_DATE to a date whose month becomes the
        // first month of the range.
        startMonth = YearMonth.of(sd.year, sd.month)
        endMonth = YearMonth.now()

        // 最初に表示される月
        val firstSelectedDate = YearMonth.of(selectedCal.get(Calendar.YEAR), selectedCal.get(Calendar.MONTH) + 1)

        // The binders must be assigned before setup so the first months are drawn with them.
        // Calendar.MONTH above is zero-based, hence the +1 when building firstSelectedDate.
        configureBinders()



        binding.calendarView.setup(startMonth, endMonth, daysOfWeek.first())
        binding.calendarView.scrollToMonth(firstSelectedDate)

        // Runs whenever the visible month changes. It builds a Calendar for day 1 of that month,
        // turning month value 3 into index 2, and formats the title from it. It then hides the
        // arrow that would leave the range.
        binding.calendarView.monthScrollListener = { month ->
            val c = Calendar.getInstance()
            c.set(month.yearMonth.year, month.yearMonth.monthValue - 1, 1,0,0)

            binding.tvMonthYear.text = DateFormat.format(getString(R.string.ym_date_format), c)

            if (month.yearMonth >= endMonth){
                // INVISIBLE keeps the button's space in the layout, so the title does not move
                // when an arrow disappears.
                binding.btnNext.visibility = View.INVISIBLE
            } else {
                binding.btnNext.visibility = View.VISIBLE
            }
            if (month.yearMonth <= startMonth){
                binding.btnPrev.visibility = View.INVISIBLE
            } else {
                binding.btnPrev.visibility = View.VISIBLE
            }
        }

        binding.tvMonthYear.setOnClickListener {
            // Proceeds only when CommonUtil.oneClickEvent() returns true, and passes a zero-based
            // month index to the dialog.
            if (CommonUtil.oneClickEvent()){
                val m = binding.calendarView.findFirstVisibleMonth()
                m?.let {
                    onCreatePickerDialog(it.yearMonth.year,it.yearMonth.monthValue - 1).show()
                }
            }
        }

        // Both arrows step one month from the first visible month. At the range ends they are only
        // blocked by being invisible.
        binding.btnPrev.setOnClickListener {
            val m = binding.calendarView.findFirstVisibleMonth()
            m?.let{ binding.calendarView.smoothScrollToMonth(it.yearMonth.previousMonth) }
        }

        binding.btnNext.setOnClickListener {
            val m = binding.calendarView.findFirstVisibleMonth()
            m?.let{ binding.calendarView.smoothScrollToMonth(it.yearMonth.nextMonth) }
        }

        // The back button and the outside area both close the fragment the same way.
        binding.back.setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }
        binding.outside.setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is cleared so the destroyed view hierarchy is not held while the fragment
        // lives on in the back stack.
        _binding = null
        (activity as BaseActivity?)?.findViewById<View>(R.id.mainTab)?.visibility = View.VISIBLE
    }



    /**
     * Sets the day cell binder and an empty month header binder on calendarView.
     */
    private fun configureBinders() {

        // Created once per recycled day view; the binding is bound in the constructor so each bind
        // call reuses it.
        class DayViewContainer(view: View) : ViewContainer(view) {

            lateinit var day: CalendarDay
            val binding:SelectCalendarDayBinding = SelectCalendarDayBinding.bind(view)
        }
        class MonthViewContainer(view: View) : ViewContainer(view) {
        }


        binding.calendarView.dayBinder = object : MonthDayBinder<DayViewContainer> {
            // Called only when a new container is needed.
            override fun create(view: View) = DayViewContainer(view)

            // Called every time we need to reuse a container.
            override fun bind(container: DayViewContainer, data: CalendarDay) {
                container.day = data
                val c = container.binding.itemDayLayout
                // The day is formatted the same way as dateList entries, for example the 5th of
                // March as yyyy0305, so a string match marks a recorded day.
                val hit = dateList.contains(data.date.format(DateTimeFormatter.ofPattern("yyyyMMdd")))
                // Only days of the displayed month get a number; leading and trailing days of
                // other months are left blank.
                if (data.position == DayPosition.MonthDate) {
                    container.binding.tvDay.text = data.date.dayOfMonth.toString()
                    // Recorded days get bold text in the full weekday, Saturday or Sunday colour;
                    // other days use the matching _alpha colour and a normal typeface.
                    if (hit){
                        container.binding.tvDay.typeface = Typeface.DEFAULT_BOLD
                        when(data.date.dayOfWeek){
                            DayOfWeek.SATURDAY ->{
                                container.binding.tvDay.setTextColor(ContextCompat.getColor(requireContext(), R.color.select_calendar_saturday))
                            }
                            DayOfWeek.SUNDAY ->{
                                container.binding.tvDay.setTextColor(ContextCompat.getColor(requireContext(), R.color.select_calendar_sunday))
                            }
                            else ->{
                                container.binding.tvDay.setTextColor(ContextCompat.getColor(requireContext(), R.color.select_calendar_weekday))
                            }
                        }
                    } else {
                        container.binding.tvDay.typeface = Typeface.DEFAULT
                        when(data.date.dayOfWeek){
                            DayOfWeek.SATURDAY ->{
                                container.binding.tvDay.setTextColor(ContextCompat.getColor(requireContext(), R.color.select_calendar_saturday_alpha))
                            }
                            DayOfWeek.SUNDAY ->{
                                container.binding.tvDay.setTextColor(ContextCompat.getColor(requireContext(), R.color.select_calendar_sunday_alpha))
                            }
                            else ->{
                                container.binding.tvDay.setTextColor(ContextCompat.getColor(requireContext(), R.color.select_calendar_weekday_alpha))
                            }
                        }
                    }

                    // Replaced on every bind, so the listener always uses the current day's hit
                    // and date. Taps on days without a record do nothing.
                    c.setOnClickListener {
                        if (CommonUtil.oneClickEvent() && hit){
                            val db = SleepDataDatabase(requireContext())

                            val zoneId: ZoneId = ZoneId.systemDefault()
                            // The query range runs from local midnight of the day to local
                            // midnight of the next day in the system zone, passed as epoch
                            // milliseconds.
                            val start: Date = Date.from(data.date.atStartOfDay(zoneId).toInstant())
                            val end: Date = Date.from(data.date.plusDays(1).atStartOfDay(zoneId).toInstant())
                            val list = db.getTrackingDataListRenge(start.time, end.time, false, false)
                            // The fragment closes before the result is published. If the query
                            // returns no rows it closes anyway and selects nothing.
                            activity?.supportFragmentManager?.popBackStack()
                            if(list.size > 0) {
                                // Only the first entry returned for the day is selected.
                                sleepMemoSharedViewModel.selectCalendarId = list[0].id
                                sleepMemoSharedViewModel.updateSelectCalendar()
                            }
                        }
                    }
                }else{
                    container.binding.tvDay.text = null
                }
            }
        }

        // The header binder does nothing with its month, so the header layout is shown as
        // inflated.
        binding.calendarView.monthHeaderBinder = object :
            MonthHeaderFooterBinder<MonthViewContainer> {
            // Called only when a new container is needed.
            override fun create(view: View) = MonthViewContainer(view)

            // Called every time we need to reuse a container.
            override fun bind(container: MonthViewContainer, data: CalendarMonth) {
            }
        }
    }



    /**
     * month is zero-based. For year 2024 and month 2 the title reads "2024", the year label, " 3"
     * and the month label, because %2d pads to two characters.
     */
    private fun onCreatePickerDialog(year:Int, month:Int): Dialog {
        val template = "%4d" + getString(R.string.label_year) + "%2d" + getString(R.string.label_month)

        val v = getLayoutInflater().inflate(R.layout.date_picker_dialog2, null)
        val tv = v.findViewById<TextView>(R.id.time)
        tv.text = String.format(template, year, month + 1)
        val picker = v.findViewById<DatePicker>(R.id.datepicker)

        // 日の設定（日の欄は非表示にするため状態を保存しない）
        picker.findViewById<NumberPicker>(
            Resources.getSystem().getIdentifier("day", "id", "android")
        ).apply{
            isSaveFromParentEnabled = false
            isSaveEnabled = false
        }
        // 月の設定
        picker.findViewById<NumberPicker>(
            Resources.getSystem().getIdentifier("month", "id", "android")
        ).apply{
            // With state saving off, these NumberPickers take no part in saving and restoring
            // instance state.
            isSaveFromParentEnabled = false
            isSaveEnabled = false
            isVerticalScrollBarEnabled = false
        }
        // 年の設定
        picker.findViewById<NumberPicker>(
            Resources.getSystem().getIdentifier("year", "id", "android")
        ).apply{
            isSaveFromParentEnabled = false
            isSaveEnabled = false
            isVerticalScrollBarEnabled = false
        }

        // The day column is hidden so only a year and month can be chosen; its id is looked up
        // among the platform's resources.
        picker.findViewById<View>(Resources.getSystem().getIdentifier("day", "id", "android")).visibility =
            View.GONE

        // Day 1 is used so the starting date is valid in any month.
        picker.updateDate(year, month, 1)

        picker.setMaxDate(Calendar.getInstance().run { timeInMillis = System.currentTimeMillis() ; timeInMillis })
        // The picker is limited to the range from the first day of startMonth to the present.
        picker.setMinDate(Calendar.getInstance().run { set(startMonth.year, startMonth.monthValue - 1, 1); timeInMillis })

        // dummyFoucusにフォーカスが当たったら、キーボードを閉じる
        v.findViewById<View>(R.id.dummyFoucus).setOnFocusChangeListener { view, b ->
            //キーボードを閉じる
            if (b){
                // Closes the soft keyboard when focus moves to the dummyFoucus view.
                val inputMethodManager: InputMethodManager =
                    requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }


        // On the positive button, DatePicker's zero-based month is converted back to a YearMonth
        // and the calendar jumps to it. Cancel only dismisses the dialog.
        val dialog: AlertDialog = AlertDialog.Builder(context)
            .setTitle(getString(R.string.dialog_tracking_data_month_select_title))
            .setView(v)
            .setPositiveButton(R.string.label_set,
                DialogInterface.OnClickListener { di, i ->
                    binding.calendarView.scrollToMonth(YearMonth.of(
                        picker.year,
                        picker.month + 1))
                })
            .setNegativeButton(R.string.label_cancel, null)
            .create()

        // The dialog is returned unshown; the title click listener calls show on it.
        return dialog
    }

}

/*
 * Shared ViewModel through which screens signal refreshes to each other and keep memo, filter and
 * calendar selection state. Each update method sets a Boolean on a LiveData, and observers react
 * to it; LiveData.value must be set on the main thread. The plain vars are read and written
 * directly by the screens that share this ViewModel. loadReportDateList reads tracking end dates
 * from SleepDataDatabase on the IO dispatcher, formats them as day strings and fills
 * reportDateList. isReportDateListLoaded is true only once a load has finished.
 */
package jp.co.evrerio.sleep.sleepmemo

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import jp.co.evrerio.sleep.db.SleepDataDatabase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SleepMemoSharedViewModel : ViewModel() {
    val isUpdateReport = MutableLiveData<Boolean>()
    fun updateReport(flag: Boolean = true) {
        isUpdateReport.value = flag
    }

    val isUpdateSelect = MutableLiveData<Boolean>()
    fun updateSelect(flag: Boolean = true) {
        isUpdateSelect.value = flag
    }

    val isUpdateEdit = MutableLiveData<Boolean>()
    fun updateEdit(flag: Boolean = true) {
        isUpdateEdit.value = flag
    }

    val isUpdateSleepMemoAnalysis = MutableLiveData<Boolean>()
    fun updateSleepMemoAnalysis(flag: Boolean = true) {
        isUpdateSleepMemoAnalysis.value = flag
    }

    val isUpdateUpdateMemoFilter = MutableLiveData<Boolean>()
    fun updateMemoFilter(flag: Boolean = true) {
        isUpdateUpdateMemoFilter.value = flag
    }

    var isTargetComparisonOtherThanAnalysis = false
    var isAnalysis = false

    var trackingId = -1

    var comparisonMemoId: String? = null
    var analysisMemoId: String? = null
    var filterMemoId: String? = null

    var unselectedPresets: ArrayList<String>? = null

    var reportDateList = ArrayList<String>()
    var isReportDateListLoaded = false
    private var reportDateListJob: Job? = null

    var selectCalendarId: Int = 0
    var from: String? = null

    // Rebuilds reportDateList as "yyyyMMdd" strings of tracking end dates, optionally filtered by a sleep memo
    fun loadReportDateList(context: Context, isSleepMemoFiltering: Boolean = false, memo: String? = null) {
        // Cancel any load still running so that it cannot append its dates after this call has
        // cleared the list.
        reportDateListJob?.cancel()
        reportDateListJob = viewModelScope.launch {
            // Stays false for the whole reload, so readers can tell the list is still empty or
            // incomplete.
            isReportDateListLoaded = false
            reportDateList.clear()

            val dates = withContext(Dispatchers.IO) {
                val db = SleepDataDatabase(context)

                val list: ArrayList<Long>
                // The memo filter applies only when the flag is true and memo is non-null;
                // otherwise every end date is loaded.
                if (isSleepMemoFiltering && memo != null) {
                    list = db.getTrackingDataEndDateListBySleepMemo(memo)
                } else {
                    list = db.getTrackingDataEndDateList()
                }

                // The formatter uses the default time zone, so the same millisecond value can fall
                // on different day strings in different zones.
                val sdf = SimpleDateFormat("yyyyMMdd", Locale.US)
                val result = ArrayList<String>()
                for (i in list) {
                    result.add(sdf.format(Date(i)))
                }
                result
            }
            // Runs back on viewModelScope's main dispatcher after withContext returns, so the list
            // is changed only on that thread.
            reportDateList.addAll(dates)
            isReportDateListLoaded = true
        }
    }

    val isUpdateRecordSelectCalendar = MutableLiveData<Boolean>()

    fun updateSelectCalendar(flag: Boolean = true) {
        isUpdateRecordSelectCalendar.value = flag
    }

}

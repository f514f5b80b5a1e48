package jp.co.evrerio.sleep.report;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.evrerio.sleep.db.SleepDataDatabase;
import jp.co.evrerio.sleep.report.statistics.StatisticsData;
import jp.co.evrerio.sleep.tracking.TrackingData;
import jp.co.evrerio.sleep.util.StatisticsUtil;

import org.joda.time.DateTime;

/**
 * Holds the report screen's month state and loads that month's tracking data and statistics,
 * either on the calling thread or on one background thread. Callers must set mCurrentDate first.
 * Both loaders read the month's list from the database, then compute statisticsData from the first
 * day of that month at midnight. The async variant also notifies the registered listener.
 */
public class ReportTopViewModel extends AndroidViewModel {

    public int init_list_index;
    public Calendar mCurrentDate;
    public long mAvgWakeUpTime;
    public ReportTopFragment.ToggleButtonState mToggleButtonState;
    public List<TrackingData> trackingDataList;
    public List<TrackingData> date_marge_tracking_list;
    //月間TOP部分（統計）
    public StatisticsData statisticsData;
    private OnStatisticsCompletedListener callback;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ReportTopViewModel(Application application) {
        super(application);

    }

    public void setStatisticsData() {
        trackingDataList = getTrackingDataList();
        // The month start is taken in the default time zone, so the 15th at 14:30 becomes the 1st
        // at 00:00.
        DateTime initDate = new DateTime(mCurrentDate.getTimeInMillis()).withDayOfMonth(1).withMillisOfDay(0);
        statisticsData = StatisticsUtil.getStatisticsData(getApplication(), trackingDataList, initDate.getMillis());
    }

    public void setStatisticsDataAsync() {
        // Each call runs on this ViewModel's single-thread executor. The fields and the callback are written
        // and called on that background thread, not the main thread.
        executor.execute(() -> {
            trackingDataList = getTrackingDataList();
            DateTime initDate = new DateTime(mCurrentDate.getTimeInMillis()).withDayOfMonth(1).withMillisOfDay(0);
            statisticsData = StatisticsUtil.getStatisticsData(getApplication(), trackingDataList, initDate.getMillis());
            // The listener is read once into a local, so a removal on another thread between the
            // check and the call cannot leave a null reference.
            OnStatisticsCompletedListener callback = this.callback;
            if (callback != null) {
                callback.update();
            }
        });

    }

    private List<TrackingData> getTrackingDataList() {
        // The shared database lock is held while the database object is built and queried.
        synchronized (SleepDataDatabase.lock_obj) {
            SleepDataDatabase sleepDataDatabase = new SleepDataDatabase(getApplication());
            return sleepDataDatabase.getMonthlyTrackingDataList(mCurrentDate, false);
        }
    }

    public void setOnStatisticsCompletedListener(OnStatisticsCompletedListener callback) {
        this.callback = callback;
    }

    public void removeOnStatisticsCompletedListener() {
        callback = null;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // shutdown lets queued loads finish but rejects new ones, so a setStatisticsDataAsync call
        // after this is refused.
        executor.shutdown();
    }

    public interface OnStatisticsCompletedListener {
        void update();
    }


}

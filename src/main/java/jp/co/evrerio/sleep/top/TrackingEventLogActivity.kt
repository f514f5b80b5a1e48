/*
 * Lists the stored tracking event log as plain text rows, one row per entry. Each row is a
 * formatted timestamp followed by a label chosen from the entry's event id. onCreate reads all
 * entries from the database at once and builds the whole adapter array before the list is shown.
 */
package jp.co.evrerio.sleep.top

import android.os.Bundle
import android.text.format.DateFormat
import android.widget.ArrayAdapter
import androidx.appcompat.app.AppCompatActivity
import jp.co.evrerio.deepsleep.pokemedi.databinding.TrackingEventLogListLayoutBinding
import jp.co.evrerio.sleep.alarm.Alarm
import jp.co.evrerio.sleep.db.SleepDataDatabase

class TrackingEventLogActivity:AppCompatActivity() {

    private lateinit var binding: TrackingEventLogListLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = TrackingEventLogListLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val database = SleepDataDatabase(this)

        // The !! below requires this result to be non-null.
        val items = database.trackingEventLog

        val listview = binding.listview
        listview.adapter = ArrayAdapter(this,android.R.layout.simple_list_item_1,
            items!!.map {
                // Uses a 24-hour clock with zero-padded fields, so 9:05 pm shows as 21:05:00.
                val dateString = DateFormat.format("yyyy/MM/dd HH:mm:ss",it.timestamp)

                // Several labels accept two ids, a small one and a four-digit one, so 1 and 1001
                // give the same text. Id 2001 appends repord_id, and ids 4001 to 4004 insert
                // alarm_index, with 4001 adding alarm_time and 4002 the repeat days.
                val eventText = when(it.event_id) {
                    1,1001 -> "記録を開始しました"
                    3,1002 -> "記録を停止しました"
                    4,1003 -> "記録が強制停止されました"
                    5,1004 -> "記録が自動再開されました"
                    7,1006 -> "試行回数の上限を超えました"
                    6,1005 -> "記録が10分以内に終了しました"
                    2001 -> "記録が手動で削除されました ${it.repord_id}"
                    2,3001 -> "アラームが鳴りました"
                    3003 -> "アラームを停止しました"
                    3002 -> "アラームがスヌーズしました"
                    3004 -> "アラームが自然停止しました"
                    4001 -> {
                        "アラーム${it.alarm_index}の時刻を${it.alarm_time}に変更しました"
                    }
                    4002 -> {
                        // Wraps repeat_at_week in Alarm.DaysOfWeek and renders it through its
                        // toString(Context), with this activity as the context.
                        val week = Alarm.DaysOfWeek(it.repeat_at_week)
                        "アラーム${it.alarm_index}の繰り返しを${week.toString(this)}に変更しました"
                    }
                    4003 -> "アラーム${it.alarm_index}をオンにしました"
                    4004 -> "アラーム${it.alarm_index}がオフにしました"
                    else -> "test"
                }

                "$dateString $eventText"
            }.toTypedArray()
        )
    }
}

/*
 * Schedules a daily, inexact, device-waking alarm near 22:10 local time that broadcasts to
 * CleanStorageReceiver.
 */
package polis.app.callrecorder.storage

import android.annotation.SuppressLint
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import java.util.Calendar

class CleanStorageAlarms {

    companion object Scheduler {
        @SuppressLint("UnspecifiedImmutableFlag")
        fun scheduleDailyCleanup(context: Context) {
            val interval = AlarmManager.INTERVAL_DAY
            val calendar: Calendar = Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()
            // Seconds keep their current value; if 22:10 has passed today, the trigger time lies
            // in the past and fires soon.
            calendar.set(Calendar.HOUR_OF_DAY, 22)
            calendar.set(Calendar.MINUTE, 10)
            val alarmMgr = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // A fixed request code yields the same PendingIntent each call, so rescheduling
            // replaces the alarm instead of adding another.
            val alarmIntent = Intent(context, CleanStorageReceiver::class.java).let { intent ->
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            }
            alarmMgr.setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                interval,
                alarmIntent
            )
        }
    }
}

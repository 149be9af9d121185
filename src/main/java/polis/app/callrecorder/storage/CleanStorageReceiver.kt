/*
 * Purges expired recordings synchronously when the receiver's broadcast arrives, for example from
 * the daily alarm. It initialises AppSettings itself because it can run while no activity has done
 * so. The cutoff is now minus the keep days. With the default of 30 days, that is 2,592,000,000 ms
 * back, and every unlocked recording dated before it is removed.
 */
package polis.app.callrecorder.storage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import polis.app.callrecorder.data.AppSettings
import polis.app.callrecorder.data.RecordingDatabase
import java.io.File
import java.util.concurrent.TimeUnit

class CleanStorageReceiver : BroadcastReceiver() {

    // Deletes each recording that is not locked and older than the keep period: its file and its record.
    override fun onReceive(context: Context, intent: Intent) {
        val settings = AppSettings.getInstance()
        settings.init(context)
        val oldest = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(settings.keepDays.toLong())
        val recordingDb = RecordingDatabase(context)
        for (recording in recordingDb.allRecordings) {
            // The comparison is strict, so a recording dated exactly at the cutoff is kept.
            if (recording.noDelete == 0 && recording.date < oldest) {
                // The result of the file delete is not checked, so the row is removed even when
                // the file is already gone.
                File(recording.filePath).delete()
                recordingDb.delete(recording)
            }
        }
        recordingDb.close()
    }
}

/*
 * Hosts the recordings list as the activity's whole content and arranges the daily storage cleanup
 * every time the activity is created.
 */
package polis.app.callrecorder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import polis.app.callrecorder.recordings.RecordingsFragment;
import polis.app.callrecorder.storage.CleanStorageAlarms;

public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second list.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RecordingsFragment()).commit();
		}
		// Runs on each creation; the tests require that repeated starts still leave exactly one
		// alarm.
		CleanStorageAlarms.Scheduler.scheduleDailyCleanup(this);
	}
}

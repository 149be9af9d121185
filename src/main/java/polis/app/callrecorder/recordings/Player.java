/*
 * Builds a MediaPlayer in onCreate from the intent's play_Uri extra and starts it at once after a
 * blocking prepare. The screen is titled with the file_Name extra, and both keys are
 * case-sensitive. An IOException while loading is only logged, which leaves the screen open and
 * silent. onDestroy releases the player created in onCreate.
 */
package polis.app.callrecorder.recordings;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import java.io.IOException;

import polis.app.callrecorder.AppLog;

// plays the recording whose Uri RecordingsFragment hands on, titled with its file name
public class Player extends AppCompatActivity {

	private MediaPlayer mediaPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("file_Name"));
		mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(this, Uri.parse(getIntent().getStringExtra("play_Uri")));
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			AppLog.log("Player", e.toString());
		}
	}

	@Override
	protected void onDestroy() {
		mediaPlayer.release();
		super.onDestroy();
	}
}

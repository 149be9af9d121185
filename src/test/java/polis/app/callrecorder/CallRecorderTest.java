/*
 * Drives the app end to end under Robolectric. Each test seeds the recordings table with real
 * temporary files and starts MainActivity. It then clicks rows, bar items or the snackbar and
 * checks both the visible rows and the stored rows. Helpers advance the main looper's clock before
 * reading views, so that posted work has run. Dates are set relative to now, so ordering and
 * cleanup results do not depend on the day the tests run.
 */
package polis.app.callrecorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.SearchView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import polis.app.callrecorder.data.Recording;
import polis.app.callrecorder.data.RecordingDatabase;
import polis.app.callrecorder.recordings.Player;
import polis.app.callrecorder.storage.CleanStorageReceiver;

@RunWith(RobolectricTestRunner.class)
public class CallRecorderTest {

	/**
	 * The authority every Uri the app hands to another activity is expected to carry; it is
	 * checked instead of full Uris, whose paths depend on the temporary folder.
	 */
	static final String AUTHORITY = "polis.app.callrecorder.fileprovider";
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Application app = RuntimeEnvironment.getApplication();
	Activity activity;

	// inserts a recording named as its file, made the given days ago
	File insert(String fileName, String note, int days, int noDelete) throws Exception {
		File file = folder.newFile(fileName);
		// The name is the text before the first dot, so Ann.3gp gives Ann; a file name without a
		// dot makes substring throw.
		String name = fileName.substring(0, fileName.indexOf('.'));
		// A NULL id lets SQLite assign the next rowid. The number is 0 followed by the name's
		// length, so Bobby gives 05. The L suffix keeps the product in long arithmetic, since 31
		// days is 2,678,400,000 ms, beyond the int range.
		new RecordingDatabase(app).getWritableDatabase().execSQL(
				"INSERT INTO recordings VALUES (NULL, ?, ?, ?, ?, ?, ?)",
				new Object[] { name, "0" + name.length(), System.currentTimeMillis() - days * 86400000L, note,
						file.getPath(), noDelete });
		return file;
	}

	// the stored recordings, newest first, as "file noDelete"
	List<String> stored() {
		List<String> rows = new ArrayList<String>();
		// Reads through the app's own query, so the order matches the newest-first order of the
		// list.
		for (Recording r : new RecordingDatabase(app).getAllRecordings()) {
			rows.add(new File(r.getFilePath()).getName() + " " + r.getNoDelete());
		}
		return rows;
	}

	void start() {
		// setup drives the activity through create, start and resume, so the fragment is added and
		// the cleanup scheduled before the test goes on.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	View row(int position) {
		// Idling one second lets posted work, such as a list update, run before the child is read.
		idle(1);
		// getChildAt returns null past the last laid-out row, which is what ends the loop in
		// rows().
		return ((ViewGroup) activity.findViewById(R.id.recordList)).getChildAt(position);
	}

	List<String> rows() {
		List<String> names = new ArrayList<String>();
		// Each row(i) call idles another second, so the loop also moves the clock forward.
		for (int i = 0; row(i) != null; i++) {
			names.add(((TextView) row(i).findViewById(android.R.id.text1)).getText().toString());
		}
		return names;
	}

	// calls the refresh listener as the layout does on a pull; Robolectric does not run the layout's spinner animation
	void refresh() {
		((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(activity.findViewById(R.id.swipe_container),
				"mListener")).onRefresh();
		idle(1);
	}

	void idle(int seconds) {
		// Moves the main looper's clock forward and runs every task due in that span; zero runs
		// only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	// clicks an action mode item or the snackbar's action
	void click(String text) {
		// Lets a pending action mode or snackbar appear before the views are searched.
		idle(0);
		ArrayList<View> views = new ArrayList<View>();
		// Collects views whose text contains the label, and the first match gets the click, so
		// labels must be unique on screen.
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
	}

	// the action mode's title, null while none is shown
	String modeTitle() {
		idle(0);
		ActionBarContextView bar = activity.findViewById(R.id.action_context_bar);
		return bar.getVisibility() == View.VISIBLE ? bar.getTitle().toString() : null;
	}

	@Test
	public void startShowsRecordingsNewestFirst() throws Exception {
		insert("Ann.3gp", null, 2, 0);
		insert("Bob.3gp", null, 1, 0);
		start();
		// Ann is two days old and Bob one, so the newest-first list shows Bob above Ann.
		assertEquals(List.of("Bob", "Ann"), rows());
	}

	@Test
	public void refreshShowsNewRowsUnlessRowsAreSelected() throws Exception {
		insert("Ann.3gp", null, 2, 0);
		start();
		insert("Bob.3gp", null, 1, 0);
		refresh();
		assertEquals(List.of("Bob", "Ann"), rows());
		// The long click selects Bob's row. While anything is selected, a refresh leaves the list
		// as it is, so Cid stays hidden.
		row(0).performLongClick();
		insert("Cid.3gp", null, 0, 0);
		refresh();
		assertEquals(2, rows().size());
		// With a selection active, a plain click toggles, so this deselects the only selected row
		// and the next refresh brings in Cid.
		row(0).performClick();
		refresh();
		assertEquals(3, rows().size());
	}

	@Test
	public void searchMatchesNameNumberAndNoteAndBlocksRefreshUntilClosed() throws Exception {
		insert("Ann.3gp", "boss", 2, 0);
		insert("Bobby.3gp", null, 1, 0);
		insert("Cid.3gp", null, 0, 0);
		start();
		SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView();
		// "bo" matches Bobby by name and Ann by her note boss, ignoring case; Cid matches nothing.
		search.setQuery("bo", false);
		assertEquals(List.of("Bobby", "Ann"), rows());
		// 05 is Bobby's number; Ann and Cid have 03, so only Bobby remains.
		search.setQuery("05", false);
		assertEquals(List.of("Bobby"), rows());
		insert("Dan.3gp", null, 0, 0);
		// While the search is open, a refresh keeps the filtered list, so Dan does not appear.
		refresh();
		assertEquals(1, rows().size());
		// Clearing the query and collapsing the view closes the search, after which a refresh
		// lists all five recordings.
		search.setQuery("", false);
		search.setIconified(true);
		insert("Eve.3gp", null, 0, 0);
		refresh();
		assertEquals(5, rows().size());
	}

	@Test
	public void selectedRowsAreCountedInTheActionMode() throws Exception {
		insert("Ann.3gp", null, 2, 0);
		insert("Bob.3gp", null, 1, 0);
		start();
		row(0).performLongClick();
		// The action mode's title counts the selected rows: one after the long click, two after
		// the tap.
		assertEquals("1", modeTitle());
		row(1).performClick();
		assertEquals("2", modeTitle());
		assertTrue(row(1).isActivated());
		row(0).performClick();
		row(1).performClick();
		// Deselecting the last row ends the action mode, so no title is shown.
		assertNull(modeTitle());
	}

	@Test
	public void lockRenamesTheFileAndStoresTheFlagAndUnlockUndoesIt() throws Exception {
		insert("call.3gp", null, 2, 0);
		start();
		row(0).performLongClick();
		// Lock on an unlocked row renames call.3gp to call_lock.3gp, stores flag 1 and ends the
		// action mode.
		click("Lock");
		assertNull(modeTitle());
		assertEquals(List.of("call_lock.3gp 1"), stored());
		assertTrue(new File(folder.getRoot(), "call_lock.3gp").exists());
		row(0).performLongClick();
		// Lock on the locked row unlocks it, renaming the file back and storing flag 0.
		click("Lock");
		assertEquals(List.of("call.3gp 0"), stored());
		assertTrue(new File(folder.getRoot(), "call.3gp").exists());
		new File(folder.getRoot(), "call.3gp").delete();
		row(0).performLongClick();
		// With the file gone, the flag still flips to 1 but the stored path stays call.3gp, since
		// there is nothing to rename.
		click("Lock");
		assertEquals(List.of("call.3gp 1"), stored());
	}

	@Test
	public void shareSendsAContentUriForEachSelectedFile() throws Exception {
		insert("Ann.3gp", null, 2, 0);
		insert("Bob.3gp", null, 1, 0);
		start();
		row(0).performLongClick();
		row(1).performClick();
		click("Share");
		// The started activity wraps the real send in EXTRA_INTENT, and both selected files travel
		// in EXTRA_STREAM.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		assertEquals(AUTHORITY, uris.get(1).getAuthority());
	}

	@Test
	public void deleteKeepsLockedRowsAndIsUndoneOrMadeFinal() throws Exception {
		insert("Ann.3gp", null, 3, 0);
		insert("Bob.3gp", null, 2, 1);
		File cid = insert("Cid.3gp", null, 1, 0);
		start();
		shadowOf(activity).setCurrentFocus(activity.getWindow().getDecorView().findFocus());
		row(0).performLongClick();
		row(1).performClick();
		row(2).performClick();
		// Ann, the locked Bob and Cid are all selected; the delete hides the two unlocked rows at
		// once and leaves only Bob's.
		click("Delete");
		assertEquals(List.of("\uD83D\uDD12 Bob"), rows());
		// UNDO on the snackbar brings both rows back in date order.
		click("UNDO");
		assertEquals(List.of("Cid", "\uD83D\uDD12 Bob", "Ann"), rows());
		row(0).performLongClick();
		click("Delete");
		// Without an undo, eleven idle seconds are enough for the deletion to become final: Cid's
		// file and row are gone, while the locked and the restored rows stay.
		idle(11);
		assertFalse(cid.exists());
		assertEquals(List.of("Bob.3gp 1", "Ann.3gp 0"), stored());
	}

	@Test
	public void tapPlaysTheRecordingInPlayer() throws Exception {
		insert("call.3gp", null, 2, 0);
		start();
		row(0).performClick();
		// The tap starts Player with the Uri passed as a string extra, not as a file path.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		Uri uri = Uri.parse(intent.getStringExtra("play_Uri"));
		assertEquals(AUTHORITY, uri.getAuthority());
		// Registers a 1000 ms clip with no preparation delay for that Uri, so the shadow player
		// has media it can prepare.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(1000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Collects each shadow player as it is created, so the one Player makes can be inspected.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Player is built from the same intent the tap produced, so its title and its Uri come
		// from those extras.
		assertEquals("call.3gp", Robolectric.buildActivity(Player.class, intent).setup().get().getTitle());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	@Test
	public void tapOpensAnotherAppOrSaysThereIsNone() throws Exception {
		// commit writes the setting synchronously, before the activity reads it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_external_player", true).commit();
		insert("call.mp3", null, 2, 0);
		start();
		row(0).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The MIME type follows the mp3 extension.
		assertEquals("audio/mpeg", view.getType());
		assertEquals(AUTHORITY, view.getData().getAuthority());
		// From here on Robolectric refuses activity starts that nothing resolves, so the second
		// tap takes the no-player path and shows the toast.
		shadowOf(app).checkActivities(true);
		row(0).performClick();
		assertEquals(app.getString(R.string.no_player_app_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startSchedulesOneDailyCleanupAt2210Today() {
		start();
		// Starting twice must still leave one alarm, so scheduling replaces the earlier alarm
		// instead of adding another.
		start();
		List<ScheduledAlarm> alarms = shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
		assertEquals(1, alarms.size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarms.get(0).type);
		assertEquals(AlarmManager.INTERVAL_DAY, alarms.get(0).interval);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarms.get(0).triggerAtTime);
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
		// The trigger must fall today at 22:10, compared as 1330 minutes after midnight.
		assertEquals(22 * 60 + 10, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
		assertEquals(CleanStorageReceiver.class.getName(),
				shadowOf(alarms.get(0).operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void cleanupDeletesOldUnlockedRecordingsOnly() throws Exception {
		// Ann is 31 days old and unlocked, Bob is 31 days old but locked, and Cid is 29 days old;
		// with the default keep of 30 days only Ann is purged.
		File old = insert("Ann.3gp", null, 31, 0);
		insert("Bob.3gp", null, 31, 1);
		insert("Cid.3gp", null, 29, 0);
		// The broadcast goes straight to the receiver without waiting for the alarm, and idle(0)
		// then delivers it on the main looper.
		app.sendBroadcast(new Intent(app, CleanStorageReceiver.class));
		idle(0);
		assertFalse(old.exists());
		assertEquals(List.of("Cid.3gp 0", "Bob.3gp 1"), stored());
		// With 28 keep days, Cid's 29 days exceed the limit too, while the locked Bob stays.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("keep_days", 28).commit();
		app.sendBroadcast(new Intent(app, CleanStorageReceiver.class));
		idle(0);
		assertEquals(List.of("Bob.3gp 1"), stored());
	}
}

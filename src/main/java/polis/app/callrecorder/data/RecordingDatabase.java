/*
 * Opens recordings.db at version 1 and maps rows of its single recordings table to Recording
 * objects. Both list methods go through one private query sorted by date descending, so results
 * are always newest first. update writes back only the file path and the lock flag, and delete
 * removes a row by its id.
 */
package polis.app.callrecorder.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class RecordingDatabase extends SQLiteOpenHelper {

	public RecordingDatabase(Context context) {
		super(context, "recordings.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE recordings (id INTEGER PRIMARY KEY, name TEXT, number TEXT, date INTEGER, note TEXT, "
				+ "file_path TEXT, no_delete INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

	// newest first
	public List<Recording> getAllRecordings() {
		return query(null);
	}

	// the recordings whose name, number or note hold the text
	public List<Recording> search(String text) {
		// The same text fills the numbered parameter ?1 that is used three times. Wrapping it in %
		// matches it anywhere, and SQLite's LIKE ignores ASCII case, so "bo" matches the name
		// Bobby or the note boss.
		return query("name LIKE ?1 OR number LIKE ?1 OR note LIKE ?1", "%" + text + "%");
	}

	private List<Recording> query(String selection, String... args) {
		List<Recording> recordings = new ArrayList<Recording>();
		// Null columns select every column in table order, which the index-based reads below rely
		// on.
		try (Cursor cursor = getReadableDatabase().query("recordings", null, selection, args, null, null, "date DESC")) {
			while (cursor.moveToNext()) {
				recordings.add(new Recording(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
						cursor.getLong(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6)));
			}
		}
		return recordings;
	}

	// stores the recording's file path and lock flag
	public void update(Recording recording) {
		ContentValues values = new ContentValues();
		values.put("file_path", recording.getFilePath());
		values.put("no_delete", recording.getNoDelete());
		// Rows are matched by id, so the name, number, date and note stored for the row stay as
		// they were.
		getWritableDatabase().update("recordings", values, "id = ?", new String[] { String.valueOf(recording.getId()) });
	}

	public void delete(Recording recording) {
		getWritableDatabase().delete("recordings", "id = ?", new String[] { String.valueOf(recording.getId()) });
	}
}

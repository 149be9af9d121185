/*
 * Carries one row of the recordings table in memory. Identity, caller details, date and note are
 * fixed at construction. The file path and the lock flag can change, and they are the only two
 * columns RecordingDatabase.update writes back.
 */
package polis.app.callrecorder.data;

public class Recording {

	private final long id;
	private final String name;
	private final String number;
	private final long date; // ms since the epoch
	private final String note;
	private String filePath;
	private int noDelete; // 1 while the recording is locked

	/**
	 * The arguments follow the table's column order, which is how RecordingDatabase reads them by
	 * index.
	 */
	public Recording(long id, String name, String number, long date, String note, String filePath, int noDelete) {
		this.id = id;
		this.name = name;
		this.number = number;
		this.date = date;
		this.note = note;
		this.filePath = filePath;
		this.noDelete = noDelete;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public long getDate() {
		return date;
	}

	public String getNote() {
		return note;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public int getNoDelete() {
		return noDelete;
	}

	public void setNoDelete(int noDelete) {
		this.noDelete = noDelete;
	}
}

package polis.app.callrecorder.recordings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import polis.app.callrecorder.AppLog;
import polis.app.callrecorder.R;
import polis.app.callrecorder.data.AppSettings;
import polis.app.callrecorder.data.Recording;
import polis.app.callrecorder.data.RecordingDatabase;

public class RecordingsFragment extends Fragment {

	private boolean						searchActive;
	private Snackbar					undoSnackbar;
	RecordingsAdapter					adapter;																							// the
																																			// adapter
																																			// for
																																			// elements
																																			// to
																																			// be
																																			// shown
																																			// in
																																			// the
																																			// list
	RecyclerView						recordList;																							// used
																																			// for
																																			// working
																																			// with
																																			// items
																																			// in
																																			// the
																																			// list
	private SwipeRefreshLayout			refreshLayout;
	private android.support.v7.view.ActionMode	actionMode;
	List<Recording>						recordings		= new ArrayList<Recording>();
	List<Recording>						pendingDeletes	= new ArrayList<Recording>();
	private ArrayList<Integer>			pendingPositions;
	private AppSettings					settings;

	public RecordingsFragment() {
		this.searchActive = false;
		pendingPositions = new ArrayList<Integer>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_list, container, false);
		settings = AppSettings.getInstance();
		settings.init(getContext());
		reloadRecordings();
		recordList = view.findViewById(R.id.recordList);
		registerForContextMenu(recordList);
		adapter = new RecordingsAdapter(this, getContext(), recordings);
		recordList.setLayoutManager(new LinearLayoutManager(view.getContext()));
		recordList.setAdapter(adapter);
		refreshLayout = view.findViewById(R.id.swipe_container);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Reloading is refused while items are selected or a search is shown. A reload
				// would replace the list the selection positions and search results refer to.
				if (actionMode == null && !searchActive) {
					reloadRecordings();
					adapter.notifyDataSetChanged();
					// Keeps the refresh spinner visible for one second after the reload.
					new Handler().postDelayed(new Runnable() {

						public void run() {
							refreshLayout.setRefreshing(false);
						}

					}, 1000);
				} else {
					refreshLayout.setRefreshing(false);
				}
			}
		});
		recordList.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the list makes pending deletes final. Returning false lets the list
				// still scroll and take clicks.
				commitDeletes();
				return false;
			}
		});
		return view;
	}

	/*
	 * OVERRIDDEN METHODS
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		// Pending deletes are made final before the superclass call.
		commitDeletes();
		super.onStop();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_recordings, menu);
		final SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
		searchView.setQueryHint(getString(R.string.name) + ", " + getString(R.string.number) + ", " + getString(R.string.note));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			// Submitting does nothing extra; results are already shown on every change of the
			// text.
			public boolean onQueryTextSubmit(String query) {
				return true;
			}

			public boolean onQueryTextChange(String query) {
				// Pending deletes are purged before the list is rebuilt, because their saved
				// positions refer to the old contents.
				commitDeletes();
				RecordingDatabase recordingDb = new RecordingDatabase(getContext());
				recordings.clear();
				recordings.addAll(recordingDb.search(query));
				recordingDb.close();
				adapter.notifyDataSetChanged();
				searchActive = true;
				return true;
			}
		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			public boolean onClose() {
				searchActive = false;
				// Returning false lets the SearchView do its usual closing.
				return false;
			}
		});
	}

	// toggles the selection of an item and starts or finishes the action mode
	public void onItemSelectionChanged(RecordingsAdapter.SelectionListener caller, int position) {
		adapter.toggleSelection(caller, position);
		// Action mode starts with the first selected item and ends when the last one is
		// deselected. Its title shows the selected count.
		boolean hasCheckedItems = adapter.getSelectedCount() > 0;
		if (hasCheckedItems && actionMode == null) {
			// there are some selected items, start the actionMode
			actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionModeCallback(this, adapter));
		} else if (!hasCheckedItems && actionMode != null) {
			actionMode.finish();
		}
		if (actionMode != null) {
			actionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
		}
	}

	/*
	 * CUSTOM METHODS
	 */

	/**
	 * Reloads recordings from the database if the fragment is added.
	 */
	private void reloadRecordings() {
		if (isAdded()) {
			RecordingDatabase recordingDb = new RecordingDatabase(getActivity().getApplicationContext());
			// The list is cleared and refilled in place because the adapter holds this same List.
			// Assigning a new list would leave the adapter showing the old one.
			recordings.clear();
			recordings.addAll(recordingDb.getAllRecordings());
			recordingDb.close();
			AppLog.log("RecordingsFragment", "list updated!!!");
		}
	}

	public void toggleLock() {
		SparseBooleanArray checked = adapter.getSelectedItems();
		for (int i = checked.size() - 1; i >= 0; i--) {
			if (checked.valueAt(i)) {
				// flipping lock marker in the file list
				recordings.get(checked.keyAt(i)).setNoDelete(
						(recordings.get(checked.keyAt(i)).getNoDelete() == 0 ? 1 : 0));
				if (recordings.get(checked.keyAt(i)).getNoDelete() == 1) {
					try {
						// LOCK flag was set - need to lock the file
						File file = new File(recordings.get(checked.keyAt(i)).getFilePath());
						// The lock marker goes just before the extension: "/x/call.3gp" becomes
						// "/x/call_lock.3gp".
						String newFileName = recordings.get(checked.keyAt(i)).getFilePath()
								.replace(getExtension(file), "_lock" + getExtension(file));
						File file2 = new File(newFileName);
						// updating the file path of the record
						if (file.renameTo(file2)) {
							recordings.get(checked.keyAt(i)).setFilePath(newFileName);
						}
					} catch (Exception e) {
						AppLog.log("RecordingsFragment", "Exception during file lock");
						e.printStackTrace();
					}
				} else {
					try {
						// LOCK flag removed - need to unlock the file
						recordings.get(checked.keyAt(i)).setNoDelete(0);
						File file = new File(recordings.get(checked.keyAt(i)).getFilePath());
						// Reverses the lock rename: "/x/call_lock.3gp" becomes "/x/call.3gp".
						String newFileName = recordings.get(checked.keyAt(i)).getFilePath().replace("_lock.", ".");
						File file2 = new File(newFileName);
						// updating the file path of the record
						if (file.renameTo(file2)) {
							recordings.get(checked.keyAt(i)).setFilePath(newFileName);
						}
					} catch (Exception e) {
						AppLog.log("RecordingsFragment", "Exception during file unlock");
						e.printStackTrace();
					}
				}
				// The record is stored with its new flag; its path changes only if the rename succeeded.
				RecordingDatabase recordingDb = new RecordingDatabase(getContext());
				recordingDb.update(recordings.get(checked.keyAt(i)));
				recordingDb.close();
				adapter.notifyItemChanged(checked.keyAt(i));
			}
		}
		// Ends the action mode, so this must only be called while one is active.
		actionMode.finish();
		actionMode = null;
	}

	public void shareSelected() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		sendIntent.setType("audio/file");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.share));
		ArrayList<Uri> uris = new ArrayList<Uri>();
		SparseBooleanArray checked = adapter.getSelectedItems();
		for (int i = checked.size() - 1; i >= 0; i--) {
			if (checked.valueAt(i)) {
				try {
					// A file that cannot be turned into a content Uri is logged and left out, and
					// the rest are still shared.
					uris.add(FileProvider.getUriForFile(getContext(),
							"polis.app.callrecorder.fileprovider", new File(recordings.get(checked.keyAt(i))
									.getFilePath())));
				} catch (Exception e) {
					AppLog.log("RecordingsFragment", e.toString());
				}
			}
		}
		sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		getContext().startActivity(Intent.createChooser(sendIntent, getContext().getString(R.string.share)));
	}

	/**
	 * Works with selected items in the RecyclerView: <br/>
	 * 1) If item's noDelete property equals 0, flags it for deletion<br/>
	 * 2) If item's noDelete property equals 1, ignores selection and does not
	 * flag it for deletion
	 */
	public void deleteSelected() {
		// Walks the selection from the highest position down, so removing one item from recordings
		// never shifts the lower positions still to be handled. For example, with 2 and 5
		// selected, 5 is removed first and 2 still points at the same item.
		SparseBooleanArray checked = adapter.getSelectedItems();
		for (int i = checked.size() - 1; i >= 0; i--) {
			if (checked.valueAt(i)) {
				int deletedItemPosition = checked.keyAt(i);
				if (recordings.get(checked.keyAt(i)).getNoDelete() == 0) {
					// deleting actual item in the recordings list
					pendingDeletes.add(recordings.get(deletedItemPosition));
					// pendingPositions fills in descending order, in step with pendingDeletes. The
					// undo loop depends on this pairing and this order.
					pendingPositions.add(checked.keyAt(i));
					AppLog.log("RecordingsFragment", "deletedItemPosition = " + String.valueOf(deletedItemPosition));
					recordings.remove(checked.keyAt(i));
					adapter.notifyItemRemoved(deletedItemPosition);
				} else {
					// ignoring locked items from being deleted
					checked.delete(deletedItemPosition);
					adapter.notifyItemChanged(deletedItemPosition);
				}
			}
		}
		// was there anything to be deleted?
		if (pendingDeletes.size() > 0) {
			// The undo snackbar is only shown when a view has focus. Without one, the items stay
			// pending until a touch, a search or onStop() purges them.
			String undo = getContext().getString(R.string.undo).toUpperCase(Locale.getDefault());
			View focusedView = getActivity().getCurrentFocus();
			if (focusedView != null) {
				// deleting items + showing undo snackbar
				undoSnackbar = Snackbar
						.make(focusedView, String.valueOf(pendingDeletes.size()) + " " + getContext().getString(R.string.deleted), 10000)
						.addCallback(new Snackbar.Callback() {

							@Override
							public void onShown(Snackbar snackbar) {}

							@Override
							public void onDismissed(Snackbar snackbar, int event) {
								// NOTE: called whenever Snackbar is about to
								// be dismissed
								AppLog.log("RecordingsFragment", "dismiss event = " + String.valueOf(event));
								switch (event) {
									// DISMISS_EVENT_ACTION is the dismissal by the action button. Any other
									// reason for dismissal (timeout, swipe, a newer snackbar)
									// makes the deletion final.
									case DISMISS_EVENT_ACTION:
										// dismissed by the undo button
										for (int i = pendingDeletes.size() - 1; i >= 0; i--) {
											recordings.add(pendingPositions.get(i), pendingDeletes.get(i));
											adapter.notifyItemInserted(pendingPositions.get(i));
											adapter.notifyItemRangeChanged(pendingPositions.get(i), recordings.size());
										}
										pendingDeletes.clear();
										pendingPositions.clear();
										adapter.notifyDataSetChanged();
										if (!recordings.isEmpty()) { // debug
											AppLog.log("RecordingsFragment", "list of records is populated after UNDO delete");
										}
										break;
									default:
										purgePendingDeletes();
										break;
								}
							}
						}).setAction(undo, new View.OnClickListener() {

							@Override
							// the undo itself is handled in the dismiss callback
							public void onClick(View view) {}
						})
						.setActionTextColor(android.support.v4.content.ContextCompat.getColor(getContext(),
								R.color.colorAccent));
				undoSnackbar.show();
				AppLog.log("RecordingsFragment", "!!!show undo");
			}
		}
		// Ends the action mode, so this must only be called while one is active.
		actionMode.finish();
		actionMode = null;
	}

	public void clearSelection() {
		adapter.clearSelections();
		actionMode.setTitle(String.valueOf(adapter.getSelectedCount()));
	}

	public void dismissUndo() {
		if (undoSnackbar != null && undoSnackbar.isShown()) {
			undoSnackbar.dismiss();
		}
	}

	public void commitDeletes() {
		if (pendingDeletes.size() > 0) {
			purgePendingDeletes();
		}
	}

	public void onActionModeDestroyed() {
		// forgets the finished action mode
		if (actionMode != null) {
			actionMode = null;
		}
	}

	public void openRecording(int position) {
		AppSettings appSettings = AppSettings.getInstance();
		appSettings.init(getContext().getApplicationContext());
		if (appSettings.useExternalPlayer()) {
			openInOtherApp(position);
		} else {
			playRecording(position);
		}
	}

	private void playRecording(int position) {
		File file = new File(recordings.get(position).getFilePath());
		Intent startMyPlayer = new Intent(getContext(), Player.class);
		// On M and above the player gets a content Uri with a read grant instead of a file path.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// passes a content Uri & file name and grants read permission
			startMyPlayer.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startMyPlayer.putExtra("play_Uri",
					FileProvider.getUriForFile(getContext(),
							"polis.app.callrecorder.fileprovider", file).toString());
			startMyPlayer.putExtra("file_Name", file.getName());
		} else {
			startMyPlayer.putExtra("play_Uri", Uri.fromFile(file).toString());
			startMyPlayer.putExtra("file_Name", file.getName());
		}
		getContext().startActivity(startMyPlayer);
	}

	private void openInOtherApp(int position) {
		File file = new File(recordings.get(position).getFilePath());
		// The type is looked up from the text after the last dot, for example "mp3" from
		// "call.mp3". A name with no dot looks up the whole name.
		String impliciteIntentType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				file.getName().substring(file.getName().lastIndexOf(".") + 1));
		try {
			Intent viewIntent = new Intent();
			viewIntent.setAction(Intent.ACTION_VIEW);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// needs to grant read permission in order to launch
				// playback app
				viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				viewIntent
						.setDataAndType(
								FileProvider.getUriForFile(getContext(),
										"polis.app.callrecorder.fileprovider", file),
								impliciteIntentType);
			} else {
				viewIntent.setDataAndType(Uri.fromFile(file), impliciteIntentType);
			}
			getContext().startActivity(viewIntent);
		} catch (ActivityNotFoundException anf) {
			// alerting user if target activity is not found!!!
			Toast.makeText(getContext(), R.string.no_player_app_found, Toast.LENGTH_LONG).show();
		} catch (IllegalArgumentException iae) {
			// something is wrong with target intent params - writing it in the
			// log
			AppLog.log("RecordingsFragment", iae.toString());
		}
	}

	private String getExtension(File file) {
		String name = file.getName();
		try {
			// Returns the extension with its dot, for example ".3gp" from "call.3gp". A name with
			// no dot makes substring throw, and "" is returned.
			return name.substring(name.lastIndexOf("."));
		} catch (Exception e) {
			return "";
		}
	}

	private void purgePendingDeletes() {
		// deletes the pending files and their database records, then forgets
		// them
		RecordingDatabase recordingDb = new RecordingDatabase(getContext());
		for (Recording record : pendingDeletes) {
			// Each record is tried on its own, so one failed delete does not stop the others.
			try {
				File file = new File(record.getFilePath());
				file.delete();
				recordingDb.delete(record);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		recordingDb.close();
		// Hides the undo snackbar so it cannot restore items whose files are already gone.
		dismissUndo();
		pendingDeletes.clear();
		pendingPositions.clear();
	}

}

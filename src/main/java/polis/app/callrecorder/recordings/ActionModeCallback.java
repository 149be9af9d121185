/*
 * Turns taps in the contextual bar into RecordingsFragment calls. Each handled item returns true,
 * and any other id returns false. The menu is inflated once when the mode starts, and
 * onPrepareActionMode returning false tells the framework the menu was left unchanged. On teardown
 * the selection is cleared first, and only then is the fragment told that the mode is gone.
 */
package polis.app.callrecorder.recordings;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import polis.app.callrecorder.R;

// the action mode of selected recordings: lock or unlock, share, delete
public class ActionModeCallback implements ActionMode.Callback {

	private final RecordingsFragment fragment;

	public ActionModeCallback(RecordingsFragment fragment, RecordingsAdapter adapter) {
		this.fragment = fragment;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		// Uses the hosting activity's inflater, so the fragment must be attached when the mode
		// starts.
		fragment.getActivity().getMenuInflater().inflate(R.menu.menu_selection, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_lock:
				fragment.toggleLock();
				return true;
			case R.id.menu_share:
				fragment.shareSelected();
				return true;
			case R.id.menu_delete:
				fragment.deleteSelected();
				return true;
			default:
				return false;
		}
	}

	// the selection is cleared however the mode ends
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		fragment.clearSelection();
		fragment.onActionModeDestroyed();
	}
}

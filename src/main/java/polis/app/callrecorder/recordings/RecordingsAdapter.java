/*
 * Binds each Recording to a two-line activated list row and keeps the multi-selection as a
 * SparseBooleanArray of positions. Row taps and long presses go back to RecordingsFragment, which
 * decides whether to toggle the selection or open the recording. toggleSelection flips the stored
 * flag and reports the new state to the given listener, normally the row's holder, whose view then
 * becomes activated.
 */
package polis.app.callrecorder.recordings;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.List;

import polis.app.callrecorder.data.Recording;

public class RecordingsAdapter extends RecyclerView.Adapter<RecordingsAdapter.RecordingHolder> {

	// told when its row is selected or deselected
	public interface SelectionListener {

		void onSelectionChanged(boolean selected);
	}

	private final RecordingsFragment fragment;
	private final Context context;
	private final List<Recording> recordings;
	/**
	 * Keyed by adapter position, not by recording id, and it holds entries only for selected rows.
	 */
	private final SparseBooleanArray selectedItems = new SparseBooleanArray();

	public RecordingsAdapter(RecordingsFragment fragment, Context context, List<Recording> recordings) {
		this.fragment = fragment;
		this.context = context;
		this.recordings = recordings;
	}

	@Override
	public RecordingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new RecordingHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_activated_2,
				parent, false));
	}

	@Override
	public void onBindViewHolder(final RecordingHolder holder, final int position) {
		Recording recording = recordings.get(position);
		// Falls back to the number when the name is null or empty, so a recording with no contact
		// name shows its number as the title.
		String name = TextUtils.isEmpty(recording.getName()) ? recording.getNumber() : recording.getName();
		// a locked recording is marked with a padlock
		((TextView) holder.itemView.findViewById(android.R.id.text1))
				.setText(recording.getNoDelete() == 1 ? "\uD83D\uDD12 " + name : name);
		((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(recording.getNumber() + "  "
				+ DateFormat.getDateTimeInstance().format(recording.getDate())
				+ (recording.getNote() == null ? "" : "  " + recording.getNote()));
		// Restores the activated state on recycled views, which otherwise keep the state of the
		// row they showed before.
		holder.onSelectionChanged(selectedItems.get(position));
		// while items are selected a tap toggles the row, otherwise it opens the recording
		holder.itemView.setOnClickListener(view -> {
			if (getSelectedCount() > 0) {
				// The position is read at click time rather than taken from the bind, because the
				// bound value can be stale after items move.
				fragment.onItemSelectionChanged(holder, holder.getAdapterPosition());
			} else {
				fragment.openRecording(holder.getAdapterPosition());
			}
		});
		holder.itemView.setOnLongClickListener(view -> {
			fragment.onItemSelectionChanged(holder, holder.getAdapterPosition());
			// Returning true consumes the long press, so no ordinary click follows it.
			return true;
		});
	}

	@Override
	public int getItemCount() {
		return recordings.size();
	}

	public void toggleSelection(SelectionListener caller, int position) {
		if (selectedItems.get(position)) {
			// Deleting the key instead of storing false keeps size() equal to the number of
			// selected rows.
			selectedItems.delete(position);
		} else {
			selectedItems.put(position, true);
		}
		caller.onSelectionChanged(selectedItems.get(position));
	}

	public int getSelectedCount() {
		return selectedItems.size();
	}

	public SparseBooleanArray getSelectedItems() {
		return selectedItems;
	}

	public void clearSelections() {
		selectedItems.clear();
		// Redraws every row so that no row keeps its activated look.
		notifyDataSetChanged();
	}

	static class RecordingHolder extends RecyclerView.ViewHolder implements SelectionListener {

		RecordingHolder(View view) {
			super(view);
		}

		public void onSelectionChanged(boolean selected) {
			itemView.setActivated(selected);
		}
	}
}

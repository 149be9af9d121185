// Stand-in for the support library's ActionMode (shrunk names): wraps the framework ActionMode and hands its events on.
package android.support.v7.view;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public class b implements ActionMode.Callback {

	public interface a {

		boolean a(b mode, Menu menu);

		boolean b(b mode, Menu menu);

		boolean a(b mode, MenuItem item);

		void a(b mode);
	}

	private final a callback;
	private ActionMode mode;

	public b(a callback) {
		this.callback = callback;
	}

	public void b(CharSequence title) {
		mode.setTitle(title);
	}

	public void c() {
		mode.finish();
	}

	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		this.mode = mode;
		return callback.a(this, menu);
	}

	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		return callback.b(this, menu);
	}

	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return callback.a(this, item);
	}

	public void onDestroyActionMode(ActionMode mode) {
		callback.a(this);
	}
}

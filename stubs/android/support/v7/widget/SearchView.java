// Stand-in for the support library's SearchView (shrunk names), on the framework SearchView.
package android.support.v7.widget;

import android.content.Context;

public class SearchView extends android.widget.SearchView {

	public interface c {

		boolean a(String query);

		boolean b(String newText);
	}

	public interface b {

		boolean a();
	}

	public SearchView(Context context) {
		super(context);
	}

	public void setOnQueryTextListener(final c listener) {
		setOnQueryTextListener(new OnQueryTextListener() {

			public boolean onQueryTextSubmit(String query) {
				return listener.a(query);
			}

			public boolean onQueryTextChange(String newText) {
				return listener.b(newText);
			}
		});
	}

	public void setOnCloseListener(b listener) {
		super.setOnCloseListener(listener::a);
	}
}

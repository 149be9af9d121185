// Stand-in for the support library's RecyclerView (shrunk names): a ScrollView holding a vertical LinearLayout, whose rows
// the adapter builds anew on each change notice.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends ScrollView {

	private final LinearLayout rows;
	private a adapter;

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		addView(rows);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	public void setLayoutManager(i layoutManager) {}

	public void setAdapter(a adapter) {
		this.adapter = adapter;
		adapter.list = this;
		rebuild();
	}

	@SuppressWarnings("unchecked")
	void rebuild() {
		rows.removeAllViews();
		for (int position = 0; position < adapter.a(); position++) {
			x holder = adapter.b(rows, 0);
			adapter.a(holder, position);
			rows.addView(holder.a);
		}
	}

	public abstract static class a<VH extends x> {

		RecyclerView list;

		public abstract VH b(ViewGroup parent, int viewType);

		public abstract void a(VH holder, int position);

		public abstract int a();

		public final void f() {
			if (list != null) {
				list.rebuild();
			}
		}

		public final void b() {
			f();
		}

		public final void d(int position) {
			f();
		}

		public final void e(int position) {
			f();
		}

		public final void f(int position) {
			f();
		}

		public final void a(int positionStart, int itemCount) {
			f();
		}
	}

	public static class x {

		public final View a;

		public x(View view) {
			a = view;
		}
	}

	public static class i {}
}

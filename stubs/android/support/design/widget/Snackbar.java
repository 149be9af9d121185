// Stand-in for the support library's Snackbar (shrunk names): a message and an action button at the bottom of the window's
// content view, dismissed after its duration.
package android.support.design.widget;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {

	public abstract static class a_2 {

		public void a(Snackbar snackbar) {}

		// event: 1 by the action button, 2 timed out, 3 dismissed by b()
		public void a(Snackbar snackbar, int event) {}
	}

	private final ViewGroup content;
	private final LinearLayout bar;
	private final Button action;
	private final int duration;
	private final Runnable timeout = () -> dismiss(2);
	private a_2 callback;
	private boolean shown;

	private Snackbar(View view, CharSequence text, int duration) {
		content = view.getRootView().findViewById(android.R.id.content);
		bar = new LinearLayout(view.getContext());
		TextView message = new TextView(view.getContext());
		message.setText(text);
		bar.addView(message);
		action = new Button(view.getContext());
		bar.addView(action);
		this.duration = duration;
	}

	public static Snackbar a(View view, CharSequence text, int duration) {
		return new Snackbar(view, text, duration);
	}

	public Snackbar a(a_2 callback) {
		this.callback = callback;
		return this;
	}

	public Snackbar a(CharSequence text, final View.OnClickListener listener) {
		action.setText(text);
		action.setOnClickListener(view -> {
			listener.onClick(view);
			dismiss(1);
		});
		return this;
	}

	public Snackbar e(int colour) {
		action.setTextColor(colour);
		return this;
	}

	public void a() {
		content.addView(bar, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
		shown = true;
		bar.postDelayed(timeout, duration);
		if (callback != null) {
			callback.a(this);
		}
	}

	public void b() {
		dismiss(3);
	}

	public boolean c() {
		return shown;
	}

	private void dismiss(int event) {
		if (shown) {
			shown = false;
			bar.removeCallbacks(timeout);
			content.removeView(bar);
			if (callback != null) {
				callback.a(this, event);
			}
		}
	}
}

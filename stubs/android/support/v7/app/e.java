// Stand-in for the support library's AppCompatActivity (shrunk names), on the framework Activity.
package android.support.v7.app;

import android.app.Activity;
import android.support.v7.view.b;

public class e extends Activity {

	// starts an action mode whose events go to the callback
	public b b(b.a callback) {
		b mode = new b(callback);
		return startActionMode(mode) == null ? null : mode;
	}
}

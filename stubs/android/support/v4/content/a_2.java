// Stand-in for the support library's ContextCompat (shrunk names).
package android.support.v4.content;

import android.content.Context;

public class a_2 {

	// the colour of a colour resource
	public static int c(Context context, int id) {
		return context.getColor(id);
	}
}

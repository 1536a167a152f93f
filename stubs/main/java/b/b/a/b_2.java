package b.b.a;

import android.content.Context;

/**
 * Stand-in for outside code that cannot be identified: CommonService.onCreate hands it the
 * service, and nothing shows what it then does, so it does nothing.
 */
public class b_2 {

	public static void a(Context context) {
	}
}

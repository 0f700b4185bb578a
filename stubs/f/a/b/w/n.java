/*
 * Stand-in for Volley (f.a.b.w.n = Volley): newRequestQueue.
 */
package f.a.b.w;

import android.content.Context;

import f.a.b.o;

public class n {
    private static o queue;

    /** newRequestQueue: one queue serves the process */
    public static synchronized o a(Context context) {
        if (queue == null) {
            queue = new o();
        }
        return queue;
    }
}

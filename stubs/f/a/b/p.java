/*
 * Stand-in for Volley (f.a.b.p = Response): its two listeners, p.b = Listener and p.a = ErrorListener.
 */
package f.a.b;

public class p {
    public interface a {
        void onErrorResponse(u error);
    }

    public interface b<T> {
        void onResponse(T response);
    }
}

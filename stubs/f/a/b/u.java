/*
 * Stand-in for Volley (f.a.b.u = VolleyError): why a request failed.
 */
package f.a.b;

public class u extends Exception {
    public u(String message) {
        super(message);
    }
}

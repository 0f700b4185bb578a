/*
 * Stand-in for Volley (obfuscated f.a.b.n = Request), which the registry does not serve: one HTTP
 * request, its answer parsed by the subclass and handed to its listeners on the main thread.
 */
package f.a.b;

import java.util.HashMap;
import java.util.Map;

public abstract class n<T> {
    final String url;
    final p.a errorListener;
    private Object tag;

    protected n(String url, p.a errorListener) {
        this.url = url;
        this.errorListener = errorListener;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Map<String, String> getHeaders() {
        return new HashMap<>();
    }

    /** the method: "GET" or "POST" */
    protected abstract String getMethod();

    /** the body of a POST, or null */
    protected abstract byte[] getBody();

    protected abstract T parseResponse(String text) throws Exception;

    protected abstract void deliverResponse(T response);
}

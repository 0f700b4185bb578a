/*
 * Stand-in for Volley (f.a.b.w.k_2 = JsonObjectRequest): POSTs its JSON body (GET without one) and
 * answers the reply parsed as a JSONObject.
 */
package f.a.b.w;

import f.a.b.p;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class k_2 extends f.a.b.n<JSONObject> {
    private final JSONObject body;
    private final p.b<JSONObject> listener;

    public k_2(String url, JSONObject body, p.b<JSONObject> listener, p.a errorListener) {
        super(url, errorListener);
        this.body = body;
        this.listener = listener;
    }

    @Override
    protected String getMethod() {
        return body == null ? "GET" : "POST";
    }

    @Override
    protected byte[] getBody() {
        return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected JSONObject parseResponse(String text) throws Exception {
        return new JSONObject(text);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}

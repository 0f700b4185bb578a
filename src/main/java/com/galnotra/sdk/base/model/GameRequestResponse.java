/*
 * Builds one page from the server's JSON: the page number, whether another page follows, and each
 * request copied into a map of strings keyed by its field names.
 */
package com.galnotra.sdk.base.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** One page of the game requests that friends sent the player: each request's fields by name. */
public class GameRequestResponse implements Serializable {
    public int page;
    public boolean hasNext;
    public final ArrayList<HashMap<String, String>> requests = new ArrayList<>();

    public static GameRequestResponse parse(JSONObject data) {
        GameRequestResponse response = new GameRequestResponse();
        // A missing page reads as 0, and a missing has_next reads as false.
        response.page = data.optInt("page");
        response.hasNext = data.optBoolean("has_next");
        JSONArray requests = data.optJSONArray("requests");
        // A missing or non-array "requests" leaves the list empty.
        for (int i = 0; requests != null && i < requests.length(); i++) {
            JSONObject request = requests.optJSONObject(i);
            HashMap<String, String> fields = new HashMap<>();
            // optString turns every value into text, so a number becomes its decimal string and a
            // nested object its JSON text.
            for (java.util.Iterator<String> keys = request.keys(); keys.hasNext(); ) {
                String key = keys.next();
                fields.put(key, request.optString(key));
            }
            response.requests.add(fields);
        }
        return response;
    }
}

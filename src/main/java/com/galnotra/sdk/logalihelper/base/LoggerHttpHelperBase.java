/*
 * Sends JSON requests through Volley and passes each outcome to an HttpCallbackListener. Both
 * methods build a request with a non-null JSON body, so Volley's JsonObjectRequest sends a POST. A
 * success goes to initSuccess and any Volley error goes to initFail; a null listener silences
 * both. The header variant sends an empty body with a bearer Authorization header. The other
 * variant sends the given map as the body with no extra headers.
 */
package com.galnotra.sdk.logalihelper.base;

import android.content.Context;

import com.galnotra.sdk.logalihelper.logInterface.HttpCallbackListener;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoggerHttpHelperBase {
    /**
     * Every call creates a new RequestQueue and adds one request to it. Volley delivers both
     * callbacks on the main thread by default.
     */
    public void JsonObjectHeaderRequest(Context context, String  CPUrl,final String headerData,HttpCallbackListener httpCallbackListener) {

        RequestQueue queue = Volley.newRequestQueue(context);

        /***
         *
         * 使用HashMap构造一个json数据
         *
         *
         */
        HashMap<Object, Object> maps = new HashMap<>();
        // An empty map serialises to {}, which still counts as a non-null body, so the request is
        // a POST.
        final JSONObject jsonObject = new JSONObject(maps);

        Request<JSONObject> request = new JsonObjectRequest(CPUrl, jsonObject,

                new Response.Listener<JSONObject>() {

                    @Override

                    public void onResponse(JSONObject jsonObject) {

                        // Exceptions thrown by the listener are caught and printed so they do not
                        // reach Volley's delivery code.
                        try {

                            if(httpCallbackListener != null) {
                                httpCallbackListener.initSuccess(jsonObject);
                            }


                        } catch (Exception e) {

                            System.out.println(" === >>> " + e.toString());

                        }

                    }

                }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError volleyError) {

                volleyError.getMessage();
                // Covers network failures, timeouts and HTTP error statuses alike; the listener
                // cannot tell them apart.
                if(httpCallbackListener != null){
                    httpCallbackListener.initFail();
                }
            }

        }){
            //有请求头

            @Override

            public Map<String, String> getHeaders() {


                Map<String, String> headers = new HashMap<>();

                // headerData is used as given, so a null token produces the header value "Bearer
                // null".
                headers.put("Authorization", "Bearer " + headerData);

                return headers;

            }

        };



        request.setTag("obj");

        queue.add(request);
    }

    /**
     * Same as JsonObjectHeaderRequest, except the body comes from maps and no Authorization header
     * is added.
     */
    public void JsonObjectRequest(Context context, String  CPUrl,HashMap<Object, Object> maps, HttpCallbackListener httpCallbackListener) {

        RequestQueue queue = Volley.newRequestQueue(context);

        /***
         *
         * 使用HashMap构造一个json数据
         *
         *
         */
        final JSONObject jsonObject = new JSONObject(maps);

        Request<JSONObject> request = new JsonObjectRequest(CPUrl, jsonObject,

                new Response.Listener<JSONObject>() {

                    @Override

                    public void onResponse(JSONObject jsonObject) {

                        try {

                            if(httpCallbackListener != null) {
                                httpCallbackListener.initSuccess(jsonObject);
                            }


                        } catch (Exception e) {

                            System.out.println(" === >>> " + e.toString());

                        }

                    }

                }, new Response.ErrorListener() {

            @Override

            public void onErrorResponse(VolleyError volleyError) {

                volleyError.getMessage();
                if(httpCallbackListener != null){
                    httpCallbackListener.initFail();
                }

            }

        });



        request.setTag("obj");

        queue.add(request);
    }
}

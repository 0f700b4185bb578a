package com.galnotra.sdk.logalihelper.base;

import android.content.Context;

import com.galnotra.sdk.logalihelper.logInterface.HttpCallbackListener;

import f.a.b.o;
import f.a.b.p;
import f.a.b.u;
import f.a.b.w.k_2;
import f.a.b.w.n;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoggerHttpHelperBase {
    public void JsonObjectHeaderRequest(Context context, String  CPUrl,final String headerData,HttpCallbackListener httpCallbackListener) {

        o queue = n.a(context);

        /***
         *
         * 使用HashMap构造一个json数据
         *
         *
         */
        HashMap<Object, Object> maps = new HashMap<>();
        final JSONObject jsonObject = new JSONObject(maps);

        f.a.b.n<JSONObject> request = new k_2(CPUrl, jsonObject,

                new p.b<JSONObject>() {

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

                }, new p.a() {

            @Override

            public void onErrorResponse(u volleyError) {

                volleyError.getMessage();
                if(httpCallbackListener != null){
                    httpCallbackListener.initFail();
                }
            }

        }){
            //有请求头

            @Override

            public Map<String, String> getHeaders() {


                Map<String, String> headers = new HashMap<>();

                headers.put("Authorization", "Bearer " + headerData);

                return headers;

            }

        };



        request.setTag("obj");

        queue.a(request);
    }

    public void JsonObjectRequest(Context context, String  CPUrl,HashMap<Object, Object> maps, HttpCallbackListener httpCallbackListener) {

        o queue = n.a(context);

        /***
         *
         * 使用HashMap构造一个json数据
         *
         *
         */
        final JSONObject jsonObject = new JSONObject(maps);

        f.a.b.n<JSONObject> request = new k_2(CPUrl, jsonObject,

                new p.b<JSONObject>() {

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

                }, new p.a() {

            @Override

            public void onErrorResponse(u volleyError) {

                volleyError.getMessage();
                if(httpCallbackListener != null){
                    httpCallbackListener.initFail();
                }

            }

        });



        request.setTag("obj");

        queue.a(request);
    }
}

/*
 * Sends form POSTs through one Volley queue and turns each reply into a call on the caller's
 * ServerListener, tagged with the RequestID it passed. getInstance yields the shared queue.
 * createRequest builds and enqueues one request per call, and its outcome arrives later through
 * the listener.
 */
package com.belmenia.service;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belmenia.common.Constants;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts form parameters to Constants.SERVER_URL. A reply with success 1 goes to onSuccess as its
 * JSONObject; any other reply, or a failed call, goes to onFailure with a message.
 */
public class ServerRequest {

    private static ServerRequest serverRequest;
    private RequestQueue queue;

    /**
     * The application context keeps the long-lived queue from holding on to a screen.
     */
    private ServerRequest(Context context) {
        queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * synchronized so two threads calling first at the same time still share one queue.
     */
    public static synchronized ServerRequest getInstance(Context context) {
        if (serverRequest == null) {
            serverRequest = new ServerRequest(context);
        }
        return serverRequest;
    }

    public void createRequest(final ServerListener listener, final Map<String, String> params, final RequestID requestID) {
        StringRequest request = new StringRequest(Request.Method.POST, Constants.SERVER_URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getInt throws when "success" is missing or not a number; that case, a reply
                    // that is not JSON, and a refusal without "message" all end in the catch
                    // below.
                    if (jsonObject.getInt("success") == 1) {
                        listener.onSuccess(jsonObject, requestID);
                    } else {
                        listener.onFailure(jsonObject.getString("message"), requestID);
                    }
                } catch (JSONException e) {
                    // The listener gets the exception text, for example when an HTML page comes
                    // back instead of JSON.
                    listener.onFailure(e.toString(), requestID);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // String.valueOf turns a missing message into "null" rather than passing null on.
                listener.onFailure(String.valueOf(error.getMessage()), requestID);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // Waits up to 120 s (120000 ms) and never retries, so a slow POST is not sent twice.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }
}

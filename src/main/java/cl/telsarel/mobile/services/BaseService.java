/*
 * Shared plumbing for the service classes. It turns a relative path into a full URL against the
 * current domain's host, queues the request through the app's Volley queue, and parses the string
 * reply with Gson into the type the callback reports. execute sends GETs and builds a per-call
 * Gson that reads dates through DateDeserializer. executePost sends form params and uses a shared
 * Gson with a fixed date pattern. Both add an Authorization header when a token is present and
 * send parse and network errors to onFailure.
 */
package cl.telsarel.mobile.services;

import android.util.Log;

import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.mobile.rpc.AsyncCallback;
import cl.telsarel.mobile.utilities.DateDeserializer;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BaseService {

    /**
     * Only executePost uses this instance; execute builds its own Gson with DateDeserializer.
     */
    private static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

    public String getBaseUrl() {
        String baseUrl = TelsarelApp.getInstance().getDomain().getAdminHostName();
        if (!baseUrl.startsWith("http")) {
            if (baseUrl.contains("demo.motomundi")) {
                baseUrl = "https://" + baseUrl;
            } else {
                baseUrl = "http://" + baseUrl;
            }
        }
        return baseUrl;
    }

    public <T> void executePost(String url, final Map<String, String> params, final AsyncCallback<T> callback) {
        // For example, "/Pos/ListBrands.rails" becomes the base URL plus that path. There is no
        // try block here, so a failure in getBaseUrl reaches the caller instead of onFailure.
        final String finalUrl = !url.startsWith("http") ? getBaseUrl() + url : url;
        // Only the "json" param is logged, so posts that use other keys are not.
        if (params.get("json") != null) {
            Log.d("Request - " + callback.getType().getName(), params.get("json"));
        }
        StringRequest request = new StringRequest(Request.Method.POST, finalUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d("Response - " + callback.getType().getName(), response);
                    T data = gson.fromJson(response, callback.getType());
                    callback.onSuccess(data);
                } catch (JsonSyntaxException ex) {
                    callback.onFailure(ex.getMessage(), ex);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(error.getMessage(), error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                if (TelsarelApp.getInstance().getAuthToken() != null) {
                    headers.put("Authorization", TelsarelApp.getInstance().getAuthToken());
                }
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };

        // A 60-second timeout with zero retries, so the post is sent at most once.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60 * 1000,
                0,
                0.0F));

        TelsarelApp.getInstance().addToRequestQueue(request);
    }

    public <T> void execute(String url, final AsyncCallback<T> callback) {
        try {
            // Same relative-path rule as executePost, but inside the try, so a failure here is
            // reported through callback.onFailure.
            final String finalUrl = !url.startsWith("http") ? getBaseUrl() + url : url;
            // The query string is stripped before logging, so parameters never reach the log.
            Log.d("Request - " + callback.getType().getName(), withoutQuery(finalUrl));
            StringRequest request = new StringRequest(finalUrl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Log.d("Response - " + callback.getType().getName(), response);
                        // A new Gson is built for each response, so Date fields go through
                        // DateDeserializer rather than the shared date pattern.
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
                        Gson gson = gsonBuilder.create();
                        T data = gson.fromJson(response, callback.getType());
                        callback.onSuccess(data);
                    } catch (JsonSyntaxException ex) {
                        callback.onFailure(ex.getMessage(), ex);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("ERROR", "Error calling " + withoutQuery(finalUrl));
                    callback.onFailure(error.getMessage(), error);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>();
                    if (TelsarelApp.getInstance().getContext() != null) {
                        headers.put("Authorization", TelsarelApp.getInstance().getContext().getAuthToken());
                    }
                    return headers;
                }
            };

            request.setRetryPolicy(new DefaultRetryPolicy(
                    60 * 1000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            TelsarelApp.getInstance().addToRequestQueue(request);
        } catch (Exception ex) {
            callback.onFailure(ex.getMessage(), ex);
        }
    }

    /**
     * Builds form params from alternating key and value arguments, and throws on an odd count or a
     * non-String key. Strings are stored as they are, Numbers through string concatenation, and
     * anything else as Gson JSON. For example, params("offset", 0, "limit", 20) gives offset="0"
     * and limit="20". A repeated key keeps its last value.
     */
    protected Map<String, String> params(Object... values) {
        if (values.length % 2 != 0) {
            throw new RuntimeException("newParamsMap debe ser llamado con llave/valor");
        }
        Map<String, String> map = new HashMap<String, String>();

        for (int i = 0; i < values.length; i = i + 2) {
            Object key = values[i];
            Object value = values[i + 1];

            if (!(key instanceof String)) {
                throw new RuntimeException("Key should be string");
            }
            if (value instanceof String) {
                map.put((String) key, (String) value);
            } else if (value instanceof Number) {
                map.put((String) key, "" + value);
            } else {
                Gson gson = new Gson();
                map.put((String) key, gson.toJson(value));
            }
        }
        return map;
    }

    /**
     * Uses form-style UTF-8 encoding, so a space becomes "+". Any exception, including one from a
     * null input, yields an empty string.
     */
    public String encode(String name) {
        try {
            return URLEncoder.encode(name, "utf-8");
        } catch (Exception ex) {
            return "";
        }
    }

    private static String withoutQuery(String url) {
        int queryStart = url.indexOf('?');
        return queryStart < 0 ? url : url.substring(0, queryStart);
    }
}

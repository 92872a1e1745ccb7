/*
 * Sends GET and POST calls to the configured server through Volley, parses each JSON reply and
 * hands the caller either its "data" string or an error code and message. The public request
 * methods check connectivity first and show a toast instead of sending when offline. An optional
 * Handler gets message 50 when a request starts and message 51, 200 ms after it finishes, so a
 * screen can show and hide progress. Transport failures and unparsable replies are reported with
 * errorCode and a localized failure text.
 */
package com.pridevio.request.base;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pridevio.activity.ClientApplication;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.utils.common.ActivityLauncher;
import com.pridevio.utils.ui.ToastUtils;
import com.pridevio.common.AppConfig;

import java.util.Map;

import org.json.JSONObject;

public class NetworkRequest {

    private static final String baseUrl = AppConfig.SERVER;
    private Handler handler;

    public NetworkRequest(Context context) {
        this.context = context;
    }

    private Context context;

    /**
     * Code passed to onError for local failures (transport error or bad JSON), as opposed to a
     * status read from the reply.
     */
    public static final int errorCode = 505;

    /**
     * Returns this so it can be chained; the handler must be set before requestGet or requestPost
     * to receive the start and end messages.
     */
    public NetworkRequest setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    private void sendGet(String api, Map<String, String> params,
                         final ResponseCallback callback) {

        if (handler != null) {
            handler.sendEmptyMessage(50);
        }
        // Parameters travel in the query string for GET.
        String url = buildUrl(api, params);
        StringRequest request = new StringRequest(url,
                new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        // The listener is raw-typed, so the reply arrives as Object and is cast
                        // back to the String a StringRequest delivers.
                        handleResponse((String) response);

                    }

                    public void handleResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // "s" carries the server status code, 200 means success
                            if (jsonObject.optInt("s") == 200) {
                                // optInt gives 0 when "s" is absent, so a reply without it goes to
                                // onError with code 0; optString gives an empty string when "data"
                                // is absent.
                                callback.onSuccess(jsonObject.optString("data"));
                            } else {
                                callback.onError(jsonObject.optInt("s"),
                                        jsonObject.optString("msg"));
                            }
                        } catch (Exception e) {
                            // Also catches anything thrown by the callback itself, so an exception
                            // inside onSuccess is followed by an onError call.
                            e.printStackTrace();
                            callback.onError(errorCode, context.getString(R.string.request_fail));
                        }
                        // Here the end message is posted after the callback runs; sendPost posts
                        // it before.
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(
                                    51, 200);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onError(errorCode, context.getString(R.string.request_fail));
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(51,
                            200);
                }
            }
        });
        // A retry count of -1 makes Volley give up after the first failed attempt instead of
        // resending.
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));

        ActivityLauncher.addRequest(context, request);
    }

    private void sendPost(String api, final Map<String, String> params,
                          final ResponseCallback callback) {

        if (handler != null) {
            handler.sendEmptyMessage(50);
        }
        String url = buildUrl(api, params);
        // The body goes to the bare endpoint; parameters are sent as a form body through
        // getParams.
        StringRequest request = new StringRequest(Request.Method.POST, baseUrl+api,
                new Response.Listener() {

                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);

                    }

                    public void handleResponse(String response) {
                        if (handler != null) {
                            handler.sendEmptyMessageDelayed(
                                    51, 200);
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.optInt("s") == 200) {
                                callback.onSuccess(jsonObject.optString("data"));
                            } else {
                                callback.onError(jsonObject.optInt("s"),
                                        jsonObject.optString("msg"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onError(errorCode, context.getString(R.string.request_fail));
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (handler != null) {
                    handler.sendEmptyMessageDelayed(51,
                            200);
                }
                callback.onError(errorCode, context.getString(R.string.request_fail));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map into the body; a null or empty map sends no body.
                return params;
            }

        };
        request.setRetryPolicy(new DefaultRetryPolicy(0, -1, 1.0f));
        ActivityLauncher.addRequest(context, request);
    }

    /**
     * Keys are appended as given and only values are percent-encoded, e.g. api "list" with {a:"x
     * y", b:"1"} gives SERVER + "list?a=x%20y&b=1", with pairs in the map's iteration order.
     */
    private String buildUrl(String api, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        sb.append(baseUrl).append(api);
        if (params != null) {
            sb.append("?");
            for (Map.Entry<String, String> ent : params.entrySet()) {
                sb.append(ent.getKey()).append("=")
                        .append(Uri.encode(ent.getValue())).append("&");
            }
            // Drops the trailing "&"; an empty map leaves the URL ending in "?", while a null map
            // adds no "?" at all.
            if (params.size() > 0) {                sb.delete(sb.length() - 1, sb.length());            }
        }
        // Writes the full URL, parameter values included, to the debug log.
        Logger.debug("-------------sb.toString() = " + sb.toString());
        return sb.toString();
    }

    public void requestGet(String api, Map<String, String> params,
                           ResponseCallback callback) {
        // When offline the callback is never invoked and no handler message is sent, so callers
        // waiting on either get nothing.
        if (!ActivityLauncher.isNetworkAvailable()) {
            ToastUtils.show(ClientApplication.getInstance().getString(R.string.network_not_avaliable));
        } else {
            sendGet(api, params, callback);
        }
    }

    public void requestPost(String api, Map<String, String> params,
                            ResponseCallback callback) {
        // Same offline handling as requestGet: a toast only, with no callback and no handler
        // message.
        if (!ActivityLauncher.isNetworkAvailable()) {
            ToastUtils.show(ClientApplication.getInstance().getString(R.string.network_not_avaliable));
        } else {
            sendPost(api, params, callback);
        }
    }
}

/*
 * Sends form POSTs to GlobalUtil.userURL + "/" + action through a lazily built Volley queue held
 * by one shared instance; the params map becomes the form body. A successful body is parsed as a
 * JSONObject for onSuccess. A body that is not a JSON object, or a Volley error, goes to onFailure
 * instead.
 */
package com.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.video.h264.GlobalUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The platform server's requests (Volley): a form POST to userURL/<action>. The answer reaches the
 * listener on the main thread; an error answer's body comes as errStr.
 */
public class HttpUtils {
	public interface ResposeListener {
		void onSuccess(JSONObject response);

		void onFailure(VolleyError error, String errStr);
	}

	private static HttpUtils instance;
	private RequestQueue queue;
	/**
	 * One listener serves every request and is read when each answer arrives. Setting a new one
	 * redirects answers to requests already queued, so it must be set before the first answer
	 * comes back.
	 */
	private ResposeListener listener;

	public static synchronized HttpUtils getInstance() {
		if (instance == null)
			instance = new HttpUtils();
		return instance;
	}

	public void setResposeListener(ResposeListener listener) {
		this.listener = listener;
	}

	public void doInit(final Map<String, String> params, Context ctx, String action) {
		if (queue == null)
			queue = Volley.newRequestQueue(ctx.getApplicationContext());
		queue.add(new StringRequest(Request.Method.POST, GlobalUtil.userURL + "/" + action,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							listener.onSuccess(new JSONObject(response));
						} catch (JSONException e) {
							listener.onFailure(new VolleyError(e), null);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The error body is decoded with the platform charset, and errStr is null
						// when the error carried no response.
						listener.onFailure(error, error.networkResponse == null ? null
								: new String(error.networkResponse.data));
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return params;
			}
		});
	}
}

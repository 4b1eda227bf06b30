/*
 * Volley request that delivers the raw response body to its listener as bytes rather than parsed
 * text. getParams returns the map given to the constructor, which Volley encodes as the body of
 * POST or PUT requests.
 */
package com.miverio.photoanimationeffects.connection;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class InputStreamVolleyRequest extends Request<byte[]> {
	private Map<String, String> mParams;
	private final Response.Listener<byte[]> mListener;
	public Map<String, String> responseHeaders;

	public InputStreamVolleyRequest(int method, String url,
			Response.Listener<byte[]> listener, Response.ErrorListener errorListener,
			HashMap<String, String> params) {
		super(method, url, errorListener);
		// this request would never use cache.
		setShouldCache(false);
		mListener = listener;
		mParams = params;
	}

	@Override
	protected void deliverResponse(byte[] response) {
		mListener.onResponse(response);
	}

	@Override
	protected Map<String, String> getParams() {
		return mParams;
	}

	@Override
	protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
		// Volley parses a response before delivering it, so these headers are already stored when
		// the listener's onResponse runs.
		responseHeaders = response.headers;
		return Response.success(response.data,
				HttpHeaderParser.parseCacheHeaders(response));
	}

}

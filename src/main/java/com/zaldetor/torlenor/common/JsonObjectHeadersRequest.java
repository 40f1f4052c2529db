/*
 * Volley request that sends an optional JSON body and delivers both the parsed JSON reply and the
 * response headers. It can therefore read values such as a token header that a plain JSON request
 * would drop.
 */
package com.zaldetor.torlenor.common;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectHeadersRequest extends JsonRequest<JsonObjectHeadersRequest.HeaderResponse> {

    
    public JsonObjectHeadersRequest(int method, String url, JSONObject jsonRequest,
            Response.Listener<HeaderResponse> listener, Response.ErrorListener errorListener) {
        // A null body is passed on as a null string, so no body is sent.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                errorListener);
    }

    public JsonObjectHeadersRequest(String url, JSONObject jsonRequest,
            Response.Listener<HeaderResponse> listener, Response.ErrorListener errorListener) {
        // Picks the method from the body: no body means GET, and any body means POST.
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener,
                errorListener);
    }

    @Override
    protected Response<HeaderResponse> parseNetworkResponse(NetworkResponse response) {
        Response<HeaderResponse> result = null;
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            HeaderResponse hr = new HeaderResponse();
            hr.response = new JSONObject(jsonString);
            hr.headers = response.headers;
            result = Response.success(hr,
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            result = Response.error(new ParseError(e));
        } catch (JSONException je) {
            result = Response.error(new ParseError(je));
        }
        return result;
    }
    
    /**
     * A non-static inner class, so each instance belongs to a request instance; its two fields are
     * filled only in parseNetworkResponse.
     */
    public class HeaderResponse {
        public JSONObject response;
        public Map<String, String> headers;
    }

}

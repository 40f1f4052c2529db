/*
 * Background service that starts location tracking as soon as it is created, with itself as the
 * callback, and fetches the city list. It saves each location fix to preferences and, when a login
 * token is stored, posts the fix to the server with the token in a header. If HttpApi accepts the
 * city list response, the list is stored as JSON text and the region data is built again. Clients
 * cannot bind to the service, and onDestroy stops location updates.
 */
package com.zaldetor.torlenor;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.zaldetor.torlenor.api.HttpApi;
import com.zaldetor.torlenor.common.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainService extends Service implements AutoLocationManager.LocationCallBack {

    private static final String TAG = MainService.class.getSimpleName();

    private AutoLocationManager mAutoLocationManager;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The service passes itself as both context and callback, so fixes arrive in
        // onLocationUpdate.
        mAutoLocationManager = new AutoLocationManager(this, this);
        mAutoLocationManager.requestLocationUpdates();

        doGetCityList();
    }

    @Override
    public void onLocationUpdate(AMapLocation location) {
        Logger.d("========Longitude = " + location.getLongitude() + " ,Latitude = "
                + location.getLatitude());
        // The fix is saved before the upload is tried, so it is kept even when no token is stored
        // and nothing is sent.
        PreferenceHelper.setLongitude(location.getLongitude());
        PreferenceHelper.setLatitude(location.getLatitude());

        doSubmitCoordinate(location.getLongitude(), location.getLatitude());
    }

    /**
     * Static, so it can be called without a service instance. It reads the token itself and does
     * nothing when the token is null or empty.
     */
    public static void doSubmitCoordinate(final double longtitude, final double latitude) {

        final String loginToken = PreferenceHelper.getLoginToken();
        if (!TextUtils.isEmpty(loginToken)) {
            StringRequest strRequest = new StringRequest(Request.Method.POST,
                    HttpApi.URL_SUBMIT_COORDINATE, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Logger.d(TAG, "==========doSubmitCoordinate response = " + response.toString());
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.d(TAG, "Error : " + error.getMessage());
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
                    Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
                    // Reads the token again when Volley builds the headers, instead of using
                    // loginToken captured above, so the header carries the value stored at send
                    // time.
                    headers.put("x-auth-token", PreferenceHelper.getLoginToken());
                    return headers;
                };

                // Volley form-encodes these pairs as the POST body.
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("longtitude", String.valueOf(longtitude));
                    params.put("latitude", String.valueOf(latitude));
                    return params;
                };
            };
            // The shared TAG lets MyVolley.cancelAll(TAG) cancel this request together with the
            // city list request.
            strRequest.setTag(TAG);
            MyVolley.add(strRequest);
        }
    }

    private void doGetCityList() {
        // No query parameters are added, so the URL is the constant as Uri renders it.
        Uri.Builder builder = Uri.parse(HttpApi.URL_GET_CITY_LIST).buildUpon();
        String url = builder.build().toString();
        // A null JSON body makes this a plain GET.
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Logger.d(TAG, "=========doGetCityList response = " + response.toString());
                        // Only a response that parseResonse accepts is stored, and otherwise the
                        // previously stored city list stays.
                        if (HttpApi.parseResonse(MainService.this, response)) {
                            JSONArray jsonArray = response.optJSONArray("content");
                            // The "content" array is stored as JSON text, and initRegions is
                            // called again only after that store.
                            PreferenceHelper.setCityList(jsonArray.toString());
                            HttpApi.initRegions();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.d("Error : " + error);
                    }
                });
        mJsonObjectRequest.setTag(TAG);
        MyVolley.add(mJsonObjectRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener and destroys the proxy, so no more fixes reach this service
        // once it is gone.
        mAutoLocationManager.removeUpdates();
    }
}

/*
 * Parses the server's reply to device registration. The shared time, date, code and message come
 * from PublicResponse parsing, and deviceId is read on top of them. Overriding parseResponse means
 * a caller using the base method on this type gets an InitResponse back.
 */
package com.dallero.sdk.a.tracking;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class InitResponse extends PublicResponse {
    private int deviceId;

    public int getDeviceId() {
        return deviceId;
    }

    public InitResponse parseInitResponse(Context context, String response) {
        // Calls the superclass version explicitly, because calling parseResponse here would
        // dispatch back to the override below and recurse without end.
        PublicResponse parent = super.parseResponse(context, response);
        InitResponse child = new InitResponse();
        child.setTime(parent.getTime());
        child.setDate(parent.getDate());
        child.setResponseCode(parent.getResponseCode());
        child.setResponseMessage(parent.getResponseMessage());
        try {
            JSONObject jsonResponse = new JSONObject(response);
            try {
                // A missing or non-integer deviceId leaves the id at its default of 0, while the
                // base fields keep whatever was parsed.
                child.setDeviceId(jsonResponse.getInt("deviceId"));
            } catch (JSONException e) {
                Log.e("ADSDK", "<<<------ Exception on Ad : Error 11123 ------>>>");
            }
        } catch (JSONException e) {
            Log.e("ADSDK", "<<<------ Exception on Ad : Error 11124 ------>>>");
        }

        return child;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public PublicResponse parseResponse(Context context, String response) {
        return parseInitResponse(context, response);
    }

    @Override
    public String toString() {
        return "InitResponse{" +
                "time='" + super.getTime() + '\'' +
                ", date='" + super.getDate() + '\'' +
                ", responseCode=" + super.getResponseCode() +
                ", responseMessage='" + super.getResponseMessage() + '\'' +
                ", deviceId=" + deviceId +
                '}';
    }
}

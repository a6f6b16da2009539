/*
 * Holds the four fields shared by server replies: time, date, response code and message. It builds
 * them from a JSON string and carries them between components as a Parcelable. Each key is parsed
 * on its own, so a reply missing one key still fills the rest.
 */
package com.dallero.sdk.a.tracking;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PublicResponse implements Parcelable {

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other mixes up the values.
     */
    protected PublicResponse(final Parcel in) {
        time = in.readString();
        date = in.readString();
        responseCode = in.readInt();
        responseMessage = in.readString();
    }

    /**
     * Always rebuilds a plain PublicResponse, so a subclass sent through a Parcel comes back as
     * the base type with only the four shared fields.
     */
    public static final Creator<PublicResponse> CREATOR = new Creator<PublicResponse>() {
        @Override
        public PublicResponse createFromParcel(final Parcel in) {
            return new PublicResponse(in);
        }

        @Override
        public PublicResponse[] newArray(final int size) {
            return new PublicResponse[size];
        }
    };

    public PublicResponse() {
    }

    public void setDate(final String date) {
        this.date = date;
    }

    public void setResponseCode(final int responseCode) {
        this.responseCode = responseCode;
    }

    public void setTime(final String time) {
        this.time = time;
    }

    public void setResponseMessage(final String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    private String time;
    private String date;
    private int responseCode;
    private String responseMessage;

    /**
     * Returns a new object rather than filling this one. A missing key leaves a null string or a
     * zero code. A response that isn't a JSON object yields an object with all four fields at
     * those defaults.
     */
    protected PublicResponse parseResponse(final Context context, final String response) {
        final PublicResponse publicResponse = new PublicResponse();
        try {
            final JSONObject jsonResponse = new JSONObject(response);
            try {
                publicResponse.setTime(jsonResponse.getString("time"));
            } catch (final JSONException e) {
                Log.e("ADSDK", "<<<------ Exception on Ad : Error 11125 ------>>>");
            }

            try {
                publicResponse.setDate(jsonResponse.getString("date"));
            } catch (final JSONException e) {
                Log.e("ADSDK", "<<<------ Exception on Ad : Error 11126 ------>>>");
            }

            try {
                // A responseCode that can't be read as an int logs its own error and leaves the
                // code at 0 without affecting the message that follows.
                publicResponse.setResponseCode(jsonResponse.getInt("responseCode"));
            } catch (final JSONException e) {
                Log.e("ADSDK", "<<<------ Exception on Ad : Error 11127 ------>>>");
            }


            try {
                publicResponse.setResponseMessage(jsonResponse.getString("responseMessage"));
            } catch (final JSONException e) {
                Log.e("ADSDK", "<<<------ Exception on Ad : Error 11128 ------>>>");
            }

        } catch (final JSONException e) {
            Log.e("ADSDK", "<<<------ Exception on Ad : Error 11129 ------>>>");
        }
        return publicResponse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "PublicResponse{" +
                "time='" + time + '\'' +
                ", date='" + date + '\'' +
                ", responseCode=" + responseCode +
                ", responseMessage='" + responseMessage + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(time);
        dest.writeString(date);
        dest.writeInt(responseCode);
        dest.writeString(responseMessage);
    }
}

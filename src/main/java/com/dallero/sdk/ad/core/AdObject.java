/*
 * Holds one ad from the server on top of the shared response fields of PublicResponse, fills
 * itself from the server's JSON answer, and travels between components as a Parcelable. The
 * parent's parsing hook is routed to parseAd, which first lets the parent read the shared fields
 * and then reads the ad fields into a fresh AdObject, but only when the response code is 2001.
 * writeToParcel and the Parcel constructor must keep exactly the same order of writes and reads,
 * each starting with the parent's part, because CREATOR rebuilds the object from that stream.
 */
package com.dallero.sdk.ad.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.dallero.sdk.a.tracking.PublicResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class AdObject extends PublicResponse {

    /**
     * Some JSON keys differ from the field names: adType comes from type, iconUrl from logo,
     * advName from name, advLink from link, hasForceLink from forceLink and bid from tariff.
     */
    private int id;
    private int adType;
    private String iconUrl;
    private String advName;
    private String advLink;
    private String endPicUrl;
    private String action;
    private int actionType;
    private String packageName;
    private int hasForceLink;
    private int multimediaId;
    private int orientation;
    private int startPicOrientation;
    private int bid;
    private String date;
    private String startPicUrl;
    /**
     * Only the Parcel constructor assigns these two bitmaps, so an ad built by parseAd carries
     * null for both, and writeParcelable accepts that.
     */
    private Bitmap endPic;
    private Bitmap icon;

    public AdObject() {
    }

    /**
     * Rebuilds an ad from a parcel written by writeToParcel. super(in) must run first to consume
     * the parent's fields, and every read below matches a write at the same position, so a new
     * field has to be added at the same place on both sides.
     */
    protected AdObject(Parcel in) {
        super(in);
        this.id = in.readInt();
        this.orientation = in.readInt();
        this.iconUrl = in.readString();
        this.advName = in.readString();
        this.advLink = in.readString();
        this.adType = in.readInt();
        this.endPicUrl = in.readString();
        // Consumes the second adType int that writeToParcel emits, keeping the stream aligned for
        // the reads that follow.
        this.adType = in.readInt();
        this.actionType = in.readInt();
        this.action = in.readString();
        this.packageName = in.readString();
        this.multimediaId = in.readInt();
        this.hasForceLink = in.readInt();
        // The bitmaps are written with writeParcelable, so they are read back through the class
        // loader; null bitmaps come back as null.
        this.endPic = in.readParcelable(Bitmap.class.getClassLoader());
        this.icon = in.readParcelable(Bitmap.class.getClassLoader());
        this.bid = in.readInt();
        this.startPicUrl = in.readString();
        this.date = in.readString();
    }

    /**
     * Returns a new AdObject rather than filling this one, so callers must use the returned value.
     * Each key is read in its own try, so a missing or mistyped key leaves only that field at its
     * default (0 or null) and logs one numbered error while the other keys still parse; for
     * example, a body without tariff gives bid 0 with every other field set.
     */
    protected AdObject parseAd(Context context, String jsonString) {

        // Calls the parent's implementation explicitly, because an unqualified parseResponse call
        // would dispatch to the override below and recurse back into parseAd.
        PublicResponse publicResponse = super.parseResponse(context, jsonString);
        AdObject ad = new AdObject();
        ad.setTime(publicResponse.getTime());
        // setDate is overridden in this class, so the date lands in this class's own field rather
        // than the parent's.
        ad.setDate(publicResponse.getDate());
        ad.setResponseCode(publicResponse.getResponseCode());
        ad.setResponseMessage(publicResponse.getResponseMessage());
        // For any other code the ad holds only time, date, code and message, and fetchAd decides
        // what to do from the code.
        if (ad.getResponseCode() != 2001) {
            return ad;
        }
        try {
            // Throws only when the whole string is not a JSON object; the outer catch then returns
            // the ad with just the response fields set.
            JSONObject jsonObject = new JSONObject(jsonString);
            try {
                ad.setId(jsonObject.getInt("id"));
            } catch (JSONException e) {
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 11100 ------>>>");
            }
            try {
                ad.setAdType(jsonObject.getInt("type"));
            } catch (JSONException e) {
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 11101 ------>>>");
            }
            try {
                ad.setIconUrl(jsonObject.getString("logo"));
            } catch (JSONException e) {
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 11102 ------>>>");
            }
            try {
                ad.setAdvName(jsonObject.getString("name"));
            } catch (JSONException e) {
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 11103 ------>>>");
            }
            try {
                ad.setAdvLink(jsonObject.getString("link"));
            } catch (JSONException e) {
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 11104 ------>>>");
            }
            try {
                ad.setEndPicUrl(jsonObject.getString("endPic"));
            } catch (JSONException e) {
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 11105 ------>>>");
            }
            try {
                ad.setAction(jsonObject.getString("action"));
            } catch (JSONException e) {
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 11106 ------>>>");
            }
            try {
                ad.setActionType(jsonObject.getInt("actionType"));
            } catch (JSONException e) {
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 11107 ------>>>");
            }
            try {
                ad.setPackageName(jsonObject.getString("packageName"));
            } catch (JSONException e) {
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 11108 ------>>>");
            }
            try {
                ad.setHasForceLink(jsonObject.getInt("forceLink"));
            } catch (JSONException e) {
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 11109 ------>>>");
            }
            try {
                ad.setStartPicUrl(jsonObject.getString("startPicUrl"));
            } catch (JSONException e) {
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 11110 ------>>>");
            }
            try {
                ad.setBid(jsonObject.getInt("tariff"));
            } catch (JSONException e) {
                Log.e("DALLERO", "<<<------ Exception on Ad : Error 11111 ------>>>");
            }
        } catch (JSONException e) {
            Log.e("DALLERO", "<<<------ Exception on Ad : Error 11112 ------>>>");
        }

        return ad;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Redirects the parent's parsing hook to parseAd, so parsing through an AdObject yields a new
     * AdObject with the ad fields filled.
     */
    @Override
    protected PublicResponse parseResponse(Context context, String result) {
        return parseAd(context, result);
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public void setAdvName(String advName) {
        this.advName = advName;
    }

    public String getAdvName() {
        return advName;
    }

    public void setHasForceLink(int hasForceLink) {
        this.hasForceLink = hasForceLink;
    }

    public void setAdvLink(String advLink) {
        this.advLink = advLink;
    }

    public String getAdvLink() {
        return advLink;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setEndPicUrl(String advEndPicURL) {
        this.endPicUrl = advEndPicURL;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public String getEndPicUrl() {
        return endPicUrl;
    }

    public void setMultimediaId(int multimediaId) {
        this.multimediaId = multimediaId;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStartPicUrl(String startPicUrl) {
        this.startPicUrl = startPicUrl;
    }

    public int getActionType() {
        return actionType;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    /**
     * Overrides the parent date accessors to use this class's own date field, which is also what
     * gets parcelled here.
     */
    @Override
    public void setDate(String date) {
        this.date = date;
    }

    public int getHasForceLink() {
        return hasForceLink;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getMultimediaId() {
        return multimediaId;
    }

    public int getId() {
        return id;
    }

    public String getStartPicUrl() {
        return startPicUrl;
    }

    @Override
    public String getDate() {
        return date;
    }

    public int getBid() {
        return bid;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public String toString() {
        // Reads the shared fields through super, so the date shown here comes from the parent's
        // getter rather than this class's date field.
        return "AdObject{" +
                "mIcon=" + icon +
                ", mEndPic=" + endPic +
                ", time='" + super.getTime() + '\'' +
                ", date='" + super.getDate() + '\'' +
                ", responseCode=" + super.getResponseCode() +
                ", responseMessage='" + super.getResponseMessage() + '\'' +
                ", mId=" + id +
                ", mAdType=" + adType +
                ", mIconUrl='" + iconUrl + '\'' +
                ", mAdvName='" + advName + '\'' +
                ", mAdvLink='" + advLink + '\'' +
                ", mAdvEndPicURL='" + endPicUrl + '\'' +
                ", mAction='" + action + '\'' +
                ", mActionType=" + actionType +
                ", packageName='" + packageName + '\'' +
                ", hasForceLink=" + hasForceLink +
                ", multimediaId=" + multimediaId +
                ", mOrientation=" + orientation +
                ", mStartPicUrl='" + startPicUrl + '\'' +
                ", mStartPicOrientation=" + startPicOrientation +
                ", bid=" + bid +
                '}';
    }

    /**
     * Parcelable needs this to rebuild AdObject instances, for example when ADView reads the
     * KEY_AD_OBJECT extra set in AdRequester; createFromParcel hands the parcel to the protected
     * constructor.
     */
    public static final Parcelable.Creator<AdObject> CREATOR = new Parcelable.Creator<AdObject>() {
        @Override
        public AdObject createFromParcel(Parcel in) {
            return new AdObject(in);
        }

        @Override
        public AdObject[] newArray(int size) {
            return new AdObject[size];
        }
    };

    /**
     * Writes the parent's fields first, then this class's fields in the exact order the Parcel
     * constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.id);
        dest.writeInt(this.orientation);
        dest.writeString(this.iconUrl);
        dest.writeString(this.advName);
        dest.writeString(this.advLink);
        dest.writeInt(this.adType);
        dest.writeString(this.endPicUrl);
        // Second write of adType, matched by the second read in the Parcel constructor.
        dest.writeInt(this.adType);
        dest.writeInt(this.actionType);
        dest.writeString(this.action);
        dest.writeString(this.packageName);
        dest.writeInt(this.multimediaId);
        dest.writeInt(this.hasForceLink);
        dest.writeParcelable(this.endPic, flags);
        dest.writeParcelable(this.icon, flags);
        dest.writeInt(this.bid);
        dest.writeString(this.startPicUrl);
        dest.writeString(this.date);
    }
}

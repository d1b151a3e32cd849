/*
 * Holds one rating record with an ID, an IP text, a version text, a numeric rate and a creation
 * date. fromJSON reads the first four keys in a chain and then parses CreateDate on its own, so
 * the literal text "null" leaves the date unset. Any JSONException returns null.
 */
package com.valdelix.models;

import com.valdelix.utilities.Utility;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Rating {
    private int ID;
    private String IP;
    private String Version;
    /**
     * Stored as a double. fromJSON reads it with getDouble, while the five-argument constructor
     * takes a float and widens it, so 4.1f is stored as about 4.0999999.
     */
    private double Rate;
    private Date CreateDate;

    public Rating() {
    }

    public Rating(int ID, String IP, String version, float rate, Date createDate) {
        this.ID = ID;
        this.IP = IP;
        Version = version;
        Rate = rate;
        CreateDate = createDate;
    }

    /**
     * Every key must be present, because getString, getInt and getDouble throw on a missing key.
     */
    public static Rating fromJSON(JSONObject jsonObject) {
        Rating rating = null;
        try {
            rating = new Rating();
            rating.setID(jsonObject.getInt("ID"))
                    .setIP(jsonObject.getString("IP"))
                    .setVersion(jsonObject.getString("Version"))
                    .setRate(jsonObject.getDouble("Rate"));

            String createDate = jsonObject.getString("CreateDate");
            if (!createDate.equals("null")) {
                rating.setCreateDate(Utility.getDateFromMilis(Utility.extractNumber(createDate, 0)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            rating = null;
        }

        return rating;
    }

    public int getID() {
        return ID;
    }

    public Rating setID(int ID) {
        this.ID = ID;
        return this;
    }

    public String getIP() {
        return IP;
    }

    public Rating setIP(String IP) {
        this.IP = IP;
        return this;
    }

    public String getVersion() {
        return Version;
    }

    public Rating setVersion(String version) {
        Version = version;
        return this;
    }

    public double getRate() {
        return Rate;
    }

    public Rating setRate(double rate) {
        Rate = rate;
        return this;
    }

    public Date getCreateDate() {
        return CreateDate;
    }

    public Rating setCreateDate(Date createDate) {
        CreateDate = createDate;
        return this;
    }
}

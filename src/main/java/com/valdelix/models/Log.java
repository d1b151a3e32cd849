/*
 * Holds one log entry of three integer IDs, a title and a creation date. fromJSON fills a new
 * instance through setters that return this. It then parses CreateDate on its own, so the literal
 * text "null" leaves the date unset.
 */
package com.valdelix.models;

import com.valdelix.utilities.Utility;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Log {
    private int id;
    private int userID;
    private int entityID;
    private String entityTitle;
    private Date createDate;

    public Log() {
    }

    public Log(int id, int userID, int entityID, String entityTitle, Date createDate) {
        this.id = id;
        this.userID = userID;
        this.entityID = entityID;
        this.entityTitle = entityTitle;
        this.createDate = createDate;
    }

    public static Log fromJSON(JSONObject jsonObject) {
        Log log = null;

        // Unlike the parsers that return null, a JSONException here is only printed and the partly
        // filled log is returned. Keys read before the failing one keep their values, and later
        // fields stay 0 or null.
        try {
            log = new Log();

            log.setId(jsonObject.getInt("ID"))
                    .setUserID(jsonObject.getInt("UserID"))
                    .setEntityID(jsonObject.getInt("EntityID"))
                    .setEntityTitle(jsonObject.getString("EntityTitle"));

            // Utility.extractNumber takes a number from the text and Utility.getDateFromMilis
            // turns it into the stored Date.
            String logDate = jsonObject.getString("CreateDate");
            if (!logDate.equals("null")) {
                log.setCreateDate(Utility.getDateFromMilis(Utility.extractNumber(logDate, 0)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return log;
    }

    public int getId() {
        return id;
    }

    public Log setId(int id) {
        this.id = id;
        return this;
    }

    public int getUserID() {
        return userID;
    }

    public Log setUserID(int userID) {
        this.userID = userID;
        return this;
    }

    public int getEntityID() {
        return entityID;
    }

    public Log setEntityID(int entityID) {
        this.entityID = entityID;
        return this;
    }

    public String getEntityTitle() {
        return entityTitle;
    }

    public Log setEntityTitle(String entityTitle) {
        this.entityTitle = entityTitle;
        return this;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public Log setCreateDate(Date createDate) {
        this.createDate = createDate;
        return this;
    }
}

/*
 * Holds one feature permission: a record ID, a user ID, a feature ID, a feature title and an
 * active flag. Features reads only the title and the flag, using the title as a map key and the
 * flag as its value.
 */
package com.valdelix.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Permission {
    private int id;
    private int userId;
    private int featureId;
    private String FeatureTitle;
    private boolean Active;

    public Permission() {
    }

    public Permission(int id, int userId, int featureId, String featureTitle, boolean active) {
        this.id = id;
        this.userId = userId;
        this.featureId = featureId;
        FeatureTitle = featureTitle;
        Active = active;
    }

    /**
     * All five keys are required. Active must be a JSON boolean or a string that getBoolean
     * accepts; a value of 1, for example, throws, and the whole permission becomes null.
     */
    public static Permission fromJSON(JSONObject jsonObject) {
        Permission permission = null;
        try {
            permission = new Permission();
            // The chain stops at the first failing key. The partial object is then discarded,
            // because the catch sets permission to null.
            permission.setId(jsonObject.getInt("ID"))
                    .setUserId(jsonObject.getInt("UserID"))
                    .setFeatureId(jsonObject.getInt("FeatureID"))
                    .setFeatureTitle(jsonObject.getString("FeatureTitle"))
                    .setActive(jsonObject.getBoolean("Active"));
        } catch (JSONException e) {
            e.printStackTrace();
            permission = null;
        }

        return permission;
    }

    public int getId() {
        return id;
    }

    public Permission setId(int id) {
        this.id = id;
        return this;
    }

    public int getUserId() {
        return userId;
    }

    public Permission setUserId(int userId) {
        this.userId = userId;
        return this;
    }

    public int getFeatureId() {
        return featureId;
    }

    public Permission setFeatureId(int featureId) {
        this.featureId = featureId;
        return this;
    }

    public String getFeatureTitle() {
        return FeatureTitle;
    }

    public Permission setFeatureTitle(String featureTitle) {
        FeatureTitle = featureTitle;
        return this;
    }

    public boolean isActive() {
        return Active;
    }

    public Permission setActive(boolean active) {
        Active = active;
        return this;
    }
}

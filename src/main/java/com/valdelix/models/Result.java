package com.valdelix.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The status of an operation: the top-level "Success" and "Message" keys of an answer.
 */
public class Result {

    private boolean success;
    private String message;

    public static Result fromJSON(JSONObject jsonObject) throws JSONException {
        Result result = new Result();
        result.success = jsonObject.getBoolean("Success");
        result.message = jsonObject.getString("Message");
        return result;
    }

    /**
     * Reads the status that an answer carries beside a model's own keys (GetUserInfo).
     */
    public static Result extractFromJSON(JSONObject jsonObject) throws JSONException {
        return fromJSON(jsonObject);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}

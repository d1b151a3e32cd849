/*
 * Holds a success flag, a message and a SanadNo number, filled either through the chained setters
 * or by fromJSON from a JSON object with the keys Success, Message and SanadNo.
 */
package com.valdelix.models;

import org.json.JSONException;
import org.json.JSONObject;

public class TransferResult {

    private boolean success;
    private String message;
    private int sanadNo;

    public static TransferResult fromJSON(JSONObject jsonObject) {
        TransferResult transferResult = null;
        try {
            transferResult = new TransferResult();
            // Each setter returns this, so the three strict getters can chain; a missing or
            // mistyped key throws before the later setters run.
            transferResult
                    .setSuccess(jsonObject.getBoolean("Success"))
                    .setMessage(jsonObject.getString("Message"))
                    .setSanadNo(jsonObject.getInt("SanadNo"));

        } catch (JSONException e) {
            e.printStackTrace();
            // Callers get null, never a partly filled object, so they must check for it.
            transferResult = null;
        }

        return transferResult;
    }

    public boolean isSuccess() {
        return success;
    }

    public TransferResult setSuccess(boolean success) {
        this.success = success;
        return  this;
    }

    public String getMessage() {
        return message;
    }

    public TransferResult setMessage(String message) {
        this.message = message;
        return  this;
    }

    public int getSanadNo() {
        return sanadNo;
    }

    public TransferResult setSanadNo(int sanadNo) {
        this.sanadNo = sanadNo;
        return  this;
    }
}

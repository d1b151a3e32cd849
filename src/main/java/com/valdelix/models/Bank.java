/*
 * Holds a bank's ID, code, title and an integer sheba method, exposed both as public fields and
 * through fluent getters and setters. fromJSON fills them from the ID, Code, ShebaMethod and Title
 * keys.
 */
package com.valdelix.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bank data transfer object
 */
public class Bank {
    public String code;
    public int shebaMethod;
    public int id;
    public String title;

    public Bank() {

    }

    public Bank(int id, String code, String title, int shebaMethod) {
        this.id = id;
        this.code = code;
        this.title = title;
        this.shebaMethod = shebaMethod;
    }

    public static Bank fromJSON(JSONObject jsonObject) {
        Bank bankObj = null;
        try {
            bankObj = new Bank();
            bankObj
                    .setId(jsonObject.getInt("ID"))
                    .setCode(jsonObject.getString("Code"))
                    .setShebaMethod(jsonObject.getInt("ShebaMethod"))
                    .setTitle(jsonObject.getString("Title"));
        } catch (JSONException e) {
            // On a missing or mistyped key the error is only printed. The object still comes back
            // with the fields read so far, never null.
            e.printStackTrace();
        }

        return bankObj;
    }

    public int getId() {
        return id;
    }

    public Bank setId(int id) {
        this.id = id;
        return this;
    }

    public String getCode() {
        return code;
    }

    public Bank setCode(String code) {
        this.code = code;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Bank setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getShebaMethod() {
        return shebaMethod;
    }

    public Bank setShebaMethod(int shebaMethod) {
        this.shebaMethod = shebaMethod;
        return this;
    }
}

/*
 * Holds one client record of an integer ID and five text fields. It is built either by the
 * six-argument constructor or by fromJSON, which fills an empty instance through setters that each
 * return this, so the calls chain.
 */
package com.valdelix.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Client {
    private int ClientID;
    private String HumanName;
    private String Family;
    private String NationalNo;
    private String FatherName;
    private String CustomerNo;

    public Client() {
    }

    public Client(int clientID, String humanName, String family, String nationalNo, String fatherName, String customerNo) {
        ClientID = clientID;
        HumanName = humanName;
        Family = family;
        NationalNo = nationalNo;
        FatherName = fatherName;
        CustomerNo = customerNo;
    }

    /**
     * Reads the keys ClientID, HumanName, Family, FatherName, NationalNo and CustomerNo in that
     * order. The object exists before the chain runs, so a missing or mistyped key prints the
     * stack trace and returns the client with only the earlier fields set, not null.
     */
    public static Client fromJSON(JSONObject jsonObject) {

        Client client = null;

        try {
            client = new Client();
            client.setClientID(jsonObject.getInt("ClientID"))
                    .setHumanName(jsonObject.getString("HumanName"))
                    .setFamily(jsonObject.getString("Family"))
                    .setFatherName(jsonObject.getString("FatherName"))
                    .setNationalNo(jsonObject.getString("NationalNo"))
                    .setCustomerNo(jsonObject.getString("CustomerNo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return client;
    }

    public int getClientID() {
        return ClientID;
    }

    public Client setClientID(int clientID) {
        ClientID = clientID;
        return this;
    }

    public String getFatherName() {
        return FatherName;
    }

    public Client setFatherName(String fatherName) {
        FatherName = fatherName;
        return this;
    }

    /**
     * Joins HumanName and Family with one space. String concatenation writes a null part as the
     * word null, and an empty part leaves a leading or trailing space.
     */
    public String getFullName() {
        return HumanName + " " + Family;
    }

    public String getNationalNo() {
        return NationalNo;
    }

    public Client setNationalNo(String nationalNo) {
        NationalNo = nationalNo;
        return this;
    }

    public String getFamily() {
        return Family;
    }

    public Client setFamily(String family) {
        Family = family;
        return this;
    }

    public String getCustomerNo() {
        return CustomerNo;
    }

    public Client setCustomerNo(String customerNo) {
        CustomerNo = customerNo;
        return this;
    }

    public String getHumanName() {
        return HumanName;
    }

    public Client setHumanName(String humanName) {
        HumanName = humanName;
        return this;
    }
}

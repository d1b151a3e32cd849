/*
 * Holds seven values for one holder of an account: share, type, name, client ID, customer number,
 * a blacklist flag and a national number. It is built either through the full constructor or by
 * fromJSON from a JSON object. Every setter returns the instance, so fromJSON fills all seven
 * fields in one chained call.
 */
package com.valdelix.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DTO for AccOwnerTaker
 */
public class AccOwnerTaker {
    private int share;
    private int type;
    private String name;
    private int clientID;
    private String customerNo;
    private boolean blackList;
    private String nationalNo;

    public AccOwnerTaker() {

    }

    public AccOwnerTaker(int share, int type, String name, int clientID, String customerNo, boolean blackList,
                         String nationalNo) {
        this.share = share;
        this.type = type;
        this.name = name;
        this.clientID = clientID;
        this.customerNo = customerNo;
        this.blackList = blackList;
        this.nationalNo = nationalNo;
    }

    /**
     * Reads the case-sensitive keys BlackList, ClientID, CustomerNo, Name, Share, Type and
     * NationalNo, in that order. A null jsonObject is not caught and throws before any field is
     * read.
     */
    public static AccOwnerTaker fromJSON(JSONObject jsonObject) {
        AccOwnerTaker ownerTakerDTO = null;

        try {
            ownerTakerDTO = new AccOwnerTaker();
            ownerTakerDTO
                    .setBlackList(jsonObject.getBoolean("BlackList"))
                    .setClientID(jsonObject.getInt("ClientID"))
                    .setCustomerNo(jsonObject.getString("CustomerNo"))
                    .setName(jsonObject.getString("Name"))
                    .setShare(jsonObject.getInt("Share"))
                    .setType(jsonObject.getInt("Type"))
                    .setNationalNo(jsonObject.getString("NationalNo"));
        } catch (JSONException e) {
            // A missing or mistyped key stops the chain and the exception is only printed. The
            // instance is still returned, with the fields read before that key and defaults after
            // it, so a non-null input never yields null.
            e.printStackTrace();
        }

        return ownerTakerDTO;
    }

    public int getShare() {
        return share;
    }

    public AccOwnerTaker setShare(int share) {
        this.share = share;
        return this;
    }

    public int getType() {
        return type;
    }

    public AccOwnerTaker setType(int type) {
        this.type = type;
        return this;
    }

    public String getName() {
        return name;
    }

    public AccOwnerTaker setName(String name) {
        this.name = name;
        return this;
    }

    public int getClientID() {
        return clientID;
    }

    public AccOwnerTaker setClientID(int clientID) {
        this.clientID = clientID;
        return this;
    }

    public String getCustomerNo() {
        return customerNo;
    }

    public AccOwnerTaker setCustomerNo(String customerNo) {
        this.customerNo = customerNo;
        return this;
    }

    public boolean isBlackList() {
        return blackList;
    }

    public AccOwnerTaker setBlackList(boolean blackList) {
        this.blackList = blackList;
        return this;
    }

    public String getNationalNo() {
        return nationalNo;
    }

    public AccOwnerTaker setNationalNo(String nationalNo) {
        this.nationalNo = nationalNo;
        return this;
    }
}

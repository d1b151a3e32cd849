/*
 * Carries the fields of one transfer between accounts: a user name and password, source and
 * destination account numbers, an amount and a comment for each side. It is filled either at once
 * through the seven-argument constructor or by starting with Builder and calling setters that each
 * return this. No field is checked, so any text may be null and the amount may be zero or
 * negative.
 */
package com.valdelix.models;

public class TransferRequest {
    private String UserName;
    private String Password;
    private String SourceAccNo;
    private String DestinationAccNo;
    private long Amount;
    private String SourceComment;
    private String DestinationComment;

    /**
     * Returns a new empty instance on each call. There is no separate build step, so the chained
     * setters act on the request object itself.
     */
    public static TransferRequest Builder() {
        return new TransferRequest();
    }

    /**
     * Private, so outside code gets an empty request only through Builder.
     */
    private TransferRequest() {
    }

    public TransferRequest(String userName, String password, String sourceAccNo, String destinationAccNo, long amount, String sourceComment, String destinationComment) {
        UserName = userName;
        Password = password;
        SourceAccNo = sourceAccNo;
        DestinationAccNo = destinationAccNo;
        Amount = amount;
        SourceComment = sourceComment;
        DestinationComment = destinationComment;
    }

    public String getUserName() {
        return UserName;
    }

    public TransferRequest setUserName(String userName) {
        UserName = userName;
        return this;
    }

    public String getPassword() {
        return Password;
    }

    public TransferRequest setPassword(String password) {
        Password = password;
        return this;
    }

    public String getSourceAccNo() {
        return SourceAccNo;
    }

    public TransferRequest setSourceAccNo(String sourceAccNo) {
        SourceAccNo = sourceAccNo;
        return this;
    }

    public String getDestinationAccNo() {
        return DestinationAccNo;
    }

    public TransferRequest setDestinationAccNo(String destinationAccNo) {
        DestinationAccNo = destinationAccNo;
        return this;
    }

    public long getAmount() {
        return Amount;
    }

    public TransferRequest setAmount(long amount) {
        Amount = amount;
        return this;
    }

    public String getSourceComment() {
        return SourceComment;
    }

    public TransferRequest setSourceComment(String sourceComment) {
        SourceComment = sourceComment;
        return this;
    }

    public String getDestinationComment() {
        return DestinationComment;
    }

    public TransferRequest setDestinationComment(String destinationComment) {
        DestinationComment = destinationComment;
        return this;
    }
}

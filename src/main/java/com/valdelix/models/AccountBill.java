/*
 * Holds one entry of an account's history: two dates, debit, credit, the remaining amount, action
 * and media data, a serial and a sanad number, all filled by fromJSON. getType classifies the
 * entry from its action title and credit. getShortActionTitle turns that class and the isLoan flag
 * into one of several fixed labels. isLoan is not in the JSON, so setIsLoan must be called before
 * the labels can show their loan variants.
 */
package com.valdelix.models;

import com.valdelix.utilities.Utility;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DTO for AccountBill
 */
public class AccountBill {
    /**
     * Integer codes returned by getType. They are compile-time constants, so they can be read as
     * AccountBill.TransactionType.TAKE without any instance, although the class is an inner one.
     */
    public class TransactionType {
        public static final int TAKE = 0;
        public static final int SETTLE = 1;
        public static final int TRANSFER = 2;
    }

    private Date transDate;
    private Date applyDate;
    private long debit;
    private long credit;
    private String serialNo;
    private int actionID;
    private String actionTitle;
    private int mediaID;
    private String comment;
    private int sanadNo;
    private long remain;
    private String mediaTitle;
    /**
     * Not read by fromJSON, so it stays false unless setIsLoan is called.
     */
    private boolean isLoan;

    /**
     * Returns null when any key is missing or has the wrong type, including the two date keys read
     * last.
     */
    public static AccountBill fromJSON(JSONObject jsonObject) {
        AccountBill accountBill = null;
        try {
            accountBill = new AccountBill();
            accountBill
                    .setActionID(jsonObject.getInt("ActionID"))
                    .setActionTitle(jsonObject.getString("ActionTitle"))
                    .setComment(jsonObject.getString("Comment"))
                    .setCredit(jsonObject.getLong("Credit"))
                    .setDebit(jsonObject.getLong("Debit"))
                    .setMediaID(jsonObject.getInt("MediaID"))
                    .setMediaTitle(jsonObject.getString("MediaTitle"))
                    .setRemain(jsonObject.getLong("Remain"))
                    .setSanadNo(jsonObject.getInt("SanadNo"))
                    .setSerialNo(jsonObject.getString("SerialNo"));

            // A JSON null comes back from getString as the text "null", and that leaves the date
            // unset instead of parsing it.
            String dateString = jsonObject.getString("ApplyDate");
            if (!dateString.equals("null")) {
                accountBill.setApplyDate(Utility.getDateFromMilis(Utility.extractNumber(dateString, 0)));
            }
            dateString = jsonObject.getString("TransDate");
            if (!dateString.equals("null")) {
                accountBill.setTransDate(Utility.getDateFromMilis(Utility.extractNumber(dateString, 0)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            accountBill = null;
        }

        return accountBill;
    }

    public Date getTransDate() {
        return transDate;
    }

    public AccountBill setTransDate(Date transDate) {
        this.transDate = transDate;
        return this;
    }

    public Date getApplyDate() {
        return applyDate;
    }

    public AccountBill setApplyDate(Date applyDate) {
        this.applyDate = applyDate;
        return this;
    }

    public long getDebit() {
        return debit;
    }

    public AccountBill setDebit(long debit) {
        this.debit = debit;
        return this;
    }

    public long getCredit() {
        return credit;
    }

    public AccountBill setCredit(long credit) {
        this.credit = credit;
        return this;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public AccountBill setSerialNo(String serialNo) {
        this.serialNo = serialNo;
        return this;
    }

    public int getActionID() {
        return actionID;
    }

    public AccountBill setActionID(int actionID) {
        this.actionID = actionID;
        return this;
    }

    public String getActionTitle() {
        return actionTitle;
    }

    public AccountBill setActionTitle(String actionTitle) {
        this.actionTitle = actionTitle;
        return this;
    }

    public int getMediaID() {
        return mediaID;
    }

    public AccountBill setMediaID(int mediaID) {
        this.mediaID = mediaID;
        return this;
    }

    public String getComment() {
        return comment;
    }

    public AccountBill setComment(String comment) {
        this.comment = comment;
        return this;
    }

    public int getSanadNo() {
        return sanadNo;
    }

    public AccountBill setSanadNo(int sanadNo) {
        this.sanadNo = sanadNo;
        return this;
    }

    public long getRemain() {
        return remain;
    }

    public AccountBill setRemain(long remain) {
        this.remain = remain;
        return this;
    }

    public String getMediaTitle() {
        return mediaTitle;
    }

    public AccountBill setMediaTitle(String mediaTitle) {
        this.mediaTitle = mediaTitle;
        return this;
    }

    public boolean isLoan() {
        return isLoan;
    }

    /**
     * Returns void, so unlike the other setters it cannot be chained.
     */
    public void setIsLoan(boolean isLoan) {
        this.isLoan = isLoan;
    }

    /**
     * The title check runs first, so an entry whose action title contains the fixed marker text is
     * TRANSFER whatever its credit. Otherwise a credit of 5000 gives SETTLE and a credit of 0
     * gives TAKE. A null actionTitle throws here.
     */
    public int getType() {

        if (getActionTitle().contains("\u0627\u0646\u062a\u0642\u0627\u0644\u06cc"))
            return TransactionType.TRANSFER;
        else if (getCredit() > 0)
            return TransactionType.SETTLE;
        else
            return TransactionType.TAKE;
    }

    /**
     * For each type it picks a non-loan or a loan label. For loans, SETTLE and TRANSFER share the
     * same label. Through getType, it needs a non-null action title.
     */
    public String getShortActionTitle() {
        String result;
        switch (getType()) {
            case TransactionType.TAKE:
                result = !isLoan ? "\u0628\u0631\u062f\u0627\u0634\u062a" : "\u0648\u0627\u0631\u06cc\u0632 \u0648\u0627\u0645";
                break;
            case TransactionType.SETTLE:
                result = !isLoan ? "\u0648\u0627\u0631\u06cc\u0632" : "\u067e\u0631\u062f\u0627\u062e\u062a \u0642\u0633\u0637";
                break;
            case TransactionType.TRANSFER:
                result = !isLoan ? "\u0627\u0646\u062a\u0642\u0627\u0644\u06cc" : "\u067e\u0631\u062f\u0627\u062e\u062a \u0642\u0633\u0637";
                break;
            default:
                result = "\u0628\u062f\u0648\u0646 \u0639\u0646\u0648\u0627\u0646";
        }

        return result;
    }
}

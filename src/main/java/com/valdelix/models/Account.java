/*
 * Models one account as a Serializable value with fluent setters, filled by fromJSON from a JSON
 * object or by the three-field constructor. Besides the raw fields it derives display values: a
 * dashed number via formatAccNo, a fixed title for type IDs 1 and 2, and a color resource chosen
 * from status and type. It also gives an active flag that holds only for status 1. fromJSON
 * returns null on any parse failure, so callers must check its result before use.
 */
package com.valdelix.models;

import com.valdelix.mobilebank.R;
import com.valdelix.utilities.Utility;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Account implements Serializable {
    /**
     * Color resources indexed by accTypeID - 1 for active accounts, with the third entry also used
     * for every inactive one. As a non-static, non-transient field it is written out with each
     * serialized Account.
     */
    private final int[] accColorsResId = {
            R.color.bluish, R.color.turquoise, R.color.gray_70
    };

    private String accNo;
    private long debit;
    private int accTypeID;
    private long minDebit;
    private long amountForTake;
    private int accStatus;
    private Date createDate;
    private String accStatusTitle;
    private Date lastTransDate;
    private String paymentId;
    private long bookId;
    private long suspAmount;
    private String tag;

    public Account() {
    }

    /**
     * Sets only number, debit and type, so status stays 0. As a result isActive is false and
     * getAccColorResId returns gray_70.
     */
    public Account(String accNo, long debit, int accTypeID) {
        this.accNo = accNo;
        this.debit = debit;
        this.accTypeID = accTypeID;
    }

    /**
     * Reads the scalar keys first and the two dates after. Any JSONException, including one from a
     * date key, discards the partly built object and returns null.
     */
    public static Account fromJSON(JSONObject jsonObject) {
        Account account = null;
        try {
            account = new Account();
            account
                    .setAccNo(jsonObject.getString("AccNo"))
                    .setAccStatus(jsonObject.getInt("AccStatus"))
                    .setAccStatusTitle(jsonObject.getString("AccStatusTitle"))
                    .setAccTypeID(jsonObject.getInt("AccTypeID"))
                    .setAmountForTake(jsonObject.getLong("AmountForTake"))
                    .setSuspAmount(jsonObject.getLong("SuspAmount"))
                    .setDebit(jsonObject.getLong("Debit"))
                    .setMinDebit(jsonObject.getLong("MinDebit"))
                    .setPaymentId(jsonObject.getString("PaymentID"))
                    .setBookId(jsonObject.getLong("BookId"));

            // Android's getString returns the text "null" for a JSON null, so that case leaves
            // createDate null. Any other value goes through Utility.extractNumber and then
            // Utility.getDateFromMilis.
            String dateString = jsonObject.getString("CreateDate");
            if (!dateString.equals("null")) {
                account.setCreateDate(Utility.getDateFromMilis(Utility.extractNumber(dateString, 0)));
            }

            // Uses the same null-text guard, and this key is read only after CreateDate succeeded.
            dateString = jsonObject.getString("LastTransDate");
            if (!dateString.equals("null")) {
                account.setLastTransDate(Utility.getDateFromMilis(Utility.extractNumber(dateString, 0)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            account = null;
        }

        return account;
    }

    /**
     * Returns null for a null accNo or one shorter than 12 characters. Only 13 characters give a
     * fourth group; any other length uses the first 12. For example, "1234567890123" gives
     * "1-23-456789012-3" and "123456789012" gives "1-23-456789012".
     */
    public static String formatAccNo(String accNo) {
        String formatted = null;
        if (accNo != null) {
            if (accNo.length() >= 12) {
                if (accNo.length() == 13) {
                    formatted = String.format("%s-%s-%s-%s",
                            accNo.substring(0, 1),
                            accNo.substring(1, 3),
                            accNo.substring(3, 12),
                            accNo.substring(12, 13));
                } else {
                    formatted = String.format("%s-%s-%s",
                            accNo.substring(0, 1),
                            accNo.substring(1, 3),
                            accNo.substring(3, 12));
                }
            }
        }
        return formatted;
    }

    public String getAccNo() {
        return accNo;
    }

    public Account setAccNo(String accNo) {
        this.accNo = accNo;
        return this;
    }

    public long getDebit() {
        return debit;
    }

    public Account setDebit(long debit) {
        this.debit = debit;
        return this;
    }

    /**
     * Type IDs 1 and 2 map to two fixed title strings. Any other ID, including the default 0,
     * gives null, so display code must handle null.
     */
    public String getAccTypeTitle() {
        String result = null;

        switch (accTypeID) {
            case 1:
                result = "\u062c\u0627\u0631\u06cc";
                break;
            case 2:
                result = "\u0642\u0631\u0636 \u0627\u0644\u062d\u0633\u0646\u0647";
                break;
        }

        return result;
    }

    public int getAccTypeID() {
        return accTypeID;
    }

    public Account setAccTypeID(int accTypeID) {
        this.accTypeID = accTypeID;
        return this;
    }

    public long getMinDebit() {
        return minDebit;
    }

    public Account setMinDebit(long minDebit) {
        this.minDebit = minDebit;
        return this;
    }

    public long getAmountForTake() {
        return amountForTake;
    }

    public Account setAmountForTake(long amountForTake) {
        this.amountForTake = amountForTake;
        return this;
    }

    public int getAccStatus() {
        return accStatus;
    }

    public Account setAccStatus(int accStatus) {
        this.accStatus = accStatus;
        return this;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public Account setCreateDate(Date createDate) {
        this.createDate = createDate;
        return this;
    }

    public String getAccStatusTitle() {
        return accStatusTitle;
    }

    public Account setAccStatusTitle(String accStatusTitle) {
        this.accStatusTitle = accStatusTitle;
        return this;
    }

    public Date getLastTransDate() {
        return lastTransDate;
    }

    public Account setLastTransDate(Date lastTransDate) {
        this.lastTransDate = lastTransDate;
        return this;
    }

    public String getPaymentId() {
        return paymentId;
    }

    public Account setPaymentId(String paymentId) {
        this.paymentId = paymentId;
        return this;
    }

    public long getBookId() {
        return bookId;
    }

    public Account setBookId(long bookId) {
        this.bookId = bookId;
        return this;
    }

    public long getSuspAmount() {
        return suspAmount;
    }

    public Account setSuspAmount(long suspAmount) {
        this.suspAmount = suspAmount;
        return this;
    }

    /**
     * Status 1 picks by type, so an active account needs accTypeID between 1 and 3 to index the
     * array. For example, status 1 with type 2 gives turquoise, and status 0 with any type gives
     * gray_70.
     */
    public int getAccColorResId() {
        return (accStatus == 1) ? accColorsResId[accTypeID - 1] : accColorsResId[2];
    }

    public boolean isActive() {
        return accStatus == 1;
    }

    /**
     * Gives null when accNo is null or shorter than 12 characters.
     */
    public String getFormattedAccNo() {
        return formatAccNo(accNo);
    }

    public String getTag() {
        return tag;
    }

    /**
     * Returns void, so unlike the other setters it cannot be chained. fromJSON never sets it, so
     * tag stays null until this is called.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * Joins accNo and debit with a comma, for example "0123,5000". A null accNo prints as "null".
     */
    @Override
    public String toString() {
        return String.format("%s,%d", accNo, debit);
    }
}

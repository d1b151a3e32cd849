/*
 * Models one loan as plain serializable fields, most of them filled by fromJSON through setters
 * that each return this. fromJSON reads the numeric and text keys in one chain. It then turns the
 * literal text "null" into a null loan number and leaves each date unset when its text is "null".
 * Any JSONException makes it return null. formatLoanNo splits a raw loan number into
 * dash-separated groups, and isAdjusted and getLoanTypeTitle derive simple answers from adjustDate
 * and loanType.
 */
package com.valdelix.models;

import android.support.annotation.Nullable;

import com.valdelix.utilities.Utility;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Loan implements Serializable {
    private String loanNo;
    private long remain;
    private long loanAmount;
    private int insCount;
    private long insAmount;
    private long delayAmount;
    private int delayCount;
    private int insPayCount;
    /**
     * Not read by fromJSON. Only setTag writes it, and that setter returns void, so it cannot join
     * a chain.
     */
    private String tag;
    private Date nextInsDate;
    private Date payDate;
    private Date adjustDate;
    private String paymentId;
    private int loanType;
    private String owner;

    public Loan() {

    }

    /**
     * Sets only the loan number, remaining amount, loan amount and adjust date; every other field
     * keeps its default of 0 or null.
     */
    public Loan(String loanNo, long remain, long loanAmount, Date adjustDate) {
        this.loanNo = loanNo;
        this.remain = remain;
        this.loanAmount = loanAmount;
        this.adjustDate = adjustDate;
    }

    /**
     * Returns null for null or for strings shorter than 12 characters. A 13-character value is
     * split 1-2-9-1, so 1234567890123 becomes 1-23-456789012-3. Any other length of 12 or more
     * uses only the first 12 characters, split 1-2-9, so 123456789012 becomes 1-23-456789012 and
     * characters past the twelfth are dropped.
     */
    public static String formatLoanNo(String str) {
        String result = null;
        if (str != null && str.length() >= 12) {
            if (str.length() == 13)
                result = String.format("%s-%s-%s-%s", str.substring(0, 1), str.substring(1, 3), str.substring(3, 12), str.substring(12, 13));
            else
                result = String.format("%s-%s-%s", str.substring(0, 1), str.substring(1, 3), str.substring(3, 12));
        }

        return result;
    }

    @Nullable
    public static Loan fromJSON(JSONObject jsonObject) {
        Loan loan = null;
        try {
            loan = new Loan();
            loan.setLoanNo(jsonObject.getString("LoanNo"))
                    .setRemain(jsonObject.getLong("Remain"))
                    .setLoanAmount(jsonObject.getLong("LoanAmount"))
                    .setInsCount(jsonObject.getInt("InsCount"))
                    .setInsAmount(jsonObject.getLong("InsAmount"))
                    .setDelayAmount(jsonObject.getLong("DelayAmount"))
                    .setDelayCount(jsonObject.getInt("DelayCount"))
                    .setInsPayCount(jsonObject.getInt("InsPayCount"))
                    .setLoanType(jsonObject.getInt("LoanType"))
                    .setPaymentId(jsonObject.getString("PaymentID"))
                    .setOwner(jsonObject.getString("Owner"));

            // A loan number sent as the text "null" is stored as null, and getFormattedLoanNo then
            // returns null for it.
            if (loan.getLoanNo().equals("null")) {
                loan.setLoanNo(null);
            }

            // Each date key must be present, because getString throws on a missing key and the
            // whole loan becomes null. A value of "null" leaves the date field null. Otherwise
            // Utility.extractNumber takes a number from the text and Utility.getDateFromMilis
            // turns it into a Date.
            String adjustDate = jsonObject.getString("AdjustDate");
            if (!adjustDate.equals("null")) {
                loan.setAdjustDate(Utility.getDateFromMilis(Utility.extractNumber(adjustDate, 0)));
            }

            String nextInsDate = jsonObject.getString("NextInsDate");
            if (!nextInsDate.equals("null")) {
                loan.setNextInsDate(Utility.getDateFromMilis(Utility.extractNumber(nextInsDate, 0)));
            }

            String payDate = jsonObject.getString("PayDate");
            if (!payDate.equals("null")) {
                loan.setPayDate(Utility.getDateFromMilis(Utility.extractNumber(payDate, 0)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            loan = null;
        }

        return loan;
    }

    public String getLoanNo() {
        return loanNo;
    }

    public Loan setLoanNo(String loanNo) {
        this.loanNo = loanNo;
        return this;
    }

    public long getRemain() {
        return remain;
    }

    public Loan setRemain(long remain) {
        this.remain = remain;
        return this;
    }

    public long getLoanAmount() {
        return loanAmount;
    }

    public Loan setLoanAmount(long loanAmount) {
        this.loanAmount = loanAmount;
        return this;
    }

    public Date getAdjustDate() {
        return adjustDate;
    }

    public Loan setAdjustDate(Date adjustDate) {
        this.adjustDate = adjustDate;
        return this;
    }

    public int getInsCount() {
        return insCount;
    }

    public Loan setInsCount(int insCount) {
        this.insCount = insCount;
        return this;
    }

    public long getInsAmount() {
        return insAmount;
    }

    public Loan setInsAmount(long insAmount) {
        this.insAmount = insAmount;
        return this;
    }

    public long getDelayAmount() {
        return delayAmount;
    }

    public Loan setDelayAmount(long delayAmount) {
        this.delayAmount = delayAmount;
        return this;
    }

    public int getDelayCount() {
        return delayCount;
    }

    public Loan setDelayCount(int delayCount) {
        this.delayCount = delayCount;
        return this;
    }

    public int getInsPayCount() {
        return insPayCount;
    }

    public Loan setInsPayCount(int insPayCount) {
        this.insPayCount = insPayCount;
        return this;
    }

    public Date getNextInsDate() {
        return nextInsDate;
    }

    public Loan setNextInsDate(Date nextInsDate) {
        this.nextInsDate = nextInsDate;
        return this;
    }

    public Date getPayDate() {
        return payDate;
    }

    public Loan setPayDate(Date payDate) {
        this.payDate = payDate;
        return this;
    }

    public String getFormattedLoanNo() {
        return formatLoanNo(loanNo);
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getLoanType() {
        return loanType;
    }

    public Loan setLoanType(int loanType) {
        this.loanType = loanType;
        return this;
    }

    /**
     * True once fromJSON or setAdjustDate has stored a date; an AdjustDate of "null" in the JSON
     * leaves it false.
     */
    public boolean isAdjusted() {
        return adjustDate != null;
    }

    /**
     * Returns one fixed title for loanType 0 and the other title for every other value, so an
     * unknown type also gets the second title.
     */
    public String getLoanTypeTitle() {
        return loanType == 0 ? "عادی" : "وجوه";
    }

    public String getPaymentId() {
        return paymentId;
    }

    public Loan setPaymentId(String paymentId) {
        this.paymentId = paymentId;
        return this;
    }

    public String getOwner() {
        return owner;
    }

    public Loan setOwner(String owner) {
        this.owner = owner;
        return this;
    }
}

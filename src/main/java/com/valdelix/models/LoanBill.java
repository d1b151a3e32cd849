/*
 * Extends an account bill with a pay date and a count of delay days. fromJSON first builds an
 * AccountBill from the same JSON object and copies it into a new LoanBill through the copying
 * constructor. It then adds DelayDays and PayDate. A JSONException in these steps returns null.
 */
package com.valdelix.models;

import android.support.annotation.Nullable;

import com.valdelix.utilities.Utility;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LoanBill extends AccountBill {
    private Date payDate;
    private int delayDays;

    public LoanBill() {
    }

    /**
     * Copies twelve values from the given bill through the inherited chained setters; delayDays
     * stays 0 and payDate stays null until they are set.
     */
    public LoanBill(AccountBill accountBill) {
        this.setActionID(accountBill.getActionID())
                .setActionTitle(accountBill.getActionTitle())
                .setComment(accountBill.getComment())
                .setCredit(accountBill.getCredit())
                .setDebit(accountBill.getDebit())
                .setMediaID(accountBill.getMediaID())
                .setMediaTitle(accountBill.getMediaTitle())
                .setRemain(accountBill.getRemain())
                .setSanadNo(accountBill.getSanadNo())
                .setSerialNo(accountBill.getSerialNo())
                .setApplyDate(accountBill.getApplyDate())
                .setTransDate(accountBill.getTransDate());
    }

    /**
     * Sets only the two loan fields; every field inherited from AccountBill keeps its default.
     */
    public LoanBill(Date payDate, int delayDays) {
        this.payDate = payDate;
        this.delayDays = delayDays;
    }

    public Date getPayDate() {
        return payDate;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }

    public int getDelayDays() {
        return delayDays;
    }

    public void setDelayDays(int delayDays) {
        this.delayDays = delayDays;
    }

    @Nullable
    public static LoanBill fromJSON(JSONObject jsonObject) {
        LoanBill loanBill = null;
        try {
            loanBill = new LoanBill(AccountBill.fromJSON(jsonObject));
            // DelayDays is required: a missing or non-integer value throws, and the result becomes
            // null.
            loanBill.setDelayDays(jsonObject.getInt("DelayDays"));

            // The pay date is stored in its own field; the apply date stays as copied from the
            // account bill. A "null" PayDate leaves payDate unset.
            String payDate = jsonObject.getString("PayDate");
            if (!payDate.equals("null")) {
                loanBill.setPayDate(Utility.getDateFromMilis(Utility.extractNumber(payDate, 0)));
            }


        } catch (JSONException e) {
            e.printStackTrace();
            loanBill = null;
        }

        return loanBill;
    }
}

/*
 * A list entry of the event kind that can carry an account bill, a loan bill or both; getType
 * always reports TYPE_EVENT.
 */
package com.valdelix.models;

public class EventItem extends ListItem {
    private AccountBill bill;
    private LoanBill loanBill;

    public AccountBill getBill() {
        return bill;
    }

    public void setBill(AccountBill bill) {
        this.bill = bill;
    }


    public LoanBill getLoanBill() {
        return loanBill;
    }

    public void setLoanBill(LoanBill loanBill) {
        this.loanBill = loanBill;
    }

    @Override
    public int getType() {
        return TYPE_EVENT;
    }


}

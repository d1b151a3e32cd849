/*
 * Builds the address of each service operation from a static base address that setBaseAddress can
 * replace. Each builder reads the base at the moment it is called, so a URL built earlier keeps
 * the old base. The operations without arguments just append their name. The sheba, bill and
 * loan-bill builders also add query parameters, and each value is passed through encode.
 */
package com.valdelix.helpers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Every operation's address is the base address followed by the operation's name; GET arguments
 * go as URL-encoded query parameters.
 */
public class URLHelper {

    /**
     * Operation names are appended directly after the base, so it has to end with '/' for the
     * names to form a path segment.
     */
    private static String baseAddress = "https://localhost:8443/MobileBankService/";

    private URLHelper() {
    }

    /**
     * The address is stored exactly as given, with no check or normalising, and affects every URL
     * built afterwards.
     */
    public static void setBaseAddress(String address) {
        baseAddress = address;
    }

    private static String encode(String value) {
        try {
            // URLEncoder produces form encoding: a space becomes '+', and '&', '=', '/' and
            // non-ASCII characters are percent-escaped. A value therefore cannot add or split
            // query parameters.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run. The
            // checked exception is wrapped so callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    public static String Login() {
        return baseAddress + "Login";
    }

    public static String ChangePassword() {
        return baseAddress + "ChangePassword";
    }

    public static String SendOTP() {
        return baseAddress + "SendOTP";
    }

    public static String ValidateOtp() {
        return baseAddress + "ValidateOtp";
    }

    public static String GetClientInfo() {
        return baseAddress + "GetClientInfo";
    }

    public static String GetUserInfo() {
        return baseAddress + "GetUserInfo";
    }

    public static String GetUserAccounts() {
        return baseAddress + "GetUserAccounts";
    }

    public static String GetAccountInfo() {
        return baseAddress + "GetAccountInfo";
    }

    public static String GetAccountsSummary() {
        return baseAddress + "GetAccountsSummary";
    }

    public static String GetLoanInfo() {
        return baseAddress + "GetLoanInfo";
    }

    public static String GetUserLoans() {
        return baseAddress + "GetUserLoans";
    }

    public static String GetAccountOwners() {
        return baseAddress + "GetAccountOwners";
    }

    public static String OnlineTransfer() {
        return baseAddress + "OnlineTransfer";
    }

    public static String InterBranchTransfer() {
        return baseAddress + "InterBranchTransfer";
    }

    public static String GetUserLastLogin() {
        return baseAddress + "GetUserLastLogin";
    }

    public static String GetLastTransactionDate() {
        return baseAddress + "GetLastTransactionDate";
    }

    public static String GetUserPermissions() {
        return baseAddress + "GetUserPermissions";
    }

    public static String GetAccountsTotalRemainReport() {
        return baseAddress + "GetAccountsTotalRemainReport";
    }

    public static String GetLoansTotalRemainReport() {
        return baseAddress + "GetLoansTotalRemainReport";
    }

    public static String GetTotalOnlineTransfer() {
        return baseAddress + "GetTotalOnlineTransfer";
    }

    public static String GetOnlineTransferMaxAmount() {
        return baseAddress + "GetOnlineTransferMaxAmount";
    }

    public static String SetRating() {
        return baseAddress + "SetRating";
    }

    public static String GetShebaInfo(String shebaNo) {
        // Letters and digits pass through encode unchanged, so a typical sheba number appears in
        // the URL as typed.
        return baseAddress + "GetShebaInfo?shebaNo=" + encode(shebaNo);
    }

    public static String GetBanks() {
        return baseAddress + "GetBanks";
    }

    public static String GetAccountBillByDate(String accNo, String fromDate, String toDate) {
        // For example, accNo "12 3" and fromDate "1399/01/01" give
        // "GetAccountBillByDate?accNo=12+3&fromDate=1399%2F01%2F01&toDate=…" after the base
        // address.
        return baseAddress + "GetAccountBillByDate?accNo=" + encode(accNo) + "&fromDate=" + encode(fromDate)
                + "&toDate=" + encode(toDate);
    }

    public static String GetAccountBillByNumber(String accNo, String count) {
        // count is passed as a string and encoded like the other values, so the server receives
        // exactly the text given.
        return baseAddress + "GetAccountBillByNumber?accNo=" + encode(accNo) + "&count=" + encode(count);
    }

    public static String GetLoanBill(String loanNo) {
        return baseAddress + "GetLoanBill?loanNo=" + encode(loanNo);
    }

    public static String GetBranchInfo() {
        return baseAddress + "GetBranchInfo";
    }

    public static String GetBranchPermission() {
        return baseAddress + "GetBranchPermission";
    }
}

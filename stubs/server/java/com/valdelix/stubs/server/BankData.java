// Stand-in for the bank's back end (MobileBankService): the data and the operations of the replacement.
package com.valdelix.stubs.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The bank server replacement's data and operations (see /work/shared/notes/server-api.md). Every answer is worked
 * out from the data: balances, bills, loan state, reports; transfers change it. Refusals are answers too.
 */
class BankData {
    private static final ZoneId ZONE = ZoneId.of("Asia/Tehran");
    private static final long DAY = 86400000L;
    private static final int TRANSFER = 3, ONLINE = 4, LOAN_PAYMENT = 5, LOAN_GRANT = 6, INSTALMENT = 7;
    private static final int MOBILE = 2;
    private static final String WRONG_USER = "نام کاربری یا کلمه عبور اشتباه است";

    private final JSONObject data;
    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> clients = new HashMap<>();
    private final Map<String, JSONObject> accounts = new LinkedHashMap<>();
    private final Map<String, JSONObject> loans = new LinkedHashMap<>();
    /** Account bills and loan rows (grant first, then payments), oldest first. */
    private final Map<String, List<Bill>> bills = new HashMap<>();
    private final Map<String, List<Long>> logins = new HashMap<>();
    private final Map<Integer, Otp> otps = new HashMap<>();
    private final List<JSONObject> ratings = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int nextSanad = 100001, nextPasswordId = 1001, nextDocNo = 1;
    private long nextTraceNo = System.currentTimeMillis();
    private String lastOtp;

    private static class Bill {
        final long time, credit, debit;
        final int action, media;
        final String comment;
        int sanad;
        long remain;

        Bill(long time, int action, long credit, long debit, int media, String comment, int sanad) {
            this.time = time;
            this.action = action;
            this.credit = credit;
            this.debit = debit;
            this.media = media;
            this.comment = comment;
            this.sanad = sanad;
        }
    }

    private static class Otp {
        final JSONObject user;
        final String code;
        final long expiry;

        Otp(JSONObject user, String code, long expiry) {
            this.user = user;
            this.code = code;
            this.expiry = expiry;
        }
    }

    BankData(InputStream in) throws IOException, JSONException {
        data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        List<Bill> all = new ArrayList<>();
        for (JSONObject user : list(data.getJSONArray("users"))) {
            users.put(user.getString("UserName"), user.put("CreateDate", at(user.getInt("CreateDate"), "09:00")));
            List<Long> times = new ArrayList<>();
            for (JSONArray login : arrays(user.getJSONArray("Logins")))
                times.add(at(login.getInt(0), login.getString(1)));
            logins.put(user.getString("UserName"), times);
        }
        for (JSONObject client : list(data.getJSONArray("clients")))
            clients.put(client.getInt("ClientID"), client);
        for (JSONObject account : list(data.getJSONArray("accounts"))) {
            accounts.put(account.getString("AccNo"), account.put("CreateDate", at(account.getInt("CreateDate"), "09:00")));
            List<Bill> rows = new ArrayList<>();
            for (JSONArray b : arrays(account.getJSONArray("Bills")))
                rows.add(new Bill(at(b.getInt(0), b.getString(1)), b.getInt(2), b.getLong(3), b.getLong(4), b.getInt(5), b.getString(6), 0));
            rows.sort(Comparator.comparingLong(b -> b.time));
            long remain = account.getLong("Debit");
            for (int i = rows.size() - 1; i >= 0; i--) {
                rows.get(i).remain = remain;
                remain -= rows.get(i).credit - rows.get(i).debit;
            }
            bills.put(account.getString("AccNo"), rows);
            all.addAll(rows);
        }
        for (JSONObject loan : list(data.getJSONArray("loans"))) {
            loans.put(loan.getString("LoanNo"), loan);
            long total = loan.getLong("InsCount") * loan.getLong("InsAmount");
            List<Bill> rows = new ArrayList<>();
            Bill grant = new Bill(at(loan.getInt("Start"), "10:00"), LOAN_GRANT, 0, total, 1, "", 0);
            grant.remain = total;
            rows.add(grant);
            JSONArray paid = loan.getJSONArray("Paid");
            for (int i = 0; i < paid.length(); i++) {
                Bill payment = new Bill(at(paid.getInt(i), "10:00"), INSTALMENT, loan.getLong("InsAmount"), 0, 1, "", 0);
                payment.remain = total - (i + 1) * loan.getLong("InsAmount");
                rows.add(payment);
            }
            bills.put(loan.getString("LoanNo"), rows);
            all.addAll(rows);
        }
        all.sort(Comparator.comparingLong(b -> b.time));
        for (Bill b : all)
            b.sanad = nextSanad++;
    }

    synchronized String getLastOtp() {
        return lastOtp;
    }

    /** The answer's body for operation op, or null for an unknown operation. Argument keys are lower case. */
    synchronized String call(String op, JSONObject a) throws JSONException {
        switch (op) {
            case "Login": return String.valueOf(login(a));
            case "ChangePassword": return changePassword(a).toString();
            case "SendOTP": return sendOtp(a).toString();
            case "ValidateOtp": return validateOtp(a).toString();
            case "GetClientInfo": return clientInfo(a.optInt("clientid")).toString();
            case "GetUserInfo": return userInfo(a).toString();
            case "GetUserAccounts": return userAccounts(a.optInt("clientid")).toString();
            case "GetAccountInfo": return accountInfo(digits(a.optString("accno"))).toString();
            case "GetAccountsSummary": return String.valueOf(accountsSummary(a.optInt("clientid")));
            case "GetLoanInfo": return loanJson(loans.get(digits(a.optString("loanno")))).toString();
            case "GetUserLoans": return userLoans(a.optInt("clientid")).toString();
            case "GetAccountOwners": return accountOwners(digits(a.optString("accno")), a.optBoolean("owner")).toString();
            case "OnlineTransfer": return onlineTransfer(a).toString();
            case "InterBranchTransfer": return interBranchTransfer(a).toString();
            case "GetShebaInfo": return shebaInfo(a.optString("shebano").trim().toUpperCase()).toString();
            case "GetBanks": return wrap(op, banks()).toString();
            case "GetAccountBillByDate": return wrap(op, billsByDate(a)).toString();
            case "GetAccountBillByNumber": return wrap(op, billsByNumber(digits(a.optString("accno")), a.optInt("count"))).toString();
            case "GetLoanBill": return wrap(op, loanBill(digits(a.optString("loanno")))).toString();
            case "GetUserLastLogin": return lastLogin(a.optInt("clientid")).toString();
            case "GetLastTransactionDate": return lastTransaction(a.optInt("clientid")).toString();
            case "GetBranchInfo": return wrap(op, data.getJSONObject("branch")).toString();
            case "GetBranchPermission": return wrap(op, permissions(data.getJSONObject("branchFeatures"), 0)).toString();
            case "GetUserPermissions": return userPermissions(a.optInt("clientid")).toString();
            case "GetAccountsTotalRemainReport": return accountsReport(a.optInt("clientid")).toString();
            case "GetLoansTotalRemainReport": return loansReport(a.optInt("clientid")).toString();
            case "GetTotalOnlineTransfer": return String.valueOf(onlineTotal(a.optInt("clientid")));
            case "GetOnlineTransferMaxAmount": return String.valueOf(data.getLong("onlineTransferMax"));
            case "SetRating": return setRating(a).toString();
            default: return null;
        }
    }

    // ---- users and logins

    /** The active user whose name and password hash match, or null. */
    private JSONObject user(JSONObject a) throws JSONException {
        JSONObject user = users.get(a.optString("username"));
        return user != null && user.getString("Password").equals(a.optString("password")) && user.getBoolean("Active") ? user : null;
    }

    private JSONObject userOfClient(int clientId) throws JSONException {
        for (JSONObject user : users.values())
            if (user.getInt("ClientID") == clientId)
                return user;
        return null;
    }

    private int login(JSONObject a) throws JSONException {
        JSONObject user = user(a);
        if (user == null)
            return 0;
        logins.get(user.getString("UserName")).add(System.currentTimeMillis());
        return user.getInt("ClientID");
    }

    private JSONObject userInfo(JSONObject a) throws JSONException {
        JSONObject user = user(a);
        if (user == null)
            return result(false, users.containsKey(a.optString("username"))
                    && users.get(a.optString("username")).getString("Password").equals(a.optString("password"))
                    ? "حساب کاربری شما غیرفعال است" : WRONG_USER);
        return result(true, "اطلاعات کاربر دریافت شد").put("ID", user.getLong("ID")).put("Active", user.getBoolean("Active"))
                .put("ClientID", user.getLong("ClientID")).put("UserName", user.getString("UserName"))
                .put("Password", user.getString("Password")).put("CreateUser", user.getInt("CreateUser"))
                .put("MobileNo", user.getString("MobileNo")).put("CreateDate", date(user.getLong("CreateDate")));
    }

    private JSONObject changePassword(JSONObject a) throws JSONException {
        JSONObject user = user(a);
        if (user == null)
            return pair(false, "کلمه عبور فعلی اشتباه است");
        if (a.optString("newpassword").isEmpty())
            return pair(false, "کلمه عبور جدید ارسال نشده است");
        user.put("Password", a.getString("newpassword"));
        return pair(true, "کلمه عبور با موفقیت تغییر کرد");
    }

    private JSONObject sendOtp(JSONObject a) throws JSONException {
        JSONObject user = user(a);
        if (user == null)
            return pair(0, WRONG_USER);
        lastOtp = String.format("%06d", random.nextInt(1000000));
        int passwordId = nextPasswordId++;
        otps.put(passwordId, new Otp(user, lastOtp, System.currentTimeMillis() + 3 * 60000));
        String mobile = user.getString("MobileNo");
        System.out.println("SMS from " + data.getJSONObject("branch").getString("SmsPanel") + " to " + mobile + ": "
                + lastOtp + " کد ورود شما به موبایل بانک");
        return pair(passwordId, "کد تایید به شماره " + mobile.substring(0, 4) + "***" + mobile.substring(mobile.length() - 4) + " ارسال شد");
    }

    private JSONObject validateOtp(JSONObject a) throws JSONException {
        Otp otp = otps.get(a.optInt("passwordid"));
        if (otp == null)
            return pair(false, "کد تایید معتبر نیست، دوباره درخواست کنید");
        if (System.currentTimeMillis() > otp.expiry) {
            otps.remove(a.optInt("passwordid"));
            return pair(false, "کد تایید منقضی شده است");
        }
        if (!otp.code.equals(a.optString("inputpassword").trim()))
            return pair(false, "کد تایید اشتباه است");
        otps.remove(a.optInt("passwordid"));
        logins.get(otp.user.getString("UserName")).add(System.currentTimeMillis());
        return pair(true, "ورود با موفقیت انجام شد");
    }

    private JSONObject lastLogin(int clientId) throws JSONException {
        JSONObject user = userOfClient(clientId);
        List<Long> times = user == null ? Collections.<Long>emptyList() : logins.get(user.getString("UserName"));
        return new JSONObject().put("ID", times.size()).put("UserID", user == null ? 0 : user.getInt("ID")).put("EntityID", 1)
                .put("EntityTitle", "ورود به موبایل بانک").put("CreateDate", times.size() < 2 ? JSONObject.NULL : date(times.get(times.size() - 2)));
    }

    private JSONArray userPermissions(int clientId) throws JSONException {
        JSONObject user = userOfClient(clientId);
        return user == null ? new JSONArray() : permissions(user.getJSONObject("Features"), user.getInt("ID"));
    }

    private JSONArray permissions(JSONObject features, int userId) throws JSONException {
        JSONArray result = new JSONArray();
        List<String> ids = keys(data.getJSONObject("branchFeatures"));
        for (String title : keys(features))
            result.put(new JSONObject().put("ID", userId * 100 + ids.indexOf(title) + 1).put("UserID", userId)
                    .put("FeatureID", ids.indexOf(title) + 1).put("FeatureTitle", title).put("Active", features.getBoolean(title)));
        return result;
    }

    private JSONObject clientInfo(int clientId) {
        return clients.containsKey(clientId) ? clients.get(clientId) : new JSONObject();
    }

    // ---- accounts

    private List<JSONObject> accountsOf(int clientId) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (JSONObject account : accounts.values())
            if (account.getInt("ClientID") == clientId)
                result.add(account);
        return result;
    }

    private static long amountForTake(JSONObject account) throws JSONException {
        return Math.max(0, account.getLong("Debit") - account.getLong("MinDebit") - account.getLong("SuspAmount"));
    }

    private JSONObject accountJson(JSONObject account) throws JSONException {
        List<Bill> rows = bills.get(account.getString("AccNo"));
        return new JSONObject().put("AccNo", account.getString("AccNo")).put("AccStatus", account.getInt("AccStatus"))
                .put("AccStatusTitle", account.getString("AccStatusTitle")).put("AccTypeID", account.getInt("AccTypeID"))
                .put("AmountForTake", amountForTake(account)).put("SuspAmount", account.getLong("SuspAmount"))
                .put("Debit", account.getLong("Debit")).put("MinDebit", account.getLong("MinDebit"))
                .put("PaymentID", account.getString("PaymentID")).put("BookId", account.getLong("BookId"))
                .put("CreateDate", date(account.getLong("CreateDate")))
                .put("LastTransDate", rows.isEmpty() ? JSONObject.NULL : date(rows.get(rows.size() - 1).time));
    }

    private JSONArray userAccounts(int clientId) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject account : accountsOf(clientId))
            result.put(accountJson(account));
        return result;
    }

    private JSONObject accountInfo(String accNo) throws JSONException {
        return accounts.containsKey(accNo) ? accountJson(accounts.get(accNo)) : new JSONObject();
    }

    private long accountsSummary(int clientId) throws JSONException {
        long sum = 0;
        for (JSONObject account : accountsOf(clientId))
            sum += account.getLong("Debit");
        return sum;
    }

    private JSONArray accountOwners(String accNo, boolean owner) throws JSONException {
        JSONArray result = new JSONArray();
        if (!accounts.containsKey(accNo))
            return result;
        JSONArray people = accounts.get(accNo).getJSONArray(owner ? "Owners" : "Takers");
        for (int i = 0; i < people.length(); i++) {
            JSONObject client = clients.get(owner ? people.getJSONArray(i).getInt(0) : people.getInt(i));
            result.put(person(client.getInt("ClientID"), client.getString("CustomerNo"), name(client),
                    owner ? people.getJSONArray(i).getInt(1) : 0, owner ? 1 : 2, client.getString("NationalNo")));
        }
        return result;
    }

    private JSONObject shebaInfo(String iban) throws JSONException {
        JSONObject holder = data.getJSONObject("shebas").optJSONObject(iban);
        return holder == null ? new JSONObject() : wrap("GetShebaInfo",
                person(0, "", holder.getString("Name"), 100, 1, holder.getString("NationalNo")));
    }

    private JSONArray banks() throws JSONException {
        JSONArray result = new JSONArray();
        JSONObject banks = data.getJSONObject("banks");
        for (String code : keys(banks))
            result.put(new JSONObject().put("ID", result.length() + 1).put("Code", code).put("ShebaMethod", 1).put("Title", banks.getString(code)));
        return result;
    }

    // ---- bills

    private JSONObject billJson(Bill bill) throws JSONException {
        return new JSONObject().put("ActionID", bill.action)
                .put("ActionTitle", data.getJSONObject("actions").getString(String.valueOf(bill.action)))
                .put("Comment", bill.comment).put("Credit", bill.credit).put("Debit", bill.debit).put("MediaID", bill.media)
                .put("MediaTitle", data.getJSONObject("media").getString(String.valueOf(bill.media))).put("Remain", bill.remain)
                .put("SanadNo", bill.sanad).put("SerialNo", String.valueOf(bill.sanad)).put("ApplyDate", date(bill.time))
                .put("TransDate", date(bill.time));
    }

    private JSONArray newestFirst(List<Bill> rows, long from, long to, int count) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = rows.size() - 1; i >= 0 && result.length() < count; i--)
            if (rows.get(i).time >= from && rows.get(i).time < to)
                result.put(billJson(rows.get(i)));
        return result;
    }

    private JSONArray billsByDate(JSONObject a) throws JSONException {
        LocalDate from = jalali(a.optString("fromdate")), to = jalali(a.optString("todate"));
        if (from.isAfter(to)) {
            LocalDate swap = from;
            from = to;
            to = swap;
        }
        String accNo = digits(a.optString("accno"));
        return accounts.containsKey(accNo) ? newestFirst(bills.get(accNo), start(from), start(to.plusDays(1)), Integer.MAX_VALUE) : new JSONArray();
    }

    private JSONArray billsByNumber(String accNo, int count) throws JSONException {
        return accounts.containsKey(accNo) ? newestFirst(bills.get(accNo), Long.MIN_VALUE, Long.MAX_VALUE, count) : new JSONArray();
    }

    private Object lastTransaction(int clientId) throws JSONException {
        Bill last = null;
        for (JSONObject account : accountsOf(clientId))
            for (Bill bill : bills.get(account.getString("AccNo")))
                if (last == null || bill.time >= last.time)
                    last = bill;
        return last == null ? new JSONObject() : billJson(last);
    }

    private JSONArray accountsReport(int clientId) throws JSONException {
        JSONArray result = new JSONArray();
        LocalDate today = LocalDate.now(ZONE);
        for (int k = 29; k >= 0; k--) {
            long end = start(today.minusDays(k - 1)), total = 0;
            for (JSONObject account : accountsOf(clientId)) {
                total += account.getLong("Debit");
                for (Bill bill : bills.get(account.getString("AccNo")))
                    if (bill.time >= end)
                        total -= bill.credit - bill.debit;
            }
            result.put(new JSONObject().put("key", date(start(today.minusDays(k)))).put("value", total));
        }
        return result;
    }

    private long onlineTotal(int clientId) throws JSONException {
        long total = 0, today = start(LocalDate.now(ZONE));
        for (JSONObject account : accountsOf(clientId))
            for (Bill bill : bills.get(account.getString("AccNo")))
                if (bill.action == ONLINE && bill.time >= today)
                    total += bill.debit;
        return total;
    }

    // ---- loans

    private long due(JSONObject loan, int instalment) throws JSONException {
        return bills.get(loan.getString("LoanNo")).get(0).time + instalment * 30 * DAY;
    }

    private long loanRemain(JSONObject loan) throws JSONException {
        List<Bill> rows = bills.get(loan.getString("LoanNo"));
        return rows.get(rows.size() - 1).remain;
    }

    private JSONObject loanJson(JSONObject loan) throws JSONException {
        JSONObject json = new JSONObject();
        if (loan == null)
            return json.put("LoanNo", JSONObject.NULL).put("Remain", 0).put("LoanAmount", 0).put("InsCount", 0).put("InsAmount", 0)
                    .put("DelayAmount", 0).put("DelayCount", 0).put("InsPayCount", 0).put("LoanType", 0).put("PaymentID", "")
                    .put("Owner", "").put("AdjustDate", JSONObject.NULL).put("NextInsDate", JSONObject.NULL).put("PayDate", JSONObject.NULL);
        List<Bill> rows = bills.get(loan.getString("LoanNo"));
        int insCount = loan.getInt("InsCount");
        long insAmount = loan.getLong("InsAmount"), total = insCount * insAmount, remain = loanRemain(loan), paid = total - remain;
        int payCount = (int) (paid / insAmount);
        int dueCount = (int) Math.min(insCount, (System.currentTimeMillis() - rows.get(0).time) / (30 * DAY));
        return json.put("LoanNo", loan.getString("LoanNo")).put("Remain", remain).put("LoanAmount", total)
                .put("InsCount", insCount).put("InsAmount", insAmount).put("DelayAmount", remain == 0 ? 0 : Math.max(0, dueCount * insAmount - paid))
                .put("DelayCount", remain == 0 ? 0 : Math.max(0, dueCount - payCount)).put("InsPayCount", payCount)
                .put("LoanType", loan.getInt("LoanType")).put("PaymentID", loan.getString("PaymentID"))
                .put("Owner", name(clients.get(loan.getInt("ClientID"))))
                .put("AdjustDate", remain == 0 ? date(rows.get(rows.size() - 1).time) : JSONObject.NULL)
                .put("NextInsDate", remain == 0 ? JSONObject.NULL : date(due(loan, payCount + 1)))
                .put("PayDate", date(due(loan, insCount)));
    }

    private JSONArray userLoans(int clientId) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject loan : loans.values())
            if (loan.getInt("ClientID") == clientId)
                result.put(loanJson(loan));
        return result;
    }

    private JSONArray loanBill(String loanNo) throws JSONException {
        JSONArray result = new JSONArray();
        JSONObject loan = loans.get(loanNo);
        if (loan == null)
            return result;
        List<Bill> rows = bills.get(loanNo);
        long paidBefore = 0;
        List<JSONObject> ordered = new ArrayList<>();
        for (Bill bill : rows) {
            JSONObject json = billJson(bill);
            if (bill.action == LOAN_GRANT) {
                json.put("DelayDays", 0).put("PayDate", JSONObject.NULL);
            } else {
                long due = due(loan, (int) (paidBefore / loan.getLong("InsAmount")) + 1);
                json.put("DelayDays", ChronoUnit.DAYS.between(day(due), day(bill.time))).put("PayDate", date(due));
                paidBefore += bill.credit;
            }
            ordered.add(0, json);
        }
        for (JSONObject json : ordered)
            result.put(json);
        return result;
    }

    private JSONArray loansReport(int clientId) throws JSONException {
        JSONArray result = new JSONArray();
        LocalDate today = LocalDate.now(ZONE);
        for (int k = 11; k >= 0; k--) {
            long end = start(today.minusDays(30 * k - 1)), total = 0;
            for (JSONObject loan : loans.values())
                if (loan.getInt("ClientID") == clientId)
                    for (Bill bill : bills.get(loan.getString("LoanNo")))
                        if (bill.time < end)
                            total += bill.debit - bill.credit;
            result.put(new JSONObject().put("key", date(start(today.minusDays(30 * k)))).put("value", -total));
        }
        return result;
    }

    // ---- transfers

    private String sourceError(JSONObject user, JSONObject source, long amount) throws JSONException {
        if (user == null)
            return WRONG_USER;
        if (source == null || source.getInt("ClientID") != user.getInt("ClientID"))
            return "حساب مبدا متعلق به شما نیست";
        if (source.getInt("AccStatus") != 1)
            return "حساب مبدا " + source.getString("AccStatusTitle") + " است";
        if (amount <= 0)
            return "مبلغ وارد شده صحیح نیست";
        if (amount > amountForTake(source))
            return "موجودی قابل برداشت حساب کافی نیست";
        return null;
    }

    private void post(JSONObject account, Bill bill) throws JSONException {
        account.put("Debit", account.getLong("Debit") + bill.credit - bill.debit);
        bill.remain = account.getLong("Debit");
        bills.get(account.getString("AccNo")).add(bill);
    }

    private JSONObject interBranchTransfer(JSONObject a) throws JSONException {
        String sourceNo = digits(a.optString("sourceaccno")), destinationNo = digits(a.optString("destinationaccno"));
        long amount = a.optLong("amount");
        JSONObject source = accounts.get(sourceNo), destination = accounts.get(destinationNo), loan = loans.get(destinationNo);
        String error = sourceError(user(a), source, amount);
        if (error == null && sourceNo.equals(destinationNo))
            error = "حساب مبدا و مقصد یکسان است";
        else if (error == null && destination == null && loan == null)
            error = "شماره حساب مقصد در صندوق یافت نشد";
        else if (error == null && destination != null && destination.getInt("AccStatus") != 1)
            error = "حساب مقصد " + destination.getString("AccStatusTitle") + " است";
        else if (error == null && loan != null && loanRemain(loan) == 0)
            error = "این وام تسویه شده است";
        else if (error == null && loan != null && amount > loanRemain(loan))
            error = "مبلغ از مانده وام بیشتر است";
        if (error != null)
            return result(false, error).put("SanadNo", 0);
        int sanad = nextSanad++;
        long now = System.currentTimeMillis();
        String sourceComment = a.optString("sourcecomment"), destinationComment = a.optString("destinationcomment");
        if (loan != null) {
            post(source, new Bill(now, LOAN_PAYMENT, 0, amount, MOBILE, sourceComment.isEmpty() ? "قسط وام " + destinationNo : sourceComment, sanad));
            Bill payment = new Bill(now, INSTALMENT, amount, 0, MOBILE, destinationComment.isEmpty() ? "از حساب " + sourceNo : destinationComment, sanad);
            payment.remain = loanRemain(loan) - amount;
            bills.get(destinationNo).add(payment);
            return result(true, "قسط وام با موفقیت پرداخت شد").put("SanadNo", sanad);
        }
        post(source, new Bill(now, TRANSFER, 0, amount, MOBILE, sourceComment.isEmpty() ? "به حساب " + destinationNo : sourceComment, sanad));
        post(destination, new Bill(now, TRANSFER, amount, 0, MOBILE, destinationComment.isEmpty() ? "از حساب " + sourceNo : destinationComment, sanad));
        return result(true, "انتقال وجه با موفقیت انجام شد").put("SanadNo", sanad);
    }

    private JSONObject onlineTransfer(JSONObject a) throws JSONException {
        JSONObject user = user(a), source = accounts.get(digits(a.optString("sourceaccno")));
        String iban = a.optString("destinationaccno").trim().toUpperCase();
        long amount = a.optLong("amount");
        String error = sourceError(user, source, amount);
        if (error == null && !(iban.matches("IR\\d{24}")
                && new BigInteger(iban.substring(4) + "1827" + iban.substring(2, 4)).mod(BigInteger.valueOf(97)).intValue() == 1))
            error = "شماره شبا صحیح نیست";
        else if (error == null && !data.getJSONObject("banks").has(iban.substring(4, 7)))
            error = "بانک مقصد پشتیبانی نمی شود";
        else if (error == null && onlineTotal(user.getInt("ClientID")) + amount > data.getLong("onlineTransferMax"))
            error = "مبلغ از سقف انتقال آنلاین روزانه بیشتر است";
        if (error != null)
            return result(false, error).put("SanadNo", 0).put("DocNo", 0).put("TraceNo", 0);
        int sanad = nextSanad++;
        String comment = a.optString("sourcecomment");
        post(source, new Bill(System.currentTimeMillis(), ONLINE, 0, amount, MOBILE, comment.isEmpty() ? "پایا به " + iban : comment, sanad));
        return result(true, "انتقال وجه با موفقیت ثبت شد").put("SanadNo", sanad).put("DocNo", nextDocNo++).put("TraceNo", nextTraceNo++);
    }

    private JSONObject setRating(JSONObject a) throws JSONException {
        double rate = a.optDouble("rate");
        if (!(rate >= 0 && rate <= 5))
            return result(false, "امتیاز صحیح نیست");
        ratings.add(a);
        return result(true, "امتیاز شما ثبت شد");
    }

    // ---- helpers

    private static JSONObject result(boolean success, String message) throws JSONException {
        return new JSONObject().put("Success", success).put("Message", message);
    }

    private static JSONObject pair(Object key, String value) throws JSONException {
        return new JSONObject().put("key", key).put("value", value);
    }

    private static JSONObject wrap(String op, Object value) throws JSONException {
        return new JSONObject().put(op + "Result", value);
    }

    private static JSONObject person(int clientId, String customerNo, String name, int share, int type, String nationalNo) throws JSONException {
        return new JSONObject().put("BlackList", false).put("ClientID", clientId).put("CustomerNo", customerNo).put("Name", name)
                .put("Share", share).put("Type", type).put("NationalNo", nationalNo);
    }

    private static String name(JSONObject client) throws JSONException {
        return client.getString("HumanName") + " " + client.getString("Family");
    }

    private static String date(long millis) {
        return "/Date(" + millis + ")/";
    }

    private static String digits(String text) {
        return text.replaceAll("\\D", "");
    }

    private static long start(LocalDate day) {
        return day.atStartOfDay(ZONE).toInstant().toEpochMilli();
    }

    private static LocalDate day(long millis) {
        return java.time.Instant.ofEpochMilli(millis).atZone(ZONE).toLocalDate();
    }

    /** Today plus dayOffset at time "HH:mm", no later than now. */
    private static long at(int dayOffset, String time) {
        long millis = LocalDate.now(ZONE).plusDays(dayOffset).atTime(LocalTime.parse(time)).atZone(ZONE).toInstant().toEpochMilli();
        return Math.min(millis, System.currentTimeMillis());
    }

    /** A Persian date "1399/1/5" (or with '-', Persian or Arabic digits), as PersianCalendarUtils.persianToJulian counts. */
    static LocalDate jalali(String text) {
        StringBuilder ascii = new StringBuilder();
        for (char c : text.trim().toCharArray())
            ascii.append(Character.isDigit(c) ? (char) ('0' + Character.digit(c, 10)) : c);
        String[] parts = ascii.toString().split("[/-]");
        long year = Long.parseLong(parts[0]), epbase = year - 474, epyear = 474 + Math.floorMod(epbase, 2820);
        int month = Integer.parseInt(parts[1]) - 1;
        long julianDay = Integer.parseInt(parts[2]) + (month < 7 ? month * 31 : (month - 6) * 30 + 186) + (epyear * 682 - 110) / 2816
                + (epyear - 1) * 365 + Math.floorDiv(epbase, 2820) * 1029983 + 1948320;
        return LocalDate.ofEpochDay(julianDay - 2440588);
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            result.add(array.getJSONObject(i));
        return result;
    }

    private static List<JSONArray> arrays(JSONArray array) throws JSONException {
        List<JSONArray> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            result.add(array.getJSONArray(i));
        return result;
    }

    private static List<String> keys(JSONObject object) {
        List<String> result = new ArrayList<>();
        for (Iterator<String> it = object.keys(); it.hasNext(); )
            result.add(it.next());
        return result;
    }
}

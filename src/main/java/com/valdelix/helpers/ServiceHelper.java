/*
 * Wraps remote banking service calls in single-use AsyncTask subclasses, each paired with a
 * listener interface that receives the outcome on the main thread. A task takes its inputs in the
 * constructor. An onPreExecute that calls the listener fires its start callback. doInBackground
 * builds a JSON body or a URL, calls HttpHandler and parses the reply into model objects.
 * onPostExecute then hands the parsed value, or a fallback such as null or 0 after a failure, to
 * the finished callback. cancelService can stop any of them and logs the task's toString, which
 * every task except GetAccountsSummary overrides to return its TAG.
 */
package com.valdelix.helpers;

import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.valdelix.models.AccOwnerTaker;
import com.valdelix.models.Account;
import com.valdelix.models.AccountBill;
import com.valdelix.models.Bank;
import com.valdelix.models.BranchInfo;
import com.valdelix.models.Client;
import com.valdelix.models.Loan;
import com.valdelix.models.LoanBill;
import com.valdelix.models.Log;
import com.valdelix.models.OnlineTransferResult;
import com.valdelix.models.Permission;
import com.valdelix.models.Rating;
import com.valdelix.models.Result;
import com.valdelix.models.TransferRequest;
import com.valdelix.models.TransferResult;
import com.valdelix.models.User;
import com.valdelix.utilities.Pair;
import com.valdelix.utilities.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state and serves as a namespace. Callers create a nested task with its
 * listener and inputs, then start it once through AsyncTask's execute methods.
 */
public class ServiceHelper {

    /**
     * Used only by cancelService's warning; each nested task declares its own TAG for its own log
     * lines.
     */
    public static final String TAG = ServiceHelper.class.getSimpleName();

    /**
     * Ignores null tasks and tasks already FINISHED, so callers may invoke it repeatedly or before
     * a task exists. cancel(true) allows the worker thread to be interrupted. A cancelled
     * AsyncTask runs onCancelled instead of onPostExecute, so the listener's finished callback is
     * not delivered, even though its start callback may already have fired.
     */
    public static void cancelService(AsyncTask asyncTask) {
        if (asyncTask != null && asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
            asyncTask.cancel(true);
            // toString returns the task's TAG where it is overridden, giving for example "Service
            // Login Canceled".
            LogHelper.w(TAG, "Service " + asyncTask.toString() + " Canceled");
        }
    }

    /**
     * For these listeners, a start method is invoked from the task's onPreExecute and the finished
     * method from onPostExecute, both on the main thread. Interfaces with no start method belong
     * to tasks whose onPreExecute only calls super.
     */
    public interface LoginListener {
        void onLoginStart();

        /**
         * Receives the client id extracted from the login reply, or 0 when no reply arrived.
         */
        void onLoginFinished(int result);
    }

    public interface ChangePasswordListener {
        void onChangePasswordStart();

        /**
         * success and message come from the reply's key and value fields. After a failure, message
         * holds one of two fixed user-facing texts, chosen by whether the reply was malformed or
         * missing.
         */
        void onChangePasswordFinished(boolean success, String message);
    }

    public interface SendOTPListener {
        void onSendOTPStart();

        /**
         * Receives the reply's integer key and string value, or null if no reply arrived or it
         * could not be parsed.
         */
        void onSendOTPFinished(Pair<Integer, String> result);
    }

    public interface ValidateOTPListener {
        void onValidateOTPStart();

        /**
         * Same shape as the SendOTP result, but with a boolean key; null on a missing or
         * unparsable reply.
         */
        void onValidateOTPFinished(Pair<Boolean, String> result);
    }

    public interface GetClientInfoListener {
        void onGetClientInfoStart();

        /**
         * Receives the Client parsed from the reply object, or null after any failure.
         */
        void onGetClientInfoFinished(Client client);
    }

    public interface GetUserInfoListener {
        void onGetUserInfoStart();

        /**
         * user is null unless the server reported success and parsing produced a user. message
         * then carries either the success text, the server's failure message, the raw reply after
         * a parse error, or null when nothing arrived.
         */
        void onGetUserInfoFinished(User user, String message);
    }

    public interface GetUserAccountListener {
        /**
         * Receives null when nothing could be read, or the accounts parsed before a JSON error
         * partway through the array.
         */
        void onGetUserAccountsFinished(List<Account> accounts);
    }

    public interface GetAccountInfoListener {
        /**
         * Receives the Account parsed from the reply object, or null.
         */
        void onGetAccountInfoFinished(Account account);
    }

    public interface GetAccountsSummaryListener {
        void onGetAccountSummaryStart();

        /**
         * Takes a primitive long, so the task only calls it when a summary was actually obtained;
         * failures produce no callback.
         */
        void onGetAccountsSummaryFinished(long summary);
    }

    public interface GetLoanInfoListener {
        /**
         * Receives the Loan parsed from the reply object, or null.
         */
        void onGetLoanInfoFinished(Loan loan);
    }

    public interface GetUserLoansListener {
        /**
         * Receives the loan list, which can be partial after a mid-array parse error, or null.
         */
        void onGetUserLoansFinished(List<Loan> loans);
    }

    public interface GetAccountOwnerTakerListener {
        /**
         * isOwner echoes the flag the task was created with, so one listener can tell an owner
         * list from a taker list.
         */
        void onGetAccountOwnersFinished(List<AccOwnerTaker> owners, final boolean isOwner);
    }

    public interface OnlineTransferListener {
        void onOnlineTransferStart();

        /**
         * Receives the parsed OnlineTransferResult, or null after any failure.
         */
        void onOnlineTransferFinished(OnlineTransferResult transferResult);
    }

    public interface GetShebaInfoListener {
        /**
         * Receives the owner unwrapped from the reply, or null.
         */
        void onGetShebaInfoFinished(AccOwnerTaker owner);
    }

    public interface TransferListener {
        void onTransferStart();

        /**
         * Receives the parsed TransferResult, or null.
         */
        void onTransferFinished(TransferResult transferResult);
    }

    public interface GetBankListener {
        /**
         * Receives the bank list, which can be partial after a mid-array parse error, or null.
         */
        void onGetBankFinished(List<Bank> banks);
    }

    public interface GetAccountBillListener {
        void onGetAccountBillStart();

        /**
         * Bills grouped under date keys in ascending date order; null after any failure.
         */
        void onGetAccountBillFinished(TreeMap<Date, List<AccountBill>> bills);
    }

    public interface GetLoanBillListener {
        void onGetLoanBillStart();

        /**
         * Same map shape as the account bills, holding only loan entries that carry a transaction
         * date.
         */
        void onGetLoanBillFinished(TreeMap<Date, List<LoanBill>> bills);
    }

    public interface GetUserLastLoginListener {
        void onGetUserLastLoginStart();

        /**
         * After a failure this receives a freshly constructed Log rather than null.
         */
        void onGetUserLastLoginFinished(Log log);
    }

    public interface GetLastTransactionDateListener {
        void onGetLastTransactionDateStart();

        /**
         * Receives the AccountBill parsed from the reply object, or null.
         */
        void onGetLastTransactionDateFinished(AccountBill accountBill);
    }

    public interface GetBranchInfoListener {
        void onGetBranchInfoStart();

        /**
         * Receives the BranchInfo unwrapped from the reply, or null.
         */
        void onGetBranchInfoFinished(BranchInfo branchInfo);
    }

    public interface GetBranchPermissionListener {
        void onGetBranchPermissionStart();

        /**
         * Receives the permissions, which can be partial after a mid-array parse error, or null.
         */
        void onGetBranchPermissionFinished(List<Permission> permissions);
    }

    public interface GetUserPermissionsListener {
        void onGetUserPermissionsStart();

        /**
         * Receives the permissions, which can be partial after a mid-array parse error, or null.
         */
        void onGetUserPermissionsFinished(List<Permission> permissions);
    }

    public interface GetAccountsTotalRemainReportListener {
        void onGetAccountsTotalRemainReportStart();

        /**
         * Receives an unordered HashMap from date to amount, or null when nothing arrived or the
         * top-level array could not be read.
         */
        void onGetAccountsTotalRemainReportFinished(Map<Date, Long> report);
    }

    public interface GetLoansTotalRemainReportListener {
        void onGetLoansTotalRemainReportStart();

        /**
         * Same shape as the accounts report, except that entries whose key is JSON null are left
         * out.
         */
        void onGetLoansTotalRemainReportFinished(Map<Date, Long> report);
    }

    public interface GetTotalOnlineTransferListener {
        void onGetTotalOnlineTransferStart();

        /**
         * The tasks below deliver a boxed primitive, so this receives 0 rather than null when the
         * call fails.
         */
        void onGetTotalOnlineTransferFinished(Long amount);
    }

    public interface GetOnlineTransferMaxAmountListener {
        void onGetOnlineTransferMaxAmountStart();

        /**
         * As with the total, 0 stands for both a zero amount and a failed call.
         */
        void onGetOnlineTransferMaxAmountFinished(Long amount);
    }

    public interface SetRatingListener {
        void onSetRatingStart();

        /**
         * Receives the Result parsed from the reply, or null.
         */
        void onSetRatingFinished(Result result);
    }

    /**
     * Posts the serialized user to the login endpoint and reduces the reply to a numeric client
     * id.
     */
    public static class Login extends AsyncTask<Void, Void, Integer> {
        /**
         * Instance TAG used in log lines and returned from toString, so cancelService can name the
         * task.
         */
        public final String TAG = Login.class.getSimpleName();
        private User user;
        private LoginListener listener;

        public Login(LoginListener listener, User user) {
            this.listener = listener;
            this.user = user;
        }

        /**
         * Runs on the main thread before the worker starts. The listener may be null, and every
         * callback in this task is guarded for that.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null)
                listener.onLoginStart();
        }

        /**
         * Runs on a worker thread, because the HTTP call blocks.
         */
        @Override
        protected Integer doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // 0 is the value delivered when the server cannot be reached.
            int clientId = 0;
            // Utility.toJSON serializes the user. A null from makePostServiceCall is the only
            // failure branch this task handles.
            String jsonStr = sh.makePostServiceCall(URLHelper.Login(), Utility.toJSON(user).toString());
            LogHelper.e(TAG, "Response from url: " + jsonStr);
            if (jsonStr != null) {
                // The whole reply body goes to Utility.extractNumber with 0 as its second
                // argument. The result is narrowed with intValue(), so a value outside the int
                // range loses its high bits.
                clientId = Utility.extractNumber(jsonStr, 0).intValue();
            } else {
                LogHelper.e(TAG, "Couldn't get json from server.");
            }
            return clientId;
        }

        @Override
        protected void onPostExecute(Integer clientId) {
            // Runs on the main thread, so the listener may touch views directly.
            super.onPostExecute(clientId);
            if (listener != null)
                listener.onLoginFinished(clientId);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Posts the serialized user to the change-password endpoint. The reply's boolean key is the
     * outcome and its value is the message.
     */
    public static class ChangePassword extends AsyncTask<Void, Void, Boolean> {
        public final String TAG = ChangePassword.class.getSimpleName();
        private User user;
        private ChangePasswordListener listener;
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask orders these callbacks so
         * that the main thread sees the value set on the worker thread.
         */
        private String message;

        public ChangePassword(ChangePasswordListener listener, User user) {
            this.listener = listener;
            this.user = user;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null)
                listener.onChangePasswordStart();
        }

        @Override
        protected Boolean doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // Starts false so that the no-reply branch reports failure without assigning it again.
            Boolean result = false;
            String jsonStr = sh.makePostServiceCall(URLHelper.ChangePassword(), Utility.toJSON(user).toString());
            LogHelper.e(TAG, "Response from url: " + jsonStr);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    // getBoolean and getString throw JSONException when a field is missing or has
                    // the wrong type, which sends control to the catch below.
                    result = jsonObject.getBoolean("key");
                    message = jsonObject.getString("value");
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reset here because getBoolean may have succeeded before getString threw. For
                    // example, {"key":true} with no value would otherwise leave result true.
                    result = false;
                    // Fixed user-facing text for a malformed reply, distinct from the
                    // connection-failure text below.
                    message = "اطلاعات دریافتی از سرور صحیح نیست. در صورت تکرار خطا با پشتیبانی تماس حاصل فرمایید";
                }
            } else {
                LogHelper.e(TAG, "Couldn't get json from server.");
                // Fixed user-facing text for the case where no reply arrived at all.
                message = "خطا در اتصال به سرور. لطفا از اتصال خود به اینترنت اطمینان حاصل فرمایید";
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (listener != null)
                listener.onChangePasswordFinished(result, message);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Posts the serialized user to the OTP endpoint and returns the reply's key and value as a
     * pair.
     */
    public static class SendOTP extends AsyncTask<Void, Void, Pair<Integer, String>> {
        public final String TAG = SendOTP.class.getSimpleName();
        private User user;
        private SendOTPListener listener;

        public SendOTP(SendOTPListener listener, User user) {
            this.listener = listener;
            this.user = user;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null)
                listener.onSendOTPStart();
        }

        @Override
        protected Pair<Integer, String> doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // Stays null on every failure path, so the listener must null-check it.
            Pair<Integer, String> result = null;
            String jsonStr = sh.makePostServiceCall(URLHelper.SendOTP(), Utility.toJSON(user).toString());
            LogHelper.e(TAG, "Response from url: " + jsonStr);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // org.json's getInt also accepts a numeric string for key; any other type
                    // throws and leaves result null.
                    result = new Pair<>(jsonObj.getInt("key"), jsonObj.getString("value"));
                } catch (JSONException e) {
                    LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
                }

            } else {
                LogHelper.e(TAG, "Couldn't get json from server.");
            }
            return result;
        }

        @Override
        protected void onPostExecute(Pair<Integer, String> result) {
            super.onPostExecute(result);
            if (listener != null)
                listener.onSendOTPFinished(result);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Posts a password id, the entered password and an IP address, and turns the reply's key and
     * value into a Boolean/String pair.
     */
    public static class ValidateOTP extends AsyncTask<Void, Void, Pair<Boolean, String>> {
        public final String TAG = ValidateOTP.class.getSimpleName();
        private long passwordId;
        private String password;
        private String ipAddress;
        private ValidateOTPListener listener;

        public ValidateOTP(ValidateOTPListener listener, long passwordId, String password, String ipAddress) {
            this.listener = listener;
            this.passwordId = passwordId;
            this.password = password;
            this.ipAddress = ipAddress;
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null)
                listener.onValidateOTPStart();
        }

        @Override
        protected Pair<Boolean, String> doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            Pair<Boolean, String> result = null;
            // The request body is built inside the try because JSONObject.put declares
            // JSONException; the same catch also covers parsing the reply.
            try {
                // Body keys are passwordId, inputPassword and ipAddress, taken unchanged from the
                // constructor arguments.
                JSONObject param = new JSONObject().put("passwordId", passwordId).put("inputPassword", password).put("ipAddress", ipAddress);
                String jsonStr = sh.makePostServiceCall(URLHelper.ValidateOtp(), param.toString());
                LogHelper.e(TAG, "Response from url: " + jsonStr);
                if (jsonStr != null) {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The reply must carry a boolean key and a value; otherwise a JSONException
                    // leaves result null.
                    result = new Pair<>(jsonObj.getBoolean("key"),jsonObj.getString("value"));
                } else {
                    LogHelper.e(TAG, "Couldn't get json from server.");
                }
            } catch (JSONException e) {
                LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Pair<Boolean, String> result) {
            super.onPostExecute(result);
            if (listener != null)
                listener.onValidateOTPFinished(result);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Posts {"clientId": id} and parses the reply object with Client.fromJSON.
     */
    public static class GetClientInfo extends AsyncTask<Void, Void, Client> {
        private final String TAG = GetClientInfo.class.getSimpleName();
        private long clientId;
        private GetClientInfoListener listener;

        public GetClientInfo(@Nullable GetClientInfoListener listener, long clientId) {
            this.listener = listener;
            this.clientId = clientId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null)
                listener.onGetClientInfoStart();
        }

        @Override
        protected Client doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            Client client = null;
            try {
                JSONObject jsonParam = new JSONObject().put("clientId", clientId);
                String jsonStr = sh.makePostServiceCall(URLHelper.GetClientInfo(), jsonParam.toString());
                if (jsonStr != null) {
                    // Logged only when a reply exists; the no-reply path logs its own error
                    // instead.
                    LogHelper.e(TAG, "Response from url: " + jsonStr);
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    client = Client.fromJSON(jsonObj);
                } else {
                    LogHelper.e(TAG, "Couldn't get json from server.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
            }
            return client;
        }

        @Override
        protected void onPostExecute(Client client) {
            super.onPostExecute(client);
            if (listener != null)
                listener.onGetClientInfoFinished(client);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Posts the serialized user, checks the reply's status with Result.extractFromJSON, and only
     * then parses a User from the same object.
     */
    public static class GetUserInfo extends AsyncTask<Void, Void, User> {
        private final String TAG = GetUserInfo.class.getSimpleName();
        private User user;
        private GetUserInfoListener listener;
        /**
         * Handed to the listener alongside the user. It stays null when the server could not be
         * reached, or when a success reply produced no user.
         */
        private String message;

        public GetUserInfo(GetUserInfoListener listener, User user) {
            this.user = user;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null)
                listener.onGetUserInfoStart();
        }

        @Override
        protected User doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            User result = null;
            String body = Utility.toJSON(user).toString();
            String jsonStr = sh.makePostServiceCall(URLHelper.GetUserInfo(), body);
            if (jsonStr != null) {
                // Logs the endpoint address, not the reply body.
                LogHelper.e(TAG, "Response from url: " + URLHelper.GetUserInfo());
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // Status and user data share one JSON object. The status is read first, so a
                    // failure reply is never parsed as a user.
                    Result requestResult = Result.extractFromJSON(jsonObj);
                    if (requestResult.isSuccess()) {
                        result = User.fromJSON(jsonObj);
                        // The success text is set only when User.fromJSON returned an object.
                        if (result != null)
                            message = "دریافت اطلاعات کاربر با موفقیت انجام شد.";
                    } else {
                        // On a failure status, the server's own message is passed through to the
                        // listener.
                        message = requestResult.getMessage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
                    // After a parse error the raw reply text becomes the message the listener
                    // receives.
                    message = jsonStr;
                }
            } else {
                LogHelper.e(TAG, "Couldn't get json from server.");
            }
            return result;
        }

        @Override
        protected void onPostExecute(User result) {
            super.onPostExecute(result);
            if (listener != null)
                listener.onGetUserInfoFinished(result, message);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Posts {"clientId": id} and expects a bare JSON array of accounts. Because the result type is
     * Void, the list reaches onPostExecute through the accountList field rather than the return
     * value.
     */
    public static class GetUserAccounts extends AsyncTask<Void, Void, Void> {
        private final String TAG = GetUserAccounts.class.getSimpleName();
        private int clientId;
        /**
         * Null until a reply is parsed. It is assigned before the loop, so a JSONException partway
         * through keeps the accounts added so far.
         */
        private List<Account> accountList;
        private GetUserAccountListener listener;

        public GetUserAccounts(GetUserAccountListener listener, int clientId) {
            this.listener = listener;
            this.clientId = clientId;
        }

        /**
         * No start callback, because GetUserAccountListener declares only a finished method.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            try {
                JSONObject jsonParam = new JSONObject().put("clientId", clientId);
                String jsonStr = sh.makePostServiceCall(URLHelper.GetUserAccounts(), jsonParam.toString());
                LogHelper.e(TAG, "Response from url: " + jsonStr);

                if (jsonStr != null) {
                    // The reply must be a top-level array; an object reply throws JSONException
                    // and leaves accountList null.
                    JSONArray jsonAccounts = new JSONArray(jsonStr);
                    // looping through All accounts
                    accountList = new ArrayList<>(jsonAccounts.length());
                    for (int i = 0; i < jsonAccounts.length(); i++) {
                        JSONObject c = jsonAccounts.getJSONObject(i);
                        accountList.add(Account.fromJSON(c));
                    }
                    LogHelper.i(TAG, "User accounts fetched successfully");
                } else {
                    LogHelper.e(TAG, "Couldn't get json from server.");
                }
            } catch (JSONException e) {
                LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
            }
            // Null is the only value the Void result type allows; the real result lives in
            // accountList.
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Delivers accountList: null after an early failure, and empty for an empty array.
            super.onPostExecute(result);
            if (listener != null)
                listener.onGetUserAccountsFinished(accountList);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Posts {"accNo": number} and parses a single Account from the reply object.
     */
    public static class GetAccountInfo extends AsyncTask<Void, Void, Account> {
        private final String TAG = GetAccountInfo.class.getSimpleName();
        private String accNo;
        private GetAccountInfoListener listener;

        public GetAccountInfo(@Nullable GetAccountInfoListener listener, String accNo) {
            this.listener = listener;
            this.accNo = accNo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Account doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            Account account = null;
            try {
                // accNo is sent as given; org.json's put with a null value leaves the key out of
                // the body.
                JSONObject jsonParam = new JSONObject().put("accNo", accNo);
                String jsonStr = sh.makePostServiceCall(URLHelper.GetAccountInfo(), jsonParam.toString());
                LogHelper.e(TAG, "Response from url: " + jsonStr);
                if (jsonStr != null) {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    account = Account.fromJSON(jsonObj);
                } else {
                    LogHelper.e(TAG, "Couldn't get json from server.");
                }
            } catch (JSONException e) {
                LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
            }
            return account;
        }

        @Override
        protected void onPostExecute(Account account) {
            super.onPostExecute(account);
            if (listener != null)
                listener.onGetAccountInfoFinished(account);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Posts {"clientId": id} and reads a single number from the reply. Unlike most tasks here, a
     * failure produces no callback. This class keeps Object's toString, so cancelService logs the
     * default identity string for it.
     */
    public static class GetAccountsSummary extends AsyncTask<Void, Void, Long> {
        private final String TAG = GetAccountsSummary.class.getSimpleName();
        private int clientid;
        private GetAccountsSummaryListener listener;

        public GetAccountsSummary(@Nullable GetAccountsSummaryListener listener, int clientId) {
            this.listener = listener;
            this.clientid = clientId;
        }

        /**
         * The start method of GetAccountsSummaryListener is not called from here.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Long doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            Long result = null;
            try {
                JSONObject jsonParam = new JSONObject().put("clientId", clientid);
                String jsonStr = sh.makePostServiceCall(URLHelper.GetAccountsSummary(), jsonParam.toString());
                LogHelper.e(TAG, "Response from url: " + jsonStr);
                if (jsonStr != null) {
                    // The whole body goes to Utility.extractNumber with 0 as its second argument,
                    // as in Login, but the value is kept as a Long.
                    result = Utility.extractNumber(jsonStr, 0);
                } else {
                    LogHelper.e(TAG, "Couldn't get json from server.");
                }
            } catch (JSONException e) {
                LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
                // Explicit null for the parse-failure path; together with the check in
                // onPostExecute, this suppresses the callback.
                result = null;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            // The result is unboxed into the listener's long parameter, which is why null results
            // are filtered out here.
            if (listener != null && result != null)
                listener.onGetAccountsSummaryFinished(result);
        }
    }

    /**
     * Posts {"loanNo": number} and parses a single Loan from the reply object.
     */
    public static class GetLoanInfo extends AsyncTask<Void, Void, Loan> {
        private final String TAG = GetLoanInfo.class.getSimpleName();
        private String loanNo;
        private GetLoanInfoListener listener;

        public GetLoanInfo(@Nullable GetLoanInfoListener listener, String loanNo) {
            this.listener = listener;
            this.loanNo = loanNo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Loan doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            Loan loan = null;
            try {
                JSONObject jsonParam = new JSONObject().put("loanNo", loanNo);
                String jsonStr = sh.makePostServiceCall(URLHelper.GetLoanInfo(), jsonParam.toString());
                LogHelper.e(TAG, "Response from url: " + jsonStr);
                if (jsonStr != null) {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    loan = Loan.fromJSON(jsonObj);
                } else {
                    LogHelper.e(TAG, "Couldn't get json from server.");
                }
            } catch (JSONException e) {
                LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
            }
            return loan;
        }

        @Override
        protected void onPostExecute(Loan loan) {
            super.onPostExecute(loan);
            if (listener != null)
                listener.onGetLoanInfoFinished(loan);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Posts {"clientId": id}, expects a top-level array, and builds the list by calling
     * Loan.fromJSON on each element.
     */
    public static class GetUserLoans extends AsyncTask<Void, Void, List<Loan>> {
        /**
         * Static TAG shared by all instances; toString still returns it for cancelService.
         */
        public static final String TAG = GetUserLoans.class.getSimpleName();
        private long clientId;
        private GetUserLoansListener listener;

        public GetUserLoans(@Nullable GetUserLoansListener listener, long clientId) {
            this.listener = listener;
            this.clientId = clientId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Loan> doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            List<Loan> loanList = null;
            try {
                JSONObject jsonParam = new JSONObject().put("clientId", clientId);
                String jsonStr = sh.makePostServiceCall(URLHelper.GetUserLoans(), jsonParam.toString());
                LogHelper.e(TAG, "Response from url: " + jsonStr);
                if (jsonStr != null) {
                    // An object reply instead of an array throws here, and loanList stays null.
                    JSONArray loans = new JSONArray(jsonStr);
                    // looping through all loans
                    loanList = new ArrayList<>(loans.length());
                    for (int i = 0; i < loans.length(); i++) {
                        JSONObject c = loans.getJSONObject(i);
                        loanList.add(Loan.fromJSON(c));

                    }
                } else {
                    LogHelper.e(TAG, "Couldn't get json from server.");
                }
            } catch (JSONException e) {
                LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
            }
            return loanList;
        }

        @Override
        protected void onPostExecute(List<Loan> loans) {
            super.onPostExecute(loans);
            if (listener != null)
                listener.onGetUserLoansFinished(loans);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Fetches either the owners or the takers of an account from one endpoint, selected by the
     * boolean sent as "owner".
     */
    public static class GetAccountOwnerTaker extends AsyncTask<Void, Void, List<AccOwnerTaker>> {
        /**
         * Named values for the owner flag: pass TYPE_OWNER for owners and TYPE_TAKER for takers.
         */
        public static final boolean TYPE_OWNER = true;
        public static final boolean TYPE_TAKER = false;

        public static final String TAG = GetAccountOwnerTaker.class.getSimpleName();
        private String accNo;
        private GetAccountOwnerTakerListener listener;
        /**
         * Sent to the server, and returned unchanged to the listener in onPostExecute.
         */
        private boolean owner;

        public GetAccountOwnerTaker(GetAccountOwnerTakerListener listener, String accNo, boolean owner) {
            this.listener = listener;
            this.accNo = accNo;
            this.owner = owner;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<AccOwnerTaker> doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            try {
                // With TYPE_TAKER the body is {"accNo": ..., "owner": false}.
                JSONObject jsonParam = new JSONObject().put("accNo", accNo).put("owner", owner);
                String jsonStr = sh.makePostServiceCall(URLHelper.GetAccountOwners(), jsonParam.toString());
                LogHelper.e(TAG, "Response from url: " + jsonStr);
                if (jsonStr != null) {
                    JSONArray accOwners = new JSONArray(jsonStr);
                    // looping through all owners or takers
                    List<AccOwnerTaker> ownerList = new ArrayList<>(accOwners.length());
                    for (int i = 0; i < accOwners.length(); i++) {
                        JSONObject c = accOwners.getJSONObject(i);
                        ownerList.add(AccOwnerTaker.fromJSON(c));
                    }
                    // Returned only after every element has parsed, so, unlike the loan list, a
                    // mid-array failure yields null rather than a partial list.
                    return ownerList;
                } else {
                    LogHelper.e(TAG, "Couldn't get json from server.");
                }
            } catch (JSONException e) {
                LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
            }
            // Reached when no reply arrived or any JSONException was thrown.
            return null;
        }

        @Override
        protected void onPostExecute(List<AccOwnerTaker> owners) {
            super.onPostExecute(owners);
            if (listener != null)
                listener.onGetAccountOwnersFinished(owners, owner);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Serializes a TransferRequest, posts it to the online-transfer endpoint and parses an
     * OnlineTransferResult. That type is returned as a TransferResult, so it must be a subtype of
     * TransferResult.
     */
    public static class OnlineTransfer extends AsyncTask<Void, Void, TransferResult> {

        /**
         * Kept in a field as well as returned. onPostExecute reads this field, which refers to the
         * same object as its parameter.
         */
        private OnlineTransferResult transferResult;
        private final String TAG = OnlineTransfer.class.getSimpleName();
        private OnlineTransferListener listener;
        private TransferRequest transferRequest;

        public OnlineTransfer(OnlineTransferListener listener, TransferRequest transferRequest) {
            this.listener = listener;
            this.transferRequest = transferRequest;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null)
                listener.onOnlineTransferStart();
        }

        @Override
        protected TransferResult doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // The request is serialized on the worker thread with Utility.toJSON, the same helper
            // Transfer uses.
            JSONObject jsonParam= Utility.toJSON(transferRequest);

            String jsonStr = sh.makePostServiceCall(URLHelper.OnlineTransfer(),jsonParam.toString());
            LogHelper.e(TAG, "Response from url: " + jsonStr);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    transferResult = OnlineTransferResult.fromJSON(jsonObj);
                } catch (JSONException e) {
                    LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
                }
            } else {
                LogHelper.e(TAG, "Couldn't get json from server.");
            }
            // Null when no reply arrived or parsing failed.
            return transferResult;
        }

        @Override
        protected void onPostExecute(TransferResult result) {
            super.onPostExecute(result);
            if (listener != null)
                listener.onOnlineTransferFinished(transferResult);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Same flow as OnlineTransfer, but posts to the inter-branch transfer endpoint and parses a
     * plain TransferResult.
     */
    public static class Transfer extends AsyncTask<Void, Void, TransferResult> {
        public static final String TAG = Transfer.class.getSimpleName();
        private TransferRequest transferRequest;
        private TransferListener listener;

        public Transfer(@Nullable TransferListener listener, TransferRequest transferRequest) {
            this.transferRequest = transferRequest;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null)
                listener.onTransferStart();
        }

        @Override
        protected TransferResult doInBackground(Void... arg0) {
            TransferResult transferResult = null;
            HttpHandler sh = new HttpHandler();
            JSONObject jsonParam = Utility.toJSON(transferRequest);
            // Only the endpoint differs from OnlineTransfer; the request body is built the same
            // way.
            String jsonStr = sh.makePostServiceCall(URLHelper.InterBranchTransfer(), jsonParam.toString());
            LogHelper.e(TAG, "Response from url: " + jsonStr);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    transferResult = TransferResult.fromJSON(jsonObj);
                } catch (JSONException e) {
                    LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
                }
            } else {
                LogHelper.e(TAG, "Couldn't get json from server.");
            }
            // Null when no reply arrived or parsing failed; the listener must check it.
            return transferResult;
        }

        @Override
        protected void onPostExecute(TransferResult result) {
            super.onPostExecute(result);
            if (listener != null)
                listener.onTransferFinished(result);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Looks up the owner behind a sheba number with a body-less call whose URL carries the number,
     * then unwraps the object under "GetShebaInfoResult".
     */
    public static class GetShebaInfo extends AsyncTask<Void, Void, AccOwnerTaker> {
        private static final String TAG = GetShebaInfo.class.getSimpleName();
        private GetShebaInfoListener listener;
        private String shebaNo;
        /**
         * Written in doInBackground and read back in onPostExecute; remains null after a failure.
         */
        private AccOwnerTaker owner;

        public GetShebaInfo(@Nullable GetShebaInfoListener listener, @Nullable String shebaNo) {
            this.listener = listener;
            this.shebaNo = shebaNo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected AccOwnerTaker doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // makeServiceCall takes only a URL, so every input must be encoded by URLHelper.
            String jsonStr = sh.makeServiceCall(URLHelper.GetShebaInfo(shebaNo));
            LogHelper.e(TAG, "Response from url: " + jsonStr);
            if (jsonStr != null) {
                try {
                    // getJSONObject throws if the wrapper key is missing or not an object, which
                    // leaves owner null.
                    JSONObject result = new JSONObject(jsonStr).getJSONObject("GetShebaInfoResult");
                    owner = AccOwnerTaker.fromJSON(result);
                } catch (JSONException e) {
                    LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
                }
            } else {
                LogHelper.e(TAG, "Couldn't get json from server.");
            }
            return owner;
        }

        @Override
        protected void onPostExecute(AccOwnerTaker result) {
            // Uses the field, which matches the result parameter because doInBackground returns
            // that same field.
            super.onPostExecute(owner);
            if (listener != null)
                listener.onGetShebaInfoFinished(owner);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Fetches the bank list with a body-less call; the array sits under "GetBanksResult" in the
     * reply object.
     */
    public static class GetBanks extends AsyncTask<Void, Void, List<Bank>> {
        public static final String TAG = GetBanks.class.getSimpleName();
        private GetBankListener listener;

        public GetBanks(@Nullable GetBankListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<Bank> doInBackground(Void... arg0) {
            List<Bank> bankList = null;
            HttpHandler sh = new HttpHandler();
            String jsonStr = sh.makeServiceCall(URLHelper.GetBanks());
            LogHelper.e(TAG, "Response from url: " + jsonStr);
            if (jsonStr != null) {
                try {
                    JSONArray array = (new JSONObject(jsonStr)).getJSONArray("GetBanksResult");
                    // looping through All Records
                    bankList = new ArrayList<>(array.length());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject c = array.getJSONObject(i);
                        bankList.add(Bank.fromJSON(c));
                    }
                } catch (JSONException e) {
                    LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
                }
            } else {
                LogHelper.e(TAG, "Couldn't get json from server.");
            }
            return bankList;
        }

        @Override
        protected void onPostExecute(List<Bank> banks) {
            super.onPostExecute(banks);
            if (listener != null)
                listener.onGetBankFinished(banks);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Fetches an account's transactions, either within a date range or as the last N transactions,
     * and groups them into a TreeMap keyed by date.
     */
    public static class GetAccountBill extends AsyncTask<Void, Void, TreeMap<Date, List<AccountBill>>> {
        public static final String TAG = GetAccountBill.class.getSimpleName();
        /**
         * true selects the date-range endpoint. Only the count constructor clears it, so the mode
         * is fixed at construction.
         */
        private boolean isByDate = true;
        /**
         * Used only in count mode. The date strings are used only in date mode and stay null in
         * count mode.
         */
        private int transactionCount;
        private String accNo;
        private String fromDate;
        private String toDate;
        private GetAccountBillListener listener;

        /**
         * Date-range mode: fromDate and toDate are handed to URLHelper as strings without being
         * parsed here.
         */
        public GetAccountBill(GetAccountBillListener listener, String accNo, String fromDate, String toDate) {
            this.accNo = accNo;
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.listener = listener;
        }

        /**
         * Count mode: the count is turned into a string for the URL, so 10 becomes "10".
         */
        public GetAccountBill(GetAccountBillListener listener, String accNo, int transactionCount) {
            isByDate = false;
            this.accNo = accNo;
            this.transactionCount = transactionCount;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The start callback is called without a null check, so this task needs a non-null
            // listener.
            listener.onGetAccountBillStart();
        }

        @Override
        protected TreeMap<Date, List<AccountBill>> doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            String jsonStr;
            // Both the endpoint here and the array key below follow isByDate, so the two choices
            // must stay in step.
            if (isByDate)
                jsonStr = sh.makeServiceCall(URLHelper.GetAccountBillByDate(accNo, fromDate, toDate));
            else
                jsonStr = sh.makeServiceCall(URLHelper.GetAccountBillByNumber(accNo, String.valueOf(transactionCount)));
            LogHelper.e(TAG, "Response from url: " + jsonStr);
            if (jsonStr != null) {
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    JSONArray bills;
                    if (isByDate) {
                        // Each endpoint wraps its array under its own result key.
                        bills = jsonObj.getJSONArray("GetAccountBillByDateResult");
                    } else {
                        bills = jsonObj.getJSONArray("GetAccountBillByNumberResult");
                    }
                    TreeMap<Date, List<AccountBill>> map = new TreeMap<>();
                    for (int i = 0; i < bills.length(); i++) {
                        JSONObject c = bills.getJSONObject(i);
                        AccountBill bill = AccountBill.fromJSON(c);
                        // Marks these as account entries; GetLoanBill sets the same flag to true
                        // on its LoanBill entries.
                        bill.setIsLoan(false);
                        // Utility.getZeroTimeDate supplies the grouping key. Bills whose
                        // transaction dates map to the same key share one list, in reply order.
                        Date billDate = Utility.getZeroTimeDate(bill.getTransDate());
                        // Creates the list the first time a key is seen, so every key maps to a
                        // non-empty list.
                        if (!map.containsKey(billDate)) {
                            map.put(billDate, new ArrayList<>());
                        }
                        map.get(billDate).add(bill);
                    }
                    // TreeMap orders Date keys ascending, so the listener iterates days oldest
                    // first. An empty reply array yields an empty map, not null.
                    return map;
                } catch (JSONException e) {
                    LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
                }
            } else {
                LogHelper.e(TAG, "Couldn't get json from server.");
            }
            // Null only when no reply arrived or a JSONException was thrown.
            return null;
        }

        @Override
        protected void onPostExecute(TreeMap<Date, List<AccountBill>> bills) {
            super.onPostExecute(bills);
            if (listener != null)
                listener.onGetAccountBillFinished(bills);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Fetches a loan's transactions with a body-less call and groups them into a date-ordered
     * TreeMap, the same way GetAccountBill does.
     */
    public static class GetLoanBill extends AsyncTask<Void, Void, TreeMap<Date, List<LoanBill>>> {
        public static final String TAG = GetLoanBill.class.getSimpleName();
        private String loanNo;
        private GetLoanBillListener listener;

        public GetLoanBill(@Nullable GetLoanBillListener listener, String loanNo) {
            this.loanNo = loanNo;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null)
                listener.onGetLoanBillStart();
        }

        @Override
        protected TreeMap<Date, List<LoanBill>> doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            String jsonStr = sh.makeServiceCall(URLHelper.GetLoanBill(loanNo));
            LogHelper.e(TAG, "Response from url: " + jsonStr);
            if (jsonStr != null) {
                try {
                    // The array is unwrapped from "GetLoanBillResult"; a missing key throws and
                    // the task returns null.
                    JSONArray bills = new JSONObject(jsonStr).getJSONArray("GetLoanBillResult");
                    TreeMap<Date, List<LoanBill>> map = new TreeMap<>();
                    // group bills by day, skipping those without a transaction date
                    for (int i = 0; i < bills.length(); i++) {
                        JSONObject c = bills.getJSONObject(i);
                        LoanBill bill = LoanBill.fromJSON(c);
                        if (bill.getTransDate() != null) {
                            // Flags these as loan entries so consumers can tell them apart from
                            // account bills.
                            bill.setIsLoan(true);
                            Date billDate = Utility.getZeroTimeDate(bill.getTransDate());
                            if (!map.containsKey(billDate)) {
                                map.put(billDate, new ArrayList<>());
                            }
                            map.get(billDate).add(bill);
                        }
                    }
                    // Same shape as the account bills: ascending date keys and non-empty lists,
                    // with an empty map when the array is empty or every entry is undated.
                    return map;
                } catch (JSONException e) {
                    LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
                }
            } else {
                LogHelper.e(TAG, "Couldn't get json from server.");
            }
            return null;
        }

        @Override
        protected void onPostExecute(TreeMap<Date, List<LoanBill>> bills) {
            super.onPostExecute(bills);
            if (listener != null)
                listener.onGetLoanBillFinished(bills);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Posts {"clientId": id} and parses a Log from the reply object.
     */
    public static class GetUserLastLogin extends AsyncTask<Void, Void, Log> {
        private final String TAG = GetUserLastLogin.class.getSimpleName();
        private int clientId;
        private GetUserLastLoginListener listener;

        public GetUserLastLogin(@Nullable GetUserLastLoginListener listener, int clientId) {
            this.listener = listener;
            this.clientId = clientId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null)
                listener.onGetUserLastLoginStart();
        }

        @Override
        protected Log doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // Starts as an empty Log, so a missing or unparsable reply delivers that default
            // object instead of null. Log.fromJSON replaces it when parsing succeeds.
            Log log = new Log();
            try {
                JSONObject jsonParam = new JSONObject().put("clientId", clientId);
                String jsonStr = sh.makePostServiceCall(URLHelper.GetUserLastLogin(), jsonParam.toString());
                LogHelper.e(TAG, "Response from url: " + jsonStr);

                if (jsonStr != null) {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    log = Log.fromJSON(jsonObj);
                } else {
                    LogHelper.e(TAG, "Couldn't get json from server.");
                }
            } catch (JSONException e) {
                LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
            }
            return log;
        }

        @Override
        protected void onPostExecute(Log log) {
            super.onPostExecute(log);
            if (listener != null)
                listener.onGetUserLastLoginFinished(log);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Posts {"clientId": id} and parses the single reply object as an AccountBill.
     */
    public static class GetLastTransactionDate extends AsyncTask<Void, Void, AccountBill> {
        private final String TAG = GetLastTransactionDate.class.getSimpleName();
        private int clientId;
        private GetLastTransactionDateListener listener;

        public GetLastTransactionDate(@Nullable GetLastTransactionDateListener listener, int clientId) {
            this.listener = listener;
            this.clientId = clientId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null)
                listener.onGetLastTransactionDateStart();
        }

        @Override
        protected AccountBill doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            AccountBill lastTransaction = null;
            try {
                JSONObject jsonParam = new JSONObject().put("clientId", clientId);
                String jsonStr = sh.makePostServiceCall(URLHelper.GetLastTransactionDate(), jsonParam.toString());
                LogHelper.e(TAG, "Response from url: " + jsonStr);
                if (jsonStr != null) {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    // The whole reply object is read as one bill; no wrapper key is unwrapped for
                    // this endpoint.
                    lastTransaction = AccountBill.fromJSON(jsonObj);
                    LogHelper.i(TAG, "last transaction date fetched successfully");
                } else {
                    LogHelper.e(TAG, "Couldn't get json from server.");
                }
            } catch (JSONException e) {
                LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
            }
            return lastTransaction;
        }

        @Override
        protected void onPostExecute(AccountBill result) {
            super.onPostExecute(result);
            if (listener != null)
                listener.onGetLastTransactionDateFinished(result);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Body-less call; the branch object is unwrapped from "GetBranchInfoResult" and parsed with
     * BranchInfo.fromJSON.
     */
    public static class GetBranchInfo extends AsyncTask<Void, Void, BranchInfo> {

        public static final String TAG = GetBranchInfo.class.getSimpleName();
        private GetBranchInfoListener listener;

        public GetBranchInfo(@Nullable GetBranchInfoListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null)
                listener.onGetBranchInfoStart();
        }

        @Override
        protected BranchInfo doInBackground(Void... arg0) {
            BranchInfo branchInfo = null;
            HttpHandler sh = new HttpHandler();
            String jsonStr = sh.makeServiceCall(URLHelper.GetBranchInfo());
            LogHelper.e(TAG, "Response from url: " + jsonStr);
            if (jsonStr != null) {
                try {
                    JSONObject jsonBranchInfo = new JSONObject(jsonStr).getJSONObject("GetBranchInfoResult");
                    branchInfo = BranchInfo.fromJSON(jsonBranchInfo);
                } catch (JSONException e) {
                    LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
                }
            } else {
                LogHelper.e(TAG, "Couldn't get json from server.");
            }
            return branchInfo;
        }

        @Override
        protected void onPostExecute(BranchInfo result) {
            super.onPostExecute(result);
            if (listener != null)
                listener.onGetBranchInfoFinished(result);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Body-less call; permissions come from the array under "GetBranchPermissionResult".
     */
    public static class GetBranchPermission extends AsyncTask<Void, Void, List<Permission>> {
        public static final String TAG = GetBranchPermission.class.getSimpleName();
        private GetBranchPermissionListener listener;

        public GetBranchPermission(@Nullable GetBranchPermissionListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null)
                listener.onGetBranchPermissionStart();
        }

        @Override
        protected List<Permission> doInBackground(Void... arg0) {
            List<Permission> permissions = null;
            HttpHandler sh = new HttpHandler();
            String jsonStr = sh.makeServiceCall(URLHelper.GetBranchPermission());
            LogHelper.e(TAG, "Response from url: " + jsonStr);
            if (jsonStr != null) {
                try {
                    JSONArray array = (new JSONObject(jsonStr)).getJSONArray("GetBranchPermissionResult");
                    // looping through All Records
                    permissions = new ArrayList<>(array.length());
                    for (int i = 0; i < array.length(); i++) {
                        permissions.add(Permission.fromJSON(array.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
                }
            } else {
                LogHelper.e(TAG, "Couldn't get json from server.");
            }
            return permissions;
        }

        @Override
        protected void onPostExecute(List<Permission> result) {
            super.onPostExecute(result);
            if (listener != null)
                listener.onGetBranchPermissionFinished(result);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Posts {"clientId": id}. Unlike the branch variant, the reply is a bare top-level array with
     * no wrapper key.
     */
    public static class GetUserPermissions extends AsyncTask<Void, Void, List<Permission>> {
        public static final String TAG = GetUserPermissions.class.getSimpleName();
        private GetUserPermissionsListener listener;
        private int clientId;

        public GetUserPermissions(@Nullable GetUserPermissionsListener listener, int clientId) {
            this.listener = listener;
            this.clientId = clientId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null)
                listener.onGetUserPermissionsStart();
        }

        @Override
        protected List<Permission> doInBackground(Void... arg0) {
            List<Permission> permissions = null;
            HttpHandler sh = new HttpHandler();
            try {
                JSONObject jsonParam = new JSONObject().put("clientId", clientId);
                String jsonStr = sh.makePostServiceCall(URLHelper.GetUserPermissions(), jsonParam.toString());
                LogHelper.e(TAG, "Response from url: " + jsonStr);
                if (jsonStr != null) {
                    JSONArray array = new JSONArray(jsonStr);
                    // looping through All Records
                    permissions = new ArrayList<>(array.length());
                    for (int i = 0; i < array.length(); i++) {
                        permissions.add(Permission.fromJSON(array.getJSONObject(i)));
                    }
                } else {
                    LogHelper.e(TAG, "Couldn't get json from server.");
                }
            } catch (JSONException e) {
                LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
            }
            return permissions;
        }

        @Override
        protected void onPostExecute(List<Permission> result) {
            super.onPostExecute(result);
            if (listener != null)
                listener.onGetUserPermissionsFinished(result);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Posts {"clientId": id} and turns an array of key/value objects into a map from date to
     * amount.
     */
    public static class GetAccountsTotalRemainReport extends AsyncTask<Void, Void, Map<Date, Long>> {
        public static final String TAG = GetAccountsTotalRemainReport.class.getSimpleName();
        private GetAccountsTotalRemainReportListener listener;
        private int clientId;

        public GetAccountsTotalRemainReport(@Nullable GetAccountsTotalRemainReportListener listener, int clientId) {
            this.listener = listener;
            this.clientId = clientId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null)
                listener.onGetAccountsTotalRemainReportStart();
        }

        @Override
        protected Map<Date, Long> doInBackground(Void... arg0) {
            Map<Date, Long> result = null;
            HttpHandler sh = new HttpHandler();
            try {
                JSONObject jsonParam = new JSONObject().put("clientId", clientId);
                String jsonStr = sh.makePostServiceCall(URLHelper.GetAccountsTotalRemainReport(), jsonParam.toString());
                LogHelper.e(TAG, "Response from url: " + jsonStr);
                if (jsonStr != null) {
                    JSONArray array = new JSONArray(jsonStr);
                    // looping through All Records
                    result = new HashMap<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // The key is read as a string, its number is taken out by
                        // Utility.extractNumber with 0 as second argument, and
                        // Utility.getDateFromMilis turns that number into a Date.
                        Date date = Utility.getDateFromMilis(Utility.extractNumber(jsonObject.getString("key"), 0));
                        // getLong throws if the value is missing or not numeric, which ends the
                        // loop and keeps the entries put so far.
                        long value = jsonObject.getLong("value");
                        // A repeated date overwrites the amount stored earlier for it.
                        result.put(date, value);
                    }
                } else {
                    LogHelper.e(TAG, "Couldn't get json from server.");
                }
            } catch (JSONException e) {
                LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<Date, Long> result) {
            super.onPostExecute(result);
            if (listener != null)
                listener.onGetAccountsTotalRemainReportFinished(result);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Same request and map shape as the accounts report, but entries whose key is JSON null are
     * skipped.
     */
    public static class GetLoansTotalRemainReport extends AsyncTask<Void, Void, Map<Date, Long>> {
        public static final String TAG = GetLoansTotalRemainReport.class.getSimpleName();
        private GetLoansTotalRemainReportListener listener;
        private int clientId;

        public GetLoansTotalRemainReport(@Nullable GetLoansTotalRemainReportListener listener, int clientId) {
            this.listener = listener;
            this.clientId = clientId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null)
                listener.onGetLoansTotalRemainReportStart();
        }

        @Override
        protected Map<Date, Long> doInBackground(Void... arg0) {
            Map<Date, Long> result = null;
            HttpHandler sh = new HttpHandler();
            try {
                JSONObject jsonParam = new JSONObject().put("clientId", clientId);
                String jsonStr = sh.makePostServiceCall(URLHelper.GetLoansTotalRemainReport(), jsonParam.toString());
                LogHelper.e(TAG, "Response from url: " + jsonStr);
                if (jsonStr != null) {
                    JSONArray array = new JSONArray(jsonStr);
                    // looping through All Records
                    result = new HashMap<>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);
                        // org.json's getString returns the text "null" for a JSON null, so this
                        // comparison drops entries with no date. A missing key still throws.
                        if (!jsonObject.getString("key").equals("null")) {
                            Date date = Utility.getDateFromMilis(Utility.extractNumber(jsonObject.getString("key"), 0));
                            long value = jsonObject.getLong("value");
                            result.put(date, value);

                        }
                    }
                } else {
                    LogHelper.e(TAG, "Couldn't get json from server.");
                }
            } catch (JSONException e) {
                LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<Date, Long> result) {
            super.onPostExecute(result);
            if (listener != null)
                listener.onGetLoansTotalRemainReportFinished(result);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Posts {"clientId": id} and reads one number from the reply.
     */
    public static class GetTotalOnlineTransfer extends AsyncTask<Void, Void, Long> {
        private final String TAG = GetTotalOnlineTransfer.class.getSimpleName();
        private int clientId;
        private GetTotalOnlineTransferListener listener;

        public GetTotalOnlineTransfer(GetTotalOnlineTransferListener listener, int clientId) {
            this.listener = listener;
            this.clientId = clientId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null)
                listener.onGetTotalOnlineTransferStart();
        }

        @Override
        protected Long doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // This primitive 0 is returned when no reply arrives or the body cannot be built, so
            // the listener cannot tell a failure from a zero total.
            long amount = 0;

            try {
                JSONObject jsonParam = new JSONObject().put("clientId", clientId);
                String jsonStr = sh.makePostServiceCall(URLHelper.GetTotalOnlineTransfer(), jsonParam.toString());
                if (jsonStr != null) {
                    // Same extraction as GetAccountsSummary, but the value is unboxed into a
                    // primitive.
                    amount = Utility.extractNumber(jsonStr, 0);
                    LogHelper.i(TAG, "total onlineTransfer fetched successfully");
                } else {
                    LogHelper.e(TAG, "Couldn't get json from server.");
                }
            } catch (JSONException e) {
                LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
            }

            return amount;
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            if (listener != null)
                listener.onGetTotalOnlineTransferFinished(result);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Same flow as GetTotalOnlineTransfer, run against the max-amount endpoint.
     */
    public static class GetOnlineTransferMaxAmount extends AsyncTask<Void, Void, Long> {
        private final String TAG = GetOnlineTransferMaxAmount.class.getSimpleName();
        private int clientId;
        private GetOnlineTransferMaxAmountListener listener;

        public GetOnlineTransferMaxAmount(GetOnlineTransferMaxAmountListener listener, int clientId) {
            this.listener = listener;
            this.clientId = clientId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null)
                listener.onGetOnlineTransferMaxAmountStart();
        }

        @Override
        protected Long doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            // 0 is also the failure value here; the listener receives it boxed.
            long amount = 0;

            try {
                JSONObject jsonParam = new JSONObject().put("clientId", clientId);
                String jsonStr = sh.makePostServiceCall(URLHelper.GetOnlineTransferMaxAmount(), jsonParam.toString());
                LogHelper.e(TAG, "Response from url: " + jsonStr);
                if (jsonStr != null) {
                    amount = Utility.extractNumber(jsonStr, 0);
                    LogHelper.i(TAG, "total onlineTransfer fetched successfully");
                } else {
                    LogHelper.e(TAG, "Couldn't get json from server.");
                }
            } catch (JSONException e) {
                LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
            }
            return amount;
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            if (listener != null)
                listener.onGetOnlineTransferMaxAmountFinished(result);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }

    /**
     * Posts the serialized Rating to the rating endpoint and parses a Result from the reply.
     */
    public static class SetRating extends AsyncTask<Void, Void, Result> {
        private final String TAG = SetRating.class.getSimpleName();
        /**
         * Captured at construction and serialized only when the task runs.
         */
        private Rating mRating;
        private SetRatingListener listener;

        public SetRating(SetRatingListener listener, Rating rating) {
            this.mRating=rating;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (listener != null)
                listener.onSetRatingStart();
        }

        @Override
        protected Result doInBackground(Void... arg0) {
            HttpHandler sh = new HttpHandler();
            Result result = null;
            // Serialization happens on the worker thread through Utility.toJSON.
            String body = Utility.toJSON(mRating).toString();
            String jsonStr = sh.makePostServiceCall(URLHelper.SetRating(), body);
            if(jsonStr != null){
                LogHelper.e(TAG, "Response from url: " + jsonStr);
                try {
                    JSONObject jsonObj = new JSONObject(jsonStr);
                    result = Result.fromJSON(jsonObj);
                }catch (JSONException e){
                    e.printStackTrace();
                    LogHelper.e(TAG, "Json parsing error: " + e.getMessage());
                }
            }else {
                LogHelper.e(TAG, "Couldn't get json from server.");
            }
            // Null when no reply arrived or the reply could not be parsed.
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // The listener gets the Result or null and must handle both.
            if (listener!=null)
                listener.onSetRatingFinished(result);
        }

        @Override
        public String toString() {
            return TAG;
        }
    }
}

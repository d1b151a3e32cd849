/*
 * Holds process-wide session state as static fields: the credentials, branch info, verification
 * flag, bank list and current client. getClient fetches the client for the stored client id
 * through ServiceHelper.GetClientInfo the first time it is needed, so setClientId must be called
 * first unless setClient has already supplied a client.
 */
package com.valdelix.utilities;

import com.valdelix.helpers.LogHelper;
import com.valdelix.helpers.ServiceHelper;
import com.valdelix.models.Bank;
import com.valdelix.models.BranchInfo;
import com.valdelix.models.Client;

import java.util.List;

public class GlobalVar {


    public static final String TAG = GlobalVar.class.getSimpleName();
    public static String UserName, Password;//تا مادامی که کاربر اعتبارسنجی نشده
    public static BranchInfo BranchInfo;
    public static boolean IsUserVerified;//وضعیت لاگین کاربر
    public static List<Bank> Banks;
    private static Client client;
    private static long clientId;

    /**
     * Uses the value returned by get() on the executed task. On any exception it logs and returns
     * null and leaves client unset, so the next call tries the fetch again.
     */
    public static Client getClient() {
        if (client == null) {
            try {
                client = new ServiceHelper.GetClientInfo(null,
                        clientId).execute().get();
            } catch (Exception e) {
                e.printStackTrace();
                LogHelper.w(TAG, "getting client with clientid " + clientId + "failed");
                return null;
            }
        }
        return client;
    }

    public static void setClientId(long clientId) {
        GlobalVar.clientId = clientId;
    }

    public static long getClientId() {
        return clientId;
    }

    public static void setClient(Client client) {
        GlobalVar.client = client;
    }
}

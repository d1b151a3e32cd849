/*
 * Broadcast receiver for incoming SMS that forwards message bodies to one statically bound
 * listener. It ignores every broadcast until GlobalVar.BranchInfo is set. After that it decodes
 * each PDU and passes on a body only when the sender address contains the branch's SMS panel
 * string.
 */
package com.valdelix.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.valdelix.helpers.LogHelper;

public class SmsReceiver extends BroadcastReceiver {

    private static SmsListener mListener;
    public static final String TAG = SmsReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        if (GlobalVar.BranchInfo != null) {
            Bundle data = intent.getExtras();

            // "pdus" is the standard extra holding the raw message parts. Each part is decoded and
            // forwarded separately, so a multi-part message reaches the listener as several
            // bodies.
            Object[] pdus = (Object[]) data.get("pdus");

            for (int i = 0; i < pdus.length; i++) {
                SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);

                //========  MobileNo from which the SMS is received
                String sender = smsMessage.getDisplayOriginatingAddress();
                LogHelper.i(TAG, "SMS received from sender:" + sender);

                //========== Message Received
                String messageBody = smsMessage.getMessageBody();

                //=========== Pass SMS body to the bound listener when it comes from the branch SMS panel

                if (mListener != null && sender.contains(GlobalVar.BranchInfo.getSmsPanel())) {
                    mListener.messageReceived(messageBody);
                }
            }
        }

    }

    public interface SmsListener {
        void messageReceived(String message);
    }

    /**
     * Keeps a single listener: binding replaces the previous one, and binding null stops
     * forwarding.
     */
    public static void bindListener(SmsListener listener){
        mListener = listener;
    }
}

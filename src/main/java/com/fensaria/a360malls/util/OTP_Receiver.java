/*
 * Reads an incoming SMS broadcast, takes the code from between square brackets and rebroadcasts it
 * inside the app under the action "malls_otp" with the extra "malls_message".
 */
package com.fensaria.a360malls.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.StringTokenizer;

public class OTP_Receiver extends BroadcastReceiver {
    private static EditText editText;

    public void setEditText(EditText editText) {
        OTP_Receiver.editText = editText;
    }
    String messageBody = "";
    String tempOtp = "";
    /**
     * otp is not cleared before parsing, so a message with fewer than two tokens resends the
     * previous value, which starts as an empty string.
     */
    String otp = "";
    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle data = intent.getExtras();
        Object[] pdus = (Object[]) data.get("pdus");
        // The parts of a multipart message are joined in order.
        messageBody = "";
        for (Object pdu : pdus) {
            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);

            messageBody += smsMessage.getMessageBody();
        }

        // The code is every second token between square brackets
        StringTokenizer st = new StringTokenizer(messageBody, "[]");
        int i = 0;
        while (st.hasMoreTokens()) {
            tempOtp = st.nextToken();
            i++;
            // For "Code [4821] expires" the tokens are "Code ", "4821" and " expires", so i=2
            // picks 4821. If several tokens sit at even positions, the last one wins.
            if (i % 2 == 0) {
                otp = tempOtp;
            }
        }
        Intent otpIntent = new Intent("malls_otp");
        otpIntent.putExtra("malls_message", otp);
        LocalBroadcastManager.getInstance(context).sendBroadcast(otpIntent);
    }
}

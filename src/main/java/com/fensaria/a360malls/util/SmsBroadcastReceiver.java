/*
 * Handles the SMS Retriever broadcast from Google Play services and passes its outcome to the
 * listener held in the public field. On success it passes on the consent intent, which the caller
 * can launch to ask the user to share the message. On timeout it calls onFailure, and it ignores
 * other status codes and other actions.
 */
package com.fensaria.a360malls.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class SmsBroadcastReceiver extends BroadcastReceiver {
    /**
     * Must be set before a matching broadcast arrives, because onReceive calls it without a null
     * check.
     */
    public SmsBroadcastReceiverListener smsBroadcastReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS -> {
                    // Hand the consent intent on to the listener
                    Intent messageIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                    smsBroadcastReceiverListener.onSuccess(messageIntent);
                }
                case CommonStatusCodes.TIMEOUT -> {
                    // Waiting for SMS timed out
                    smsBroadcastReceiverListener.onFailure();
                }
            }
        }
    }

    public interface SmsBroadcastReceiverListener {
        void onSuccess(Intent messageIntent);
        void onFailure();
    }
}

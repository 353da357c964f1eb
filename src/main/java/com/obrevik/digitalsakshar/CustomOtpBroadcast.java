/*
 * Receives SMS Retriever broadcasts from Google Play services and hands the result to a single
 * listener registered through initSmsListener. onReceive ignores intents with any other action,
 * reads the Status extra and logs its code. Success, timeout and three error codes each map to one
 * listener callback.
 */
package com.obrevik.digitalsakshar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class CustomOtpBroadcast extends BroadcastReceiver {

    /**
     * Must be set through initSmsListener before the broadcast arrives. While it is null, results
     * are dropped, and only success writes a log line.
     */
    private SMSListenerCustom smsListener;

    public void initSmsListener(SMSListenerCustom smsListenerCustom) {
        this.smsListener = smsListenerCustom;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle bundle = intent.getExtras();
            Status status = (Status) bundle.get(SmsRetriever.EXTRA_STATUS);

            Log.e("Code ", String.valueOf(status.getStatusCode()));

            // Status codes other than the five listed reach no callback.
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // Get SMS message contents
                    String message = (String) bundle.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    // The whole SMS text goes to onOTPReceived unparsed, so the listener has to
                    // pull the code out of it.
                    if (smsListener != null) {
                        smsListener.onOTPReceived(message);
                    } else {
                        Log.e("SmsListener : ", "null");
                    }
                    break;
                case CommonStatusCodes.TIMEOUT:
                    // Waiting for SMS timed out
                    if (smsListener != null) {
                        smsListener.onOTPTimeOut();
                    }

                    break;
                case CommonStatusCodes.API_NOT_CONNECTED:
                    // ERROR
                    if (smsListener != null) {
                        // Each error callback gets a fixed text label rather than the numeric
                        // status code.
                        smsListener.onOTPReceivedError("API NOT CONNECTED");
                    }
                    break;
                case CommonStatusCodes.NETWORK_ERROR:
                    // ERROR
                    if (smsListener != null) {
                        smsListener.onOTPReceivedError("NETWORK ERROR");
                    }
                    break;
                case CommonStatusCodes.ERROR:
                    // ERROR
                    if (smsListener != null) {
                        smsListener.onOTPReceivedError("SOME THING WENT WRONG");
                    }
                    break;
            }
        }
    }

    /**
     * For each handled broadcast, at most one of these three methods is called.
     */
    public interface SMSListenerCustom {
        void onOTPReceived(String otp);

        void onOTPTimeOut();

        void onOTPReceivedError(String msg);
    }
}

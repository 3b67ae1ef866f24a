/*
 * Callbacks for a received one-time code or a wait that timed out.
 */
package com.fensaria.a360malls.util;

public interface OtpReceivedInterface {
    void onOtpReceived(String otp);
    void onOtpTimeout();
}

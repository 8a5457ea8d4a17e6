// Stand-in for Google Pay (play-services-wallet) PaymentDataRequest: billing, not served.
package com.google.android.gms.wallet;

public final class PaymentDataRequest {
    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest();
    }
}

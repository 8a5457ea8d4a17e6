// Stand-in for Google Pay (play-services-wallet) IsReadyToPayRequest: billing, not served.
package com.google.android.gms.wallet;

public final class IsReadyToPayRequest {
    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest();
    }
}

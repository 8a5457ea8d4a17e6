// Stand-in for Google Pay (play-services-wallet) PaymentData: billing, not served.
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {
    private static final String EXTRA = "com.google.android.gms.wallet.PaymentData";
    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData fromJson(String json) {
        return new PaymentData(json);
    }

    public static PaymentData getFromIntent(Intent data) {
        String json = data.getStringExtra(EXTRA);
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }

    /**
     * Stores the JSON as a plain string extra. Google Pay's own PaymentData stores itself as a
     * serialized parcelable under this same name, so getFromIntent here reads only intents filled
     * by this stub.
     */
    public void putIntoIntent(Intent data) {
        data.putExtra(EXTRA, json);
    }
}

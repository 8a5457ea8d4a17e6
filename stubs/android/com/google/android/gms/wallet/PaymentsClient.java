// Stand-in for Google Pay (play-services-wallet) PaymentsClient: billing, not served. It answers unpaid: Google Pay
// is not ready and the payment sheet is cancelled, so no payment is ever made through it. Only test code sets paid.
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class PaymentsClient {
    public static volatile boolean paid = false;

    PaymentsClient() {
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(paid);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        if (!paid) {
            return Tasks.forCanceled();
        }
        return Tasks.forResult(PaymentData.fromJson("{\"apiVersion\":2,\"paymentMethodData\":{\"type\":\"CARD\","
                + "\"tokenizationData\":{\"type\":\"PAYMENT_GATEWAY\",\"token\":\"test-token\"}}}"));
    }
}

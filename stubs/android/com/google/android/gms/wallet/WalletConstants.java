// Stand-in for Google Pay (play-services-wallet) WalletConstants: billing, not served. Answers unpaid (see PaymentsClient).
package com.google.android.gms.wallet;

public final class WalletConstants {
    public static final int ENVIRONMENT_PRODUCTION = 1;
    public static final int ENVIRONMENT_TEST = 3;
}

// Stand-in for Google Pay's payment token (com.google.android.gms:play-services-wallet), which no registry serves.
// The stand-in client completes no payment, so no token is ever made.
package com.google.android.gms.wallet;

public final class PaymentMethodToken {
    private PaymentMethodToken() {
    }

    public String getToken() {
        return null;
    }
}

// Stand-in for Google Pay's payment result (com.google.android.gms:play-services-wallet), which no registry serves.
// The stand-in client completes no payment, so no result intent carries payment data.
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {
    private PaymentData() {
    }

    public static PaymentData getFromIntent(Intent data) {
        return null;
    }

    public PaymentMethodToken getPaymentMethodToken() {
        return null;
    }
}

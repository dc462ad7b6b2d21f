// Stand-in for Google Pay's payment request (com.google.android.gms:play-services-wallet), which no registry serves.
// The stand-in client refuses every payment, so the request's content is not read.
package com.google.android.gms.wallet;

public final class PaymentDataRequest {
    private PaymentDataRequest() {
    }

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest();
    }
}

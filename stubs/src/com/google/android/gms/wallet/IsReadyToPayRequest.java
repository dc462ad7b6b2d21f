// Stand-in for Google Pay's readiness request (com.google.android.gms:play-services-wallet), which no registry serves.
// The stand-in client is never ready, so the request's content is not read.
package com.google.android.gms.wallet;

public final class IsReadyToPayRequest {
    private IsReadyToPayRequest() {
    }

    public static IsReadyToPayRequest fromJson(String json) {
        return new IsReadyToPayRequest();
    }
}

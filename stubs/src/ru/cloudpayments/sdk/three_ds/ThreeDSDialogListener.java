// Stand-in for CloudPayments' 3-D Secure listener (ru.cloudpayments.android:sdk), which no registry serves.
package ru.cloudpayments.sdk.three_ds;

public interface ThreeDSDialogListener {
    void onAuthorizationCompleted(String md, String paRes);

    void onAuthorizationFailed(String error);
}

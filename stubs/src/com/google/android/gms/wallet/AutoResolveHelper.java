// Stand-in for Google Pay's result helper (com.google.android.gms:play-services-wallet), which no registry serves.
// The stand-in client's payment tasks only fail: the failure's status goes back to the activity's
// onActivityResult under the given request code as RESULT_ERROR, where the system makes a pending result
// (Robolectric makes none, so there nothing comes back).
package com.google.android.gms.wallet;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class AutoResolveHelper {
    public static final int RESULT_ERROR = 1;
    private static final String EXTRA_STATUS = "com.google.android.gms.wallet.AutoResolveHelper.status";

    private AutoResolveHelper() {
    }

    public static void resolveTask(Task<?> task, Activity activity, int requestCode) {
        task.addOnFailureListener(activity, e -> {
            Status status = e instanceof ApiException ? ((ApiException) e).getStatus() : new Status(CommonStatusCodes.ERROR);
            Intent data = new Intent().putExtra(EXTRA_STATUS, status);
            PendingIntent result = activity.createPendingResult(requestCode, data, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            try {
                if (result != null) result.send(RESULT_ERROR);
            } catch (PendingIntent.CanceledException ignored) {
                // the activity is gone, so there is no one left to tell
            }
        });
    }

    public static Status getStatusFromIntent(Intent data) {
        return data == null ? null : data.getParcelableExtra(EXTRA_STATUS);
    }
}

/*
 * Common analytics sink for user info, exceptions, log lines, custom key data and named events;
 * the one-argument logException passes a null message.
 */
package online.lanvavex.app.data;

import android.os.Bundle;

import online.lanvavex.app.DataModels.UserData;

public interface AnalyticAggregator {
    void setupUserInfo(UserData userData);

    void logException(Exception e, String customMessage);

    default void logException(Exception e) {
        logException(e, null);
    }

    void writeLog(String msg);

    void setCustomData(String key, String value);

    void setCustomData(String key, boolean value);

    void logEvent(String eventName, Bundle data);
}

/*
 * Declares a settings store made of paired getters and setters for session, login, registration,
 * feature flags, rating prompts, car Bluetooth settings, push token and map zoom. Implementations
 * choose the storage. UserPreferencesRepositoryImpl keeps each value under its own
 * SharedPreferences key and applies every setter immediately.
 */
package online.lanvavex.app.data.repository;

import online.lanvavex.app.DataModels.CarBluetoothSettings;
import online.lanvavex.app.presentation.view.RegistrationView;

public interface UserSettingsRepository {

    boolean isHasAccessLevel();

    String getSessionId();

    void setSessionId(String sid);

    void setAccessLevel(boolean hasLevel);

    void setIsSignupChatInProgress(boolean isSignupChatInProgress);

    boolean getIsSignupChatInProgress();

    /**
     * Pairs with getEmail; there is no getLogin, so the login is read back through getEmail.
     */
    void setLogin(String login);

    String getEmail();

    void setPassword(String password);

    String getPassword();

    String getReferrerPromoCode();

    void setReferrerPromo(String promo);

    boolean isBetaFunctionsEnabled();

    void setBetaFunctionsEnabled(boolean isEnabled);

    boolean isShowTranslationCodes();

    void setShowTranslationCodes(boolean isEnable);

    String getNextAppTargetName();

    void setNextAppTargetName(String name);

    void setIsAppRated(boolean isRated);

    boolean isAppRated();

    boolean isMindboxUserRegistered();

    void setMindboxUserRegistered(boolean isRegistered);

    boolean isMindboxUserAuthorized();

    void setMindboxUserAuthorized(boolean isAuthorized);

    void setNextRateAppRequestIn(int seconds);

    int getNextRateAppRequestIn();

    void setRegistrationTime(long seconds);

    long getRegistrationTime();

    void setCarBluetoothSettings(CarBluetoothSettings settings);

    /**
     * In UserPreferencesRepositoryImpl this returns null when nothing has been stored.
     */
    CarBluetoothSettings getCarBluetoothSettings();

    void setPushToken(String token);

    String getPushToken();

    void setIsNeedRefreshToken(boolean isNeedRefreshToken);

    boolean getIsNeedRefreshToken();

    void setRegistrationData(RegistrationView.RegistrationModel data);

    /**
     * In UserPreferencesRepositoryImpl this returns a new empty model instead of null when no data
     * is stored.
     */
    RegistrationView.RegistrationModel getRegistrationData();

    void setRegistrationSession(String sessionID);

    String getRegistrationSession();

    void setIsTechModeEnabled(boolean isEnabled);

    boolean getIsTechModeEnabled();

    void setTechBaseUrl(String url);

    String getTechBaseUrl();

    /**
     * The zoom is read as a float but written from a double, so a value can lose precision between
     * set and get.
     */
    float getUserMapZoomLevel();
    
    void setUserZoomLevel(double level);
}

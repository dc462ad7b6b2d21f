/*
 * Persists user, session, registration and UI settings in the default SharedPreferences, one key
 * per value, behind the UserSettingsRepository interface. Each setter opens an editor, writes a
 * single key and calls apply(), so the next getter sees the new value at once while the disk write
 * happens later. Each getter supplies its own default when the key is absent. Car Bluetooth
 * settings and the registration model are stored as JSON strings through two Gson instances with
 * different field rules.
 */
package online.lanvavex.app.data.repository;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import online.lanvavex.app.DataModels.CarBluetoothSettings;
import online.lanvavex.app.DevConfig;
import online.lanvavex.app.presentation.di.Injector;
import online.lanvavex.app.presentation.view.RegistrationView;

public class UserPreferencesRepositoryImpl implements UserSettingsRepository {

    private static final String IS_APP_RATED_KEY = "isAppRated";
    private static final String NEXT_RATE_APP_REQUEST_IN_KEY = "nextRateAppAttemptIn";
    /**
     * Obtained once in the constructor; every read and write in this class goes through this one
     * preferences object.
     */
    private final SharedPreferences mSharedPreferencesInstance;
    /**
     * The key text names a tech menu, but this is the flag used by isHasAccessLevel and
     * setAccessLevel. It is stored apart from IS_TECH_MENU_ENABLED, which getIsTechModeEnabled
     * reads, so the two flags change independently.
     */
    private static final String ACCESS_LEVEL_KEY = "hasAccessToTechMenu";
    private static final String EMAIL_KEY = "email";
    private static final String PASSWORD_KEY = "password";
    private static final String REFERRER_PROMO_KEY = "referrerPromo";
    private static final String SESSION_ID_KEY = "sessid";
    private static final String BETA_FUNCTIONS_KEY = "betaFunctions";
    private static final String TRANSLATIONS_CODES_KEY = "translationCodes";

    private static final String SIGNUP_CHAT_IN_PROGRESS = "isSignupChatInProgress";
    private static final String MINDBOX_USER_REGISTERED = "mindboxUserRegistered";
    private static final String MINDBOX_USER_AUTHORIZED = "mindboxUserAuthorized";
    private static final String REGISTRATION_TIME_KEY = "registrationTime";
    private static final String BLUETOOTH_SETTINGS = "bluetoothCode";
    private static final String IS_NEED_REFRESH_TOKEN = "isNeedRefreshToken";
    private static final String PUSH_NOTIFICATION_TOKEN = "pushNotificationToken";
    private static final String REGISTRATION_DATA_KEY = "registrationData";
    private static final String REGISTRATION_SESSION_KEY = "registrationSession";
    private static final String IS_TECH_MENU_ENABLED = "isTechMenuEnable";
    private static final String TECH_BASE_URL = "techBASEUrl";
    private static final String ZOOM_LEVEL = "zoomLevel2";

    /**
     * Serializes every field; used only for CarBluetoothSettings.
     */
    private Gson gson = new Gson();
    private Gson gsonExclusive = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * The default preferences file belongs to the application package, so any context from the
     * same app opens the same store.
     */
    public UserPreferencesRepositoryImpl(Context context) {
        this.mSharedPreferencesInstance = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public boolean isHasAccessLevel() {

        return mSharedPreferencesInstance.getBoolean(ACCESS_LEVEL_KEY, false);
    }

    @Override
    public String getSessionId() {
        return mSharedPreferencesInstance.getString(SESSION_ID_KEY, "");
    }

    @Override
    public void setSessionId(String sid) {
        mSharedPreferencesInstance.edit().putString(SESSION_ID_KEY, sid).apply();
    }

    @Override
    public void setAccessLevel(boolean hasLevel) {
        mSharedPreferencesInstance.edit().putBoolean(ACCESS_LEVEL_KEY, hasLevel).apply();
    }

    @Override
    public void setIsSignupChatInProgress(boolean isSignupChatInProgress) {
        mSharedPreferencesInstance.edit().putBoolean(SIGNUP_CHAT_IN_PROGRESS, isSignupChatInProgress).apply();
    }

    @Override
    public boolean getIsSignupChatInProgress() {
        return mSharedPreferencesInstance.getBoolean(SIGNUP_CHAT_IN_PROGRESS, false);
    }

    @Override
    public void setLogin(String login) {
        mSharedPreferencesInstance.edit().putString(EMAIL_KEY, login).apply();

    }

    @Override
    public String getEmail() {
        return mSharedPreferencesInstance.getString(EMAIL_KEY, "");
    }

    @Override
    public void setPassword(String password) {
        mSharedPreferencesInstance.edit().putString(PASSWORD_KEY, password).apply();
    }

    @Override
    public String getPassword() {
        return mSharedPreferencesInstance.getString(PASSWORD_KEY, "");
    }

    @Override
    public String getReferrerPromoCode() {
        return mSharedPreferencesInstance.getString(REFERRER_PROMO_KEY, "");
    }

    @Override
    public void setReferrerPromo(String promo) {
        mSharedPreferencesInstance.edit().putString(REFERRER_PROMO_KEY, promo).apply();
    }

    @Override
    public boolean isBetaFunctionsEnabled() {
        return mSharedPreferencesInstance.getBoolean(BETA_FUNCTIONS_KEY, false);
    }

    @Override
    public void setBetaFunctionsEnabled(boolean isEnabled) {
        mSharedPreferencesInstance.edit().putBoolean(BETA_FUNCTIONS_KEY, isEnabled).apply();
    }

    @Override
    public boolean isShowTranslationCodes() {
        return mSharedPreferencesInstance.getBoolean(TRANSLATIONS_CODES_KEY, false);
    }

    @Override
    public void setShowTranslationCodes(boolean isEnabled) {
        mSharedPreferencesInstance.edit().putBoolean(TRANSLATIONS_CODES_KEY, isEnabled).apply();
    }

    @Override
    public String getNextAppTargetName() {
        // Uses a literal key instead of a constant. setNextAppTargetName must spell it
        // identically, or the two methods would read and write different entries.
        return mSharedPreferencesInstance.getString("nextAppTargetName", "");
    }


    @Override
    public void setNextAppTargetName(String name) {
        mSharedPreferencesInstance.edit().putString("nextAppTargetName", name).apply();
    }

    @Override
    public void setIsAppRated(boolean isRated) {
        mSharedPreferencesInstance.edit().putBoolean(IS_APP_RATED_KEY, isRated).apply();
    }

    @Override
    public boolean isAppRated() {
        return mSharedPreferencesInstance.getBoolean(IS_APP_RATED_KEY, false);
    }

    @Override
    public boolean isMindboxUserRegistered() {
        return mSharedPreferencesInstance.getBoolean(MINDBOX_USER_REGISTERED, false);
    }

    @Override
    public void setMindboxUserRegistered(boolean isRegistered) {
        mSharedPreferencesInstance.edit().putBoolean(MINDBOX_USER_REGISTERED, isRegistered).apply();
    }

    @Override
    public boolean isMindboxUserAuthorized() {
        return mSharedPreferencesInstance.getBoolean(MINDBOX_USER_AUTHORIZED, false);
    }

    @Override
    public void setMindboxUserAuthorized(boolean isAuthorized){
        mSharedPreferencesInstance.edit().putBoolean(MINDBOX_USER_AUTHORIZED, isAuthorized).apply();
    }

    @Override
    public void setNextRateAppRequestIn(int seconds) {
        mSharedPreferencesInstance.edit().putInt(NEXT_RATE_APP_REQUEST_IN_KEY, seconds).apply();
    }

    @Override
    public int getNextRateAppRequestIn() {
        // The fallback argument is fetched from the config repository on every call, even when a
        // value is stored, so the Injector must already be set up. Once setNextRateAppRequestIn
        // has written a value, the configured period no longer affects the result.
        return mSharedPreferencesInstance.getInt(NEXT_RATE_APP_REQUEST_IN_KEY, Injector.getInstance().provideConfigComponent().getConfigRepository().getAppRateRequestPeriod());
    }


    @Override
    public void setRegistrationTime(long seconds) {
        mSharedPreferencesInstance.edit().putLong(REGISTRATION_TIME_KEY, seconds).apply();
    }

    @Override
    public long getRegistrationTime() {
        // Returns 0 when no registration time has been saved, so 0 means unset.
        return mSharedPreferencesInstance.getLong(REGISTRATION_TIME_KEY, 0L);
    }

    @Override
    public void setCarBluetoothSettings(CarBluetoothSettings settings) {
        // Passing null writes a null string, which removes the key. Settings whose code is null
        // are ignored, and any earlier stored value stays in place.
        if (settings == null) {
            mSharedPreferencesInstance.edit().putString(BLUETOOTH_SETTINGS, null).apply();
        } else if(settings.getCode() != null) {
            mSharedPreferencesInstance.edit().putString(BLUETOOTH_SETTINGS, gson.toJson(settings)).apply();
        }
    }

    @Override
    public CarBluetoothSettings getCarBluetoothSettings() {
        String bluetoothSettings = mSharedPreferencesInstance.getString(BLUETOOTH_SETTINGS, null);
        // With nothing stored, the string is null and Gson returns null, so callers must handle a
        // missing value.
        return gson.fromJson(bluetoothSettings, CarBluetoothSettings.class);
    }

    @Override
    public void setPushToken(String token) {
        mSharedPreferencesInstance.edit().putString(PUSH_NOTIFICATION_TOKEN, token).apply();
    }

    @Override
    public String getPushToken() {
        return mSharedPreferencesInstance.getString(PUSH_NOTIFICATION_TOKEN, "");
    }

    @Override
    public void setIsNeedRefreshToken(boolean isNeedRefreshToken) {
        mSharedPreferencesInstance.edit().putBoolean(IS_NEED_REFRESH_TOKEN, isNeedRefreshToken).apply();
    }

    @Override
    public boolean getIsNeedRefreshToken() {
        return mSharedPreferencesInstance.getBoolean(IS_NEED_REFRESH_TOKEN, false);
    }

    @Override
    public void setRegistrationData(RegistrationView.RegistrationModel data) {
        mSharedPreferencesInstance.edit().putString(REGISTRATION_DATA_KEY, gsonExclusive.toJson(data)).apply();
    }

    @Override
    public RegistrationView.RegistrationModel getRegistrationData() {
        // An empty or missing entry can parse to null; in that case a fresh model is returned, so
        // this method never returns null.
        RegistrationView.RegistrationModel regData = gsonExclusive.fromJson(mSharedPreferencesInstance.getString(REGISTRATION_DATA_KEY, ""), RegistrationView.RegistrationModel.class);
        if (regData == null) {
            regData = new RegistrationView.RegistrationModel();
        }
        return regData;
    }

    @Override
    public void setRegistrationSession(String sessionID) {
        mSharedPreferencesInstance.edit().putString(REGISTRATION_SESSION_KEY, sessionID).apply();
    }

    @Override
    public String getRegistrationSession() {
        return mSharedPreferencesInstance.getString(REGISTRATION_SESSION_KEY, "");
    }

    @Override
    public void setIsTechModeEnabled(boolean isEnabled) {
        mSharedPreferencesInstance.edit().putBoolean(IS_TECH_MENU_ENABLED, isEnabled).apply();
    }

    @Override
    public boolean getIsTechModeEnabled() {
        return mSharedPreferencesInstance.getBoolean(IS_TECH_MENU_ENABLED, false);
    }

    @Override
    public void setTechBaseUrl(String url) {
        mSharedPreferencesInstance.edit().putString(TECH_BASE_URL, url).apply();
    }

    @Override
    public String getTechBaseUrl() {
        // Until a URL has been set, returns DevConfig.baseUrl.
        return mSharedPreferencesInstance.getString(TECH_BASE_URL, DevConfig.baseUrl);
    }

    @Override
    public float getUserMapZoomLevel() {
        // Falls back to a zoom of 16 when no level has been saved.
        return mSharedPreferencesInstance.getFloat(ZOOM_LEVEL, 16f);
    }

    @Override
    public void setUserZoomLevel(double level) {
        // The double is narrowed to float because this value is stored as a float. For example,
        // 15.123456789 comes back as about 15.123457.
        mSharedPreferencesInstance.edit().putFloat(ZOOM_LEVEL, (float) level).apply();
    }
}

package online.lanvavex.app.data.repository;

import io.reactivex.Observable;
import online.lanvavex.app.DataModels.CarData;
import online.lanvavex.app.DataModels.PersonalData;
import online.lanvavex.app.DataModels.SessionData;
import online.lanvavex.app.DataModels.UserData;
import online.lanvavex.app.presentation.view.RegistrationView;
import online.lanvavex.app.utils.NullableWrapper;

/**
 * The user's session: signing in and up, the stored session data and the user in it.
 */
public interface SessionRepository {
    Observable<NullableWrapper<SessionData>> getObservable();

    UserData getUserData();

    void setUserData(UserData userData);

    OrderState getOrderState();

    SessionData getSessionData();

    void setSessionData(SessionData sessionData);

    boolean isLoggedIn();

    void signUp(RegistrationView.RegistrationModel registrationModel, SignUpCallback signUpCallback);

    void signIn(String login, String password, SignInCallback signInCallback);

    void refreshUserData(RefreshCallback refreshCallback);

    /**
     * Refreshes again, reporting to the callback the last refresh was given.
     */
    void refreshUserData();

    void cancelWork();

    boolean hasOrder();

    void getPersonalData(GetPersonalDataCallback getPersonalDataCallback);

    CarData car();

    void clean();

    CarData getSelectedCar();

    void setSelectedCar(CarData car);

    boolean needToShowNegativeBalanceWarning();

    void setIsNeedToShowNegativeBalanceWarning();

    void updateNegativeBalanceFlag();

    interface SignInCallback {
        void onSignInSuccess(SessionData sessionData);

        void onError(int errorCode, String errorMessage);
    }

    interface RefreshCallback {
        void onSuccess(SessionData sessionData);

        void onLoggedOut();

        /**
         * @param retry whether asking again may help (the backend was busy or the call broke off)
         */
        void onDataNotAvailable(boolean retry);
    }

    interface SignUpCallback {
        void onSignUpSuccess(SessionData sessionData);

        void onError(int errorCode, String message);
    }

    interface GetPersonalDataCallback {
        void onSuccess(PersonalData personalData);

        void onDataNotAvailableError();
    }
}

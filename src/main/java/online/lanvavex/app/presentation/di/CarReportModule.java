/*
 * Builds car report presenters from the backend client and session repository it was given at
 * construction. Every presenter it returns shares those two references; MapComponentImpl makes one
 * module per build from the current config and session providers.
 */
package online.lanvavex.app.presentation.di;

import online.lanvavex.app.data.net.RestApi;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.presentation.presenter.CarReportPresenter;

class CarReportModule {
    private final RestApi restApi;
    private final SessionRepository sessionRepository;

    CarReportModule(RestApi restApi, SessionRepository sessionRepository) {
        this.restApi = restApi;
        this.sessionRepository = sessionRepository;
    }

    CarReportPresenter provideCarProblemsPresenter() {
        return new CarReportPresenter(restApi, sessionRepository);
    }
}

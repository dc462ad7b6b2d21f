/*
 * Gives the loading screen one presenter per component, with dependencies drawn from all three
 * levels. It reaches the config and application components through the session component's fields.
 * It then hands their providers, plus an app-update use case over the config repository, to the
 * module's factory. DoubleCheck builds the presenter on the first getLoadingPresenter call and
 * returns it thereafter.
 */
package online.lanvavex.app.presentation.di;

import javax.inject.Provider;

import dagger.internal.DoubleCheck;
import online.lanvavex.app.domain.interactor.CheckForAppUpdateUseCase_Factory;
import online.lanvavex.app.presentation.presenter.LoadingPresenter;

/**
 * Wires LoadingModule: one presenter per component.
 */
@SuppressWarnings("unchecked")
final class LoadingComponentImpl implements LoadingComponent {
    private final Provider<LoadingPresenter> loadingPresenterProvider;

    LoadingComponentImpl(SessionComponentImpl session, LoadingModule module) {
        ConfigComponentImpl config = session.configComponent;
        ApplicationComponentImpl app = config.applicationComponent;
        loadingPresenterProvider = DoubleCheck.provider(LoadingModule_ProvideLoadingPresenterFactory.create(module,
                config.configRepositoryProvider, app.userSettingsRepositoryProvider, session.sessionRepositoryProvider,
                CheckForAppUpdateUseCase_Factory.create(config.configRepositoryProvider), app.analyticAggregatorProvider,
                app.carBluetoothControllerProvider, config.brandingDataRepositoryProvider, session.smsSignInInteractorProvider,
                config.pushServiceProvider));
    }

    @Override
    public LoadingPresenter getLoadingPresenter() {
        return loadingPresenterProvider.get();
    }
}

/*
 * Obtains a CarReportPresenter by calling CarReportModule.provideCarProblemsPresenter on each
 * get(), with no further dependencies. A null result is refused. The static helpers give the same
 * result without keeping a factory.
 */
package online.lanvavex.app.presentation.di;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import online.lanvavex.app.presentation.presenter.CarReportPresenter;

public final class CarReportModule_ProvideCarProblemsPresenterFactory implements Provider {
    private final CarReportModule module;

    public CarReportModule_ProvideCarProblemsPresenterFactory(CarReportModule module) {
        this.module = module;
    }

    @Override
    public CarReportPresenter get() {
        return provideInstance(this.module);
    }

    public static CarReportPresenter provideInstance(CarReportModule module) {
        return proxyProvideCarProblemsPresenter(module);
    }

    public static CarReportModule_ProvideCarProblemsPresenterFactory create(CarReportModule module) {
        return new CarReportModule_ProvideCarProblemsPresenterFactory(module);
    }

    public static CarReportPresenter proxyProvideCarProblemsPresenter(CarReportModule instance) {
        // If the module returns null, a NullPointerException with this message is thrown instead.
        return Preconditions.checkNotNull(instance.provideCarProblemsPresenter(), "Cannot return null from a non-@Nullable @Provides method");
    }
}

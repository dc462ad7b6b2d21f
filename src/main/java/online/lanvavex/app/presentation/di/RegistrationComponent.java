package online.lanvavex.app.presentation.di;

import online.lanvavex.app.presentation.presenter.RegistrationPresenter;

/**
 * ActivityScope component of the sign-up form; it lives until the form is left for good.
 */
@ActivityScope
public interface RegistrationComponent {
    RegistrationPresenter getRegistrationPresenter();
}

package online.lanvavex.app.presentation.di;

import online.lanvavex.app.presentation.presenter.LoadingPresenter;

/**
 * The loading screen's presenter, kept while the screen lives (Injector.destroyLoadingComponent).
 */
public interface LoadingComponent {
    LoadingPresenter getLoadingPresenter();
}

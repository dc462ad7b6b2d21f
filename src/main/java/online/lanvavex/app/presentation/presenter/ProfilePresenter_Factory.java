/*
 * Builds a ProfilePresenter from a single SessionRepository provider. get() delegates to
 * provideInstance, which resolves the provider and constructs the presenter. newProfilePresenter
 * does the same from an already-resolved repository.
 */
package online.lanvavex.app.presentation.presenter;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.SessionRepository;

public final class ProfilePresenter_Factory
    implements Provider<ProfilePresenter> {
  private final Provider<SessionRepository> sessionRepositoryProvider;

  public ProfilePresenter_Factory(Provider<SessionRepository> sessionRepositoryProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  /**
   * Returns a new presenter on each call; whether the repository inside it is shared depends on
   * what its provider returns.
   */
  @Override
  public ProfilePresenter get() {
    return provideInstance(sessionRepositoryProvider);
  }

  public static ProfilePresenter provideInstance(
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new ProfilePresenter(sessionRepositoryProvider.get());
  }

  public static ProfilePresenter_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new ProfilePresenter_Factory(sessionRepositoryProvider);
  }

  public static ProfilePresenter newProfilePresenter(
      SessionRepository sessionRepository) {
    return new ProfilePresenter(sessionRepository);
  }
}

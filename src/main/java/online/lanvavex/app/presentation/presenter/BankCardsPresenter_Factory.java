/*
 * Builds BankCardsPresenter instances from four dependency providers. The constructor and create
 * only keep the providers. get() delegates to provideInstance, which resolves every provider and
 * calls the presenter constructor. newBankCardsPresenter does the same construction from
 * dependencies that are already resolved. Nothing is cached, so each get() yields a new presenter.
 */
package online.lanvavex.app.presentation.presenter;

import javax.inject.Provider;

import online.lanvavex.app.data.repository.ConfigRepository;
import online.lanvavex.app.data.repository.SessionRepository;
import online.lanvavex.app.domain.interactor.BankCardOperationsInteractor;
import online.lanvavex.app.domain.interactor.PayDebtUseCase;

public final class BankCardsPresenter_Factory
    implements Provider<BankCardsPresenter> {
  /**
   * Providers are stored unresolved and unchecked; a null provider only fails with a
   * NullPointerException when get() dereferences it.
   */
  private final Provider<SessionRepository> sessionRepositoryProvider;

  private final Provider<BankCardOperationsInteractor> bankCardOperationsInteractorProvider;

  private final Provider<PayDebtUseCase> payDebtUseCaseProvider;

  private final Provider<ConfigRepository> configRepositoryProvider;

  public BankCardsPresenter_Factory(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BankCardOperationsInteractor> bankCardOperationsInteractorProvider,
      Provider<PayDebtUseCase> payDebtUseCaseProvider,
      Provider<ConfigRepository> configRepositoryProvider) {
    this.sessionRepositoryProvider = sessionRepositoryProvider;
    this.bankCardOperationsInteractorProvider = bankCardOperationsInteractorProvider;
    this.payDebtUseCaseProvider = payDebtUseCaseProvider;
    this.configRepositoryProvider = configRepositoryProvider;
  }

  /**
   * A fresh presenter is created on every call, though the dependencies it receives may be shared
   * if their providers return the same objects.
   */
  @Override
  public BankCardsPresenter get() {
    return provideInstance(
        sessionRepositoryProvider,
        bankCardOperationsInteractorProvider,
        payDebtUseCaseProvider,
        configRepositoryProvider);
  }

  public static BankCardsPresenter provideInstance(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BankCardOperationsInteractor> bankCardOperationsInteractorProvider,
      Provider<PayDebtUseCase> payDebtUseCaseProvider,
      Provider<ConfigRepository> configRepositoryProvider) {
    // Providers are resolved left to right in the constructor's parameter order; if one throws,
    // the later providers are not asked and no presenter is built.
    return new BankCardsPresenter(
        sessionRepositoryProvider.get(),
        bankCardOperationsInteractorProvider.get(),
        payDebtUseCaseProvider.get(),
        configRepositoryProvider.get());
  }

  public static BankCardsPresenter_Factory create(
      Provider<SessionRepository> sessionRepositoryProvider,
      Provider<BankCardOperationsInteractor> bankCardOperationsInteractorProvider,
      Provider<PayDebtUseCase> payDebtUseCaseProvider,
      Provider<ConfigRepository> configRepositoryProvider) {
    return new BankCardsPresenter_Factory(
        sessionRepositoryProvider,
        bankCardOperationsInteractorProvider,
        payDebtUseCaseProvider,
        configRepositoryProvider);
  }

  /**
   * Bypasses the providers entirely, for callers that already hold the four dependencies; no null
   * checks are made on them here.
   */
  public static BankCardsPresenter newBankCardsPresenter(
      SessionRepository sessionRepository,
      BankCardOperationsInteractor bankCardOperationsInteractor,
      PayDebtUseCase payDebtUseCase,
      ConfigRepository configRepository) {
    return new BankCardsPresenter(
        sessionRepository,
        bankCardOperationsInteractor,
        payDebtUseCase,
        configRepository);
  }
}

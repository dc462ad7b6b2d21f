/*
 * Supplies ValidateNewPasswordUseCase objects for dependency injection: create() returns one
 * shared factory, and each get() or static helper call builds a fresh use case.
 */
package online.lanvavex.app.domain.interactor;

import javax.inject.Provider;

public final class ValidateNewPasswordUseCase_Factory implements Provider<ValidateNewPasswordUseCase> {
  /**
   * The factory keeps no fields, so one instance is enough for every caller.
   */
  private static final ValidateNewPasswordUseCase_Factory INSTANCE = new ValidateNewPasswordUseCase_Factory();

  @Override
  public ValidateNewPasswordUseCase get() {
    return provideInstance();
  }

  public static ValidateNewPasswordUseCase provideInstance() {
    return new ValidateNewPasswordUseCase();
  }

  public static ValidateNewPasswordUseCase_Factory create() {
    return INSTANCE;
  }

  public static ValidateNewPasswordUseCase newValidateNewPasswordUseCase() {
    return new ValidateNewPasswordUseCase();
  }
}

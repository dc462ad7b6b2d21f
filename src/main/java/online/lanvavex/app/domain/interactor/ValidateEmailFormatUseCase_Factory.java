/*
 * Supplies ValidateEmailFormatUseCase objects for dependency injection: create() hands back one
 * shared factory, while get() and the static helpers build a new use case on every call.
 */
package online.lanvavex.app.domain.interactor;

import javax.inject.Provider;

public final class ValidateEmailFormatUseCase_Factory implements Provider<ValidateEmailFormatUseCase> {
  /**
   * The factory keeps no state, so this one instance can serve every caller of create().
   */
  private static final ValidateEmailFormatUseCase_Factory INSTANCE = new ValidateEmailFormatUseCase_Factory();

  @Override
  public ValidateEmailFormatUseCase get() {
    return provideInstance();
  }

  public static ValidateEmailFormatUseCase provideInstance() {
    return new ValidateEmailFormatUseCase();
  }

  public static ValidateEmailFormatUseCase_Factory create() {
    return INSTANCE;
  }

  public static ValidateEmailFormatUseCase newValidateEmailFormatUseCase() {
    return new ValidateEmailFormatUseCase();
  }
}

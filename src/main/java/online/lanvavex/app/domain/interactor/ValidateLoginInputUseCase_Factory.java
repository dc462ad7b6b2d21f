/*
 * Supplies ValidateLoginInputUseCase objects for dependency injection: the use case needs no
 * arguments, so get() and both static helpers simply construct a new one on each call.
 */
package online.lanvavex.app.domain.interactor;

import javax.inject.Provider;

public final class ValidateLoginInputUseCase_Factory implements Provider<ValidateLoginInputUseCase> {
  /**
   * Shared by every create() call, since the factory holds no per-use state.
   */
  private static final ValidateLoginInputUseCase_Factory INSTANCE = new ValidateLoginInputUseCase_Factory();

  @Override
  public ValidateLoginInputUseCase get() {
    return provideInstance();
  }

  public static ValidateLoginInputUseCase provideInstance() {
    return new ValidateLoginInputUseCase();
  }

  public static ValidateLoginInputUseCase_Factory create() {
    return INSTANCE;
  }

  public static ValidateLoginInputUseCase newValidateLoginInputUseCase() {
    return new ValidateLoginInputUseCase();
  }
}

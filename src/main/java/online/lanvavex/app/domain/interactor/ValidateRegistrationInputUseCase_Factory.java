/*
 * Supplies ValidateRegistrationInputUseCase objects for dependency injection: the use case takes
 * no constructor arguments, so get() and the static helpers each create a new one, and create()
 * returns a single shared factory.
 */
package online.lanvavex.app.domain.interactor;

import javax.inject.Provider;

public final class ValidateRegistrationInputUseCase_Factory implements Provider<ValidateRegistrationInputUseCase> {
  /**
   * One instance suffices because the factory holds no state of its own.
   */
  private static final ValidateRegistrationInputUseCase_Factory INSTANCE = new ValidateRegistrationInputUseCase_Factory();

  @Override
  public ValidateRegistrationInputUseCase get() {
    return provideInstance();
  }

  public static ValidateRegistrationInputUseCase provideInstance() {
    return new ValidateRegistrationInputUseCase();
  }

  public static ValidateRegistrationInputUseCase_Factory create() {
    return INSTANCE;
  }

  public static ValidateRegistrationInputUseCase newValidateRegistrationInputUseCase() {
    return new ValidateRegistrationInputUseCase();
  }
}

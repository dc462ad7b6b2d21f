package online.lanvavex.app.domain.interactor;

import javax.inject.Provider;

/**
 * Holds no state, so one shared INSTANCE serves every caller, while each get() still builds a
 * fresh use case.
 */
public final class ValidatePhoneFormatUseCase_Factory implements Provider<ValidatePhoneFormatUseCase> {
  private static final ValidatePhoneFormatUseCase_Factory INSTANCE = new ValidatePhoneFormatUseCase_Factory();

  @Override
  public ValidatePhoneFormatUseCase get() {
    return provideInstance();
  }

  public static ValidatePhoneFormatUseCase provideInstance() {
    return new ValidatePhoneFormatUseCase();
  }

  public static ValidatePhoneFormatUseCase_Factory create() {
    return INSTANCE;
  }

  public static ValidatePhoneFormatUseCase newValidatePhoneFormatUseCase() {
    return new ValidatePhoneFormatUseCase();
  }
}

/*
 * Checks a string against Android's e-mail address pattern after trimming surrounding whitespace,
 * so padded input still matches.
 */
package online.lanvavex.app.domain.interactor;

import android.util.Patterns;

import javax.inject.Inject;

import dagger.Reusable;

@Reusable
public class ValidateEmailFormatUseCase {
  @Inject
  ValidateEmailFormatUseCase() {
  }

  boolean validate(String input) {
    return Patterns.EMAIL_ADDRESS.matcher(input.trim()).matches();
  }
}

/*
 * Judges whether a string looks like a phone number by letting libphonenumber parse it with no
 * default region and check it is possible, then requiring more than ten characters once spaces,
 * plus signs and hyphens are stripped.
 */
package online.lanvavex.app.domain.interactor;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import javax.inject.Inject;

import dagger.Reusable;

@Reusable
public class ValidatePhoneFormatUseCase {
  @Inject
  ValidatePhoneFormatUseCase() {
  }

  boolean validate(String input) {

    PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

    Phonenumber.PhoneNumber phone;

    try{
      // With a null region, parsing succeeds only for numbers written in international form with a
      // leading plus; others throw and give false.
      phone = phoneUtil.parse(input, null);
    } catch (
        NumberParseException exception) {
      return false;
    }

    // Example: "+1 555-010-0000" strips to "15550100000", 11 characters, which passes.
    return phone != null && phoneUtil.isPossibleNumber(phone)
        && input.replace(" ", "").replace("+","").replace("-", "").length()>10;
  }
}

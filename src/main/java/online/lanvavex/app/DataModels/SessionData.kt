/*
 * Holds session state: the user, the last login result, and the import and sign-up flags.
 */
package online.lanvavex.app.DataModels

data class SessionData(
  private val isLoggedIn: Boolean = false,
  @JvmField
  val user: UserData? = null,
  val loginResult: LoginCode? = null,
  val canImport:Boolean = false,
  val isSignUpInProgress:Boolean? = false,
) {
  enum class LoginCode{
    LoggedIn,
    Rejected,
    MaxNumberOfAttemptsExceeded,
    UserNotFound,
    CodeHasExpired,
    SmsConfirmationCodeWasSent,
    EmailConfirmationCodeWasSent,
    UserBlocked
  }

  val loggedIn: Boolean
    get() {
      // A non-null loginResult decides alone, so Rejected gives false even when isLoggedIn is
      // true; only a null result falls back to isLoggedIn.
      return loginResult?.let {
        it == LoginCode.LoggedIn
      } ?: isLoggedIn
    }
}

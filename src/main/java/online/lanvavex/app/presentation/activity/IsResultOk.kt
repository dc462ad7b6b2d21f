/*
 * True only when a RegistrationActivity result carries the Activity.RESULT_OK code.
 */
package online.lanvavex.app.presentation.activity

import android.app.Activity

import rx_activity_result2.Result

internal object IsResultOk : (Result<RegistrationActivity>) -> Boolean {
    override fun invoke(it: Result<RegistrationActivity>) = it.resultCode() == Activity.RESULT_OK
}

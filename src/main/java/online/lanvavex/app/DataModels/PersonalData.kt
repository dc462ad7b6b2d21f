/*
 * Holds the user's mobile phone number, which is null when none is known.
 */
package online.lanvavex.app.DataModels

data class PersonalData(val mMobilePhoneNumber: String? = null)

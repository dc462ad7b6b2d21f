package online.lanvavex.app.DataModels

import online.lanvavex.app.presentation.view.RegistrationView.RegistrationModel

/**
 * Who began to sign up and left: the contacts the form holds.
 */
class PotentialClient {
    var name = ""
    var surname = ""
    var patronymic = ""
    var email = ""
    var phoneNumber = ""

    fun fillFrom(model: RegistrationModel) {
        name = model.name
        surname = model.surname
        patronymic = model.patronymic
        email = model.email
        phoneNumber = model.phoneNumber
    }
}

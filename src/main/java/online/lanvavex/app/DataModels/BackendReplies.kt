package online.lanvavex.app.DataModels

/*
 * Replies whose content the app does not read: only their arrival counts.
 */

class BuyTicketResponse

class SwitchInsuranceResponse

class SwitchTariffResponse

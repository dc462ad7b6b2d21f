package online.lanvavex.app.DataModels

/**
 * A bank card attached to the user's account; the number comes masked, e.g. "**** **** **** 4242".
 */
data class BankCard(
    val id: String = "",
    val mBankCardNumber: String = "",
    val mIsDefaultCard: Boolean = false
)

/**
 * The user's cards as the backend lists them after each card operation.
 */
data class BankCardsResponse(val cards: List<BankCard> = emptyList())

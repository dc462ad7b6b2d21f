package online.lanvavex.app.DataModels

/**
 * The backend's answer to an activated voucher: the bonus it credited.
 */
data class VoucherActivationResult(val mEnrollBonuses: Int = 0)

package online.lanvavex.app.DataModels.brandinginfo

/**
 * Addresses of the operator's documents and rules.
 */
data class Links(
    val contractUrl: String? = null,
    val privacyPolicyUrl: String? = null,
    val ratesUrl: String? = null,
    val rulesUrl: String? = null,
    val refuelingRulesUrl: String? = null,
    val licenceAgreementUrl: String? = null,
    val privateDataProcessingConsent: String? = null
)

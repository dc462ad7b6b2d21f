package online.lanvavex.app.DataModels.brandinginfo

/**
 * A document the user agrees to at sign-up: the sentence to show and the document's address.
 */
data class SignUpDocuments(val confirmationString: String = "", val url: String = "")

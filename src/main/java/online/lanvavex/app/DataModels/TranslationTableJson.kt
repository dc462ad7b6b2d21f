package online.lanvavex.app.DataModels

/**
 * The translation table as a base64 text of "key: value" lines, and the hash it was made from.
 */
data class TranslationTableJson(val translationTable: String = "", val translationTableHash: String = "")

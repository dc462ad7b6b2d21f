package online.lanvavex.app.DataModels

/**
 * What the user reports about a car: its problems and a comment.
 */
data class CarCondition(
    var smoked: Boolean = false,
    var carIsDirty: Boolean = false,
    var noDocuments: Boolean = false,
    var critical: Boolean = false,
    var tireIsFlat: Boolean = false,
    var brokenWindow: Boolean = false,
    var comment: String? = null
)

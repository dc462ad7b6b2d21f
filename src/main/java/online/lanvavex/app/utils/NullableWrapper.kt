package online.lanvavex.app.utils

/**
 * Carries a possibly absent value through Rx streams, which do not accept null items.
 */
data class NullableWrapper<T>(val value: T? = null)

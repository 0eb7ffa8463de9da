package errors

/**
 * Error raised by the player for a state it cannot handle.
 *
 * @property code Numeric code of the error.
 */
class PlayerException(val code: Int, message: String) : RuntimeException(message)

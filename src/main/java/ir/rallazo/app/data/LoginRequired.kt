/*
 * Separate ApiException subtype so callers can catch login-required failures apart from other API
 * errors.
 */
package ir.rallazo.app.data

class LoginRequired(message: String) : ApiException(message)

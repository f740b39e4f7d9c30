/*
 * Open, message-only exception that other error types can extend.
 */
package ir.rallazo.app.data

open class ApiException(message: String) : Exception(message)

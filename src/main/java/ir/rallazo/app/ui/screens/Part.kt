/*
 * Immutable record of Float angle, speed, size and spin plus a Long color.
 */
package ir.rallazo.app.ui.screens

internal data class Part(val angle: Float, val speed: Float, val size: Float, val spin: Float, val color: Long)

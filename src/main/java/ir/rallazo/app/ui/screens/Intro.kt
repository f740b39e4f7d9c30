/*
 * Immutable record pairing a title and text with a background Color and Banner.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.ui.graphics.Color
import ir.rallazo.app.ui.components.Banner

internal data class Intro(val title: String, val text: String, val bg: Color, val banner: Banner)

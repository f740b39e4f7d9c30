/*
 * Holds a display name together with the Compose color used for it.
 */
package ir.rallazo.app.ui.components

import androidx.compose.ui.graphics.Color

data class IucnStyle(val name: String, val color: Color)

package ir.rallazo.app.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State

// Small state accessors used by the memory game's play screen.

private fun memoryPlayMoves(s: MutableIntState): Int = s.intValue
/**
 * Writing intValue recomposes every scope that read it.
 */
private fun memoryPlaySetMoves(s: MutableIntState, v: Int) { s.intValue = v }
private fun memoryPlayBoom(s: MutableIntState): Int = s.intValue
private fun memoryPlaySetBoom(s: MutableIntState, v: Int) { s.intValue = v }
/**
 * Reading value here subscribes the calling composition, so each change to flip recomposes it.
 */
internal fun memoryPlayFlip(flip: State<Float>): Float = flip.value

/*
 * Draws the board for one record list inside an animated content slot, passing along the
 * navigator.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable

import ir.rallazo.app.data.RecordList
import ir.rallazo.app.ui.Navi

internal class RecordsPagerContent(private val lists: List<RecordList>, private val nav: Navi) {
    @Composable
    operator fun AnimatedContentScope.invoke(targetState: Int) {
        // getOrNull makes an out-of-range index draw nothing instead of throwing.
        lists.getOrNull(targetState)?.let { RecordBoard(it, nav) }
    }
}

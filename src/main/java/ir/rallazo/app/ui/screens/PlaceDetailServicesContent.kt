/*
 * Emits one Tag per service in list order into the FlowRow whose scope is passed in, and draws
 * nothing for an empty list.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.runtime.Composable
import ir.rallazo.app.data.PlaceDetail
import ir.rallazo.app.ui.components.Tag

internal class PlaceDetailServicesContent(
    private val detail: PlaceDetail,
) {

    @Composable
    operator fun invoke(flowRowScope: FlowRowScope) {
        detail.services.forEach { Tag(it) }
    }
}

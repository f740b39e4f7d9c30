/*
 * Submits a review for place id with the current rating and trimmed text, then shows the returned
 * message as a toast. On success it bumps tick so state readers can react.
 */
package ir.rallazo.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.review
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.guard
import ir.rallazo.app.ui.components.toast
import kotlinx.coroutines.CoroutineScope

internal class PlaceDetailReviewAction(
    private val context: Context,
    private val navi: Navi,
    private val id: Int,
    private val rate: MutableIntState,
    private val body: MutableState<String>,
    private val tick: MutableIntState,
    private val busy: MutableState<Boolean>,
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        guard(context, navi) {
            val msg = Api.review(id, rate.intValue, body.value.trim())
            toast(context, msg)
            // Bumping tick changes observable Compose state, which lets code that reads it react
            // to the new review.
            tick.intValue++
        }
        // busy is cleared only after guard returns, so it stays set for the whole request.
        busy.value = false
    }
}

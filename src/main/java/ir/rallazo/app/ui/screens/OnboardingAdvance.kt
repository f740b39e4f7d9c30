package ir.rallazo.app.ui.screens

import androidx.compose.foundation.pager.PagerState

/** Scrolls the onboarding pager to the next page. */
internal suspend fun advanceOnboarding(pager: PagerState) {
    val next = pager.currentPage + 1
    // Suspends until the scroll animation ends or the calling coroutine is cancelled.
    pager.animateScrollToPage(next)
}

/*
 * Suspends until the given paged question list has loaded its next page.
 */
package ir.rallazo.app.ui.screens

import ir.rallazo.app.data.QuestionCard
import ir.rallazo.app.ui.components.PagedState

internal suspend fun loadMoreQuestions(list: PagedState<QuestionCard>) {
    list.loadMore()
}

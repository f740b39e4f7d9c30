/*
 * A suspend callback that ignores its coroutine scope and asks the paged state to load more items.
 */
package ir.rallazo.app.ui.screens

import ir.rallazo.app.ui.components.PagedState

import kotlinx.coroutines.CoroutineScope

internal class AtlasScreenLoadMore(
    private val st: PagedState<*>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        st.loadMore()
    }
}

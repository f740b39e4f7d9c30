package ir.rallazo.app.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

/**
 * Turns an (scope, index, item) span function into the (scope, index) form; the index must lie
 * within items.
 */
class GridBodyItemSpan(
    private val span: (LazyGridItemSpanScope, Int, Any) -> GridItemSpan,
    private val items: List<Any>
) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {

    override fun invoke(lazyGridItemSpanScope: LazyGridItemSpanScope, it: Int): GridItemSpan {
        return span.invoke(lazyGridItemSpanScope, it, items.get(it))
    }
}

package ir.rallazo.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ir.rallazo.app.ui.components.BackButton
import ir.rallazo.app.ui.components.EmptyView
import ir.rallazo.app.ui.components.ErrorView
import ir.rallazo.app.ui.components.PagedState
import ir.rallazo.app.ui.components.PawLoader
import ir.rallazo.app.ui.components.shimmer
import ir.rallazo.app.ui.theme.LocalExtra

/** نوار بالای صفحه‌های فرعی: بازگشت، عنوان و زیرعنوان، و دکمه‌های اختیاری. */
@Composable
internal fun SubPageBar(title: String, sub: String, onBack: () -> Unit, actions: @Composable RowScope.() -> Unit = {}) {
    Row(
        Modifier.fillMaxWidth().statusBarsPadding().padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BackButton(Modifier, MaterialTheme.colorScheme.primaryContainer, MaterialTheme.colorScheme.primary) { onBack() }
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.titleLarge, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (sub.isNotBlank()) Text(sub, style = MaterialTheme.typography.labelSmall, color = LocalExtra.current.muted, maxLines = 1)
        }
        actions()
    }
}

/** بدنهٔ فهرست صفحه‌ای در LazyColumn: اسکلت بار اول، آیتم‌ها، و پانویس خطا/خالی/بارگذاری بیشتر. */
internal fun <T> LazyListScope.pagedItems(
    st: PagedState<T>,
    emptyEmoji: String,
    emptyText: String,
    more: suspend () -> Unit = { st.loadMore() },
    itemContent: @Composable LazyItemScope.(Int, T) -> Unit,
) {
    if (st.items.isEmpty() && (st.loading || !st.started)) {
        items(4) {
            Box(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).height(84.dp)
                .clip(RoundedCornerShape(20.dp)).shimmer())
        }
        return
    }
    itemsIndexed(st.items) { i, t -> itemContent(i, t) }
    item(key = "footer") {
        when {
            st.error != null -> ErrorView(st.error ?: "") { st.retry() }
            st.items.isEmpty() && st.end -> EmptyView(emptyEmoji, emptyText)
            !st.end -> {
                // رسیدن به انتهای فهرست صفحهٔ بعد را می‌گیرد.
                LaunchedEffect(st.items.size) { more() }
                PawLoader()
            }
        }
    }
}

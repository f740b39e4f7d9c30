package ir.rallazo.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import ir.rallazo.app.data.Paged
import java.util.concurrent.CancellationException

/** وضعیت بارگذاریِ دو مرحله‌ای: ابتدا یک‌بار کامل، سپس تازه‌سازی فقط با محتوای فعلی. */
@Composable
fun <T> rememberLoad(vararg keys: Any?, block: suspend () -> T): Loader<T> {
    val refreshTick = remember { mutableIntStateOf(0) }
    // Keyed on keys, so a key change starts again from Loading and drops old data, while
    // refreshTick keeps counting.
    var load by remember(*keys) { mutableStateOf<Load<T>>(Load.Loading) }
    var refreshing by remember { mutableStateOf(false) }
    LaunchedEffect(*keys, refreshTick.intValue) {
        // قبلاً پاس زده شده → تازه‌سازی ملایم؛ در غیر این صورت لودینگ و بار اول
        val soft = load is Load.Ok
        if (soft) refreshing = true else load = Load.Loading
        load = try {
            Load.Ok(block())
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // خطای تازه‌سازی پنهان: دادهٔ قدیمی بماند؛ خطا فقط وقتِ بارِ اولِ بی‌داده نشان داده شود
            if (soft) load else Load.Fail(e.message ?: "خطایی رخ داد")
        }
        refreshing = false
    }
    // Bumping the tick restarts the effect above, which gives a soft refresh when data is already
    // shown.
    return Loader(load, refreshing) { refreshTick.intValue++ }
}

/** وضعیت بارگذاری صفحه‌ای. */
@Composable
fun <T> rememberPaged(vararg keys: Any?, load: suspend (Int) -> Paged<T>): PagedState<T> {
    val scope = rememberCoroutineScope()
    val state = remember(*keys) { PagedState(scope, load) }
    // Keyed on state, so the first page loads once per set of keys.
    LaunchedEffect(state) { state.loadMore() }
    return state
}

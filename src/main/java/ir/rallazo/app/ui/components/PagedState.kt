/*
 * Accumulates paged results into observable Compose state. loadMore fetches the next page and
 * appends it, while refresh refetches page one and replaces the list. Both launch on the given
 * scope and share one job slot, so a refresh cancels any load still running.
 */
package ir.rallazo.app.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import ir.rallazo.app.data.Paged

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class PagedState<T>(private val scope: CoroutineScope, private val load: suspend (Int) -> Paged<T>) {
    private var job: Job? = null
    val items = mutableStateListOf<T>()
    var loading by mutableStateOf(false); private set
    var refreshing by mutableStateOf(false); private set
    var end by mutableStateOf(false); private set
    var error by mutableStateOf<String?>(null); private set
    var total by mutableIntStateOf(0); private set
    var started by mutableStateOf(false); private set   // true وقتی حداقل یک بار واکشی تمام شده
    /**
     * Holds the last page that loaded successfully. It advances only after a fetch returns, so a
     * failed load is retried with the same page number.
     */
    private var page = 0
    fun loadMore() {
        // Blocks overlapping loads, a load while a refresh is in flight and any load after the last page.
        if (loading || refreshing || end) return
        loading = true; error = null
        job = scope.launch {
            // The list ends once the page count is reached or a page comes back empty; for
            // example, after page 3 of 3, end becomes true.
            try { val r = load(page + 1); page += 1; items += r.items; total = r.total; end = page >= r.pages || r.items.isEmpty() }
            catch (c: CancellationException) { throw c }   // استثنای لغو scope دست نخوره
            catch (e: Exception) { error = e.message ?: "خطا در بارگذاری" }
            finally { loading = false; started = true }
        }
    }
    fun refresh() {
        // Cancelling first lets a refresh override a pending loadMore, and the finally block below
        // also resets loading.
        job?.cancel(); refreshing = true
        job = scope.launch {
            try { val r = load(1); items.clear(); items += r.items; page = 1; total = r.total; end = 1 >= r.pages || r.items.isEmpty(); error = null }
            catch (c: CancellationException) { throw c }
            catch (e: Exception) { error = e.message ?: "خطا در بارگذاری" }
            finally { refreshing = false; loading = false; started = true }
        }
    }
    fun retry() { error = null; loadMore() }
}

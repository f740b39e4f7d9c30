/*
 * Renders the wildlife atlas as a pull-to-refresh lazy grid: a full-width header, full-width
 * filter and sort chip rows with a collapsible search field, then one card per animal from a paged
 * list. The group, native-to-Iran, endangered, sort and debounced query values are saveable state.
 * They feed both the title and the paged loader, which passes them to Api.animals. The shared
 * gridBody extension decides between placeholder tiles, items, and an error, empty, load-more or
 * end footer from the PagedState flags. Reaching the footer while more pages remain triggers the
 * next load.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.EmojiEvents
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.KeyItem
import ir.rallazo.app.data.Store
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.BottomBarSpace
import ir.rallazo.app.ui.Routes
import ir.rallazo.app.ui.components.Banner
import ir.rallazo.app.ui.components.BackButton
import ir.rallazo.app.ui.components.BannerImage
import ir.rallazo.app.ui.components.EmptyView
import ir.rallazo.app.ui.components.ErrorView
import ir.rallazo.app.ui.components.PagedState
import ir.rallazo.app.ui.components.PawLoader
import ir.rallazo.app.ui.components.Pill
import ir.rallazo.app.ui.components.RoundIcon
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.components.rememberPaged
import ir.rallazo.app.ui.theme.LocalExtra
import kotlinx.coroutines.delay

/**
 * Fallback group list, used when the server config is null or has no groups; each entry supplies
 * the key sent as the group filter plus the label and emoji shown on its chip.
 */
private val DEFAULT_GROUPS =
    listOf(
        KeyItem("mammal", "پستانداران", "🦁"),
        KeyItem("bird", "پرندگان", "🦅"),
        KeyItem("reptile", "خزندگان", "🐊"),
        KeyItem("amphibian", "دوزیستان", "🐸"),
        KeyItem("fish", "ماهی‌ها", "🐟"),
        KeyItem("invert", "بی‌مهرگان", "🐙"),
    )

/**
 * Pairs of sort key and chip label; the empty key is the default entry and is sent to Api.animals
 * as a null sort, so the server applies its own ordering.
 */
internal val SORTS =
    listOf(
        "" to "پیشنهادی",
        "name" to "الفبایی",
        "risk" to "بیشترین خطر",
        "heavy" to "سنگین‌ترین",
        "fast" to "سریع‌ترین",
    )

/**
 * دو حالت استفاده:
 * - تب «اطلس» (standalone=false): دکمهٔ عقب نداره.
 * - حالت مستقل (standalone=true): دکمهٔ عقب داره.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AtlasScreen(
    nav: Navi,
    initGrp: String = "",
    initMode: String = "",
    standalone: Boolean = false,
) {
    // Filter state starts from the caller's arguments; initMode "iran" or "endangered" presets the
    // matching toggle, and any other value leaves both off.
    var grp by rememberSaveable { mutableStateOf(initGrp) }
    var iran by rememberSaveable { mutableStateOf(initMode == "iran") }
    var danger by rememberSaveable { mutableStateOf(initMode == "endangered") }
    var sort by rememberSaveable { mutableStateOf("") }
    var q by rememberSaveable { mutableStateOf("") }
    // qLive tracks every keystroke while q is the value actually sent to the server.
    var qLive by rememberSaveable { mutableStateOf("") }
    var searchOpen by rememberSaveable { mutableStateOf(false) }
    // Each change of qLive restarts this effect and cancels the pending delay, so q only updates
    // after 400 ms without typing, trimmed of surrounding spaces.
    LaunchedEffect(qLive) { delay(400); q = qLive.trim() }

    // فیلترها هنگام هر بارگذاری از حالت فعلی خونده می‌شن.
    val st = rememberPaged(grp, iran, danger, sort, q) { page ->
        Api.animals(page, grp.ifEmpty { null }, iran, danger, q = q.ifEmpty { null }, sort = sort.ifEmpty { null })
    }
    // ifEmpty turns an empty config list into null so the elvis falls back to DEFAULT_GROUPS, and
    // the group chips are never empty.
    val groups = Store.config?.groups?.ifEmpty { null } ?: DEFAULT_GROUPS

    // Branch order matters: with no group selected, the Iran title wins even when the endangered
    // toggle is also on. A group key missing from the list falls back to the generic atlas title.
    val title = when {
        iran && grp.isEmpty() -> "حیوانات ایران"
        danger && grp.isEmpty() -> "در خطر انقراض"
        grp.isNotEmpty() -> groups.find { it.key == grp }?.let { "${it.emoji} ${it.name}" } ?: "اطلس حیات وحش"
        else -> "اطلس حیات وحش"
    }

    // شبکه با ستون‌های تطبیقی ۱۶۰dp؛ هدر و فیلترها تمام‌عرض، بعد کارت گونه‌ها.
    val grid = rememberLazyGridState()
    // Pull-to-refresh reflects the paged state's refreshing flag and asks the same state to
    // reload.
    PullToRefreshBox(
        isRefreshing = st.refreshing,
        onRefresh = { st.refresh() },
        modifier = Modifier.fillMaxSize(),
    ) {
        // Adaptive 160 dp columns with 12 dp spacing: a 360 dp screen leaves 332 dp after side
        // padding, and (332 + 12) / (160 + 12) gives 2 columns.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(160.dp),
            modifier = Modifier.fillMaxSize(),
            state = grid,
            contentPadding = PaddingValues(
                start = 14.dp, top = 0.dp, end = 14.dp,
                // تب اصلی: فضای نوار پایین.
                bottom = if (standalone) 32.dp else BottomBarSpace,
            ),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Spanning maxLineSpan keeps the header on its own full row whatever the column count.
            item(key = "hero", span = { GridItemSpan(maxLineSpan) }) {
                // The last lambda navigates to the records screen; the search lambda only toggles
                // the search field's visibility and leaves any active query in place.
                AtlasHero(title, st.total, standalone, nav::back, { searchOpen = !searchOpen }) { nav.go(Routes.RECORDS) }
            }
            item(key = "filters", span = { GridItemSpan(maxLineSpan) }) {
                Column(
                    Modifier.fillMaxWidth().padding(horizontal = 14.dp).padding(bottom = 8.dp),
                ) {
                    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())) {
                        // The "all" chip is selected only when no group and neither toggle is on.
                        // Tapping it clears those three but keeps the sort and the search query.
                        FilterChip(grp.isEmpty() && !iran && !danger, { grp = ""; iran = false; danger = false }, "همه")
                        // Tapping the selected group chip clears the group; tapping another
                        // replaces it, so at most one group is active while the two toggles can
                        // still combine with it.
                        groups.forEach { g -> FilterChip(grp == g.key, { grp = if (grp == g.key) "" else g.key }, "${g.emoji} ${g.name}") }
                        // The Iran and endangered chips toggle independently of each other.
                        FilterChip(iran, { iran = !iran }, "🇮🇷 بومیِ ایران")
                        FilterChip(danger, { danger = !danger }, "🆘 در خطر")
                    }
                    Spacer(Modifier.height(4.dp))
                    Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())) {
                        // Tapping the selected sort resets it to the empty default. On the default
                        // chip itself this leaves the value unchanged.
                        SORTS.forEach { (k, l) -> FilterChip(sort == k, { sort = if (sort == k) "" else k }, l) }
                    }

                    // Hiding the field does not clear qLive or q, so a query keeps filtering
                    // results while collapsed.
                    AnimatedVisibility(searchOpen) {
                        Surface(
                            Modifier.fillMaxWidth().padding(top = 8.dp),
                            shape = RoundedCornerShape(50),
                            color = MaterialTheme.colorScheme.surfaceVariant,
                        ) {
                            Row(
                                Modifier.padding(horizontal = 10.dp, vertical = 2.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Icon(Icons.Rounded.Search, null, tint = LocalExtra.current.muted)
                                BasicTextField(
                                    value = qLive, onValueChange = { qLive = it },
                                    singleLine = true, textStyle = TextStyle(color = MaterialTheme.colorScheme.onBackground, fontSize = 14.sp),
                                    cursorBrush = SolidColor(MaterialTheme.colorScheme.primary),
                                    modifier = Modifier
                                        .weight(1f)
                                        .padding(horizontal = 8.dp, vertical = 11.dp),
                                    decorationBox = { inner ->
                                        if (qLive.isEmpty()) {
                                            // Placeholder drawn beneath the inner text field only
                                            // while the input is empty.
                                            Text(
                                                "جستجوی حیوان…",
                                                style = MaterialTheme.typography.bodyMedium,
                                                color = LocalExtra.current.muted,
                                            )
                                        }
                                        inner()
                                    },
                                )
                                // The clear icon sets both q and qLive, so results reset at once
                                // instead of waiting for the debounce.
                                if (qLive.isNotEmpty()) {
                                    Icon(
                                        Icons.Rounded.Close, null, tint = LocalExtra.current.muted,
                                        modifier = Modifier.clickable { q = ""; qLive = "" },
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // Shared grid body with the atlas-specific empty message; each card receives its index
            // and animal.
            gridBody(st, "حیوانی با این مشخصات پیدا نشد") { i, a -> AtlasScreenCardContent(nav).Content(i, a) }
        }
    }
}

/**
 * Header block: optional back button, title with a species-count subtitle, records and search
 * buttons, then the wild banner. The status bar inset keeps it below the system bar since the
 * grid's top padding is zero.
 */
@Composable
internal fun AtlasHero(
    title: String,
    total: Int,
    standalone: Boolean,
    onBack: () -> Unit,
    onSearch: () -> Unit,
    onRecords: () -> Unit,
) {
    Column(
        Modifier.fillMaxWidth().statusBarsPadding().padding(top = 4.dp, bottom = 10.dp),
    ) {
        Row(
            Modifier.fillMaxWidth().padding(vertical = 6.dp),
            horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
        ) {
            // The back button and its gap appear only in the standalone mode.
            if (standalone) {
                BackButton(
                    tint = MaterialTheme.colorScheme.primaryContainer,
                    iconColor = MaterialTheme.colorScheme.primary,
                    onClick = onBack,
                )
                Spacer(Modifier.width(10.dp))
            }
            Column(Modifier.weight(1f)) {
                Text(
                    title,
                    style = MaterialTheme.typography.headlineMedium,
                    color = MaterialTheme.colorScheme.onBackground,
                )
                // A positive total shows the count formatted through fa; zero, before the first
                // load reports a total, shows the tagline instead.
                Text(
                    if (total > 0) "${fa(total)} گونه در اطلس" else "دانشنامه حیوانات ایران و جهان",
                    style = MaterialTheme.typography.bodySmall,
                    color = LocalExtra.current.muted,
                )
            }
            RoundIcon(
                Icons.Rounded.EmojiEvents, "رکوردها",
                tint = MaterialTheme.colorScheme.primaryContainer,
                iconColor = MaterialTheme.colorScheme.primary,
                onClick = onRecords,
            )
            Spacer(Modifier.width(8.dp))
            RoundIcon(
                Icons.Rounded.Search, "جستجو",
                tint = MaterialTheme.colorScheme.primaryContainer,
                iconColor = MaterialTheme.colorScheme.primary,
                onClick = onSearch,
            )
        }
        Spacer(Modifier.height(6.dp))
        BannerImage(
            banner = Banner.WILD,
            modifier = Modifier.shadow(
                elevation = 10.dp,
                shape = RoundedCornerShape(26.dp),
            ),
        )
    }
}

// One chip of the atlas filter rows: a Pill with a small gap after it in the scrolling row.
@Composable
private fun FilterChip(selected: Boolean, onClick: () -> Unit, label: String) {
    Pill(label, selected, onClick = onClick)
    Spacer(Modifier.width(8.dp))
}

/** بدنهٔ مشترک شبکه: اسکلت هنگام بارگذاری اول، آیتم‌ها، و پانویس خطا/خالی/بارگذاری بیشتر/پایان. */
fun <T> LazyGridScope.gridBody(
    st: PagedState<T>,
    emptyText: String,
    emptyEmoji: String = "🔍",
    itemContent: @Composable (Int, T) -> Unit,
) {
    // Six square placeholder tiles show only while the list is empty and a load is running or has
    // not started. The early return also skips the footer, so no error or load-more appears during
    // that phase.
    if (st.items.isEmpty() && (st.loading || !st.started)) {
        items(6) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(18.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant),
            )
        }
        return
    }
    // Items are added without keys, so positions identify them.
    itemsIndexed(st.items) { i, a -> itemContent(i, a) }
    // One full-width footer row whose content depends on error, emptiness and end-of-list flags,
    // checked in this order.
    item(key = "footer", span = { GridItemSpan(maxLineSpan) }) {
        when {
            // An error takes precedence over the empty and load-more cases, and retry is delegated
            // to the paged state.
            st.error != null && st.items.isEmpty() -> ErrorView(st.error ?: "") { st.retry() }
            st.error != null -> ErrorView(st.error ?: "") { st.retry() }
            // Empty with the end reached means the server returned nothing for these filters.
            st.items.isEmpty() && st.end -> EmptyView(emptyEmoji, emptyText)
            !st.end -> {
                // رسیدن به انتهای فهرست صفحهٔ بعد رو می‌گیره.
                LaunchedEffect(st.items.size) { st.loadMore() }
                PawLoader(text = "")
            }
            else -> Text(
                "🐾 همین بود!",
                Modifier.fillMaxWidth().padding(20.dp),
                color = LocalExtra.current.muted,
                textAlign = TextAlign.Center,
            )
        }
    }
}

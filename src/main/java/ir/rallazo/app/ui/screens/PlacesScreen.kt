/*
 * Lists animal-care centres in a searchable, filterable, pull-to-refresh paged list, and shows one
 * centre with its reviews and a rating form. PlacesScreen keeps the filters in saveable state and
 * debounces the typed query into q. Kind, city, query and the 24-hour flag are the keys of
 * rememberPaged, so changing any of them restarts paging. Each fetched page is also stored in
 * page, which the header reads for its add link and PlacesFilters also receives. PlaceDetailScreen
 * loads one centre with rememberLoad and fills the form from the user's earlier review. Sending
 * hands rate, body, tick and busy to PlaceDetailReviewAction, and a later change of tick reloads
 * the centre.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.PlaceCard
import ir.rallazo.app.data.PlacesPage
import ir.rallazo.app.data.Review
import ir.rallazo.app.data.place
import ir.rallazo.app.data.places
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.Routes
import ir.rallazo.app.ui.components.AppField
import ir.rallazo.app.ui.components.Avatar
import ir.rallazo.app.ui.components.EmptyView
import ir.rallazo.app.ui.components.ErrorView
import ir.rallazo.app.ui.components.GradientButton
import ir.rallazo.app.ui.components.Load
import ir.rallazo.app.ui.components.NetImage
import ir.rallazo.app.ui.components.PawLoader
import ir.rallazo.app.ui.components.PillButton
import ir.rallazo.app.ui.components.SectionHeader
import ir.rallazo.app.ui.components.SoftCard
import ir.rallazo.app.ui.components.Stars
import ir.rallazo.app.ui.components.Tag
import ir.rallazo.app.ui.components.bounceClick
import ir.rallazo.app.ui.components.enter
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.components.rememberLoad
import ir.rallazo.app.ui.components.rememberPaged
import ir.rallazo.app.ui.theme.Brand
import ir.rallazo.app.ui.theme.LocalExtra
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ─────────── فهرست مراکز ───────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlacesScreen(nav: Navi, kind: String) {
    // qLive changes on every keystroke; only the debounced q below reaches the request, so typing
    // alone never starts a fetch.
    val qLive = rememberSaveable { mutableStateOf("") }
    // The route's kind is read only when this state is first created; after that the filters own
    // the value and can change it.
    val kindState = rememberSaveable { mutableStateOf(kind) }
    val h24 = rememberSaveable { mutableStateOf(false) }
    val city = rememberSaveable { mutableIntStateOf(0) }
    // Plain remember, unlike the filters, so an open city picker is closed again after the screen
    // is recreated.
    val cityOpen = remember { mutableStateOf(false) }
    // The last page read; its kinds, cities and "add" link feed the header.
    val page = remember { mutableStateOf<PlacesPage?>(null) }
    var q by rememberSaveable { mutableStateOf("") }
    // A new qLive value cancels the running effect before its 400 ms delay ends, so q changes only
    // after typing pauses. Trimming gives "cat " and "cat" the same key.
    LaunchedEffect(qLive.value) { delay(400); q = qLive.value.trim() }
    // The fetch lambda captures these composition-time values, so each request uses the same kind,
    // city, query and flag that were passed as keys.
    val k = kindState.value; val c = city.intValue; val all = h24.value
    // City 0 means every city and goes out as null.
    val list = rememberPaged(k, c, q, all) { p ->
        Api.places(p, k, c.takeIf { it > 0 }, q, all).also { page.value = it }.paged
    }
    PullToRefreshBox(isRefreshing = list.refreshing, onRefresh = { list.refresh() },
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 32.dp)) {
            item(key = "bar") {
                // The count appears once list.total is above zero; at zero, before the first page
                // or when nothing matches, the fixed description shows instead.
                SubPageBar("مراکز حیوانات", if (list.total > 0) "${fa(list.total)} مرکز" else "دامپزشکی، پت‌شاپ، پناهگاه و پانسیون", { nav.back() }) {
                    // page.value is null until the first page arrives, and a blank addUrl also
                    // hides the button.
                    val add = page.value?.addUrl.orEmpty()
                    if (add.isNotBlank()) PillButton("➕", "ثبت مرکز") { nav.web(add, true, "ثبت مرکز") }
                }
            }
            // The state holders go in, not their values, so any write inside PlacesFilters changes
            // a key above and restarts paging.
            item(key = "filters") { PlacesFilters(qLive, kindState, page, h24, city, cityOpen) }
            // The two strings are the empty-state emoji and message; each row gets its index and
            // an id-based key such as "pl-12" for the enter modifier.
            pagedItems(list, "🏥", "مرکزی با این مشخصات پیدا نشد") { i, p ->
                PlaceRow(p, Modifier.enter(i, "pl-${p.id}")) { nav.go(Routes.place(p.id)) }
            }
        }
    }
}

@Composable
private fun PlaceRow(p: PlaceCard, modifier: Modifier, onClick: () -> Unit) {
    val ex = LocalExtra.current
    Row(modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp).clip(RoundedCornerShape(22.dp))
        .background(ex.card).bounceClick(onClick = onClick).padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        NetImage(p.logo, p.emoji, Modifier.size(64.dp).clip(RoundedCornerShape(16.dp)), emojiSize = 30.sp)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            // The check mark is appended only for verified centres, and the name is cut to one
            // line with an ellipsis.
            Text(p.name + if (p.verified) " ✔️" else "", style = MaterialTheme.typography.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Blank parts are dropped before joining, so a missing city never leaves a dangling
            // separator; if both are blank the line is empty.
            Text(listOf(p.kindName, p.city).filter { it.isNotBlank() }.joinToString(" · "), color = ex.muted, style = MaterialTheme.typography.labelMedium)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Stars(p.rating, 14.dp)
                // Stars is always drawn from p.rating, but the review count only appears when
                // ratingN is above zero.
                if (p.ratingN > 0) Text(" ${fa(p.ratingN)} نظر", color = ex.muted, style = MaterialTheme.typography.labelSmall)
            }
            if (p.address.isNotBlank()) Text(p.address, color = ex.muted, style = MaterialTheme.typography.bodySmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The tag row is composed only if at least one tag applies, so no empty padded row
            // appears.
            if (p.h24 || p.featured) Row(Modifier.padding(top = 4.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                if (p.h24) Tag("🌙 شبانه‌روزی", Brand.Green)
                if (p.featured) Tag("⭐ ویژه")
            }
        }
    }
}

// ─────────── جزئیات مرکز ───────────

@Composable
fun PlaceDetailScreen(nav: Navi, id: Int) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on id, so opening another centre starts a new load.
    val load = rememberLoad(id) { Api.place(id) }
    // 0 means no star is chosen yet; the send button stays disabled until a value from 1 to 5 is
    // picked.
    val rate = remember { mutableIntStateOf(0) }
    val body = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // A sent review bumps tick; the page then reloads softly to show it.
    val tick = remember { mutableIntStateOf(0) }
    // tick starts at 0, so the first run on composition skips the reload; each later increment
    // reloads once.
    LaunchedEffect(tick.intValue) { if (tick.intValue > 0) load.reload() }
    // d is null while loading or after a failure, so the top bar falls back to the generic title
    // and an empty subtitle.
    val d = (load.state as? Load.Ok)?.data
    // The user's earlier review fills the form once.
    LaunchedEffect(d?.mine) { d?.mine?.let { rate.intValue = it.rating; body.value = it.body } }
    LazyColumn(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background), contentPadding = PaddingValues(bottom = 32.dp)) {
        item(key = "bar") {
            // The subtitle is built the same way as PlaceRow's kind · city line, with blank parts
            // dropped.
            SubPageBar(d?.card?.name ?: "مرکز", d?.card?.let { listOf(it.kindName, it.city).filter { s -> s.isNotBlank() }.joinToString(" · ") } ?: "", { nav.back() })
        }
        when (val s = load.state) {
            is Load.Fail -> item(key = "err") { ErrorView(s.msg) { load.reload() } }
            is Load.Loading -> item(key = "wait") { PawLoader() }
            is Load.Ok -> {
                val p = s.data
                // CommunityScreensPlaceDetailItem returns content that is invoked with this item
                // scope as its receiver.
                item(key = "detail") { CommunityScreensPlaceDetailItem(p, ctx)(this) }
                // No form is composed when p.own is true.
                if (!p.own) item(key = "form") {
                    SoftCard(Modifier.fillMaxWidth().padding(16.dp)) {
                        Text(if (p.mine != null) "✏️ ویرایش نظر شما" else "⭐ امتیاز و نظر شما", style = MaterialTheme.typography.titleMedium)
                        Row(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            // Star i is filled while i <= rate; tapping the third star sets rate
                            // to 3 and fills stars 1 to 3.
                            for (i in 1..5) Text(if (i <= rate.intValue) "★" else "☆", fontSize = 30.sp, color = Brand.Gold,
                                modifier = Modifier.bounceClick { rate.intValue = i })
                        }
                        // Input longer than 1000 characters is cut off, including pasted text.
                        AppField(body.value, { body.value = it.take(1000) }, "تجربهٔ خود را بنویسید (اختیاری)", minLines = 3)
                        Spacer(Modifier.height(10.dp))
                        GradientButton("ثبت نظر", loading = busy.value, enabled = rate.intValue > 0) {
                            // busy is set before launching so the button shows loading at once;
                            // PlaceDetailReviewAction receives busy and is left to clear it.
                            busy.value = true
                            scope.launch { PlaceDetailReviewAction(ctx, nav, id, rate, body, tick, busy)(this) }
                        }
                    }
                }
                // The count text is only shown when there are reviews; otherwise the empty view
                // below takes its place.
                item(key = "rh") { SectionHeader("نظرات کاربران", if (p.reviews.isNotEmpty()) "${fa(p.reviews.size)} نظر" else "", "💬") }
                if (p.reviews.isEmpty()) item(key = "re") { EmptyView("💬", "هنوز نظری ثبت نشده است") }
                // Keys of the form "r" plus the review id keep rows stable when a tick reload
                // returns the list again.
                items(p.reviews, key = { "r${it.id}" }) { ReviewRow(it) }
            }
        }
    }
}

@Composable
private fun ReviewRow(r: Review) {
    val ex = LocalExtra.current
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp).clip(RoundedCornerShape(20.dp))
        .background(ex.card).padding(12.dp)) {
        Avatar(r.avatar, r.name, 40.dp)
        Spacer(Modifier.width(10.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(r.name, style = MaterialTheme.typography.titleSmall, modifier = Modifier.weight(1f))
                // A review's rating is an integer and is widened to Double, the type PlaceRow also
                // passes to Stars.
                Stars(r.rating.toDouble(), 14.dp)
            }
            if (r.ago.isNotBlank()) Text(r.ago, color = ex.muted, style = MaterialTheme.typography.labelSmall)
            if (r.body.isNotBlank()) Text(r.body, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(top = 4.dp))
        }
    }
}

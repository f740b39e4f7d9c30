/*
 * Holds the question-and-answer list screen and the screen for one question with its answers.
 * QaScreen keeps tab, species and the debounced query as saveable state and uses them as
 * rememberPaged keys, so any change refetches from Api.qa. The list loads further pages through
 * loadMoreQuestions, and a floating button opens the ask route. QuestionScreen loads one question,
 * lists an AnswerCard for each answer and shows a reply form to signed-in users. After a send
 * succeeds, the field is cleared and the question reloaded. Each AnswerCard keeps its own vote
 * count and own vote, starting from the answer and replaced by each result of Api.voteAnswer.
 */
package ir.rallazo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.data.Answer
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.QuestionCard
import ir.rallazo.app.data.Store
import ir.rallazo.app.data.answer
import ir.rallazo.app.data.qa
import ir.rallazo.app.data.question
import ir.rallazo.app.data.voteAnswer
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.Routes
import ir.rallazo.app.ui.components.AppField
import ir.rallazo.app.ui.components.Avatar
import ir.rallazo.app.ui.components.ErrorView
import ir.rallazo.app.ui.components.GradientButton
import ir.rallazo.app.ui.components.Load
import ir.rallazo.app.ui.components.NetImage
import ir.rallazo.app.ui.components.PawLoader
import ir.rallazo.app.ui.components.Tag
import ir.rallazo.app.ui.components.bounceClick
import ir.rallazo.app.ui.components.enter
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.components.guard
import ir.rallazo.app.ui.components.rememberLoad
import ir.rallazo.app.ui.components.rememberPaged
import ir.rallazo.app.ui.components.toast
import ir.rallazo.app.ui.theme.Brand
import ir.rallazo.app.ui.theme.LocalExtra
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// ─────────── فهرست پرسش‌ها ───────────

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun QaScreen(nav: Navi, tab: String) {
    // The raw field text; only the debounced q below is sent to the server.
    val qLive = rememberSaveable { mutableStateOf("") }
    // An empty route tab is the newest list, which the server also gives for "".
    val tabState = rememberSaveable { mutableStateOf(tab.ifEmpty { "new" }) }
    // The species filter starts empty; QaScreenItem receives this holder together with the species
    // list and writes the chosen value into it.
    val sp = rememberSaveable { mutableStateOf("") }
    var q by rememberSaveable { mutableStateOf("") }
    // Works the same way as the places search: a new keystroke cancels the pending 400 ms wait, so
    // q changes only once typing pauses.
    LaunchedEffect(qLive.value) { delay(400); q = qLive.value.trim() }
    val t = tabState.value; val s = sp.value
    // Api.qa takes species before tab, the reverse of the key order given to rememberPaged.
    val list = rememberPaged(t, s, q) { p -> Api.qa(p, s, t, q) }
    // Without a loaded config the species list is empty, and the header still composes.
    val species = Store.config?.species ?: emptyList()
    Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        PullToRefreshBox(isRefreshing = list.refreshing, onRefresh = { list.refresh() }, modifier = Modifier.fillMaxSize()) {
            // The 96 dp bottom padding keeps the last row from sitting under the floating button.
            LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 96.dp)) {
                item(key = "bar") {
                    SubPageBar("پرسش و پاسخ", if (list.total > 0) "${fa(list.total)} پرسش" else "از دامپزشکان و دوستداران حیوانات بپرسید", { nav.back() })
                }
                // QaScreenItem returns content that is invoked with this item scope as its
                // receiver.
                item(key = "head") { QaScreenItem(qLive, tabState, nav, sp, species)(this) }
                // more replaces the default page loading with loadMoreQuestions for this list.
                pagedItems(list, "💬", "پرسشی پیدا نشد", more = { loadMoreQuestions(list) }) { i, c ->
                    QuestionRow(c, Modifier.enter(i, "q-${c.id}"), OpenQuestion(nav, c))
                }
            }
        }
        // Inside the Box it sits above the refresh container, at the bottom end and clear of the
        // navigation bar.
        ExtendedFloatingActionButton(
            onClick = { nav.go(Routes.ASK) },
            modifier = Modifier.align(Alignment.BottomEnd).navigationBarsPadding().padding(16.dp),
            containerColor = MaterialTheme.colorScheme.primary, contentColor = Color.White,
        ) { Text("✍️ سؤال بپرسید") }
    }
}

@Composable
private fun QuestionRow(c: QuestionCard, modifier: Modifier, onClick: () -> Unit) {
    val ex = LocalExtra.current
    Row(modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp).clip(RoundedCornerShape(22.dp))
        .background(ex.card).bounceClick(onClick = onClick).padding(14.dp)) {
        Column(Modifier.weight(1f)) {
            // Titles get up to two lines; the excerpt below is likewise limited to two lines and
            // shown only when not blank.
            Text(c.title, style = MaterialTheme.typography.titleSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
            if (c.excerpt.isNotBlank()) Text(c.excerpt, color = ex.muted, style = MaterialTheme.typography.bodySmall,
                maxLines = 2, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(6.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // The species tag appears only when speciesName is set; the vet and solved tags
                // depend on their own flags.
                if (c.speciesName.isNotBlank()) Tag("${c.emoji} ${c.speciesName}")
                if (c.vet) Tag("🩺 دامپزشک", Brand.Green)
                if (c.solved) Tag("✅ حل‌شده", Brand.Green)
            }
            Text("${c.name} · ${c.ago} · ${fa(c.views)} بازدید", color = ex.muted, style = MaterialTheme.typography.labelSmall,
                modifier = Modifier.padding(top = 4.dp), maxLines = 1)
        }
        // The spacer is inside the same check, so rows without an image get no extra gap.
        if (c.img.isNotBlank()) { Spacer(Modifier.width(10.dp)); NetImage(c.img, c.emoji, Modifier.size(64.dp).clip(RoundedCornerShape(14.dp))) }
        Spacer(Modifier.width(10.dp))
        // The answer-count badge turns green as soon as there is at least one answer; with zero it
        // uses the muted soft colours.
        Column(Modifier.clip(RoundedCornerShape(14.dp)).background(if (c.answers > 0) Brand.GreenSoft else ex.soft)
            .padding(horizontal = 10.dp, vertical = 6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text(fa(c.answers), style = MaterialTheme.typography.titleMedium, color = if (c.answers > 0) Brand.Green else ex.muted)
            Text("پاسخ", style = MaterialTheme.typography.labelSmall, color = ex.muted)
        }
    }
}

/** کادر نکتهٔ هشدار (مثلاً مورد اورژانسی). */
@Composable
internal fun WarningTip(text: String) {
    // Fixed red border, fill and text colours are used, so the box looks the same under any theme.
    Text(text, Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).border(1.dp, Color(0xFFFCA5A5), RoundedCornerShape(16.dp))
        .background(Color(0xFFFEF2F2)).padding(12.dp), color = Color(0xFF7F1D1D), style = MaterialTheme.typography.bodySmall)
}

// ─────────── یک پرسش و پاسخ‌هایش ───────────

@Composable
fun QuestionScreen(nav: Navi, id: Int) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on id, so moving to another question starts a new load.
    val load = rememberLoad(id) { Api.question(id) }
    // reply is saveable and survives recreation, while busy uses plain remember and starts false
    // again.
    var reply by rememberSaveable { mutableStateOf("") }
    var busy by remember { mutableStateOf(false) }
    LazyColumn(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background), contentPadding = PaddingValues(bottom = 32.dp)) {
        item(key = "bar") { SubPageBar("پرسش و پاسخ", "", { nav.back() }) }
        when (val s = load.state) {
            is Load.Fail -> item(key = "err") { ErrorView(s.msg) { load.reload() } }
            is Load.Loading -> item(key = "wait") { PawLoader() }
            is Load.Ok -> {
                val d = s.data
                item(key = "q") { with(QuestionItemContent(d)) { Content() } }
                // Keys of the form "a" plus the answer id keep each AnswerCard's remembered vote
                // state tied to its answer.
                items(d.answers, key = { "a${it.id}" }) { AnswerCard(it, nav) }
                item(key = "reply") {
                    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                        Text("✍️ پاسخ شما", style = MaterialTheme.typography.titleMedium)
                        // Signed-out users see only a login button in place of the field.
                        if (Store.loggedIn) {
                            // Replies longer than 5000 characters are cut off.
                            AppField(reply, { reply = it.take(5000) }, "پاسخ یا تجربهٔ خود را بنویسید…", minLines = 3)
                            // The button stays disabled for blank text; the text is trimmed before
                            // sending.
                            GradientButton("ارسال پاسخ", loading = busy, enabled = reply.isNotBlank()) {
                                busy = true
                                scope.launch {
                                    // The reply is cleared and the question reloaded only inside
                                    // the guard block, so when the block does not finish the typed
                                    // reply stays.
                                    guard(ctx, nav) {
                                        // A non-blank server message is shown as is; a blank one
                                        // is replaced by the default confirmation.
                                        toast(ctx, Api.answer(id, reply.trim()).ifBlank { "پاسخ شما ثبت شد" })
                                        reply = ""; load.reload()
                                    }
                                    // busy is cleared after guard returns, whether or not the send
                                    // succeeded.
                                    busy = false
                                }
                            }
                        } else GradientButton("برای پاسخ دادن وارد شوید") { nav.login() }
                    }
                }
            }
        }
    }
}

@Composable
private fun AnswerCard(a: Answer, nav: Navi) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val ex = LocalExtra.current
    // These copies start from the answer and are created again only when the id changes; after a
    // reload with the same id they keep their current values.
    val votes = remember(a.id) { mutableIntStateOf(a.votes) }
    val mine = remember(a.id) { mutableIntStateOf(a.myVote) }
    // Tapping the current vote again takes it back (0).
    fun vote(v: Int) = scope.launch {
        guard(ctx, nav) {
            // With mine at 1, tapping ▲ sends 0 and ▼ sends -1. The returned pair holds the new
            // total and the user's vote, and both replace the local copies.
            val (n, m) = Api.voteAnswer(a.id, if (mine.intValue == v) 0 else v)
            votes.intValue = n; mine.intValue = m
        }
    }
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 5.dp).clip(RoundedCornerShape(22.dp))
        .background(if (a.accepted) Brand.GreenSoft else ex.card).padding(12.dp)) {
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Avatar(a.avatar, a.name, 36.dp)
                Spacer(Modifier.width(8.dp))
                Column(Modifier.weight(1f)) {
                    Text(a.name, style = MaterialTheme.typography.titleSmall)
                    // vet takes precedence over breeder, and a blank vetInfo falls back to the
                    // default vet label; with neither flag, who is empty and is dropped below.
                    val who = when { a.vet -> "🩺 " + a.vetInfo.ifBlank { "دامپزشک" }; a.breeder -> "🏅 پرورش‌دهنده"; else -> "" }
                    Text(listOf(who, a.ago).filter { it.isNotBlank() }.joinToString(" · "), color = ex.muted, style = MaterialTheme.typography.labelSmall)
                }
                if (a.accepted) Tag("✅ پاسخ برگزیده", Brand.Green)
            }
            Text(a.body, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(top = 8.dp))
        }
        Spacer(Modifier.width(8.dp))
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // Each arrow is highlighted when the user's current vote matches it: 1 for up, -1 for
            // down.
            VoteButton("▲", mine.intValue == 1) { vote(1) }
            Text(fa(votes.intValue), style = MaterialTheme.typography.titleSmall)
            VoteButton("▼", mine.intValue == -1) { vote(-1) }
        }
    }
}

@Composable
private fun VoteButton(arrow: String, on: Boolean, onClick: () -> Unit) {
    // When on, the button is filled with the primary colour and the arrow turns white; when off,
    // it uses the soft fill with a muted arrow.
    Box(Modifier.size(34.dp).clip(CircleShape)
        .background(if (on) MaterialTheme.colorScheme.primary else LocalExtra.current.soft)
        .bounceClick(onClick = onClick), contentAlignment = Alignment.Center) {
        Text(arrow, color = if (on) Color.White else LocalExtra.current.muted, fontSize = 14.sp)
    }
}

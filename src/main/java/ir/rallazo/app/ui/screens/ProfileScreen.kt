/*
 * Shows the signed-in user's profile, or a sign-in prompt when no one is signed in, along with a
 * game-level card. ProfileScreen sends a signed-out user to login once per saved entry and
 * otherwise hands over to ProfileBody. ProfileBody fetches the profile with Api.me, fetching again
 * when Store.token changes, and renders Store.me rather than the load result. An image chosen
 * through the system content picker goes to PickProfileImage. LevelCard works out the points left
 * until the next level from levelNext and points.
 */
package ir.rallazo.app.ui.screens

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.GameMe
import ir.rallazo.app.data.Me
import ir.rallazo.app.data.Store
import ir.rallazo.app.data.me
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.components.Avatar
import ir.rallazo.app.ui.components.GradientButton
import ir.rallazo.app.ui.components.Load
import ir.rallazo.app.ui.components.PawLoader
import ir.rallazo.app.ui.components.Tag
import ir.rallazo.app.ui.components.bounceClick
import ir.rallazo.app.ui.components.fa
import ir.rallazo.app.ui.components.rememberLoad
import ir.rallazo.app.ui.theme.Brand
import ir.rallazo.app.ui.theme.LocalExtra

/** پروفایل کاربر واردشده؛ بدون ورود یک بار به صفحهٔ ورود می‌فرستد. */
@Composable
fun ProfileScreen(nav: Navi) {
    // Saved with the entry, so coming back from login unsigned shows the prompt instead of looping.
    var sent by rememberSaveable { mutableStateOf(false) }
    // The Unit key makes this check run once when the screen enters composition, not whenever
    // Store.loggedIn changes.
    LaunchedEffect(Unit) { if (!Store.loggedIn && !sent) { sent = true; nav.login() } }
    // The early return leaves the sign-in prompt below uncomposed.
    if (Store.loggedIn) { ProfileBody(nav); return }
    Column(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
        SubPageBar("پروفایل من", "", { nav.back() })
        Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text("👤", fontSize = 56.sp)
            Text("برای دیدن پروفایل وارد حساب شوید.", style = MaterialTheme.typography.bodyLarge)
            // This button calls nav.login directly without the sent flag, so the user can retry
            // any number of times.
            GradientButton("ورود / ثبت‌نام") { nav.login() }
        }
    }
}

@Composable
private fun ProfileBody(nav: Navi) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Keyed on Store.token, so a different token fetches the profile again.
    val load = rememberLoad(Store.token) { Api.me() }
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) PickProfileImage(ctx, scope, nav, uri)
    }
    // Api.me() copies the profile into Store, so Store.me is the freshest copy (also after a save).
    val me = Store.me.takeIf { load.state !is Load.Fail }
    LazyColumn(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentPadding = PaddingValues(bottom = 32.dp)) {
        item(key = "bar") { SubPageBar("پروفایل من", "", { nav.back() }) }
        when {
            // A stored profile is shown even while a reload is still in Loading, so a refresh does
            // not blank the screen.
            me != null -> {
                item(key = "head") { ProfileHead(me) { pick.launch("image/*") } }
                item(key = "level") { with(ProfileLevelItem(me, nav)) { Content() } }
                item(key = "tiles") { with(ProfileRowItem(nav, me)) { Content() } }
                // The account card is a lazy list itself, so it gets a bounded height here.
                item(key = "card") { Box(Modifier.heightIn(max = 1200.dp)) { ProfileAccountCard(me, nav) } }
                // LogoutItem gets the coroutine scope and context to carry out the sign-out.
                item(key = "logout") { LogoutItem(scope, ctx, nav) }
            }
            // Only reached when me is null; because me is forced to null on Fail, a failed load
            // shows the error even when Store.me holds an older copy.
            load.state is Load.Fail -> item(key = "err") { with(ProfileErrorItem(load.state, load)) { Content() } }
            else -> item(key = "wait") { PawLoader() }
        }
    }
}

@Composable
private fun ProfileHead(me: Me, onPick: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // The avatar and the text button below both call onPick, so either one opens the image
        // picker.
        Box(Modifier.clip(CircleShape).bounceClick(onClick = onPick)) { Avatar(me.avatar, me.name, 96.dp) }
        TextButton(onClick = onPick) { Text("📷 تغییر تصویر") }
        Text(me.name, style = MaterialTheme.typography.headlineSmall)
        if (me.since.isNotBlank()) Text("عضو از ${me.since}", color = LocalExtra.current.muted, style = MaterialTheme.typography.bodySmall)
        // The role row and its spacer are composed only when at least one of the three flags is
        // set.
        if (me.vet || me.breeder || me.staff) {
            Spacer(Modifier.height(6.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                if (me.vet) Tag("🩺 دامپزشک", Brand.Green)
                if (me.breeder) Tag("🏅 پرورش‌دهنده")
                if (me.staff) Tag("⭐ تیم پت‌تاپ")
            }
        }
    }
}

/** کارت سطح بازی: سطح، امتیاز، رتبه و پیشرفت تا سطح بعد. */
@Composable
internal fun LevelCard(game: GameMe, modifier: Modifier = Modifier, onClick: () -> Unit) {
    val white = Color.White
    Column(modifier.fillMaxWidth().clip(RoundedCornerShape(24.dp)).background(Brand.sunset)
        .bounceClick(onClick = onClick).padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Blank levelEmoji and level values fall back to fixed defaults, so the row never
            // renders empty.
            Text(game.levelEmoji.ifBlank { "🐾" }, fontSize = 34.sp)
            Spacer(Modifier.width(10.dp))
            Column(Modifier.weight(1f)) {
                Text(game.level.ifBlank { "تازه‌کار" }, color = white, style = MaterialTheme.typography.titleMedium)
                Text("${fa(game.points)} امتیاز · ${fa(game.totalPlayed)} بازی", color = white.copy(0.9f),
                    style = MaterialTheme.typography.bodySmall)
            }
            // The rank column is hidden when rank is 0 or less.
            if (game.rank > 0) Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("#${fa(game.rank)}", color = white, style = MaterialTheme.typography.titleMedium)
                Text("رتبهٔ کل", color = white.copy(0.9f), style = MaterialTheme.typography.labelSmall)
            }
        }
        Spacer(Modifier.height(12.dp))
        // progress is passed as a lambda, so the indicator reads game.progress when it draws.
        LinearProgressIndicator(progress = { game.progress }, Modifier.fillMaxWidth().height(8.dp).clip(CircleShape),
            color = white, trackColor = white.copy(0.3f))
        Spacer(Modifier.height(6.dp))
        // A levelNext of 0 or less marks the top level. Otherwise the points left are levelNext
        // minus points, floored at 0: 500 and 320 give 180, while 500 and 520 give 0.
        Text(
            if (game.levelNext > 0) "${fa((game.levelNext - game.points).coerceAtLeast(0))} امتیاز تا سطح بعد · جدول قهرمانان ←"
            else "بالاترین سطح 🏆 · جدول قهرمانان ←",
            color = white.copy(0.9f), style = MaterialTheme.typography.labelSmall)
    }
}

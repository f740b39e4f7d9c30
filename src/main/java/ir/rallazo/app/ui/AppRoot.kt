/*
 * The app's root screen: it creates the nav controller and its Navi wrapper, runs startup work
 * (remote config, user refresh, push sync, update check), and stacks the nav graph, floating
 * bottom bar, push banner, update dialog, onboarding and splash inside one Box, where later
 * children draw on top. Much of the state is shared through the global Store and read directly
 * during composition. The splash flag gates everything else: deep links, the notification prompt,
 * the bar, the banner, the dialog and onboarding all wait until it is false. The bottom bar draws
 * the tabs list and shows which tab matches the current route.
 */
package ir.rallazo.app.ui

import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleOut
import androidx.compose.animation.shrinkHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.SharedTransitionLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Apps
import androidx.compose.material.icons.rounded.Campaign
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.MenuBook
import androidx.compose.material.icons.rounded.Public
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NamedNavArgument
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.Store
import ir.rallazo.app.data.PushItem
import ir.rallazo.app.data.me
import ir.rallazo.app.notify.Push
import ir.rallazo.app.ui.components.LocalAnimScope
import ir.rallazo.app.ui.components.NetImage
import ir.rallazo.app.ui.components.bounceClick
import ir.rallazo.app.ui.screens.*
import ir.rallazo.app.ui.theme.LocalExtra
import kotlinx.coroutines.delay

/** One bottom-bar tab: its route, label and icon. */
internal data class Tab(val route: String, val label: String, val icon: ImageVector)

/**
 * Order here is the order in the bottom bar. Routes must match the tabScreen routes in NavHostContent.
 */
private val tabs = listOf(
    Tab("home", "خانه", Icons.Rounded.Home),
    Tab("atlas", "حیات وحش", Icons.Rounded.Public),
    Tab("breeds", "نژادها", Icons.Rounded.MenuBook),
    Tab("ads", "آگهی‌ها", Icons.Rounded.Campaign),
    Tab("more", "بیشتر", Icons.Rounded.Apps),
)

/** Bottom space taken by the floating bottom bar. */
val BottomBarSpace = 110.dp

/**
 * Declares an optional string nav argument. Its default is the empty string, so a route that
 * leaves it out yields "" rather than a missing value.
 */
internal fun strArg(name: String) = navArgument(name) {
    type = NavType.StringType; defaultValue = ""
}

/**
 * Registers a destination with the NavHost's default transitions. It provides the destination's
 * AnimatedContentScope as LocalAnimScope so the content can use it for animations tied to that
 * transition.
 */
internal fun NavGraphBuilder.screen(
    route: String,
    args: List<NamedNavArgument> = emptyList(),
    content: @Composable (NavBackStackEntry) -> Unit,
) = composable(route, args) { e -> CompositionLocalProvider(LocalAnimScope provides this) { content(e) } }

/** Tab destination: plain cross-fade in both directions. */
internal fun NavGraphBuilder.tabScreen(
    route: String,
    content: @Composable (NavBackStackEntry) -> Unit,
) = composable(
    route,
    enterTransition = { fadeIn(tween(260)) },
    exitTransition = { fadeOut(tween(200)) },
    popEnterTransition = { fadeIn(tween(260)) },
    popExitTransition = { fadeOut(tween(200)) },
) { e -> CompositionLocalProvider(LocalAnimScope provides this) { content(e) } }

/**
 * deepLink is acted on only after the splash ends, and onDeepLinkHandled is called after each
 * attempt, whether or not a destination matched.
 */
@Composable
fun AppRoot(deepLink: String?, onDeepLinkHandled: () -> Unit) {
    val nav = rememberNavController()
    // Keyed on nav so a single Navi exists per controller and survives recomposition.
    val navi = remember(nav) { Navi(nav) }
    // Reading the back stack as state recomposes AppRoot on every navigation, which updates route
    // and with it the bar's visibility and selected tab.
    val back = nav.currentBackStackEntryAsState().value
    val route = back?.destination?.route
    // rememberSaveable keeps the splash from replaying after a configuration change. The
    // MutableState object itself is handed to SplashOverlay, while the splash delegate below reads
    // and writes the same value.
    val splashState = rememberSaveable { mutableStateOf(true) }
    var splash by splashState
    val ctx = LocalContext.current

    // ---- remote config / forced update --------------------------------------
    var banner by remember { mutableStateOf<PushItem?>(null) }
    // Set only by the startup effect below and cleared when the update dialog is dismissed.
    var showUpdate by remember { mutableStateOf(false) }
    // Keyed on Unit, so it runs once each time AppRoot enters composition. The steps run in order,
    // so a fresh config can replace Store.update before the check at the end. Each step is wrapped
    // separately, so a failed config fetch still lets push sync run.
    LaunchedEffect(Unit) {
        // remote config; failures are ignored
        runCatching {
            // Store.update is replaced only when the config carries an update; otherwise the
            // previous value stays.
            Store.config = Api.config()
            Store.config?.update?.let { Store.update = it }
        }
        // best-effort refresh of the signed-in user
        if (Store.loggedIn) runCatching { Api.me() }
        // sync pushes; the first one is shown as a banner
        runCatching { Push.sync(ctx, false).firstOrNull()?.let { banner = it } }
        // A forced update always prompts. Otherwise the prompt needs an available update newer
        // than the last dismissed one. For example, latest 5 with dismissedUpdate 4 prompts, while
        // dismissedUpdate 5 does not.
        Store.update?.let { u ->
            if (u.force || (u.available && u.latest > Store.dismissedUpdate)) showUpdate = true
        }
    }

    // ---- notification permission (Android 13+) ------------------------------
    val notifPerm = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { }
    // Reruns whenever onboarding or the splash changes. If a key changes during the delay, the
    // pending run is cancelled and starts again.
    LaunchedEffect(Store.onboarded, splash) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions skip the
        // prompt.
        if (!splash && Store.onboarded && !Store.notifAsked && Build.VERSION.SDK_INT >= 33) {
            delay(1500)
            // Marked as asked before launching, so the prompt appears at most once, even if the
            // user denies it. The result callback ignores the outcome.
            Store.notifAsked = true
            notifPerm.launch(android.Manifest.permission.POST_NOTIFICATIONS)
        }
    }

    // ---- deep link routing ---------------------------------------------------
    LaunchedEffect(deepLink, splash) {
        // Waits for the splash to finish before navigating. navigate throws if no destination
        // matches the link; such a link is dropped and the app stays where it is.
        if (!splash && deepLink != null) {
            try { nav.navigate(deepLink) } catch (_: IllegalArgumentException) { }
            // The caller is expected to clear deepLink here. The effect then reruns with null and
            // does nothing.
            onDeepLinkHandled()
        }
    }

    // Sets the default content color for every layer below, so text and icons match the
    // background.
    CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.onBackground) {
        // Child order sets z-order: nav graph, bottom bar, banner, update dialog, onboarding, then
        // splash on top.
        Box(Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background)) {
            // shared-element scope around the whole nav graph; SharedTransitionContent provides it
            // as LocalShared and hosts the routes of NavHostContent.kt.
            SharedTransitionLayout {
                SharedTransitionContent(nav, navi).Content(this)
            }

            // ---- floating bottom bar ----
            // Kept outside NavHost so it doesn't move with screen transitions;
            // shown only on tab screens.
            val showBar = !splash && tabs.any { it.route == route }
            // For example, route "home" shows the bar, while any route not in tabs hides it. The
            // slide offset { it } is the bar's full height, so it enters from below the screen
            // edge.
            AnimatedVisibility(
                visible = showBar,
                modifier = Modifier.align(Alignment.BottomCenter),
                enter = slideInVertically(spring(0.7f)) { it } + fadeIn(),
                exit = slideOutVertically { it } + fadeOut(),
            ) {
                // route is null before the first destination is set, so it falls back to "", which
                // matches no tab.
                BottomBarOverlay(route.orEmpty(), navi).Content(this)
            }

            // ---- in-app push banner ----
            AnimatedVisibility(
                visible = banner != null && !splash && Store.onboarded,
                modifier = Modifier.align(Alignment.TopCenter),
                enter = slideInVertically(spring(0.7f)) { -it } + fadeIn(),
                exit = slideOutVertically { -it } + fadeOut(),
            ) {
                // Reads banner again, since the delegated var can't be smart-cast inside the
                // lambda.
                banner?.let { b ->
                    PushBanner(p = b, onOpen = { navi.openPush(b) }, onClose = { banner = null })
                }
            }
            // auto-dismiss the banner after a few seconds
            LaunchedEffect(banner) { if (banner != null) { delay(6000); banner = null } }

            // ---- forced / optional update prompt ----
            if (showUpdate && !splash && Store.onboarded) {
                // Dismissing stores latest as dismissed, so the check at startup skips this
                // version next time unless the update is forced.
                Store.update?.let { u ->
                    UpdateDialog(u) { Store.dismissedUpdate = u.latest; showUpdate = false }
                }
            }

            // ---- onboarding (first launch) ----
            if (!Store.onboarded && !splash) OnboardingScreen { Store.finishOnboarding() }

            // ---- splash on top (fades + zooms out when done) ----
            AnimatedVisibility(
                visible = splash,
                enter = fadeIn(),
                exit = fadeOut(tween(450)) + scaleOut(tween(450), targetScale = 1.15f),
            ) {
                // Placed last so it covers everything while visible. Its exit fades and scales up
                // to 1.15 over 450 ms.
                SplashOverlay(splashState).Content(this)
            }
        }
    }
}

/**
 * A card that opens the push when tapped anywhere except the ✕, which only closes it. The image is
 * shown when present; otherwise a bell on a circle.
 */
@Composable
private fun PushBanner(p: PushItem, onOpen: () -> Unit, onClose: () -> Unit) {
    val ex = LocalExtra.current
    Surface(
        modifier = Modifier
            .statusBarsPadding()
            .padding(12.dp)
            .fillMaxWidth()
            .bounceClick(onClick = onOpen),
        shape = RoundedCornerShape(22.dp),
        color = ex.card,
        shadowElevation = 16.dp,
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // A blank image string falls back to the smaller 46 dp bell circle instead of loading
            // a network image.
            if (p.image.isNotBlank()) {
                NetImage(p.image, "🔔", Modifier.size(52.dp).clip(RoundedCornerShape(14.dp)))
            } else {
                Box(
                    Modifier.size(46.dp).clip(CircleShape)
                        .background(MaterialTheme.colorScheme.primaryContainer),
                    contentAlignment = Alignment.Center,
                ) { Text("🔔", fontSize = 22.sp) }
            }
            Spacer(Modifier.width(10.dp))
            // Weight 1f gives the text all the width that is left, so a long title is cut at one
            // line and the ✕ stays at the end.
            Column(Modifier.weight(1f)) {
                Text(p.title, maxLines = 1, style = MaterialTheme.typography.titleSmall)
                // The body is capped at two lines and omitted when blank.
                if (p.body.isNotBlank()) Text(p.body, color = ex.muted, maxLines = 2, style = MaterialTheme.typography.bodySmall)
            }
            // Clipped to a circle before bounceClick so the press effect is round. Padding comes
            // after the click modifier, so the padded area is also tappable.
            Text("✕", Modifier.clip(CircleShape).bounceClick(onClick = onClose).padding(8.dp), color = ex.muted)
        }
    }
}

/**
 * current is compared with each tab's route. A value that matches no tab leaves every tab
 * unselected, and onTab receives the tapped tab's route.
 */
@Composable
internal fun BottomBar(current: String, onTab: (String) -> Unit) {
    // floating pill bar; the selected tab widens and shows its label
    val ex = LocalExtra.current
    Surface(
        modifier = Modifier.navigationBarsPadding()
            .padding(horizontal = 14.dp, vertical = 10.dp)
            .fillMaxWidth(),
        shape = RoundedCornerShape(28.dp),
        color = ex.card,
        tonalElevation = 0.dp, shadowElevation = 14.dp,
    ) {
        Row(
            Modifier.padding(horizontal = 6.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            tabs.forEach { t ->
                val sel = t.route == current
                // Each tab animates its own background, tint and icon scale toward the selected or
                // unselected target, so switching tabs cross-fades two tabs at once.
                val bg by animateColorAsState(
                    if (sel) MaterialTheme.colorScheme.primary else Color.Transparent,
                    tween(320), label = "tb",
                )
                val fg by animateColorAsState(if (sel) Color.White else ex.muted, tween(320), label = "tf")
                // Damping 0.4 with stiffness 400 makes the icon overshoot a little before settling
                // at 1.12.
                val sc by animateFloatAsState(if (sel) 1.12f else 1f, spring(0.4f, 400f), label = "ts")
                // With five tabs the weights sum to 5.7, so the selected tab gets 1.7/5.7 ≈ 30% of
                // the width and each other tab ≈ 17.5%.
                Box(Modifier.weight(if (sel) 1.7f else 1f), contentAlignment = Alignment.Center) {
                    Row(
                        Modifier.clip(CircleShape).background(bg)
                            .bounceClick(true, onClick = { onTab(t.route) })
                            .padding(horizontal = 12.dp, vertical = 9.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Scaling in graphicsLayer changes only drawing, not layout, so the
                        // enlarged icon doesn't push the label.
                        Icon(t.icon, t.label, tint = fg, modifier = Modifier.graphicsLayer { scaleX = sc; scaleY = sc })
                        // The label appears only on the selected tab, expanding sideways as the
                        // tab widens.
                        AnimatedVisibility(
                            visible = sel,
                            enter = expandHorizontally() + fadeIn(),
                            exit = shrinkHorizontally() + fadeOut(),
                        ) { Text(t.label, color = fg, fontWeight = FontWeight.Bold) }
                    }
                }
            }
        }
    }
}

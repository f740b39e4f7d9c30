/*
 * Builds the app's navigation graph on the given controller: five top-level tabs plus detail and
 * sub screens, each keyed by a route pattern, sharing one set of fade and slide transitions. Each
 * destination builds its route object with the shared navi and calls it with the destination
 * lambda's argument.
 */
package ir.rallazo.app.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost

class NavHostContent(
    private val nav: NavHostController,
    private val navi: Navi,
) {
    @Composable
    fun Content() {
        // Going forward, the new screen fades in over 320 ms and slides in a fifth of the width
        // from the start edge over 380 ms. On a 1080 px wide container that is 216 px. The old
        // screen only fades. Going back, the revealed screen only fades, and the leaving one fades
        // while sliding a fifth toward the end edge. startDestination must name a destination in
        // this graph.
        NavHost(
            navController = nav,
            startDestination = "home",
            modifier = Modifier.fillMaxSize(),

            // Push/pop transitions: fades combined with a short slide of a fifth of the width.
            enterTransition = { fadeIn(tween(320)) + slideIntoContainer(
                AnimatedContentTransitionScope.SlideDirection.Start, tween(380)
            ) { it / 5 } },
            exitTransition = { fadeOut(tween(220)) },
            popEnterTransition = { fadeIn(tween(300)) },
            popExitTransition = { fadeOut(tween(260)) + slideOutOfContainer(
                AnimatedContentTransitionScope.SlideDirection.End, tween(340)
            ) { it / 5 } },
        ) {
            // ----- Top-level tabs -----
            tabScreen("home") { HomeRoute(navi)(it) }
            tabScreen("atlas") { AtlasRoute(navi)(it) }
            tabScreen("breeds") { BreedsRoute(navi)(it) }
            tabScreen("ads") { AdsRoute(navi)(it) }
            tabScreen("more") { MoreDestination(navi)(it) }

            // ----- Detail / sub routes -----
            screen("animals?grp={grp}&mode={mode}", listOf(strArg("grp"), strArg("mode"))) {
                AtlasDestination(navi)(it)
            }
            // Values after ? are read by query key, so breedlist?species=cat gives species "cat".
            // The name in braces must equal the strArg name for the value to reach the argument.
            screen("breedlist?species={species}", listOf(strArg("species"))) {
                BreedsDestination(navi)(it)
            }
            // A path placeholder takes one segment, so animal/lion matches with slug "lion".
            screen("animal/{slug}", listOf(strArg("slug"))) { AnimalDetailDestination(navi)(it) }
            screen("breed/{slug}", listOf(strArg("slug"))) { BreedDetailDestination(navi)(it) }
            screen("article/{slug}", listOf(strArg("slug"))) { ArticleDetailRoute(navi)(it) }
            screen("ad/{code}", listOf(strArg("code"))) { AdDetailRoute(navi)(it) }
            screen("magazine?topic={topic}", listOf(strArg("topic"))) {
                MagazineRoute(navi)(it)
            }
            // Patterns without placeholders take no arguments and match only their exact text.
            screen("records") { RecordsRoute(navi)(it) }
            screen("game/{g}", listOf(strArg("g"))) { GameRoute(navi)(it) }
            screen("games") { GamesRoute(navi)(it) }
            screen("leaderboard") { LeaderboardRoute(navi)(it) }
            screen("login") { LoginRoute(navi)(it) }
            screen("profile") { ProfileRoute(navi)(it) }
            screen("inbox") { InboxRoute(navi)(it) }
            screen("update") { UpdateRoute(navi)(it) }
            screen("tools") { ToolsRoute(navi)(it) }
            screen("tool/{k}", listOf(strArg("k"))) { ToolRoute(navi)(it) }
            screen("places?kind={kind}", listOf(strArg("kind"))) { PlacesRoute(navi)(it) }
            screen("place/{id}", listOf(strArg("id"))) { PlaceDetailRoute(navi)(it) }
            screen("qa?tab={tab}", listOf(strArg("tab"))) { QaRoute(navi)(it) }
            screen("question/{id}", listOf(strArg("id"))) { QuestionRoute(navi)(it) }
            screen("ask") { AskRoute(navi)(it) }
            screen("gallery") { GalleryRoute(navi)(it) }
            // A URL passed as u must be encoded so that its own ? and & are not read as further
            // query keys.
            screen("web?u={u}&sso={sso}&t={t}", listOf(strArg("u"), strArg("sso"), strArg("t"))) {
                WebRoute(navi)(it)
            }
            screen("search") { SearchRoute(navi)(it) }
            screen("favorites") { FavoritesRoute(navi)(it) }
        }
    }
}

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

/**
 * Every route string passed to nav must match one of the patterns registered here, or navigation
 * throws.
 */
class NavHostContent(
    private val nav: NavHostController,
    private val navi: Navi,
) {
    @Composable
    fun Content() {
        // startDestination must name a route in this graph ("home" is the first tab). Slide
        // offsets are a fifth of the container width, so 216 px on a 1080 px screen. Exits fade in
        // 220 ms and enters slide for 380 ms, so the old screen is gone while the new one still
        // moves in.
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
            tabScreen("home") { HomeTabContent(navi) }
            tabScreen("atlas") { AtlasTabContent(navi) }
            tabScreen("breeds") { BreedsTabContent(navi) }
            tabScreen("ads") { AdsTabContent(navi) }
            tabScreen("more") { MoreTabContent(navi) }

            // ----- Detail / sub routes -----
            screen("animals?grp={grp}&mode={mode}", listOf(strArg("grp"), strArg("mode"))) {
                AnimalsContent(navi)
            }
            screen("breedlist?species={species}", listOf(strArg("species"))) {
                BreedListContent(navi)
            }
            screen("animal/{slug}", listOf(strArg("slug"))) { AnimalContent(navi) }
            screen("breed/{slug}", listOf(strArg("slug"))) { BreedContent(navi) }
            screen("article/{slug}", listOf(strArg("slug"))) { ArticleContent(navi) }
            screen("ad/{code}", listOf(strArg("code"))) { AdContent(navi) }
            screen("magazine?topic={topic}", listOf(strArg("topic"))) {
                MagazineContent(navi)
            }
            screen("records") { RecordsContent(navi) }
            screen("game/{g}", listOf(strArg("g"))) { GameContent(navi) }
            screen("games") { GamesContent(navi) }
            screen("leaderboard") { LeaderboardContent(navi) }
            screen("login") { LoginContent(navi) }
            screen("profile") { ProfileContent(navi) }
            screen("inbox") { InboxContent(navi) }
            screen("update") { UpdateContent(navi) }
            screen("tools") { ToolsContent(navi) }
            screen("tool/{k}", listOf(strArg("k"))) { ToolContent(navi) }
            screen("places?kind={kind}", listOf(strArg("kind"))) { PlacesContent(navi) }
            screen("place/{id}", listOf(strArg("id"))) { PlaceContent(navi) }
            screen("qa?tab={tab}", listOf(strArg("tab"))) { QaContent(navi) }
            screen("question/{id}", listOf(strArg("id"))) { QuestionContent(navi) }
            screen("ask") { AskContent(navi) }
            screen("gallery") { GalleryContent(navi) }
            // u can contain '&', '?' or '=', so callers must URL-encode it; otherwise the query
            // splits early and sso and t receive the wrong values.
            screen("web?u={u}&sso={sso}&t={t}", listOf(strArg("u"), strArg("sso"), strArg("t"))) {
                WebContent(navi)
            }
            screen("search") { SearchContent(navi) }
            screen("favorites") { FavoritesContent(navi) }
        }
    }
}

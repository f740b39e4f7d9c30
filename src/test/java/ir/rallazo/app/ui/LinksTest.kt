package ir.rallazo.app.ui

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LinksTest {
    @Test fun sitePathsMapToRoutes() {
        val site = "https://site.example"
        mapOf(
            "/" to "home", "$site" to "home", "/en" to "home",
            "/animals" to "atlas", "/records" to "records", "/ads" to "ads", "/gallery" to "gallery",
            "/encyclopedia" to "breeds", "/encyclopedia/dog" to "breedlist?species=dog",
            "/mag" to "magazine?topic=", "/mag/cat-vaccination" to "article/cat-vaccination",
            "/games" to "games", "/games/leaderboard" to "leaderboard", "/games/memory" to "game/memory",
            "/quiz" to "game/quiz",
            "/qa" to "qa?tab=", "/qa/1" to "question/1",
            "/tools" to "tools", "/tools/preg" to "tool/preg",
            "/directory" to "places?kind=", "/directory/vet" to "places?kind=vet", "/place/5" to "place/5",
            "/ad/AB12" to "ad/AB12", "/animal/lion" to "animal/lion", "/breed/persian-cat" to "breed/persian-cat",
            // absolute on the site (with or without www), and with the /en prefix
            "$site/animal/lion" to "animal/lion", "https://www.site.example/breed/persian-cat" to "breed/persian-cat",
            "/en/mag/teach-sit" to "article/teach-sit",
            // a slug stays one path segment
            "/animal/یوز پلنگ" to "animal/" + Uri.encode("یوز پلنگ"),
        ).forEach { (link, route) -> assertEquals(link, route, Links.route(link)) }
    }

    @Test fun linksWithoutAScreenAreLeftToTheWebView() {
        listOf(
            null, "", "/about", "/account/pets", "/post", "/qa/abc", "/place/x", "/ad", "/animal",
            "https://parent.example/animal/lion", "https://site.example.evil.example/animal/lion",
        ).forEach { assertEquals(it, null, Links.route(it)) }
    }
}

package ir.rallazo.app.ui

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RoutesTest {
    @Test fun routeStringsFillTheirPatterns() {
        assertEquals("animals?grp=mammal&mode=iran", Routes.animals("mammal", "iran"))
        assertEquals("animals?grp=&mode=endangered", Routes.animals(mode = "endangered"))
        assertEquals("breedlist?species=cat", Routes.breedsOf("cat"))
        assertEquals("magazine?topic=", Routes.magazine())
        assertEquals(Routes.QUIZ, Routes.game("quiz"))
        assertEquals(Routes.QA, Routes.qa())
        assertEquals("place/7", Routes.place(7))
        assertEquals("question/3", Routes.question(3))
        // path arguments are encoded so a slash or space stays inside one segment
        assertEquals("animal/a%20b", Routes.animal("a b"))
        assertEquals("breed/x%2Fy", Routes.breed("x/y"))
        assertEquals("places?kind=24%2F7", Routes.places("24/7"))
    }

    @Test fun webRouteCarriesTheWholeAddress() {
        val url = "https://parent.example/p?a=1&b=2#top"
        val r = Uri.parse("app://x/" + Routes.web(url, sso = true, title = "دربارهٔ ما"))
        assertEquals(url, r.getQueryParameter("u"))
        assertEquals("1", r.getQueryParameter("sso"))
        assertEquals("دربارهٔ ما", r.getQueryParameter("t"))
        assertEquals("", Uri.parse("app://x/" + Routes.web("/about")).getQueryParameter("sso"))
    }
}

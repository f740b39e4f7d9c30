package ir.rallazo.app

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class J26WebTest : AppTest() {
    private fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }

    /** What the page's WebViewClient answers when the page navigates to [url]: true = the app takes it. */
    private fun follow(url: String): Boolean {
        var taken = false
        scenario.onActivity { a ->
            val web = find(a.window.decorView)!!
            val req = object : WebResourceRequest {
                override fun getUrl() = Uri.parse(url)
                override fun isForMainFrame() = true
                override fun isRedirect() = false
                override fun hasGesture() = true
                override fun getMethod() = "GET"
                override fun getRequestHeaders() = emptyMap<String, String>()
            }
            taken = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, req)
        }
        settle()
        return taken
    }

    @Test fun J26_unmappedLinkOpensWebViewWhoseSiteLinksOpenNatively() {
        val link = "https://parent.example/story?a=1&b=2"
        launch(link)
        see("parent.example") // the top bar's host under the default title
        assertTrue(has("پت‌تاپ"))
        var loaded: String? = null
        scenario.onActivity { loaded = shadowOf(find(it.window.decorView)!!).lastLoadedUrl }
        assertEquals(link, loaded) // the whole address came through the route's encoding

        assertFalse(follow("https://site.example/about")) // no native screen: stays in the web view
        assertTrue(follow("https://site.example/animal/lion"))
        see("Panthera leo") // the animal page, opened natively
    }
}

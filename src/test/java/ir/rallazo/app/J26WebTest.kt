package ir.rallazo.app

import android.net.Uri
import android.webkit.WebResourceRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class J26WebTest : AppTest() {
    /** What the page's WebViewClient answers when the page navigates to [url]: true = the app takes it. */
    private fun follow(url: String): Boolean {
        val web = webView()!!
        val req = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val taken = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, req)
        settle()
        return taken
    }

    @Test fun J26_unmappedLinkOpensWebViewWhoseSiteLinksOpenNatively() {
        val link = "https://parent.example/story?a=1&b=2"
        launch(link)
        see("parent.example") // the top bar's host under the default title
        assertTrue(has("پت‌تاپ"))
        assertEquals(link, shadowOf(webView()!!).lastLoadedUrl) // the whole address came through the route's encoding

        assertFalse(follow("https://site.example/about")) // no native screen: stays in the web view
        assertTrue(follow("https://site.example/animal/lion"))
        see("Panthera leo") // the animal page, opened natively
    }
}

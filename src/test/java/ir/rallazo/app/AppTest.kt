package ir.rallazo.app

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ActivityScenario
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.Store
import ir.rallazo.app.data.authLogin
import ir.rallazo.app.notify.Push
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A job's test: the app started through MainActivity against the API stand-in, used as a person would. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule(order = 0) val server = StubServer()
    @get:Rule(order = 1) val compose = createEmptyComposeRule()
    lateinit var scenario: ActivityScenario<MainActivity>

    /** Opens the app as its launcher icon does, or at [link] as a notification does. */
    fun launch(link: String? = null, onboarded: Boolean = true, signedIn: Boolean = false) {
        if (onboarded) Store.finishOnboarding()
        Store.notifAsked = true
        if (signedIn) runBlocking { Api.authLogin("09120000001", "rallazo123") }
        val i = Intent(server.ctx, MainActivity::class.java)
        link?.let { i.putExtra(Push.EXTRA_LINK, it) }
        scenario = ActivityScenario.launch(i)
        settle()
    }

    @After fun close() { if (::scenario.isInitialized) scenario.close() }

    fun settle() = AppHost.settle(compose, 8_000)

    /** Waits until [text] (a part of a text) is on screen. */
    fun see(text: String, ms: Long = 8_000) {
        compose.waitUntil(ms) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    fun has(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /** The first node showing [text], scrolled into view in a scrolling list when one holds it. */
    fun node(text: String): SemanticsNodeInteraction {
        if (!has(text)) runCatching { compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(text, substring = true)) }
        see(text)
        return compose.onAllNodesWithText(text, substring = true).onFirst()
    }

    /** The in-app browser's web view on screen, if one is. */
    fun webView(): WebView? {
        fun find(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        var web: WebView? = null
        scenario.onActivity { web = find(it.window.decorView) }
        return web
    }

    /**
     * Clicks the first clickable node showing [text] through its click action, as a tap at its centre
     * could land on the floating bottom bar or the push banner of Robolectric's small screen.
     */
    fun tap(text: String) {
        val n = node(text)
        val clickable = compose.onAllNodes(hasText(text, substring = true) and hasClickAction())
        if (clickable.fetchSemanticsNodes().isNotEmpty()) clickable.onFirst().performSemanticsAction(SemanticsActions.OnClick)
        else n.performClick()
        settle()
    }
}

/*
 * Tests how Api maps HTTP status codes and JSON envelopes to results and errors, using a local
 * HttpServer that returns whatever status and body the test last set. The mutable status and body
 * are read on every request, so a test can change the reply between two calls. The cache test
 * depends on call order: it first makes a successful call to fill the cache, then returns an
 * error, then stops the server.
 */
package ir.rallazo.app.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The envelope, error and cache rules of Api.read/get/post, against a server that answers as told. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiProtocolTest {
    /**
     * The status code the handler sends on the next request; 200 by default.
     */
    private var status = 200
    /**
     * The raw reply text; it need not be JSON, so invalid replies can be tested.
     */
    private var body = """{"ok":true}"""
    private lateinit var server: HttpServer

    @Before fun start() {
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/") { x ->
            val b = body.toByteArray()
            // A length of -1 tells HttpServer that no body follows, which covers an empty reply.
            x.sendResponseHeaders(status, if (b.isEmpty()) -1 else b.size.toLong())
            x.responseBody.use { it.write(b) }
        }
        server.start()
        // The port is chosen by the system, so the base address is set before Store and Api are
        // initialised.
        System.setProperty("rallazo.api", "http://127.0.0.1:${server.address.port}")
        val ctx = ApplicationProvider.getApplicationContext<Application>()
        Store.init(ctx); Api.init(ctx)
    }

    @After fun stop() = server.stop(0)

    private fun answer(code: Int, text: String) { status = code; body = text }
    /**
     * Runs the call and returns what it threw; if it succeeds, !! throws and the test fails.
     */
    private fun fail(call: suspend () -> Any?): Throwable = runBlocking { runCatching { call() }.exceptionOrNull()!! }

    /**
     * The server's own error text is used only on a 200 reply with ok false; 500, 404 and 502 get
     * fixed messages even when the server sends text, and non-JSON on a 200 gets its own message.
     */
    @Test fun errorsCarryTheServersTextOrTheFixedOnes() {
        answer(200, """{"ok":false,"error":"کد نادرست است"}""")
        assertEquals("کد نادرست است", fail { Api.authOtp("0912") }.message)
        answer(500, """{"ok":false}""")
        assertEquals("خطای سرور", fail { Api.records() }.message)
        answer(404, """{"ok":false,"error":"no animal"}""")
        assertEquals("پیدا نشد", fail { Api.animal("x") }.message)
        answer(200, "<html>hi</html>")
        assertEquals("پاسخ نامعتبر از سرور", fail { Api.home() }.message)
        answer(502, "<html>bad gateway</html>")
        assertEquals("سرور موقتاً در دسترس نیست", fail { Api.home() }.message)
        answer(200, """{"ok":true}""")
        // An ok reply without the expected object still fails, but not as an ApiException, so it
        // is not reported as a server error.
        assertTrue(fail { Api.animal("x") } !is ApiException) // a reply without the animal object
    }

    /**
     * A 200 reply with login true raises LoginRequired but keeps the stored token. Only a 401 with
     * a token present clears the session.
     */
    @Test fun onlyA401WithAStoredTokenEndsTheSession() {
        Store.login("tk", parseMe(org.json.JSONObject("""{"id":3,"name":"n"}""")))
        answer(200, """{"ok":false,"login":true,"error":"وارد شوید"}""")
        val e = fail { Api.me() }
        assertTrue(e is LoginRequired); assertEquals("وارد شوید", e.message)
        assertTrue(Store.loggedIn)
        answer(401, """{"ok":false}""")
        assertEquals("برای ادامه وارد حساب کاربری شوید", fail { Api.me() }.message)
        assertTrue(!Store.loggedIn)
    }

    /**
     * A successful records call fills the cache. A server error must still surface even though
     * cached data exists. Once the server is down, records come from the cache, while search,
     * which is never cached, reports no connection.
     */
    @Test fun getFallsBackToItsCacheOfflineButNeverHidesAServerError() = runBlocking {
        answer(200, """{"ok":true,"lists":[{"key":"fast","items":[{"slug":"a","value":3}]}]}""")
        assertEquals(1, Api.records().size)
        answer(200, """{"ok":false,"error":"تعمیرات"}""")
        assertEquals("تعمیرات", fail { Api.records() }.message)
        server.stop(0)
        assertEquals("fast", Api.records().single().key)
        assertEquals("اتصال به اینترنت برقرار نیست", fail { Api.search("x") }.message) // never cached
    }
}

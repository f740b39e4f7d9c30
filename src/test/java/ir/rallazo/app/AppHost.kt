package ir.rallazo.app

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import ir.rallazo.app.data.Store
import ir.rallazo.app.notify.Push
import ir.rallazo.stub.ApiStub
import java.io.File
import kotlin.system.exitProcess
import org.json.JSONObject
import org.junit.Rule
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command's host (README): Robolectric plays the phone. It starts the API stand-in on this
 * machine, opens the launcher activity as a tap on the app icon would (or with a notification's link),
 * lets the splash and a first launch's onboarding run, prints the screen's texts in order and saves a
 * PNG of it. The app's stored preferences are kept in target/host-state.json between launches, as a
 * phone keeps them. Not a test.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    @get:Rule val compose = createEmptyComposeRule()

    @Test fun launch() {
        val ctx = ApplicationProvider.getApplicationContext<Context>()
        val state = File(System.getProperty("rallazo.state", "target/host-state.json"))
        val prefs = ctx.getSharedPreferences("rallazo", Context.MODE_PRIVATE)
        if (state.exists()) restore(prefs, JSONObject(state.readText()))
        Store.init(ctx)
        val intent = Intent(ctx, MainActivity::class.java).setAction(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_LAUNCHER)
        System.getProperty("rallazo.link").orEmpty().takeIf { it.isNotBlank() }?.let { intent.putExtra(Push.EXTRA_LINK, it) }
        ActivityScenario.launch<MainActivity>(intent).use { scenario ->
            settle(compose)
            if (!Store.onboarded) {
                println("(onboarding: " + texts(compose).joinToString(" | ") + ")")
                compose.onNodeWithText("رد شدن").performClick()
                settle(compose)
            }
            texts(compose).forEach(::println)
            val png = File(System.getProperty("rallazo.png", "target/screen.png"))
            scenario.onActivity { a ->
                val v = a.window.decorView
                val bmp = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
                v.draw(Canvas(bmp))
                png.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("screen saved to ${png.absolutePath}")
        }
        prefs.edit().commit()
        state.writeText(JSONObject(prefs.all.mapValues { (_, v) -> if (v is Set<*>) v.toList() else v }).toString())
    }

    private fun restore(prefs: android.content.SharedPreferences, o: JSONObject) {
        val e = prefs.edit()
        o.keys().forEach { k ->
            when (val v = o.get(k)) {
                is Boolean -> e.putBoolean(k, v)
                is Int -> e.putInt(k, v)
                is Long -> e.putLong(k, v)
                else -> e.putString(k, v.toString())
            }
        }
        e.commit()
    }

    companion object {
        /** Lets the clock run and the stand-in answer until the screen's texts stop changing. */
        fun settle(compose: ComposeTestRule, ms: Long = 12_000) {
            var last = emptyList<String>()
            var same = 0
            val end = System.currentTimeMillis() + ms
            while (same < 4 && System.currentTimeMillis() < end) {
                compose.mainClock.advanceTimeBy(500)
                compose.waitForIdle()
                Thread.sleep(150)
                val now = texts(compose)
                if (now == last) same++ else { same = 0; last = now }
            }
        }

        /** Every text and content description on screen, in the order of the semantics tree. */
        fun texts(compose: ComposeTestRule): List<String> {
            val out = ArrayList<String>()
            fun walk(n: SemanticsNode) {
                n.config.getOrNull(SemanticsProperties.Text)?.forEach { if (it.text.isNotBlank()) out += it.text }
                n.config.getOrNull(SemanticsProperties.EditableText)?.let { if (it.text.isNotBlank()) out += it.text }
                n.children.forEach(::walk)
            }
            runCatching { compose.onAllNodes(isRoot()).fetchSemanticsNodes().forEach(::walk) }
            return out
        }
    }
}

/** `mvn … exec:exec@start [-Dlink=/animal/<slug>]`: the stand-in on this machine, then the app. */
fun main(args: Array<String>) {
    val stub = ApiStub.start(0)
    System.setProperty("rallazo.api", stub.url())
    args.firstOrNull()?.let { System.setProperty("rallazo.link", it) }
    val r = JUnitCore().run(AppHost::class.java)
    r.failures.forEach { System.err.println(it.trace) }
    stub.stop()
    exitProcess(if (r.wasSuccessful()) 0 else 1)
}

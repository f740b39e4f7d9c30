package ir.rallazo.app

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.test.core.app.ActivityScenario
import androidx.test.platform.app.InstrumentationRegistry
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.Store
import ir.rallazo.app.notify.Push
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class J28DeepLinkTest : AppTest() {
    /**
     * A tap on a notification while the app runs: its intent, with [extras], reaches the running
     * MainActivity (a copy of the starting intent, so ActivityScenario still knows the activity).
     */
    private fun deliver(extras: Bundle) {
        scenario.onActivity { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(it, Intent(it.intent).replaceExtras(extras)) }
        settle()
    }

    @Test fun J28_notificationExtrasOpenTheirRoutes() {
        Store.finishOnboarding(); Store.notifAsked = true
        val start = Intent(server.ctx, MainActivity::class.java)
            .putExtra(Push.EXTRA_LINK, "https://site.example/mag/cat-vaccination").putExtra(Push.EXTRA_PUSH, 1002)
        scenario = ActivityScenario.launch(start); settle()
        see("نخستین واکسن گربه در ۸ هفتگی تزریق می‌شود.") // the article, after the splash
        // The stand-in counts opens per push: the app's report made it 1, this one makes it 2.
        assertEquals(2, runBlocking { Api.post("push_open", mapOf("id" to 2)) }.getInt("count"))

        deliver(bundleOf(Push.EXTRA_LINK to "/qa/1"))
        see("گربه‌ام غذا نمی‌خورد، چه کنم؟") // the question page

        deliver(bundleOf(Push.EXTRA_UPDATE to true, Push.EXTRA_PUSH to 999))
        see("به‌روزرسانی اپ") // the update screen
        see("آخرین نسخه را دارید") // the stand-in offers no newer version

        // A link whose route matches no screen (a newline in the species) is dropped, without a crash.
        deliver(bundleOf(Push.EXTRA_LINK to "/encyclopedia/a%0Ab"))
        see("آخرین نسخه را دارید")
    }
}

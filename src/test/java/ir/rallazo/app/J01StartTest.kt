/*
 * Launches the app as not yet onboarded, skips the onboarding, and checks that Store records it,
 * that home appears and that the remote config holds topics.
 */
package ir.rallazo.app

import ir.rallazo.app.data.Store
import org.junit.Assert.assertTrue
import org.junit.Test

class J01StartTest : AppTest() {
    @Test fun J01_firstLaunchShowsOnboardingThenHome() {
        launch(onboarded = false)
        see("به پت‌تاپ خوش آمدید")
        tap("رد شدن")
        assertTrue(Store.onboarded)
        see("حیوان امروز")
        assertTrue(Store.config!!.topics.isNotEmpty()) // the remote config reached Store
    }
}

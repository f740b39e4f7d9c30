package ir.rallazo.app

import ir.rallazo.app.data.Api
import ir.rallazo.app.data.gallery
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class J18GalleryTest : AppTest() {
    @Test fun J18_galleryWinnerTabsAndLike() {
        launch("/gallery", signedIn = true)
        see("🥇 برنده"); see("نگاه طلایی — ندا") // last month's most liked photo
        node("خواب ظهرگاهی") // this month's contest, most liked first
        assertFalse(has("بازی با توپ")) // a photo of last month is not in this month's contest
        tap("🤍 ۱") // like «اولین برف», liked by one other user so far
        see("❤️ ۲")
        val p = runBlocking { Api.gallery("contest", "") }.items.first { it.caption == "اولین برف" }
        assertTrue(p.liked); assertEquals(2, p.likes)
        tap("❤ محبوب\u200cترین")
        node("بازی با توپ") // all months, by likes
    }
}

package ir.rallazo.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.gallery
import java.io.File
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class J18GalleryTest : AppTest() {
    @Test fun J18_galleryWinnerTabsLikeAndUpload() {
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

        // Sending a photo: the picker returns an image file; caption, species, send.
        tap("📤 ارسال عکس")
        val image = File("src/main/res/mipmap/ic_launcher.png")
        scenario.onActivity { a ->
            val picker = shadowOf(a).nextStartedActivityForResult
            shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        }
        settle()
        val inDialog = hasAnyAncestor(isDialog())
        compose.onNode(hasSetTextAction() and inDialog).performTextInput("گربهٔ خواب‌آلود")
        compose.onNode(hasText("گربه") and inDialog).performClick()
        compose.onNode(hasText("ارسال") and inDialog).performClick()
        settle()
        assertEquals("عکس شما در گالری منتشر شد", ShadowToast.getTextOfLatestToast())
        assertFalse(has("ارسال عکس به گالری")) // the dialog closed
        tap("🆕 جدیدترین")
        node("گربهٔ خواب‌آلود")
        val sent = runBlocking { Api.gallery("new", "cat") }.items.first()
        assertEquals("گربهٔ خواب‌آلود", sent.caption)
        assertArrayEquals(image.readBytes(), URL(sent.img).readBytes())
    }
}

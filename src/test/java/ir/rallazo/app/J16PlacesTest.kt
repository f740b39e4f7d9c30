package ir.rallazo.app

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.place
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class J16PlacesTest : AppTest() {
    @Test fun J16_placesKindFilterDetailAndReview() {
        launch("/directory", signedIn = true)
        see("۴ مرکز")
        compose.onAllNodesWithText("پناهگاه").onFirst().performClick(); settle() // the kind pill
        see("۱ مرکز"); see("پناهگاه مهربانی") // only the shelter is left
        tap("پناهگاه مهربانی")
        node("تهران، کیلومتر ۲۰ جادهٔ مخصوص") // the contact rows: address
        node("021-33333333"); node("۱۰ تا ۱۶") // phone, hours
        node("🩺 خدمات"); node("واگذاری"); node("داوطلبی")
        // each shown once: the repeating contact card is not on the page
        assertTrue(runCatching { compose.onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText("ساعت کاری")) }.isFailure)
        node("⭐ امتیاز و نظر شما"); node("ثبت نظر") // the whole review form in view
        compose.onAllNodesWithText("☆")[3].performClick() // four stars
        compose.onNode(hasSetTextAction() and hasText("تجربهٔ خود را بنویسید (اختیاری)")).performTextInput("کارکنان مهربان و جای تمیز.")
        tap("ثبت نظر")
        node("✏️ ویرایش نظر شما") // the page reloads with the user's review
        node("کارکنان مهربان و جای تمیز.")
        val mine = runBlocking { Api.place(3) }.mine!!
        assertEquals(4, mine.rating)
        assertEquals("کارکنان مهربان و جای تمیز.", mine.body)
    }
}

package ir.rallazo.app

import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import ir.rallazo.app.ui.components.fa
import org.junit.Test

/**
 * Plays higher-or-lower by always picking the first card until a miss (or all rounds won) and
 * returns the streak, checking it on the end card.
 */
internal fun AppTest.playHigher(): Int {
    see("دور ۱")
    var picks = 0
    while (!has("جواب درست:") && !has("همه دورها را بردی!")) {
        check(picks++ < 12) { "no end after 12 picks: " + AppHost.texts(compose) }
        // the two cards are the tappable nodes inside the round's scrolling column
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasScrollAction())).onFirst().performClick()
        settle()
    }
    val streak = if (has("همه دورها را بردی!")) picks else picks - 1
    if (streak < picks) see("${fa(streak)} پاسخ درست پشت سر هم")
    return streak
}

class J13HigherMemoryTest : AppTest() {
    @Test fun J13_higherUntilMissThenMemoryCountsMoves() {
        launch("/games")
        tap("کدوم بیشتره؟")
        playHigher()
        see("دوباره بازی کن 🔄")
        tap("بازی\u200cهای دیگر") // back to the games hub
        tap("بازی حافظه حیوانات")
        see("🧠 جفت‌ها: ۰ از ۸"); see("حرکت: ۰")
        val back = hasClickAction() and hasText("🐾") // a face-down card
        repeat(2) { compose.onAllNodes(back).onFirst().performClick(); settle() }
        see("حرکت: ۱") // two cards turned make one move
    }
}

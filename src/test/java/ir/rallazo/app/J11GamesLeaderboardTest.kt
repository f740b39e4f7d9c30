package ir.rallazo.app

import org.junit.Assert.assertFalse
import org.junit.Test

class J11GamesLeaderboardTest : AppTest() {
    @Test fun J11_gamesHubListsGamesAndWeekTopThenBoardSwitchesPeriods() {
        launch("/games", signedIn = true)
        see("این حیوان کیه؟"); see("کدوم بیشتره؟"); node("بازی حافظه حیوانات")
        node("🏆 برترین\u200cهای این هفته")
        node("دکتر رضا رضایی") // this week's leader in the seed
        assertFalse(has("ندا")) // she played no game this week
        tap("همه ←")
        // week: three players, the signed-in user (330 points in all) second
        see("رتبهٔ تو"); see("#۲  •  رکورد ۳۳۰"); node("۳ بازیکن")
        tap("این ماه")
        see("#۱  •  رکورد ۳۳۰"); node("۴ بازیکن"); node("ندا")
        tap("همه زمان‌ها")
        see("#۲  •  رکورد ۳۳۰"); node("۴ بازیکن")
        node("👑") // the podium's first place
    }
}

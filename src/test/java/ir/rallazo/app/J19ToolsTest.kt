/*
 * Walks through three tools screens on a signed-out launch: the toxic-food search, the pet-name
 * maker and the pregnancy calculator. The test presses back between tools to return to the tools
 * list, and each check depends on the pills or text typed just before it.
 */
package ir.rallazo.app

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.espresso.Espresso
import org.junit.Assert.assertFalse
import org.junit.Test

class J19ToolsTest : AppTest() {
    /** Taps the pill showing exactly [label]. */
    private fun pill(label: String) { compose.onAllNodesWithText(label).onFirst().performClick(); settle() }

    @Test fun J19_toolsToxicSearchPetNamesPregnancyAndComments() {
        launch("/tools")
        tap("خوراکی\u200cهای سمی")
        see("☠️ شکلات")
        // The screen has one editable field, so typing there filters the toxic list by the typed
        // word.
        compose.onNode(hasSetTextAction()).performTextInput("کشمش"); settle()
        see("☠️ انگور و کشمش")
        assertFalse(has("☠️ شکلات"))
        Espresso.pressBack(); settle()
        tap("نام\u200cساز")
        see("رستم") // dogs, Persian names first
        // Species is picked first, then style; the expected names depend on both pills together.
        pill("گربه"); pill("بامزه")
        see("نازی"); assertFalse(has("رستم"))
        Espresso.pressBack(); settle()
        tap("محاسبه\u200cگر بارداری")
        see("طول بارداری: ۶۳ روز"); see("۶۲ روز مانده") // a dog mated today
        pill("گربه")
        // Days left stay one below the gestation length for a mating today: 63 gives 62 for dogs,
        // and 65 gives 64 for cats.
        see("طول بارداری: ۶۵ روز (معمولاً ۵۸ تا ۷۰)"); see("۶۴ روز مانده"); see("🍼 زایمان حدود")
        node("محاسبه\u200cگر خیلی کمکم کرد.") // the tool's comments
    }
}

/*
 * Opens the records from the atlas, checks the leader of the heaviest category, switches to the
 * fastest, and opens that leader's page.
 */
package ir.rallazo.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Test

class J05RecordsTest : AppTest() {
    @Test fun J05_recordsSwitchCategoryAndOpenAnimal() {
        launch()
        compose.onNodeWithContentDescription("حیات وحش").performClick(); settle()
        // The records icon is clicked through its semantics action, as AppTest.tap does, so a bar
        // covering its centre cannot take the tap.
        compose.onNodeWithContentDescription("رکوردها").performSemanticsAction(SemanticsActions.OnClick); settle()
        see("رکوردهای حیات وحش")
        see("۱۸۰۰۰ کیلوگرم") // the whale shark heads the heaviest
        tap("سریع‌ترین‌ها")
        see("۲۴۰ کیلومتر بر ساعت") // the golden eagle heads the fastest
        tap("عقاب طلایی")
        see("Aquila chrysaetos")
    }
}

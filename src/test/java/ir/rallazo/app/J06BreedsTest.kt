package ir.rallazo.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertFalse
import org.junit.Test

class J06BreedsTest : AppTest() {
    @Test fun J06_breedsFilterBySpeciesSearchAndOpenBreed() {
        launch()
        compose.onNodeWithContentDescription("نژادها").performClick(); settle()
        see("ژرمن شپرد")
        press("🐈 گربه")
        see("گربه پرشین")
        assertFalse(has("ژرمن شپرد"))
        compose.onNode(hasSetTextAction()).performTextInput("فولد")
        settle()
        see("نتایج برای «فولد»")
        see("اسکاتیش فولد")
        assertFalse(has("گربه پرشین"))
        press("اسکاتیش فولد")
        see("Scottish Fold")
    }
}

/** Clicks the first clickable node showing [text] through its click action (the floating bottom bar
 *  and the push banner may lie over it on the small screen). */
private fun AppTest.press(text: String) {
    node(text)
    compose.onAllNodes(hasText(text, substring = true) and hasClickAction()).onFirst()
        .performSemanticsAction(SemanticsActions.OnClick)
    settle()
}

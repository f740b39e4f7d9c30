package ir.rallazo.app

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
        tap("🐈 گربه")
        see("گربه پرشین")
        assertFalse(has("ژرمن شپرد"))
        compose.onNode(hasSetTextAction()).performTextInput("فولد")
        settle()
        see("نتایج برای «فولد»")
        see("اسکاتیش فولد")
        assertFalse(has("گربه پرشین"))
        tap("اسکاتیش فولد")
        see("Scottish Fold")
    }
}

package ir.rallazo.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import ir.rallazo.app.data.Api
import kotlinx.coroutines.runBlocking
import org.junit.Test

class J02HomeTest : AppTest() {
    @Test fun J02_homeShowsSectionsAndOpensAnimalOfTheDay() {
        launch()
        val h = runBlocking { Api.home() }
        see("حیوان امروز")
        see(h.aodFact)
        node("در خطر انقراض")
        node(h.endangered.first().name)
        node("نژادها")
        node(h.breeds.first().name)
        node("آگهی‌های تازه")
        node(h.ads.first().title)
        // The floating bottom bar covers the lower part of the small screen: the card is clicked
        // through its click action rather than at its centre.
        node("حیوان امروز").performSemanticsAction(SemanticsActions.OnClick); settle()
        see(h.aod!!.sci) // the page of the day's animal
        see("وضعیت حفاظتی")
    }
}

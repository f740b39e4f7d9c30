/*
 * Wraps one question card as a no-argument callback that navigates to that card's question route.
 */
package ir.rallazo.app.ui.screens

import ir.rallazo.app.data.QuestionCard
import ir.rallazo.app.ui.Navi
import ir.rallazo.app.ui.Routes

internal class OpenQuestion(
    private val nav: Navi,
    private val card: QuestionCard,
) : () -> Unit {

    // Opens the question's detail page
    override fun invoke() {
        nav.go(Routes.question(card.id))
    }
}

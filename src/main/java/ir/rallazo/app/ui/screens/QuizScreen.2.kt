package ir.rallazo.app.ui.screens

import androidx.compose.runtime.MutableState
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.gameRound
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Small state helpers for the quiz phase and the routine that starts loading a quiz round in a
// coroutine scope.

private fun readPhase(state: MutableState<Phase>): Phase = state.value

private fun writePhase(state: MutableState<Phase>, phase: Phase) {
    state.value = phase
}

private fun startQuiz(scope: CoroutineScope, state: MutableState<Phase>) {
    // Set before launch so Loading shows at once.
    writePhase(state, Phase.Loading)
    scope.launch {
        val phase = try {
            val r = Api.gameRound("quiz")
            // An empty question list becomes an Error, so Play never starts without questions.
            if (r.questions.isEmpty()) Phase.Error("سؤالی پیدا نشد") else Phase.Play(r.questions, r.ticket)
        } catch (e: Exception) {
            // Exceptions with a null message fall back to fixed text.
            Phase.Error(e.message ?: "خطا")
        }
        writePhase(state, phase)
    }
}

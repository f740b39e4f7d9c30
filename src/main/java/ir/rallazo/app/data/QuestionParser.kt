/*
 * File-private function value that hands each JSONObject to parseQuestion, returning a
 * QuestionCard.
 */
package ir.rallazo.app.data

import org.json.JSONObject

private val QuestionParser: (JSONObject) -> QuestionCard = { parseQuestion(it) }

/*
 * Holds one answer: its body, author details with vet and breeder flags, votes and acceptance.
 */
package ir.rallazo.app.data

data class Answer(
    val id: Int,
    val body: String,
    val name: String,
    val avatar: String,
    val vet: Boolean,
    val vetInfo: String,
    val breeder: Boolean,
    val votes: Int,
    val myVote: Int,
    val accepted: Boolean,
    val ago: String,
)

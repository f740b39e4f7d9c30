package ir.rallazo.app.ui.screens

/** Metadata for a single tool entry. */
internal data class ToolDef(
    val key: String,
    val emoji: String,
    val title: String,
    val desc: String,
    val ref: Int,
    val c1: Long,
    val c2: Long,
)

package ir.rallazo.app.ui.screens

/** Descriptor for a menu tile; `badge` defaults to 0. */
private data class MTile(
    val emoji: String,
    val title: String,
    val sub: String,
    val c1: Long,
    val c2: Long,
    val badge: Int = 0,
    val onClick: () -> Unit,
)

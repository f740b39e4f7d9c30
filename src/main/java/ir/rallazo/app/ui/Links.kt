package ir.rallazo.app.ui

import android.net.Uri

/**
 * مسیریاب مشترک برای لینک‌های داخلی سایت. لینک‌های بیرونی را برنمی‌گرداند
 * (نگاشت نمی‌شوند) تا خارج از سایت بمانند.
 */
object Links {
    private val host = Uri.parse("https://site.example").host?.removePrefix("www.") ?: "site.example"

    /** آیا این لینک از داخل سایت است؟ (مطلق روی دامنه سایت یا مسیر نسبی) */
    fun isSite(url: String): Boolean {
        if (url.startsWith("/")) return true
        // A link that fails to parse or has no host counts as external.
        val h = runCatching { Uri.parse(url).host?.removePrefix("www.") }.getOrNull()
            ?: return false
        return h == host
    }

    /**
     * مسیر اپ متناظر با لینک داخلی یا null. صفحات دارای تب و پارامتر هم حفظ می‌شوند.
     * هم مسیر مطلق هم نسبی (`/…`) را می‌پذیرد.
     */
    fun route(link: String?): String? {
        if (link.isNullOrBlank()) return null
        val u = if (link.startsWith("/")) Uri.parse("https://site.example".trimEnd('/') + link)
            else Uri.parse(link)
        if (!isSite(link)) return null
        // بدون پیشوند زبان (/en/…)
        val parts = u.pathSegments.filter { it.isNotBlank() }
            .let { if (it.firstOrNull() == "en") it.drop(1) else it }
        // An empty path, or only "/en", opens home.
        val p = parts.getOrNull(0) ?: return Routes.HOME
        val x = parts.getOrNull(1)
        val enc = x?.let { Uri.encode(it) }
        // A null result means no in-app screen, so the caller opens the link in the web view, e.g.
        // "/qa/abc" or "/place/x".
        return when (p) {
            "animals"       -> Routes.ATLAS
            "encyclopedia"  -> enc?.let { Routes.breedsOf(parts[1]) } ?: Routes.BREEDS
            "mag"           -> enc?.let { "article/$it" } ?: Routes.magazine()
            "games"         -> when (val g = parts.getOrNull(1)) {
                                   null -> Routes.GAMES
                                   "leaderboard" -> Routes.BOARD
                                   else -> Routes.game(g) }
            "quiz"          -> Routes.game("quiz")
            "ads"           -> Routes.ADS
            "gallery"       -> Routes.GALLERY
            "qa"            -> parts.getOrNull(1)?.toIntOrNull()?.let { Routes.question(it) }
                                   ?: if (enc != null) null else Routes.QA
            "tools"         -> enc?.let { Routes.tool(parts[1]) } ?: Routes.TOOLS
            "directory"     -> Routes.places(parts.getOrNull(1) ?: "")
            "place"         -> enc?.toIntOrNull()?.let { Routes.place(it) }
            "records"       -> Routes.RECORDS
            "ad"            -> enc?.let { "ad/$it" }
            "animal"        -> enc?.let { "animal/$it" }
            "breed"         -> enc?.let { "breed/$it" }
            else -> null     // هر مسیر ناشناخته → داخل وب سایت
        }
    }
}

/*
 * Builds the app's navigation route strings: fixed destinations are constants, and parameterized
 * ones come from functions that put their arguments into path segments or query parameters.
 * Uri.encode escapes slugs, codes, kinds, tabs, URLs and titles so reserved characters stay inside
 * one segment or value, while numeric ids are inserted as they are.
 */
package ir.rallazo.app.ui

import android.net.Uri

object Routes {
    const val HOME = "home"
    const val ATLAS = "atlas"
    const val BREEDS = "breeds"
    const val GAMES = "games"
    const val QUIZ = "game/quiz"
    const val MORE = "more"
    const val LOGIN = "login"
    const val UPDATE = "update"

    // کتابخانه و جستجو
    const val SEARCH = "search"
    const val FAVS = "favorites"
    const val TOOLS = "tools"
    const val ASK = "ask"
    const val INBOX = "inbox"
    const val PROFILE = "profile"

    // لیست‌ها (با پارامتر اختیاری)
    const val ADS = "ads"
    const val BOARD = "leaderboard"
    const val RECORDS = "records"
    fun animals(grp: String = "", mode: String = "") = "animals?grp=$grp&mode=$mode"
    fun breedsOf(species: String) = "breedlist?species=$species"
    fun magazine(topic: String = "") = "magazine?topic=$topic"

    fun animal(slug: String) = "animal/${Uri.encode(slug)}"
    fun breed(slug: String) = "breed/${Uri.encode(slug)}"
    fun article(slug: String) = "article/${Uri.encode(slug)}"
    fun ad(code: String) = "ad/${Uri.encode(code)}"
    fun game(g: String) = "game/${Uri.encode(g)}"
    fun tool(k: String) = "tool/${Uri.encode(k)}"

    // دایرکتوری و پرسش‌وپاسخ
    fun places(kind: String = "") = "places?kind=${Uri.encode(kind)}"
    fun place(id: Int) = "place/$id"
    /**
     * Same string that qa() returns with an empty tab.
     */
    const val QA = "qa?tab="
    fun qa(tab: String = "") = "qa?tab=${Uri.encode(tab)}"
    fun question(id: Int) = "question/$id"
    const val GALLERY = "gallery"

    /** مسیر مرورگر داخلی با نشانی، پرچم sso و عنوان. */
    fun web(url: String, sso: Boolean = false, title: String = "") =
        "web?u=${Uri.encode(url)}&sso=${if (sso) "1" else ""}&t=${Uri.encode(title)}"
}

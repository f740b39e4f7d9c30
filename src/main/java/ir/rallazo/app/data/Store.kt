/*
 * Holds the app's persisted user state in one process-wide object: settings, quiz stats,
 * favourites, recent searches, login session and a push inbox. Each value is mirrored between
 * SharedPreferences and Compose state, so UI reading these properties recomposes when they change.
 * init must run before any other member, because prefs is lateinit and the prefs-backed getters
 * read it directly. Every mutator updates the in-memory value first and then writes the matching
 * key with apply(), which saves asynchronously.
 */
package ir.rallazo.app.data

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import kotlin.math.max

object Store {
    private lateinit var prefs: SharedPreferences

    var themeMode by mutableIntStateOf(0); private set
    var onboarded by mutableStateOf(false); private set
    var quizBest by mutableIntStateOf(0); private set
    var quizPlayed by mutableIntStateOf(0); private set

    /**
     * favBreeds and favArticles use the same format, and the isFav checks and toggle match only on
     * the part after the bar.
     */
    var favAnimals by mutableStateOf(listOf<String>()); private set   // "id|slug"
    var favBreeds by mutableStateOf(listOf<String>()); private set
    var favArticles by mutableStateOf(listOf<String>()); private set
    var recentSearches by mutableStateOf(listOf<String>()); private set

    var config by mutableStateOf<SiteConfig?>(null)
    /**
     * Generated once as a random UUID in init and kept under "device", so it stays the same across
     * restarts.
     */
    var deviceId = ""; private set

    // ── account / login ──
    var token: String? by mutableStateOf(null); private set
    /**
     * Never restored from prefs, so after a restart only token and meName are set until login or
     * updateMe supplies it.
     */
    var me: Me? by mutableStateOf(null); private set
    var meName: String by mutableStateOf(""); private set   // loaded from prefs on init

    val loggedIn get() = token != null

    var notifAsked: Boolean
        get() = prefs.getBoolean("notif_asked", false)
        set(v) { prefs.edit().putBoolean("notif_asked", v).apply() }

    // ── in-app push notifications ──
    // Highest push id stored so far.
    var lastPushId: Int
        get() = prefs.getInt("last_push", 0)
        set(v) { prefs.edit().putInt("last_push", v).apply() }

    // Version codes already notified about / dismissed by the user.
    var notifiedUpdate: Int
        get() = prefs.getInt("notified_update", 0)
        set(v) { prefs.edit().putInt("notified_update", v).apply() }
    var dismissedUpdate: Int
        get() = prefs.getInt("dismiss_update", 0)
        set(v) { prefs.edit().putInt("dismiss_update", v).apply() }

    // Persistent inbox, stored as a JSON array in SharedPreferences so it survives restarts.
    // Newest first, capped at 60 entries.
    var inbox by mutableStateOf(listOf<PushItem>()); private set
    var unreadInbox by mutableIntStateOf(0); private set

    var update by mutableStateOf<UpdateInfo?>(null)

    fun init(ctx: Context) {
        prefs = ctx.getSharedPreferences("rallazo", Context.MODE_PRIVATE)
        themeMode = prefs.getInt("theme", 0)
        onboarded = prefs.getBoolean("onboarded", false)
        quizBest = prefs.getInt("quiz_best", 0)
        quizPlayed = prefs.getInt("quiz_played", 0)
        favAnimals = list("fav_animals"); favBreeds = list("fav_breeds"); favArticles = list("fav_articles")
        recentSearches = list("recent")
        deviceId = prefs.getString("device", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("device", it).apply()
        }
        token = prefs.getString("token", null)
        meName = prefs.getString("me_name", "").orEmpty()
        loadInbox()
    }

    // ── account ──
    fun login(tk: String, m: Me) {
        token = tk; me = m; meName = m.name
        prefs.edit().putString("token", tk).putString("me_name", m.name).apply()
    }
    fun updateMe(m: Me) { me = m; meName = m.name; prefs.edit().putString("me_name", m.name).apply() }
    fun logoutLocal() {
        token = null; me = null; meName = ""
        prefs.edit().remove("token").remove("me_name").apply()
    }

    // ── persistent inbox ──
    private fun loadInbox() {
        // A stored value that fails to parse yields an empty inbox instead of an exception, and
        // entries that are not JSON objects or that parsePush maps to null are dropped.
        inbox = runCatching {
            val a = JSONArray(prefs.getString("inbox", "[]"))
            (0 until a.length()).mapNotNull { a.optJSONObject(it)?.let(::parsePush) }
        }.getOrElse { emptyList() }
        // The unread count is stored under its own key and is not recomputed from the inbox.
        unreadInbox = prefs.getInt("inbox_unread", 0)
    }

    /** Persist pushes that aren't already in the inbox; returns only the genuinely new ones. */
    @Synchronized
    fun addPushes(items: List<PushItem>): List<PushItem> {
        // Deduplication is by id against the current inbox only.
        val seen = inbox.map { it.id }.toSet()
        val fresh = items.filter { it.id !in seen }
        if (fresh.isEmpty()) return fresh
        // Example: an inbox of ids 5..64 plus a fresh id 70 gives 61 items sorted descending, and
        // take(60) drops id 5.
        inbox = (fresh + inbox).sortedByDescending { it.id }.take(60)
        unreadInbox += fresh.size
        val a = JSONArray()
        inbox.forEach {
            a.put(JSONObject().put("id", it.id).put("kind", it.kind).put("title", it.title)
                .put("body", it.body).put("image", it.image).put("link", it.link)
                .put("date", it.date).put("ago", it.ago))
        }
        prefs.edit().putString("inbox", a.toString()).putInt("inbox_unread", unreadInbox).apply()
        // This line is only reached when items is non-empty, so maxOf cannot throw, and it counts
        // already-seen ids too.
        lastPushId = max(lastPushId, items.maxOf { it.id })
        return fresh
    }
    /**
     * Only clears the counter; inbox entries are kept.
     */
    fun inboxRead() { unreadInbox = 0; prefs.edit().putInt("inbox_unread", 0).apply() }

    /**
     * An unset key gives "", whose single blank piece is filtered out, so the result is an empty
     * list.
     */
    private fun list(k: String) = (prefs.getString(k, "") ?: "").split('\n').filter { it.isNotBlank() }
    private fun save(k: String, v: List<String>) { prefs.edit().putString(k, v.joinToString("\n")).apply() }

    fun setTheme(m: Int) { themeMode = m; prefs.edit().putInt("theme", m).apply() }
    fun finishOnboarding() { onboarded = true; prefs.edit().putBoolean("onboarded", true).apply() }
    fun quizDone(score: Int) {
        // quizPlayed always increments, but quizBest changes only on a strictly higher score.
        quizPlayed += 1; if (score > quizBest) quizBest = score
        prefs.edit().putInt("quiz_best", quizBest).putInt("quiz_played", quizPlayed).apply()
    }

    /**
     * Matching is by the "|slug" suffix and ignores the id, so "3|cat" and "7|cat" both mark cat
     * as a favourite.
     */
    fun isFavAnimal(slug: String) = favAnimals.any { it.endsWith("|$slug") }
    fun toggleAnimal(id: Int, slug: String) { favAnimals = toggle(favAnimals, "$id|$slug"); save("fav_animals", favAnimals) }
    fun isFavBreed(slug: String) = favBreeds.any { it.endsWith("|$slug") }
    fun toggleBreed(id: Int, slug: String) { favBreeds = toggle(favBreeds, "$id|$slug"); save("fav_breeds", favBreeds) }
    fun isFavArticle(slug: String) = favArticles.any { it.endsWith("|$slug") }
    fun toggleArticle(id: Int, slug: String) { favArticles = toggle(favArticles, "$id|$slug"); save("fav_articles", favArticles) }
    /**
     * If any entry ends with the slug, all such entries are removed; otherwise the new entry is
     * prepended. Example: ["3|cat"] toggled with "4|dog" becomes ["4|dog","3|cat"], and toggling
     * "3|cat" again drops it.
     */
    private fun toggle(l: List<String>, v: String): List<String> {
        val slug = v.substringAfter('|')
        return if (l.any { it.endsWith("|$slug") }) l.filterNot { it.endsWith("|$slug") } else listOf(v) + l
    }
    /**
     * Entries whose id part is not an integer are skipped: ["3|cat","x|dog"] gives "3".
     */
    fun ids(l: List<String>) = l.mapNotNull { it.substringBefore('|').toIntOrNull() }.joinToString(",")
    val favCount get() = favAnimals.size + favBreeds.size + favArticles.size

    fun addRecent(q: String) {
        // Queries shorter than two characters after trimming are ignored. A repeated query moves
        // to the front instead of being duplicated, and the list keeps at most 10 entries.
        val t = q.trim(); if (t.length < 2) return
        recentSearches = (listOf(t) + recentSearches.filter { it != t }).take(10)
        save("recent", recentSearches)
    }
    fun clearRecent() { recentSearches = emptyList(); save("recent", recentSearches) }
}

/*
 * Sends the app's HTTP requests and turns the JSON replies into model objects. get builds a query
 * URL and post builds a form or multipart body; both set the shared headers through common and
 * pass the connection to read, which throws on any reply whose ok flag is not true. get saves each
 * successful reply to a cache file named by a hash of the full URL, and when the request fails it
 * serves that file and sets lastFromCache. init must run before the first get. The typed endpoints
 * and extension functions map reply fields into model classes, and the login-related ones also
 * hand results to Store.
 */
package ir.rallazo.app.data

import android.content.Context
import android.net.Uri
import android.os.Build
import ir.rallazo.app.BuildConfig
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Network layer: GET/POST against the v1 API, files uploaded as multipart.
 *  GETs fall back to the last cached response when offline. */
object Api {
    /**
     * trimEnd keeps exactly one slash before the API path. Endpoint names are appended without a
     * leading slash. The system property rallazo.api points the app at another server.
     */
    private val base get() = System.getProperty("rallazo.api", "https://pets-app.example").trimEnd('/') + "/api/app/v1/"
    /**
     * Set only by init. get builds its cache File outside its try block, so calling get before
     * init throws UninitializedPropertyAccessException to the caller instead of the offline
     * message.
     */
    private lateinit var cacheDir: java.io.File

    /**
     * Uses an "api" subfolder of the app cache directory. If mkdirs fails, the directory is still
     * assigned; later cache writes then fail inside runCatching and cached reads find no file.
     */
    fun init(ctx: Context) {
        cacheDir = java.io.File(ctx.cacheDir, "api").apply { mkdirs() }
    }

    /**
     * Turns any URL, with its query characters, into a fixed-length file name: each of the 16
     * digest bytes is written as two lowercase hex digits, so a byte 0x0a becomes "0a" and every
     * key is 32 characters long.
     */
    private fun key(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    /**
     * Runs before the request is sent, for both get and post. Timeouts are in milliseconds: 12 s
     * to connect and 25 s per read. X-Token is added only while Store.token is non-null, so
     * requests made before login carry no token header.
     */
    private fun common(c: HttpURLConnection) {
        // Both timeouts are thrown as exceptions that get and post catch as a network failure,
        // which makes get try the cache.
        c.connectTimeout = 12000; c.readTimeout = 25000
        c.setRequestProperty("Accept", "application/json")
        c.setRequestProperty("User-Agent", "RallazoApp/${BuildConfig.VERSION_NAME} (Android ${Build.VERSION.RELEASE})")
        c.setRequestProperty("X-Device", Store.deviceId)
        // Device model, reduced to printable ASCII and at most 60 characters.
        val model = (Build.MANUFACTURER + " " + Build.MODEL).filter { it.code in 32..126 }.take(60)
        // Five fields joined by semicolons: version code, version name, SDK level, market, then
        // the model. Characters outside codes 32..126 are dropped from the model first, so a model
        // name in a non-Latin script can shrink or end up empty, and it is then cut to 60
        // characters.
        c.setRequestProperty("X-Rallazo-App", "${BuildConfig.VERSION_CODE};${BuildConfig.VERSION_NAME};${Build.VERSION.SDK_INT};${BuildConfig.MARKET};$model")
        Store.token?.let { c.setRequestProperty("X-Token", it) }
    }

    /**
     * Reading responseCode is what actually sends the request, so post must finish writing its
     * body before it calls this. On a non-2xx status the error stream is read instead, and it may
     * be null, which leaves the text empty.
     */
    private fun read(c: HttpURLConnection): JSONObject {
        val code = c.responseCode
        val text = (if (code in 200..299) c.inputStream else c.errorStream)
            ?.bufferedReader()?.use { it.readText() } ?: ""
        // The body has already been read into text, so the connection is no longer needed.
        c.disconnect()
        // An empty or non-JSON body lands here. Status 500 or higher gives the server-unavailable
        // message, and anything else gives the invalid-response message, so a 200 with an HTML
        // page counts as an invalid response.
        val o = try { JSONObject(text) } catch (_: Exception) {
            throw ApiException(if (code >= 500) "سرور موقتاً در دسترس نیست" else "پاسخ نامعتبر از سرور")
        }
        // A reply with no ok key counts as not ok, because optBoolean defaults to false.
        if (!o.optBoolean("ok")) {
            // Either a 401 status or a login flag in the body leads to LoginRequired, with the
            // server's error text or a default message. Local logout happens only on a real 401
            // with a stored token; a login flag on some other status leaves the stored session in
            // place.
            if (code == 401 || o.optBoolean("login")) {
                // A 401 means the stored identity is no longer valid.
                if (Store.token != null && code == 401) Store.logoutLocal()
                throw LoginRequired(o.optString("error", "برای ادامه وارد حساب کاربری شوید"))
            }
            // A 404 always uses the fixed not-found message, even when the server sent its own
            // error text.
            throw ApiException(if (code == 404) "پیدا نشد" else o.optString("error", "خطای سرور"))
        }
        // Only replies whose ok flag is true get past this point.
        return o
    }

    /**
     * Parameters that are null or become an empty string are left out, so flags passed as null and
     * empty search text add nothing to the URL. For example, animals(page = 2) produces
     * animals?page=2&per=24. mapOf keeps insertion order, so the same call always builds the same
     * URL and the same cache key.
     */
    internal suspend fun get(ep: String, params: Map<String, Any?> = emptyMap(), cache: Boolean = true): JSONObject =
        withContext(Dispatchers.IO) {
            // base is read again on every call, so a change to the system property takes effect on
            // the next request.
            val b = Uri.parse(base + ep).buildUpon()
            params.forEach { (k, v) -> if (v != null && v.toString().isNotEmpty()) b.appendQueryParameter(k, v.toString()) }
            val url = b.build().toString()
            // The key covers the whole URL with its parameters, so every page, filter and slug has
            // its own cache entry.
            val f = java.io.File(cacheDir, key(url) + ".json")
            try {
                // read runs inside the try, so JSON and status errors it raises as ApiException
                // are rethrown at once and never replaced by cached data.
                val o = read((URL(url).openConnection() as HttpURLConnection).apply { common(this) })
                // A failed cache write is ignored so that it cannot fail a request that succeeded.
                if (cache) runCatching { f.writeText(o.toString()) }
                // Cleared after each live reply, so the flag describes only the latest get.
                lastFromCache = false
                // The block's last expression is the value withContext returns.
                o
            } catch (e: ApiException) { throw e }
            catch (_: Exception) {
                // Any other failure, such as a timeout, DNS error or IO error, is handled here.
                // With cache = false this always throws the offline message, even when an older
                // file exists. A cached file that cannot be read or parsed throws its own
                // exception from inside this catch.
                if (cache && f.exists()) { lastFromCache = true; JSONObject(f.readText()) }
                else throw ApiException("اتصال به اینترنت برقرار نیست")
            }
        }

    /** True when the most recent get() was served from cache. */
    @Volatile var lastFromCache = false
        /**
         * Only get writes it, and it is shared by every call, so with concurrent requests it
         * reflects whichever get finished last.
         */
        private set

    /**
     * Never caches and never falls back: any failure other than ApiException becomes the offline
     * message. Form encoding is used when files is empty, and multipart is used as soon as there
     * is any file.
     */
    internal suspend fun post(ep: String, fields: Map<String, Any?> = emptyMap(),
                     files: Map<String, Pair<String, ByteArray>> = emptyMap()): JSONObject = withContext(Dispatchers.IO) {
        try {
            // Inside the try, so a malformed URL is also reported as the offline message.
            val c = URL(base + ep).openConnection() as HttpURLConnection
            common(c)
            // POST with doOutput is set even when the body is empty.
            c.requestMethod = "POST"; c.doOutput = true
            if (files.isEmpty()) {
                // Null values are dropped, and names and values are percent-encoded with
                // Uri.encode. For example, mapOf("id" to 5, "v" to null) gives the body "id=5",
                // and an empty map sends an empty body.
                val body = fields.filterValues { it != null }.entries.joinToString("&") { (k, v) ->
                    "${Uri.encode(k)}=${Uri.encode(v.toString())}"
                }
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
                c.outputStream.use { it.write(body.toByteArray()) }
            } else {
                // A new boundary is made for each request from the current time in milliseconds.
                val bd = "----rallazo" + System.currentTimeMillis()
                c.setRequestProperty("Content-Type", "multipart/form-data; boundary=$bd")
                // Layout: one part per non-null field, then one part per file (using the pair's
                // first value as the filename and its bytes as the content), each file followed by
                // CRLF, and finally the closing boundary with a trailing "--". use closes the
                // stream after the last write.
                c.outputStream.use { out ->
                    fields.forEach { (k, v) ->
                        if (v != null) out.write("--$bd\r\nContent-Disposition: form-data; name=\"$k\"\r\n\r\n$v\r\n".toByteArray())
                    }
                    // Every file part is labelled image/jpeg whatever its bytes are.
                    files.forEach { (k, f) ->
                        out.write("--$bd\r\nContent-Disposition: form-data; name=\"$k\"; filename=\"${f.first}\"\r\nContent-Type: image/jpeg\r\n\r\n".toByteArray())
                        out.write(f.second)
                        out.write("\r\n".toByteArray())
                    }
                    out.write("--$bd--\r\n".toByteArray())
                }
            }
            // Called only after the output stream is closed, because reading the status sends the
            // request.
            read(c)
        } catch (e: ApiException) { throw e }
        catch (_: Exception) { throw ApiException("اتصال به اینترنت برقرار نیست") }
    }

    // ---------------- Typed endpoints ----------------

    suspend fun config(): SiteConfig = parseConfig(get("config"))

    /**
     * Every array that is missing becomes an empty list, and entries that are not objects are
     * skipped. A missing stats object is replaced by an empty one, so Stats is built from absent
     * keys.
     */
    suspend fun home(): HomeData {
        val o = get("home")
        // aod is optional: when it is absent, aod is null and aodFact is an empty string.
        val aod = o.optJSONObject("aod")
        val st = o.optJSONObject("stats") ?: JSONObject()
        return HomeData(
            slides = o.optJSONArray("slides")?.let { a ->
                (0 until a.length()).mapNotNull { a.optJSONObject(it)?.let { s -> Slide(s.s("kind"), s.s("slug"), s.s("title"), s.s("sub"), s.s("img"), s.s("emoji"), s.s("local")) } }
            } ?: emptyList(),
            aod = aod?.let { parseAnimal(it) },
            aodFact = aod?.s("fact") ?: "",
            iran = o.optJSONArray("iran")?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it)?.let(::parseAnimal) } } ?: emptyList(),
            endangered = o.optJSONArray("endangered")?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it)?.let(::parseAnimal) } } ?: emptyList(),
            world = o.optJSONArray("world")?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it)?.let(::parseAnimal) } } ?: emptyList(),
            breeds = o.optJSONArray("breeds")?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it)?.let(::parseBreed) } } ?: emptyList(),
            articles = o.optJSONArray("articles")?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it)?.let(::parseArticle) } } ?: emptyList(),
            ads = o.optJSONArray("ads")?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it)?.let(::parseAd) } } ?: emptyList(),
            stats = Stats(st.i("animals"), st.i("breeds"), st.i("articles"), st.i("ads")),
        )
    }

    /**
     * The page size is fixed at 24. The iran and endangered flags become 1 when true and null when
     * false, so false leaves the parameter out rather than sending 0.
     */
    suspend fun animals(page: Int = 1, grp: String? = null, iran: Boolean = false, endangered: Boolean = false,
                        iucn: String? = null, diet: String? = null, q: String? = null, sort: String? = null,
                        ids: String? = null): Paged<AnimalCard> =
        parsePaged(get("animals", mapOf("page" to page, "per" to 24, "grp" to grp, "iran" to (if (iran) 1 else null),
            "endangered" to (if (endangered) 1 else null), "iucn" to iucn, "diet" to diet, "q" to q, "sort" to sort,
            "ids" to ids)), ::parseAnimal)

    /**
     * get throws only for network and status errors. If the reply lacks an "animal" object,
     * getJSONObject throws a JSONException, which reaches the caller as is and not as
     * ApiException.
     */
    suspend fun animal(slug: String): AnimalDetail {
        val o = get("animal", mapOf("slug" to slug))
        val a = o.getJSONObject("animal")
        return AnimalDetail(
            card = parseAnimal(a),
            weight = a.s("weight"), length = a.s("length"), life = a.s("life"),
            speed = a.i("speed"), massKg = a.d("mass_kg"),
            dietName = a.s("diet_name"), dietEmoji = a.s("diet_emoji"),
            habitat = a.s("habitat"), range = a.s("range"),
            facts = a.optJSONArray("facts").strings(), body = parseBlocks(a.optJSONArray("body")),
            credit = a.s("credit"), url = a.s("url"), comments = a.i("comments"),
            similar = o.optJSONArray("similar")?.let { arr -> (0 until arr.length()).mapNotNull { arr.optJSONObject(it)?.let(::parseAnimal) } } ?: emptyList(),
        )
    }

    /**
     * Builds a list of ranked lists. Each item pairs an animal card with its numeric value; lists
     * or items that are not objects are dropped.
     */
    suspend fun records(): List<RecordList> {
        val o = get("records")
        return o.optJSONArray("lists")?.let { arr ->
            (0 until arr.length()).mapNotNull { i ->
                arr.optJSONObject(i)?.let { l ->
                    RecordList(l.s("key"), l.s("emoji"), l.s("title"), l.s("unit"),
                        l.optJSONArray("items")?.let { a -> (0 until a.length()).mapNotNull { j ->
                            a.optJSONObject(j)?.let { RecordItem(parseAnimal(it), it.d("value")) } } } ?: emptyList())
                }
            }
        } ?: emptyList()
    }

    /**
     * Not cached, so each call asks for a new question set, and offline it fails with the offline
     * message instead of repeating an old quiz.
     */
    suspend fun quiz(n: Int = 10): List<QuizQuestion> {
        val o = get("quiz", mapOf("n" to n), cache = false)
        return o.optJSONArray("questions")?.let { arr ->
            (0 until arr.length()).mapNotNull { i ->
                arr.optJSONObject(i)?.let { q ->
                    QuizQuestion(parseAnimal(q.getJSONObject("animal")), q.s("hint"), q.s("fact"),
                        q.optJSONArray("options")?.let { a -> (0 until a.length()).mapNotNull { j ->
                            a.optJSONObject(j)?.let { QuizOption(it.i("id"), it.s("name")) } } } ?: emptyList(),
                        q.i("answer"))
                }
            }
        } ?: emptyList()
    }

    /**
     * Same paging as animals, with 24 per page.
     */
    suspend fun breeds(page: Int = 1, species: String? = null, q: String? = null, sort: String? = null,
                       ids: String? = null): Paged<BreedCard> =
        parsePaged(get("breeds", mapOf("page" to page, "per" to 24, "species" to species, "q" to q, "sort" to sort, "ids" to ids)), ::parseBreed)

    /**
     * As with animal, a reply lacking the "breed" object throws a JSONException.
     */
    suspend fun breed(slug: String): BreedDetail {
        val o = get("breed", mapOf("slug" to slug))
        val b = o.getJSONObject("breed")
        return BreedDetail(
            card = parseBreed(b), aka = b.s("aka"), size = b.s("size"), weight = b.s("weight"),
            height = b.s("height"), heightLabel = b.s("height_label"), life = b.s("life"),
            price = b.s("price"), temper = b.s("temper"), summaryFull = b.s("summary_full"),
            meters = b.optJSONArray("meters")?.let { a -> (0 until a.length()).mapNotNull { i ->
                a.optJSONObject(i)?.let { Meter(it.s("key"), it.s("name"), it.i("value")) } } } ?: emptyList(),
            health = parseBlocks(b.optJSONArray("health")), care = parseBlocks(b.optJSONArray("care")),
            body = parseBlocks(b.optJSONArray("body")), credit = b.s("credit"), url = b.s("url"),
            similar = o.optJSONArray("similar")?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it)?.let(::parseBreed) } } ?: emptyList(),
            ads = o.optJSONArray("ads")?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it)?.let(::parseAd) } } ?: emptyList(),
        )
    }

    /**
     * Articles are paged 20 at a time.
     */
    suspend fun articles(page: Int = 1, topic: String? = null, q: String? = null, sort: String? = null,
                         ids: String? = null): Paged<ArticleCard> =
        parsePaged(get("articles", mapOf("page" to page, "per" to 20, "topic" to topic, "q" to q, "sort" to sort, "ids" to ids)), ::parseArticle)

    suspend fun article(slug: String): ArticleDetail {
        val o = get("article", mapOf("slug" to slug))
        val a = o.getJSONObject("article")
        return ArticleDetail(parseArticle(a), a.s("author"), parseBlocks(a.optJSONArray("body")),
            a.s("url"), o.optJSONArray("related")?.let { arr -> (0 until arr.length()).mapNotNull { arr.optJSONObject(it)?.let(::parseArticle) } } ?: emptyList())
    }

    /**
     * Ads are paged 20 at a time; null or empty filters are left out of the query.
     */
    suspend fun ads(page: Int = 1, type: String? = null, q: String? = null, species: String? = null): Paged<AdCard> =
        parsePaged(get("ads", mapOf("page" to page, "per" to 20, "type" to type, "q" to q, "species" to species)), ::parseAd)

    suspend fun ad(code: String): AdDetail {
        // The detail object is taken straight from the reply, so a reply without "ad" throws a
        // JSONException.
        val a = get("ad", mapOf("code" to code)).getJSONObject("ad")
        // The breed is optional and becomes null when the ad carries no breed object.
        return AdDetail(parseAd(a), a.s("body"), a.optJSONArray("images").strings(), a.s("gender"), a.s("color"), a.s("age"),
            a.optJSONArray("features").strings(), a.s("district"), a.optJSONObject("breed")?.let { parseBreed(it) }, a.i("views"))
    }

    suspend fun search(q: String): SearchResult {
        // Not cached: every query goes to the server, and offline it throws instead of returning
        // old results.
        val o = get("search", mapOf("q" to q), cache = false)
        return SearchResult(
            o.optJSONArray("animals")?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it)?.let(::parseAnimal) } } ?: emptyList(),
            o.optJSONArray("breeds")?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it)?.let(::parseBreed) } } ?: emptyList(),
            o.optJSONArray("articles")?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it)?.let(::parseArticle) } } ?: emptyList(),
            o.optJSONArray("ads")?.let { a -> (0 until a.length()).mapNotNull { a.optJSONObject(it)?.let(::parseAd) } } ?: emptyList(),
        )
    }
}

// ── احراز هویت — OTP + رمز عبور ─────────────────────────────

suspend fun Api.authOtp(mobile: String): OtpResult {
    // Only the mobile number is sent. The reply carries a message, a wait value, whether the
    // number is new, and the terms text.
    val o = post("auth_otp", mapOf("mobile" to mobile))
    return OtpResult(o.s("msg"), o.i("wait"),
        o.b("new"), o.s("terms"))
}

/**
 * The "me" object is parsed before Store.login, so a reply without it throws and nothing is
 * stored.
 */
private fun Api.loggedIn(o: JSONObject): Me {
    val me = parseMe(o.getJSONObject("me"))
    Store.login(o.s("token"), me)
    return me
}

/**
 * terms is always sent, as 1 or 0; unlike the query flags in get, a 0 is not null, so post keeps
 * it.
 */
suspend fun Api.authVerify(mobile: String, code: String, name: String, terms: Boolean): Me =
    loggedIn(post("auth_verify", mapOf("mobile" to mobile, "code" to code,
        "name" to name, "terms" to if (terms) 1 else 0)))

suspend fun Api.authLogin(id: String, pass: String): Me =
    loggedIn(post("auth_login", mapOf("id" to id, "pass" to pass)))

/**
 * Bypasses the cache so the profile always comes from the server, then passes the result to
 * Store.updateMe.
 */
suspend fun Api.me(): Me {
    val me = parseMe(get("auth_me", cache = false).getJSONObject("me"))
    Store.updateMe(me); return me
}

suspend fun Api.logout() {
    // Any failure of the server call, including the offline case, is swallowed, so the local
    // logout on the next line always runs.
    runCatching { post("auth_logout") }   // سرور شکست خورد، خروج می‌ماند
    Store.logoutLocal()
}

/**
 * With no avatar, files is empty and post sends a form-encoded body; with an avatar, the request
 * switches to multipart with the file named avatar.jpg.
 */
suspend fun Api.updateProfile(name: String, avatar: ByteArray? = null): Me {
    val files = avatar?.let { mapOf("avatar" to ("avatar.jpg" to it)) } ?: emptyMap()
    val me = parseMe(post("auth_profile", mapOf("name" to name), files).getJSONObject("me"))
    Store.updateMe(me); return me
}

// پل SSO: نشانی را برمی‌گرداند
suspend fun Api.sso(next: String): String =
    post("auth_sso", mapOf("next" to next)).s("url")

// ── دیدگاه ──────────────────────────────────────────────────

suspend fun Api.comments(kind: String, ref: Int): CommentList {
    // Comments are never cached, so an offline call throws instead of showing an old thread.
    val o = get("comments", mapOf("kind" to kind, "ref" to ref), cache = false)
    val items = o.optJSONArray("items")?.let { a ->
        List(a.length()) { i -> a.optJSONObject(i)?.let { parseComment(it) } }.filterNotNull()
    } ?: emptyList()
    // Entries that are not objects are skipped, so items can hold fewer entries than the array,
    // and count comes separately from the reply.
    return CommentList(items, o.i("count"), o.b("off"), o.s("title"))
}

/**
 * parent defaults to 0 and is still sent, because post drops only null values.
 */
suspend fun Api.postComment(kind: String, ref: Int, body: String, parent: Int = 0): String =
    post("comment", mapOf("kind" to kind, "ref" to ref, "body" to body, "parent" to parent)).s("msg")

/**
 * Returns the new like count paired with whether the like is now on, as the server reports it
 * after the toggle.
 */
suspend fun Api.likeComment(id: Int): Pair<Int, Boolean> =
    post("comment_like", mapOf("id" to id)).let { it.i("likes") to it.b("on") }

/**
 * The reply is checked by read but otherwise not used.
 */
suspend fun Api.deleteComment(id: Int) { post("comment_del", mapOf("id" to id)) }

// ── بازی ────────────────────────────────────────────────────

suspend fun Api.gameRound(game: String): GameRound {
    // One reply can carry quiz questions, higher-or-lower rounds and cards; whichever is missing
    // becomes an empty list. The ticket is what submitScore sends back.
    val o = get("game", mapOf("g" to game), cache = false)
    return GameRound(
        o.s("ticket"),
        o.optJSONArray("questions")?.let { a ->
            List(a.length()) { i ->
                val q = a.optJSONObject(i) ?: return@List null
                // As in quiz, a question without "animal" throws a JSONException that fails the
                // whole round.
                QuizQuestion(parseAnimal(q.getJSONObject("animal")), q.s("hint"),
                    q.s("fact"),
                    q.optJSONArray("options")?.let { b ->
                        List(b.length()) { j ->
                            b.optJSONObject(j)?.let { QuizOption(it.i("id"), it.s("name")) }
                        }.filterNotNull()
                    } ?: emptyList(),
                    q.i("answer"))
            }.filterNotNull()
        } ?: emptyList(),
        o.optJSONArray("rounds")?.let { a ->
            List(a.length()) { i ->
                val r = a.optJSONObject(i) ?: return@List null
                // Both the "a" and "b" cards are required, and a round missing either one fails
                // the whole call.
                HigherRound(r.s("metric"), r.s("q"), r.s("emoji"),
                    parseGameCard(r.getJSONObject("a")), parseGameCard(r.getJSONObject("b")),
                    r.i("answer"))
            }.filterNotNull()
        } ?: emptyList(),
        o.optJSONArray("cards")?.let { a ->
            List(a.length()) { i -> a.optJSONObject(i)?.let { parseGameCard(it) } }.filterNotNull()
        } ?: emptyList(),
    )
}

suspend fun Api.submitScore(
    game: String, ticket: String, correct: Int, total: Int, moves: Int = 0,
): ScoreResult {
    // moves defaults to 0 and is always sent, even for games that have no moves.
    val o = post("score", mapOf("g" to game, "ticket" to ticket,
        "correct" to correct, "total" to total, "moves" to moves))
    return ScoreResult(o.i("points"), o.i("total"), o.i("rank"),
        o.s("level"), o.b("best"), o.b("capped"))
}

/**
 * Not cached, so the ranks are always current; offline it throws.
 */
suspend fun Api.leaderboard(period: String): Board {
    val o = get("leaderboard", mapOf("period" to period), cache = false)
    val items = o.optJSONArray("items")?.let { a ->
        List(a.length()) { i ->
            val x = a.optJSONObject(i) ?: return@List null
            Leader(x.i("rank"), x.i("user_id"), x.s("name"),
                x.s("avatar"), x.i("points"), x.i("games"),
                x.s("level"))
        }.filterNotNull()
    } ?: emptyList()
    val games = o.optJSONArray("games")?.let { a ->
        List(a.length()) { i ->
            val x = a.optJSONObject(i) ?: return@List null
            GameInfo(x.s("key"), x.s("emoji"), x.s("title"), x.s("desc"))
        }.filterNotNull()
    } ?: emptyList()
    // me is null when the reply has no "me" object.
    return Board(items, o.optJSONObject("me")?.let(::parseGameMe), games, o.i("players"))
}

// ── پوش و اعلان ─────────────────────────────────────────────

suspend fun Api.push(since: Int): PushResult {
    // Always fetched live. since is sent as given, so 0 is sent too. update is null when the reply
    // has no update object.
    val o = get("push", mapOf("since" to since), cache = false)
    return PushResult(
        o.optJSONArray("items")?.let { a ->
            List(a.length()) { i -> a.optJSONObject(i)?.let(::parsePush) }.filterNotNull()
        } ?: emptyList(),
        o.optJSONObject("update")?.let(::parseUpdate),
        o.i("unread"),
    )
}

/**
 * Failures are swallowed, so a failed open report never reaches the caller.
 */
suspend fun Api.pushOpened(id: Int) { runCatching { post("push_open", mapOf("id" to id)) } }

suspend fun Api.notifications(markRead: Boolean): List<Notif> {
    // When markRead is false the read parameter is null and left out of the URL, rather than sent
    // as 0.
    val o = get("notifications", mapOf("read" to if (markRead) 1 else null), cache = false)
    return o.optJSONArray("items")?.let { a ->
        List(a.length()) { i ->
            val x = a.optJSONObject(i) ?: return@List null
            Notif(x.i("id"), x.s("type"), x.s("title"),
                x.s("link"), x.b("read"), x.s("ago"))
        }.filterNotNull()
    } ?: emptyList()
}

/**
 * Any failure is swallowed, so reporting a screen never throws.
 */
suspend fun Api.hit(screen: String) {
    runCatching { post("hit", mapOf("screen" to screen)) }
}

// ── جای‌ها: دایرکتوری موسسات ────────────────────────────────

suspend fun Api.places(page: Int, kind: String, city: Int?, q: String, h24: Boolean): PlacesPage {
    // A null city or an empty q is left out of the URL. h24 adds h24=1 only when true. These
    // results are cached per page and filter.
    val o = get("places", mapOf("page" to page, "per" to 20, "kind" to kind,
        "city" to city, "q" to q, "h24" to if (h24) 1 else null))
    // The same reply is read twice: once as a page of places and once for the kinds list, next to
    // the cities and the add value.
    return PlacesPage(parsePaged(o, ::parsePlace), parseKeys(o.optJSONArray("kinds")),
        o.optJSONArray("cities")?.let { a ->
            List(a.length()) { i ->
                val x = a.optJSONObject(i) ?: return@List null
                CityItem(x.i("id"), x.s("name"), x.i("count"))
            }.filterNotNull()
        } ?: emptyList(),
        o.s("add"))
}

/**
 * A single place is always fetched live, and a reply without "place" throws a JSONException.
 */
suspend fun Api.place(id: Int): PlaceDetail {
    val o = get("place", mapOf("id" to id), cache = false)
    val p = o.getJSONObject("place")
    return PlaceDetail(
        parsePlace(p), p.s("phone"), p.s("phone2"), p.s("website"),
        p.s("instagram"), p.s("lat"), p.s("lng"),
        p.s("hours"), p.optJSONArray("services").strings(), p.s("description"),
        p.s("donate"), p.s("logo_full"), p.s("url"),
        p.b("own"),
        o.optJSONArray("reviews")?.let { a ->
            List(a.length()) { i -> a.optJSONObject(i)?.let(::parseReview) }.filterNotNull()
        } ?: emptyList(),
        o.optJSONObject("mine")?.let {
            // The user's own review carries only rating and body. The id is set to 0 and the other
            // text fields are empty strings.
            Review(0, "", "", it.i("rating"), it.s("body"), "")
        },
    )
}

/**
 * Returns the server's message.
 */
suspend fun Api.review(id: Int, rating: Int, body: String): String =
    post("review", mapOf("id" to id, "rating" to rating, "body" to body)).s("msg")

// ── پرسش‌وپاسخ ──────────────────────────────────────────────

// برگهٔ «mine» بدون کش خوانده می‌شود
suspend fun Api.qa(page: Int, sp: String, tab: String, q: String): Paged<QuestionCard> =
    parsePaged(get("qa", mapOf("page" to page, "sp" to sp, "tab" to tab, "q" to q),
        cache = tab != "mine"), ::parseQuestion)

/**
 * Always fetched live, so votes and accepted flags are current.
 */
suspend fun Api.question(id: Int): QuestionDetail {
    val o = get("question", mapOf("id" to id), cache = false)
    val q = o.getJSONObject("question")
    return QuestionDetail(parseQuestion(q), q.s("body"), q.s("image"),
        q.s("avatar"), q.s("url"), q.b("mine"),
        o.optJSONArray("answers")?.let { a ->
            List(a.length()) { i ->
                val x = a.optJSONObject(i) ?: return@List null
                Answer(x.i("id"), x.s("body"), x.s("name"),
                    x.s("avatar"), x.b("vet"), x.s("vet_info"),
                    x.b("breeder"), x.i("votes"), x.i("my_vote"),
                    x.b("accepted"), x.s("ago"))
            }.filterNotNull()
        } ?: emptyList())
}

/**
 * The image is optional. Without one the request is form-encoded; with one it is multipart with
 * the file named q.jpg. Returns the new id and the message.
 */
suspend fun Api.ask(title: String, body: String, species: String, image: ByteArray?): Pair<Int, String> {
    val files = image?.let { mapOf("image" to ("q.jpg" to it)) } ?: emptyMap()
    val o = post("ask", mapOf("title" to title, "body" to body, "species" to species), files)
    return o.i("id") to o.s("msg")
}

suspend fun Api.answer(id: Int, body: String): String =
    post("answer", mapOf("id" to id, "body" to body)).s("msg")

/**
 * Returns the vote total and the user's own vote after the change.
 */
suspend fun Api.voteAnswer(id: Int, v: Int): Pair<Int, Int> =
    post("answer_vote", mapOf("id" to id, "v" to v)).let { it.i("votes") to it.i("mine") }

// ── گالری ───────────────────────────────────────────────────

suspend fun Api.gallery(tab: String, sp: String): GalleryData {
    // Never cached. When there is no winner object, the winner is null and its month is an empty
    // string.
    val o = get("gallery", mapOf("tab" to tab, "sp" to sp), cache = false)
    val w = o.optJSONObject("winner")
    return GalleryData(
        o.optJSONArray("items")?.let { a ->
            List(a.length()) { i -> a.optJSONObject(i)?.let(::parsePhoto) }.filterNotNull()
        } ?: emptyList(),
        o.s("month"), o.s("prize"),
        w?.let(::parsePhoto), w?.s("month") ?: "",
    )
}

/**
 * Like likeComment: the new like count and whether the like is now on.
 */
suspend fun Api.likePhoto(id: Int): Pair<Int, Boolean> =
    post("photo_like", mapOf("id" to id)).let { it.i("likes") to it.b("on") }

/**
 * Always multipart, because a file is always passed.
 */
suspend fun Api.uploadPhoto(img: ByteArray, caption: String, species: String): String =
    post("photo_upload", mapOf("caption" to caption, "species" to species),
        mapOf("photo" to ("photo.jpg" to img))).s("msg")

// ── ابزارهای سایت ───────────────────────────────────────────

suspend fun Api.tools(): ToolsData {
    // Cached like other default gets, so the tools data stays available offline after the first
    // successful load.
    val o = get("tools")
    val n = o.optJSONObject("names") ?: JSONObject()
    // Two levels: an outer key maps to groups, and each group key maps to a list of strings.
    val names = HashMap<String, Map<String, List<String>>>()
    for (k in n.keys()) {
        // Outer values that are not JSON objects are skipped rather than failing the call.
        val g = n.optJSONObject(k) ?: continue
        val inner = HashMap<String, List<String>>()
        // Every key of the group is kept, even when its value is not an array.
        for (gk in g.keys()) inner[gk] = g.optJSONArray(gk).strings()
        names[k] = inner
    }
    // Rows that are not objects are skipped in both the tools and toxic arrays.
    return ToolsData(
        o.optJSONArray("tools")?.let { a ->
            List(a.length()) { i ->
                val x = a.optJSONObject(i) ?: return@List null
                ToolInfo(x.s("key"), x.s("emoji"), x.s("title"),
                    x.s("desc"), x.i("comment_ref"), x.s("url"))
            }.filterNotNull()
        } ?: emptyList(),
        o.optJSONArray("toxic")?.let { a ->
            List(a.length()) { i ->
                val x = a.optJSONObject(i) ?: return@List null
                ToxicItem(x.s("name"), x.s("kw"),
                    x.optJSONArray("sp").strings(), x.s("level"), x.s("note"))
            }.filterNotNull()
        } ?: emptyList(),
        names,
        o.optJSONObject("name_styles")?.let { s -> s.keys().asSequence().map { it to s.optString(it) }.toList() }
            ?: emptyList(),
    )
}

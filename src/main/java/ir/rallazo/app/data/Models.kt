/*
 * Turns server JSON into the app's data classes. Every field is read through the s/i/b/d helpers,
 * so a missing or null key becomes "", 0, false or 0.0 instead of throwing. The array helpers skip
 * unusable entries, so a parsed list can be shorter than its JSON array. parseAnimal, parseBreed,
 * parseArticle and parseAd also store each card in the shared Peek maps as a side effect.
 * parseConfig, parseMe, parseComment and parsePaged build nested values by calling the other
 * parsers.
 */
package ir.rallazo.app.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * The isNull check comes first because org.json's optString returns the text "null" for an
 * explicit JSON null. With the check, both a missing key and a null value give an empty string.
 */
fun JSONObject.s(k: String): String =
    if (isNull(k)) "" else optString(k, "")

/**
 * A missing key, or a value that cannot be converted to an int, gives 0.
 */
fun JSONObject.i(k: String): Int = optInt(k, 0)
fun JSONObject.b(k: String): Boolean = optBoolean(k, false)
/**
 * optDouble can still yield NaN, for example from the string "NaN". takeUnless maps that to 0.0,
 * so a value such as a rating never carries NaN into the model.
 */
fun JSONObject.d(k: String): Double =
    optDouble(k, 0.0).takeUnless { it.isNaN() } ?: 0.0

/**
 * A null array gives an empty list. Elements that are not JSON objects are skipped without error,
 * so [{"a":1}, 5, null] maps to a one-item list.
 */
fun <T> JSONArray?.map(f: (JSONObject) -> T): List<T> {
    if (this == null) return emptyList()
    val out = ArrayList<T>(length())
    for (i in 0 until length()) {
        val o = optJSONObject(i) ?: continue
        out.add(f(o))
    }
    return out
}

/**
 * Null entries and blank strings are dropped. Other values are turned into text by optString, so
 * the number 3 becomes "3".
 */
fun JSONArray?.strings(): List<String> {
    if (this == null) return emptyList()
    val out = ArrayList<String>(length())
    for (i in 0 until length()) {
        val s = if (isNull(i)) "" else optString(i, "")
        if (s.isNotBlank()) out.add(s)
    }
    return out
}

/**
 * Each block takes its two fields from the keys "t" and "x". An absent key leaves that field
 * empty.
 */
fun parseBlocks(a: JSONArray?): List<Block> = a.map { o ->
    Block(o.s("t"), o.s("x"))
}

fun parseAnimal(o: JSONObject): AnimalCard {
    val card = AnimalCard(
        id = o.i("id"),
        slug = o.s("slug"),
        name = o.s("name"),
        en = o.s("en"),
        sci = o.s("sci"),
        grp = o.s("grp"),
        grpName = o.s("grp_name"),
        iucn = o.s("iucn"),
        iran = o.b("iran"),
        emoji = o.s("emoji").ifBlank { "🐾" },
        img = o.s("img"),
        thumb = o.s("thumb"),
        summary = o.s("summary")
    )
    // The card is stored in Peek keyed by its slug, so a later parse of the same slug replaces
    // this entry.
    Peek.animals[card.slug] = card
    return card
}

fun parseBreed(o: JSONObject): BreedCard {
    val card = BreedCard(
        id = o.i("id"),
        slug = o.s("slug"),
        name = o.s("name"),
        en = o.s("en"),
        species = o.s("species"),
        speciesName = o.s("species_name"),
        emoji = o.s("emoji").ifBlank { "🐾" },
        origin = o.s("origin"),
        img = o.s("img"),
        thumb = o.s("thumb"),
        summary = o.s("summary")
    )
    // Breeds are stored by slug, the same way as animals.
    Peek.breeds[card.slug] = card
    return card
}

fun parseArticle(o: JSONObject): ArticleCard {
    val card = ArticleCard(
        id = o.i("id"),
        slug = o.s("slug"),
        title = o.s("title"),
        excerpt = o.s("excerpt"),
        topic = o.s("topic"),
        topicName = o.s("topic_name"),
        img = o.s("img"),
        thumb = o.s("thumb"),
        readMin = o.i("read_min"),
        date = o.s("date"),
        views = o.i("views")
    )
    // Articles are stored by slug, so the Peek entry reflects the most recent list or detail
    // response that contained the article.
    Peek.articles[card.slug] = card
    return card
}

fun parseAd(o: JSONObject): AdCard {
    val card = AdCard(
        id = o.i("id"),
        code = o.s("code"),
        title = o.s("title"),
        type = o.s("type"),
        typeName = o.s("type_name"),
        price = o.s("price"),
        city = o.s("city"),
        img = o.s("img"),
        thumb = o.s("thumb"),
        ago = o.s("ago"),
        featured = o.b("featured"),
        urgent = o.b("urgent"),
        url = o.s("url")
    )
    // Ads are keyed by code, not by slug or id.
    Peek.ads[card.code] = card
    return card
}

/**
 * Each key item has a fixed shape: key, name, emoji and a count that defaults to 0.
 */
fun parseKeys(a: JSONArray?): List<KeyItem> = a.map { o ->
    KeyItem(o.s("key"), o.s("name"), o.s("emoji"), o.i("count"))
}

/**
 * The site fields come from the nested "site" object. The lists come from top-level arrays; any
 * that are missing become empty lists. update stays null when the response has no "update" object.
 */
fun parseConfig(o: JSONObject): SiteConfig {
    // Falling back to an empty object lets every site field take its empty or built-in default
    // when "site" is absent.
    val s = o.optJSONObject("site") ?: JSONObject()
    return SiteConfig(
        name = s.s("name").ifBlank { "پت‌تاپ" },
        url = s.s("url"),
        logo = s.s("logo"),
        tagline = s.s("tagline"),
        postAd = s.s("post_ad"),
        support = s.s("support"),
        instagram = s.s("instagram"),
        telegram = s.s("telegram"),
        notice = s.s("notice"),
        parent = s.s("parent").ifBlank { "پت‌تاپ عضوی از خانواده سایت‌های نمونه‌وب است" },
        parentName = s.s("parent_name").ifBlank { "نمونه‌وب" },
        parentUrl = s.s("parent_url").ifBlank { "https://parent.example" },
        supportUrl = s.s("support_url"),
        supportLabel = s.s("support_label").ifBlank { "پشتیبانی نمونه‌وب" },
        privacy = s.s("privacy"),
        terms = s.s("terms"),
        update = o.optJSONObject("update")?.let { parseUpdate(it) },
        species = parseKeys(o.optJSONArray("species")),
        groups = parseKeys(o.optJSONArray("groups")),
        iucn = o.optJSONArray("iucn").map { x ->
            IucnInfo(x.s("code"), x.s("name"), x.s("en"),
                parseColor(x.s("color")), x.i("level"))
        },
        topics = parseKeys(o.optJSONArray("topics")),
        adTypes = parseKeys(o.optJSONArray("ad_types")),
        diets = parseKeys(o.optJSONArray("diets"))
    )
}

/** رنگ هگز را همیشه کاملاً مات برمی‌گرداند؛ در صورت خطا خاکستری پیش‌فرض */
fun parseColor(hex: String): Long = try {
    (hex.removePrefix("#").toLong(16) or 0xFF000000L)
} catch (e: Exception) { 0xFF6B7280L }

/**
 * Items go through the given parser, and non-object entries are dropped. total, page and pages all
 * default to 0 when missing.
 */
fun <T> parsePaged(o: JSONObject, f: (JSONObject) -> T): Paged<T> =
    Paged(
        items = o.optJSONArray("items").map(f),
        total = o.i("total"),
        page = o.i("page"),
        pages = o.i("pages")
    )

/**
 * "games" is an object keyed by game slug, and each value holds played, best and points.
 */
fun parseGameMe(o: JSONObject): GameMe {
    val g = o.optJSONObject("games")
    val map = HashMap<String, GameStat>()
    // When "games" is absent, g is null and the map stays empty.
    g?.keys()?.let { keys ->
        while (keys.hasNext()) {
            val slug = keys.next()
            // A slug whose value is not an object is skipped and gets no stats.
            val s = g.optJSONObject(slug) ?: continue
            map[slug] = GameStat(s.i("played"), s.i("best"), s.i("points"))
        }
    }
    return GameMe(
        points = o.i("points"),
        rank = o.i("rank"),
        weekRank = o.i("week_rank"),
        level = o.s("level"),
        levelEmoji = o.s("level_emoji"),
        levelFrom = o.i("level_from"),
        levelNext = o.i("level_next"),
        games = map,
    )
}

/**
 * A missing "game" object is parsed as empty, so game is never null; its numbers are all 0 and its
 * map is empty.
 */
fun parseMe(o: JSONObject): Me = Me(
    id = o.i("id"),
    name = o.s("name"),
    realName = o.s("real_name"),
    mobile = o.s("mobile"),
    email = o.s("email"),
    avatar = o.s("avatar"),
    bio = o.s("bio"),
    vet = o.b("vet"),
    breeder = o.b("breeder"),
    staff = o.b("staff"),
    since = o.s("since"),
    unread = o.i("unread"),
    ads = o.i("ads"),
    game = parseGameMe(o.optJSONObject("game") ?: JSONObject()),
)

/**
 * The arguments are positional, so their order must match the UpdateInfo constructor parameters
 * exactly.
 */
fun parseUpdate(o: JSONObject): UpdateInfo = UpdateInfo(
    o.i("latest"),
    o.s("latest_name"),
    o.s("notes"),
    o.i("min"),
    o.b("force"),
    o.b("available"),
    o.s("bazaar"),
    o.s("myket"),
    o.s("apk"),
)

/**
 * Replies are parsed by calling parseComment again, so the nesting depth of the JSON sets the
 * recursion depth. Non-object entries in "replies" are dropped at every level.
 */
fun parseComment(o: JSONObject): Comment = Comment(
    id = o.i("id"), parent = o.i("parent"), body = o.s("body"),
    name = o.s("name"), avatar = o.s("avatar"), ago = o.s("ago"),
    likes = o.i("likes"), liked = o.b("liked"), vet = o.b("vet"),
    breeder = o.b("breeder"), staff = o.b("staff"), mine = o.b("mine"),
    replies = o.optJSONArray("replies")?.let { a ->
        (0 until a.length()).mapNotNull { a.optJSONObject(it)?.let(::parseComment) }
    } ?: emptyList(),
)

fun parseGameCard(o: JSONObject): GameCard = GameCard(
    id = o.i("id"),
    slug = o.s("slug"),
    name = o.s("name"),
    emoji = o.s("emoji").ifBlank { "🐾" },
    img = o.s("img"),
    thumb = o.s("thumb"),
    value = o.s("value"),
)

fun parsePush(o: JSONObject): PushItem = PushItem(
    id = o.i("id"), kind = o.s("kind"), title = o.s("title"),
    body = o.s("body"), image = o.s("image"), link = o.s("link"),
    date = o.s("date"), ago = o.s("ago"),
)

/**
 * rating goes through d, so a missing or NaN value becomes 0.0. The default emoji here is a pin
 * rather than a paw.
 */
fun parsePlace(o: JSONObject): PlaceCard = PlaceCard(
    id = o.i("id"), name = o.s("name"), kind = o.s("kind"),
    kindName = o.s("kind_name"), emoji = o.s("emoji").ifBlank { "📍" },
    city = o.s("city"), address = o.s("address"), logo = o.s("logo"),
    rating = o.d("rating"), ratingN = o.i("rating_n"),
    featured = o.b("featured"), verified = o.b("verified"), h24 = o.b("h24"),
)

fun parseReview(o: JSONObject): Review = Review(
    id = o.i("id"), name = o.s("name"), avatar = o.s("avatar"),
    rating = o.i("rating"), body = o.s("body"), ago = o.s("ago"),
)

/**
 * solved and vet default to false, and answers and views default to 0, when the server leaves them
 * out.
 */
fun parseQuestion(o: JSONObject): QuestionCard = QuestionCard(
    id = o.i("id"), title = o.s("title"), excerpt = o.s("excerpt"),
    species = o.s("species"), speciesName = o.s("species_name"),
    emoji = o.s("emoji").ifBlank { "🐾" },
    answers = o.i("answers"), views = o.i("views"),
    solved = o.b("solved"), vet = o.b("vet"),
    name = o.s("name"), ago = o.s("ago"), img = o.s("img"),
)

/**
 * liked and mine default to false when absent, so the UI treats the photo as neither liked nor
 * owned.
 */
fun parsePhoto(o: JSONObject): Photo = Photo(
    id = o.i("id"), img = o.s("img"), thumb = o.s("thumb"),
    caption = o.s("caption"), name = o.s("name"), likes = o.i("likes"),
    liked = o.b("liked"), mine = o.b("mine"), ago = o.s("ago"),
)

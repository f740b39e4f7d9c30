package ir.rallazo.app.data

import org.json.JSONArray
import org.json.JSONObject

/**
 * org.json's optString returns the text "null" for a JSON null, so null is checked first and
 * becomes "".
 */
fun JSONObject.s(k: String): String =
    if (isNull(k)) "" else optString(k, "")

fun JSONObject.i(k: String): Int = optInt(k, 0)
fun JSONObject.b(k: String): Boolean = optBoolean(k, false)
/**
 * optDouble can yield NaN (for example from the string "NaN"), so NaN is replaced with 0.0.
 */
fun JSONObject.d(k: String): Double =
    optDouble(k, 0.0).takeUnless { it.isNaN() } ?: 0.0

/**
 * A null array gives an empty list, and non-object entries are skipped, so the result can be
 * shorter than the array.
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
 * Blank or non-string-convertible entries are dropped.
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
    // Every parse also stores the card in Peek by slug, and a later card with the same slug
    // replaces it.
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
    // Ads are keyed by code rather than slug.
    Peek.ads[card.code] = card
    return card
}

fun parseKeys(a: JSONArray?): List<KeyItem> = a.map { o ->
    KeyItem(o.s("key"), o.s("name"), o.s("emoji"), o.i("count"))
}

fun parseConfig(o: JSONObject): SiteConfig {
    // A missing "site" object still yields a config with the defaults below.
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
 * A missing count field reads as 0, and items that are not objects are skipped, so items can hold
 * fewer entries than total.
 */
fun <T> parsePaged(o: JSONObject, f: (JSONObject) -> T): Paged<T> =
    Paged(
        items = o.optJSONArray("items").map(f),
        total = o.i("total"),
        page = o.i("page"),
        pages = o.i("pages")
    )

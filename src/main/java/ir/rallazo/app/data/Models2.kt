package ir.rallazo.app.data

import org.json.JSONObject

/**
 * The games map is keyed by each slug under "games". A missing "games" object gives an empty map.
 */
fun parseGameMe(o: JSONObject): GameMe {
    val g = o.optJSONObject("games")
    val map = HashMap<String, GameStat>()
    g?.keys()?.let { keys ->
        while (keys.hasNext()) {
            val slug = keys.next()
            // Entries that are not JSON objects are skipped instead of failing the whole parse.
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
 * A missing or non-object "game" is parsed as an empty object, so game is never null.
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
 * These arguments are positional, so their order must match UpdateInfo's constructor exactly.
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
 * Recurses into "replies". Non-object elements are dropped, a missing array gives an empty list,
 * and nesting depth follows the input.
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

/**
 * A blank emoji falls back to a paw, so a card always has a glyph.
 */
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
 * A blank emoji falls back to a pin. Rating is read with d, unlike the other integer fields.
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
 * A blank emoji falls back to a paw, as in parseGameCard.
 */
fun parseQuestion(o: JSONObject): QuestionCard = QuestionCard(
    id = o.i("id"), title = o.s("title"), excerpt = o.s("excerpt"),
    species = o.s("species"), speciesName = o.s("species_name"),
    emoji = o.s("emoji").ifBlank { "🐾" },
    answers = o.i("answers"), views = o.i("views"),
    solved = o.b("solved"), vet = o.b("vet"),
    name = o.s("name"), ago = o.s("ago"), img = o.s("img"),
)

fun parsePhoto(o: JSONObject): Photo = Photo(
    id = o.i("id"), img = o.s("img"), thumb = o.s("thumb"),
    caption = o.s("caption"), name = o.s("name"), likes = o.i("likes"),
    liked = o.b("liked"), mine = o.b("mine"), ago = o.s("ago"),
)

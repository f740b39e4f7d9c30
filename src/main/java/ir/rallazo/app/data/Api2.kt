package ir.rallazo.app.data

import org.json.JSONObject

// ── احراز هویت — OTP + رمز عبور ─────────────────────────────

suspend fun Api.authOtp(mobile: String): OtpResult {
    val o = post("auth_otp", mapOf("mobile" to mobile))
    return OtpResult(o.s("msg"), o.i("wait"),
        o.b("new"), o.s("terms"))
}

/**
 * parseMe runs before Store.login, so a reply without a "me" object throws and no token gets
 * stored.
 */
private fun Api.loggedIn(o: JSONObject): Me {
    val me = parseMe(o.getJSONObject("me"))
    Store.login(o.s("token"), me)
    return me
}

suspend fun Api.authVerify(mobile: String, code: String, name: String, terms: Boolean): Me =
    loggedIn(post("auth_verify", mapOf("mobile" to mobile, "code" to code,
        "name" to name, "terms" to if (terms) 1 else 0)))

suspend fun Api.authLogin(id: String, pass: String): Me =
    loggedIn(post("auth_login", mapOf("id" to id, "pass" to pass)))

suspend fun Api.me(): Me {
    // The result is read fresh and copied into Store, so later screens see the updated profile.
    val me = parseMe(get("auth_me", cache = false).getJSONObject("me"))
    Store.updateMe(me); return me
}

suspend fun Api.logout() {
    runCatching { post("auth_logout") }   // سرور شکست خورد، خروج می‌ماند
    // This runs whether the server call succeeded or threw, so the local session is always
    // cleared.
    Store.logoutLocal()
}

suspend fun Api.updateProfile(name: String, avatar: ByteArray? = null): Me {
    // The avatar part is added only when bytes are given, always under the file name avatar.jpg.
    // Otherwise only the name is posted.
    val files = avatar?.let { mapOf("avatar" to ("avatar.jpg" to it)) } ?: emptyMap()
    val me = parseMe(post("auth_profile", mapOf("name" to name), files).getJSONObject("me"))
    Store.updateMe(me); return me
}

// پل SSO: نشانی را برمی‌گرداند
suspend fun Api.sso(next: String): String =
    post("auth_sso", mapOf("next" to next)).s("url")

// ── دیدگاه ──────────────────────────────────────────────────

suspend fun Api.comments(kind: String, ref: Int): CommentList {
    val o = get("comments", mapOf("kind" to kind, "ref" to ref), cache = false)
    // A missing "items" array gives an empty list, and entries that aren't objects are dropped.
    // The other list parsers here follow the same rule.
    val items = o.optJSONArray("items")?.let { a ->
        List(a.length()) { i -> a.optJSONObject(i)?.let { parseComment(it) } }.filterNotNull()
    } ?: emptyList()
    return CommentList(items, o.i("count"), o.b("off"), o.s("title"))
}

suspend fun Api.postComment(kind: String, ref: Int, body: String, parent: Int = 0): String =
    post("comment", mapOf("kind" to kind, "ref" to ref, "body" to body, "parent" to parent)).s("msg")

suspend fun Api.likeComment(id: Int): Pair<Int, Boolean> =
    post("comment_like", mapOf("id" to id)).let { it.i("likes") to it.b("on") }

suspend fun Api.deleteComment(id: Int) { post("comment_del", mapOf("id" to id)) }

// ── بازی ────────────────────────────────────────────────────

suspend fun Api.gameRound(game: String): GameRound {
    val o = get("game", mapOf("g" to game), cache = false)
    return GameRound(
        o.s("ticket"),
        o.optJSONArray("questions")?.let { a ->
            List(a.length()) { i ->
                val q = a.optJSONObject(i) ?: return@List null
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
                // Both "a" and "b" cards are required: one missing throws for the whole round
                // rather than dropping this entry.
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
    // moves defaults to 0, so games without moves can omit it.
    val o = post("score", mapOf("g" to game, "ticket" to ticket,
        "correct" to correct, "total" to total, "moves" to moves))
    return ScoreResult(o.i("points"), o.i("total"), o.i("rank"),
        o.s("level"), o.b("best"), o.b("capped"))
}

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
    // "me" is null when the reply has no such object, which is not the same as an empty record.
    return Board(items, o.optJSONObject("me")?.let(::parseGameMe), games, o.i("players"))
}

// ── پوش و اعلان ─────────────────────────────────────────────

suspend fun Api.push(since: Int): PushResult {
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
 * Any failure is swallowed, so opening a push never fails because this report failed.
 */
suspend fun Api.pushOpened(id: Int) { runCatching { post("push_open", mapOf("id" to id)) } }

suspend fun Api.notifications(markRead: Boolean): List<Notif> {
    // Only a true markRead sends a value. False sends null, not 0, unlike the terms flag in
    // authVerify.
    val o = get("notifications", mapOf("read" to if (markRead) 1 else null), cache = false)
    return o.optJSONArray("items")?.let { a ->
        List(a.length()) { i ->
            val x = a.optJSONObject(i) ?: return@List null
            Notif(x.i("id"), x.s("type"), x.s("title"),
                x.s("link"), x.b("read"), x.s("ago"))
        }.filterNotNull()
    } ?: emptyList()
}

suspend fun Api.hit(screen: String) {
    // Screen hits are sent the same way: errors are ignored and nothing is returned.
    runCatching { post("hit", mapOf("screen" to screen)) }
}

// ── جای‌ها: دایرکتوری موسسات ────────────────────────────────

suspend fun Api.places(page: Int, kind: String, city: Int?, q: String, h24: Boolean): PlacesPage {
    // The page size is fixed at 20. h24 and city go out as null when not set.
    val o = get("places", mapOf("page" to page, "per" to 20, "kind" to kind,
        "city" to city, "q" to q, "h24" to if (h24) 1 else null))
    return PlacesPage(parsePaged(o, ::parsePlace), parseKeys(o.optJSONArray("kinds")),
        o.optJSONArray("cities")?.let { a ->
            List(a.length()) { i ->
                val x = a.optJSONObject(i) ?: return@List null
                CityItem(x.i("id"), x.s("name"), x.i("count"))
            }.filterNotNull()
        } ?: emptyList(),
        o.s("add"))
}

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
            // Only rating and body come from "mine". The id and the other text fields are left as
            // 0 and "".
            Review(0, "", "", it.i("rating"), it.s("body"), "")
        },
    )
}

suspend fun Api.review(id: Int, rating: Int, body: String): String =
    post("review", mapOf("id" to id, "rating" to rating, "body" to body)).s("msg")

// ── پرسش‌وپاسخ ──────────────────────────────────────────────

// برگهٔ «mine» بدون کش خوانده می‌شود
suspend fun Api.qa(page: Int, sp: String, tab: String, q: String): Paged<QuestionCard> =
    parsePaged(get("qa", mapOf("page" to page, "sp" to sp, "tab" to tab, "q" to q),
        cache = tab != "mine"), ::parseQuestion)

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

suspend fun Api.ask(title: String, body: String, species: String, image: ByteArray?): Pair<Int, String> {
    // The image is optional. With no bytes, the files map is empty and only the text fields are
    // posted.
    val files = image?.let { mapOf("image" to ("q.jpg" to it)) } ?: emptyMap()
    val o = post("ask", mapOf("title" to title, "body" to body, "species" to species), files)
    return o.i("id") to o.s("msg")
}

suspend fun Api.answer(id: Int, body: String): String =
    post("answer", mapOf("id" to id, "body" to body)).s("msg")

suspend fun Api.voteAnswer(id: Int, v: Int): Pair<Int, Int> =
    post("answer_vote", mapOf("id" to id, "v" to v)).let { it.i("votes") to it.i("mine") }

// ── گالری ───────────────────────────────────────────────────

suspend fun Api.gallery(tab: String, sp: String): GalleryData {
    val o = get("gallery", mapOf("tab" to tab, "sp" to sp), cache = false)
    // When there is no winner, the winner photo is null and its month is "".
    val w = o.optJSONObject("winner")
    return GalleryData(
        o.optJSONArray("items")?.let { a ->
            List(a.length()) { i -> a.optJSONObject(i)?.let(::parsePhoto) }.filterNotNull()
        } ?: emptyList(),
        o.s("month"), o.s("prize"),
        w?.let(::parsePhoto), w?.s("month") ?: "",
    )
}

suspend fun Api.likePhoto(id: Int): Pair<Int, Boolean> =
    post("photo_like", mapOf("id" to id)).let { it.i("likes") to it.b("on") }

suspend fun Api.uploadPhoto(img: ByteArray, caption: String, species: String): String =
    post("photo_upload", mapOf("caption" to caption, "species" to species),
        mapOf("photo" to ("photo.jpg" to img))).s("msg")

// ── ابزارهای سایت ───────────────────────────────────────────

suspend fun Api.tools(): ToolsData {
    // Unlike most reads in this file, this one doesn't pass cache = false, so get's default
    // applies.
    val o = get("tools")
    // A missing "names" object becomes an empty one, so the loop runs zero times. Groups that
    // aren't objects are skipped.
    val n = o.optJSONObject("names") ?: JSONObject()
    val names = HashMap<String, Map<String, List<String>>>()
    for (k in n.keys()) {
        val g = n.optJSONObject(k) ?: continue
        val inner = HashMap<String, List<String>>()
        for (gk in g.keys()) inner[gk] = g.optJSONArray(gk).strings()
        names[k] = inner
    }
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

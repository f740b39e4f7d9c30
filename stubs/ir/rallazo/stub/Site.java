package ir.rallazo.stub;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import ir.rallazo.stub.ApiStub.Fail;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

/** The in-memory site: seed content, users and what they post, and one handler per endpoint. */
final class Site {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Gson SEED = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    private static final long MINUTE = 60_000L, DAY = 86_400_000L;
    private static final Set<String> ENDANGERED = Set.of("CR", "EN", "VU");
    private static final String ALPHABET = "آاأإءئؤبپتثجچحخدذرزژسشصضطظعغفقکكگلمنوهیي";

    private interface Handler {
        JsonObject run(Req r);
    }

    /** Fields shared by the mutable records; the seed gives days_ago, which becomes time. */
    private abstract static class Row {
        int id, user, daysAgo;
        long time;
    }

    private static final class User extends Row {
        String mobile = "", username = "", pass = "", name = "", email = "", bio = "", avatar = "", vetInfo = "";
        boolean vet, breeder, staff;
        String[][] scores = {};
        transient List<Score> played = new ArrayList<>();
    }

    private record Score(long time, String game, int raw, int points) {}

    private record Otp(String code, long expires) {}

    private record Ticket(String game, int max) {}

    private record Target(String title, String link) {}

    private static final class Comment extends Row {
        int parent, ref;
        String kind = "", body = "";
        Set<Integer> likes = new HashSet<>();
    }

    private static final class Question extends Row {
        int views;
        String title = "", body = "", species = "", image = "";
    }

    private static final class Answer extends Row {
        int question;
        String body = "";
        boolean accepted;
        Map<Integer, Integer> votes = new HashMap<>();
    }

    private static final class Photo extends Row {
        String caption = "", species = "", image = "";
        boolean lastMonth;
        Set<Integer> likes = new HashSet<>();
    }

    private static final class Review extends Row {
        int place, rating;
        String body = "";
    }

    private static final class Note extends Row {
        String type = "", title = "", link = "";
        boolean read;
    }

    private final String base;
    private final String siteUrl;
    private final Random random = new Random();
    private final JsonObject config;
    private final JsonObject tools;
    private final List<JsonObject> animals, breeds, articles, ads, places, pushes;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final List<Comment> comments;
    private final List<Question> questions;
    private final List<Answer> answers;
    private final List<Photo> photos;
    private final List<Review> reviews;
    private final List<Note> notes;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, Ticket> tickets = new HashMap<>();
    private final Map<String, Req.Part> uploads = new HashMap<>();
    private final Map<String, Integer> hits = new HashMap<>();
    private final Map<Integer, Integer> pushOpens = new HashMap<>();
    private final Map<String, Handler> gets = new HashMap<>(), posts = new HashMap<>();
    /** Ids for everything made at run time; seed ids stay below it. */
    private int seq = 1000;

    Site(String base) {
        this.base = base;
        JsonObject seed;
        try (InputStream in = Site.class.getResourceAsStream("seed.json")) {
            if (in == null) throw new IllegalStateException("seed.json is not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        long now = System.currentTimeMillis();
        config = seed.getAsJsonObject("config");
        siteUrl = str(config.getAsJsonObject("site"), "url");
        tools = seed.getAsJsonObject("tools");
        animals = list(seed, "animals");
        breeds = list(seed, "breeds");
        articles = list(seed, "articles");
        ads = list(seed, "ads");
        places = list(seed, "places");
        pushes = list(seed, "pushes");
        Stream.of(articles, ads, pushes).flatMap(List::stream).forEach(x -> x.addProperty("time", now - num(x, "days_ago") * DAY));
        for (User u : load(seed, "users", User[].class, now)) {
            for (String[] s : u.scores) {
                int points = Integer.parseInt(s[2]);
                u.played.add(new Score(now - Long.parseLong(s[1]) * DAY, s[0], points, points));
            }
            users.put(u.id, u);
        }
        comments = load(seed, "comments", Comment[].class, now);
        questions = load(seed, "questions", Question[].class, now);
        answers = load(seed, "answers", Answer[].class, now);
        photos = load(seed, "photos", Photo[].class, now);
        reviews = load(seed, "reviews", Review[].class, now);
        notes = load(seed, "notifications", Note[].class, now);
        long lastMonth = YearMonth.now().minusMonths(1).atDay(10).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        photos.stream().filter(p -> p.lastMonth).forEach(p -> p.time = lastMonth);
        register();
    }

    private void register() {
        gets.put("config", this::config);
        gets.put("home", this::home);
        gets.put("animals", this::animals);
        gets.put("animal", this::animal);
        gets.put("records", this::records);
        gets.put("quiz", r -> ok("questions", quizQuestions(Math.max(1, r.num("n", 10)))));
        gets.put("breeds", this::breeds);
        gets.put("breed", this::breed);
        gets.put("articles", this::articles);
        gets.put("article", this::article);
        gets.put("ads", this::ads);
        gets.put("ad", this::ad);
        gets.put("search", this::search);
        posts.put("auth_otp", this::authOtp);
        posts.put("auth_verify", this::authVerify);
        posts.put("auth_login", this::authLogin);
        gets.put("auth_me", r -> ok("me", me(need(r))));
        posts.put("auth_logout", this::authLogout);
        posts.put("auth_profile", this::authProfile);
        posts.put("auth_sso", this::authSso);
        gets.put("comments", this::comments);
        posts.put("comment", this::comment);
        posts.put("comment_like", this::commentLike);
        posts.put("comment_del", this::commentDel);
        gets.put("game", this::game);
        posts.put("score", this::score);
        gets.put("leaderboard", this::leaderboard);
        gets.put("push", this::push);
        posts.put("push_open", this::pushOpen);
        gets.put("notifications", this::notifications);
        posts.put("hit", this::hit);
        gets.put("places", this::places);
        gets.put("place", this::place);
        posts.put("review", this::review);
        gets.put("qa", this::qa);
        gets.put("question", this::question);
        posts.put("ask", this::ask);
        posts.put("answer", this::answer);
        posts.put("answer_vote", this::answerVote);
        gets.put("gallery", this::gallery);
        posts.put("photo_like", this::photoLike);
        posts.put("photo_upload", this::photoUpload);
        gets.put("tools", this::tools);
    }

    synchronized JsonObject call(String method, String name, Req r) {
        Handler h = (method.equals("GET") ? gets : method.equals("POST") ? posts : Map.<String, Handler>of()).get(name);
        if (h != null) return h.run(r);
        if (gets.containsKey(name) || posts.containsKey(name)) throw new Fail(405, "روش درخواست مجاز نیست");
        throw new Fail(404, "پیدا نشد");
    }

    synchronized Req.Part upload(String name) {
        return uploads.get(name);
    }

    // ---------------- Catalogue ----------------

    private JsonObject config(Req r) {
        return ok("site", fill(config.getAsJsonObject("site").deepCopy(), "logo", img("logo")), "update", config.get("update").deepCopy(),
            "species", counted("species", breeds, "species"), "groups", counted("groups", animals, "grp"),
            "topics", counted("topics", articles, "topic"), "ad_types", counted("ad_types", ads, "type"),
            "diets", counted("diets", animals, "diet"), "iucn", config.get("iucn").deepCopy());
    }

    private JsonObject home(Req r) {
        int day = LocalDate.now().getDayOfYear();
        JsonObject aod = animals.get(day % animals.size());
        JsonObject article = articles.stream().min(newest()).orElseThrow();
        JsonObject breed = breeds.get(day % breeds.size());
        JsonArray slides = new JsonArray();
        slides.add(slide("animal", aod, "name", "summary", "animal-", str(aod, "emoji")));
        slides.add(slide("article", article, "title", "excerpt", "article-", "📰"));
        slides.add(slide("breed", breed, "name", "summary", "breed-", keyField("species", str(breed, "species"), "emoji")));
        JsonArray facts = aod.getAsJsonArray("facts");
        String fact = facts.isEmpty() ? "" : facts.get(day % facts.size()).getAsString();
        return ok("slides", slides, "aod", fill(animalCard(aod), "fact", fact),
            "iran", cards(animals.stream().filter(a -> bool(a, "iran")).limit(8), this::animalCard),
            "endangered", cards(animals.stream().filter(a -> ENDANGERED.contains(str(a, "iucn"))).sorted(byRisk()).limit(8),
                this::animalCard),
            "world", cards(animals.stream().filter(a -> !bool(a, "iran")).limit(8), this::animalCard),
            "breeds", cards(breeds.stream().limit(8), this::breedCard),
            "articles", cards(articles.stream().sorted(newest()).limit(6), this::articleCard),
            "ads", cards(ads.stream().sorted(adOrder()).limit(6), this::adCard),
            "stats", obj("animals", animals.size(), "breeds", breeds.size(), "articles", articles.size(), "ads", ads.size()));
    }

    private JsonObject slide(String kind, JsonObject x, String title, String sub, String image, String emoji) {
        return obj("kind", kind, "slug", str(x, "slug"), "title", str(x, title), "sub", str(x, sub),
            "img", img(image + str(x, "slug")), "emoji", emoji, "local", "");
    }

    private JsonObject animals(Req r) {
        String grp = r.str("grp"), iucn = r.str("iucn").toUpperCase(Locale.ROOT), diet = r.str("diet"), q = r.str("q");
        List<JsonObject> rows = byIds(filter(animals, a -> eq(grp, a, "grp") && eq(iucn, a, "iucn") && eq(diet, a, "diet")
            && (!r.flag("iran") || bool(a, "iran")) && (!r.flag("endangered") || ENDANGERED.contains(str(a, "iucn")))
            && has(q, a, "name", "en", "sci", "summary")), r.ids("ids"));
        switch (r.str("sort")) {
            case "" -> { }
            case "name" -> rows.sort(byName());
            case "risk" -> rows.sort(byRisk());
            case "heavy" -> rows.sort(desc("mass_kg"));
            case "fast" -> rows.sort(desc("speed"));
            default -> throw new Fail(400, "مرتب‌سازی نامعتبر است");
        }
        return paged(r, rows, 24, this::animalCard);
    }

    private JsonObject animal(Req r) {
        JsonObject a = find(animals, "slug", r.str("slug"));
        JsonObject card = animalCard(a);
        copy(a, card, "diet", "weight", "length", "life", "speed", "mass_kg", "habitat", "range", "facts", "body", "credit");
        fill(card, "diet_name", keyField("diets", str(a, "diet"), "name"), "diet_emoji", keyField("diets", str(a, "diet"), "emoji"),
            "url", siteUrl + "/animal/" + str(a, "slug"),
            "comments", comments.stream().filter(c -> c.kind.equals("animal") && c.ref == num(a, "id")).count());
        return ok("animal", card,
            "similar", cards(animals.stream().filter(x -> x != a && eq(str(a, "grp"), x, "grp")).limit(6), this::animalCard));
    }

    /** Lists from the record definitions in the config: animals with a value, largest first; value sits in the card. */
    private JsonObject records(Req r) {
        JsonArray lists = new JsonArray();
        for (JsonObject def : list(config, "records")) {
            String field = str(def, "field");
            JsonObject list = pick(def, "key", "emoji", "title", "unit");
            lists.add(fill(list, "items", cards(animals.stream().filter(a -> dbl(a, field) > 0).sorted(desc(field)).limit(10),
                a -> fill(animalCard(a), "value", a.get(field)))));
        }
        return ok("lists", lists);
    }

    private JsonObject breeds(Req r) {
        String species = r.str("species"), q = r.str("q");
        List<JsonObject> rows = byIds(filter(breeds, b -> eq(species, b, "species") && has(q, b, "name", "en", "aka", "summary")),
            r.ids("ids"));
        switch (r.str("sort")) {
            case "" -> { }
            case "name" -> rows.sort(byName());
            default -> throw new Fail(400, "مرتب‌سازی نامعتبر است");
        }
        return paged(r, rows, 24, this::breedCard);
    }

    private JsonObject breed(Req r) {
        JsonObject b = find(breeds, "slug", r.str("slug"));
        JsonObject card = fill(breedCard(b), "url", siteUrl + "/breed/" + str(b, "slug"));
        copy(b, card, "aka", "size", "weight", "height", "height_label", "life", "price", "temper", "summary_full",
            "meters", "health", "care", "body", "credit");
        return ok("breed", card,
            "similar", cards(breeds.stream().filter(x -> x != b && eq(str(b, "species"), x, "species")).limit(6), this::breedCard),
            "ads", cards(ads.stream().filter(a -> str(a, "breed").equals(str(b, "slug"))).sorted(adOrder()), this::adCard));
    }

    private JsonObject articles(Req r) {
        String topic = r.str("topic"), q = r.str("q");
        List<JsonObject> rows = filter(articles, a -> eq(topic, a, "topic") && has(q, a, "title", "excerpt", "author"));
        switch (r.str("sort")) {
            case "", "new" -> rows.sort(newest());
            case "popular" -> rows.sort(desc("views"));
            default -> throw new Fail(400, "مرتب‌سازی نامعتبر است");
        }
        return paged(r, byIds(rows, r.ids("ids")), 20, this::articleCard);
    }

    private JsonObject article(Req r) {
        JsonObject a = find(articles, "slug", r.str("slug"));
        a.addProperty("views", num(a, "views") + 1);
        JsonObject card = fill(articleCard(a), "url", siteUrl + "/mag/" + str(a, "slug"));
        copy(a, card, "author", "body");
        Comparator<JsonObject> sameTopicFirst = Comparator.comparing((JsonObject x) -> !eq(str(a, "topic"), x, "topic"));
        return ok("article", card,
            "related", cards(articles.stream().filter(x -> x != a).sorted(sameTopicFirst.thenComparing(newest())).limit(4),
                this::articleCard));
    }

    private JsonObject ads(Req r) {
        String type = r.str("type"), species = r.str("species"), q = r.str("q");
        List<JsonObject> rows = filter(ads, a -> eq(type, a, "type") && eq(species, a, "species") && has(q, a, "title", "body", "city"));
        rows.sort(adOrder());
        return paged(r, rows, 20, this::adCard);
    }

    private JsonObject ad(Req r) {
        JsonObject a = find(ads, "code", r.str("code"));
        a.addProperty("views", num(a, "views") + 1);
        JsonObject card = adCard(a);
        copy(a, card, "body", "gender", "color", "age", "features", "district", "views");
        JsonArray images = new JsonArray();
        for (int i = 1; i <= num(a, "images"); i++) images.add(img("ad-" + str(a, "code") + "-" + i));
        card.add("images", images);
        breeds.stream().filter(b -> str(b, "slug").equals(str(a, "breed"))).findFirst().ifPresent(b -> card.add("breed", breedCard(b)));
        return ok("ad", card);
    }

    private JsonObject search(Req r) {
        String q = r.str("q");
        if (q.isEmpty()) throw new Fail(400, "عبارت جستجو را وارد کنید");
        return ok("animals", cards(animals.stream().filter(a -> has(q, a, "name", "en", "sci", "summary")).limit(10), this::animalCard),
            "breeds", cards(breeds.stream().filter(b -> has(q, b, "name", "en", "aka", "summary")).limit(10), this::breedCard),
            "articles", cards(articles.stream().filter(a -> has(q, a, "title", "excerpt")).sorted(newest()).limit(10), this::articleCard),
            "ads", cards(ads.stream().filter(a -> has(q, a, "title", "body", "city")).sorted(adOrder()).limit(10), this::adCard));
    }

    private JsonObject tools(Req r) {
        return ok("tools", cards(list(tools, "tools").stream(), t -> fill(t.deepCopy(), "url", siteUrl + "/tools/" + str(t, "key"))),
            "toxic", tools.get("toxic").deepCopy(), "names", tools.get("names").deepCopy(),
            "name_styles", tools.get("name_styles").deepCopy());
    }

    // ---------------- Accounts ----------------

    private JsonObject authOtp(Req r) {
        String mobile = mobile(r.str("mobile"));
        String code = String.valueOf(10000 + random.nextInt(90000));
        otps.put(mobile, new Otp(code, System.currentTimeMillis() + 5 * MINUTE));
        System.out.println("OTP for " + mobile + ": " + code);
        return ok("msg", "کد تأیید به " + mobile + " پیامک شد", "wait", 120, "new", byMobile(mobile) == null,
            "terms", str(config, "terms"));
    }

    private JsonObject authVerify(Req r) {
        String mobile = mobile(r.str("mobile"));
        Otp otp = otps.get(mobile);
        if (otp == null || otp.expires() < System.currentTimeMillis()) throw new Fail(400, "کد منقضی شده است؛ دوباره درخواست کنید");
        if (!otp.code().equals(digits(r.str("code")))) throw new Fail(400, "کد واردشده درست نیست");
        User u = byMobile(mobile);
        if (u == null) {
            String name = r.str("name");
            if (name.isEmpty() || name.length() > 60) throw new Fail(400, "نام خود را وارد کنید");
            if (!r.flag("terms")) throw new Fail(400, "برای ثبت‌نام باید قوانین را بپذیرید");
            u = new User();
            u.id = ++seq;
            u.mobile = mobile;
            u.name = name;
            u.time = System.currentTimeMillis();
            users.put(u.id, u);
        }
        otps.remove(mobile);
        return login(u);
    }

    /** id is the mobile number or the username. */
    private JsonObject authLogin(Req r) {
        String id = digits(r.str("id")), pass = r.str("pass");
        String asMobile = id.startsWith("+98") ? "0" + id.substring(3) : id;
        User u = users.values().stream()
            .filter(x -> x.mobile.equals(asMobile) || (!x.username.isEmpty() && x.username.equalsIgnoreCase(id))).findFirst().orElse(null);
        if (u == null || u.pass.isEmpty() || !u.pass.equals(pass)) throw new Fail(400, "نام کاربری یا رمز عبور اشتباه است");
        return login(u);
    }

    private JsonObject login(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u.id);
        return ok("token", token, "me", me(u));
    }

    private JsonObject authLogout(Req r) {
        need(r);
        tokens.remove(r.token);
        return ok("msg", "از حساب خارج شدید");
    }

    /** name is the real name; an avatar-only upload may send it blank. */
    private JsonObject authProfile(Req r) {
        User u = need(r);
        String name = r.str("name");
        Req.Part avatar = r.file("avatar");
        if (name.isEmpty() && avatar == null) throw new Fail(400, "نام خود را وارد کنید");
        if (name.length() > 60) throw new Fail(400, "نام بیش از حد طولانی است");
        if (!name.isEmpty()) u.name = name;
        if (avatar != null) u.avatar = store(avatar);
        return ok("me", me(u));
    }

    private JsonObject authSso(Req r) {
        need(r);
        String next = r.str("next").isEmpty() ? "/" : r.str("next");
        if (!next.startsWith("/") || next.startsWith("//")) throw new Fail(400, "مسیر مقصد نامعتبر است");
        return ok("url", siteUrl + "/sso?code=" + UUID.randomUUID().toString().replace("-", "")
            + "&next=" + URLEncoder.encode(next, StandardCharsets.UTF_8));
    }

    private JsonObject me(User u) {
        return obj("id", u.id, "name", u.name, "real_name", u.name, "mobile", u.mobile, "email", u.email,
            "avatar", uploaded(u.avatar), "bio", u.bio, "vet", u.vet, "breeder", u.breeder, "staff", u.staff, "since", date(u.time),
            "unread", notes.stream().filter(n -> n.user == u.id && !n.read).count(),
            "ads", ads.stream().filter(a -> num(a, "user_id") == u.id).count(), "game", gameMe(u));
    }

    // ---------------- Comments ----------------

    private JsonObject comments(Req r) {
        String kind = r.str("kind");
        int ref = r.need("ref");
        Target t = target(kind, ref);
        List<Comment> all = comments.stream().filter(c -> c.kind.equals(kind) && c.ref == ref).toList();
        return ok("items", commentTree(all, 0, caller(r)), "count", all.size(), "off", false, "title", "دیدگاه‌ها دربارهٔ " + t.title());
    }

    /** Top-level comments newest first; replies oldest first, nested to any depth. */
    private JsonArray commentTree(List<Comment> all, int parent, User me) {
        Comparator<Comment> order = Comparator.comparingLong(c -> c.time);
        return cards(all.stream().filter(c -> c.parent == parent).sorted(parent == 0 ? order.reversed() : order), c -> {
            User w = users.get(c.user);
            return obj("id", c.id, "parent", c.parent, "body", c.body, "name", w.name, "avatar", uploaded(w.avatar),
                "ago", ago(c.time), "likes", c.likes.size(), "liked", me != null && c.likes.contains(me.id),
                "vet", w.vet, "breeder", w.breeder, "staff", w.staff, "mine", me != null && c.user == me.id,
                "replies", commentTree(all, c.id, me));
        });
    }

    private JsonObject comment(Req r) {
        User u = need(r);
        String kind = r.str("kind"), body = r.str("body");
        int ref = r.need("ref"), parent = r.num("parent", 0);
        Target t = target(kind, ref);
        if (body.length() < 2 || body.length() > 2000) throw new Fail(400, "متن دیدگاه باید بین ۲ تا ۲۰۰۰ نویسه باشد");
        if (parent != 0) {
            Comment p = comments.stream().filter(c -> c.id == parent && c.kind.equals(kind) && c.ref == ref).findFirst()
                .orElseThrow(() -> new Fail(400, "دیدگاهی که به آن پاسخ می‌دهید پیدا نشد"));
            if (p.user != u.id) notify(p.user, "reply", u.name + " به دیدگاه شما پاسخ داد", t.link());
        }
        Comment c = add(comments, new Comment(), u);
        c.kind = kind;
        c.ref = ref;
        c.parent = parent;
        c.body = body;
        return ok("id", c.id, "msg", "دیدگاه شما ثبت شد");
    }

    private JsonObject commentLike(Req r) {
        User u = need(r);
        Comment c = byId(comments, r.need("id"), "دیدگاه پیدا نشد");
        boolean on = c.likes.add(u.id) || !c.likes.remove(u.id);
        return ok("likes", c.likes.size(), "on", on);
    }

    /** Deletes the caller's own comment with all replies under it. */
    private JsonObject commentDel(Req r) {
        User u = need(r);
        Comment c = byId(comments, r.need("id"), "دیدگاه پیدا نشد");
        if (c.user != u.id) throw new Fail(403, "فقط دیدگاه‌های خودتان را می‌توانید حذف کنید");
        Set<Integer> gone = new HashSet<>(Set.of(c.id));
        for (boolean grew = true; grew; ) {
            grew = false;
            for (Comment x : comments) grew |= gone.contains(x.parent) && gone.add(x.id);
        }
        comments.removeIf(x -> gone.contains(x.id));
        return ok("msg", "دیدگاه حذف شد");
    }

    /** What a thread hangs on: ref is the item's id (for tools, its comment_ref). */
    private Target target(String kind, int ref) {
        String id = String.valueOf(ref);
        JsonObject x = switch (kind) {
            case "animal" -> find(animals, "id", id);
            case "breed" -> find(breeds, "id", id);
            case "article" -> find(articles, "id", id);
            case "tool" -> find(list(tools, "tools"), "comment_ref", id);
            default -> throw new Fail(400, "نوع دیدگاه نامعتبر است");
        };
        String path = switch (kind) {
            case "animal" -> "/animal/" + str(x, "slug");
            case "breed" -> "/breed/" + str(x, "slug");
            case "article" -> "/mag/" + str(x, "slug");
            default -> "/tools/" + str(x, "key");
        };
        return new Target(str(x, x.has("title") ? "title" : "name"), path);
    }

    // ---------------- Games ----------------

    private JsonObject game(Req r) {
        String g = r.str("g");
        JsonArray set = switch (g) {
            case "quiz" -> quizQuestions(10);
            case "higher" -> higherRounds(12);
            case "memory" -> cards(shuffled(animals).stream().limit(8), a -> gameCard(a, null));
            default -> throw new Fail(400, "بازی ناشناخته است");
        };
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, new Ticket(g, set.size()));
        return ok("ticket", ticket, g.equals("quiz") ? "questions" : g.equals("higher") ? "rounds" : "cards", set);
    }

    /** Each question: an animal, up to four names as options with ids 0..n-1 in order, and the right index as answer. */
    private JsonArray quizQuestions(int n) {
        return cards(shuffled(animals).stream().limit(n), a -> {
            List<JsonObject> opts = new ArrayList<>(shuffled(filter(animals, x -> x != a)).subList(0, Math.min(3, animals.size() - 1)));
            opts.add(a);
            Collections.shuffle(opts, random);
            JsonArray options = new JsonArray();
            for (int i = 0; i < opts.size(); i++) options.add(obj("id", i, "name", str(opts.get(i), "name")));
            JsonArray facts = a.getAsJsonArray("facts");
            return obj("animal", animalCard(a), "hint", keyField("groups", str(a, "grp"), "name") + " · " + str(a, "habitat"),
                "fact", facts.isEmpty() ? "" : facts.get(random.nextInt(facts.size())).getAsString(),
                "options", options, "answer", opts.indexOf(a));
        });
    }

    /** Each round compares two animals on one record metric; answer is the id of the card with the larger value. */
    private JsonArray higherRounds(int n) {
        JsonArray out = new JsonArray();
        List<JsonObject> defs = list(config, "records");
        for (int tries = 0; out.size() < n && tries < n * 10; tries++) {
            JsonObject def = defs.get(random.nextInt(defs.size()));
            String field = str(def, "field");
            List<JsonObject> pool = shuffled(filter(animals, a -> dbl(a, field) > 0));
            if (pool.size() < 2) continue;
            JsonObject a = pool.get(0);
            JsonObject b = pool.stream().filter(x -> dbl(x, field) != dbl(a, field)).findFirst().orElse(null);
            if (b == null) continue;
            out.add(obj("metric", str(def, "key"), "q", str(def, "q"), "emoji", str(def, "emoji"), "a", gameCard(a, def),
                "b", gameCard(b, def), "answer", num(dbl(a, field) > dbl(b, field) ? a : b, "id")));
        }
        return out;
    }

    private JsonObject gameCard(JsonObject a, JsonObject def) {
        return fill(pics(pick(a, "id", "slug", "name", "emoji"), "animal-" + str(a, "slug")), "value",
            def == null ? keyField("groups", str(a, "grp"), "name") : a.get(str(def, "field")).getAsString() + " " + str(def, "unit"));
    }

    /** Scores a round once per ticket; points beyond the daily cap are dropped. */
    private JsonObject score(Req r) {
        User u = need(r);
        String g = r.str("g");
        Ticket t = tickets.get(r.str("ticket"));
        if (t == null) throw new Fail(400, "بلیت بازی نامعتبر است یا قبلاً استفاده شده");
        if (!t.game().equals(g)) throw new Fail(400, "این بلیت برای بازی دیگری است");
        int correct = r.num("correct", 0), total = r.num("total", 0), moves = r.num("moves", 0);
        if (correct < 0 || moves < 0 || correct > total) throw new Fail(400, "امتیاز نامعتبر است");
        tickets.remove(r.str("ticket"));
        int right = Math.min(correct, t.max());
        int raw = switch (g) {
            case "quiz" -> right * 10 + (right == t.max() ? 20 : 0);
            case "higher" -> right * 10;
            default -> right < t.max() ? right * 5 : Math.max(20, 120 - 5 * Math.max(0, moves - t.max()));
        };
        long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        int points = Math.min(raw, Math.max(0, num(config, "daily_cap") - pointsSince(u, midnight)));
        boolean best = raw > 0 && u.played.stream().filter(s -> s.game().equals(g)).allMatch(s -> s.raw() < raw);
        u.played.add(new Score(System.currentTimeMillis(), g, raw, points));
        int sum = pointsSince(u, 0);
        return ok("points", points, "total", sum, "rank", ranking(0).indexOf(u) + 1, "level", str(level(sum)[0], "name"),
            "best", best, "capped", points < raw);
    }

    /** Ranks users by points in the period; me is the caller's GameMe with rank set to the period rank. */
    private JsonObject leaderboard(Req r) {
        long since = switch (r.str("period")) {
            case "week" -> System.currentTimeMillis() - 7 * DAY;
            case "month" -> System.currentTimeMillis() - 30 * DAY;
            case "alltime", "all" -> 0;
            default -> throw new Fail(400, "بازهٔ زمانی نامعتبر است");
        };
        List<User> ranked = ranking(since);
        JsonObject o = ok("items", cards(ranked.stream().limit(50), u -> obj("rank", ranked.indexOf(u) + 1, "user_id", u.id,
            "name", u.name, "avatar", uploaded(u.avatar), "points", pointsSince(u, since),
            "games", u.played.stream().filter(s -> s.time() >= since).count(), "level", str(level(pointsSince(u, 0))[0], "name"))));
        User me = caller(r);
        if (me != null) o.add("me", fill(gameMe(me), "rank", ranked.indexOf(me) + 1));
        return fill(o, "games", config.get("games").deepCopy(), "players", ranked.size());
    }

    private JsonObject gameMe(User u) {
        int points = pointsSince(u, 0);
        JsonObject[] lv = level(points);
        JsonObject games = new JsonObject();
        for (JsonObject game : list(config, "games")) {
            String key = str(game, "key");
            List<Score> mine = u.played.stream().filter(s -> s.game().equals(key)).toList();
            games.add(key, obj("played", mine.size(), "best", mine.stream().mapToInt(Score::raw).max().orElse(0),
                "points", mine.stream().mapToInt(Score::points).sum()));
        }
        return obj("points", points, "rank", ranking(0).indexOf(u) + 1,
            "week_rank", ranking(System.currentTimeMillis() - 7 * DAY).indexOf(u) + 1,
            "level", str(lv[0], "name"), "level_emoji", str(lv[0], "emoji"), "level_from", num(lv[0], "from"),
            "level_next", lv[1] == null ? 0 : num(lv[1], "from"), "games", games);
    }

    /** Users with points since the given time, most first (ties: lower id first). */
    private List<User> ranking(long since) {
        return users.values().stream().filter(u -> pointsSince(u, since) > 0)
            .sorted(Comparator.comparingInt((User u) -> -pointsSince(u, since)).thenComparingInt(u -> u.id)).toList();
    }

    private static int pointsSince(User u, long since) {
        return u.played.stream().filter(s -> s.time() >= since).mapToInt(Score::points).sum();
    }

    /** The level reached with these points and the next one (null at the top). */
    private JsonObject[] level(int points) {
        List<JsonObject> levels = list(config, "levels");
        int i = 0;
        while (i + 1 < levels.size() && num(levels.get(i + 1), "from") <= points) i++;
        return new JsonObject[] {levels.get(i), i + 1 < levels.size() ? levels.get(i + 1) : null};
    }

    // ---------------- Push and notifications ----------------

    private JsonObject push(Req r) {
        int since = r.num("since", 0);
        User me = caller(r);
        Stream<JsonObject> fresh = pushes.stream().filter(p -> num(p, "id") > since).sorted(Comparator.comparingInt(p -> -num(p, "id")));
        return ok("items", cards(fresh.limit(20),
                p -> obj("id", num(p, "id"), "kind", str(p, "kind"), "title", str(p, "title"), "body", str(p, "body"),
                    "image", str(p, "image").isEmpty() ? "" : img(str(p, "image")), "link", str(p, "link"),
                    "date", date(time(p)), "ago", ago(time(p)))),
            "update", config.get("update").deepCopy(),
            "unread", me == null ? 0 : notes.stream().filter(n -> n.user == me.id && !n.read).count());
    }

    private JsonObject pushOpen(Req r) {
        int id = r.need("id");
        find(pushes, "id", String.valueOf(id));
        return ok("count", pushOpens.merge(id, 1, Integer::sum));
    }

    private JsonObject hit(Req r) {
        String screen = r.str("screen");
        if (screen.isEmpty() || screen.length() > 100) throw new Fail(400, "نام صفحه لازم است");
        return ok("count", hits.merge(screen, 1, Integer::sum));
    }

    /** The caller's notifications, newest first, as they stood before this call; read=1 then marks them all read. */
    private JsonObject notifications(Req r) {
        User u = need(r);
        List<Note> mine = notes.stream().filter(n -> n.user == u.id).sorted(Comparator.comparingLong((Note n) -> -n.time)).toList();
        JsonObject o = ok("items", cards(mine.stream(), n -> obj("id", n.id, "type", n.type, "title", n.title, "link", n.link,
            "read", n.read, "ago", ago(n.time))));
        if (r.flag("read")) mine.forEach(n -> n.read = true);
        return o;
    }

    private void notify(int user, String type, String title, String link) {
        Note n = add(notes, new Note(), users.get(user));
        n.type = type;
        n.title = title;
        n.link = link;
    }

    // ---------------- Places ----------------

    private JsonObject places(Req r) {
        String kind = r.str("kind"), q = r.str("q");
        int city = r.num("city", 0);
        List<JsonObject> rows = filter(places, p -> eq(kind, p, "kind") && (city == 0 || num(p, "city") == city)
            && (!r.flag("h24") || bool(p, "h24")) && has(q, p, "name", "address", "description"));
        rows.sort(Comparator.comparing((JsonObject p) -> !bool(p, "featured")).thenComparingDouble(p -> -rating(num(p, "id"))));
        JsonObject o = paged(r, rows, 20, this::placeCard);
        return fill(o, "kinds", counted("place_kinds", places, "kind"),
            "cities", cards(list(config, "cities").stream(), c -> obj("id", num(c, "id"), "name", str(c, "name"),
                "count", places.stream().filter(p -> num(p, "city") == num(c, "id")).count())),
            "add", siteUrl + "/directory/add");
    }

    private JsonObject place(Req r) {
        int id = r.need("id");
        JsonObject p = find(places, "id", String.valueOf(id));
        User me = caller(r);
        JsonObject card = fill(placeCard(p), "logo_full", img("place-" + id), "url", siteUrl + "/place/" + id,
            "own", me != null && me.id == num(p, "owner"));
        copy(p, card, "phone", "phone2", "website", "instagram", "lat", "lng", "hours", "services", "description", "donate");
        JsonObject o = ok("place", card, "reviews", cards(reviews.stream().filter(v -> v.place == id)
            .sorted(Comparator.comparingLong((Review v) -> -v.time)), v -> obj("id", v.id, "name", users.get(v.user).name,
                "avatar", uploaded(users.get(v.user).avatar), "rating", v.rating, "body", v.body, "ago", ago(v.time))));
        if (me != null) reviews.stream().filter(v -> v.place == id && v.user == me.id).findFirst()
            .ifPresent(v -> o.add("mine", obj("rating", v.rating, "body", v.body)));
        return o;
    }

    /** Adds the caller's review of a place, or replaces it. */
    private JsonObject review(Req r) {
        User u = need(r);
        int id = r.need("id"), rating = r.need("rating");
        JsonObject p = find(places, "id", String.valueOf(id));
        String body = r.str("body");
        if (rating < 1 || rating > 5) throw new Fail(400, "امتیاز باید بین ۱ تا ۵ باشد");
        if (body.length() > 1000) throw new Fail(400, "متن نظر بیش از حد طولانی است");
        if (num(p, "owner") == u.id) throw new Fail(403, "نمی‌توانید به مجموعهٔ خودتان امتیاز دهید");
        Review v = reviews.stream().filter(x -> x.place == id && x.user == u.id).findFirst().orElse(null);
        boolean fresh = v == null;
        if (fresh) v = add(reviews, new Review(), u);
        v.place = id;
        v.rating = rating;
        v.body = body;
        v.time = System.currentTimeMillis();
        return ok("msg", fresh ? "نظر شما ثبت شد" : "نظر شما به‌روز شد");
    }

    private double rating(int place) {
        return Math.round(reviews.stream().filter(v -> v.place == place).mapToInt(v -> v.rating).average().orElse(0) * 10) / 10.0;
    }

    // ---------------- Questions and answers ----------------

    private JsonObject qa(Req r) {
        String sp = r.str("sp"), tab = r.str("tab"), q = norm(r.str("q"));
        User me = tab.equals("mine") ? need(r) : null;
        Predicate<Question> inTab = switch (tab) {
            case "", "new", "popular" -> x -> true;
            case "unanswered" -> x -> answersOf(x.id).isEmpty();
            case "vet" -> x -> answersOf(x.id).stream().anyMatch(a -> users.get(a.user).vet);
            case "mine" -> x -> x.user == me.id;
            default -> throw new Fail(400, "برگهٔ نامعتبر است");
        };
        List<Question> rows = questions.stream().filter(x -> (sp.isEmpty() || sp.equals(x.species)) && inTab.test(x)
                && (q.isEmpty() || norm(x.title).contains(q) || norm(x.body).contains(q)))
            .sorted(tab.equals("popular") ? Comparator.comparingInt((Question x) -> -(x.views + 5 * answersOf(x.id).size()))
                : Comparator.comparingLong((Question x) -> -x.time)).toList();
        return paged(r, rows, 20, this::questionCard);
    }

    private JsonObject question(Req r) {
        Question q = byId(questions, r.need("id"), "پرسش پیدا نشد");
        q.views++;
        User me = caller(r);
        JsonObject card = fill(questionCard(q), "body", q.body, "image", uploaded(q.image), "avatar", uploaded(users.get(q.user).avatar),
            "url", siteUrl + "/qa/" + q.id, "mine", me != null && me.id == q.user);
        return ok("question", card, "answers", cards(answersOf(q.id).stream().sorted(Comparator.comparing((Answer a) -> !a.accepted)
            .thenComparingInt(a -> -votes(a)).thenComparingLong(a -> a.time)), a -> {
                User w = users.get(a.user);
                return obj("id", a.id, "body", a.body, "name", w.name, "avatar", uploaded(w.avatar), "vet", w.vet,
                    "vet_info", w.vetInfo, "breeder", w.breeder, "votes", votes(a),
                    "my_vote", me == null ? 0 : a.votes.getOrDefault(me.id, 0), "accepted", a.accepted, "ago", ago(a.time));
            }));
    }

    private JsonObject ask(Req r) {
        User u = need(r);
        String title = r.str("title"), body = r.str("body"), species = r.str("species");
        if (title.length() < 10 || title.length() > 200) throw new Fail(400, "عنوان پرسش باید بین ۱۰ تا ۲۰۰ نویسه باشد");
        if (body.length() < 20 || body.length() > 5000) throw new Fail(400, "متن پرسش باید بین ۲۰ تا ۵۰۰۰ نویسه باشد");
        if (!species.isEmpty() && key("species", species) == null) throw new Fail(400, "گونهٔ نامعتبر است");
        Req.Part image = r.file("image");
        Question q = add(questions, new Question(), u);
        q.title = title;
        q.body = body;
        q.species = species;
        if (image != null) q.image = store(image);
        return ok("id", q.id, "msg", "پرسش شما منتشر شد");
    }

    private JsonObject answer(Req r) {
        User u = need(r);
        Question q = byId(questions, r.need("id"), "پرسش پیدا نشد");
        String body = r.str("body");
        if (body.length() < 5 || body.length() > 5000) throw new Fail(400, "متن پاسخ باید بین ۵ تا ۵۰۰۰ نویسه باشد");
        Answer a = add(answers, new Answer(), u);
        a.question = q.id;
        a.body = body;
        if (q.user != u.id) notify(q.user, "answer", u.name + " به پرسش «" + q.title + "» پاسخ داد", "/qa/" + q.id);
        return ok("msg", "پاسخ شما ثبت شد");
    }

    /** v is 1, -1, or 0 to take the vote back. */
    private JsonObject answerVote(Req r) {
        User u = need(r);
        Answer a = byId(answers, r.need("id"), "پاسخ پیدا نشد");
        int v = r.need("v");
        if (v < -1 || v > 1) throw new Fail(400, "رأی باید ۱، ۰ یا ۱- باشد");
        if (v == 0) a.votes.remove(u.id);
        else a.votes.put(u.id, v);
        return ok("votes", votes(a), "mine", v);
    }

    private List<Answer> answersOf(int question) {
        return answers.stream().filter(a -> a.question == question).toList();
    }

    private static int votes(Answer a) {
        return a.votes.values().stream().mapToInt(Integer::intValue).sum();
    }

    private JsonObject questionCard(Question q) {
        List<Answer> list = answersOf(q.id);
        return obj("id", q.id, "title", q.title, "excerpt", q.body.length() > 120 ? q.body.substring(0, 120) + "…" : q.body,
            "species", q.species, "species_name", keyField("species", q.species, "name"), "emoji", keyField("species", q.species, "emoji"),
            "answers", list.size(), "views", q.views, "solved", list.stream().anyMatch(a -> a.accepted),
            "vet", list.stream().anyMatch(a -> users.get(a.user).vet), "name", users.get(q.user).name, "ago", ago(q.time),
            "img", uploaded(q.image));
    }

    // ---------------- Gallery ----------------

    /** contest: this month's photos by likes; top: all by likes; new: newest first. winner: last month's most liked. */
    private JsonObject gallery(Req r) {
        String tab = r.str("tab").isEmpty() ? "contest" : r.str("tab"), sp = r.str("sp");
        User me = caller(r);
        YearMonth month = YearMonth.now(), last = month.minusMonths(1);
        Comparator<Photo> popular = Comparator.comparingInt((Photo p) -> -p.likes.size()).thenComparingLong(p -> -p.time);
        Stream<Photo> rows = photos.stream().filter(p -> sp.isEmpty() || sp.equals(p.species));
        rows = switch (tab) {
            case "contest" -> rows.filter(p -> month(p.time).equals(month)).sorted(popular);
            case "top" -> rows.sorted(popular);
            case "new" -> rows.sorted(Comparator.comparingLong((Photo p) -> -p.time));
            default -> throw new Fail(400, "برگهٔ نامعتبر است");
        };
        JsonObject o = ok("items", cards(rows.limit(60), p -> photo(p, me)), "month", month.toString(), "prize", str(config, "prize"));
        photos.stream().filter(p -> month(p.time).equals(last)).min(popular)
            .ifPresent(p -> o.add("winner", fill(photo(p, me), "month", last.toString())));
        return o;
    }

    private JsonObject photo(Photo p, User me) {
        return obj("id", p.id, "img", p.image.isEmpty() ? img("photo-" + p.id) : uploaded(p.image),
            "thumb", p.image.isEmpty() ? img("photo-" + p.id + "-t") : uploaded(p.image), "caption", p.caption,
            "name", users.get(p.user).name, "likes", p.likes.size(), "liked", me != null && p.likes.contains(me.id),
            "mine", me != null && p.user == me.id, "ago", ago(p.time));
    }

    private JsonObject photoLike(Req r) {
        User u = need(r);
        Photo p = byId(photos, r.need("id"), "عکس پیدا نشد");
        boolean on = p.likes.add(u.id) || !p.likes.remove(u.id);
        return ok("likes", p.likes.size(), "on", on);
    }

    private JsonObject photoUpload(Req r) {
        User u = need(r);
        Req.Part file = r.file("photo");
        String caption = r.str("caption"), species = r.str("species");
        if (file == null) throw new Fail(400, "عکسی فرستاده نشد");
        if (caption.length() > 200) throw new Fail(400, "توضیح عکس بیش از حد طولانی است");
        if (!species.isEmpty() && key("species", species) == null) throw new Fail(400, "گونهٔ نامعتبر است");
        Photo p = add(photos, new Photo(), u);
        p.caption = caption;
        p.species = species;
        p.image = store(file);
        return ok("id", p.id, "msg", "عکس شما در گالری منتشر شد");
    }

    // ---------------- Cards ----------------

    private JsonObject animalCard(JsonObject a) {
        return pics(fill(pick(a, "id", "slug", "name", "en", "sci", "grp", "iucn", "iran", "emoji", "summary"),
            "grp_name", keyField("groups", str(a, "grp"), "name")), "animal-" + str(a, "slug"));
    }

    private JsonObject breedCard(JsonObject b) {
        return pics(fill(pick(b, "id", "slug", "name", "en", "species", "origin", "summary"),
            "species_name", keyField("species", str(b, "species"), "name"), "emoji", keyField("species", str(b, "species"), "emoji")),
            "breed-" + str(b, "slug"));
    }

    private JsonObject articleCard(JsonObject a) {
        return pics(fill(pick(a, "id", "slug", "title", "excerpt", "topic", "read_min", "views"),
            "topic_name", keyField("topics", str(a, "topic"), "name"), "date", date(time(a))), "article-" + str(a, "slug"));
    }

    private JsonObject adCard(JsonObject a) {
        return pics(fill(pick(a, "id", "code", "title", "type", "price", "city", "featured", "urgent"),
            "type_name", keyField("ad_types", str(a, "type"), "name"), "ago", ago(time(a)), "url", siteUrl + "/ad/" + str(a, "code")),
            "ad-" + str(a, "code"));
    }

    private JsonObject placeCard(JsonObject p) {
        int id = num(p, "id");
        String city = list(config, "cities").stream().filter(c -> num(c, "id") == num(p, "city"))
            .map(c -> str(c, "name")).findFirst().orElse("");
        return fill(pick(p, "id", "name", "kind", "address", "featured", "verified", "h24"),
            "kind_name", keyField("place_kinds", str(p, "kind"), "name"), "emoji", keyField("place_kinds", str(p, "kind"), "emoji"),
            "city", city, "logo", img("place-" + id + "-t"), "rating", rating(id),
            "rating_n", reviews.stream().filter(v -> v.place == id).count());
    }

    // ---------------- Helpers ----------------

    /** The page of rows as cards with total, page and pages (at least 1); per is capped at 50. */
    private <T> JsonObject paged(Req r, List<T> rows, int defPer, Function<T, JsonObject> card) {
        int per = Math.max(1, Math.min(50, r.num("per", defPer))), page = Math.max(1, r.num("page", 1));
        int total = rows.size();
        int from = (int) Math.min(total, (long) (page - 1) * per), to = Math.min(total, from + per);
        return ok("items", cards(rows.subList(from, to).stream(), card), "total", total, "page", page,
            "pages", Math.max(1, (total + per - 1) / per));
    }

    private static <T> JsonArray cards(Stream<T> rows, Function<T, JsonObject> card) {
        JsonArray out = new JsonArray();
        rows.forEach(x -> out.add(card.apply(x)));
        return out;
    }

    /** The config list with a count per key of the rows whose field holds that key. */
    private JsonArray counted(String keys, List<JsonObject> rows, String field) {
        return cards(list(config, keys).stream(),
            k -> fill(k.deepCopy(), "count", rows.stream().filter(x -> str(x, field).equals(str(k, "key"))).count()));
    }

    private JsonObject key(String keys, String key) {
        return list(config, keys).stream().filter(k -> str(k, "key").equals(key)).findFirst().orElse(null);
    }

    private String keyField(String keys, String key, String field) {
        JsonObject k = key(keys, key);
        return k == null ? "" : str(k, field);
    }

    private static JsonObject find(List<JsonObject> rows, String field, String value) {
        if (value.isEmpty()) throw new Fail(400, "«" + field + "» لازم است");
        return rows.stream().filter(x -> str(x, field).equals(value)).findFirst().orElseThrow(() -> new Fail(404, "پیدا نشد"));
    }

    private static <T extends Row> T byId(List<T> rows, int id, String missing) {
        return rows.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Fail(404, missing));
    }

    /** Gives a new record an id, its author and the current time, and keeps it. */
    private <T extends Row> T add(List<T> rows, T row, User author) {
        row.id = ++seq;
        row.user = author.id;
        row.time = System.currentTimeMillis();
        rows.add(row);
        return row;
    }

    private static List<JsonObject> filter(List<JsonObject> rows, Predicate<JsonObject> keep) {
        return new ArrayList<>(rows.stream().filter(keep).toList());
    }

    /** Just the rows with these ids, in the order given; all rows when ids is null. */
    private static List<JsonObject> byIds(List<JsonObject> rows, List<Integer> ids) {
        if (ids == null) return rows;
        List<JsonObject> out = new ArrayList<>();
        for (int id : ids) rows.stream().filter(x -> num(x, "id") == id && !out.contains(x)).findFirst().ifPresent(out::add);
        return out;
    }

    private <T> List<T> shuffled(List<T> rows) {
        List<T> out = new ArrayList<>(rows);
        Collections.shuffle(out, random);
        return out;
    }

    private static boolean eq(String want, JsonObject o, String field) {
        return want.isEmpty() || want.equals(str(o, field));
    }

    /** Case-insensitive substring search over the fields; Arabic ي and ك match Persian ی and ک. */
    private static boolean has(String q, JsonObject o, String... fields) {
        return q.isEmpty() || Arrays.stream(fields).anyMatch(f -> norm(str(o, f)).contains(norm(q)));
    }

    private static String norm(String s) {
        return s.toLowerCase(Locale.ROOT).replace('ي', 'ی').replace('ك', 'ک');
    }

    /** Persian alphabetical order (the JDK has no Persian collation); ZWNJ is ignored, other characters go first. */
    private static int persianOrder(String a, String b) {
        a = a.replace("\u200c", "");
        b = b.replace("\u200c", "");
        for (int i = 0; i < Math.min(a.length(), b.length()); i++) {
            int x = ALPHABET.indexOf(a.charAt(i)), y = ALPHABET.indexOf(b.charAt(i));
            int d = x >= 0 && y >= 0 ? x - y : x < 0 && y < 0 ? a.charAt(i) - b.charAt(i) : x - y;
            if (d != 0) return d;
        }
        return a.length() - b.length();
    }

    private static Comparator<JsonObject> byName() {
        return (x, y) -> persianOrder(str(x, "name"), str(y, "name"));
    }

    private static Comparator<JsonObject> desc(String field) {
        return Comparator.comparingDouble((JsonObject o) -> -dbl(o, field));
    }

    /** Most threatened first, by the IUCN level in the config. */
    private Comparator<JsonObject> byRisk() {
        return Comparator.comparingInt((JsonObject a) -> -list(config, "iucn").stream().filter(i -> str(i, "code").equals(str(a, "iucn")))
            .mapToInt(i -> num(i, "level")).findFirst().orElse(0)).thenComparing(byName());
    }

    private static Comparator<JsonObject> newest() {
        return Comparator.comparingLong(o -> -time(o));
    }

    private static Comparator<JsonObject> adOrder() {
        return Comparator.comparing((JsonObject a) -> !bool(a, "featured")).thenComparing(newest());
    }

    private User caller(Req r) {
        Integer id = tokens.get(r.token);
        return id == null ? null : users.get(id);
    }

    private User need(Req r) {
        User u = caller(r);
        if (u == null) throw new Fail(401, "برای ادامه وارد حساب کاربری شوید");
        return u;
    }

    private User byMobile(String mobile) {
        return users.values().stream().filter(u -> u.mobile.equals(mobile)).findFirst().orElse(null);
    }

    private static String mobile(String raw) {
        String m = digits(raw);
        if (m.startsWith("+98")) m = "0" + m.substring(3);
        if (!m.matches("09\\d{9}")) throw new Fail(400, "شمارهٔ موبایل نامعتبر است");
        return m;
    }

    /** Persian and Arabic digits to ASCII, spaces removed. */
    private static String digits(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c >= '۰' && c <= '۹') b.append((char) ('0' + c - '۰'));
            else if (c >= '٠' && c <= '٩') b.append((char) ('0' + c - '٠'));
            else if (!Character.isWhitespace(c)) b.append(c);
        }
        return b.toString();
    }

    /** Keeps an uploaded file and returns its name under /img/. */
    private String store(Req.Part part) {
        String name = "u" + (++seq) + ".jpg";
        uploads.put(name, new Req.Part(part.filename(), part.type().startsWith("image/") ? part.type() : "image/jpeg", part.data()));
        return name;
    }

    private String uploaded(String name) {
        return name.isEmpty() ? "" : base + "/img/" + name;
    }

    private String img(String name) {
        return base + "/img/" + name + ".png";
    }

    private JsonObject pics(JsonObject o, String name) {
        return fill(o, "img", img(name), "thumb", img(name + "-t"));
    }

    /** An object from key, value pairs; values are JSON elements, strings, numbers or booleans. */
    private static JsonObject obj(Object... kv) {
        return fill(new JsonObject(), kv);
    }

    /** A success answer: "ok": true first, then the pairs. */
    private static JsonObject ok(Object... kv) {
        JsonObject o = new JsonObject();
        o.addProperty("ok", true);
        return fill(o, kv);
    }

    private static JsonObject fill(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement e) o.add(k, e);
            else if (v instanceof Number n) o.addProperty(k, n);
            else if (v instanceof Boolean b) o.addProperty(k, b);
            else o.addProperty(k, String.valueOf(v));
        }
        return o;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject o = new JsonObject();
        copy(from, o, keys);
        return o;
    }

    private static void copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) if (from.has(k)) to.add(k, from.get(k).deepCopy());
    }

    /** The array under key, as objects. */
    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> out = new ArrayList<>();
        o.getAsJsonArray(key).forEach(e -> out.add(e.getAsJsonObject()));
        return out;
    }

    private static <T extends Row> List<T> load(JsonObject seed, String key, Class<T[]> type, long now) {
        List<T> out = new ArrayList<>(Arrays.asList(SEED.fromJson(seed.get(key), type)));
        out.forEach(x -> x.time = now - x.daysAgo * DAY);
        return out;
    }

    private static boolean prim(JsonObject o, String k) {
        return o.has(k) && o.get(k).isJsonPrimitive();
    }

    private static String str(JsonObject o, String k) {
        return prim(o, k) ? o.get(k).getAsString() : "";
    }

    private static int num(JsonObject o, String k) {
        return prim(o, k) ? o.get(k).getAsInt() : 0;
    }

    private static double dbl(JsonObject o, String k) {
        return prim(o, k) ? o.get(k).getAsDouble() : 0;
    }

    private static boolean bool(JsonObject o, String k) {
        return prim(o, k) && o.get(k).getAsBoolean();
    }

    private static long time(JsonObject o) {
        return prim(o, "time") ? o.get("time").getAsLong() : 0;
    }

    private static YearMonth month(long t) {
        return YearMonth.from(Instant.ofEpochMilli(t).atZone(ZoneId.systemDefault()));
    }

    private static String date(long t) {
        return LocalDate.ofInstant(Instant.ofEpochMilli(t), ZoneId.systemDefault()).toString();
    }

    /** "۳ روز پیش" and the like, with Persian digits. */
    private static String ago(long t) {
        long m = (System.currentTimeMillis() - t) / MINUTE;
        String text = m < 1 ? "همین حالا" : m < 60 ? m + " دقیقه پیش" : m < 1440 ? m / 60 + " ساعت پیش"
            : m < 43200 ? m / 1440 + " روز پیش" : m / 43200 + " ماه پیش";
        StringBuilder b = new StringBuilder();
        for (char c : text.toCharArray()) b.append(c >= '0' && c <= '9' ? (char) ('۰' + c - '0') : c);
        return b.toString();
    }
}

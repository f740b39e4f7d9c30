/*
 * Runs each data call of Api against the ApiStub that StubServer starts fresh for every test, so
 * data written in one test does not carry into the next. Tests that need a user sign in first with
 * a fixed account; the profile test also signs up a new number, reading its code from the stub's
 * console output.
 */
package ir.rallazo.app.data

import android.app.Application
import ir.rallazo.app.StubServer
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Each data job through the app's own Api functions, against the API stand-in of stubs/. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiTest {
    /**
     * A JUnit rule, so a new stub starts before each test and stops after it.
     */
    @get:Rule val server = StubServer()

    private fun signIn() = runBlocking { Api.authLogin("09120000001", "rallazo123") }

    @Test fun config() = runBlocking {
        val c = Api.config()
        assertTrue(c.topics.isNotEmpty() && c.adTypes.isNotEmpty() && c.species.isNotEmpty() && c.groups.isNotEmpty())
        assertTrue(c.iucn.any { it.code == "CR" })
        assertFalse(c.update!!.force)
    }

    @Test fun home() = runBlocking {
        val h = Api.home()
        assertTrue(h.slides.isNotEmpty())
        assertTrue(h.aod != null && h.aodFact.isNotBlank())
        assertTrue(h.iran.all { it.iran })
        assertTrue(h.endangered.all { it.iucn in setOf("CR", "EN", "VU") })
        assertEquals(10, h.stats.animals)
    }

    @Test fun animalsFilterQueryAndPages() = runBlocking {
        val all = Api.animals()
        // The seed holds 10 animals, all on one page, so page 2 comes back empty.
        assertEquals(10, all.total); assertEquals(1, all.pages)
        assertTrue(Api.animals(page = 2).items.isEmpty())
        val birds = Api.animals(grp = "bird")
        assertTrue(birds.items.isNotEmpty() && birds.items.all { it.grp == "bird" })
        assertEquals(birds.items.size, birds.total)
        assertTrue(Api.animals(iran = true).items.all { it.iran })
        val q = Api.animals(q = "lion")
        assertEquals(listOf("lion"), q.items.map { it.slug })
        // Only list cards are sorted, so the first three are reopened one by one to read their
        // speeds.
        val speeds = Api.animals(sort = "fast").items.take(3).map { Api.animal(it.slug).speed }
        assertEquals(speeds.sortedDescending(), speeds)
        // The ids filter takes a string; asking for the second card's id must return exactly that
        // card.
        assertEquals(listOf(all.items[1].id), Api.animals(ids = all.items[1].id.toString()).items.map { it.id })
    }

    @Test fun animalAndRecords() = runBlocking {
        val d = Api.animal("asiatic-cheetah")
        assertEquals("asiatic-cheetah", d.card.slug)
        assertTrue(d.facts.isNotEmpty() && d.speed > 0 && d.similar.none { it.slug == d.card.slug })
        val r = Api.records()
        assertTrue(r.isNotEmpty())
        r.forEach { l -> assertEquals(l.items.sortedByDescending { it.value }, l.items) }
    }

    @Test fun breedsAndBreed() = runBlocking {
        val cats = Api.breeds(species = "cat")
        assertTrue(cats.items.isNotEmpty() && cats.items.all { it.species == "cat" })
        val b = Api.breed("german-shepherd")
        // Every breed meter must lie in 0..5.
        assertTrue(b.summaryFull.isNotBlank() && b.meters.all { it.value in 0..5 })
        assertTrue(b.similar.none { it.slug == "german-shepherd" })
    }

    @Test fun articlesAndArticle() = runBlocking {
        val care = Api.articles(topic = "care")
        assertTrue(care.items.isNotEmpty() && care.items.all { it.topic == "care" })
        val a = Api.article(care.items.first().slug)
        assertTrue(a.author.isNotBlank() && a.body.isNotEmpty())
    }

    @Test fun adsAndAd() = runBlocking {
        val dogs = Api.ads(species = "dog")
        assertTrue(dogs.items.isNotEmpty())
        assertTrue(Api.ads(type = "zzz").items.isEmpty())
        val ad = Api.ad(dogs.items.first().code)
        assertEquals(dogs.items.first().code, ad.card.code)
        assertTrue(ad.images.isNotEmpty())
    }

    @Test fun searchMatchesAcrossKinds() = runBlocking {
        val r = Api.search("cat")
        assertTrue(r.breeds.isNotEmpty() || r.articles.isNotEmpty())
        assertTrue(Api.search("qqqqzz").isEmpty)
    }

    @Test fun signInProfileAndSignOut() = runBlocking {
        val otp = Api.authOtp("09351112233")
        assertTrue(otp.isNew && otp.wait > 0)
        // The code comes from the stub's console output, captured by StubServer.otp.
        val me = Api.authVerify("09351112233", server.otp("09351112233"), "مینا", true)
        assertEquals("مینا", me.name)
        assertTrue(Store.loggedIn)
        assertEquals(me.id, Api.me().id)
        val p = Api.updateProfile("مینا ر", byteArrayOf(1, 2, 3))
        assertEquals("مینا ر", Store.meName)
        // The avatar URL must serve back the exact uploaded bytes.
        assertArrayEquals(byteArrayOf(1, 2, 3), URL(p.avatar).readBytes())
        assertTrue(Api.sso("/account").startsWith("https://"))
        Api.logout()
        assertFalse(Store.loggedIn)
        // Signing in with the fixed account after logout gives a different user than the one just
        // created.
        assertTrue(signIn().id != me.id && Store.loggedIn)
    }

    @Test fun commentsPostLikeDelete() = runBlocking {
        signIn()
        Api.postComment("animal", 1, "چه حیوان زیبایی")
        val mine = Api.comments("animal", 1).items.first { it.body == "چه حیوان زیبایی" }
        assertTrue(mine.mine)
        // Liking returns the new count paired with the liked flag: the first like on a new comment
        // gives 1 to true.
        assertEquals(1 to true, Api.likeComment(mine.id))
        Api.deleteComment(mine.id)
        assertTrue(Api.comments("animal", 1).items.none { it.id == mine.id })
    }

    @Test fun gameRoundScoreAndLeaderboard() = runBlocking {
        signIn()
        val round = Api.gameRound("quiz")
        assertTrue(round.questions.isNotEmpty())
        round.questions.forEach { q -> assertEquals(q.options.indices.toList(), q.options.map { it.id }) }
        val s = Api.submitScore("quiz", round.ticket, round.questions.size, round.questions.size)
        assertTrue(s.points > 0)
        // A second submission with the same ticket and a 1-of-10 score must be rejected.
        assertTrue(runCatching { Api.submitScore("quiz", round.ticket, 1, 10) }.isFailure)
        val higher = Api.gameRound("higher").rounds.first()
        assertTrue(higher.answer == higher.a.id || higher.answer == higher.b.id)
        val board = Api.leaderboard("week")
        assertEquals(listOf(1, 2, 3), board.items.take(3).map { it.rank })
        // The leaderboard's own row must agree with the rank returned by the submission.
        assertEquals(s.rank, board.me!!.rank)
    }

    @Test fun placesPlaceAndReview() = runBlocking {
        val vets = Api.places(1, "vet", null, "", false)
        assertTrue(vets.paged.items.all { it.kind == "vet" } && vets.kinds.isNotEmpty() && vets.cities.isNotEmpty())
        val id = Api.places(1, "", null, "", false).paged.items.first { it.kind != "vet" }.id
        // A review from a signed-out user fails with LoginRequired, not a general error.
        assertTrue(runCatching { Api.review(id, 5, "عالی") }.exceptionOrNull() is LoginRequired)
        signIn()
        Api.review(id, 4, "خوب بود")
        assertEquals(4, Api.place(id).mine!!.rating)
    }

    @Test fun questionsAskAnswerVote() = runBlocking {
        signIn()
        assertTrue(Api.qa(1, "cat", "", "").items.all { it.species == "cat" })
        // ask returns a pair whose first part is the new question's id.
        val (id, _) = Api.ask("سگم غذا نمی‌خورد چه کنم", "از دیروز غذا نخورده و بی‌حال است، چه کنم؟", "dog", byteArrayOf(9, 8, 7))
        val q = Api.question(id)
        assertTrue(q.mine)
        assertArrayEquals(byteArrayOf(9, 8, 7), URL(q.image).readBytes())
        Api.answer(id, "به دامپزشک مراجعه کنید")
        val a = Api.question(id).answers.single()
        // The first upvote on a fresh answer returns 1 to 1.
        assertEquals(1 to 1, Api.voteAnswer(a.id, 1))
        assertTrue(Api.qa(1, "", "mine", "").items.any { it.id == id })
    }

    @Test fun galleryLikeAndUploadArriveWhole() = runBlocking {
        signIn()
        val g = Api.gallery("new", "")
        assertTrue(g.items.isNotEmpty() && g.winner != null && g.prize.isNotBlank())
        val p = g.items.first { !it.liked }
        // Liking a photo not yet liked adds one to its count: with 5 likes, the result is 6 to
        // true.
        assertEquals(p.likes + 1 to true, Api.likePhoto(p.id))
        // 70,000 bytes of a repeating pattern, so a cut or reordered upload would not match when
        // read back.
        val bytes = ByteArray(70_000) { (it * 31).toByte() }
        Api.uploadPhoto(bytes, "گربهٔ من", "cat")
        val up = Api.gallery("new", "").items.first { it.mine && it.caption == "گربهٔ من" }
        assertArrayEquals(bytes, URL(up.img).readBytes())
    }

    @Test fun tools() = runBlocking {
        val t = Api.tools()
        assertTrue(t.tools.any { it.key == "pregnancy" } && t.toxic.isNotEmpty())
        assertTrue(t.names.isNotEmpty() && t.styles.isNotEmpty())
    }

    @Test fun pushAndNotifications() = runBlocking {
        val all = Api.push(0).items
        assertTrue(all.size >= 2)
        val max = all.maxOf { it.id }
        // push(since) returns only ids above since: with max - 1, only the newest push is left.
        assertEquals(all.filter { it.id > max - 1 }.map { it.id }, Api.push(max - 1).items.map { it.id })
        signIn()
        Api.notifications(markRead = true)
        // After a marking read, every notification must come back read.
        assertTrue(Api.notifications(markRead = false).all { it.read })
    }

    @Test fun detailsAbsentAnswerNotFound() = runBlocking {
        val e = runCatching { Api.animal("no-such") }.exceptionOrNull()
        assertTrue(e is ApiException); assertEquals("پیدا نشد", e!!.message)
        // A missing breed only has to fail; the test does not check the error type here.
        assertNull(runCatching { Api.breed("x") }.getOrNull())
        assertNotEquals(0, Api.articles().total)
    }
}

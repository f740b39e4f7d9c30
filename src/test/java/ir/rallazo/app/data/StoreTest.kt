/*
 * Checks Store's rules directly, with no server or screen. Favourites toggle by slug, and
 * "id|slug" keys reduce to a list of numeric ids. Recent searches are trimmed, moved to the front
 * on repeat and capped. Pushes merge into the inbox newest first under a cap. Store.init runs
 * before each test, and running it again brings back what was stored.
 */
package ir.rallazo.app.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The rules of Store that favourites, search, the inbox and sign-in rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StoreTest {
    private val ctx: Application get() = ApplicationProvider.getApplicationContext()

    @Before fun init() = Store.init(ctx)

    /**
     * Builds a news push whose title and link carry the id, so items can be told apart by id
     * alone.
     */
    private fun push(id: Int) = PushItem(id, "news", "t$id", "b", "", "/animal/a$id", "", "")

    @Test fun favouritesAreKeyedBySlugAndIdsDropNonNumeric() {
        Store.toggleAnimal(5, "lion")
        assertTrue(Store.isFavAnimal("lion"))
        // Toggling goes by slug: id 99 differs from 5, but the same slug "lion" removes the
        // favourite.
        Store.toggleAnimal(99, "lion") // another id, same slug: removed
        assertFalse(Store.isFavAnimal("lion"))
        Store.toggleBreed(3, "persian"); Store.toggleArticle(7, "care")
        assertEquals(2, Store.favCount)
        // "x|dog" has a non-numeric id and is dropped, while 12 and 4 keep their order.
        assertEquals("12,4", Store.ids(listOf("12|cat", "x|dog", "4|fox")))
    }

    @Test fun recentSearchesTrimIgnoreShortMoveRepeatsAndKeepTen() {
        Store.clearRecent()
        // Trimmed to "a", one character, which is too short to store.
        Store.addRecent(" a ")
        assertEquals(emptyList<String>(), Store.recentSearches)
        (1..12).forEach { Store.addRecent("q$it") }
        Store.addRecent("  q5 ")
        assertEquals(10, Store.recentSearches.size)
        // After q1..q12 the ten kept are q12..q3; re-adding q5 moves it to the front, so q2 is
        // gone.
        assertEquals(listOf("q5", "q12", "q11"), Store.recentSearches.take(3))
        assertFalse("q2" in Store.recentSearches)
    }

    @Test fun addPushesReturnsOnlyNewNewestFirstAndCaps() {
        val first = Store.addPushes(listOf(push(2), push(1)))
        assertEquals(listOf(2, 1), first.map { it.id })
        assertEquals(2, Store.unreadInbox)
        // Push 1 is already kept, so only 3 comes back as new.
        assertEquals(listOf(3), Store.addPushes(listOf(push(1), push(3))).map { it.id })
        assertEquals(listOf(3, 2, 1), Store.inbox.map { it.id })
        Store.inboxRead()
        assertEquals(0, Store.unreadInbox)
        // 3 kept plus 67 new makes 70, cut to the newest 60.
        Store.addPushes((4..70).map(::push))
        assertEquals(60, Store.inbox.size)
        assertEquals(70, Store.inbox.first().id)
        assertEquals(70, Store.lastPushId)
        Store.addPushes(listOf(push(5)))
        assertEquals(70, Store.lastPushId) // never lowered
    }

    @Test fun valuesSurviveANewInit() {
        Store.toggleAnimal(1, "cheetah"); Store.addRecent("fox")
        Store.addPushes(listOf(push(9)))
        Store.finishOnboarding(); Store.quizDone(40)
        Store.login("tok", parseMe(org.json.JSONObject("""{"id":1,"name":"Sara"}""")))
        val device = Store.deviceId
        Store.init(ctx)
        assertTrue(Store.isFavAnimal("cheetah"))
        assertEquals("fox", Store.recentSearches.first())
        assertEquals(9, Store.inbox.first().id)
        assertTrue(Store.onboarded)
        assertEquals(40, Store.quizBest)
        assertEquals("tok", Store.token)
        assertEquals("Sara", Store.meName)
        assertEquals(device, Store.deviceId)
        Store.logoutLocal(); Store.init(ctx)
        assertFalse(Store.loggedIn)
    }
}

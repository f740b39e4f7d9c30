package ir.rallazo.app.notify

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import ir.rallazo.app.StubServer
import ir.rallazo.app.announceUpdate
import ir.rallazo.app.data.PushItem
import ir.rallazo.app.data.Store
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushSyncTest {
    @get:Rule val server = StubServer()

    @Test fun laterSyncShowsEveryFreshPushAndAnnouncesEachUpdateOnce() { runBlocking {
        val ctx = server.ctx
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val manager = ctx.getSystemService(NotificationManager::class.java)!!
        val nm = shadowOf(manager)
        // Not a first run: the inbox already keeps a push, yet the stand-in's three are new.
        Store.addPushes(listOf(PushItem(99, "news", "پیام قبلی", "", "", "", "", "")))
        Store.lastPushId = 0
        server.announceUpdate(21)

        assertEquals(listOf(3, 2, 1), Push.sync(ctx, system = true).map { it.id })
        assertEquals(4, nm.size()) // all three (no more than four) and the update notice
        listOf(1001, 1002, 1003, 999).forEach { assertNotNull(nm.getNotification(it)) }
        assertEquals(21, Store.notifiedUpdate)

        manager.cancelAll()
        assertTrue(Push.sync(ctx, system = true).isEmpty())
        assertEquals(0, nm.size()) // version 21 is not announced twice

        Store.dismissedUpdate = 22
        server.announceUpdate(22)
        Push.sync(ctx, system = true)
        assertEquals(0, nm.size()) // nor a version the user dismissed

        server.announceUpdate(23)
        Push.sync(ctx, system = true)
        assertNotNull(nm.getNotification(999))
        assertEquals(23, Store.notifiedUpdate)
    } }
}

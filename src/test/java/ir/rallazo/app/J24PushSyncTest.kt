/*
 * Checks the background push sync without any UI. The app registers a unique periodic job at
 * start. Running PushWorker once fills Store.inbox newest first and posts exactly one
 * notification, whose tap intent targets MainActivity with the push's link and id as extras.
 */
package ir.rallazo.app

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import ir.rallazo.app.data.Store
import ir.rallazo.app.notify.Push
import ir.rallazo.app.notify.PushWorker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class J24PushSyncTest : AppTest() {
    @Test fun J24_workerSyncsPushesIntoInboxAndPostsOneOnFirstRun() {
        val ctx = server.ctx
        // RallazoApp scheduled the periodic sync as the app started.
        val work = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("rallazo-push").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        assertTrue(PushWorker::class.java.name in work.tags)

        // The permission is granted before the worker runs, so the notification can be posted.
        shadowOf(ctx as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The worker is built and run directly, so doWork executes at once instead of waiting for
        // WorkManager's period.
        val result = runBlocking { TestListenableWorkerBuilder<PushWorker>(ctx).build().doWork() }
        assertEquals(ListenableWorker.Result.success(), result)
        assertEquals(listOf(3, 2, 1), Store.inbox.map { it.id })

        // First run: only the newest push is shown; its tap opens MainActivity at the push's link.
        val shown = shadowOf(ctx.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(1, shown.size)
        // The PendingIntent's saved intent is read back through Robolectric's shadow to inspect
        // what a tap would start.
        val tap = shadowOf(shown.single().contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        assertEquals("/qa/1", tap.getStringExtra(Push.EXTRA_LINK))
        assertEquals(1003, tap.getIntExtra(Push.EXTRA_PUSH, 0))
    }
}

/*
 * Keeps the app's notifications in step with the server: it sets up Android channels, schedules a
 * periodic background job, and fetches new push items and update info. `sync` is the centre: it
 * asks `Api.push` for items newer than the stored last id, saves the items and any update info to
 * `Store`, then posts a few of the new items and possibly one update notice. `show` and
 * `showUpdate` build the notifications through `open`, which wraps a `MainActivity` launch
 * carrying the link, id and update flag, and `bitmap`, which fetches an optional image. Both check
 * the permission again before posting, because they are public and can be called outside `sync`.
 */
package ir.rallazo.app.notify

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import ir.rallazo.app.MainActivity
import ir.rallazo.app.R
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.PushItem
import ir.rallazo.app.data.Store
import ir.rallazo.app.data.UpdateInfo
import ir.rallazo.app.data.push
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * زیرساخت notification سمت اپ:
 *  • کانال‌های اندروید (اخبار/بروزرسانی)
 *  • آوردن پوش‌ها (با sinceId) + ذخیره در Store
 *  • نمایش نوتیف سیستمی با عکس بزرگ (BigPicture)
 *  • WorkManager دوره‌ای برای کار در پس‌زمینه
 */
object Push {

    const val CH_NEWS = "rallazo_news"
    const val CH_UPDATE = "rallazo_update"
    const val EXTRA_LINK = "rallazo_link"
    const val EXTRA_PUSH = "rallazo_push"
    const val EXTRA_UPDATE = "rallazo_update"

    fun channels(ctx: Context) {
        // Channels exist only from API 26. Creating a channel whose id already exists does not
        // duplicate it, which is why every show path calls this first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val nm = ctx.getSystemService(NotificationManager::class.java) ?: return
        nm.createNotificationChannel(
            NotificationChannel(CH_NEWS, "اخبار و مطالب پت‌تاپ", NotificationManager.IMPORTANCE_DEFAULT)
                .apply { description = "اطلاعیه‌ها، مطالب تازه و جشنواره‌ها" })
        nm.createNotificationChannel(
            NotificationChannel(CH_UPDATE, "به‌روزرسانی اپلیکیشن", NotificationManager.IMPORTANCE_HIGH)
                .apply { description = "اطلاع از نسخه‌های جدید پت‌تاپ" })
    }

    /** زمان‌بندی دوره‌ای (هر ۳۰ دقیقه، فقط با اتصال اینترنت). */
    fun schedule(ctx: Context) {
        // The `KEEP` policy below leaves an already queued job and its timing untouched, so
        // calling this on every start does not restart the 30-minute cycle.
        val req = PeriodicWorkRequestBuilder<PushWorker>(30, TimeUnit.MINUTES)
            .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            .build()
        WorkManager.getInstance(ctx).enqueueUniquePeriodicWork(
            "rallazo-push", ExistingPeriodicWorkPolicy.KEEP, req)
    }

    /**
     * Before API 33 posting needs no runtime permission, so only newer systems check
     * `POST_NOTIFICATIONS`.
     */
    fun canNotify(ctx: Context): Boolean = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) ==
        PackageManager.PERMISSION_GRANTED

    /**
     * همگام‌سازی: آخرین انتشارها را می‌آورد، ذخیره می‌کند، و (اگر شد)
     * سیستمی نمایش می‌دهد. لیست پوش‌های جدید را برمی‌گرداند.
     */
    suspend fun sync(ctx: Context, system: Boolean): List<PushItem> {
        // This must be read before the fetch, because the last id may move forward a few lines
        // later.
        val firstRun = Store.lastPushId == 0 && Store.inbox.isEmpty()
        val r = Api.push(Store.lastPushId)
        r.update?.let { Store.update = it }
        if (r.items.isNotEmpty())
            // `maxOf` keeps the since-id from moving backward if the server returns only older
            // ids.
            Store.lastPushId = maxOf(Store.lastPushId, r.items.maxOf { it.id })
        val fresh = Store.addPushes(r.items)

        // By this point the items are already stored and the since-id has already advanced, so an
        // early return here still counts them as received.
        if (!system || !canNotify(ctx)) return fresh

        // اولین اجرا: فقط ۱ مورد؛ وگرنه حداکثر ۴ مورد
        val toShow = if (firstRun) fresh.take(1) else fresh.take(4)
        // With 6 fresh items outside the first run, the first 4 are taken and posted in the order
        // 4, 3, 2, 1. The list's first item is posted last.
        for (p in toShow.reversed()) show(ctx, p)

        // The version must be newer than both the dismissed and the already notified ones. Saving
        // it to `notifiedUpdate` stops later syncs from repeating it. For example, with latest 12
        // and `notifiedUpdate` 12, nothing is posted.
        r.update?.let { u ->
            if (u.available && u.latest > Store.dismissedUpdate &&
                u.latest > Store.notifiedUpdate) {
                showUpdate(ctx, u)
                Store.notifiedUpdate = u.latest
            }
        }
        return fresh
    }

    /**
     * Returns null for a blank URL or for any failure, such as a malformed URL, a network error or
     * a timeout. `decodeStream` also returns null for data it cannot decode.
     */
    private suspend fun bitmap(url: String): Bitmap? {
        if (url.isBlank()) return null
        return withContext(Dispatchers.IO) {
            runCatching {
                val c = URL(url).openConnection() as HttpURLConnection
                c.connectTimeout = 10000; c.readTimeout = 15000
                c.inputStream.use { BitmapFactory.decodeStream(it) }.also { c.disconnect() }
            }.getOrNull()
        }
    }

    private fun open(ctx: Context, id: Int, link: String, update: Boolean = false): PendingIntent {
        val i = Intent(ctx, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            putExtra(EXTRA_LINK, link); putExtra(EXTRA_PUSH, id); putExtra(EXTRA_UPDATE, update)
        }
        // The request code is the notification id, so each notification gets its own
        // `PendingIntent`. `FLAG_UPDATE_CURRENT` refreshes the extras of one that matches.
        return PendingIntent.getActivity(ctx, id, i,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    suspend fun show(ctx: Context, p: PushItem) {
        channels(ctx)
        val upd = p.kind == "update"
        // Items whose kind is "update" go to the high-importance channel with high priority, and
        // their tap carries the update flag.
        val b = NotificationCompat.Builder(ctx, if (upd) CH_UPDATE else CH_NEWS)
            .setSmallIcon(R.drawable.ic_stat_paw)
            .setColor(0xFFF97316.toInt())
            .setContentTitle(p.title).setContentText(p.body)
            .setAutoCancel(true)
            .setPriority(if (upd) NotificationCompat.PRIORITY_HIGH else NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(open(ctx, p.id + 1000, p.link, upd))
        val bmp = bitmap(p.image)
        // `bigLargeIcon(null)` hides the large icon in the expanded view, so the picture is not
        // shown twice.
        if (bmp != null) {
            b.setLargeIcon(bmp)
                .setStyle(NotificationCompat.BigPictureStyle()
                    .bigPicture(bmp).bigLargeIcon(null as Bitmap?).setSummaryText(p.body))
        } else {
            b.setStyle(NotificationCompat.BigTextStyle().bigText(p.body))
        }
        // Ids are offset by 1000 to stay apart from the fixed update id 999. Posting the same item
        // again replaces its notification instead of adding another.
        if (canNotify(ctx)) NotificationManagerCompat.from(ctx).notify(p.id + 1000, b.build())
    }

    /**
     * The fixed id 999 keeps at most one update notification visible. Its tap passes an empty link
     * and the update flag.
     */
    fun showUpdate(ctx: Context, u: UpdateInfo) {
        channels(ctx)
        val n = NotificationCompat.Builder(ctx, CH_UPDATE)
            .setSmallIcon(R.drawable.ic_stat_paw)
            .setColor(0xFFF97316.toInt())
            .setContentTitle("نسخه جدید پت‌تاپ آماده است 🎉" +
                if (u.latestName.isNotBlank()) " (${u.latestName})" else "")
            .setContentText(u.notes.ifBlank { "برای دریافت امکانات تازه، اپ را به‌روزرسانی کنید." })
            .setStyle(NotificationCompat.BigTextStyle().bigText(
                u.notes.ifBlank { "برای دریافت امکانات تازه، اپ را به‌روزرسانی کنید." }))
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(open(ctx, 999, "", update = true))
            .build()
        if (canNotify(ctx)) NotificationManagerCompat.from(ctx).notify(999, n)
    }
}

package ir.rallazo.app.notify

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

/** کار دوره‌ای پس‌زمینه برای همگام‌سازی پوش‌ها؛ در صورت خطا دوباره تلاش می‌شود. */
class PushWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {
    override suspend fun doWork(): Result = try {
        Push.sync(applicationContext, system = true)
        Result.success()
    } catch (_: Exception) {
        Result.retry()
    }
}

package ir.rallazo.app

import android.app.Application
import androidx.work.Configuration
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import ir.rallazo.app.data.Api
import ir.rallazo.app.data.Store
import ir.rallazo.app.notify.Push

class RallazoApp : Application(), ImageLoaderFactory, Configuration.Provider {
    override fun onCreate() {
        super.onCreate()
        Store.init(this)
        Api.init(this)
        Push.channels(this)
        // A failure while scheduling is swallowed so startup still completes; the channels above
        // are created first.
        runCatching { Push.schedule(this) }
    }

    // WorkManager starts from this on demand where androidx.startup's provider has not run before
    // onCreate (Robolectric installs no manifest providers); on a phone the provider starts it first.
    override val workManagerConfiguration: Configuration get() = Configuration.Builder().build()

    // کش تصاویر — هدرهای کش سرور نادیده گرفته می‌شوند
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .crossfade(350)
        .respectCacheHeaders(false)
        .memoryCache { MemoryCache.Builder(this).maxSizePercent(0.25).build() }
        .diskCache {
            // Disk cap: 250 * 1024 * 1024 = 262,144,000 bytes, stored under cacheDir/images.
            DiskCache.Builder()
                .directory(cacheDir.resolve("images"))
                .maxSizeBytes(250L * 1024 * 1024)
                .build()
        }
        .build()
}

/*
 * Thread-safe, process-wide maps of the latest parsed cards, filled by the parsers and keyed by
 * slug or ad code.
 */
package ir.rallazo.app.data

import java.util.concurrent.ConcurrentHashMap

/** ذخیره‌ی آخرین کارت‌های دیده‌شده */
object Peek {
    val animals = ConcurrentHashMap<String, AnimalCard>()
    val breeds = ConcurrentHashMap<String, BreedCard>()
    val articles = ConcurrentHashMap<String, ArticleCard>()
    val ads = ConcurrentHashMap<String, AdCard>()
}
